/*
 * Lets the user file one point of interest into favorite groups. onInit reads the "PoiInfo" bundle
 * extra into poiInfo and seeds selectedList with the ids of groups that already hold a favorite
 * with the same display name. initControls then binds the back and new-group buttons and fills the
 * group list. Tapping a row calls addFavPoi2Group with that row's group id, selectedList and
 * poiInfo, then may start a cloud sync and redraws. The adapter reads the shared groupInfos and
 * selectedList fields, and the new-group dialog creates a group and reloads groupInfos.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.h.R;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.util.CldNaviUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏分组收藏页面
 */
public class CldModeM412 extends BaseHFModeFragment {

    /** 控件唯一ID */
    private static final int WIDGET_ID_BTN_LEFT = 1;
    private static final int WIDGET_LISTADD = 2;
    private static final int WIDGET_ID_LAYLIST = 3;
    /**
     * Id bound to the right-hand button; the click listener switches on it to open the new-group
     * dialog.
     */
    private static final int WIDGET_ID_BTNADD = 4;
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

    private HFExpandableListWidget listaddCircum;
    private HMListEditAdapter listAddAdapter;
    private HFImageWidget imgChoose1;
    /**
     * The point being filed; filled from the bundle in onInit and passed to every addFavPoi2Group
     * call.
     */
    private FavoritePoiInfo poiInfo = new FavoritePoiInfo();
    /**
     * Rows of the list, in the order getAllGroups returns them; refreshHistoryList replaces the
     * whole list, and row positions index into whichever list was loaded last.
     */
    private List<FavoriteGroupInfo> groupInfos = new ArrayList<FavoriteGroupInfo>();
    /**
     * Seeded in onInit, handed to addFavPoi2Group on each tap, and read by the adapter to choose
     * each row's check image.
     */
    private List<Short> selectedList = new ArrayList<>();
    private Bundle poiBundle = null;
    private String poiName = "";
    /**
     * Raw name from the bundle; when non-empty it becomes poiInfo.name, otherwise poiName is used.
     */
    private String OriginalName = "";
    private String address = "";

    @Override
    protected String getModeName() {
        return "M412.lay";
    }

    @Override
    protected boolean onInit() {

        // Without this extra, poiInfo keeps its defaults and selectedList stays empty, but the
        // list is still built.
        poiBundle = getIntent().getBundleExtra("PoiInfo");

        if (poiBundle != null) {
            poiName = poiBundle.getString("poiName");
            address = poiBundle.getString("address");
            OriginalName = poiBundle.getString("OriginalName");
            // Empty values are skipped, so the defaults of the new FavoritePoiInfo are kept for
            // those fields.
            if (!TextUtils.isEmpty(poiName)) {
                poiInfo.displayName = poiName;
            }
            if (!TextUtils.isEmpty(address)) {
                poiInfo.address = address;
            }
            if (!TextUtils.isEmpty(OriginalName)) {
                poiInfo.name = OriginalName;
            }else{
                poiInfo.name = poiName;
            }

            LatLng loc = new LatLng();
            // Coordinates arrive as ints and default to 0 when absent, which gives a (0,0)
            // location.
            loc.longitude = poiBundle.getInt("poiX", 0);
            loc.latitude = poiBundle.getInt("poiY", 0);
            poiInfo.location = loc;
            // Clearing first keeps repeated onInit calls from piling up duplicate ids. The lookup
            // is keyed by displayName, which keeps its default when poiName was empty.
            selectedList.clear();
            List<Short> gids = FavoriteManager.getInstance().getGroupIdsContainFavPoi(poiInfo.displayName);
            selectedList.addAll(gids);
        }
        // Runs only after poiInfo and selectedList are filled, because it loads the list whose
        // rows read them.
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {

        /** 返回按钮 */
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
        /** 新增分组 */
        bindControl(WIDGET_ID_BTNADD, "btnRight", mClickListener, true, true);

        listAddAdapter = new HMListEditAdapter();
        listaddCircum = (HFExpandableListWidget) findWidgetByName("ListAddGroup");
        // The adapter is attached before refreshHistoryList, so the notifyDataChanged call there
        // has something to query.
        listaddCircum.setAdapter(listAddAdapter);

        refreshHistoryList();
        listaddCircum
                .setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

                    @Override
                    public void OnClick(HFBaseWidget widget, HFLayerWidget item, int position) {
                        // position indexes groupInfos directly, so it relies on the same list that
                        // drew the rows.
                        int ret = FavoriteManager.getInstance().addFavPoi2Group(
                                groupInfos.get(position).groupId, selectedList, poiInfo);
                        // A result of -1 shows the group-limit toast; any other result shows
                        // nothing, but sync and redraw still run.
                        if (ret == -1) {
                            Toast.makeText(getContext(), "最多只能添加到5个分组", 100).show();
                        }

                        synch();
                        listaddCircum.notifyDataChanged();
                    }
                });

        return true;
    }

    private void refreshHistoryList() {
        groupInfos = FavoriteManager.getInstance().getAllGroups();
        // The mapping always holds the entries 0 and 1, whatever number of groups was loaded.
        int[] groupIndexsMapping = new int[2];
        for (int j = 0; j < groupIndexsMapping.length; j++) {
            groupIndexsMapping[j] = j;
        }
        listaddCircum.setGroupIndexsMapping(groupIndexsMapping);
        listaddCircum.notifyDataChanged();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private void addGroup(String groupName) {
        // createGroup result: -1 shows the already-exists message, 0 the max-groups message, 1
        // success plus reload; any other value shows nothing.
        int addgroup_flag = FavoriteManager.getInstance().createGroup(groupName);
        if (addgroup_flag == -1) {
            ToastDialog.showToast(getContext(), getString(R.string.already_group));
        } else if (addgroup_flag == 0) {
            ToastDialog.showToast(getContext(), getString(R.string.savegroup_max));
        } else if (addgroup_flag == 1) {
            ToastDialog.showToast(getContext(), getString(R.string.save_sucess));
            refreshHistoryList();
        }
    }

    private void synch() {
        // Sync runs only when cloud auto-sync is enabled and the network is connected.
        if (CldFavorSetting.isAutoSyncKCloud() && CldNaviUtil.isNetConnected()) {
            CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        }
    }

    /** HMI控件点击事件 */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    // Goes back to M411 by name rather than to whatever mode came before.
                    HFModesManager.returnToMode("M411");
                    break;
                case WIDGET_ID_BTNADD:
                    // 添加新分组
                    CldEditDialog.createEditDialog(getContext(),
                            getString(R.string.new_group),
                            getString(R.string.save), getString(R.string.cancel), null,
                            getString(R.string.input_str), 14,
                            new CldEditDialog.EditDialogListener() {
                                @Override
                                public void onSure(String str, int type) {
                                    // Whatever text the dialog returns goes straight to addGroup;
                                    // cancel does nothing.
                                    addGroup(str);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                default:
                    break;
            }
        }
    }

    // 添加分组时，分组列表的适配器
    private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupIndex) {
            // Groups have no children, so rows never expand.
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int j, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groupInfos.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // listItem is cast to a layer that must contain lblAddGroup and imgChoose1; the
            // imgChoose1 field is overwritten on each call and ends up holding the last drawn
            // row's image.
            HFLayerWidget name = (HFLayerWidget) listItem;
            HFLabelWidget lblAddGroup = (HFLabelWidget) name.findWidgetByName("lblAddGroup");
            imgChoose1 = (HFImageWidget) name.findWidgetByName("imgChoose1");
            FavoriteGroupInfo entry = groupInfos.get(groupIndex);
            lblAddGroup.setText(entry.groupName);
            // The check image is chosen by testing the row index, cast to short, against
            // selectedList.
            if (selectedList.contains(((short) groupIndex))) {
                CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
            } else {
                CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
            }

            // The last-row test comes first, so with a single group row 0 gets the bottom shape,
            // not the top; with three groups, rows 0, 1 and 2 get the top, middle and bottom
            // shapes.
            if (groupIndex == groupInfos.size() - 1) {
                name.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
            } else if (groupIndex == 0) {
                name.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
            } else {
                name.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
            }
            return listItem;
        }
    }

}
