/*
 * Shows a full-width dialog at the bottom of the screen that lists nearby hotspots and reports
 * which row was tapped. The constructor stores its arguments and calls show() itself, so the
 * static factories only construct it. onCreate then styles the window, wires the cancel button and
 * fills the ListView through CldKclanAdapter. For each row, the adapter measures the distance from
 * the map view's current centre to the spot and fills the icon, title, optional description and
 * distance according to the spot type. Tapping a row dismisses the dialog before the listener gets
 * the row position.
 */
package com.belbetra.cm.ui.navi.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件列表dialog
 */
public class CldKuEventListDialog extends Dialog {
    private Context mContext;
    private List<CldSpot> hotSpots;
    private CldKuEventListClickListener clickListener;
    private String title;

    /**
     * 创建事件列表对话框
     * 
     * @param context
     * @param title
     *            标题
     * @param hotSpots
     *            列表数据
     * @param clickListener
     *            列表项点击回调
     */
    public static void createKuEventListDialog(Context context, String title, List<CldSpot> hotSpots,
            CldKuEventListClickListener clickListener) {
        // No reference is returned because the constructor already calls show().
        new CldKuEventListDialog(context, title, hotSpots, clickListener);
    }



    public static void createKuEventListDialog(Context context, int titleId, List<CldSpot> hotSpots,
            CldKuEventListClickListener clickListener) {
        // The title resource is resolved to a string first, then the same constructor as the
        // String overload is used.
        new CldKuEventListDialog(context, context.getResources().getString(titleId), hotSpots, clickListener);
    }

    public CldKuEventListDialog(Context context, String title, List<CldSpot> hotSpots,
            CldKuEventListClickListener clickListener) {
        super(context);
        mContext = context;
        this.title = title;
        this.hotSpots = hotSpots;
        this.clickListener = clickListener;
        // show() runs during construction and triggers onCreate, so every field onCreate reads
        // must be assigned above this line.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(R.style.menu_dialog);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        // Clearing the decor padding and using MATCH_PARENT width with BOTTOM gravity makes the
        // dialog span the screen width at the bottom edge.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM; // 设置重力
        win.setAttributes(lp);
        setContentView(R.layout.dialog_ku_event_layout);

        // This button only dismisses the dialog; the listener is not notified.
        Button cancel = (Button)findViewById(R.id.popup_text_2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView list = (ListView)findViewById(R.id.content_list);
        CldKclanAdapter adapter = new CldKclanAdapter(mContext, hotSpots);
        list.setAdapter(adapter);
        // Both the divider height and the divider drawable are cleared; separator views inside
        // each row are handled in getView.
        list.setDividerHeight(0);
        list.setDivider(null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs. The position is the index in
                // the adapter's copy, which keeps the caller's list order.
                dismiss();
                if (clickListener != null) {
                    clickListener.onDialogItemClick(position);
                }
                list.requestFocus();
            }
        });
    }

    /**
     * Receives the zero-based index of the tapped row.
     */
    public interface CldKuEventListClickListener {
        void onDialogItemClick(int position);
    }

    /**
     * Row adapter over its own copy of the hotspot list. It takes the map view at construction and
     * reads that view's centre again for every row it draws.
     */
    public static class CldKclanAdapter extends BaseAdapter {
        private Context context;
        private HPSysEnv mSysEnv;
        private HPMapView mMapView;
        private List<CldSpot> hotSpots;

        public CldKclanAdapter(Context context, List<CldSpot> hotSpots) {
            this.context = context;
            mSysEnv = CldNvBaseEnv.getHpSysEnv();
            mMapView = mSysEnv.getMapView();
            this.hotSpots = new ArrayList<CldSpot>();
            // The copy keeps the caller's order and does not see later changes to the caller's
            // list.
            this.hotSpots.addAll(hotSpots);
        }

        @Override
        public int getCount() {
            return hotSpots != null ? hotSpots.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return hotSpots != null ? hotSpots.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so a row is identified only by its position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when no recycled view is offered. Recycled rows carry
            // their ViewHolder as the tag, so the child views are looked up once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                if ((hotSpots != null)) {
                    convertView = View.inflate(context, R.layout.dialog_ku_event_list_item, null);
                    holder.img = (ImageView)convertView.findViewById(R.id.alert_dlg_menu_list_item_img);
                    holder.tvTitle = (TextView)convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_title);
                    holder.tvContent = (TextView)convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_content);
                    holder.tvDistance = (TextView)convertView.findViewById(R.id.alert_dlg_menu_list_item_tv_distance);
                    holder.layLastLine = (LinearLayout)convertView.findViewById(R.id.lastLine);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if ((hotSpots != null)) {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)holder.img.getLayoutParams();
                if (null != lParams) {
                    // Icon size is 40 scaled by baseScal; for example, a baseScal of 1.5 gives a
                    // 60 by 60 icon.
                    lParams.width = (int)(40 * CldBaseGlobalvas.getInstance().baseScal);
                    lParams.height = (int)(40 * CldBaseGlobalvas.getInstance().baseScal);
                    holder.img.setLayoutParams(lParams);
                }

                // The generic divider is always hidden, and lastLine shows only under the final
                // row; with three spots only position 2 shows it.
                convertView.findViewById(R.id.view).setVisibility(View.GONE);
                if (position == hotSpots.size() - 1) {
                    convertView.findViewById(R.id.lastLine).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.lastLine).setVisibility(View.GONE);
                }

                CldSpot hotSpot = hotSpots.get(position);
                Drawable drawable = null;
                HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
                // Distances are measured from the map view's centre as it is when the row is
                // drawn.
                mMapView.getCenter(0, cPoint);
                HPMathAPI mathAPI = mSysEnv.getMathAPI();
                switch (hotSpot.getType()) {
                    case KFELLOW:
                        // getData is cast according to the spot type, so each case needs the spot
                        // to carry the matching data class.
                        CldKFellow kFellow = (CldKFellow)hotSpot.getData();
                        int imgId = CldKclanUtil.getKFellowIcon(kFellow);
                        drawable = CldMapApi.getPicDrawable(imgId * 100);

                        // The row is always filled; when the icon does not resolve, the image is
                        // left empty.
                        {
                            // The spot coordinates go first and the centre second; the result is
                            // cut down to whole metres before it is formatted.
                            float distance = (float)mathAPI.getLengthByMeter(kFellow.getX(), kFellow.getY(), (int)cPoint.x, (int)cPoint.y);
                            holder.img.setImageDrawable(drawable);
                            holder.tvTitle.setText(kFellow.getKuName());
                            // Member rows never show the description line.
                            holder.tvContent.setVisibility(View.GONE);
                            holder.tvDistance.setText(CldSearchUtils.getStrByMeterDis((int)distance, false));

                        }
                        break;
                    case POINTRC:
                    case LINERC:
                    case REPORT:
                        CldEventInfo eventInfo = (CldEventInfo)hotSpot.getData();
                        String addr = eventInfo.eventDesc.RoadDesc;
                        float distance = 0;
                        // Event distance is measured from the event's Start point, with its
                        // coordinates cast to int.
                        distance = (float)mathAPI.getLengthByMeter((int)eventInfo.Start.getX(), (int)eventInfo.Start.getY(),
                                (int)cPoint.x, (int)cPoint.y);

                        drawable = CldKclanUtil.getRcEventIcon(eventInfo,2,false);
                        holder.img.setImageDrawable(drawable);
                        // Visibility is set explicitly because a recycled row may have had it
                        // changed while showing another spot.
                        holder.img.setVisibility(View.VISIBLE);
                        String rcDesc = CldKclanUtil.getRcDescribe(eventInfo);
                        holder.tvTitle.setText(rcDesc);
                        holder.tvTitle.setVisibility(View.VISIBLE);

                        // The road description shows only when RoadDesc is non-empty; the explicit
                        // GONE removes text left by an earlier event in a recycled row.
                        if (TextUtils.isEmpty(addr)) {
                            holder.tvContent.setVisibility(View.GONE);
                        } else {
                            holder.tvContent.setText(addr);
                            holder.tvContent.setVisibility(View.VISIBLE);
                        }

                        holder.tvDistance.setText(CldSearchUtils.getStrByMeterDis((int)distance, false));
                        break;
                    case CORPWARNING:
                        // Corporate warning rows are filled only for project type 2; for any other
                        // project type this case changes nothing in the row.
                        if(CldNvBaseEnv.getProjectType() == 2){
                        	CldSapKDeliveryParam.CldDeliCorpWarning data = (CldSapKDeliveryParam.CldDeliCorpWarning) hotSpot.getData();
                            float disc = (float)mathAPI.getLengthByMeter(data.x, data.y, (int)cPoint.x, (int)cPoint.y);
                            // The icon comes from a fixed picture id, not from the warning data.
                            Drawable draw = CldMapApi.getPicDrawable(7453000);
                            holder.img.setImageDrawable(draw);
                            holder.img.setVisibility(View.VISIBLE);
                            holder.tvTitle.setText(data.voiceContent);
                            holder.tvTitle.setVisibility(View.VISIBLE);
                            holder.tvContent.setVisibility(View.GONE);
                            holder.tvDistance.setText(CldSearchUtils.getStrByMeterDis((int)disc, false));
                        }
                        break;
                    // Other spot types leave the row's views unchanged.
                    default:
                        break;
                }
            }

            return convertView;
        }

        /**
         * Holds a row's child views so getView can refill a recycled row without looking them up
         * again.
         */
        public static class ViewHolder {
            int type;
            public ImageView img;
            TextView text;
            public TextView tvTitle;
            public TextView tvContent;
            public TextView tvDistance;
            public LinearLayout layLastLine;
        }
    }
}
