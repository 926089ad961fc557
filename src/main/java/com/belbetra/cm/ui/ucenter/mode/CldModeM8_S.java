/*
 * Shows a message list with two tabs, system messages and enterprise messages, and the msgSwitch
 * flag picks the active tab. onInit reads the intent, binds widgets, builds the pull animations
 * and MessageAdapter, then initData asks CldKMessageUtil to load the tab's data.
 * HMIOnMessageListener handles the M8 result message ids. For each one it toggles between the list
 * and the empty-state layer, copies CldKMessageUtil's cached history into the adapter, resets the
 * pull header or footer, closes the progress dialog and shows error toasts. Pull-down reloads the
 * list, pull-up pages the enterprise list through currentPage, and a click on a row marks it read
 * and opens it. msgSwitch is shared by the adapter, the handler and every listener, so a tab
 * change must set it before the matching load is started.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPWidgetEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的消息
 */
public class CldModeM8_S extends BaseHFModeFragment {

    /**
     * Log tag used by the CldLog call in refreshMsgData.
     */
    private static final String TAG = "CldModeM8_S";

    /**
     * Local widget ids handed to bindLayer and bindControl; the click listener switches on these
     * same values, so each must stay unique.
     */
    private final int LAY_ID_TITLE_BAR = 100;
    private final int LBL_ID_TITLE = 101;
    private final int BTN_ID_RERURN = 102;
    private final int LST_ID_MSG = 103;
    private final int LBL_ID_NO_MSG = 104;
    private final int IMG_ID_NO_MSG = 105;
    private final int BTN_ID_PHONE = 106;
    private final int BTN_ID_ACCOUNT = 107;
    private final int LAY_ID_NONEWS = 108;
    
    /**
     * Read from the intent and forced to false for guests; later flipped by setSwitchTabLay. If
     * getIntent returns null, the field keeps its default of true.
     */
    private boolean msgSwitch = true; // false 系统消息，true 企业消息
    /**
     * Enterprise messages marked read on this screen that updateMessageStatus sends to the server;
     * only initData empties it, so each send carries every item marked since the last initData.
     */
    private List<CldKMessage> lstMessages;

    private MessageAdapter messageAdapter;
    private HFLayerWidget mHeadLayer;
    private HFLayerWidget mFootLayer;
    private HFExpandableListWidget messageLstWidget;
    /**
     * One shared click listener for the return button, the empty-state image and both tab buttons.
     */
    private HMIOnCtrlClickListener listener;
    private HFLayerWidget layList;
    private HFButtonWidget btn_phone;
    private HFButtonWidget btn_account;

    /**
     * Flips the pull arrow while a pull is in progress; see initControls for its settings.
     */
    private RotateAnimation mArrowAnim;
    private RotateAnimation mLoadingAnim;
    /**
     * Found lazily in initHeaderView and initFooterView from the views passed to the pull
     * callbacks, so they stay null until the first pull.
     */
    private HFLabelWidget lblDown, lblUp;
    /**
     * imageStatus is overwritten each time getGroupData binds a row, so afterwards it points at
     * the unread marker of the row bound last.
     */
    private HFImageWidget imgDown, imgUp, imageStatus;
    /**
     * Paging for the enterprise tab. currentPage times currentPageSize is the row count a full set
     * of loaded pages would give. For example, page 2 gives 20, and getGroupData keeps the footer
     * visible only while msgLst holds at least 20 items.
     */
    private int currentPage = 1, currentPageSize = 10;

    /**
     * Name of the layout file this mode is built from.
     */
    @Override
    protected String getModeName() {
        return "M8.lay";
    }

    /**
     * The order matters. initIntent sets msgSwitch before initControls chooses the tab styling,
     * and initControls creates the adapter and list widget before initData starts a load that
     * refreshes them.
     */
    @Override
    protected boolean onInit() {
        initIntent();
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }

    /**
     * If an intent exists but has no "msg_switch" extra, the default false selects the system tab.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            msgSwitch = intent.getBooleanExtra("msg_switch", false);
        }
    }

    /**
     * The title bar starts visible and the no-news layer hidden; switchLay shows the no-news layer
     * later when a list turns out empty.
     */
    @Override
    protected boolean initLayers() {
        bindLayer(LAY_ID_TITLE_BAR, "layTitlebar", true);
        bindLayer(LAY_ID_NONEWS, "layNoNews", false);
        return true;
    }

    @Override
    protected boolean initControls() {
        // The message handler is registered here, before initData in onInit starts the first load.
        setOnMessageListener(new HMIOnMessageListener());
        listener = new HMIOnCtrlClickListener();
        bindControl(BTN_ID_RERURN, "btnLeft", listener, true, true);
        bindControl(LST_ID_MSG, "lstMyNews", null, false, true);
        bindControl(LBL_ID_NO_MSG, "lblNoNews", null, false, true);
        // The empty-state label starts blank and hidden; switchLay(false) fills in its text and
        // shows it.
        getLabel(LBL_ID_NO_MSG).setText("");
        getLabel(LBL_ID_NO_MSG).setVisible(false);
        bindControl(IMG_ID_NO_MSG, "imgNoNews", listener, false, true);
        bindControl(BTN_ID_PHONE, "btnPhone", listener);
        bindControl(BTN_ID_ACCOUNT, "btnAccount", listener);
        
        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setVisible(false);
        layList = CldModeUtils.findLayerByName(this, "layList");
        btn_phone = getButton(BTN_ID_PHONE);
        btn_account = getButton(BTN_ID_ACCOUNT);

       
        // Guests see only system messages. The two tab buttons are hidden, a bold selected title
        // is shown in their place, and msgSwitch is forced to false whatever the intent said.
        if(!CldKAccountUtil.getInstance().isLogined()){ //未登录
            msgSwitch = false;
            CldModeUtils.setWidgetVisible(false, getButton(BTN_ID_PHONE),getButton(BTN_ID_ACCOUNT));
            CldModeUtils.setWidgetVisible(true, lblTitle);
            CldRouteUtil.setBold(lblTitle, true);
            lblTitle.setSelected(true);
            lblTitle.setText("系统消息");
        }else {         //已登录
            CldModeUtils.setWidgetVisible(false, lblTitle);
            CldModeUtils.setWidgetVisible(true, getButton(BTN_ID_PHONE),getButton(BTN_ID_ACCOUNT));
            // For logged-in users the tab styling follows msgSwitch; true highlights BTN_ID_PHONE,
            // the enterprise tab.
            if (msgSwitch) {
                setSwitchTab(true);
            }else {
                setSwitchTab(false);
            }
        }
        
        
        Interpolator interpolator = new LinearInterpolator();
        // Rotates the arrow from 0 to -180 degrees about its centre in 650 ms. setFillAfter keeps
        // it flipped until clearAnimation is called.
        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);

        // One full turn about the centre, repeated until the animation is cleared.
        mLoadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(interpolator);
        mLoadingAnim.setDuration(650);
        mLoadingAnim.setRepeatCount(Animation.INFINITE);

        // The adapter is seeded with the cached system history, but the list stays hidden until a
        // result message calls switchLay(true).
        messageAdapter = new MessageAdapter();
        messageAdapter.setData(CldKMessageUtil.getInstance().getMessageHistory());
        messageLstWidget = (HFExpandableListWidget) CldModeUtils.findWidgetById(this, LST_ID_MSG);

        // The adapter, click, long-click and pull listeners are attached only when the list widget
        // is found.
        if (messageLstWidget != null) {
            messageLstWidget.setVisible(false);
            messageLstWidget.setAdapter(messageAdapter);
            messageLstWidget.setOnGroupClickListener(new MsgGroupClickListener());
            messageLstWidget.setOnItemLongClick(new OnItemLongClickListener());

            messageLstWidget.setOnHeaderPullDownListener(new MsgListDownListener());
            messageLstWidget.setOnFootorPullUpListener(new MsgListUpListener());

            // The list's header and footer views are layer widgets. mFootLayer is shown or hidden
            // per tab and per loaded page count, and the pull callbacks search these views for
            // their label and arrow.
            View mFootView = messageLstWidget.getFootorView();
            View mHeadView = messageLstWidget.getHeaderView();
            mFootLayer = (HFLayerWidget) mFootView;
            mHeadLayer = (HFLayerWidget) mHeadView;
        }
        return true;
    }

    /**
     * Styles the tabs only and changes neither msgSwitch nor the data. true selects BTN_ID_PHONE,
     * the enterprise tab, and false selects BTN_ID_ACCOUNT. The selected button is bold and
     * disabled so it cannot be clicked again, and the other is enabled.
     */
    private void setSwitchTab(boolean flag ) {
        if(flag){
            btn_phone.setEnabled(false);
            btn_account.setEnabled(true);
            CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), false);
            CldRouteUtil.setBold(getButton(BTN_ID_PHONE), true);
            getButton(BTN_ID_PHONE).setSelected(true);
            getButton(BTN_ID_ACCOUNT).setSelected(false);
        }else {
            btn_phone.setEnabled(true);
            btn_account.setEnabled(false);
            CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), true);
            CldRouteUtil.setBold(getButton(BTN_ID_PHONE), false);
            getButton(BTN_ID_ACCOUNT).setSelected(true);
            getButton(BTN_ID_PHONE).setSelected(false);
        }
    }
    
    /**
     * Empties the pending read list and starts a load for the current tab: initMessageData(false)
     * for enterprise messages, initData() for system messages. Besides onInit, it also runs on the
     * empty-state image, the system tab button and MSG_ID_M8_NO_INIT.
     */
    private void initData() {

        Intent intent = getIntent();
        // A missing intent is replaced by an empty one, so getLongExtra returns 0 and the
        // direct-load branch below is taken.
        if (intent == null) {
            intent = new Intent();
        }
        // The list is reused rather than replaced; any messages marked read but not yet sent are
        // dropped here.
        if (lstMessages != null) {
            lstMessages.clear();
        } else {
            lstMessages = new ArrayList<CldKMessage>();
        }
        // A positive msgKuid together with no login sends the user to the login mode first; every
        // other case loads at once.
        long msgKuid = intent.getLongExtra("msgKuid", 0);
        // 判断登录或者游客模式，
        // 游客模式跳转登录框
        // 登录模式直接请求消息列表
        if (msgKuid > 0 && !CldKAccountAPI.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

                // Runs when the login mode is left without logging in. The code returns from that
                // mode and still loads the list, with a loading dialog shown.
                @Override
                public void onReturnResult() {
                    HFModesManager.returnMode();
                    // 游客模式返回，得先请求消息列表
                    CldProgress.showProgress(
                            CldModeM8_S.this.getContext().getResources().getString(R.string.loading),
                            new CldProgress.CldProgressListener() {

                                // Cancelling the loading dialog leaves this mode as well.
                                @Override
                                public void onCancel() {
                                    HFModesManager.returnMode();
                                }
                            });
                    if (msgSwitch) {
                        CldKMessageUtil.getInstance().initMessageData(false);
                    } else {
                        CldKMessageUtil.getInstance().initData();
                    }
                }

                // errCode is not checked, so the list is loaded whether or not the login
                // succeeded.
                @Override
                public void onLoginResult(int errCode) {
                    HFModesManager.returnMode();
                    // 已登录用户直接请求消息列表
                    CldProgress.showProgress(
                            CldModeM8_S.this.getContext().getResources().getString(R.string.loading),
                            new CldProgress.CldProgressListener() {

                                @Override
                                public void onCancel() {
                                    HFModesManager.returnMode();
                                }
                            });
                    if (msgSwitch) {
                        CldKMessageUtil.getInstance().initMessageData(false);
                    } else {
                        CldKMessageUtil.getInstance().initData();
                    }
                }
            });
        } else {
            if (msgSwitch) {
                CldKMessageUtil.getInstance().initMessageData(false);
            } else {
                CldKMessageUtil.getInstance().initData();
            }
        }
    }

    /**
     * 消息列表刷新
     */
    private void refreshData() {
        // Refreshes the system tab. It clears pushed notifications, copies the current message
        // history into the adapter, then relays out the list and redraws it. A null or empty
        // history shows the empty state instead and leaves the adapter's previous rows in place.
        if (messageLstWidget != null && messageAdapter != null) {
            CldMiPushAPI.cleanNotification();
            List<CldKMessageEnity> lstOfMsg = CldKMessageUtil.getInstance().getMessageHistory();
            if (lstOfMsg != null && lstOfMsg.size() > 0) {
                // 列表数据
                messageAdapter.setData(lstOfMsg);
                messageLstWidget.getObject().requestLayout();
                messageLstWidget.notifyDataChanged();
            } else {
                switchLay(false);
            }
        }
    }

    /**
     * 企业消息列表刷新
     * 
     */
    private void refreshMsgData() {
        // Refreshes the enterprise tab from getMsgHistory through setMsgData. Like refreshData, an
        // empty history switches to the empty state without clearing the adapter.
        if (messageLstWidget != null && messageAdapter != null) {
            CldMiPushAPI.cleanNotification();
            List<CldKMessage> lstOfMsg = CldKMessageUtil.getInstance().getMsgHistory();
            if (lstOfMsg != null && lstOfMsg.size() > 0) {
                // 列表数据

                CldLog.i(TAG,"-refreshMsgData-");
                messageAdapter.setMsgData(lstOfMsg);
                messageLstWidget.getObject().requestLayout();
                messageLstWidget.notifyDataChanged();
            } else {
                switchLay(false);
            }
        }
    }
    
    /**
     * Shows either the list (hasMsg true) or the empty-state layer, label and image. Both
     * references to LST_ID_MSG are toggled together. In the empty case the label text depends on
     * the tab: the enterprise tab says messages appear after joining an enterprise, and the system
     * tab says there are none.
     */
    private void switchLay(boolean hasMsg) {
        if (hasMsg) {
            findWidgetById(LST_ID_MSG).setVisible(true);
            messageLstWidget.setVisible(true);
            getLayer(LAY_ID_NONEWS).setVisible(false);
            getLabel(LBL_ID_NO_MSG).setVisible(false);
            getImage(IMG_ID_NO_MSG).setVisible(false);
        } else {
            messageLstWidget.setVisible(false);
            getLayer(LAY_ID_NONEWS).setVisible(true);
            findWidgetById(LST_ID_MSG).setVisible(false);
            getLabel(LBL_ID_NO_MSG).setVisible(true);
            getImage(IMG_ID_NO_MSG).setVisible(true);
            if (msgSwitch) {
                getLabel(LBL_ID_NO_MSG).setText("加入企业后，将看到企业发送的消息");
            } else {
                getLabel(LBL_ID_NO_MSG).setText("无消息");
            }
        }
    }

    private void updateHeadAndFoot() {
    }

    /**
     * Fills one enterprise row. The message content goes to parseTmsMessage, and the class of the
     * parsed data picks the title and content text. For example, a new-task command with taskId
     * "T1" and storeCount 3 gives the content "T1(共3个送货点)". Unrecognised data falls back to the
     * raw title and content. If the parse returns null, the row's widgets are left as they were.
     */
    private void setMsgList(int position, HFImageWidget image, HFImageWidget imageMdLine,
                            HFLabelWidget title, HFLabelWidget content, HFLabelWidget time,
                            HFImageWidget imageStatus, List<CldKMessage> msgLst) {
        if (msgLst.get(position) != null && position < msgLst.size()) {
            CldKMessage enterpriseMsg = msgLst.get(position);

            CldModeUtils.setWidgetDrawable(image, 51720);
            CldModeUtils.setWidgetDrawable(imageMdLine, 43800);
            String strContent;
            String strTitle;
            String strTime;

            CldDeliTmsMessageUtil.CldTmsMsgEnity tmsEntity = CldDeliTmsMessageUtil
                    .parseTmsMessage(enterpriseMsg.content);

            if (tmsEntity != null) {
                if (tmsEntity.data != null
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsJoinGroupComd) {
                    CldDeliTmsMessageUtil.CldTmsJoinGroupComd tmsJoinGroupComd = (CldDeliTmsMessageUtil.CldTmsJoinGroupComd) tmsEntity.data;
                    strContent = "马蹄圈邀请您加入" + tmsJoinGroupComd.groupName + ",点击进详情查看";
                    strTitle = "邀请加入车队：" + tmsJoinGroupComd.corpName;
                } else if (tmsEntity.data != null
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsDispatchComd) {
                    CldDeliTmsMessageUtil.CldTmsDispatchComd tmsDispatchComd = (CldDeliTmsMessageUtil.CldTmsDispatchComd) tmsEntity.data;
                    strContent = "收到调度消息,点击进详情查看位置点";
                    strTitle = "调度消息：" + tmsDispatchComd.corpName;
                } else if (tmsEntity.data != null
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsKickOutComd) {
                    CldDeliTmsMessageUtil.CldTmsKickOutComd tmsKickOutComd = (CldDeliTmsMessageUtil.CldTmsKickOutComd) tmsEntity.data;
                    strContent = "您已退出" + tmsKickOutComd.groupName;
                    strTitle = "退出车队：" + tmsKickOutComd.corpName;
                } else if (tmsEntity.data != null
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsNewTaskComd) {
                    CldDeliTmsMessageUtil.CldTmsNewTaskComd tmsNewTaskComd = (CldDeliTmsMessageUtil.CldTmsNewTaskComd) tmsEntity.data;
                    strTitle = "运货单消息：" + tmsNewTaskComd.corpName;
                    strContent = tmsNewTaskComd.taskId + "(共" + tmsNewTaskComd.storeCount + "个送货点)";
                } else if (tmsEntity.data != null
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsTaskStatusComd) {
                    CldDeliTmsMessageUtil.CldTmsTaskStatusComd tmsTaskStatusComd = (CldDeliTmsMessageUtil.CldTmsTaskStatusComd) tmsEntity.data;
                    strTitle = "更新运货单：" + tmsTaskStatusComd.corpName;
                    strContent = "运货单" + tmsTaskStatusComd.taskId + "已更新";
                } else if (tmsEntity.data != null
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsTaskCancelComd) {
                    CldDeliTmsMessageUtil.CldTmsTaskCancelComd tmsTaskCancelComd = (CldDeliTmsMessageUtil.CldTmsTaskCancelComd) tmsEntity.data;
                    strTitle = "取消运货单：" + tmsTaskCancelComd.corpName;
                    strContent = "运货单" + tmsTaskCancelComd.taskId + "已取消";
                } else if (tmsEntity.data != null
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsCommonComd) {
                    CldDeliTmsMessageUtil.CldTmsCommonComd commonComd = (CldDeliTmsMessageUtil.CldTmsCommonComd) tmsEntity.data;
                    strTitle = "货运消息：" + commonComd.corpName;
                    strContent = commonComd.content;
                } else {
                    // Null title and content become blank placeholders, so setText never receives
                    // null.
                    strTitle = enterpriseMsg.title == null ? " " : enterpriseMsg.title;
                    strContent = enterpriseMsg.content == null ? "  " : enterpriseMsg.content;
                }
                // downloadtime is treated as seconds and scaled to the milliseconds Date expects;
                // the long literal keeps the product from overflowing int. For example,
                // 1,700,000,000 becomes 1,700,000,000,000.
                long mTime = enterpriseMsg.downloadtime * 1000L;
                // Formats in the device's default time zone; a new formatter is made for each row.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                strTime = df.format(new Date(mTime));

                // Status 3 counts as read; any other value shows the unread marker.
                if (enterpriseMsg.status != 3) { // 未读
                    if (null != imageStatus) {
                        imageStatus.setVisible(true);
                    }
                } else {
                    if (null != imageStatus) {
                        imageStatus.setVisible(false);
                    }
                }
                // Each row widget is optional; one the layout lacks is skipped rather than
                // dereferenced.
                if (null != title) {
                    title.setText(strTitle);
                }
                if (null != content) {
                    content.setText(strContent);
                }
                if (null != time) {
                    time.setText(strTime);
                }
            }
        }
    }

    /**
     * The return button sends pending read statuses (enterprise tab only), shows the comment guide
     * and returns to mode "M". The empty-state image reloads the current tab, and the two buttons
     * switch tabs.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case BTN_ID_RERURN:
                if (msgSwitch) {
                    updateMessageStatus();
                }
                CldGuideCommentUtils.showCommentGuide();
                HFModesManager.returnToMode("M");
                break;
            case IMG_ID_NO_MSG:
                initData();
                break;
                // 系统消息
            case BTN_ID_ACCOUNT:
                // System tab chosen: the enterprise button becomes clickable and this one is
                // disabled before the reload starts.
                btn_phone.setEnabled(true);
                btn_account.setEnabled(false);
                getSystemMsg();
                break;
            case BTN_ID_PHONE:
                btn_phone.setEnabled(false);
                btn_account.setEnabled(true);
                getEnterpriseMsg();
                break;
            }
        }
    }

    /**
     * msg.obj is read as an Integer error code; when it is null, nothing is shown. -1, 10001 and
     * 10002 show the network-error toast, and 10003 and 10005 the server-error toast. 10004,
     * 10006, 10007 and any other value are silent.
     */
    private void handleErrCode(Message msg) {
        if (msg != null && msg.obj != null) {
            int errCode = (Integer) msg.obj;
            switch (errCode) { // 网络超时
            case -1:
            case 10001:
            case 10002:
                Toast.makeText(getContext(), R.string.common_network_abnormal,
                        Toast.LENGTH_SHORT).show();
                break;
            // 服务器异常
            case 10003:
            case 10005:
                Toast.makeText(getContext(), R.string.common_server_abnormal, Toast.LENGTH_SHORT)
                        .show();
                break;
            // 其他错误
            case 10004:
            case 10006:
            case 10007:
                break;
            default:
            }
        }
    }

    /**
     * Switches to the enterprise tab. setSwitchTabLay sets msgSwitch to true and hides the list,
     * then the tab is styled and a fresh enterprise load is started. Unlike initData, this path
     * does not empty lstMessages.
     */
    private void getEnterpriseMsg() {
        setSwitchTabLay(true);
        CldRouteUtil.setBold(getButton(BTN_ID_PHONE), true);
        CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), false);
        getButton(BTN_ID_PHONE).setSelected(true);
        getButton(BTN_ID_ACCOUNT).setSelected(false);
        CldKMessageUtil.getInstance().initMessageData(false);
    }

    /**
     * Switches to the system tab. msgSwitch is set to false and the footer hidden, then initData
     * empties the pending list and loads. If the intent carries a positive msgKuid and the user is
     * not logged in, initData first routes through the login mode.
     */
    private void getSystemMsg() {
        setSwitchTabLay(false);
        CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), true);
        CldRouteUtil.setBold(getButton(BTN_ID_PHONE), false);
        getButton(BTN_ID_ACCOUNT).setSelected(true);
        getButton(BTN_ID_PHONE).setSelected(false);
        initData();

    }
    
    /**
     * Hides the list until a result message calls switchLay(true) again. The footer starts visible
     * on the enterprise tab, where paging exists, and hidden on the system tab.
     */
    private void setSwitchTabLay(boolean flag) {
        messageLstWidget.setVisible(false);
        findWidgetById(LST_ID_MSG).setVisible(false);
        if (flag) {
            msgSwitch = true;
            mFootLayer.setVisible(true);
        } else {
            mFootLayer.setVisible(false);
            msgSwitch = false;
        }
    }

    /**
     * Redraws the rows from the adapter's current lists when the mode becomes active again; no
     * reload is started.
     */
    @Override
    protected boolean onReEnter() {

        messageLstWidget.notifyDataChanged();
        return super.onReEnter();
    }

    /**
     * Handles the M8 result ids. Most cases follow the same pattern: show the list, refresh the
     * active tab, reset the pull header or footer, close any progress dialog, then report msg.obj
     * through handleErrCode. switchLay(true) runs before the refresh because the refresh can
     * switch back to the empty state when the history is empty.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // Asks for a complete reload of the current tab.
            case CldModeUtils.CLDMessageId.MSG_ID_M8_NO_INIT:
                initData();
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_SUCCESS:
                switchLay(true);
                if (msgSwitch) {
                    refreshMsgData();
                } else {
                    refreshData();
                }
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                handleErrCode(msg);
                break;
            // On failure or no data, the enterprise tab always shows the empty state, because
            // refreshMsgData never calls switchLay(true). The system tab shows the list only if
            // CldKMessageUtil reports stored messages.
            case CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_FAILED:
            case CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_NO_MORE:
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (msgSwitch) {
                    switchLay(false);
                    refreshMsgData();
                } else {
                    switchLay(CldKMessageUtil.getInstance().hasMsg());
                    refreshData();
                }
                handleErrCode(msg);
                break;
            // Pull-down results also end the header's refresh state and restore its arrow and
            // text.
            case CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_SUCCESSED:
                switchLay(true);
                if (msgSwitch) {
                    refreshMsgData();
                } else {
                    refreshData();
                }
                uninitHeaderView();
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                handleErrCode(msg);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_FAILED:
                switchLay(true);
                if (msgSwitch) {
                    refreshMsgData();
                } else {
                    refreshData();
                }
                uninitHeaderView();
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                handleErrCode(msg);
                break;
            // Pull-up results end the footer's refresh state instead of the header's.
            case CldModeUtils.CLDMessageId.MSG_ID_M8_UP_DATA_SUCCESSED:
                switchLay(true);
                if (msgSwitch) {
                    refreshMsgData();
                } else {
                    refreshData();
                }
                uninitFooterView();
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                handleErrCode(msg);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_M8_UP_DATA_FAILED:
                switchLay(true);
                if (msgSwitch) {
                    refreshMsgData();
                } else {
                    refreshData();
                }
                uninitFooterView();
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // On the enterprise tab a failed pull-up shows no error toast; only the system tab
                // reports the code.
                if (msgSwitch) {
                } else {
                    handleErrCode(msg);
                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_M8_UP_NO_MORE:
                switchLay(true);
                if (msgSwitch) {
                    refreshMsgData();
                } else {
                    refreshData();
                }
                uninitFooterView();
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // Same as above: a pull-up with no more data stays silent on the enterprise tab.
                if (msgSwitch) {
                } else {
                    handleErrCode(msg);
                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_NO_MORE:
                switchLay(true);
                if (msgSwitch) {
                    refreshMsgData();
                } else {
                    refreshData();
                }
                uninitHeaderView();
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                handleErrCode(msg);
                break;
            default:
                break;
            }
        }
    }

    /**
     * An event with eventType 1, eventSubtype 2 and the back key code acts like the return button,
     * except that no comment guide is shown. It returns true so the base class does not handle it
     * as well; every other event goes to the base class.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        
        // 返回键按下
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
                    && event.eventSubtype == 2) {
                if (msgSwitch) {
                    updateMessageStatus();
                }
                HFModesManager.returnToMode("M");
                return true;
            }
        }
        return super.onMessageProc(event);
    }

    /**
     * Handles a click on an enterprise row. An unread message gets status 3 on the adapter's
     * object and is added to lstMessages, and the whole pending list is sent at once. The message
     * is then wrapped in a one-item list and passed to parseMsgData with the activity and 0. Read
     * messages skip the status update but are still passed on.
     */
    private void enterpriseMsgItemClick(int position) {
        if (lstMessages != null && messageAdapter != null && messageAdapter.msgLst != null) {
            CldKMessage curMsg = messageAdapter.msgLst.get(position);
            if (curMsg != null) {
                if (curMsg.status != 3) {
                    messageAdapter.msgLst.get(position).status = 3;
                    lstMessages.add(messageAdapter.msgLst.get(position));
                    updateMessageStatus();
                }
                List<Object> object = new ArrayList<Object>();
                object.add(curMsg);
                CldKMessageUtil.getInstance().parseMsgData(object, getActivity(), 0);
            }
        }
    }

    /**
     * Opens detail mode CldModeM84 with the system message in the "msg" extra.
     */
    private void enterMsgDetail(CldKMessageEnity sysMessage) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CldModeM84.class);
        intent.putExtra("msg", sysMessage);
        HFModesManager.createMode(intent);
    }

    /**
     * 初始化底部控件
     */
    private void initFooterView(View view) {
        // Looks up the footer's label and arrow once both are found; if either name is missing
        // from the layout, the lookup runs again on the next call.
        if (lblUp == null || imgUp == null) {
            HFLayerWidget mLayer = (HFLayerWidget) view;
            lblUp = (HFLabelWidget) mLayer.findWidgetByName("lblPull1");
            imgUp = (HFImageWidget) mLayer.findWidgetByName("imgPull1");
        }
    }
    
    /**
     * 初始化顶部
     */
    private void initHeaderView(View view) {
        // Looks up the header's label and arrow the same way, from the header view passed in by
        // the pull callbacks.
        if (lblDown == null || imgDown == null) {
            HFLayerWidget mLayer = (HFLayerWidget) view;
            lblDown = (HFLabelWidget) mLayer.findWidgetByName("lblPull");
            imgDown = (HFImageWidget) mLayer.findWidgetByName("imgPull");
        }
    }

    /**
     * 重置顶部View
     */
    private void uninitHeaderView() {

        // Ends the list widget's header refresh, restores the pull-down text, stops the spinning
        // animation and puts the arrow image back when that drawable is available.
        if (messageLstWidget != null) {
            messageLstWidget.onHeaderRefreshComplete();
        }
        if (lblDown != null || imgDown != null) {
            lblDown.setText("下拉刷新");
            ((ImageView) imgDown.getObject()).clearAnimation();
            Drawable mDrawable = HFModesManager.getDrawable(44250);
            if (mDrawable != null) {
                imgDown.setImageDrawable(mDrawable);
            }
        }
    }

    /**
     * 重置底部View动画
     */
    private void uninitFooterView() {
        // Footer counterpart of uninitHeaderView: ends the footer refresh, restores the pull-up
        // text and stops the spinner.
        if (messageLstWidget != null) {
            messageLstWidget.onFooterRefreshComplete();
        }
        if (lblUp != null || imgUp != null) {
            lblUp.setText("上拉加载更多");
            ((ImageView) imgUp.getObject()).clearAnimation();
            Drawable mDrawable = HFModesManager.getDrawable(44260);
            if (mDrawable != null) {
                imgUp.setImageDrawable(mDrawable);
            }
        }
    }

    /**
     * Sends every message in lstMessages to the server. The callback ignores the result, so a
     * failed update is not reported and the list is not emptied.
     */
    private void updateMessageStatus() {
        if (lstMessages != null && lstMessages.size() > 0) {
            CldKMessageAPI.getInstance().updateMessageStatus(lstMessages,
                    new CldKMessageAPI.ICldKMStatusListener() {

                        @Override
                        public void onUpdateResult(int errCode, List<CldKMessage> sysMsgLst) {

                        }
                    });
        }
    }

    /**
     * Holds one list per tab, and msgSwitch decides which one supplies the row count and the
     * rendering. Rows are groups only; there are no children. setData and setMsgData copy the
     * given elements into the adapter's own list, so later changes to the source list are not
     * seen.
     */
    private class MessageAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        private List<CldKMessageEnity> messageLst = new ArrayList<CldKMessageEnity>();
        private List<CldKMessage> msgLst          = new ArrayList<CldKMessage>();

        public MessageAdapter() {

        }

        /**
         * Both footer and header getters return the first element, or null when the list is empty.
         */
        public CldKMessageEnity getFooterMessage() {
            if (messageLst != null && messageLst.size() > 0) {
                return messageLst.get(0);
            }
            return null;
        }

        public CldKMessage getFooterMsg() {
            if (msgLst != null && msgLst.size() > 0) {
                return msgLst.get(0);
            }
            return null;
        }

        public CldKMessageEnity getHeaderMessage() {
            if (messageLst != null && messageLst.size() > 0) {
                return messageLst.get(0);
            }
            return null;
        }

        public CldKMessage getHeaderMsg() {
            if (msgLst != null && msgLst.size() > 0) {
                return msgLst.get(0);
            }
            return null;
        }

        /**
         * Replaces the enterprise rows. The null check recreates the list if it was ever cleared
         * to null; the old contents are dropped before the copy.
         */
        public void setMsgData(List<CldKMessage> list) {
            if (msgLst == null) {
                msgLst = new ArrayList<CldKMessage>();
            }
            msgLst.clear();
            msgLst.addAll(list);
        }

        
        public void setData(List<CldKMessageEnity> list) {
            if (messageLst == null) {
                messageLst = new ArrayList<CldKMessageEnity>();
            }
            messageLst.clear();
            messageLst.addAll(list);
        }

        /**
         * Zero children, so a group click never expands a row.
         */
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Counts rows from the active tab's list only; after a tab change the rows match the
            // new tab once a redraw runs.
            return msgSwitch ? msgLst.size() : messageLst.size();
        }

        @Override
        public View getGroupData(int position, View convertView) {
            // Reuses convertView as the row layer and finds its parts by name. Content text is
            // limited to two lines with an ellipsis.
            HFLayerWidget view = (HFLayerWidget) convertView;
            HFImageWidget image = (HFImageWidget) CldModeUtils.findWidgetByName(view, "imgMyNews");
            HFImageWidget imageMdLine = (HFImageWidget) CldModeUtils.findWidgetByName(view,
                    "imgMiddleLine");
            imageStatus = (HFImageWidget) CldModeUtils.findWidgetByName(view, "imgUpdate");
            HFLabelWidget title = (HFLabelWidget) CldModeUtils.findWidgetByName(view,
                    "lblTitleNews");
            HFLabelWidget time = (HFLabelWidget) CldModeUtils.findWidgetByName(view, "lblTime");
            HFLabelWidget content = (HFLabelWidget) CldModeUtils.findWidgetByName(view,
                    "lblContent");

            if (null != content) {
                ((TextView) content.getObject()).setLines(2);
                ((TextView) content.getObject()).setEllipsize(TextUtils.TruncateAt.END);
            }

            // Enterprise footer rule. With page 1 and size 10, 10 or more loaded messages keep
            // "load more" visible and 7 hide it. The system tab always hides the footer.
            int currentCount = currentPage * currentPageSize;
            if (msgSwitch) {
                if (msgLst.size() >= currentCount) {
                    mFootLayer.setVisible(true);
                } else {
                    mFootLayer.setVisible(false);
                }
                setMsgList(position, image, imageMdLine, title, content, time, imageStatus, msgLst);
            } else {
                mFootLayer.setVisible(false);
                // 系统消息设置
                if (messageLst.get(position) != null && position < messageLst.size()) {
                    CldKMessageEnity sysMsg = messageLst.get(position);
                    CldModeUtils.setWidgetDrawable(image, 51720);
                    CldModeUtils.setWidgetDrawable(imageMdLine, 43800);

                    String strTitle;
                    String strContent;
                    String timestr;

                    // Null title and description become blank placeholders before they are shown.
                    strTitle = sysMsg.getTitle() == null ? " " : sysMsg.getTitle();
                    strContent = sysMsg.getDescription() == null ? "  " : sysMsg.getDescription();

                    long mTime = sysMsg.getDownloadtime() * 1000L;
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    timestr = df.format(new Date(mTime));

                    // readmark 1 counts as read; any other value shows the unread marker.
                    if (sysMsg.getReadmark() != 1) { // 未读
                        if (null != imageStatus) {
                            imageStatus.setVisible(true);
                        }
                    } else {
                        if (null != imageStatus) {
                            imageStatus.setVisible(false);
                        }
                    }
                    if (null != title) {
                        title.setText(strTitle);
                    }
                    if (null != content) {
                        content.setText(strContent);
                    }
                    if (null != time) {
                        time.setText(timestr);
                    }
                } else {
                    // A null system entry yields a null row view.
                    view = null;
                }

            }
            return view;

        }
    }

    /**
     * On the enterprise tab a row click goes to enterpriseMsgItemClick. On the system tab an
     * unread message is marked read on the server, updated locally and redrawn through
     * refreshData. The message's follow action then decides what opens: 3 with a value opens an H5
     * page when the network is up, 4 with a value refreshes user info and opens the auth mode, and
     * anything else opens the detail mode.
     */
    private class MsgGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int position) {
            if (msgSwitch) {
                enterpriseMsgItemClick(position);
            } else {
                if (messageAdapter != null && messageAdapter.messageLst != null) {
                    CldKMessageEnity curMsg = messageAdapter.messageLst.get(position);
                    if (curMsg != null) {
                        // readmark is set to 1 locally right after the server call, so a second
                        // click does not send the update again.
                        if (curMsg.getReadmark() != 1) {
                            CldKMiMessageAPI.getInstance().updateMessageStatus(curMsg.getMessageId());
                            curMsg.setReadmark(1);
                            refreshData();
                        }
                        String followActVal = curMsg.getFollowActVal();
                        switch (curMsg.getFollowAct()) {
                        
                        case 3:
                            if (!TextUtils.isEmpty(followActVal)) {
                                if (CldPhoneNet.isNetConnected()) {
                                    CldKMessageUtil.getInstance().enterH5Activity(curMsg, 4);
                                } else {
                                    Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                                }
                            
                            } else {
                                enterMsgDetail(curMsg);
                            }
                            break;
                        case 4: // 我的认证
                            if (!TextUtils.isEmpty(followActVal)) {

                                // The progress dialog is closed in the callback whatever the
                                // result; only errCode 0 opens the auth mode, and every other code
                                // shows the network toast.
                                CldProgress.showProgress();
                                CldKAccountAPI.getInstance().requestUserInfo(
                                        new CldKAccountAPI.ICldGetUserInfoListener() {

                                            @Override
                                            public void onGetUserInfoResult(int errCode) {
                                                CldProgress.cancelProgress();
                                                if (errCode == 0) {
                                                    CldKAccountUtil.getInstance().turnStarAuthMode(
                                                            true);
                                                } else {
                                                    CldModeUtils
                                                            .showToast(R.string.common_network_abnormal);
                                                }

                                            }
                                        });

                            } else {
                                enterMsgDetail(curMsg);
                            }
                            break;
                        default:
                            enterMsgDetail(curMsg);
                            break;
                        }

                    }

                }
            }
        }
    }

    /**
     * 下拉布局控制类
     * 
     */
    private class MsgListDownListener implements HFExpandableListWidget.OnPullGestureListener {
        /**
         * Pull started: shows the arrow, flips it with mArrowAnim and asks the user to release to
         * refresh.
         */
        @Override
        public void onBegin(View view) {
            initHeaderView(view);
            if (lblDown != null && imgDown != null) {
                imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
                ((ImageView) imgDown.getObject()).startAnimation(mArrowAnim);
                lblDown.setText(getResources().getString(R.string.release_to_refresh));
            }
        }

        @Override
        public void onFinish(View view) {
            // Pull ended without a refresh: the arrow is unflipped and the pull-down hint
            // restored.
            initHeaderView(view);
            if (lblDown != null && imgDown != null) {
                imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
                ((ImageView) imgDown.getObject()).clearAnimation();
                lblDown.setText("下拉刷新");
            }
        }

        @Override
        public void onFlingStop(View view) {
        }

        @Override
        public void onRefresh(View view) {
            // Switches the header to a spinning loading image and starts a reload. The enterprise
            // tab goes back to page 1 and calls initMessageData(true). The system tab loads from
            // the first message's id, or does a full initData when the list is empty. The result
            // message handler then calls uninitHeaderView.
            initHeaderView(view);
            if (lblDown != null && imgDown != null) {
                lblDown.setText(getResources().getString(R.string.loading));
                ((ImageView) imgDown.getObject()).clearAnimation();
                imgDown.setImageDrawable(HFModesManager.getDrawable(41760));
                ((ImageView) imgDown.getObject()).startAnimation(mLoadingAnim);
                if (messageAdapter != null) {
                    // The return value is unused; only getHeaderMessage is used below.
                    messageAdapter.getHeaderMsg();
                    CldKMessageEnity item = messageAdapter.getHeaderMessage();
                    if (msgSwitch) {
                        // Resetting to page 1 keeps getGroupData's footer rule in line with a list
                        // that now holds only the first page again.
                        currentPage = 1;
                        CldKMessageUtil.getInstance().initMessageData(true);
                    } else {
                        if (item != null) {
                            CldKMessageUtil.getInstance().downLoadingDeal(item.getMessageId());
                        } else {
                            CldKMessageUtil.getInstance().initData();
                        }
                    }
                }
            }

        }

        @Override
        public void onTouchScroll(View view, int position) {
        }
    }

    /**
     * 上拉布局控制类
     */
    private class MsgListUpListener implements HFExpandableListWidget.OnPullGestureListener {
        @Override
        public void onBegin(View view) {
            // Footer counterpart of the header's pull start: flips the footer arrow and shows the
            // release hint.
            initFooterView(view);
            if (lblUp != null && imgUp != null) {
                lblUp.setText(getResources().getString(R.string.release_to_refresh));
                imgUp.setImageDrawable(HFModesManager.getDrawable(44260));
                ((ImageView) imgUp.getObject()).startAnimation(mArrowAnim);
            }
        }

        @Override
        public void onFinish(View view) {
            initFooterView(view);
            if (lblUp != null && imgUp != null) {
                lblUp.setText(getResources().getString(R.string.pullup_to_load));
                imgUp.setImageDrawable(HFModesManager.getDrawable(44260));
                ((ImageView) imgUp.getObject()).clearAnimation();
            }
        }

        @Override
        public void onFlingStop(View view) {
        }

        @Override
        public void onRefresh(View view) {
            // Starts loading the next page with the footer spinner. The result message handler
            // then calls uninitFooterView.
            initFooterView(view);
            if (lblUp != null && imgUp != null) {
                lblUp.setText(getResources().getString(R.string.loading));
                ((ImageView) imgUp.getObject()).clearAnimation();
                imgUp.setImageDrawable(HFModesManager.getDrawable(41760));
                ((ImageView) imgUp.getObject()).startAnimation(mLoadingAnim);

                if (msgSwitch) {
                    // The page number rises before the request and is never lowered on failure.
                    // For example, going from 1 to 2 means the footer stays only once msgLst
                    // reaches 20.
                    currentPage++;
                    CldKMessageUtil.getInstance().upLoadingDeal();
                } else {
                    // The system tab has no paging. Posting UP_DATA_SUCCESSED straight away makes
                    // the handler refresh from the cache and reset the footer.
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_M8_UP_DATA_SUCCESSED, null, null);
                }
            }
        }

        @Override
        public void onTouchScroll(View view, int position) {
        }
    }
    /**
     * 删除消息
     * 只提供系统消息删除功能
     * 
     */
    private class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {

        /**
         * Deletion applies to system messages only. An index outside messageLst, a null entry or
         * the enterprise tab returns without a prompt. After confirmation, deleteMessage reports 0
         * with a success toast and a refresh. 10001 shows the network toast, and any other code
         * the server toast.
         */
        @Override
        public void onItemLongClick(View view, boolean isSelected, int postion, int id) {
            if (messageAdapter.messageLst == null || postion < 0
                    || postion >= messageAdapter.messageLst.size()) {
                return;
            }
            final CldKMessageEnity msg = messageAdapter.messageLst.get(postion);
            if (msg == null || msgSwitch) {
                return;
            }
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确定删除此条消息?",
                    "确定", "取消", new CldPromptDialog.PromptDialogListener() {
                        @Override
                        public void onSure() {
                            // A progress dialog is shown only for messages with a positive kuid;
                            // the callback closes it only if one is showing.
                            if (msg.getKuid() > 0) {
                                CldProgress.showProgress("删除中...");
                            }

                            CldKMessageUtil.getInstance().deleteMessage(msg, new ICldResultListener() {
                                @Override
                                public void onGetResult(int errCode) {
                                    if(CldProgress.isShowProgress()){
                                        CldProgress.cancelProgress();
                                    }
                                    if (errCode == 0) {
                                        ToastDialog.showToast(getContext(), "删除成功");
                                        // If the deletion left the history empty, refreshData
                                        // switches to the empty state.
                                        refreshData();
                                    } else if (errCode == 10001) {
                                        Toast.makeText(getContext(), R.string.common_network_abnormal,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), R.string.common_server_abnormal,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onCancel() {
                        }
                    });


        }
    }

}
