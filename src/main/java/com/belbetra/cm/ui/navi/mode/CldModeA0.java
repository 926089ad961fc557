/*
 * Drives a home map screen built from the A0.lay layout, in which eight buttons open other modes:
 * search, voice search, quick call navigation, location, nearby search, route planning,
 * navigation, and a switch to the portrait mode CldModeA. onInit runs initData, then initLayers,
 * then initControls, and that order matters because initLayers creates the click listener that
 * initControls binds to every button. The private mHandler shows and hides update tips after a
 * delay and checks for call-navigation messages, while HMIOnMessageListener reacts to messages
 * sent by other modes. Each resume and re-entry clears route and POI-selection state, and two back
 * presses within two seconds shut the whole process down.
 */
package com.belbetra.cm.ui.navi.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.mode.CldModeB51;
import com.belbetra.cm.ui.route.mode.CldModeR12;
import com.belbetra.cm.ui.route.mode.CldModeR4;
import com.belbetra.cm.ui.route.mode.CldModeR5;
import com.belbetra.cm.ui.search.mode.CldModeN1_H;
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.share.mode.CldModeB52_Share;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPGLRenderer;

import java.util.List;

/**
 * Acts as a CldProgress listener only through the empty onCancel below, so a cancelled progress
 * causes no action here.
 */
public class CldModeA0 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    /**
     * These ids tie each layout name bound in initControls to a case in
     * HMIONCtrlClickListener.onClick, so each id must stay unique within this mode.
     */
    private final int WIDGET_ID_BTN_VOICE = 1;         // 语音
    private final int WIDGET_ID_BTN_SEARCH = 2;        // 搜索
    private final int WIDGET_ID_BTN_KEYCALL = 3;       // A键导航
    private final int WIDGET_ID_BTN_POSTION = 4;       // 定位
    private final int WIDGET_ID_BTN_HS = 5;             // 横屏
    private final int WIDGET_ID_BTN_MORE = 6;           // 导航
    private final int WIDGET_ID_BTN_NEAR = 7;           // 周边
    private final int WIDGET_ID_BTN_NAVIGATION = 8;     // 路线规划

    /**
     * Stays null until initLayers runs, so binding controls before initLayers would attach no
     * listener to the buttons.
     */
    private HMIONCtrlClickListener mClickListener = null;

    /**
     * These ids are used only by the private mHandler and are separate from the CldModeUtils
     * message ids handled by HMIOnMessageListener.
     */
    private final int MSG_ID_UPDATE_SHOW = 100;
    private final int MSG_ID_UPDATE_SHOW_CANCEL = 101;
    private final int MSG_ID_CHECK_CALLNAVIMSG = 102;
    private Resources mReources;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this fragment, so its
     * callbacks run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ID_UPDATE_SHOW:
                    CldUpdateUtil.showUpdateTips(getContext());
                    break;
                case MSG_ID_UPDATE_SHOW_CANCEL:
                    // Removing the pending show first means an update tip queued 2000 ms earlier
                    // by onResume or by the update-or-timeout message cannot appear after the
                    // cancel.
                    mHandler.removeMessages(MSG_ID_UPDATE_SHOW);
                    CldUpdateUtil.hideUpdateTips();
                    break;
                case MSG_ID_CHECK_CALLNAVIMSG:
                    CldCallNaviUtil.checkoutCallNaviMsg();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds the orientation guide bubble while it is shown, and its dismiss listener sets it back
     * to null, so onPause only dismisses a bubble that is still live.
     */
    private PopupWindow popWin;

    @Override
    protected String getModeName() {
        return "A0.lay";
    }

    @Override
    protected boolean onInit() {
        initData();

        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        CldRouteUtil.clearAllRoute();
        CldRouteCacheUtil.clearData();
        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
            CldPoiSearchUtil.setmPoiSelectedListner(null);
            CldPoiSearchUtil.setSelectOldObject(null);
        }
        CldPoiSearchUtil.setType(8);
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        // A new HMIOnMessageListener is also installed in initLayers, and this call replaces that
        // one with a fresh instance.
        setOnMessageListener(new HMIOnMessageListener());

        bindControl(WIDGET_ID_BTN_VOICE, "btnVoice", mClickListener);
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);
        bindControl(WIDGET_ID_BTN_KEYCALL, "btnKeyCall", mClickListener);
        bindControl(WIDGET_ID_BTN_POSTION, "btnPostion", mClickListener);
        bindControl(WIDGET_ID_BTN_HS, "btnHS", mClickListener);
        bindControl(WIDGET_ID_BTN_MORE, "btnMore", mClickListener);
        bindControl(WIDGET_ID_BTN_NEAR, "btnNear", mClickListener);
        bindControl(WIDGET_ID_BTN_NAVIGATION, "btnNavigation", mClickListener);
        return true;
    }

    @Override
    protected boolean initLayers() {
        // Must be created here, because initControls passes this field to bindControl for all
        // eight buttons.
        mClickListener = new HMIONCtrlClickListener();

        setOnMessageListener(new HMIOnMessageListener());
        return false;
    }

    private void initData() {
        // The selected object is only cleared when a listener is set, so a leftover selected
        // object with no listener stays in place.
        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
            CldPoiSearchUtil.setmPoiSelectedListner(null);
            CldPoiSearchUtil.setSelectOldObject(null);
        }
        CldPoiSearchUtil.setType(8);

        mReources = getActivity().getResources();
        CldLocationUtil.updateBuildVisible();
        // Starts the shared phone-state receiver's listener each time this mode initialises.
        CldPhoneStateReceiver.getInstance().startListener();
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_A_SHOW_R12:
                    // While an enterprise waybill route is active, the route request goes to the
                    // waybill flow through jumpToY28 instead of opening CldModeR12.
                    if (CldWayBillRoute.isEnterpriseRouteActive) {
                        CldWayBillUiUtil.jumpToY28(false, 1);
                    } else
                        HFModesManager.addMode(CldModeR12.class);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_A1_GET_SHARE_POI_INFO:
                    // 打开第一个分享的POI
                    List<CldSearchSpec.CldPoiInfo> mSharePoiList = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
                    // Only the first shared POI is opened; a null or empty list does nothing.
                    if (mSharePoiList != null && mSharePoiList.size() > 0) {
                        CldSearchSpec.CldPoiInfo mPoiSpec = mSharePoiList.get(0);
                        // The share mode receives the POI coordinates and text as the extras x, y,
                        // name and address.
                        Intent intent = new Intent();
                        intent.putExtra("x", mPoiSpec.getX());
                        intent.putExtra("y", mPoiSpec.getY());
                        intent.putExtra("name", mPoiSpec.name);
                        intent.putExtra("address", mPoiSpec.address);
                        intent.setClass(getContext(), CldModeB52_Share.class);
                        HFModesManager.createMode(intent);
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_PORTRAIT_BUBBLE:
                    // 横竖屏切换引导气泡，只显示一次
                    Activity activity = getActivity();
                    // The flag is saved before the bubble is shown, so the guide never repeats
                    // even if showing it fails; a detached fragment with a null activity leaves
                    // the flag unset, so a later onResume tries again.
                    if (activity != null && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.Orientation_Guide)) {
                        GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.Orientation_Guide, true);
                        HFButtonWidget HSBtn = getButton(WIDGET_ID_BTN_HS);
                        // The returned window is kept in popWin so onPause can dismiss it, and the
                        // dismiss listener clears the field afterwards.
                        popWin = BubbleTipsUtils.showBubble(activity, HSBtn.getObject(), R.string.guide_tips_turn_to_portrait, 1, new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                popWin = null;
                            }
                        });
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_SUCCESS:
                    CldCallNaviUtil.PushCallNaviMsg();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_FAIL:
                    // On failure the highlight colour goes back to the main colour and any running
                    // progress indicator is cancelled before setCallNaviBindMobile is called.
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_MAIN);
                    CldProgress.cancelProgress();
                    CldCallNaviUtil.setCallNaviBindMobile();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_APP_OR_TIMEOUT:
                    if (mHandler != null) {
                        // Shows the update tips 2000 ms later unless a cancel arrives first from
                        // onPause or the portrait button.
                        mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Each case sets the highlight line colour for the chosen feature, opens the matching mode and
     * logs a statistics event.
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_VOICE:
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_MAIN);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Speech_Value");
                    // Captures the current mode's name before the speech mode opens, so onSuccess
                    // can return to this mode and then open CldModeS1_H with isVoice true and the
                    // recognised text as searchContent; failure and cancel do nothing.
                    final String modeName = HFModesManager.getCurrentMode().getName();
                    CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {
                        @Override
                        public void onSuccess(String msg) {
                            HFModesManager.returnToMode(modeName);
                            Intent search_intent = new Intent();
                            search_intent.setClass(HFModesManager.getContext(), CldModeS1_H.class);
                            search_intent.putExtra("isVoice", true);
                            search_intent.putExtra("searchContent", msg);
                            HFModesManager.createMode(search_intent);
                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case WIDGET_ID_BTN_SEARCH:
                    // Resets secondComeIn and any earlier POI selection so the search mode opens
                    // fresh, without a caller waiting for a picked point.
                    CldModeUtils.secondComeIn = false;
                    CldPoiSearchUtil.setmPoiSelectedListner(null);
                    CldPoiSearchUtil.setSelectOldObject(null);
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_SEARCH_ADDR);

                    Intent intent = new Intent(getContext(), CldModeS1_H.class);
                    HFModesManager.createMode(intent, 0);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Search_Value");
                    CldNvStatistics.onEvent("eLandscapeSearchGo_Event",
                            "eLandscapeSearchGo_SearchValue");
                    break;
                case WIDGET_ID_BTN_KEYCALL:
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_AKEYCALL);
                    // Cancels any progress indicator that is still showing before quick call
                    // navigation starts.
                    CldProgress.cancelProgress();
                    CldCallNaviUtil.createQuickCallNavi(true);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Akey_Value");
                    CldNvStatistics.onEvent("eAllAKey_Event",
                            "eAllAKey_A0Value");
                    break;
                case WIDGET_ID_BTN_POSTION:
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_LOCATION);
                    HFModesManager.createMode(CldModeB51.class);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Location_Value");
                    break;
                case WIDGET_ID_BTN_HS:
                    // Cancels the pending update tip first, so it cannot appear over the portrait
                    // mode.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
                    }
                    CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
                    // The existing modes are cleared before CldModeA is created, and the isFromA0
                    // extra tells that mode where it was opened from.
                    HFModesManager.clearModes();
                    Intent intent_a = new Intent();
                    intent_a.setClass(getContext(), CldModeA.class);
                    intent_a.putExtra("isFromA0", true);
                    HFModesManager.createMode(intent_a);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Landscape_Value");
                    break;
                case WIDGET_ID_BTN_MORE:
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_NAVI);
                    HFModesManager.createMode(CldModeR4.class);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Navi_Value");
                    break;
                case WIDGET_ID_BTN_NEAR:
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_SEARCH_NEAR);
                    HFModesManager.createMode(CldModeN1_H.class);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Near_Value");
                    break;
                case WIDGET_ID_BTN_NAVIGATION:
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_ROUTE_PLAN);
                    HFModesManager.createMode(CldModeR5.class);
                    CldNvStatistics.onEvent("eLandscape_Event",
                            "eA0Route_Value");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts at 0, so the first back press is always far more than 2000 ms after it and only shows
     * the toast.
     */
    private long firstClickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back exits on a second press within 2000 ms, inclusive. Example: a press at 10,000 ms
        // stores that time and shows the toast; a press at 11,500 ms gives a gap of 1,500, so
        // navigation is shut down, map updates stop, the activity finishes and the process is
        // killed; a press at 12,500 ms instead gives 2,500, stores the new time and shows the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secClickTime = System.currentTimeMillis();
            // 两次间隔不能大于2秒。
            if (secClickTime - firstClickTime <= 2000) {
                CldNaviManager.getInstance().unInit();
                HPGLRenderer.setMapUpdateEnable(false);
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                firstClickTime = System.currentTimeMillis();
                ToastDialog.showToast(getContext(), CldNaviUtil
                        .getString(R.string.click_again_to_exit_app));
            }
        } else {
            // Other keys go to the base class, while back is always reported as handled.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onResume() {
        CldLog.p("onResume---");
        CldRouteUtil.clearAllRoute();
        CldRouteCacheUtil.clearData();
        //清除之前选点数据
        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
            CldPoiSearchUtil.setmPoiSelectedListner(null);
            CldPoiSearchUtil.setSelectOldObject(null);
        }
        CldPoiSearchUtil.setType(8);
        if (!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.Orientation_Guide)) {
            // Sent only while the orientation guide has not been recorded, and the 2000 ms delay
            // lets the screen settle first.
            sendMessageDelayed(null, 2193, null, null, 2000L);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
            mHandler.sendEmptyMessage(MSG_ID_CHECK_CALLNAVIMSG);
        }
        super.onResume();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPause() {
        if (popWin != null) {
            popWin.dismiss();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
        }
        CldModeUtils.backMapAngleView = CldMapApi.getMapAngleView();
        super.onPause();
    }

}
