/*
 * Builds and shows a dialog anchored to the bottom of the screen, with a title and one text button
 * whose label is items[0] and which dismisses the dialog. Other entries in items are ignored, and
 * the dialog is already visible when it is returned.
 */
package com.belbetra.cm.ui.route.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetra.nv.h.R;

/**
 * 
 * @ClassName: CldCustomDialogUtil
 * @Description: 自定义从底部弹出对话框工具类
 */
public class CldCustomDialogUtil {

    /**
     * items must hold at least one non-null element, as items[0].toString() runs with no check.
     */
    public static Dialog createDialog(Context context, String title, Object[] items, boolean isCancel) {
        final Dialog dlg = new Dialog(context, R.style.DialogTheme_Bottom);
        LinearLayout layout = (LinearLayout) ((LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.alert_dialog_menu_list_layout, null);
        TextView tv_cancel = (TextView) layout.findViewById(R.id.popup_text_2);
        tv_cancel.setText(items[0].toString());
        // The listener captures the final dlg, so a tap on the button dismisses the same dialog
        // that is returned.
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView titleView = (TextView) layout.findViewById(R.id.title);
        titleView.setText(title);
        // The very large minimum width makes the layout stretch across as much of the window as it
        // can get.
        layout.setMinimumWidth(10000);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = -1000;
        // The offsets and bottom gravity are applied through onWindowAttributesChanged before the
        // content is set and the dialog is shown.
        params.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(params);
        // setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable must come
        // after it for isCancel false to take effect and block both back-key and outside-touch
        // cancel.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(isCancel);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
}
