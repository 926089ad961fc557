/*
 * Shows a list of choices in a dialog and reports the tapped row index to a
 * CldListItemClickListener. The window is either full width at the bottom of the screen or wrap
 * width in the centre. The constructors store their arguments and call show() at once, so onCreate
 * builds the window from those fields; the static factories only resolve resource ids and pick a
 * style. Rows come either from a caller's BaseAdapter or from the inner CldAdapter over a string
 * array, which colours rows by their text and marks the last row. Back is reported through onBack,
 * and the dialog still handles the key as usual.
 */
package com.belbetra.cm.util.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetra.nv.h.R;

public class CldMenuDialog extends Dialog {

    private Context mContext;
    private BaseAdapter adapter;
    private CldListItemClickListener clickListener;
    private String title, msg;
    private String[] list;
    /**
     * Applied in onCreate; both flags default to true.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;
    /**
     * Passing this as a title or message id means no text, and getString then returns null.
     */
    public final static int RES_NONE_STRING = -1;
    /**
     * STYLE_BOTTOM gives a full-width window at the bottom. STYLE_CENTER gives a wrap-width
     * centred window with a framed background and per-row backgrounds. Any other value leaves
     * width and gravity at the window defaults.
     */
    public final static int STYLE_BOTTOM = 0;
    public final static int STYLE_CENTER = 1;
    private int style = STYLE_BOTTOM;

    /**
     * Fields are set before show(), because show() runs onCreate, which reads them. When adapter
     * is null, strings supplies the rows.
     */
    public CldMenuDialog(Context context, String title, String msg,
            String[] strings, BaseAdapter adapter,
            CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        super(context);
        mContext = context;
        this.title = title;
        this.msg = msg;
        this.list = strings;
        this.adapter = adapter;
        this.clickListener = clickListener;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelable = cancelable;
        this.style = style;
        show();
    }

    /**
     * Factories return the dialog already showing, so the caller can keep it and dismiss it later.
     */
    public static CldMenuDialog createMenuDialog(Context context,
            String title, String msg, String[] strings,
            CldListItemClickListener clickListener,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, title, msg,

        strings, null, clickListener, STYLE_BOTTOM, canceledOnTouchOutside,
                cancelable);
    }

    public static CldMenuDialog createMenuDialogCenter(Context context,
            String title, String msg, String[] strings,
            CldListItemClickListener clickListener,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, title, msg,

        strings, null, clickListener, STYLE_CENTER, canceledOnTouchOutside,
                cancelable);
    }

    public static CldMenuDialog createMenuDialog(Context context,
            int titleId, int msgId, String[] strings,
            CldListItemClickListener clickListener,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, getString(context, titleId),
                getString(context, msgId), strings, null,
                clickListener, STYLE_BOTTOM, canceledOnTouchOutside, cancelable);
    }

    public static CldMenuDialog createMenuDialog(Context context,
            String title, String msg, String[] strings,
            CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, title, msg,
                strings, null, clickListener, style, canceledOnTouchOutside,
                cancelable);
    }

    /**
     * Reads the rows from a string-array resource. Unlike titleId and msgId, this id is not
     * checked against RES_NONE_STRING.
     */
    public static CldMenuDialog createMenuDialog(Context context,
            int titleId, int msgId, int stringsId,
            CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, getString(context, titleId),
                getString(context, msgId),
                context.getResources().getStringArray(stringsId), null,
                clickListener, style, canceledOnTouchOutside, cancelable);
    }

    /**
     * Uses the caller's adapter instead of a string array, so CldAdapter is not built.
     */
    public static CldMenuDialog createMenuDialog(Context context,
            int titleId, int msgId, BaseAdapter adapter,
            CldListItemClickListener clickListener, int style,
            boolean canceledOnTouchOutside, boolean cancelable) {
        return new CldMenuDialog(context, getString(context, titleId),
                getString(context, msgId),
                null, adapter, clickListener, style, canceledOnTouchOutside,
                cancelable);
    }

    /**
     * Returns null for RES_NONE_STRING and for any id whose lookup throws, so that text is simply
     * hidden instead of failing.
     */
    private static String getString(Context context, int resId) {
        String string = null;
        if (resId != RES_NONE_STRING) {
            try {
                string = context.getResources().getString(resId);
            } catch (Exception e) {
            }
        }
        return string;
    }

    public CldMenuDialog(Context context, String title, String msg,
            String[] strings, CldListItemClickListener clickListener,
            boolean canceledOnTouchOutside, boolean cancelable) {
        this(context, title, msg, strings, null, clickListener, STYLE_BOTTOM,
                canceledOnTouchOutside, cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(R.style.menu_dialog);

        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        Window win = getWindow();
        // Removing the decor padding lets the content reach the window edges, so STYLE_BOTTOM
        // really spans the screen width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();

        if (style == STYLE_BOTTOM) {
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.gravity = Gravity.BOTTOM;
        } else if (style == STYLE_CENTER) {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
        }
        // Height follows the content in every style.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        setContentView(R.layout.dialog_list_layout);
        // The adjusted attributes are written back only after the content is set.
        win.setAttributes(lp);

        // The header block and its separator appear when either text is present; each TextView is
        // then shown only for its own non-empty text.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(msg)) {
            LinearLayout lay = (LinearLayout) findViewById(R.id.content_lay);
            View title_msg = findViewById(R.id.msg_line);
            lay.setVisibility(View.VISIBLE);
            title_msg.setVisibility(View.VISIBLE);
        }
        TextView titletv = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titletv.setVisibility(View.VISIBLE);
            titletv.setText(title);
        }
        TextView msgtv = (TextView) findViewById(R.id.msg);
        if (!TextUtils.isEmpty(msg)) {
            msgtv.setVisibility(View.VISIBLE);
            msgtv.setText(msg);
        }

        final ListView listView = (ListView) findViewById(R.id.content_list);
        if (style == STYLE_CENTER) {
            findViewById(R.id.dialog_container).setBackgroundResource(
                    R.drawable.dialog_bg);
        }
        // Without a caller adapter, rows come from the string array through CldAdapter.
        if (adapter == null)
            adapter = new CldAdapter(mContext, list);
        listView.setAdapter(adapter);
        // Rows draw their own separator line, so the list's divider is removed.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setBackgroundDrawable(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Dismisses before notifying; the listener gets the adapter position of the tapped
                // row.
                dismiss();
                if (clickListener != null) {
                    clickListener.onDialogItemClick(position);
                }
                listView.requestFocus();
            }
        });
    }

    /**
     * Converts dp to pixels with the display density and rounds. Example: 10 dp at density 2.0
     * gives 20 px, and 10 dp at 1.5 gives 15 px.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
        return Math.round(scale);
    }

    /**
     * onDialogItemClick gets the tapped row index. onBack is called on Back key down.
     */
    public interface CldListItemClickListener {
        void onDialogItemClick(int which);

        void onBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener hears Back first. The superclass then handles the key as usual, which
        // cancels the dialog only if it was made cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (clickListener != null) {
                clickListener.onBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds rows from a string array and reuses row views through a ViewHolder stored as each
     * view's tag.
     */
    public class CldAdapter extends BaseAdapter {

        private String[] list;
        private Context context;

        public CldAdapter(Context context, String[] list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null array gives zero rows, so getView is never asked for one.
            return list != null ? list.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works with positions instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflation depends on a non-null array, which getCount ensures whenever any row
                // exists.
                if (list != null) {
                    convertView = View
                            .inflate(context, R.layout.dialog_list_item, null);
                    holder.text = (TextView) convertView.findViewById(R.id.msg);
                    holder.line = convertView.findViewById(R.id.line);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(list[position]);

            // Colour follows the row text. The cancel literal gets one colour and any other text a
            // second; the delete literal then overrides that with a third.
            if (!"取消".equals(list[position])) {
                holder.text.setTextColor(context.getResources().getColor(
                        R.color.c_00C670));
            } else {
                holder.text.setTextColor(context.getResources().getColor(
                        R.color.c_434343));
            }
            if ("删除".equals(list[position])) {
                holder.text.setTextColor(context.getResources().getColor(
                        R.color.pause_status_text_color));
            }
            // The last row hides its separator line, and in STYLE_CENTER it takes the bottom
            // background while other rows take the middle one. Both branches set the line's
            // visibility, so a recycled view does not keep the previous row's state. Example: with
            // three strings, position 2 is the last row.
            if (getCount() - 1 == position) {
                holder.line.setVisibility(View.INVISIBLE);
                if (CldMenuDialog.this.style == STYLE_CENTER) {
                    convertView
                            .setBackgroundResource(R.drawable.dialog_item_bottom_background);
                }
            } else {
                holder.line.setVisibility(View.VISIBLE);
                if (CldMenuDialog.this.style == STYLE_CENTER) {
                    convertView
                            .setBackgroundResource(R.drawable.dialog_raodandk_item_background);
                }
            }
            return convertView;
        }

        /**
         * Caches the row's text view and separator line, so getView need not look them up again
         * for a recycled row.
         */
        public class ViewHolder {
            TextView text;
            View line;
        }
    }
}
