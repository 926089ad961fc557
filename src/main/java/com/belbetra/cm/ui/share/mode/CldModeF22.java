/*
 * Shows a share panel with an SMS button, three media-share buttons, a cancel button and a
 * backdrop image. onInit first builds the share text and link, then binds every widget to one
 * click listener that routes by widget id. A share tap leaves the panel, shows a loading progress
 * for one second on the main looper, and then calls sendShare unless the progress was cancelled in
 * the meantime, which the progress listener records in isCloseSendMsg. The backdrop is hidden when
 * a transition starts and shown again by a message posted 500 ms after an entering animation
 * begins.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

/**
 * 应用分享界面
 */
public class CldModeF22 extends BaseHFModeFragment {

    /**
     * Set by the progress cancel listener. Both the tap handler and the delayed runnable check it,
     * so a cancel during the one-second wait stops the share. Nothing in this class sets it back
     * to false, so after one cancel, later share taps in this instance do nothing.
     */
    private boolean isCloseSendMsg = false;
    /**
     * Message text, assigned on every branch of initIntent, so it is non-null once onInit has run.
     */
    private String push_text;
    /**
     * Link appended to or sent with the text; initIntent replaces it when the project type is 2.
     */
    private String pushurl = "http://share.example/NnUjay";

    public CldModeF22() {
    }

    /**
     * Ids passed to bindControl; onClick and sendShare switch on the same values.
     */
    private final int WIDGET_ID_BTN_SMS = 1;
    private final int WIDGET_ID_BTN_WX = 2;
    private final int WIDGET_ID_BTN_CIRCLE = 3;
    private final int WIDGET_ID_BTN_SINA = 4;
    private final int WIDGET_ID_BTN_CANCEL = 5;
    private final int WIDGET_ID_IMG_ASHES = 6;

    @Override
    protected String getModeName() {
        return "F22.lay";
    }

    @Override
    protected boolean onInit() {
        // initIntent must run first so push_text and pushurl are ready before any button can be
        // tapped.
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {
        String appName = "";
        // If the package lookup fails, the exception is printed and appName stays empty, which
        // selects the empty-name branch below.
        try {
            PackageManager mPackageManager = getContext().getPackageManager();
            PackageInfo pkg = mPackageManager.getPackageInfo(getApplication().getPackageName(), 0);
            appName = pkg.applicationInfo.loadLabel(mPackageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CldLog.p("appName---" + appName);

        if (TextUtils.isEmpty(appName)) {
            if (CldNvBaseEnv.getProjectType() == 2) {
                push_text = "我正在用示例导航，真的很不错，你也试试吧";
            } else {
                push_text = "我正在用示例导航，真的很不错，你也试试吧";
            }
        } else {
            if (CldNvBaseEnv.getProjectType() == 2) {
                push_text = "我正在用示例导航，真的很不错，你也试试吧";
            } else {
                push_text = "我正在用示例导航，真的很不错，你也试试吧";
            }
        }
        if (CldNvBaseEnv.getProjectType() == 2) {
            pushurl = "http://share.example/FrARF3";
        }
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", listener);
        bindControl(WIDGET_ID_BTN_SMS, "btnMobile", listener);
        bindControl(WIDGET_ID_BTN_WX, "btnWeChat", listener);
        bindControl(WIDGET_ID_BTN_CIRCLE, "btnFriends", listener);
        bindControl(WIDGET_ID_BTN_SINA, "btnSina", listener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", listener);
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    private void initDatas() {

    }

    /**
     * Cancel and the backdrop close the panel at once. SMS starts a share without a network check.
     * Every other id first needs a connection and otherwise shows a network toast.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            int id = sender.getId();
            switch (id) {
            // No break here: a tap on the backdrop falls through and closes the panel exactly like
            // Cancel.
            case WIDGET_ID_IMG_ASHES:
                // 空处理
            case WIDGET_ID_BTN_CANCEL:
                CldProgress.cancelProgress();
                HFModesManager.returnMode(4);
                break;
            case WIDGET_ID_BTN_SMS:
                setSendSahrMenu(id);
                break;
            // Reached by the three media buttons; any other unknown id also lands here and then
            // hits sendShare's empty default.
            default:
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                } else {
                    setSendSahrMenu(id);
                }
                break;
            }
        }
    }

    /**
     * 发送分享消息
     * 
     * @param id
     */
    private void sendShare(int id) {
        // SMS gets an empty recipient and text + link + tag as its body. The media calls pass the
        // link and text with a target index of 0, 1 or 2, and the third one also gets the link
        // appended to the text. Each send logs one statistics event.
        switch (id) {
        case WIDGET_ID_BTN_SMS:
            String mobile = "";
            String contenxt = push_text + pushurl + "\t [示例导航]";
            CldShareUtil.sendSystemSMS(mobile, contenxt);
            CldNvStatistics.onEvent("eShare_Event", "eShare_SMSValue");
            break;
        case WIDGET_ID_BTN_WX:
            CldShareUtil.sendPushMedia(pushurl, push_text, 0);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiXinValue");
            break;
        case WIDGET_ID_BTN_CIRCLE:
            CldShareUtil.sendPushMedia(pushurl, push_text, 1);
            CldNvStatistics.onEvent("eShare_Event", "eShare_QQFriendValue");
            break;
        case WIDGET_ID_BTN_SINA:
            CldShareUtil.sendPushMedia(pushurl, push_text + pushurl, 2);
            CldNvStatistics.onEvent("eShare_Event", "eShare_WeiboValue");
            break;
        default:
            break;
        }
    }

    /**
     * Leaves the panel before the delay, so the share is started from the previous mode. The
     * runnable cancels the progress whether or not it sends.
     */
    private void setSendSahrMenu(final int id) {
        if (!isCloseSendMsg) {
            CldProgress.showProgress(getString(R.string.share_loading), mProgressListener);
            HFModesManager.returnMode(4);
            // The 1000 ms wait leaves time to press cancel on the progress; the runnable checks
            // the flag again because a cancel may happen during this wait.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    CldProgress.cancelProgress();
                    if (!isCloseSendMsg) {
                        sendShare(id);
                    }
                };
            }, 1000);
        }

    };

    /**
     * Cancelling the loading progress marks the share as closed, hides the progress and leaves the
     * panel, so the pending runnable only cancels the progress again.
     */
    private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {
        @Override
        public void onCancel() {
            isCloseSendMsg = true;
            CldProgress.cancelProgress();
            HFModesManager.returnMode(4);
        }
    };

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // Posted by onCreateAnimation; makes the backdrop visible after the entering
            // transition has started.
            case CldModeUtils.CLDMessageId.MSG_ID_LIST_ANIMATION:
                getImage("imgAshes").setVisible(true);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Hidden on every transition, enter or exit; only an entering one schedules it to reappear
        // 500 ms later.
        getImage("imgAshes").setVisible(false);
        if (enter) {
            sendMessageDelayed(this, CldModeUtils.CLDMessageId.MSG_ID_LIST_ANIMATION, 0, 0, 500);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
