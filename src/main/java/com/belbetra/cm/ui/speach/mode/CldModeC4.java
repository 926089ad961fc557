/*
 * Runs a voice-input screen: it shows prompts, records speech through the shared SpeachManager,
 * animates a wave with the input volume and passes recognized text on. Control runs as a chain of
 * delayed messages on SpeachHandler, where each message id is one step (start, record, no voice,
 * parse, success, error, advice) and most steps schedule the next one. The recognizer listener
 * only stores the text in reuslt and posts the matching message, so label and layer changes happen
 * in handleMessage. The flags isOuttime and isStopHandleResult and the dot counter are shared
 * between these steps. onInit must run initParams, initControls and initDatas in that order, and
 * initDatas posts the first start message.
 */
package com.belbetra.cm.ui.speach.mode;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldNetConnectionChangeReceiver;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.speach.BezierView;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.SpeachManager;
import com.belbetra.cm.util.speach.SpeachUIUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeC4 extends BaseHFModeFragment {

    private final String TAG = "CldModeC4";

    /**
     * Widget ids passed to bindControl and matched in the click listener's switch.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_SPEAK = 3;
	private SpeachHandler handler = null;

	/**
	 * Message ids for SpeachHandler; each id has at most one pending copy because submitHandlerMsg
	 * drops an earlier copy before sending.
	 */
	private final int MSG_ID_HANDLER_START = 255;
    private final int MSG_ID_HANDLER_NOVOICE = 256;
    private final int MSG_ID_HANDLER_ADVICE = 257;
    private final int MSG_ID_HANDLER_SUCCESS = 258;
    private final int MSG_ID_HANDLER_ERROR = 259;
    private final int MSG_ID_HANDLER_PARSE = 260;
    private final int MSG_ID_HANDLER_CURTIME = 261;
    private final int MSG_ID_HANDLER_RECORD =262;

    private BezierView bezierView;

    /**
     * One second in milliseconds, used to build the 5 s and 10 s timeouts.
     */
    private final int TIME_SECOND = 1000;

    private HFExpandableListWidget mListGuide;

    private SpeachManager mSpeachMgr;
    private HMIOnCtrlClickListener mListener;

    /**
     * Set the first time the permission dialog is shown and not cleared in this class, so the
     * dialog appears at most once per fragment instance.
     */
    private boolean isDialog = false;
    /***
     * 提示文字省略号动画计数
     */
    private int mCurCount_SpeakText = 0;
    private HFLayerWidget laySpeak;
    private HFButtonWidget btnLeft;
    private HFButtonWidget btnSpeak;
    /**
     * Text of the last recognition. It is cleared when recording starts and on the 10118 error,
     * and it is read by the no-voice check and the success step.
     */
    private String reuslt;
    /**
     * Set when the user leaves by the back key or the right button. A success that arrives
     * afterwards still updates the labels but no longer passes the text to handleSpeachResult.
     */
    private boolean isStopHandleResult = false;
    private HFImageWidget imgPro;
    /***
     * 录音无声音记录
     */
    private boolean isOuttime = false;
    private HFLayerWidget layPrompt;

    /**
     * Every prompt label that setPromptLbl hides before showing the requested ones; a label left
     * out of this list keeps its visibility.
     */
    private List<String> labelList = new ArrayList<String>();

    @Override
    protected String getModeName() {
        return "C4.lay";
    }

    /**
     * Also runs again from onResume, so each resume rebuilds the wave view and restarts listening.
     */
    @Override
    protected boolean onInit() {

        initParams();
        initControls();
        initDatas();

        return super.onInit();
    }

    private void initParams() {

        labelList.add("lblSpeak");
        labelList.add("lblKnock");
        labelList.add("lblAdvice");
        labelList.add("lblNow");
        labelList.add("lblAddress");
        labelList.add("lblNoneVoice");
        labelList.add("lblSearch");
        labelList.add("lblTry");
        labelList.add("lblReminder");
        labelList.add("lblSlowly");
        labelList.add("lblClickOn");
        mSpeachMgr = SpeachManager.getInstance(getContext());
        handler = new SpeachHandler();

        // Paired with the unregister call in onClose.
        CldNetConnectionChangeReceiver.getInstance().registerNetChangeReceiver(
                getContext());

    }

    @Override
    protected boolean initControls() {

        mListener = new HMIOnCtrlClickListener();

        mListGuide = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstGuide");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mListener);
        bindControl(WIDGET_ID_BTN_SPEAK, "btnSpeak", mListener);

        getLayer("layGuide").setVisible(false);

        laySpeak = getLayer("laySpeak");

        btnSpeak = getButton("btnSpeak");
        imgPro = getImage("imgPro");
        return true;
    }

    private void initDatas() {
        HFWidgetBound btnBound = btnSpeak.getBound();
        HFWidgetBound speakBound = laySpeak.getBound();

        // The wave spans the full width of the speak layer and the height of the button. It sits
        // at x 0 and at the button's top relative to the layer; for a layer top of 200 and a
        // button top of 320, the wave sits at y 120.
        AbsoluteLayout.LayoutParams lp_bezierView = new AbsoluteLayout.LayoutParams(speakBound.getWidth(),
                btnBound.getHeight(), 0, btnBound.getTop()
                - speakBound.getTop());
        // initDatas runs on every resume, so an older wave view is detached before a new one is
        // added.
        if (bezierView != null && bezierView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bezierView.getParent()).removeView(bezierView);
        }
        bezierView = new BezierView(getContext());
        // Index 1 makes the wave the layer's second child in drawing order.
        laySpeak.addView(bezierView, 1, lp_bezierView);

        CldModeUtils.setWidgetDrawable(btnSpeak, 52080);
        /***
         * 设置语音按钮背景
         */
        SpeachUIUtils.setBtnSpeakBackground(btnSpeak);

        if (mListGuide != null) {

            mListGuide.setAdapter(new ListAdapter());
            mListGuide.notifyDataChanged();
        }
        setPromptLbl("lblKnock");
        setWaveAnimVisible(false);
        // Starts the flow at once; the start step then schedules recording.
        submitHandlerMsg(MSG_ID_HANDLER_START, 0);

    }

    /**
     * Shows the prompt layer, hides all labels in labelList and then shows only the given ones.
     * Empty names are skipped, so a call with only empty names leaves every listed label hidden.
     */
    private void setPromptLbl(String... promptLbls) {
        getLayer("layPrompt").setVisible(true);
        for (String lbl : labelList) {

            if (!TextUtils.isEmpty(lbl)) {
                getLabel(lbl).setVisible(false);
            }
        }
        for (String lbl : promptLbls) {

            if (!TextUtils.isEmpty(lbl)) {
                getLabel(lbl).setVisible(true);
            }
        }
    }

    /**
     * Always hides layList first and then shows the named layers, so setPrompLay("") just hides
     * the list and setPrompLay("layList") keeps it visible.
     */
    private void setPrompLay(String... prompLays) {
        getLayer("layList").setVisible(false);
        for (String lay : prompLays) {

            if (!TextUtils.isEmpty(lay)) {
                getLayer(lay).setVisible(true);
            }
        }
    }

    /**
     * Removes pending messages for all eight ids, which stops any running timeout, the dot
     * animation and a queued next step.
     */
    private void clearHandlerMsgQueue() {
        removeHandlerMsg(MSG_ID_HANDLER_START);
        removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        removeHandlerMsg(MSG_ID_HANDLER_ADVICE);
        removeHandlerMsg(MSG_ID_HANDLER_SUCCESS);
        removeHandlerMsg(MSG_ID_HANDLER_ERROR);
        removeHandlerMsg(MSG_ID_HANDLER_PARSE);
        removeHandlerMsg(MSG_ID_HANDLER_CURTIME);
        removeHandlerMsg(MSG_ID_HANDLER_RECORD);
    }

    private void removeHandlerMsg(int msgId) {
        if(handler != null){
            handler.removeMessages(msgId);
        }
    }

    /**
     * Replacing the message instead of adding one keeps one pending copy per id, so restarting a
     * timer moves its deadline rather than firing twice.
     */
    private void submitHandlerMsg(int msgId, long delayMills){
        if(handler != null){
            handler.removeMessages(msgId);
            handler.sendEmptyMessageDelayed(msgId, delayMills);
        }
    }

    @Override
    protected boolean onClose() {
        CldLog.p(TAG + "---onClose");
        CldNetConnectionChangeReceiver.getInstance()
                .unregisterNetChangeReceiver(getContext());
        return super.onClose();
    }

    /**
     * Stops recognition and every pending step, so no timeout or dot update runs while the screen
     * is paused; onResume restarts the flow from the beginning.
     */
    @Override
    public void onPause() {
        CldLog.p(TAG + "---onPause");
        cancelSpeachService();
        clearHandlerMsgQueue();
        setWaveAnimVisible(false);
        super.onPause();
    }

    /**
     * The isAdded check means controls are looked up only while the fragment is attached.
     */
    @Override
    public void onResume() {
        CldLog.p(TAG + "---onResume");
        if (isAdded()) {
            onInit();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        CldLog.p(TAG + "---onStop");
        super.onStop();
    }

    /**
     * Fills the guide list with one group and no children, and returns each item view unchanged.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildCount(int iGroupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int iGroupPosition, View itemView) {
            HFLayerWidget layItem = (HFLayerWidget) itemView;
            return itemView;
        }

        @Override
        public View getChildData(int iGroupPosition, int iChildPosition, View itemView) {

            return itemView;
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        boolean result = true;
        // 按键事件：返回键抬起时退出
        if (args.eventType == 1) {

            HPWidgetEvent.HPWidgetKeyArgument key = args.getKeyEventArgs();
            if (key.keyCode == KeyEvent.KEYCODE_BACK && args.eventSubtype == 2) {
                // Set before cancelling so that a success still queued on the handler does not
                // pass its text on.
                isStopHandleResult = true;
                cancelSpeachService();
                HFModesManager.returnMode();
                CldSpeachUtils.stopPlaySystemVoice();
                // Returns without calling super, so the base class does not also handle this key
                // release.
                return result;
            }
        }

        result = super.onMessageProc(args);

        return result;
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget btn) {
            int id = btn.getId();

            switch (id) {
                case WIDGET_ID_BTN_RIGHT:
                    isStopHandleResult = true;
                    cancelSpeachService();
                    HFModesManager.returnMode();
                    CldSpeachUtils.stopPlaySystemVoice();
                    break;
                case WIDGET_ID_BTN_SPEAK:
                    // While a session runs, the button ends it with stopService; otherwise it
                    // starts a new round through the start step.
                    boolean isOnVoice = isOnSpeachService();
                    if(isOnVoice){
                        stopSpeachService();
                    }else{
                        submitHandlerMsg(MSG_ID_HANDLER_START,0);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Uses GONE, so a hidden wave takes no space in the layer.
     */
    private void setWaveAnimVisible(boolean isVisible) {
        if (bezierView != null) {
            bezierView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Created in initParams, so it runs on the thread whose looper was current there.
     */
    class SpeachHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Resets everything, plays a warning sound and moves to recording 500 ms later.
                case MSG_ID_HANDLER_START:
                    SpeachUIUtils.printLog(TAG + "开启服务");
                    cancelSpeachService();
                    clearHandlerMsgQueue();
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak, 2);
                    setWaveAnimVisible(false);
                    setPrompLay("layList");
                    CldSpeachUtils.stopPlaySystemVoice();
                    CldSpeachUtils.playWarningSound(100);

                    submitHandlerMsg(MSG_ID_HANDLER_RECORD, 500);
                    break;
                case MSG_ID_HANDLER_NOVOICE:
                    SpeachUIUtils.printLog(TAG + "没说话");
                    // Acts only if no text has arrived and this round has not already timed out.
                    // isOuttime then blocks a second no-voice message until recording restarts.
                    if (!isOuttime && TextUtils.isEmpty(reuslt)) {
                        cancelSpeachService();
                        CldSpeachUtils
                                .startPlayVoice(R.string.speach_novoice);
                        // After 5 s the advice prompt replaces the no-voice message.
                        submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 5 * TIME_SECOND);
                        setPrompLay("");
                        setPromptLbl("lblKnock", "lblNoneVoice");
                        SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,
                                2);
                        setWaveAnimVisible(false);
                        isOuttime = true;
                    }

                    break;
                case MSG_ID_HANDLER_ADVICE:
                    SpeachUIUtils.printLog(TAG + " 建议");
                    // Clearing the queue also stops the dot animation, so advice is a resting
                    // state until the user presses speak.
                    clearHandlerMsgQueue();
                    setPrompLay("layList");
                    setPromptLbl("lblAdvice");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,
                            2);
                    break;
                case MSG_ID_HANDLER_SUCCESS:
                    SpeachUIUtils.printLog(TAG + "成功");
                    // Clearing the queue here also cancels the 10 s parse timeout before the
                    // recognized text is shown under lblAddress.
                    cancelSpeachService();
                    clearHandlerMsgQueue();
                    CldSpeachUtils.playWarningSound(101);

                    setPrompLay("");
                    setPromptLbl("lblSearch", "lblAddress");
                    getLabel("lblAddress").setText(reuslt);

                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,
                            1);

                    setWaveAnimVisible(false);

                    if(!isStopHandleResult){
                        CldSpeachUtils.handleSpeachResult(getContext(),
                                reuslt);
                    }
                    break;
                // Shows the retry prompts and plays the parse-error voice, then falls back to the
                // advice step after 5 s.
                case MSG_ID_HANDLER_ERROR:
                    SpeachUIUtils.printLog(TAG + "错误");
                    cancelSpeachService();
                    CldSpeachUtils
                            .startPlayVoice(R.string.speach_parse_error);
                    setPrompLay("");
                    setPromptLbl("lblKnock", "lblTry", "lblReminder");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,
                            2);

                    // Stops the dots before the 5 s advice timer starts.
                    removeHandlerMsg(MSG_ID_HANDLER_CURTIME);
                    submitHandlerMsg(MSG_ID_HANDLER_ADVICE,5 * TIME_SECOND);
                    break;
                case MSG_ID_HANDLER_PARSE:
                    SpeachUIUtils.printLog(TAG + " 解析中");
                    setPrompLay("");
                    setPromptLbl("lblNow");
                    // If neither success nor error arrives within 10 s of recording ending, this
                    // posts the error step.
                    submitHandlerMsg(MSG_ID_HANDLER_ERROR, 10 * TIME_SECOND);
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,
                            1);
                    setWaveAnimVisible(false);
                    break;
                // Clears the previous text and timeout flag, shows the speak prompt and wave,
                // starts the recognizer and arms a 5 s no-voice timeout that onStart removes.
                case MSG_ID_HANDLER_RECORD:
                    SpeachUIUtils.printLog(TAG + "开始录音");
                    reuslt = "";
                    isOuttime = false;
                    setPrompLay("layList");
                    setPromptLbl("lblSpeak");
                    SpeachUIUtils.setSpeakBgAnim(imgPro, btnSpeak,
                            0);
                    setWaveAnimVisible(true);
                    startSpeachService();
                    submitHandlerMsg(MSG_ID_HANDLER_CURTIME, 0);
                    submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, 5 * TIME_SECOND);
                    break;
                case MSG_ID_HANDLER_CURTIME:
                    // Cycles the three animated labels through zero to three trailing dots; a
                    // count of 6 gives 6 % 4 = 2, which means two dots. The step reposts itself
                    // every 400 ms until the queue is cleared.
                    switch (mCurCount_SpeakText % 4) {
                        case 0:
                            getLabel("lblSpeak").setText("请说话");
                            getLabel("lblNow").setText("正在识别");
                            getLabel("lblSearch").setText("正在搜索");
                            break;
                        case 1:
                            getLabel("lblSpeak").setText("请说话.");
                            getLabel("lblNow").setText("正在识别.");
                            getLabel("lblSearch").setText("正在搜索.");
                            break;
                        case 2:
                            getLabel("lblSpeak").setText("请说话..");
                            getLabel("lblNow").setText("正在识别..");
                            getLabel("lblSearch").setText("正在搜索..");
                            break;
                        case 3:
                            getLabel("lblSpeak").setText("请说话...");
                            getLabel("lblNow").setText("正在识别...");
                            getLabel("lblSearch").setText("正在搜索...");
                            break;
                        default:
                            break;
                    }
                    // The counter is not reset between rounds, so a new round continues from the
                    // last dot count.
                    mCurCount_SpeakText++;
                    submitHandlerMsg(MSG_ID_HANDLER_CURTIME,400);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Cancels any running session before starting one with mSpeachListener. It returns true only
     * when both the manager and the listener exist.
     */
    private boolean startSpeachService() {
        boolean issucc = false;
        if (mSpeachMgr != null && mSpeachListener != null) {
            mSpeachMgr.cancelService();
            mSpeachMgr.startService(mSpeachListener);
            issucc = true;
        }
        return issucc;

    }

    /**
     * Returns false when no manager was obtained; otherwise it passes on the manager's result. The
     * same holds for the stop and status helpers below.
     */
    private boolean cancelSpeachService() {
        return mSpeachMgr == null ? false : mSpeachMgr.cancelService();
    }

    private boolean stopSpeachService() {
        return mSpeachMgr == null ? false : mSpeachMgr.stopService();
    }

    private boolean isOnSpeachService() {
        return mSpeachMgr == null ? false : mSpeachMgr.isOnService();
    }

    private void showPermissionDialog() {
        if (!isDialog) {
            isDialog = true;
            cancelSpeachService();
            clearHandlerMsgQueue();
            CldSpeachUtils.setSpeacPermissionDialog();
        }
    }
    /**
     * Recognizer callbacks. Apart from the wave amplitude, a toast and the permission dialog, each
     * one posts a handler message rather than changing the screen itself.
     */
    private SpeachManager.OnSpeachListener mSpeachListener = new SpeachManager.OnSpeachListener() {

        @Override
        public void onStart() {
            CldLog.p(TAG + "---onStart");
            // Removing the no-voice timeout here means the 5 s limit applies only until the
            // recognizer reports its start.
            removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);
        }

        @Override
        public void onResult(String result) {
            CldLog.p(TAG + "---onResult:" + result);

            // An empty result is treated as a recognition error.
            if (TextUtils.isEmpty(result)) {
                clearHandlerMsgQueue();
                submitHandlerMsg(MSG_ID_HANDLER_ERROR,0);
            } else {
                reuslt = result;
                submitHandlerMsg(MSG_ID_HANDLER_SUCCESS,0);
            }

        }

        @Override
        public void onError(String str, int errorCode) {
            CldLog.p(TAG + "---onError:" + str);
            clearHandlerMsgQueue();
            // The network check comes first, so with no connection the advice step is shown
            // whatever the error code is.
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
                submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 0);
            } else if (errorCode == 20006) {
                showPermissionDialog();
            } else if (errorCode == 10118) {
                // Clearing the text lets the no-voice check pass even if a text was stored
                // earlier.
                reuslt = "";
                submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, 0);
            } else {
                submitHandlerMsg(MSG_ID_HANDLER_ERROR, 0);
            }
        }

        @Override
        public void onEnd() {
            CldLog.p(TAG + "---onEnd");
            // Flattens the wave once input ends, before the parse step.
            bezierView.setAmplitude(0f);
            submitHandlerMsg(MSG_ID_HANDLER_PARSE, 0);
        }

        @Override
        public void onVoice(int volume) {
            // Maps volume to amplitude by dividing by 15, with a floor of 0.1. A volume of 6 gives
            // 0.4, while a volume of 1 gives about 0.067 and is raised to 0.1.
            float value = volume / 15.0f;
            if (value < 0.1f) {
                value = 0.1f;
            }
            bezierView.setAmplitude(value);
        }
    };

}
