/*
 * Shows the user's frequently used places as an expandable list and lets them add, edit, rename,
 * delete and open each place, and it can start a sync of these places with their account. onInit
 * registers the sync listener, binds the buttons and the list, then calls updateData, which reads
 * up to maxCount entries from OffenUsedManager into the adapter's list. Successful changes and
 * finished syncs call updateData again, so the list and the add button follow the stored data.
 * Adding and editing both go through a POI selection screen whose result reaches
 * OnPoiSelectedListner. There the shared isadd flag, set by the button that started the flow,
 * decides whether the picked place is added or written over an existing entry. List rows are
 * shifted by two, so row i shows adapter list element i + 2.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeB41;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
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
import com.belbetra.nv.favorites.CldFavoriteUtil;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.CldOffenUsedSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeM21A extends BaseHFModeFragment {
    //左下按钮
    private final int WIDGET_ID_BTN_BACK = 1;
    //右边添加按钮
    private final int WIDGET_ID_BTN_ADD = 2;
    //重新同步
    private final int WIDGET_ID_BTN_SYNCH = 3;
    //修改地点名字
    private final int WIDGET_ID_BTN_EDIT = 4;
    //下边的Listwidget
    private HFExpandableListWidget mListSetUp;
    /**
     * Adapter holding the raw entries; updateList creates a new one only if this is null.
     */
    private HMISetAdapter hmisetAdapter;
    private HFButtonWidget addButton;
    /**
     * Set to the new entry's list position on add and to the list index or the entry's id on edit;
     * it is reset to -1 each time the list is rebuilt.
     */
    private int operateType = -1;
    /**
     * Menu labels for setChangeAdress. Positions 0 to 2 select reselect, rename and delete;
     * position 3 has no branch in the click handler.
     */
    private String[] menuItems = new String[]{"编辑此地址", "重命名", "删除", "取消"};
    /**
     * Written by getDistrictName's lookup callback and returned by that method, so it can still
     * hold a name from an earlier lookup.
     */
    private String address = "";
    /**
     * Count reported by OffenUsedManager in each updateData; it is compared with maxCount to show
     * or hide the add button.
     */
    private int offenUsedCount = 0;
    /**
     * One click handler shared by the bound buttons and every row's edit button. It is created in
     * initControls; rows built while it is still null get no edit handler.
     */
    HMIOnCtrlClickListener mListener = null;
    /**
     * Limit used both for how many entries updateData fetches and for hiding the add button once
     * the stored count reaches it.
     */
    private int maxCount = 5;
    /**
     * Set true by the add button and false by a row's edit button. OnPoiSelectedListner and
     * notifyaddress read it to choose between OffenUsedManager.add and modify.
     */
    private boolean isadd = false;
    /**
     * Entry being edited, kept from the edit action until the POI selection result so
     * OnPoiSelectedListner can write the chosen place into it. If it is still null at that point,
     * a new FavoritePoiInfo is used.
     */
    private FavoritePoiInfo cur_out_pOffenUsed = null;

    @Override
    protected String getModeName() {
        return "M21.lay";
    }

    @Override
    protected boolean onInit() {
        // Registered before the first load, so a sync that finishes while this mode is open
        // refreshes the list; onDestroy removes it again.
        CldOffenUsedSync.getInstance().setOnSyncListener(mOnSyncListener);
        initControls();
        // initControls has to run first, because updateData uses addButton, mListSetUp and the
        // adapter created there.
        updateData();
        return true;
    }

    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        this.bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_SYNCH, "butSynchronous", mListener);
        this.bindControl(WIDGET_ID_BTN_ADD, "btnRight", mListener);

        // Kept so updateData can hide it when the list is full.
        addButton = getButton(WIDGET_ID_BTN_ADD);

        sysEnv = CldNvBaseEnv.getHpSysEnv();

        hmisetAdapter = new HMISetAdapter();
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListSetUp");
        // The adapter's list starts empty; updateData fills it right after.
        mListSetUp.setAdapter(hmisetAdapter);

        // Tapping a row opens the place on the map through HMIPlaceListGroupClickListener,
        // separately from the edit button inside each row.
        mListSetUp.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        return true;
    }

    /**
     * Rebuilds the screen from storage: copies the fetched entries, sets the row mapping, toggles
     * the add button and pushes the entries into the adapter. For example, with 5 stored entries
     * the count equals maxCount and the add button is hidden; after one delete the count is 4 and
     * it shows again.
     */
    private void updateData() {
        List<Object> offenUsedList = new ArrayList<Object>();
        // A null result is handled like an empty list, so the adapter is still cleared below.
        List<FavoritePoiInfo> poiInfos = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
        if (poiInfos != null) {
            for (FavoritePoiInfo favoritePoiInfo : poiInfos) {
                offenUsedList.add(favoritePoiInfo);
            }
        }
        refreshHistoryList(offenUsedList);
        // The count comes from OffenUsedManager.getCount, not from the size of the fetched list.
        offenUsedCount = getOfftenUsedRealCount();
        if (offenUsedCount >= maxCount) {
            addButton.setVisible(false);
        } else {
            addButton.setVisible(true);
        }
        updateList(offenUsedList);
    }

    /**
     * Replaces the adapter contents in place with the given entries, creating and attaching an
     * adapter if none exists, then asks the widget to redraw.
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
        // Reset after every reload so that an earlier add or edit index does not remain.
        operateType = -1;
    }

    /**
     * Dispatches by widget id. Add starts a POI selection in add mode; sync shows progress and
     * starts an account sync; back leaves the mode; edit opens the menu or a POI selection for the
     * tapped entry.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_ADD:
                    isadd = true;
                    if (hmisetAdapter != null)
                        operateType = hmisetAdapter.getList().size();
                    // The picked place arrives later in OnPoiSelectedListner.onPoiselected, which
                    // reads the isadd value set just above.
                    CldModeUtils.getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(), null);
                    CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                    break;
                case WIDGET_ID_BTN_SYNCH:
                    showProgress("正在同步");
                    // The login listener runs the manual sync only when errCode is 0, after
                    // returning to M21. Cancelling the progress dialog and reloading the list
                    // happen in mOnSyncListener, registered in onInit.
                    CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_OFFTENUSED,
                            new CldKAccountUtil.ICldLoginModeListener() {
                                @Override
                                public void onLoginResult(int errCode) {
                                    CldLog.d("bug", "sync return 4");
                                    if (errCode == 0) {
                                        HFModesManager.returnToMode("M21");
                                        CldOffenUsedSync.getInstance().manualSync();
                                    }
                                }

                                @Override
                                public void onReturnResult() {
                                    HFModesManager.returnMode();
                                }
                            });
                    break;
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_EDIT:
                    isadd = false;
                    // The tag holds the list index, already shifted by two in getGroupData, so it
                    // indexes the adapter's list directly; for example, the edit button on row 0
                    // carries tag 2.
                    int index = (Integer) sender.getTag();
                    Object object = hmisetAdapter.getList().get(index);
                    FavoritePoiInfo out_pOffenUsed = null;
                    if (object instanceof FavoritePoiInfo) {
                        out_pOffenUsed = (FavoritePoiInfo) object;
                        operateType = index;
                        // An entry with a display name gets the edit menu. One with an empty name
                        // goes straight to POI selection, with cur_out_pOffenUsed set so the
                        // result overwrites this entry.
                        if (!TextUtils.isEmpty(out_pOffenUsed.displayName)) {
                            setChangeAdress(index, out_pOffenUsed);
                        } else {
                            cur_out_pOffenUsed = out_pOffenUsed;
                            CldModeUtils.getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(), null);
                            CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Opens the tapped row's place through locationToMap, reading list element groupPosition + 2
     * to match the row offset.
     */
    protected class HMIPlaceListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                            int groupPosition) {

            if (hmisetAdapter == null)
                return;
            // Only FavoritePoiInfo elements are opened; any other object in that slot is ignored.
            if (hmisetAdapter.getList().get(groupPosition + 2) instanceof FavoritePoiInfo) {
                final FavoritePoiInfo mHPOffenUsedItem = (FavoritePoiInfo) hmisetAdapter.getList().get(groupPosition + 2);
                locationToMap(mHPOffenUsedItem);
            }
        }

    }

    /**
     * Supplies rows without children to the expandable list. Each row shows one element of list,
     * and the first two elements are skipped.
     */
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        /**
         * Shared with updateList, which clears and refills it in place through getList.
         */
        private List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            // The first two elements are not shown as rows, so a list of 5 entries gives 3 rows.
            return list.size() - 2;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblName = (HFLabelWidget) layer
                    .findWidgetByName("lblName");
            HFLabelWidget lblAddress = (HFLabelWidget) layer
                    .findWidgetByName("lblAddress");

            HFImageWidget imgAdd = (HFImageWidget) layer
                    .findWidgetByName("imgAdd");
            HFLabelWidget lblAdd = (HFLabelWidget) layer
                    .findWidgetByName("lblAdd");
            HFButtonWidget btnEdit = (HFButtonWidget) layer
                    .findWidgetByName("btnEdit");
            HFLabelWidget lblClick = (HFLabelWidget) layer.findWidgetByName("lblClick");
            HFImageWidget imgAn = (HFImageWidget) layer.findWidgetByName("imgAn");

            HFImageWidget imgHome = (HFImageWidget) layer
                    .findWidgetByName("imgHome");
            HFLabelWidget lblHome = (HFLabelWidget) layer
                    .findWidgetByName("lblHome");
            // Hidden on every call, so a reused row view does not keep these widgets visible.
            lblHome.setVisible(false);
            lblAddress.setVisible(false);
            imgAdd.setVisible(false);
            lblAdd.setVisible(false);
            lblClick.setVisible(false);
            imgAn.setVisible(false);


            // Row groupIndex shows list element groupIndex + 2. A row whose element is not a
            // FavoritePoiInfo keeps whatever name text its view already had.
            if (list.get(groupIndex + 2) instanceof FavoritePoiInfo) {
                FavoritePoiInfo out_pOffenUsed = (FavoritePoiInfo) list.get(groupIndex + 2);
                if (out_pOffenUsed != null) {
                    lblName.setText(out_pOffenUsed.displayName);
                }
            }

            CldModeUtils.setWidgetDrawable(imgHome, 44240);
            // Stores the list index, not the row index; the edit case in HMIOnCtrlClickListener
            // uses it directly.
            btnEdit.setTag(groupIndex + 2);
            // The id is reassigned here so the shared click listener routes taps on this button to
            // the edit case.
            btnEdit.setId(WIDGET_ID_BTN_EDIT);
            btnEdit.setOnClickListener(mListener);
            // Picks a background shape by position. A single row gets the one-circle shape;
            // otherwise the first row gets the top shape, the last row the bottom shape and the
            // rest the middle shape. With 3 rows that gives top, middle, bottom.
            if (getGroupCount() == 1){
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.one_circle));
            }else {
                if (groupIndex == 0) {
                    layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top2));
                }else if (groupIndex == getGroupCount()-1){
                    layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));
                }else{
                    layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
                }
            }
            return listItem;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                                 View listItem) {
            return null;
        }

    }

    /**
     * 利用经纬度定位
     */
    private void locationToMap(FavoritePoiInfo mHPOffenUsedItem) {
        // Opens mode B1 with CldModeB41 as the intent class. The entry goes in as a parcelable
        // inside a bundle under PoiInfo, together with searchType 3 and the isM4 flag.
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
     * Gives the list widget one mapping value per entry: all 0 except the last, which is 1, so 3
     * entries give 0, 0, 1. A null or empty list returns early and keeps the previous mapping.
     */
    private void refreshHistoryList(List<Object> list) {

        if (list == null || list.size() <= 0) {
            return;
        }

        int count = list.size();
        int[] map = new int[count];

        for (int i = 0; i < count; i++) {
            map[i] = 0;
        }
        map[count - 1] = 1;

        mListSetUp.setGroupIndexsMapping(map);

        mListSetUp.notifyDataChanged();
    }

    /**
     * Receives the sync outcome: cancels the progress dialog opened by the sync button, shows the
     * prompt for the error and reloads the list from storage.
     */
    OnSyncListener mOnSyncListener = new OnSyncListener() {
        @Override
        public void onSync(SyncError mSyncError) {
            CldProgress.cancelProgress();
            //回来之后，更新界面，更新数据
            CldFavoritesUtil.syncPromty(mSyncError);
            updateData();
        }
    };


    // 获取位置信息
    public String getDistrictName(FavoritePoiInfo offenusedinfo) {
        // Longitude and latitude are truncated to whole numbers by the cast to long; with no entry
        // or no location, the point keeps its default fields.
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        if (offenusedinfo != null && offenusedinfo.location != null) {
            point.x = (long) offenusedinfo.location.longitude;
            point.y = (long) offenusedinfo.location.latitude;
        }

        // The lookup reports through the callback. The method returns address as it stands when
        // getPoiInforByPoint returns, which holds this lookup's name only if the callback has
        // already run.
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, point,
                getContext(), false, new CldPositonInfos.PisitionListener() {

                    @Override
                    public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor,
                                                   boolean isSuccessGet) {
                        if (isSuccessGet && mPositionInfor != null
                                && !TextUtils.isEmpty(mPositionInfor.districtName)) {

                            // A district name equal to the literal 地图上的点 is skipped, so address
                            // keeps its previous value.
                            if (!"地图上的点".equals(mPositionInfor.districtName)) {
                                address = mPositionInfor.districtName;
                            }
                        }
                    }
                }, true, false);

        return address;
    }

    private int getOfftenUsedRealCount() {
        return OffenUsedManager.getInstance().getCount();
    }

    /**
     * Cancelling this progress dialog does nothing; mOnSyncListener is what closes it.
     */
    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later sync results from calling updateData on a destroyed mode; an
        // automatic sync of these places is then requested.
        CldOffenUsedSync.getInstance().setOnSyncListener(null);
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_OFFTENUSED);
    }

    /**
     * Shows the action menu for one entry: position 0 reselects its place, 1 renames it and 2
     * deletes it after confirmation. The groupIndex argument is not read here.
     */
    public void setChangeAdress(final int groupIndex, final FavoritePoiInfo out_pOffenUsed) {
        CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.name);
        CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.displayName);
        CldMenuDialog.createMenuDialog(getContext(), getResources()
                        .getString(R.string.edit_adress), "", menuItems,
                new CldMenuDialog.CldListItemClickListener() {

                    @Override
                    public void onDialogItemClick(int position) {
                        if (position == 0) {
                            CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_EditValue");
                            if (out_pOffenUsed instanceof FavoritePoiInfo) {
                                cur_out_pOffenUsed = out_pOffenUsed;
                                // Here operateType takes the entry's id, not the list index used
                                // by the edit button case.
                                operateType = out_pOffenUsed.id;
                                String poiname = "";
                                if (out_pOffenUsed != null && !TextUtils.isEmpty(out_pOffenUsed.displayName)) {
                                    poiname = out_pOffenUsed.displayName;
                                }
                                // The current display name is passed to the selection screen. The
                                // choice returns to OnPoiSelectedListner, which writes it into
                                // cur_out_pOffenUsed because the edit button set isadd to false.
                                CldModeUtils.getAdressPoiSelected(getContext(), 4, new OnPoiSelectedListner(), poiname);
                            }
                        }
                        if (position == 1) {
                            String title = "常用地点重命名";
                            notifyaddress(out_pOffenUsed, title);
                        }
                        if (position == 2) {
                            CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_DeleteValue");
                            String addString = getResources().getString(
                                    R.string.delete_adress);
                            CldPromptDialog.createPromptDialog(getContext(),
                                    addString, null, getResources().
                                            getString(R.string.prompt_dialog_sure), getResources().
                                            getString(R.string.prompt_dialog_cancel), new CldPromptDialog.PromptDialogListener() {

                                        @Override
                                        public void onSure() {
                                            // The entry is removed only after the user confirms;
                                            // the reload then lets the add button reappear.
                                            OffenUsedManager.getInstance().delete(out_pOffenUsed);
                                            updateData();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onBack() {
                    }

                }, true, true);
    }

    /**
     * Shows a name editor prefilled with the entry's display name and saves when the input
     * differs. A new entry is added when isadd is true; otherwise the entry with the same id is
     * modified.
     */
    private void notifyaddress(final FavoritePoiInfo out_pOffenUsed, final String title) {
        String hitString = "请输入地点名";
        CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.displayName);
        CldFavoriteUtil.getFavoriteMaxLength(out_pOffenUsed.name);
        CldEditDialog.createEditDialog(getContext(), CldEditDialog.DialogType.CommonAddress, title,
                getString(R.string.save),
                getString(R.string.cancel), out_pOffenUsed.displayName, hitString, 14,
                new CldEditDialog.EditDialogListener() {

                    @Override
                    public void onSure(String inputStr, int editLength) {
                        int result = 0;
                        // Submitting the unchanged name does nothing, not even a reload.
                        if (!out_pOffenUsed.displayName.equals(inputStr)) {
                            out_pOffenUsed.displayName = inputStr;
                            if (isadd) {
                                result = OffenUsedManager.getInstance().add(out_pOffenUsed);
                            } else {
                                result = OffenUsedManager.getInstance().modify(out_pOffenUsed.id, out_pOffenUsed);
                            }
                            // The title also acts as a marker: in this file only the name-clash
                            // path of adding passes this text, and in that case the POI selection
                            // listener is cleared after saving.
                            if ("该名称已存在".equals(title)) {
                                CldPoiSearchUtil.setmPoiSelectedListner(null);
                            }
                            // A result of 1 counts as success and gets a toast; the list is
                            // reloaded either way.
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

    /**
     * Handles the place picked on the selection screen. isadd chooses between a new entry and
     * cur_out_pOffenUsed. OffenUsedManager.isExist then decides the path: 0 or more asks to
     * replace the stored match, -2 opens the rename dialog, and any other value saves directly.
     */
    class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

        /**
         * Holds the save result. Each selection flow creates a new listener, so it starts at 0,
         * and the check at the end sees only a direct save, not one made later from a dialog.
         */
        int result = 0;

        @Override
        public void onPoiselected(PoiSelectedBean poiInfo) {
            // Returns to this mode before the picked value is handled, whether or not a place was
            // chosen.
            HFModesManager.returnToMode("M21");
            // No place was chosen, so only the selection listener is cleared.
            if (poiInfo == null) {
                CldPoiSearchUtil.setmPoiSelectedListner(null);
            } else {

                if (isadd) {
                    final FavoritePoiInfo info = new FavoritePoiInfo();
                    // Names pass through getFavoriteMaxLength before being stored, and the
                    // coordinates come from the picked POI's x and y.
                    info.displayName = CldFavoriteUtil.getFavoriteMaxLength(poiInfo.getDisplayName());
                    info.name = CldFavoriteUtil.getFavoriteMaxLength(poiInfo.getPoiName());
                    info.location = new LatLng();
                    info.location.longitude = poiInfo.getPoiX();
                    info.location.latitude = poiInfo.getPoiY();
                    info.address = poiInfo.getDistrictName();

                    final int recode = OffenUsedManager.getInstance().isExist(info);
                    if (recode >= 0) {
                        CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address),
                                getString(R.string.countie_tips), getString(R.string.countie), getString(R.string.cancel),
                                new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        CldPoiSearchUtil.setmPoiSelectedListner(null);
                                        // Replacing deletes the stored match first and adds the
                                        // new entry only if the delete returned 0 or more.
                                        int errorcode = OffenUsedManager.getInstance().delete(info);
                                        if (errorcode >= 0) {
                                            result = OffenUsedManager.getInstance().add(info);
                                            if (result == 1) {
                                                ToastDialog.showToast(getContext(), "设置成功!");
                                                updateData();
                                            } else {
                                                ToastDialog.showToast(getContext(), "设置失败!");
                                            }

                                        } else {
                                            ToastDialog.showToast(getContext(), "设置失败!");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Declining still reloads the list, with storage
                                        // unchanged.
                                        updateData();
                                    }
                                });
                    } else if (recode == -2) {
                        // A name clash opens the rename dialog; because isadd is true here, saving
                        // there adds the entry.
                        notifyaddress(info, "该名称已存在");
                    } else
                        result = OffenUsedManager.getInstance().add(info);

                } else {
                    // Normally set by the edit action; a fresh object is used only if no entry was
                    // remembered.
                    if (cur_out_pOffenUsed == null)
                        cur_out_pOffenUsed = new FavoritePoiInfo();

                    cur_out_pOffenUsed.displayName = CldFavoriteUtil.getFavoriteMaxLength(poiInfo.getDisplayName());
                    cur_out_pOffenUsed.name = CldFavoriteUtil.getFavoriteMaxLength(poiInfo.getPoiName());
                    cur_out_pOffenUsed.location = new LatLng(poiInfo.getPoiY(), poiInfo.getPoiX());
                    cur_out_pOffenUsed.address = poiInfo.getDistrictName();
                    final int recode = OffenUsedManager.getInstance().isExist(cur_out_pOffenUsed);
                    if (recode >= 0) {
                        CldPromptDialog.createPromptDialog(getContext(), getString(R.string.alreadly_address),
                                getString(R.string.countie_tips), getString(R.string.countie), getString(R.string.cancel),
                                new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        CldPoiSearchUtil.setmPoiSelectedListner(null);
                                        // Same replace flow as in the add branch, except that
                                        // after the matching entry is deleted, the edited entry is
                                        // rewritten by id through modify.
                                        int errorcode = OffenUsedManager.getInstance().delete(cur_out_pOffenUsed);
                                        if (errorcode >= 0) {
                                            result = OffenUsedManager.getInstance().modify(cur_out_pOffenUsed.id, cur_out_pOffenUsed);
                                            if (result == 1) {
                                                ToastDialog.showToast(getContext(), "设置成功!");
                                                updateData();
                                            } else {
                                                ToastDialog.showToast(getContext(), "设置失败!");
                                            }

                                        } else {
                                            ToastDialog.showToast(getContext(), "设置失败!");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        updateData();
                                    }
                                });
                    } else if (recode == -2) {
                        // Opens the rename dialog for the edited entry; because isadd is false
                        // here, saving modifies it.
                        notifyaddress(cur_out_pOffenUsed, "重命名地点");
                    } else
                        result = OffenUsedManager.getInstance().modify(cur_out_pOffenUsed.id, cur_out_pOffenUsed);

                }

                // Only direct saves reach this point with result 1; the dialog paths show their
                // toasts and reload from their own callbacks.
                if (result == 1) {
                    ToastDialog.showToast(getContext(), "设置成功!");
                    updateData();
                } else if (result != 0) {
                }
            }
        }
    }

    @Override
    protected boolean onReEnter() {
        // Coming back to this mode redraws the list from the adapter's current contents without
        // reading storage again.
        mListSetUp.notifyDataChanged();
        mListSetUp.expandGroup(-1);
        return super.onReEnter();
    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
