/*
 * Shows the detail of one message and lets the user act on it: waybill, freight and dispatch
 * notices, fleet invitations and fleet-exit notices, with joining or refusing a fleet or planning
 * a route to a dispatch point. onInit copies all data from the launching intent into fields and
 * binds widgets from the Y30 layout. setMsgDetail then picks from msgType which layers, labels and
 * buttons are visible, and refreshDatas applies a cached join or refuse state for
 * enterprise_msg_id. Taps go through HMIOnCtrlClickListener to joinGroup, refuseJoin or startNavi;
 * join and refuse results arrive in callbacks that update the same widgets, and route-plan results
 * arrive in HMIOnMessageListener.
 */
package com.belbetra.hy.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.hy.util.CldDeliUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.HashMap;
import java.util.List;

/**
 * 消息详情界面
 */
public class CldModeY30 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    
    /**
     * Widget ids passed to bindControl and returned by sender.getId() in HMIOnCtrlClickListener;
     * they must stay distinct for the switch there to route taps to the right action.
     */
    private static final int   WIDGET_ID_BTN_BACK            = 1;
    
    /**
     * The collection id is bound to the btnCollection widget and acts as the join button, NOAGREEN
     * is bound to btnShare and acts as the refuse button, and START triggers route calculation.
     */
    private static final int   WIDGET_ID_BTN_COLLECTION      = 2;
    private static final int   WIDGET_ID_BTN_NOAGREEN        = 3;
    private static final int   WIDGET_ID_BTN_START           = 4;

    private static final int   WIDGET_ID_LAY_START           = 5;
    
    /**
     * Layers found by name in initLayers; setMsgDetail and showHideLay show either layMyNews or
     * layUpdate, and show layStart and layToolbar only for certain message types.
     */
    private HFLayerWidget      layStart;
    private HFLayerWidget      layToolbar;
    private HFLayerWidget      layUpdate;
    private HFLayerWidget      layMyNews;
    /**
     * Join and refuse buttons; they are hidden together once a join or refuse succeeds, or when
     * the cache already records an answer.
     */
    private HFButtonWidget     btnCollection;
    private HFButtonWidget     btnShare;
    private HFLabelWidget      lblTitle;
    /**
     * Status label, hidden in initControls and shown only with the already-joined or
     * already-refused text.
     */
    private HFLabelWidget      lblCollection1;
    private HFLabelWidget      lblName1;
    private HFLabelWidget      lblKwords1;
    private HFLabelWidget      lblDistance1;
    /**
     * Several labels are bound under layout names that differ from their fields: lb_default is
     * lblContent1, lblcommpanyname is lblContent2 and lb_joingroup is lblContent.
     */
    private HFLabelWidget      lb_default;
    private HFLabelWidget      lb_joingroup;
    private HFLabelWidget      lblcommpanyname;
    private HFLabelWidget      lblName;
    private HFLabelWidget      lblDistance;
    private HFLabelWidget      lblKwords;
    private HFLabelWidget      lblTime;
    private HFImageWidget      imgSLine3;
    
    /**
     * These defaults are replaced in initDatas by intent extras; getStringExtra returns null for
     * an absent extra, so the fields may hold null after onInit.
     */
    private String             companyName           = "";
    private String             mobileNumber          = "";
    private String             motorcadeName         = "";
    private String             lockId                = "";
    private String             code                  = "";
    /**
     * Parsed from lockId each time joinGroup runs and read again in the join callback; a value
     * above zero selects the confirm-first paths.
     */
    private int                mlockid               = 0;
    /**
     * Selects the layout branch in setMsgDetail; 0 or an unmatched value leaves the widgets as
     * initControls set them.
     */
    private int                msgType               = 0;
    private String             poiName;
    private String             poiAddress;
    private String             taskId;
    private int                waybillCount;
    private String             msgTitle;
    private String             msgTime;
    private String             keyCode;
    private String             corpId;
    private String             dispatchCorpName;
    private String             dispatchContent;
    private long               messageid;
    
    /**
     * One listener instance is shared by all four bound buttons and tells them apart by widget id.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    /**
     * enterprise_msg_time and msgTime are read from the same extra; the first decides lblTime
     * visibility in initControls, the second also fills lblKwords1 in setMsgDetail.
     */
    private String             enterprise_msg_time   = null;
    private String             enterprise_msg_content= null;
    private long               enterprise_msg_id     = 0;
    /**
     * Invite code sent with join and refuse requests; when the intent lacks it, joinGroup or
     * refuseJoin fill it from CldShareParse's enterprise map and keep it for later taps.
     */
    private String             inviteCode            = null;
    /**
     * Destination for dispatch messages: kcode holds the point converted from keyCode and
     * poiX/poiY copy it, so both stay 0 unless msgType is 1006 and the conversion yields a point.
     */
    private HPDefine.HPWPoint kcode;
    private long                poiX                  = 0;
    private long                poiY                  = 0;
    /**
     * Tap handler for layStart: builds a POI from the stored name, address and coordinates,
     * returns to mode A and posts the POI with MSG_ID_DISPATCH_BROWSE_MODE at zero delay.
     */
    View.OnClickListener       onClickListener       = new View.OnClickListener() {
                                                         
        @Override
        public void onClick(View v) {
            CldSearchSpec.CldPoiInfo mPoiSpec = new CldSearchSpec.CldPoiInfo();
            mPoiSpec.name = poiName;
            mPoiSpec.address = poiAddress;
            // poiX goes to longitude and poiY to latitude, the same x/y order startNavi uses for
            // its route point.
            mPoiSpec.location.longitude = poiX;
            mPoiSpec.location.latitude = poiY;
            HFModesManager.returnToMode("A");
            HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_DISPATCH_BROWSE_MODE,
                    mPoiSpec, null, 0);
        }
    };
    
    /**
     * The order matters: intent data must be read before initControls writes it into labels,
     * layers must be found before setMsgDetail toggles them, and refreshDatas runs last so a
     * cached answer hides the buttons that the 1008 branch of setMsgDetail shows.
     */
    @Override
    protected boolean onInit() {
        initDatas();
        initControls();
        initLayers();
        setMsgDetail();
        refreshDatas();
        return super.onInit();
    }
    
    @Override
    protected boolean initControls() {
        // This listener receives the route-plan start, fail and success messages that follow a
        // startNavi calculation.
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection", mClickListener);
        bindControl(WIDGET_ID_BTN_NOAGREEN, "btnShare", mClickListener);
        bindControl(WIDGET_ID_BTN_START, "btnStart", mClickListener);
        
        // getButton takes the numeric id here because these widgets were bound by id with
        // bindControl above; the remaining widgets are looked up by layout name.
        btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);
        btnShare = getButton(WIDGET_ID_BTN_NOAGREEN);
        lblTitle = getLabel("lblTitle");
        lblCollection1 = getLabel("lblCollection1");
        lblName1 = getLabel("lblName1");
        lblDistance1 = getLabel("lblDistance1");
        lblKwords1 = getLabel("lblKwords1");
        
        lb_default = getLabel("lblContent1");
        lblcommpanyname = getLabel("lblContent2");
        lb_joingroup = getLabel("lblContent");
        lblName = getLabel("lblName");
        lblDistance = getLabel("lblDistance");
        lblKwords = getLabel("lblKwords");
        lblTime = getLabel("lblTime");
        
        imgSLine3 = getImage("imgSLine3");
        
        // An empty or absent time hides lblTime instead of leaving a blank line on screen.
        if (TextUtils.isEmpty(enterprise_msg_time)) {
            lblTime.setVisible(false);
        } else {
            lblTime.setVisible(true);
            lblTime.setText(enterprise_msg_time);
        }
        // Stays hidden until refreshDatas or a join or refuse result shows it with a status text.
        lblCollection1.setVisible(false);
        
        lblcommpanyname.setText(companyName);
        // Builds the invitation sentence from the company and fleet names; setMsgDetail later
        // hides this label for types 1001, 1004, 1006, 1010, 1011 and 1012 and shows it for 1008.
        lb_joingroup.setText(companyName + "邀请您加入" + motorcadeName + ",确认通过后您将成为该车队的成员。");
        lb_default.setText(getString(R.string.msg_jointext));
        
        return true;
    }
    
    /**
     * Copies the extras into fields; with no intent the fields keep their declared defaults, and
     * the int and long extras fall back to 0 when absent.
     */
    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            companyName = intent.getStringExtra("companyName");
            mobileNumber = intent.getStringExtra("mobileNumber");
            motorcadeName = intent.getStringExtra("motorcadeName");
            dispatchCorpName = intent.getStringExtra("dispatchCorpName");
            poiName = intent.getStringExtra("poiName");
            lockId = intent.getStringExtra("lockId");
            taskId = intent.getStringExtra("taskId");
            code = intent.getStringExtra("code");
            waybillCount = intent.getIntExtra("waybillCount", 0);
            msgType = intent.getIntExtra("msgType", 0);
            poiAddress = intent.getStringExtra("poiAddress");
            
            enterprise_msg_time = intent.getStringExtra("enterprise_msg_time");
            enterprise_msg_content = intent.getStringExtra("enterprise_msg_content");
            inviteCode = intent.getStringExtra("enterprise_msg_invitecode");
            msgTitle = intent.getStringExtra("enterprise_msg_title");
            msgTime = intent.getStringExtra("enterprise_msg_time");
            keyCode = intent.getStringExtra("keyCode");
            corpId = intent.getStringExtra("enterprise_id");
            dispatchContent = intent.getStringExtra("dispatchContent");
            enterprise_msg_id = intent.getLongExtra("enterprise_msg_id", 0);
            messageid = intent.getLongExtra("messageid", 0);
        }
    }
    
    /**
     * Looks up the cached answer for enterprise_msg_id: 1 shows the already-joined text and 2 the
     * already-refused text, each hiding both buttons and the separator image; any other value
     * changes nothing.
     */
    private void refreshDatas() {
        int msg_id = CldDeliUtil.getJoinStatusFromCach(enterprise_msg_id);
        switch (msg_id) {
            case 1:
                lblCollection1.setVisible(true);
                lblCollection1.setText(getString(R.string.msg_alreadyjoin));
                btnCollection.setVisible(false);
                btnShare.setVisible(false);
                imgSLine3.setVisible(false);
                break;
            case 2:
                lblCollection1.setVisible(true);
                lblCollection1.setText(getString(R.string.msg_alreadyrefuse));
                btnCollection.setVisible(false);
                btnShare.setVisible(false);
                imgSLine3.setVisible(false);
                break;
            default:
                break;
        }
    }
    
    /**
     * Names the layout resource whose widgets initControls and initLayers find by name.
     */
    @Override
    protected String getModeName() {
        return "Y30.lay";
    }
    
    @Override
    protected boolean initLayers() {
        // The four layers are used without null checks here and in setMsgDetail, so the layout has
        // to contain all of these names.
        layStart = getLayer("layStart");
        layToolbar = getLayer("layToolbar");
        layUpdate = getLayer("layUpdate");
        layMyNews = getLayer("layMyNews");
        layStart.setOnClickListener(onClickListener);
        return true;
    }
    
    /**
     * Plans a drive route to poiX/poiY, which are still 0 for every message type except 1006;
     * uiName is left untouched when poiName is empty, and the outcome comes back as route-plan
     * messages to HMIOnMessageListener.
     */
    private void startNavi() {
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
        mHPWPoint.x = poiX;
        mHPWPoint.y = poiY;

        if (!TextUtils.isEmpty(poiName))
            mDestination.uiName = poiName;
        mDestination.setPoint(mHPWPoint);
        CldDriveRouteUtil.calRoute(mDestination);
        
    }
    
    /**
     * Asks for confirmation before sending the refuse request; if no invite code is found even in
     * the shared map, confirming sends nothing.
     */
    private void refuseJoin() {
        CldPromptDialog.createPromptDialog(getContext(), "", "确认不加入车队？", "确认", "取消",
                new CldPromptDialog.PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        HashMap<String, String> map = CldShareParse.getEnterpriseHTTPLocation();
                        // As in joinGroup, an empty invite code is first filled from the shared map,
                        // then the refuse request is sent on this confirm.
                        if (TextUtils.isEmpty(inviteCode)) {
                            inviteCode = map.get("code");
                        }
                        if (!TextUtils.isEmpty(inviteCode)) {
                            CldProgress.showProgress("加载中...");
                            CldKDeliveryAPI.getInstance().unJoinGroup(inviteCode, new ICldResultListener() {
                                
                                @Override
                                public void onGetResult(int errCode) {
                                    // Progress is closed before branching so it disappears on both
                                    // success and error.
                                    CldProgress.cancelProgress();
                                    CldLog.i("--joinGroup--" + errCode);
                                    if (errCode == 0) {
                                        lblCollection1.setVisible(true);
                                        lblCollection1.setText(getString(R.string.msg_alreadyrefuse));
                                        btnCollection.setVisible(false);
                                        btnShare.setVisible(false);
                                        imgSLine3.setVisible(false);
                                        ToastDialog.showToast(getContext(), getString(R.string.msg_alreadyrefuse));
                                        // Records the refusal against enterprise_msg_id so
                                        // refreshDatas shows the refused state when this message
                                        // is opened again.
                                        CldDeliUtil.onUnJoinGroupSuccess(enterprise_msg_id);
                                    } else {
                                        // On a non-zero code the buttons stay visible, so the user
                                        // can retry after dealErrorMsg reports the error.
                                        CldModeUtils.dealErrorMsg(errCode);
                                    }
                                }
                            });
                        }
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
    }
    
    /**
     * Chooses one of four paths from whether the user already has groups and whether lockId parses
     * above zero. Example: with one existing group and lockId "3" it only shows joinTips; with no
     * groups and lockId "0" it calls join(motorcadeName) at once. Without an invite code nothing
     * happens.
     */
    private void joinGroup() {
        // The group list is read at tap time, so the choice uses whatever groups the delivery API
        // holds at that moment.
        List<CldSapKDeliveryParam.CldDeliGroup> deligrouplist = CldKDeliveryAPI.getInstance().getMyGroups();
        mlockid = CldNumber.parseInt(lockId);
        HashMap<String, String> map = CldShareParse.getEnterpriseHTTPLocation();
        // With no invite code, this tap first loads the code from the shared enterprise location
        // map, then the request goes out on the same tap.
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = map.get("code");
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            if (deligrouplist != null && deligrouplist.size() > 0) {
                if (mlockid > 0) {
                    joinTips(motorcadeName);
                } else {
                    join(deligrouplist.get(0).groupName);
                }
            } else {
                if (mlockid > 0) {
                    notjoinTips();
                } else {
                    join(motorcadeName);
                }
            }
        }
    }
    
    /**
     * Confirm-first path for a locked invite when the user has no group: the dialog warns that
     * only one enterprise fleet is allowed, and only its confirm button calls join.
     */
    private void notjoinTips() {
        String title = "加入" + motorcadeName + "后将不能加入其他企业车队";
        String content = companyName + "只允许您同时加入一个企业车队";
        
        CldPromptDialog.createPromptDialog(getContext(), title, content, "加入", "取消",
                new CldPromptDialog.PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        join(motorcadeName);
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
    }
    
    /**
     * Shown when the user already belongs to a group; confirming sends no join request but opens
     * the F4A mode instead.
     */
    private void joinTips(String name) {
        String title = "加入" + name + "车队时要先退出其他企业车队，确认要加入" + name + "车队？";
        String content = companyName + "只允许您同时加入一个企业车队";
        
        CldPromptDialog.createPromptDialog(getContext(), title, content, "继续加入", "取消",
                new CldPromptDialog.PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        HFModesManager.addMode(CldNaviCtx.getClass("F4A"));
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
    }
    
    /**
     * Sends the join request with the current inviteCode and updates the screen from the result
     * code.
     */
    private void join(final String groupName) {
        CldProgress.showProgress("加载中...");
        CldKDeliveryAPI.getInstance().joinGroup(inviteCode, new ICldResultListener() {
            
            @Override
            public void onGetResult(int errCode) {
                CldLog.i("--joinGroup--" + errCode);
                // Progress is closed first so it disappears whatever the result code is.
                CldProgress.cancelProgress();
                switch (errCode) {
                    // On result 1301 the group list is read again: with a lock id above zero, an
                    // existing group leads to joinTips and no group to a failure toast; without
                    // one, the first group's corpName replaces companyName, so the joinTips
                    // content names that company, and joinTips always follows.
                    case 1301:{
                        List<CldSapKDeliveryParam.CldDeliGroup> deligrouplist = CldKDeliveryAPI.getInstance().getMyGroups();
                        
                        if (mlockid > 0) {
                            if (deligrouplist != null && deligrouplist.size() > 0) {
                                joinTips(motorcadeName);
                            }else{
                                ToastDialog.showToast(getContext(), "加入车队失败");
                            }
                        } else {
                            if (deligrouplist != null && deligrouplist.size() > 0) {
                                companyName = deligrouplist.get(0).corpName;
                            }
                            joinTips(motorcadeName);
                        }
                    }
                    break;
                    // Success shows the joined state and records it for refreshDatas, then
                    // requests the auth store list; the display refresh message is broadcast only
                    // when that second request returns 0.
                    case 0: {
                        lblCollection1.setVisible(true);
                        lblCollection1.setText(getString(R.string.msg_alreadyjoin));
                        btnCollection.setVisible(false);
                        btnShare.setVisible(false);
                        imgSLine3.setVisible(false);
                        CldModeUtils.showToast(getString(R.string.msg_joinsuccess));
                        CldDeliUtil.onJoinGroupSuccess(enterprise_msg_id);
                        CldKDeliveryAPI.getInstance().requestAuthStoreList(new ICldResultListener() {
                            @Override
                            public void onGetResult(int errcode) {
                                if (errcode == 0) {
                                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_DISPLAY_REFRESH, null, null);
                                }
                            }
                        });
                    }
                        break;
                    default:
                        break;
                }
                // Every result code, including 0 and 1301, is handed to dealErrorMsg after the
                // switch.
                CldModeUtils.dealErrorMsg(errCode);
            }
        });
    }
    
    /**
     * Fills the shared company and time labels, then lays out the screen by msgType: 1001, 1004,
     * 1011 and 1012 go through showHideLay, while 1006, 1008 and 1010 are set up inline.
     */
    private void setMsgDetail() {
        if (!TextUtils.isEmpty(companyName)) {
            lblcommpanyname.setText(companyName);
        }
        if (!TextUtils.isEmpty(msgTime)) {
            lblTime.setText(msgTime);
            lblKwords1.setText(msgTime);
        }
        switch (msgType) {
            case 1001:
                showHideLay(1001);
                break;
            case 1004:
                showHideLay(1004);
                break;
                // Dispatch message: shows layStart with the POI name, spaced key code and address,
                // hides the join controls and invitation label, and refreshPosition(true) pulls
                // the content and time labels up into the invitation label's space.
                case 1006:{
                    String kCodeStr = CldRouteUtil.cld2KcodeWithSpace(keyCode);
                    refreshPosition(true);
                    layMyNews.setVisible(true);
                    layUpdate.setVisible(false);
                    
                    btnCollection.setVisible(false);
                    btnShare.setVisible(false);
                    layStart.setVisible(true);
                    layToolbar.setVisible(false);
                    lb_joingroup.setVisible(false);
                    lblTitle.setText("调度消息");
                    lblName.setText(poiName);
                    lblKwords.setText(kCodeStr);
                    lblDistance.setText(poiAddress);
                    lb_default.setText(dispatchContent);
                    
                    // The converted point is the only source of poiX/poiY, which both startNavi
                    // and the layStart tap read.
                    if (!TextUtils.isEmpty(keyCode)) {
                        kcode = CldCoordUtil.kcodeToCLD(keyCode);
                    } else {
                        // With no keyCode, no point is converted.
                        kcode = null;
                    }
                    if (kcode != null) {
                        poiX = kcode.x;
                        poiY = kcode.y;
                    }
                }
                break;
            // Invitation: the only branch that shows the join and refuse buttons, the toolbar and
            // the invitation text; refreshDatas may hide the buttons again right after.
            case 1008:
                layMyNews.setVisible(true);
                layUpdate.setVisible(false);
                layStart.setVisible(false);
                btnCollection.setVisible(true);
                btnShare.setVisible(true);
                layToolbar.setVisible(true);
                lblTitle.setText("加入车队");
                lb_joingroup.setVisible(true);
                break;
            // Fleet-exit notice with every button and the toolbar hidden; a null fleet name is
            // turned into an empty string so the sentence does not contain the word null.
            case 1010:
                layMyNews.setVisible(true);
                layUpdate.setVisible(false);
                lb_joingroup.setVisible(false);
                btnCollection.setVisible(false);
                btnShare.setVisible(false);
                layStart.setVisible(false);
                layToolbar.setVisible(false);
                
                lblTitle.setText("退出车队");
                if (TextUtils.isEmpty(motorcadeName)) {
                    motorcadeName = "";
                }
                lb_default.setText("您已退出" + motorcadeName + "。(由马蹄圈解除关系，如有疑问请联系企业管理员。");
                break;
            case 1011:
                showHideLay(1011);
                break;
            case 1012:
                showHideLay(1012);
                break;
            default:
                break;
        }
    }
    
    /**
     * Moves lb_default and lblTime vertically by lb_joingroup's height, up for true and down for
     * false; the shown code passes only true, for types 1001, 1004 and 1006, closing the gap left
     * by the hidden invitation label.
     */
    private void refreshPosition(boolean flag) {
        if (flag) {
            CldModeUtils.moveWidgetY(-lb_joingroup.getBound().getHeight(), true, false, lb_default,
                    lblTime);
            
        } else {
            CldModeUtils.moveWidgetY(lb_joingroup.getBound().getHeight(), true, false, lb_default,
                    lblTime);
        }
    }
    
    /**
     * Hides the invitation label, both buttons, layStart and the toolbar first, then picks a layer
     * per type: 1001 and 1004 use layMyNews with the content moved up, 1011 and 1012 use
     * layUpdate. Example: taskId "T7" with waybillCount 3 gives content beginning 收到运货单T7(共3个送货点).
     */
    private void showHideLay(int msgType) {
        lb_joingroup.setVisible(false);
        btnCollection.setVisible(false);
        btnShare.setVisible(false);
        layStart.setVisible(false);
        layToolbar.setVisible(false);
        
        switch (msgType) {
            case 1001:
                refreshPosition(true);
                layMyNews.setVisible(true);
                layUpdate.setVisible(false);
                lblTitle.setText("运货单消息");
                String strContent = "收到运货单" + taskId + "(共" + waybillCount + "个送货点)";
                lb_default.setText(strContent
                        + ",在地图主页或者  ”更多-货车服务“ 中点击”运货单“ 入口，查看运货单详情。");
                break;
            case 1004:
                refreshPosition(true);
                layMyNews.setVisible(true);
                layUpdate.setVisible(false);
                lblTitle.setText("货运消息");
                lb_default.setText(dispatchContent);
                break;
            case 1011:
                layMyNews.setVisible(false);
                layUpdate.setVisible(true);
                lblTitle.setText("更新运货单");
                lblDistance1.setText("运货单" + taskId + "已更新");
                lblName1.setText(companyName);
                break;
            case 1012:
                layMyNews.setVisible(false);
                layUpdate.setVisible(true);
                lblTitle.setText("取消运货单");
                lblDistance1.setText("运货单" + taskId + "已取消");
                lblName1.setText(companyName);
                break;
            default:
                break;
        }
    }
    
    /**
     * Routes taps on the four bound widgets by id; join and refuse first check network
     * connectivity and show a network-error toast instead when offline.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_COLLECTION:
                    if (CldPhoneNet.isNetConnected()) {
                        joinGroup();
                    }else{
                        ToastDialog.showToast(getContext(), getString(R.string.common_network_abnormal));
                    }
                    
                    break;
                case WIDGET_ID_BTN_NOAGREEN:
                    if (CldPhoneNet.isNetConnected()) {
                        refuseJoin();
                    }else{
                        ToastDialog.showToast(getContext(), getString(R.string.common_network_abnormal));
                    }
                    break;
                
                case WIDGET_ID_BTN_START:
                    startNavi();
                    
                    break;
                
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Reacts to route planning started by startNavi: start and failure show toasts, while success
     * closes progress and enters navigation.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                    CldUiRouteUtil.showCalStartToast(CldModeY30.this);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL: // 规划失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                    // Success is acted on only while getActivity returns an activity; otherwise
                    // the message is ignored.
                    if (getActivity() != null) {
                        CldProgress.cancelProgress();
                        CldModeUtils
                                .enterNaviGationMode(1);
                        CldGuideCommentUtils.addRecodeTimes();
                    }
                    break;
                default:
                    break;
            }
            
        }
        
    }
    
    /**
     * Progress-listener callback: when the progress is cancelled, route planning is cancelled
     * through CldDriveRouteUtil.
     */
    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
    }
    
}
