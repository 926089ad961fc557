/*
 * Shows the favorite groups as an editable list and lets the user add, rename and delete groups.
 * initControls binds the header buttons to one shared click listener, attaches
 * HMListEditGroupAdapter to the ListEditGroup widget and fills groupInfos from FavoriteManager
 * through refreshHistoryList. The adapter builds every row from that same list. Each row's edit
 * and delete buttons get a MyOnClickListener that opens a dialog, and a successful add, rename or
 * delete reloads groupInfos and redraws the list. Leaving the mode starts an address sync in
 * onDestroy.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.h.R;

import java.util.ArrayList;
import java.util.List;

public class CldModeM45 extends BaseHFModeFragment {

    /**
     * Ids handed to bindControl and switched on in HMIONCtrlClickListener, so each must stay
     * distinct.
     */
    private static final int WIDGET_ID_BTN_LEFT = 1;
    private static final int WIDGET_ID_EDITGROUP = 2;
    private static final int WIDGET_ID_BTNRIGHT = 3;
    private static final int WIDGET_ID_BTNCOMPLETE = 4;

    /**
     * One instance serves all bound header buttons and tells them apart only by widget id.
     */
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

    /**
     * 定义HMIONCtrlClickListener类，view点击监听事件
     */
    protected class HMIONCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {

            // The id is the one given to bindControl, and ids with no case fall through and are
            // ignored.
            int wid = widget.getId();
            switch (wid) {
                case WIDGET_ID_BTN_LEFT:
                    // Edits are written through FavoriteManager as each dialog is confirmed, so
                    // leaving the mode has nothing left to save.
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTNRIGHT:
                    addGroup();
                    break;
                case WIDGET_ID_BTNCOMPLETE:
                    HFModesManager.returnMode();
                    break;
            }
        }

    }

    @Override
    protected boolean onInit() {
        // Controls are bound before the base class finishes its own init.
        initControls();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        // The names btnLeft, btnRight, butComplete and ListEditGroup are looked up by name, so
        // they must exist in this layout.
        return "M45.lay";
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
        bindControl(WIDGET_ID_BTNRIGHT, "btnRight", mClickListener, true, true);
        bindControl(WIDGET_ID_BTNCOMPLETE, "butComplete", mClickListener, true, true);

        // The list widget must be assigned before refreshHistoryList runs, because that method
        // dereferences it.
        listEditGroupCircum = (HFExpandableListWidget) findWidgetByName("ListEditGroup");
        listEditGroupAdapter = new HMListEditGroupAdapter();
        listEditGroupCircum.setAdapter(listEditGroupAdapter);
        refreshHistoryList();
        return true;
    }

    /**
     * Reloads groups from FavoriteManager into the list the adapter reads, then gives the widget
     * one mapping entry per group, all 0. For example, 3 groups yield {0, 0, 0}.
     */
    private void refreshHistoryList() {
        // Clearing and refilling keeps the same list object that the adapter indexes into.
        groupInfos.clear();
        groupInfos.addAll(FavoriteManager.getInstance().getAllGroups());
        int count = groupInfos.size();
        int[] gMapArray = new int[count];

        for (int i = 0; i < gMapArray.length; i++) {
            gMapArray[i] = 0;
        }
        listEditGroupCircum.setGroupIndexsMapping(gMapArray);
        // Notifies only after the mapping matches the new group count, so the redraw sees
        // consistent sizes.
        listEditGroupCircum.notifyDataChanged();
        // 底部增加点距离
        ((ExpandableListView) listEditGroupCircum.getObject())
                .setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
        ((ExpandableListView) listEditGroupCircum.getObject())
                .setClipToPadding(false);
    }

    @Override
    protected boolean initLayers() {
        // Returns false because this mode sets up no layers of its own.
        return false;
    }

    /**
     * Shared between refreshHistoryList, which refills it, and the adapter, which reads it by row
     * position.
     */
    private List<FavoriteGroupInfo> groupInfos = new ArrayList<FavoriteGroupInfo>();
    private HFExpandableListWidget listEditGroupCircum;
    private HMListEditGroupAdapter listEditGroupAdapter;

    /**
     * Gives one row per group and no child rows, so groups never expand.
     */
    private class HMListEditGroupAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return groupInfos.size();
        }

        @Override
        public int getChildCount(int gPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int gPosition, View convertView) {
            // Assumes the recycled row is an HFLayerWidget holding the four named widgets, and the
            // cast fails otherwise.
            HFLayerWidget layout = (HFLayerWidget) convertView;
            HFLabelWidget lblName = (HFLabelWidget) layout.findWidgetByName("lblEditGroup");
            HFButtonWidget btnEdit = (HFButtonWidget) layout.findWidgetByName("btnEdit");
            HFButtonWidget btnDelete = (HFButtonWidget) layout.findWidgetByName("btnDelete");
            HFLabelWidget lblDefault = (HFLabelWidget) layout.findWidgetByName("lblDefault");

            // The last-row check runs first, so a single group gets bottom_last and not
            // circle_top. With 4 groups, row 0 is top, rows 1 and 2 are middle and row 3 is last.
            if (gPosition == groupInfos.size() - 1) {
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
            } else if (gPosition == 0) {
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
            } else {
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
            }

            // The first two rows are treated as default groups: their edit and delete buttons are
            // hidden and lblDefault shows. With 5 groups, rows 0 and 1 are locked and rows 2 to 4
            // are editable.
            if (gPosition <= 1) {
                btnDelete.setVisible(false);
                btnEdit.setVisible(false);
                lblDefault.setVisible(true);
            } else {
                lblDefault.setVisible(false);
                btnDelete.setVisible(true);
                btnEdit.setVisible(true);
            }
            // Listeners are rebuilt on every bind, so a recycled row always acts on the group now
            // at this position.
            FavoriteGroupInfo groupInfo = groupInfos.get(gPosition);
            lblName.setText(groupInfo.groupName);
            btnEdit.setOnClickListener(new MyOnClickListener(groupInfo, 1));
            btnDelete.setOnClickListener(new MyOnClickListener(groupInfo, 2));
            return convertView;
        }

        @Override
        public View getChildData(int gPosition, int cPosition, View convertView) {
            return null;
        }
    }

    /**
     * Type 1 opens the rename dialog, and any other type opens delete confirmation, both on the
     * captured group.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private FavoriteGroupInfo groupInfo;
        private int type;

        public MyOnClickListener(FavoriteGroupInfo groupInfo, int type) {
            this.groupInfo = groupInfo;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (type == 1) {
                // The rename dialog is prefilled with the current name and passes 14 as its limit.
                // Save renames by the captured groupId, not by row position.
                CldEditDialog.createEditDialog(getContext(),
                        getString(R.string.rename_group),
                        getString(R.string.save),
                        getString(R.string.cancel), groupInfo.groupName,
                        getString(R.string.input_str), 14,
                        new CldEditDialog.EditDialogListener() {
                            @Override
                            public void onSure(String inputStr, int recode) {
                                RenameGroup(inputStr, groupInfo.groupId);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                // Confirming calls deleteGroup, and cancelling only hides the soft keyboard if it
                // is showing.
                CldPromptDialog.createPromptDialog(getContext(),
                        getString(R.string.sure_deletegroup),
                        getString(R.string.delete_tips),
                        getString(R.string.delete), getString(R.string.cancel),
                        new CldPromptDialog.PromptDialogListener() {
                            @Override
                            public void onSure() {
                                deleteGroup(groupInfo.groupId);
                            }

                            @Override
                            public void onCancel() {
                                if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                                    CldInputMethodHelper.hideSoftInput(getActivity());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Hides the keyboard first, then deletes. Only a true result shows a toast and reloads the
     * list, and a false result changes nothing on screen.
     */
    private void deleteGroup(int groupId) {
        if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
            CldInputMethodHelper.hideSoftInput(getActivity());
        }
        boolean result = FavoriteManager.getInstance().deleteGroup(groupId);
        if (result) {
            Toast.makeText(getContext(),
                    getString(R.string.delete_suecess),
                    Toast.LENGTH_SHORT).show();
            if (listEditGroupAdapter != null) {
                refreshHistoryList();
            }
        }
    }

    /**
     * 新建组确认对话框
     */
    private void addGroup() {
        // A group-type edit dialog with no prefilled text. Its code decides the outcome: 0 is a
        // duplicate name, 1 is saved and reloads the list, and 2 means the group limit was
        // reached. Any other code is silent.
        CldEditDialog.createEditDialog(getContext(),
                CldEditDialog.DialogType.Group,
                getString(R.string.new_group), getString(R.string.save),
                getString(R.string.cancel), null,
                getString(R.string.input_str), 14,
                new CldEditDialog.EditDialogListener() {
                    @Override
                    public void onSure(String edittext, int code) {
                        if (code == 0) {
                            ToastDialog.showToast(getContext(),
                                    getString(R.string.already_group));
                        } else if (code == 1) {
                            ToastDialog.showToast(getContext(),
                                    getString(R.string.save_sucess));
                            refreshHistoryList();
                        } else if (code == 2) {
                            ToastDialog.showToast(getContext(),
                                    getString(R.string.savegroup_max));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Result 1 reloads the list before the success toast, and -1 reports a name that already
     * exists. Other results show nothing.
     */
    private void RenameGroup(String groupName, int groupId) {
        int result = FavoriteManager.getInstance().renameGroup(groupId,
                groupName);
        if (result == 1) {
            refreshHistoryList();
            Toast.makeText(getContext(),
                    getString(R.string.save_sucess),
                    Toast.LENGTH_LONG).show();
        } else if (result == -1) {
            Toast.makeText(getActivity(),
                    getString(R.string.already_group),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Queues the address sync before the base class tears the mode down.
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        super.onDestroy();
    }

}
