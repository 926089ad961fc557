/*
 * Shows the user's frequently used places as a list and lets them set, edit, rename, delete, sync
 * and pin each one as a desktop shortcut. updateData reads up to maxCount entries from
 * OffenUsedManager, puts a String shortcut row after the first two entries when they are named,
 * and hands the mixed list to HMISetAdapter, which picks each row's look by its position and type.
 * Row and button clicks set the shared fields cur_out_pOffenUsed and isadd, then open a point
 * picker, an edit dialog or another mode. OnPoiSelectedListner and notifyaddress read those fields
 * to choose between adding and modifying, then call updateData again. Sync results come back
 * through mOnSyncListener, which onInit registers and onDestroy clears.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeB41;
import com.belbetra.cm.ui.favorites.mode.CldModeF71;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.CldOffenUsedSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeM21 extends BaseHFModeFragment {
    /**
     * Ids for the header buttons bound in initControls. WIDGET_ID_BTN_EDIT is set on every row's
     * edit button in getGroupData instead, so all rows share one case in HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_SYNCH = 3;
    private final int WIDGET_ID_BTN_EDIT = 4;
    private HMISetAdapter hmisetAdapter;
    private HFExpandableListWidget mListSetUp;
    /**
     * Row position of the pending operation. Click handlers set it, and updateList resets it to -1
     * after each refresh.
     */
    private int operateType = -1;
    /**
     * Holds the district name that the getDistrictName callback writes; getDistrictName returns
     * this field.
     */
    private String address = "";
    /**
     * Real number of stored places from the manager. It excludes the String shortcut rows, so it
     * can be smaller than the adapter's list size.
     */
    private int offenUsedCount = 0;
    HMIOnCtrlClickListener mListener = null;
    /**
     * Used both as the limit passed to getAllOffenUsedInfos and as the count at which the add
     * button is hidden.
     */
    private int maxCount = 5;
    /**
     * When true, the next picked point or entered name is added as a new entry. When false, it
     * overwrites cur_out_pOffenUsed through modify.
     */
    private boolean isadd = false;
    private HFButtonWidget btnRight;
    /**
     * Entry picked by the last row click or edit-button click. The message handler,
     * OnPoiSelectedListner (when isadd is false) and the delete prompt all act on it, so it must
     * be set before any of them runs.
     */
    private FavoritePoiInfo cur_out_pOffenUsed = null;
    /**
     * Runs when a manual sync started by the sync button finishes. It closes the progress shown by
     * showProgress, lets CldFavoritesUtil report the error state, and reloads the rows.
     */
    OnSyncListener mOnSyncListener = new OnSyncListener() {

        @Override
        public void onSync(SyncError mSyncError) {
            CldProgress.cancelProgress();
            CldFavoritesUtil.syncPromty(mSyncError);
            updateData();
        }
    };

    @Override
    protected String getModeName() {
        // Layout name of this mode. The calls to returnToMode("M21") in this class bring the user
        // back here.
        return "M21.lay";
    }

    @Override
    protected boolean onInit() {
        // Registers the sync listener before any sync can start; onDestroy removes it again.
        CldOffenUsedSync.getInstance().setOnSyncListener(mOnSyncListener);
        initControls();
        // Must follow initControls, because updateData uses btnRight and mListSetUp, which are
        // looked up there.
        updateData();
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mListener);
        bindControl(WIDGET_ID_BTN_SYNCH, "butSynchronous", mListener);
        // Kept as a field so updateData can hide or show it as the place count changes.
        btnRight = getButton("btnRight");
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        hmisetAdapter = new HMISetAdapter();
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        mListSetUp.setAdapter(hmisetAdapter);
        // Row taps go to HMIPlaceListGroupClickListener. Each row's edit button goes to mListener,
        // as set in getGroupData.
        mListSetUp.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        return true;
    }

    /**
     * Rebuilds the rows from OffenUsedManager. Slots 0 and 1 act as home and company, and a named
     * one gets a String shortcut row right after it. Example with named home, named company and a
     * third place A: the first insert gives [home, S, company, A] and count becomes 1. The second
     * then goes in at index 3, giving [home, S, company, S, A]. With only company named, count
     * stays 0 and S goes in at index 2, giving [home, company, S, A].
     */
    private void updateData() {
        List<Object> offenUsedList = new ArrayList<Object>();
        List<FavoritePoiInfo> poiInfos = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
        if (poiInfos != null) {
            for (FavoritePoiInfo favoritePoiInfo : poiInfos) {
                offenUsedList.add(favoritePoiInfo);
            }
            // With fewer than two entries there is no home/company pair, so no shortcut rows are
            // added.
            if (poiInfos.size() >= 2) {
                int count = 0;
                FavoritePoiInfo info = poiInfos.get(0);
                if (!TextUtils.isEmpty(info.displayName)) {
                    offenUsedList.add(1, "添加到桌面图标");
                    count++;
                }
                FavoritePoiInfo info1 = poiInfos.get(1);
                if (!TextUtils.isEmpty(info1.displayName)) {
                    offenUsedList.add(count + 2, "添加到桌面图标");
                }

            }
        }
        refreshHistoryList(offenUsedList);
        // Uses the manager's count, not the list size, because the list also holds shortcut rows.
        // The add button hides once 5 places are stored.
        offenUsedCount = getOfftenUsedRealCount();
        if (offenUsedCount >= maxCount) {
            btnRight.setVisible(false);
        } else {
            btnRight.setVisible(true);
        }
        updateList(offenUsedList);
    }

    /**
     * Copies the rows into the adapter, creating and attaching a new adapter if the field is null.
     * It then redraws and calls expandGroup(-1), the same calls onReEnter makes.
     */
    private void updateList(List<Object> offenUsedList) {
        if (hmisetAdapter != null) {
            hmisetAdapter.getList().clear();
            hmisetAdapter.getList().addAll(offenUsedList);
        } else {
            hmisetAdapter = new HMISetAdapter();
            hmisetAdapter.getList().addAll(offenUsedList);
            mListSetUp.setAdapter(hmisetAdapter);
        }
        mListSetUp.notifyDataChanged();
        mListSetUp.expandGroup(-1);
        operateType = -1;
    }

    /**
     * Adapter over a flat list that mixes FavoritePoiInfo entries and String shortcut rows.
     * getChildCount is always 0, so each element is shown as one group row.
     */
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        /**
         * Treats listItem as a layer, hides all its widgets, then shows only those for this row's
         * kind. A String becomes a shortcut row and returns early. An unnamed place shows a home
         * or company placeholder. A named place shows as home at 0, as company in the slot after
         * home, and otherwise as a plain name with a location icon.
         */
        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;

            HFImageWidget imgCompany = (HFImageWidget) layer.findWidgetByName("imgCompany");
            HFLabelWidget lblCompany = (HFLabelWidget) layer.findWidgetByName("lblCompany");
            HFImageWidget imgAdd1 = (HFImageWidget) layer.findWidgetByName("imgAdd1");
            HFLabelWidget lblAdd1 = (HFLabelWidget) layer.findWidgetByName("lblAdd1");
            HFImageListWidget imgEdit1 = (HFImageListWidget) layer.findWidgetByName("imgEdit1");
            HFImageWidget imgLocation1 = (HFImageWidget) layer.findWidgetByName("imgLocation1");
            HFLabelWidget lblAddress1 = (HFLabelWidget) layer.findWidgetByName("lblAddress1");
            HFLabelWidget lblClick1 = (HFLabelWidget) layer.findWidgetByName("lblClick1");
            HFImageWidget imgAn1 = (HFImageWidget) layer.findWidgetByName("imgAn1");
            HFButtonWidget btnEdit1 = (HFButtonWidget) layer.findWidgetByName("btnEdit1");
            HFLabelWidget lblName1 = (HFLabelWidget) layer.findWidgetByName("lblName1");
            // Stores the row position on the edit button so the WIDGET_ID_BTN_EDIT case can find
            // the entry again.
            btnEdit1.setTag(groupIndex);
            btnEdit1.setId(WIDGET_ID_BTN_EDIT);
            btnEdit1.setOnClickListener(mListener);

            // Everything is hidden first because listItem may last have shown a different kind of
            // row.
            imgAdd1.setVisible(false);
            lblAdd1.setVisible(false);
            imgCompany.setVisible(false);
            lblCompany.setVisible(false);
            lblClick1.setVisible(false);
            imgAn1.setVisible(false);
            lblName1.setVisible(false);
            imgLocation1.setVisible(false);
            btnEdit1.setVisible(false);
            imgEdit1.setVisible(false);
            lblAddress1.setVisible(false);

            FavoritePoiInfo out_pOffenUsed = null;
            if (list.get(groupIndex) instanceof FavoritePoiInfo) {
                out_pOffenUsed = (FavoritePoiInfo) list.get(groupIndex);
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
            } else if (list.get(groupIndex) instanceof String) {
                imgAdd1.setVisible(true);
                lblAdd1.setVisible(true);
                lblAdd1.setText(list.get(groupIndex).toString());
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
                return listItem;
            }
            if (out_pOffenUsed != null) {
                if (TextUtils.isEmpty(out_pOffenUsed.displayName)) {
                    imgCompany.setVisible(true);
                    lblCompany.setVisible(true);
                    lblClick1.setVisible(true);
                    imgAn1.setVisible(true);
                    // An unnamed entry at index 0 is labeled home (家); at any other index it is
                    // labeled company (公司).
                    if (groupIndex == 0) {
                        lblCompany.setText("家");
                        CldModeUtils.setWidgetDrawable(imgCompany, 44160);
                        layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last));
                    } else {
                        lblCompany.setText("公司");
                        CldModeUtils.setWidgetDrawable(imgCompany, 44170);
                        layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last));
                    }
                } else {
                    if (groupIndex == 0) {
                        imgCompany.setVisible(true);
                        lblCompany.setVisible(true);
                        btnEdit1.setVisible(true);
                        imgEdit1.setVisible(true);
                        lblAddress1.setVisible(true);
                        lblCompany.setText("家");
                        CldModeUtils.setWidgetDrawable(imgCompany, 44160);
                    } else {
                        // Whether a shortcut row follows home decides where company sits. An
                        // unnamed home adds no String at 1, so company is at 1; a named home
                        // pushes company to 2. Index 0 is always a FavoritePoiInfo, because
                        // updateData inserts Strings only at index 1 or later.
                        FavoritePoiInfo pOffenUsed = (FavoritePoiInfo) list.get(0);
                        if (TextUtils.isEmpty(pOffenUsed.displayName)) {
                            if (groupIndex == 1) {
                                imgCompany.setVisible(true);
                                lblCompany.setVisible(true);
                                btnEdit1.setVisible(true);
                                imgEdit1.setVisible(true);
                                lblAddress1.setVisible(true);
                                lblCompany.setText("公司");
                                CldModeUtils.setWidgetDrawable(imgCompany, 44170);
                            } else {
                                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
                                lblName1.setVisible(true);
                                imgLocation1.setVisible(true);
                                btnEdit1.setVisible(true);
                                imgEdit1.setVisible(true);
                            }
                        } else {
                            if (groupIndex == 2) {
                                imgCompany.setVisible(true);
                                lblCompany.setVisible(true);
                                btnEdit1.setVisible(true);
                                imgEdit1.setVisible(true);
                                lblAddress1.setVisible(true);
                                lblCompany.setText("公司");
                                CldModeUtils.setWidgetDrawable(imgCompany, 44170);
                            } else {
                                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
                                lblName1.setVisible(true);
                                imgLocation1.setVisible(true);
                                btnEdit1.setVisible(true);
                                imgEdit1.setVisible(true);
                            }
                        }
                    }
                    // Both labels get the name; the visibility set above decides which one shows.
                    lblAddress1.setText(out_pOffenUsed.displayName);
                    lblName1.setText(out_pOffenUsed.displayName);
                }

            }

            return listItem;
        }

    }

    /**
     * Opens CldModeF10 with the place's name, district and coordinates cast to int. Coordinates
     * are left out when location is null. addType is "0" for home's shortcut row and "1" for any
     * other, as chosen in HMIPlaceListGroupClickListener.
     */
    private void makeShortCut(FavoritePoiInfo mHPOffenUsedItem, String addType) {
        Intent com_intent = new Intent();
        com_intent.putExtra("addType", addType);
        Bundle mbundle = new Bundle();
        mbundle.putString("poiName", mHPOffenUsedItem.displayName);
        // The value comes from the shared address field, which getDistrictName's position callback
        // updates.
        mbundle.putString("address", getDistrictName(mHPOffenUsedItem));
        if(mHPOffenUsedItem.location!=null){
            mbundle.putInt("poiX", (int) mHPOffenUsedItem.location.longitude);
        	mbundle.putInt("poiY", (int) mHPOffenUsedItem.location.latitude);
        }
        com_intent.putExtra("PoiInfo", mbundle);
        HFModesManager.addMode(com_intent, CldModeF10.class);
    }

    /**
     * 在地图上显示指点
     *
     * @param mHPOffenUsedItem
     */
    private void locationToMap(FavoritePoiInfo mHPOffenUsedItem) {
        // Sends the entry as a parcelable with isM4 set and searchType 3, and creates CldModeB41
        // under the name B1.
        Intent mintent = new Intent();
        mintent.putExtra("searchType", 3);
        mintent.setClass(getContext(), CldModeB41.class);
        Bundle mbundle = new Bundle();
        mbundle.putBoolean("isM4", true);
        mbundle.putParcelable("info", mHPOffenUsedItem);
        mintent.putExtra("PoiInfo", mbundle);
        HFModesManager.createMode(mintent, 0, "B1");
    }

    /**
     * Handles the edit, rename and delete messages for cur_out_pOffenUsed. A row click or
     * edit-button click must have set that field before one of these arrives.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_ADRESS_EDIT:// 修改地点
                    // Editing applies only to named entries. The current name goes to the picker,
                    // and the picked point comes back through OnPoiSelectedListner, where isadd
                    // decides between add and modify.
                    if (!TextUtils.isEmpty(cur_out_pOffenUsed.displayName)) {
                        CldNvStatistics.onEvent("eOffenUsed_Event",
                                "eOffenUsed_EditValue");
                        String poiname = "";
                        if (cur_out_pOffenUsed != null && !TextUtils.isEmpty(cur_out_pOffenUsed.displayName)) {
                            poiname = cur_out_pOffenUsed.displayName;
                        }
                        CldModeUtils.getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(),
                                poiname);
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ADRESSS_RENAME:// 重命名
                    String title = "常用地点重命名";
                    // Opens the name dialog on the current entry. Whether it adds or modifies
                    // follows the isadd value left by the last click.
                    notifyaddress(cur_out_pOffenUsed, title);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ADRESS_DELETE:// 删除
                    CldNvStatistics.onEvent("eOffenUsed_Event",
                            "eOffenUsed_DeleteValue");
                    String addString = "";
                    // The entry's id selects the prompt text: 0 for home, 1 for company, 2 or more
                    // for other places. Any other id leaves the prompt text empty.
                    if (cur_out_pOffenUsed.id == 0) {
                        addString = getResources().getString(R.string.delete_homeadress);
                    } else if (cur_out_pOffenUsed.id == 1) {
                        addString = getResources().getString(R.string.delete_companyadress);

                    } else if (cur_out_pOffenUsed.id >= 2) {
                        addString = getResources().getString(R.string.delete_adress);
                    }
                    CldPromptDialog.createPromptDialog(getContext(), addString, null, getResources().getString(R.string.prompt_dialog_sure), getResources().getString(R.string.prompt_dialog_cancel), new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            // Only confirming the prompt deletes the entry and reloads the rows;
                            // cancel leaves the entry as it is.
                            OffenUsedManager.getInstance().delete(cur_out_pOffenUsed);
                            updateData();
                        }

                        @Override
                        public void onCancel() {
                        }

                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives the list a mapping array holding 2 for every row, then redraws. A null or empty list
     * leaves the previous mapping unchanged.
     */
    private void refreshHistoryList(List<Object> list) {
        if (list != null && list.size() > 0) {
            int count = list.size();
            int group[] = new int[count];
            for (int i = 0; i < count; i++) {
                group[i] = 2;
            }
            mListSetUp.setGroupIndexsMapping(group);
            mListSetUp.notifyDataChanged();
        }
    }

    /**
     * 设置地址
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            if (hmisetAdapter != null) {
                if (hmisetAdapter.getList().get(groupPosition) instanceof FavoritePoiInfo) {
                    cur_out_pOffenUsed = (FavoritePoiInfo) hmisetAdapter.getList().get(groupPosition);
                    if (cur_out_pOffenUsed != null && !TextUtils.isEmpty(cur_out_pOffenUsed.displayName)) {
                        locationToMap(cur_out_pOffenUsed);
                    } else {
                        // With isadd false, the picked point is written into cur_out_pOffenUsed
                        // instead of being added as a new entry.
                        isadd = false;
                        operateType = groupPosition;
                        if (groupPosition == 0) {
                            CldModeUtils.getAdressPoiSelected(getContext(), 5, new OnPoiSelectedListner(), null);
                        } else if (groupPosition == 1 || groupPosition == 2) {
                            CldModeUtils.getAdressPoiSelected(getContext(), 6, new OnPoiSelectedListner(), null);
                        }
                        CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                    }
                } else if (hmisetAdapter.getList().get(groupPosition) instanceof String) {
                    if (groupPosition == 1) {
                        isadd = true;
                        operateType = 0;
                        makeShortCut((FavoritePoiInfo) hmisetAdapter.getList().get(0), "0");
                    } else {
                        isadd = true;
                        makeShortCut((FavoritePoiInfo) hmisetAdapter.getList().get(groupPosition - 1), "1");
                    }
                }
            }
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    // Starts adding a new place. isadd true makes OnPoiSelectedListner create a
                    // fresh entry, and operateType records the current list size.
                    isadd = true;
                    if (hmisetAdapter != null) {
                        operateType = hmisetAdapter.getList().size();
                    }
                    CldModeUtils.getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(), null);
                    CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                    break;
                case WIDGET_ID_BTN_SYNCH:
                    // Shows progress, then syncs through CldFavoritesUtil. After a successful
                    // login, the user is returned to M21 and manualSync runs; its result arrives
                    // in mOnSyncListener, which closes the progress.
                    showProgress("正在同步");
                    CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_OFFTENUSED, new CldKAccountUtil.ICldLoginModeListener() {

                        @Override
                        public void onReturnResult() {
                            HFModesManager.returnMode();
                        }

                        @Override
                        public void onLoginResult(int errCode) {
                            CldLog.d("bug", "sync return 4");
                            if (errCode == 0) {
                                HFModesManager.returnToMode("M21");
                                CldOffenUsedSync.getInstance().manualSync();
                            }
                        }
                    });
                    break;
                case WIDGET_ID_BTN_EDIT:
                    isadd = false;
                    // The tag is the row position stored in getGroupData, so it indexes the
                    // adapter's list directly.
                    int cur_index = (Integer) sender.getTag();
                    Object object = hmisetAdapter.getList().get(cur_index);
                    if (object instanceof FavoritePoiInfo) {
                        cur_out_pOffenUsed = (FavoritePoiInfo) object;
                        operateType = cur_index;
                        // Named entries open CldModeF71 with an empty intent. Unnamed ones go
                        // straight to the point picker so the user can set them.
                        if (!TextUtils.isEmpty(cur_out_pOffenUsed.displayName)) {
                            final Intent com_intent = new Intent();
                            HFModesManager.addMode(com_intent, CldModeF71.class);
                        } else {
                            CldModeUtils.getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(), null);
                            CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks CldPoiSearchUtil for position info at the entry's coordinates; if location is null, the
     * point is passed unchanged. The callback stores the district name in address unless the name
     * is empty or equals the generic 地图上的点 label. The method returns address as it stands when the
     * lookup call returns.
     */
    public String getDistrictName(FavoritePoiInfo hOffenUsedItems) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        if (hOffenUsedItems != null && hOffenUsedItems.location != null) {
            point.x = (long) hOffenUsedItems.location.longitude;
            point.y = (long) hOffenUsedItems.location.latitude;
        }
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, point, getContext(), false, new CldPositonInfos.PisitionListener() {
            @Override
            public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
                if (isSuccessGet && mPositionInfor != null){
                    if(!TextUtils.isEmpty(mPositionInfor.districtName) && !"地图上的点".equals(mPositionInfor.districtName))
                        address = mPositionInfor.districtName;
                }
            }
        }, true, false);
        return address;
    }

    /**
     * Counts stored places only, with no shortcut rows, for comparison against maxCount.
     */
    private int getOfftenUsedRealCount() {
        return OffenUsedManager.getInstance().getCount();
    }

    /**
     * Receives the picked point. It first returns to M21; then, with isadd, it builds a new entry,
     * and without it, it overwrites cur_out_pOffenUsed. An isExist result of 0 or more asks for
     * confirmation and then replaces the existing entry; -2 opens the name dialog; any other value
     * adds or modifies directly.
     */
    class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
        /**
         * Starts at 0 for each new listener; only a value of 1 shows the success toast.
         */
        int result = 0;

        @Override
        public void onPoiselected(PoiSelectedBean poiInfo) {
            HFModesManager.returnToMode("M21");
            // A null pick clears the picker's registered listener and changes nothing.
            if (poiInfo == null) {
                CldPoiSearchUtil.setmPoiSelectedListner(null);
            } else {
                if (isadd) {
                    final FavoritePoiInfo info = new FavoritePoiInfo();
                    info.displayName = poiInfo.getDisplayName();
                    info.name = poiInfo.getPoiName();
                    info.location = new LatLng();
                    info.location.longitude = poiInfo.getPoiX();
                    info.location.latitude = poiInfo.getPoiY();
                    info.address = poiInfo.getDistrictName();
                    int recode = OffenUsedManager.getInstance().isExist(info);
                    if (recode >= 0) {
                        CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address), getString(R.string.countie_tips), getString(R.string.countie),
                                getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        CldPoiSearchUtil.setmPoiSelectedListner(null);
                                        // The old entry is deleted before the new one is added, so
                                        // the confirmed point replaces it rather than sitting
                                        // beside it.
                                        OffenUsedManager.getInstance().delete(info);
                                        result = OffenUsedManager.getInstance().add(info);
                                        updateData();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                });
                    } else if (recode == -2) {
                        // notifyaddress checks for this exact title to clear the picker listener
                        // after saving.
                        notifyaddress(info, "该名称已存在");
                    } else {
                        result = OffenUsedManager.getInstance().add(info);
                    }
                } else {
                    if (cur_out_pOffenUsed == null) {
                        cur_out_pOffenUsed = new FavoritePoiInfo();
                    }
                    cur_out_pOffenUsed.displayName = poiInfo.getDisplayName();
                    cur_out_pOffenUsed.name = poiInfo.getPoiName();
                    cur_out_pOffenUsed.location = new LatLng(poiInfo.getPoiY(), poiInfo.getPoiX());
                    cur_out_pOffenUsed.address = poiInfo.getDistrictName();
                    // Same duplicate check as the add path, but confirming deletes and then
                    // re-saves the current entry by its id through modify.
                    int recode = OffenUsedManager.getInstance().isExist(cur_out_pOffenUsed);
                    if (recode >= 0) {
                        CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address), getString(R.string.countie_tips), getString(R.string.countie),
                                getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        CldPoiSearchUtil.setmPoiSelectedListner(null);
                                        OffenUsedManager.getInstance().delete(cur_out_pOffenUsed);
                                        result = OffenUsedManager.getInstance().modify(cur_out_pOffenUsed.id, cur_out_pOffenUsed);
                                        updateData();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                });
                    } else if (recode == -2) {
                        notifyaddress(cur_out_pOffenUsed, "重命名地点");
                    } else {
                        result = OffenUsedManager.getInstance().modify(cur_out_pOffenUsed.id, cur_out_pOffenUsed);
                    }
                }
                // Runs right after the call, before any prompt is answered. So result here
                // reflects only the direct add or modify; the prompt paths refresh again in their
                // own onSure.
                updateData();
                if (result == 1) {
                    ToastDialog.showToast(getContext(), "设置成功!");
                } else if (result != 0) {

                }
            }
        }
    }

    @Override
    protected boolean onReEnter() {
        mListSetUp.notifyDataChanged();
        mListSetUp.expandGroup(-1);
        return super.onReEnter();
    }

    /**
     * 修改地点
     *
     * @param out_pOffenUsed
     */
    private void notifyaddress(final FavoritePoiInfo out_pOffenUsed, String title) {
        // Opens an edit dialog preset with the entry's current name and a hint, limited to 14. The
        // title is shown in the dialog and also checked on save.
        String hitString = "请输入地点名";
        CldEditDialog.createEditDialog(getContext(), CldEditDialog.DialogType.CommonAddress, title, getString(R.string.save), getString(R.string.cancel), out_pOffenUsed.displayName, hitString, 14,
                new CldEditDialog.EditDialogListener() {

                    @Override
                    public void onSure(final String input, int recode) {
                        // An unchanged name does nothing. A changed one is stored in the entry,
                        // then added when isadd is true or modified by id otherwise.
                        if (!out_pOffenUsed.displayName.equals(input)) {
                            out_pOffenUsed.displayName = input;
                            int result = 0;
                            if (isadd) {
                                result = OffenUsedManager.getInstance().add(out_pOffenUsed);
                            } else {
                                result = OffenUsedManager.getInstance().modify(out_pOffenUsed.id, out_pOffenUsed);
                            }
                            // Only OnPoiSelectedListner's name-clash path uses this title, so only
                            // that path clears the picker listener here.
                            if ("该名称已存在".equals(title)) {
                                CldPoiSearchUtil.setmPoiSelectedListner(null);
                            }
                            if (result == 1) {
                                ToastDialog.showToast(getContext(), "保存成功");
                            }
                            updateData();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void showProgress(String msgStr) {
        // Progress with a no-op cancel; mOnSyncListener closes it when the sync finishes.
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }

    @Override
    public void onDestroy() {
        // Clears the sync listener registered in onInit. After the base teardown, it asks
        // CldFavoritesSync to auto-sync the frequently used places.
        CldOffenUsedSync.getInstance().setOnSyncListener(null);
        super.onDestroy();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_OFFTENUSED);
    }

}
