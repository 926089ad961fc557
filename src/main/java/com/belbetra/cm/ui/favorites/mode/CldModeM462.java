/*
 * Shows the user's favorite routes as an editable list in which each row can be renamed or
 * deleted, with back and complete buttons that sync routes before leaving. On init the controls
 * and adapter are bound, then getRoutelist and resfeshList call each other to copy the manager's
 * routes into mList, 20 at a time. The adapter draws each row from mList. A rename or delete
 * changes the manager, then updataRefeshView empties mList and reloads it from index 0, so list
 * positions keep matching the manager's route order. When no routes remain, the screen closes and
 * opens CldModeM46 with isAdress false.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.h.R;

import java.util.ArrayList;
import java.util.List;

public class CldModeM462 extends BaseHFModeFragment {
    /**
     * These IDs are passed to bindControl and matched again in the click listener's switch, so
     * each one must stay unique.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_EDITROUTE = 2;
    private final int WIDGET_ID_LAYLIST = 3;
    private final int WIDGET_ID_COMPTETE = 4;
    /**
     * Reused by deleteRoute to carry exactly one index to the manager's list-based delete call.
     */
    private List<Integer> selectList;
    /**
     * Rows the adapter shows; pages are appended in order from index 0, so a row position is also
     * the route's index in the manager.
     */
    private List<FavoriteRouteInfo> mList;
    /**
     * Copy of the manager's route list, held only while paging; it is nulled once paging ends, so
     * the next reload fetches it fresh.
     */
    private List<FavoriteRouteInfo> routeList;
    /**
     * Start of the next page to load, and reset to 0 before every full reload.
     */
    private int Index;
    private int mPageCount;
    private HFExpandableListWidget editRoutelistCircum;
    private HMListEditAdapter listEditAdapter;
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    /**
     * Page built by the latest getRoutelist call.
     */
    private List<FavoriteRouteInfo> curlist;

    public CldModeM462() {
        this.selectList = new ArrayList<Integer>();
        this.mList = new ArrayList<FavoriteRouteInfo>();
        this.routeList = null;
        this.Index = 0;
        this.mPageCount = 20;
    }

    @Override
    protected String getModeName() {
        return "M462.lay";
    }

    @Override
    protected boolean onInit() {
        // initControls has to run before getRoutelist, because loading a page refreshes
        // editRoutelistCircum and the adapter, which initControls creates.
        setOnMessageListener(new HMIOnMessageListener());
        initLayers();
        initControls();
        getRoutelist(Index);
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
        bindControl(WIDGET_ID_COMPTETE, "butComplete", mClickListener, true, true);
        editRoutelistCircum = (HFExpandableListWidget) findWidgetByName("ListEditRoute");
        listEditAdapter = new HMListEditAdapter();
        editRoutelistCircum.setAdapter(listEditAdapter);
        return true;
    }

    private void refreshHistoryList() {
        // Every group maps to index 0, since a new int array starts zeroed; the bottom padding set
        // after the notify keeps the last row from sitting on the edge, with clipping off so rows
        // still scroll through it.
        int[] map = new int[mList.size()];
        for (int i = 0; i < mList.size() - 1; i++) {
            map[i] = 0;
        }
        editRoutelistCircum.setGroupIndexsMapping(map);
        editRoutelistCircum.notifyDataChanged();
        ((ExpandableListView) editRoutelistCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
        ((ExpandableListView) editRoutelistCircum.getObject()).setClipToPadding(false);
    }

    @Override
    protected boolean initLayers() {
        CldModeUtils.initLayer(WIDGET_ID_LAYLIST, this, "layList");
        return false;
    }

    private void getRoutelist(int mIndex) {
        // Fetched only at the start of a load; later pages of the same load reuse this list.
        if (null == routeList) {
            routeList = FavoriteRouteManager.getInstance().getRouteList();
        }
        if (routeList != null) {
            int count = routeList.size();
            // Nothing happens when the start is past the end, which includes an empty route list,
            // where 0 < 0 is false.
            if (mIndex < count) {
                curlist = new ArrayList<FavoriteRouteInfo>();
                if (count > 0) {
                    // With 45 routes the pages are 0–19, 20–39 and 40–44; the last has 5 items and
                    // ends the paging.
                    for (int i = mIndex; i < mPageCount + mIndex && i < count; i++) {
                        curlist.add(routeList.get(i));
                    }
                }
                // Index equals mIndex here, because every caller passes Index in.
                resfeshList(curlist, Index);
            }
        }
    }

    private void resfeshList(List<FavoriteRouteInfo> mroutelist, int mIndex) {
        if (mroutelist != null) {
            mList.addAll(mroutelist);
            refreshHistoryList();
            // A full page may mean more routes follow, so the next page is loaded recursively; a
            // short page means this was the last one.
            if (mroutelist.size() == mPageCount) {
                Index = mPageCount + mIndex;
                getRoutelist(Index);
            } else {
                // Clearing and nulling here makes the next load start from a fresh manager list.
                try {
                    curlist.clear();
                    routeList.clear();
                    routeList = null;
                    curlist = null;
                } catch (Exception e) {
                }
            }
            // Runs in every recursion frame on the way back; once routeList is already null, the
            // exception is swallowed.
            try {
                routeList.clear();
                routeList = null;
            } catch (Exception e) {
            }
            // An empty favorites set sends the user to CldModeM46 in place of an empty edit
            // screen.
            if (FavoriteRouteManager.getInstance().getRouteCount() == 0) {
                finish();
                Intent intent = new Intent();
                intent.putExtra("isAdress", false);
                intent.setClass(getContext(), CldModeM46.class);
                HFModesManager.createMode(intent, 0);
            }
        }
    }

    private void deleteRoute(int index) {
        // Clearing first means only the tapped route is deleted.
        selectList.clear();
        selectList.add(index);
        FavoriteRouteManager.getInstance().deleteRouteSeletedList(selectList);
        ToastDialog.showToast(getContext(), getResources().getString(R.string.delete_suecess));
        updataRefeshView();
    }

    private void ReRoutename(String input, int index, String CurRoute) {
        // Saving an unchanged name does nothing, and a name that already exists is refused with a
        // toast.
        if (!CurRoute.equals(input)) {
            if (FavoriteRouteManager.getInstance().isExist(input)) {
                ToastDialog.showToast(getContext(), getString(R.string.already_route));
            } else {
                // The index is the row position, which matches the manager's order because mList
                // is rebuilt from index 0 after every change.
                FavoriteRouteManager.getInstance().rename(index, input);
                ToastDialog.showToast(getContext(), getString(R.string.save_sucess));
                updataRefeshView();
            }
        }
    }

    private void updataRefeshView() {
        if (null != listEditAdapter) {
            // With routes left, mList is rebuilt from scratch; otherwise it is only emptied and
            // the widget redrawn with no rows.
            if (FavoriteRouteManager.getInstance().getRouteCount() > 0) {
                mList.clear();
                Index = 0;
                getRoutelist(Index);
            } else {
                mList.clear();
                editRoutelistCircum.notifyDataChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Syncs routes when the screen is destroyed, so edits are also pushed when the user leaves
        // without a button.
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    // Routes are synced before leaving so that renames and deletes are sent.
                    CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_COMPTETE:
                    CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
                    // Complete returns to the previous mode only while routes remain; with none
                    // left, it opens CldModeM46 instead.
                    if (FavoriteRouteManager.getInstance().getRouteCount() > 0) {
                        HFModesManager.returnMode();
                    } else {
                        finish();
                        Intent intent = new Intent();
                        intent.putExtra("isAdress", false);
                        intent.setClass(getContext(), CldModeM46.class);
                        HFModesManager.createMode(intent, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        public HMIOnMessageListener() {
            super();
        }

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // No message is handled; every message falls to default.
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return mList.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows are flat groups with no children, so getChildData is never given real data to
            // build.
            return 0;
        }

        @Override
        public View getGroupData(final int i, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            HFLabelWidget lblEditGroup = (HFLabelWidget) layer.findWidgetByName("lblEditGroup");
            HFButtonWidget btnEdit = (HFButtonWidget) layer.findWidgetByName("btnEdit");
            HFButtonWidget btnDelete = (HFButtonWidget) layer.findWidgetByName("btnDelete");
            HFImageWidget imgIcon = (HFImageWidget) layer.findWidgetByName("imgIcon");
            HFWidgetBound iconbound = imgIcon.getBound();
            HFWidgetBound lblnamebound = lblEditGroup.getBound();
            // Places the label's top 6 units above the icon's top.
            lblnamebound.setTop(iconbound.getTop() - 6);
            lblEditGroup.setBound(lblnamebound);
            String routename = mList.get(i).routeName;
            // Dashes in the stored name are shown as arrows; the name kept in mList is left
            // unchanged.
            if (routename.contains("-")) {
                routename = routename.replace("-", "→");
            }
            lblEditGroup.setText(routename);
            HFBaseWidget[] widgets = {};
            CldModeUtils.measureView(layer);
            HFModesManager.setMultiLines(lblEditGroup, routename, widgets);
            lblEditGroup.setTag(true);
            // Project type 2 always uses one icon; otherwise the icon depends on the route's type,
            // 1, 2 or any other.
            if (CldNvBaseEnv.getProjectType() == 2) {
                CldModeUtils.setWidgetDrawable(imgIcon, 74190);
            } else if (mList.get(i).type == 1) {
                CldModeUtils.setWidgetDrawable(imgIcon, 45500);
            } else if (mList.get(i).type == 2) {
                CldModeUtils.setWidgetDrawable(imgIcon, 45480);
            } else {
                CldModeUtils.setWidgetDrawable(imgIcon, 45470);
            }
            // The background rounds the corners that face the list's outer edge: all four for a
            // single row, the top for the first row, the bottom for the last row, and none for
            // middle rows.
            if (mList.size() == 1) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
            } else if (i == 0) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
            } else if (i == mList.size() - 1) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));
            } else {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
            }
            btnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hint shown in the empty rename field; the dialog is prefilled with the
                    // current stored name.
                    String hitString = "请输入新命名";
                    CldEditDialog.createEditDialog(getContext(), getString(R.string.rename_route),
                            getString(R.string.save), getString(R.string.cancel), mList.get(i).routeName, hitString, 14, new CldEditDialog.EditDialogListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onSure(String input, int recode) {
                                    // The row position i and the name taken when the dialog was
                                    // confirmed are handed on for the duplicate check and the
                                    // rename.
                                    ReRoutename(input, i, mList.get(i).routeName);
                                }
                            });
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CldPromptDialog.createPromptDialog(getContext(), "", getString(R.string.delete_selected_adress),
                            getResources().getString(R.string.delete), getResources().getString(R.string.cancel),
                            new CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onSure() {
                                    // Deletes by row position only after the user confirms in the
                                    // prompt.
                                    deleteRoute(i);
                                }
                            });
                }
            });
            return view;
        }

        @Override
        public View getChildData(int i, int j, View view) {
            // Never called for real data, since getChildCount returns 0 for every group.
            return null;
        }
    }
}
