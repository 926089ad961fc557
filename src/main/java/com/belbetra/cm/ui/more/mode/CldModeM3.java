/*
 * Builds the "more" screen: a header with app name, version and device ID, and a six-row list
 * whose clicks check for updates, open other modes or go to an app market. initControls looks up
 * the layout widgets by name and initDatas then fills them, so onInit must call them in that
 * order. An update check runs in two steps: a row click shows a progress dialog, sets
 * isGettingVersionResult and posts a delayed message, and versionHandler later reads the upgrade
 * flag and opens the update activity or shows a toast. The back key reads the same flag to decide
 * whether to cancel only the pending check or to leave the screen.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.feedback.mode.CldModeE92;
import com.belbetra.cm.ui.share.mode.CldModeF22;
import com.belbetra.cm.ui.update.mode.CldUpdateVersionActivity;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;

import hmi.packages.HPWidgetEvent;

/**
 * 更多列表
 * 
 */
public class CldModeM3 extends BaseHFModeFragment {
    private CldModeM3 mMode;

    // --------------------------------------------ID----------------------------------------------

    private HFLabelWidget lblCareland;

    private HFLabelWidget lblVersion;

    private HFLabelWidget lblID;

    private HFExpandableListWidget listAbout = null;

    /**
     * Id bound to "btnLeft" in initControls and matched in HMIOnCtrlClickListener; both places
     * must use the same value.
     */
    private final int WIDGET_ID_BTN_BACK = 1;

    // 更新版本信息
    private CldUpgradeInfo upgradeInfo = null;

    /**
     * True from the moment row 0 posts MSG_ID_UPVERSION until versionHandler handles it or the
     * back key cancels it; while true, back cancels the check instead of leaving the screen.
     */
    public boolean isGettingVersionResult = false; // 是否在获取版本信息的过程中

    @Override
    protected String getModeName() {
        return "M3.lay";
    }

    @Override
    protected boolean onInit() {
        mMode = this;
        // initControls must run first because initDatas dereferences lblID without a null check.
        initControls();
        initDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // 事件监听
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

        // 子Widget监听
        this.bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);

        // 初始化布局控件
        lblCareland = getLabel("lblCareland");
        lblVersion = getLabel("lblVersion");
        lblID = getLabel("lblID");

        // 初始化关于列表
        listAbout = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                this, "ListAbout");

        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    /*
     * 初始化界面数据
     */
    private void initDatas() {
        // 设置本机器码
        long uid = CldKAccountAPI.getInstance().getDuid();
        // A device ID of zero or below counts as absent and hides the label, so no "0" is ever
        // shown.
        if (uid > 0) {
            lblID.setText("设备ID：" + uid);
        } else {
            lblID.setVisible(false);
        }

        // 设置公司名称
        if (lblCareland != null) {
            lblCareland.setText(getString((R.string.more_appname)));
        }

        if (lblVersion != null) {
            lblVersion.setText("Android V" + CldNvBaseEnv.getAppVersion());
        }
        if (listAbout != null) {
            // Identity mapping over seven indexes, so group i is placed in slot i; the adapter
            // below reports six groups.
            int[] groupIndexsMapping = new int[7];
            for (int i = 0; i < 7; i++) {
                groupIndexsMapping[i] = i;
            }
            listAbout.setVisible(true);

            listAbout.setGroupIndexsMapping(groupIndexsMapping);
            listAbout.setAdapter(new HMIMenusAdapter());
            // The adapter is set before the refresh so the first draw already shows the upgrade
            // status in row 0.
            listAbout.notifyDataChanged();
            listAbout.setOnGroupClickListener(new HMIListGroupClickListener());
        }
    }

    /**
     * Asks whether to update; confirming hands the upgrade file path to the system as an
     * ACTION_VIEW intent, and a null info or an empty path shows an error toast instead.
     */
    private void updateAppVersion(final CldUpgradeInfo upgradeInfo) {
        String title = getString(R.string.more_hasnewversion);
        String confirm = getString(R.string.more_update);
        String cancel = getString(R.string.more_update_cancel);
        CldPromptDialog.createPromptDialog(getContext(), title, "", confirm,
                cancel, new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        if (upgradeInfo != null
                                && !TextUtils.isEmpty(upgradeInfo.getFilepath())) {
                            Uri uri = Uri.parse(upgradeInfo.getFilepath());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            CldModeUtils
                                    .showToast(getString(R.string.more_error_downloadpath));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onReEnter() {
        if (listAbout != null) {
            // Redraws rows on return to this screen so row 0 reflects any upgrade flag changed
            // while another mode was on top.
            listAbout.notifyDataChanged();
        }
        return super.onReEnter();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only event type 1 with KEYCODE_BACK and subtype 2 is consumed; every other event returns
        // false so the framework keeps handling it.
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // 返回键
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
                // Removing the delayed message means versionHandler never runs for this check, so
                // no update activity or toast appears after the user has backed out.
                if (isGettingVersionResult) {
                    // 正在获取版本信息时只取消进度框
                    versionHandler.removeMessages(CldModeUtils.CLDMessageId.MSG_ID_UPVERSION);
                    CldProgress.cancelProgress();
                    isGettingVersionResult = false;
                    return true;
                }
                // Cancels any leftover progress dialog before returning, so it does not stay over
                // the previous mode.
                CldProgress.cancelProgress();
                HFModesManager.returnMode();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Handles only MSG_ID_UPVERSION, posted by row 0 with a 500 ms delay; it clears the pending
     * flag first so the back key behaves normally again.
     */
    Handler versionHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_UPVERSION:
                isGettingVersionResult = false;
                // A flag of 1 means a newer version exists, the same test row 0 uses to show its
                // status text.
                if (CldKScatAPI.getInstance().getUpgradeInfo()
                        .getUpgradeFlag() == 1) {
                    if (CldProgress.isShowProgress())
                        CldProgress.cancelProgress();
                    Intent it = new Intent(HFModesManager.getCurrentContext(),
                            CldUpdateVersionActivity.class);
                    // Starting from the mode manager's current context, NEW_TASK lets the launch
                    // succeed even when that context is not an Activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HFModesManager.getCurrentContext().startActivity(it);
                } else {
                    if (CldProgress.isShowProgress())
                        CldProgress.cancelProgress();
                    ToastDialog.showToast(getContext(),
                            getString(R.string.more_isnewversion));
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 控件点击事件
     * 
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK: {
                HFModesManager.returnMode();
            }
                break;
            }
        }
    }

    /**
     * HMI框架消息事件
     * 
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 111:
                break;
            default:
                break;
            }
        }
    }

    /**
     * Six rows with no children; only row 0 is customised, taking its status text from the upgrade
     * flag, and other rows are returned as laid out.
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        public int getGroupCount() {
            return 6;
        }

        public View getGroupData(int groupIndex, View v) {
            HFLayerWidget layer = (HFLayerWidget) v;
            HFLabelWidget titleLabel;
            // This runs on every redraw, so the text follows the flag each time notifyDataChanged
            // is called.
            if (groupIndex == 0) {
                titleLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        layer, "lblNewest");
                if (titleLabel != null) {
                    if (CldKScatAPI.getInstance().getUpgradeInfo()
                            .getUpgradeFlag() == 1)
                        titleLabel.setText("有新版本");
                    else
                        titleLabel.setText("已是最新版本");
                }
            }

            return v;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View currentView) {
            return null;
        }
    }

    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget slot,
                int groupIndex) {
            // Only row 3 (feedback) needs the network; offline it shows a toast and returns before
            // the switch, so nothing opens.
            if (3 == groupIndex) {
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    return;
                }
            }

            Intent intent = null; 
            switch (groupIndex) {
            case 0:
                // A zero result silently skips the check; any other value starts it.
                int cando = CldAppUtilJni.isAllowUpdate();
                if (cando != 0) {
                    CldProgress.showProgress(getContext().getResources()
                            .getString(R.string.more_newversion_ing));
                    isGettingVersionResult = true;
                    // The message is removed if back is pressed during the 500 ms, otherwise
                    // versionHandler reads the upgrade info when it fires.
                    versionHandler.sendEmptyMessageDelayed(CldModeUtils.CLDMessageId.MSG_ID_UPVERSION, 500);
                }
                break;
            case 1:
                HFModesManager.createMode(CldModeM31.class);
                break;
            case 2:
                // 服务条款
                HFModesManager.createMode(CldModeM35.class);
                break;
            case 3:
                // 意见反馈
                HFModesManager.createMode(CldModeE92.class);
                break;
            case 4:
                intent = new Intent();
                // Opened with an empty intent, unlike the other rows, which use createMode.
                HFModesManager.addMode(intent, CldModeF22.class, 6);
                break;
            case 5:
                // 应用评分
                CldGuideCommentUtils.jump2Market(getContext());
                break;
            default:
                break;
            }
        }
    }

}
