/*
 * Keeps two in-memory message lists for a message center and reports each load or page result to
 * the UI as HFModesManager message IDs. The system list is filled from CldKMiMessageAPI and
 * guarded by locking on the list itself. The enterprise list is filled from CldKMessageAPI and
 * paged from an anchor (lastid/lasttime) taken from its first or last entry. While the account is
 * logged in, a timer polls for new messages every 30 seconds, saves them to history and passes
 * them to CldTmsMessageManager. Pushed messages that arrive while the app is in the background are
 * also appended as JSON lines to a cache file, which readOutReceiveData later merges into storage.
 * TMS commands are turned into one status bar notification, label text or a detail-mode intent,
 * and clicks are routed to the matching screen.
 */
package com.belbetra.cm.util.ucenter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.ucenter.mode.CldModeM8;
import com.belbetra.cm.ui.ucenter.mode.CldModeM84;
import com.belbetra.cm.ui.ucenter.mode.CldModeM8_S;
import com.belbetra.cm.ui.ucenter.mode.CldModeY12;
import com.belbetra.cm.ui.ucenter.mode.CldModeY13;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared instance from getInstance holds all of the state below. The lint suppression covers
 * the two SimpleDateFormat instances at the end, which format in the default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
public class CldKMessageUtil {
    
    private static final String TAG = "CldModeM8_S";
    
    /**
     * Directory for the background cache file CldMsgCach.cld. The constructor creates it, so
     * dealMessageArrived only has to create the file itself.
     */
    private String msgCachDir = CldNaviCtx.getAppPath() + "/Cldcach/";
    
    /**
     * Created on the first getInstance call. The null check and the creation run without any lock.
     */
    private static CldKMessageUtil cldKMessageUtil;
    
    /**
     * Anchor message id for enterprise paging. getEnterpriseMessage, downLoadingDealMsg and
     * pullUpDealMsg set it from the enterprise list and pass it to recNewMessageHistory or
     * recOldMessageHistory. lasttime below holds the matching download time.
     */
    private long lastid;
    
    private long lasttime;
    
    /**
     * Polling timer owned by startRecMsg. Each call to startRecMsg cancels the existing timer
     * before making a new one, so this instance runs at most one polling task.
     */
    private Timer recMsgTimer;
    
    /**
     * System messages from CldKMiMessageAPI. initData and downLoadingDeal keep this list at no
     * more than 100 entries. Writers and getMessageHistory lock on this list object.
     */
    private List<CldKMessageEnity> lstOfMsgHistory = new ArrayList<CldKMessageEnity>();
    
    /**
     * Enterprise messages from CldKMessageAPI. initMessageData replaces the whole contents; the
     * paging methods add their results to the end.
     */
    private List<CldKMessage> lstOfMessageHistory = new ArrayList<CldKMessage>();
    
    /**
     * Message recorded from a notification click by setNotifiClickMessage. It stays set until
     * resetNotifiClickMessage clears it.
     */
    private CldKMessageEnity clickNotifiMessage;
    
    /** 消息类型 */
    private int messageType = 0x63;
    
    /**
     * Page size sent with every enterprise history request in this class.
     */
    private int count = 10;
    
    private static final int MAX_LENGTH = 100;
    
    /**
     * Intent extra keys that parseMsgData fills for the Y30 detail mode. MSG_SWITCH is the boolean
     * extra that checkEnterpriseMsg sets on the CldModeM8_S intent.
     */
    public static final String ENTERPRISE_ID = "enterprise_id";
    
    public static final String MSG_SWITCH = "msg_switch";
    
    public static final String ENTERPRISE_MSG_ID = "enterprise_msg_id";
    
    public static final String ENTERPRISE_MSG_NAME = "companyName";
    
    public static final String ENTERPRISE_MSG_INVITECODE = "enterprise_msg_invitecode";
    
    public static final String ENTERPRISE_MSG_TITLE = "enterprise_msg_title";
    
    public static final String ENTERPRISE_MSG_TIME = "enterprise_msg_time";
    
    /** 通知的msgkey */
    public static String NOTIFICATION = "notification";
    
    /**
     * Store count from the last new-task command (type 1001) handled by setMsgShowText or
     * parseMsgData. parseMsgData sends this field, not its own parameter, as the waybillCount
     * extra.
     */
    private int waybillCount;
    
    /**
     * Returns the shared instance. The first call also runs the constructor, which prepares the
     * cache directory.
     */
    public static CldKMessageUtil getInstance() {
        if (cldKMessageUtil == null) {
            cldKMessageUtil = new CldKMessageUtil();
        }
        return cldKMessageUtil;
    }
    
    /**
     * mkdirs also creates any missing parent directories under the app path. This lets the later
     * createNewFile in dealMessageArrived work with a single call.
     */
    private CldKMessageUtil() {
        File file = new File(msgCachDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    /**
     * Nothing is scheduled unless the account is logged in. When it is not logged in, an already
     * running timer is left as it is.
     */
    public void startRecMsg() {
        if (CldKAccountAPI.getInstance().isLogined()) {
            if (recMsgTimer == null) {
                recMsgTimer = new Timer();
            } else {
                // A cancelled Timer cannot accept new tasks, so a fresh one replaces it. Repeated
                // calls therefore restart polling instead of adding more polling tasks.
                recMsgTimer.cancel();
                recMsgTimer = new Timer();
            }
            // The first poll runs 1 second after scheduling and later polls follow every 30
            // seconds on the timer's own thread. Each poll hands its result to the listener below.
            recMsgTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    
                    CldKMessageAPI.getInstance().recCldKMessage(0, -1, -1,
                            new CldKMessageAPI.ICldKMessageListener() {
                                
                                @Override
                                public void onGetMessageListResult(int errCode,
                                        List<CldKMessage> list) {
                                    // Non-zero error codes are dropped without notice, and the
                                    // next tick asks again.
                                    if (errCode == 0) {
                                        handMsgDeal(list);
                                    }
                                }
                            });
                }
            }, 1000L, 30000L);
        }
    }
    
    /**
     * Because size() >= 0 is true for any list, every non-null result is processed, an empty one
     * included. Messages are saved to history before the count refresh is broadcast and before the
     * TMS manager handles them.
     */
    private void handMsgDeal(List<CldKMessage> list) {
        if (null != list && list.size() >= 0) {
            // 打印收到消息的大小
            CldLog.d("msg", "rec msg size=" + list.size());
            CldKMessageAPI.getInstance().saveMessageToHistory(list);// 保存到历史消息
            sendRecNewUpdateMessage();
            CldTmsMessageManager.getInstance().handleTmsMsg(list);
        }
    }
    
    /** user账户消息初始化 */
    public void initData() {
        // 先读出接到的消息，保存到本地
        readOutReceiveData();
        // readOutReceiveData runs first, so messages cached while the app was in the background
        // are in storage before the history is requested. In the callback the list is rebuilt
        // under its lock, and INIT_DATA_SUCCESS or INIT_DATA_FAILED is sent with the API error
        // code.
        CldKMiMessageAPI.getInstance().initMessageHistroy(100,
                new CldKMiMessageAPI.ICldMiMessageHistoryListener() {
                    
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onGetMessageHistory(int errCode,
                            List<CldKMessageEnity> lstOfMsg) {
                        if (null != lstOfMsgHistory) {
                            synchronized (lstOfMsgHistory) {
                                lstOfMsgHistory.clear();
                                int templength;
                                if (null != lstOfMsg && lstOfMsg.size() > 0) {
                                    // A result longer than 100 keeps only its first 99 entries,
                                    // because the end index of subList is exclusive. For example,
                                    // 150 entries give 99, while exactly 100 keeps all 100.
                                    if (lstOfMsg.size() > 100) {
                                        templength = 99;
                                        lstOfMsgHistory.addAll(
                                                lstOfMsg.subList(0, templength));
                                    } else {
                                        lstOfMsgHistory.addAll(lstOfMsg);
                                    }
                                }
                                // Success is judged by the contents of the rebuilt list, not by
                                // errCode. A non-empty list with a non-zero code still reports
                                // success and carries that code.
                                List<CldKMessageEnity> lstOfTemp = getMessageHistory();
                                if (null != lstOfTemp && lstOfTemp.size() > 0) {
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_SUCCESS,
                                            errCode, null);
                                } else {
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_FAILED,
                                            errCode, null);
                                }
                                sendRecNewUpdateMessage();
                            }
                        } else {
                            // Without a list, failure is reported with the fixed code 10005
                            // instead of the API's code.
                            HFModesManager.sendMessage(null,
                                    CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_FAILED,
                                    10005, null);
                        }
                    }
                });
    }
    
    /** user账户消息初始化 */
    public void initMessageData(final boolean pullDown) {
        
        CldKMessageAPI.getInstance().initMessageHistory(messageType, count,
                new CldKMessageAPI.ICldKMessageListener() {
                    
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onGetMessageListResult(int errCode,
                            List<CldKMessage> lstOfMsg) {
                        CldLog.i("---result-" + errCode);
                        // An error code or an empty result reports INIT_DATA_FAILED, whatever the
                        // value of pullDown.
                        if (errCode == 0 && null != lstOfMsg
                                && lstOfMsg.size() > 0) {
                            if (null != lstOfMessageHistory) {
                                lstOfMessageHistory.clear();
                                lstOfMessageHistory.addAll(lstOfMsg);
                            }
                            List<CldKMessage> lstOfTemp = getMsgHistory();
                            if (null != lstOfTemp && lstOfTemp.size() > 0) {
                                if (pullDown) {
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_SUCCESSED,
                                            errCode, null);
                                } else {
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_SUCCESS,
                                            errCode, null);
                                }
                            } else {
                                if (pullDown) {
                                    // Error 23001 is reported as "no more data" instead of as a
                                    // failure.
                                    if (errCode == 23001) {
                                        HFModesManager.sendMessage(null,
                                                CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_NO_MORE,
                                                errCode, null);
                                    } else {
                                        HFModesManager.sendMessage(null,
                                                CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_FAILED,
                                                errCode, null);
                                    }
                                    
                                } else {
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_FAILED,
                                            errCode, null);
                                }
                            }
                            sendRecNewUpdateMessage();
                        } else {
                            HFModesManager.sendMessage(null,
                                    CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_FAILED,
                                    errCode, null);
                        }
                    }
                });
    }
    
    /**
     * 获取最新消息
     * 
     */
    public void getEnterpriseMessage() {
        List<CldKMessage> listMessages = getMsgHistory();
        // Every pass of the loop reads element 0, so afterwards lastid and lasttime hold the first
        // entry's id and download time. An empty list skips the loop and keeps the anchor from an
        // earlier call.
        for (int i = 0; i < listMessages.size(); i++) {
            CldLog.i(TAG, "-messageid-" + listMessages.get(0).messageid);
            lastid = listMessages.get(0).messageid;
            lasttime = listMessages.get(0).downloadtime;
        }
        CldKMessageAPI.getInstance().recNewMessageHistory(messageType, count,
                lastid, lasttime, new CldKMessageAPI.ICldKMessageListener() {
                    
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onGetMessageListResult(int errCode,
                            List<CldKMessage> list) {
                        // New messages are added after the existing entries. getMessageHistoryData
                        // then reports success, because the list is now non-empty. An error or an
                        // empty result sends MSG_ID_M8_NO_INIT with the error code instead.
                        if (errCode == 0 && null != list && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                CldLog.i(TAG, "-list-" + list.get(i).title);
                            }
                            if (null != lstOfMessageHistory) {
                                lstOfMessageHistory.addAll(list);
                            }
                            getMessageHistoryData(list, errCode);
                            
                        } else {
                            HFModesManager.sendMessage(null,
                                    CldModeUtils.CLDMessageId.MSG_ID_M8_NO_INIT, errCode, null);
                        }
                        
                    }
                });
    }
    
    /**
     * 处理获取最新消息的工作
     * 
     * @param lstOfMsg
     *            消息列表
     * 
     * @param errCode
     *            获取消息是否成功
     */
    public void getMessageHistoryData(List<CldKMessage> lstOfMsg, int errCode) {
        List<CldKMessage> lstOfTemp = getMsgHistory();
        if (null != lstOfTemp && lstOfTemp.size() > 0) {
            HFModesManager.sendMessage(null,
                    CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_SUCCESS, errCode, null);
        } else {
            HFModesManager.sendMessage(null,
                    CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_FAILED, errCode, null);
        }
        sendRecNewUpdateMessage();
        
    }
    
    /**
     * 处理获取最新消息的工作
     * 
     * @param messageId
     *            获取维护的messageid
     */
    public void downLoadingDeal(String messageId) {
        // Fetches system messages relative to messageId and inserts them at the front of the
        // system list, trimming older entries to stay under 100. DOWN_DATA_SUCCESSED is sent after
        // every callback, even on failure, so listeners must read the result from the error code
        // argument.
        CldKMiMessageAPI.getInstance().downMessageHistory(messageId, 10,
                new CldKMiMessageAPI.ICldMiMessageHistoryListener() {
                    
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onGetMessageHistory(int errCode,
                            List<CldKMessageEnity> lstOfMsg) {
                        if (null != lstOfMsg && lstOfMsg.size() > 0
                                && null != lstOfMsgHistory) {
                            synchronized (lstOfMsgHistory) {
                                // Trim example: 95 stored plus 10 new gives 105, so disSize is 5.
                                // subList(0, 95 - 5 - 1) keeps the first 89 old entries, and the
                                // list ends up as 10 new + 89 old = 99.
                                int afterAddSize = lstOfMsgHistory.size()
                                        + lstOfMsg.size();
                                if (afterAddSize > 100) {
                                    int disSize = afterAddSize - 100;
                                    List<CldKMessageEnity> lstOfTemp = new ArrayList<CldKMessageEnity>();
                                    // The kept entries are copied out before clear because subList
                                    // returns a view backed by this same list.
                                    lstOfTemp.addAll(lstOfMsgHistory.subList(0,
                                            lstOfMsgHistory.size() - disSize
                                                    - 1));
                                    lstOfMsgHistory.clear();
                                    lstOfMsgHistory.addAll(0, lstOfMsg);
                                    lstOfMsgHistory.addAll(lstOfTemp);
                                } else {
                                    lstOfMsgHistory.addAll(0, lstOfMsg);
                                }
                            }
                        }
                        HFModesManager.sendMessage(null,
                                CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_SUCCESSED, errCode,
                                null);
                    }
                });
    }
    
    /**
     * 处理获取最新消息的工作
     * 
     * @param messageId
     *            获取维护的messageid
     */
    public void downLoadingDealMsg(String messageId) {
        // The first enterprise message is the anchor. An empty history leaves the previous lastid
        // and lasttime in place.
        List<CldKMessage> listMessages = getMsgHistory();
        if (listMessages.size() > 0) {
            CldLog.i(TAG, "-messageid-" + listMessages.get(0).messageid);
            lastid = listMessages.get(0).messageid;
            lasttime = listMessages.get(0).downloadtime;
        }
        
        // On success, newer messages are added to the enterprise list. getMessageHistoryData sends
        // INIT_DATA_SUCCESS and a count refresh, and only then is DOWN_DATA_SUCCESSED sent, so
        // listeners receive the messages in that order.
        CldKMessageAPI.getInstance().recNewMessageHistory(messageType, count,
                lastid, lasttime, new CldKMessageAPI.ICldKMessageListener() {
                    
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onGetMessageListResult(int errCode,
                            List<CldKMessage> lstOfMsg) {
                        if (null != lstOfMsg && lstOfMsg.size() > 0
                                && null != lstOfMessageHistory) {
                            lstOfMessageHistory.addAll(lstOfMsg);
                            getMessageHistoryData(lstOfMsg, errCode);
                            HFModesManager.sendMessage(null,
                                    CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_SUCCESSED,
                                    errCode, null);
                        } else {
                            // When the result is empty or missing, 23001 maps to DOWN_NO_MORE.
                            // Every other code maps to DOWN_DATA_FAILED, including 0 with an empty
                            // list.
                            if (errCode == 23001) {
                                HFModesManager.sendMessage(null,
                                        CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_NO_MORE,
                                        errCode, null);
                            } else {
                                HFModesManager.sendMessage(null,
                                        CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_FAILED,
                                        errCode, null);
                            }
                            
                        }
                        
                    }
                });
    }
    
    /**
     * Loads older enterprise messages using the last entry of the list as the anchor. Each loop
     * pass logs element 0 but assigns from the tail, so the effect is the same as one assignment
     * from the last entry. An empty list keeps the previous anchor.
     */
    public void pullUpDealMsg(String messageId) {
        List<CldKMessage> listMessages = getMsgHistory();
        for (int i = 0; i < listMessages.size(); i++) {
            CldLog.i(TAG, "-messageid-" + listMessages.get(0).messageid);
            lastid = listMessages.get(listMessages.size() - 1).messageid;
            lasttime = listMessages.get(listMessages.size() - 1).downloadtime;
        }
        // Older results are added at the end, so the new last entry becomes the anchor for the
        // next pull-up.
        CldKMessageAPI.getInstance().recOldMessageHistory(messageType, count,
                lastid, lasttime, new CldKMessageAPI.ICldKMessageListener() {
                    
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onGetMessageListResult(int errCode,
                            List<CldKMessage> lstOfMsg) {
                        if (null != lstOfMsg && lstOfMsg.size() > 0
                                && null != lstOfMessageHistory) {
                            lstOfMessageHistory.addAll(lstOfMsg);
                            getMessageHistoryData(lstOfMsg, errCode);
                            HFModesManager.sendMessage(null,
                                    CldModeUtils.CLDMessageId.MSG_ID_M8_UP_DATA_SUCCESSED,
                                    errCode, null);
                        } else {
                            // These UP_* IDs mirror downLoadingDealMsg: 23001 means no more data,
                            // and any other empty result counts as a failure.
                            if (errCode == 23001) {
                                HFModesManager.sendMessage(null,
                                        CldModeUtils.CLDMessageId.MSG_ID_M8_UP_NO_MORE,
                                        errCode, null);
                                
                            } else {
                                HFModesManager.sendMessage(null,
                                        CldModeUtils.CLDMessageId.MSG_ID_M8_UP_DATA_FAILED,
                                        errCode, null);
                                
                            }
                            
                        }
                        
                    }
                });
    }
    
    /**
     * 加载历史消息
     */
    public synchronized void upLoadingDeal() {
        if (lstOfMessageHistory.size() > 0) {
            int msgsize = lstOfMessageHistory.size();
            long lastid = lstOfMessageHistory.get(msgsize - 1).messageid;
            long lasttime = lstOfMessageHistory.get(msgsize - 1).downloadtime;
            CldKMessageAPI.getInstance().recOldMessageHistory(messageType,
                    count, lastid, lasttime,
                    new CldKMessageAPI.ICldKMessageListener() {
                        
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void onGetMessageListResult(int errCode,
                                List<CldKMessage> lstOfMsg) {
                            if (null != lstOfMsg && lstOfMsg.size() > 0
                                    && null != lstOfMessageHistory) {
                                lstOfMessageHistory.addAll(lstOfMsg);
                                getMessageHistoryData(lstOfMsg, errCode);
                                HFModesManager.sendMessage(null,
                                        CldModeUtils.CLDMessageId.MSG_ID_M8_UP_DATA_SUCCESSED,
                                        errCode, null);
                            } else {
                                if (errCode == 23001) {
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_M8_UP_NO_MORE,
                                            errCode, null);
                                } else {
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_M8_UP_DATA_FAILED,
                                            errCode, null);
                                }
                                
                            }
                            
                        }
                    });
        } else {
            initData();
        }
    }
    
    public void deleteMessage(final CldKMessageEnity msg,
            final ICldResultListener listener) {
        // A null message reports -1 to the listener at once and sends no request.
        if (null == msg) {
            if (null != listener) {
                listener.onGetResult(-1);
            }
            
            return;
        }
        
        CldKMiMessageAPI.getInstance().deleteMessage(msg.getMessageId(),
                new ICldResultListener() {
                    
                    @Override
                    public void onGetResult(int errCode) {
                        // The listener gets 0 only after local removal, still inside the list
                        // lock. API error codes are passed through unchanged.
                        if (errCode == 0) {
                            // 删除消息成功
                            if (null != lstOfMsgHistory) {
                                synchronized (lstOfMsgHistory) {
                                    for (int i = 0; i < lstOfMsgHistory
                                            .size(); i++) {
                                        // Entries are matched by equals on their messageId, so msg
                                        // does not have to be the same object as the stored entry.
                                        if (msg.getMessageId()
                                                .equals(lstOfMsgHistory.get(i)
                                                        .getMessageId())) {
                                            lstOfMsgHistory.remove(i);
                                        }
                                    }
                                    if (null != listener) {
                                        listener.onGetResult(0);
                                    }
                                }
                            }
                        } else {
                            // 删除消息失败
                            if (null != listener) {
                                listener.onGetResult(errCode);
                            }
                        }
                    }
                });
        
    }
    
    /**
     * Clears the system list before initData reloads it for the new account, then tells
     * CldKMessageAPI to drop its login state. initData's result arrives later, and until then the
     * list stays empty.
     */
    public void onLoginStatusChanged() {
        if (null == lstOfMsgHistory) {
            lstOfMsgHistory = new ArrayList<CldKMessageEnity>();
        }
        synchronized (lstOfMsgHistory) {
            if (lstOfMsgHistory.size() > 0) {
                lstOfMsgHistory.clear();
            }
        }
        initData();
        CldKMessageAPI.getInstance().onLoginOut();
    }
    
    /**
     * Only merges the background cache file. This is the same step that initData runs first.
     */
    public void init() {
        readOutReceiveData();
    }
    
    /**
     * Imports the messages that dealMessageArrived appended while the app was in the background,
     * one JSON object per line. Blank lines and lines that parseJson rejects are skipped. Read
     * errors are logged, and any lines parsed before the error are kept.
     */
    public void readOutReceiveData() {
        File file = new File(msgCachDir + "/CldMsgCach.cld");
        if (file.exists()) {
            List<CldKMessageEnity> lstOfSave = new ArrayList<CldKMessageEnity>();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String temp;
                while ((temp = br.readLine()) != null) {
                    if (!TextUtils.isEmpty(temp)) {
                        CldKMessageEnity tempEnity = CldKMessageEnity.parseJson(
                                temp);
                        if (tempEnity != null) {
                            lstOfSave.add(tempEnity);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (lstOfSave.size() > 0) {
                // Entries already known to CldKMiMessageAPI by id are removed, and i-- re-checks
                // the index that the next entry has moved into. Example: for ids [a, b] with a
                // already known, a is removed and b, now at index 0, is checked next.
                for (int i = 0; i < lstOfSave.size(); i++) {
                    if (null != lstOfSave.get(i)) {
                        if (CldKMiMessageAPI.getInstance().getMessageById(
                                lstOfSave.get(i).getMessageId()) != null) {
                            lstOfSave.remove(i);
                            i--;
                        }
                    }
                }
                
                // The file is deleted after saving, so each cached line is imported only once. If
                // no line parsed, this block is skipped and the file stays on disk.
                CldKMiMessageAPI.getInstance().saveMessage(lstOfSave);
                file.delete();
                // A count refresh is sent only when at least one new message was imported.
                if (lstOfSave.size() > 0) {
                    sendRecNewUpdateMessage();
                }
            }
        }
    }
    
    /**
     * Clears the system list and shuts down both message APIs. The enterprise list, the polling
     * timer and the cached notification objects are left as they are.
     */
    public void uninit() {
        if (null != lstOfMsgHistory) {
            synchronized (lstOfMsgHistory) {
                lstOfMsgHistory.clear();
            }
        }
        CldKMiMessageAPI.getInstance().uninit();
        CldKMessageAPI.getInstance().uninit();
    }
    
    /**
     * Stores a pushed message: a kuid of 0 goes to saveDeviceMessage and any other kuid to
     * saveUserMessage. It then refreshes the counts. When the app is not in the foreground, the
     * message is also appended to the cache file for readOutReceiveData.
     */
    public void dealMessageArrived(Context mContext, CldKMessageEnity msg) {
        if (null != msg) {
            CldLog.d("mimessage", "dealMessageArrived!");
            // 存入数据库
            if (msg.getKuid() == 0) {
                CldKMiMessageAPI.getInstance().saveDeviceMessage(msg);
            } else {
                CldKMiMessageAPI.getInstance().saveUserMessage(msg);
            }
            sendRecNewUpdateMessage();
            // 在后台则保存保存起来，进入程序时再从本地读出
            if (!CldMiPushAPI.isAppOnForeground(mContext)) {
                CldLog.d("mimessage", "not before!save msg to file!");
                // A message whose serialization is empty is not written, so the file gets no blank
                // line from it.
                if (!TextUtils.isEmpty(msg.toJsonString())) {
                    // 保存到本地
                    File file = new File(msgCachDir + "/CldMsgCach.cld");
                    
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // Append mode plus a trailing newline keeps one message per line, the
                        // format that readOutReceiveData reads back. The writer is closed in
                        // finally even if write throws. IO errors are only logged, and the message
                        // has already been stored through the API above.
                        String saveStr = msg.toJsonString() + "\n";
                        FileWriter fw = new FileWriter(file, true);
                        try {
                            fw.write(saveStr);
                        } finally {
                            fw.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    public void dealNotificationClicked(Context context,
            CldKMessageEnity msg) {
        if (null != msg) {
            // In landscape mode, or while navigating, the click is only sent to CldUcenterUiUtils'
            // handler, and the message is not marked as read. Otherwise followAct picks the
            // screen: 2 with "msgdetail" opens CldModeM84 with the message, 3 with a value opens
            // it as a web page, 4 with the starauth values opens Y13 or Y12, and every other case
            // opens M8.
            if (HFModesManager.isLandScapeMode()) {
                CldUcenterUiUtils.getmHandler().sendEmptyMessage(CldUcenterUiUtils.MSG_ID_LAND_CLICK_MSG);
            } else if (CldGuide.isInNaviStatus()) {
                CldUcenterUiUtils.getmHandler().sendEmptyMessage(CldUcenterUiUtils.MSG_ID_NAVI_CLICK_MSG);
            } else {
                CldLog.d("mimessage", "dealNotificationClicked!");
                CldLog.d("mimessage", "act=" + msg.getFollowAct() + ";val="
                        + msg.getFollowActVal());
                long msgKuid = msg.getKuid();
                int followAct = msg.getFollowAct();
                String followActVal = msg.getFollowActVal();
                switch (followAct) {
                    case 2:
                        if ("msgdetail".equals(followActVal)) {// 进入详情
                            Intent intent = new Intent();
                            intent.setClass(context, CldModeM84.class);
                            intent.putExtra("msg", msg);
                            intent.putExtra("isNeedFreshM8", true);
                            HFModesManager.createMode(intent);
                        } else {// 默认跳转到M8
                            turnM8(context, msgKuid);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(followActVal)) {
                            enterH5Activity(msg, 3);
                        } else {
                            turnM8(context, msgKuid);
                        }
                        
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(followActVal)) {
                            if ("starauthsuccess".equals(followActVal)) {
                                turnY13(context);
                            } else if ("starauthfail".equals(followActVal)) {
                                turnY12(context);
                            } else {
                                turnM8(context, msgKuid);
                            }
                        } else {
                            turnM8(context, msgKuid);
                        }
                        break;
                    default:
                        turnM8(context, msgKuid);
                        break;
                }
                // 点击messgae 将其设为已读消息
                CldKMiMessageAPI.getInstance().updateMessageStatus(
                        msg.getMessageId());
            }
        }
    }
    
    /**
     * Opens CldModeM8 with the clicked message's kuid as the msgKuid extra.
     */
    private void turnM8(Context context, long msgKuid) {
        Intent i = new Intent();
        i.putExtra("msgKuid", msgKuid);
        i.setClass(context, CldModeM8.class);
        HFModesManager.createMode(i);
    }
    
    /**
     * Y12 and Y13 both write the same "messagebox" setting. Y12 writes it before creating the
     * mode, Y13 after.
     */
    public void turnY12(Context context) {
        CldSetting.put("messagebox", "messagebox");
        Intent i = new Intent();
        i.putExtra("return", true);// 如果是消息进入星级申请失败界面，因为在首页则直接返回
        i.setClass(context, CldModeY12.class);
        HFModesManager.createMode(i);
    }
    
    public void turnY13(Context context) {
        Intent i = new Intent();
        i.setClass(context, CldModeY13.class);
        HFModesManager.createMode(i);
        CldSetting.put("messagebox", "messagebox");
    }
    
    /**
     * Imports the cache file first, so messages saved in the background are counted. For project
     * type 2, the enterprise unread count is added, using 0x63, the same value as messageType.
     * Example: 3 system plus 120 enterprise gives 123, which is returned as 99.
     */
    public int getNewMessageCount() {
        readOutReceiveData();
        int newCount = CldKMiMessageAPI.getInstance().getNewMessageCount();
        if (CldNvBaseEnv.getProjectType() == 2) {
            int newCorpCount = CldKMessageAPI.getInstance().getUnreadMessageCount(
                    0x63);
            newCount += newCorpCount;
        }
        if (newCount >= 100) {
            newCount = 99;// 未读数量最大显示99；
        }
        return newCount;
    }
    
    public void enterH5Activity(CldKMessageEnity msg, int source) {
        CldBllKLogo.CldWebActivity h5Act = new CldBllKLogo.CldWebActivity();
        h5Act.setTitle(msg.getTitle());
        String tempUrl = msg.getFollowActVal();
        if (!TextUtils.isEmpty(tempUrl) && !tempUrl.trim().startsWith("http://")
                && !tempUrl.trim().startsWith("https://")) {
            tempUrl = "http://" + tempUrl;
        }
        h5Act.setUrl(tempUrl);
        h5Act.setDesc(msg.getDescription());
        CldLog.d("mipush", "msg turn H5");
        CldPopularizeUtil.enterActivity(h5Act, source);
    }
    
    /**
     * Checks only the system list; enterprise messages are not counted here.
     */
    public boolean hasMsg() {
        if (lstOfMsgHistory != null && lstOfMsgHistory.size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取系统消息
     */
    public List<CldKMessageEnity> getMessageHistory() {
        // 从消息中心获取到的消息
        List<CldKMessageEnity> lst = new ArrayList<CldKMessageEnity>();
        if (null != lstOfMsgHistory && lstOfMsgHistory.size() > 0) {
            synchronized (lstOfMsgHistory) {
                lst.addAll(lstOfMsgHistory);
            }
        }
        return lst;
    }
    
    /**
     * 获取企业消息
     */
    public List<CldKMessage> getMsgHistory() {
        // 从消息中心获取到的消息
        List<CldKMessage> lst = new ArrayList<CldKMessage>();
        if (null != lstOfMessageHistory && lstOfMessageHistory.size() > 0) {
            synchronized (lstOfMessageHistory) {
                lst.addAll(lstOfMessageHistory);
            }
        }
        return lst;
    }
    
    /**
     * 向界面发送消息：刷新界面
     */
    public void sendRecNewUpdateMessage() {
        HFModesManager.sendMessage(null,
                CldModeUtils.CLDMessageId.MSG_ID_M_NEW_MSG_COUNT, null, null);
    }
    
    public void setNotifiClickMessage(CldKMessageEnity msg) {
        clickNotifiMessage = msg;
    }
    
    public CldKMessageEnity getNotifiClickMessage() {
        return clickNotifiMessage;
    }
    
    public void resetNotifiClickMessage() {
        clickNotifiMessage = null;
    }
    
    public static final String ENTERPRISE_MSG_CONTENT = "enterprise_msg_content";
    
    /** 显示各种消息的提示 */
    public void withMsgTypeInputPage() {
        List<CldTmsMessageManager.CldTmsMsgSubEnity> lstOfTaskMsg = CldTmsMessageManager.getInstance()
                .notificationCacheMessage();
        HFModesManager.sendMessageDelayed(null,
                CldModeUtils.CLDMessageId.MSG_ID_SHOW_ENTERPRISE,
                CldTmsMessageManager.getInstance().stickyNoteCacheMessage(),
                null, 0L);
        if (null != lstOfTaskMsg && lstOfTaskMsg.size() > 0) {
            CldTmsMessageManager.CldTmsMsgSubEnity tmsMsgSubEnities = lstOfTaskMsg.get(0);
            setMsgShowText(tmsMsgSubEnities, true, HFModesManager.getCurrentContext(),
                    null, 0);
            
        }
    }
    
    /** 根据指令消息类型设置通知或提示文字 */
    private void setMsgShowText(CldTmsMessageManager.CldTmsMsgSubEnity tmsEntity, boolean isNotification,
            Context context, HFLabelWidget lblPrompt1, int billCount) {
        String msgName = "";
        String corpName = "";
        String truckName = "收到货运单消息";
        String msgTitle = "马蹄圈";
        String wayBillCount = "";
        String dispatchMsgName = "调度消息：";
        String addEnterpriseMsgName = "邀请加入车队：";
        String exitEnterpriseMsgName = "退出车队：";
        boolean isWaybill = false;
        switch (tmsEntity.type) {
            case 1001:// 新运货单状态
                // Only type 1001 sets isWaybill, which makes showNotification show corpName.
                // Example: taskId T1 with storeCount 3 gives the body "T1 (共3个送货点)". In label mode
                // a count of 5 gives "收到5" followed by the msg_waybill string, and a count of 0 or
                // less leaves the number out.
                if (null != tmsEntity.data && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsNewTaskComd) {
                    CldDeliTmsMessageUtil.CldTmsNewTaskComd tmsNewTaskComd = (CldDeliTmsMessageUtil.CldTmsNewTaskComd) tmsEntity.data;
                    // The shared waybillCount field is updated here as well, and parseMsgData
                    // later reads it.
                    waybillCount = tmsNewTaskComd.storeCount;
                    corpName = tmsNewTaskComd.corpName;
                    wayBillCount = (CldTmsMessageManager.getInstance()
                            .getWayBillCount() <= 0) ? ""
                                    : String.valueOf(
                                            CldTmsMessageManager.getInstance()
                                            .getWayBillCount());
                    if (isNotification) {
                        truckName = tmsNewTaskComd.taskId + " (共" + waybillCount
                                + "个送货点)";
                    } else {
                        msgName = "收到" + wayBillCount
                                + context.getString(R.string.msg_waybill);
                    }
                    isWaybill = true;
                }
                break;
            case 1004:// 货运消息
                if (null != tmsEntity.data && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsCommonComd) {
                    CldDeliTmsMessageUtil.CldTmsCommonComd commonComd = (CldDeliTmsMessageUtil.CldTmsCommonComd) tmsEntity.data;
                    corpName = commonComd.corpName;
                    if (isNotification) {
                        truckName = "货运消息：" + corpName;
                    } else {
                        msgName = "货运消息："
                                + context.getString(R.string.msg_detail);
                    }
                    isWaybill = false;
                }
                break;
            case 1006:// 调度消息
                if (null != tmsEntity.data
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsDispatchComd) {
                    CldDeliTmsMessageUtil.CldTmsDispatchComd tmsDispatchComd = (CldDeliTmsMessageUtil.CldTmsDispatchComd) tmsEntity.data;
                    corpName = tmsDispatchComd.corpName;
                    if (isNotification) {
                        truckName = dispatchMsgName + corpName;
                    } else {
                        msgName = "调度消息：" + corpName
                                + context.getString(R.string.msg_detail);
                    }
                    isWaybill = false;
                }
                break;
            case 1008:// 邀请加入车队消息
                if (null != tmsEntity.data
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsJoinGroupComd) {
                    CldDeliTmsMessageUtil.CldTmsJoinGroupComd tmsJoinGroupComd = (CldDeliTmsMessageUtil.CldTmsJoinGroupComd) tmsEntity.data;
                    corpName = tmsJoinGroupComd.corpName;
                    if (isNotification) {
                        truckName = addEnterpriseMsgName + corpName;
                    } else {
                        msgName = "邀请加入车队：" + corpName
                                + context.getString(R.string.msg_detail);
                    }
                    isWaybill = false;
                }
                break;
            case 1010:// 退出车队消息
                if (null != tmsEntity.data
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsKickOutComd) {
                    CldDeliTmsMessageUtil.CldTmsKickOutComd tmsKickOutComd = (CldDeliTmsMessageUtil.CldTmsKickOutComd) tmsEntity.data;
                    corpName = tmsKickOutComd.corpName;
                    String groupName = tmsKickOutComd.groupName;
                    // In label mode, type 1010 leaves msgName empty, so the label keeps its
                    // current text.
                    if (isNotification) {
                        truckName = exitEnterpriseMsgName + corpName;
                    }
                    isWaybill = false;
                }
                break;
            case 1011:// 更新运货单状态
                if (null != tmsEntity.data
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsTaskStatusComd) {
                    CldDeliTmsMessageUtil.CldTmsTaskStatusComd tmsTaskStatusComd = (CldDeliTmsMessageUtil.CldTmsTaskStatusComd) tmsEntity.data;
                    corpName = tmsTaskStatusComd.corpName;
                    if (isNotification) {
                        truckName = "更新运货单：" + corpName;
                    } else {
                        msgName = "更新运货单"
                                + context.getString(R.string.msg_detail);
                    }
                    isWaybill = false;
                }
                break;
            case 1012:// 取消运货单
                if (null != tmsEntity.data
                        && tmsEntity.data instanceof CldDeliTmsMessageUtil.CldTmsTaskCancelComd) {
                    CldDeliTmsMessageUtil.CldTmsTaskCancelComd tmsTaskCancelComd = (CldDeliTmsMessageUtil.CldTmsTaskCancelComd) tmsEntity.data;
                    corpName = tmsTaskCancelComd.corpName;
                    if (isNotification) {
                        truckName = "取消运货单：" + corpName;
                    } else {
                        msgName = "取消运货单"
                                + context.getString(R.string.msg_detail);
                    }
                    isWaybill = false;
                }
                break;
        }
        // Notifications use the current mode context from HFModesManager, not the context
        // parameter.
        if (isNotification) {
            showNotification(HFModesManager.getCurrentContext(), msgTitle, truckName,
                    isWaybill, corpName);
        } else {
            if (null != lblPrompt1) {
                if (!TextUtils.isEmpty(msgName)) {
                    lblPrompt1.setText(msgName);
                }
            }
        }
        
    }
    
    /**
     * Fixed id: each new notification replaces the previous one, and clearNotification cancels
     * this same id.
     */
    private static int NOTIFICATION_ID = 1000;
    
    /**
     * The manager, notification and views below are created on first use and then reused, so each
     * call updates the same Notification and RemoteViews objects.
     */
    private NotificationManager manager;
    
    private Notification notification;
    
    private RemoteViews remoteViews;
    
    /**
     * 显示通知到状态栏
     * 
     * @param title
     *            通知标题
     * @param describeContent
     *            通知内容
     */
    public void showNotification(Context context, String title,
            String describeContent, boolean isWaybill, String corpName) {
        
        // The manager and the Notification are created together, so if either one is missing, both
        // are replaced. The context of the first call supplies the manager and the package name
        // for the views.
        if (manager == null || notification == null) {
            manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
        }
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.cld_notification_layout);
        }
        
        remoteViews.setTextViewText(R.id.msg_time, getSystemTime());
        if (!isWaybill) {
            remoteViews.setViewVisibility(R.id.companyName, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.companyName, View.VISIBLE);
            remoteViews.setTextViewText(R.id.companyName, corpName);
        }
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;
        remoteViews.setTextViewText(R.id.msg_waybill, describeContent);
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = title;
        // Assigning flags first clears any flags left from an earlier call; FLAG_AUTO_CANCEL is
        // then OR-ed in.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        
        // Tapping opens NaviOneActivity with the NOTIFICATION extra set to true. The request code
        // is the app_name resource id, which never changes. FLAG_UPDATE_CURRENT updates the extras
        // of an existing matching PendingIntent instead of creating another.
        Intent notificationIntent = new Intent(context, NaviOneActivity.class);
        notificationIntent.putExtra(NOTIFICATION, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                R.string.app_name, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        manager.notify(NOTIFICATION_ID, notification);
    }
    
    /**
     * Cancels the single notification id that showNotification posts under.
     */
    public void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
    
    /**
     * Handles a tap on the notification. It removes the notification, then, unless navigation is
     * running, opens the first notification-cached TMS message through parseMsgData. While
     * navigating only a toast is shown, and nothing opens when the account is not logged in.
     */
    public void notificationMsgDispose(Context context) {
        clearNotification(context);
        List<CldTmsMessageManager.CldTmsMsgSubEnity> lstOfTaskMsg = CldTmsMessageManager.getInstance()
                .notificationCacheMessage();
        // The entries are copied into a List<Object> because parseMsgData accepts both CldKMessage
        // and TMS entries and chooses its path from the class of the first element.
        List<Object> taskMsgObject = new ArrayList<Object>();
        taskMsgObject.addAll(lstOfTaskMsg);
        if (CldGuide.isInNaviStatus()) {
            CldModeUtils.showToast(
                    HFModesManager.getCurrentContext().getString(R.string.msg_check));
        } else {
            if (CldKAccountUtil.getInstance().isLogined()) {
                parseMsgData(taskMsgObject, context, 0);
            }
        }
    }
    
    /**
     * Wraps one message for the batch status update. A null message sends nothing, and the update
     * result is ignored.
     */
    private void updateMessageStatus(CldKMessage message) {
        List<CldKMessage> lstMessages = new ArrayList<CldKMessage>();
        if (null != message) {
            lstMessages.add(message);
        }
        if (lstMessages != null && lstMessages.size() > 0) {
            CldKMessageAPI.getInstance().updateMessageStatus(lstMessages,
                    new CldKMessageAPI.ICldKMStatusListener() {
                        
                        @Override
                        public void onUpdateResult(int errCode,
                                List<CldKMessage> sysMsgLst) {
                            
                        }
                    });
        }
    }
    
    /**
     * 解析消息数据并进入消息详情页面
     */
    public void parseMsgData(List<Object> object, Context context, int wayBillCount) {
        long time = 0;
        long messageid = 0;
        int type = 0;
        int lockId = 0;
        Object data = null;
        String companyName = ""; // 企业名称
        String corpId = ""; // 企业id
        String inviteCode = ""; // 企业邀请码
        String groupName = ""; // 车队名称
        String dispatchContent = ""; // 调度消息
        String dispatchKeyCode = "";
        String taskId = "";
        String msgTitle = "";
        String strTime = "";
        String poiName = "";
        String poiAddress = "";
        boolean isNotification = false;
        Intent intent = new Intent(context, CldNaviCtx.getClass("Y30"));
        if (null != object && object.size() > 0) {
            // Empty or unparsable content, or a command without data, returns before any mode
            // opens. A null CldKMessage leaves content empty and ends the same way.
            if (object.get(0) instanceof CldKMessage) {
                String content = "";
                CldKMessage messages = (CldKMessage) object.get(0);
                if (messages != null) {
                    time = messages.downloadtime;
                    messageid = messages.messageid;
                    content = messages.content;
                }
                CldDeliTmsMessageUtil.CldTmsMsgEnity tmsEntity = CldDeliTmsMessageUtil
                        .parseTmsMessage(content);
                if (tmsEntity == null) {
                    return;
                } else {
                    type = tmsEntity.type;
                    if (tmsEntity.data == null) {
                        return;
                    } else {
                        data = tmsEntity.data;
                    }
                    isNotification = false;
                }
            } else if (object.get(0) instanceof CldDeliTmsMessageUtil.CldTmsMsgEnity) {
                CldTmsMessageManager.CldTmsMsgSubEnity tmsMsgSubEnities = (CldTmsMessageManager.CldTmsMsgSubEnity) object.get(0);
                // 更新json字符串为已读
                String strJson = "";
                if (tmsMsgSubEnities != null) {
                    strJson = tmsMsgSubEnities.strJson;
                }
                // The entry is marked as read before the null and data checks, so it is still
                // marked even when nothing opens afterwards.
                CldKMessage message = CldKMessageAPI.getInstance()
                        .parseCldKMessage(strJson);
                updateMessageStatus(message);
                if (tmsMsgSubEnities == null) {
                    return;
                }
                time = tmsMsgSubEnities.downloadtime;
                messageid = tmsMsgSubEnities.messageid;
                type = tmsMsgSubEnities.type;
                if (tmsMsgSubEnities.data == null) {
                    return;
                } else {
                    data = tmsMsgSubEnities.data;
                }
                isNotification = true;
            }
            
            // Each case copies the fields its command type carries and sets msgType. Fields a type
            // does not carry keep their empty or zero defaults. An unmatched type, or data of the
            // wrong class, sets no msgType, but Y30 still opens.
            switch (type) {
                case 1001:// 新运货单状态
                    if (null != data && data instanceof CldDeliTmsMessageUtil.CldTmsNewTaskComd) {
                        CldDeliTmsMessageUtil.CldTmsNewTaskComd tmsNewTaskComd = (CldDeliTmsMessageUtil.CldTmsNewTaskComd) data;
                        companyName = tmsNewTaskComd.corpName;
                        waybillCount = tmsNewTaskComd.storeCount;
                        taskId = tmsNewTaskComd.taskId;
                        // From a notification, a new-task message jumps to Y24 instead of Y30.
                        // storeCount has already been stored in waybillCount at this point.
                        if (isNotification) {
                            CldWayBillUiUtil.jumpToY24();
                            return;
                        } else {
                            intent.putExtra("msgType",
                                    1001);
                        }
                    }
                    break;
                case 1004:// 货运消息
                    if (null != data && data instanceof CldDeliTmsMessageUtil.CldTmsCommonComd) {
                        CldDeliTmsMessageUtil.CldTmsCommonComd tmsTaskStatusComd = (CldDeliTmsMessageUtil.CldTmsCommonComd) data;
                        companyName = tmsTaskStatusComd.corpName;
                        dispatchContent = tmsTaskStatusComd.content;
                        intent.putExtra("msgType",
                                1004);
                    }
                    break;
                case 1006:// 调度消息
                    if (null != data && data instanceof CldDeliTmsMessageUtil.CldTmsDispatchComd) {
                        CldDeliTmsMessageUtil.CldTmsDispatchComd tmsDispatchComd = (CldDeliTmsMessageUtil.CldTmsDispatchComd) data;
                        dispatchContent = tmsDispatchComd.content;
                        companyName = tmsDispatchComd.corpName;
                        dispatchKeyCode = tmsDispatchComd.keyCode;
                        poiName = tmsDispatchComd.poiName;
                        poiAddress = tmsDispatchComd.poiAddress;
                        intent.putExtra("msgType",
                                1006);
                    }
                    break;
                case 1008:// 邀请加入车队消息
                    if (null != data && data instanceof CldDeliTmsMessageUtil.CldTmsJoinGroupComd) {
                        CldDeliTmsMessageUtil.CldTmsJoinGroupComd tmsJoinGroupComd = (CldDeliTmsMessageUtil.CldTmsJoinGroupComd) data;
                        lockId = tmsJoinGroupComd.lockId;
                        inviteCode = tmsJoinGroupComd.inviteCode;
                        companyName = tmsJoinGroupComd.corpName;
                        groupName = tmsJoinGroupComd.groupName;
                        corpId = tmsJoinGroupComd.corpId;
                        intent.putExtra("msgType",
                                1008);
                        intent.putExtra(ENTERPRISE_MSG_ID, messageid);
                    }
                    break;
                case 1010:// 退出车队消息
                    if (null != data && data instanceof CldDeliTmsMessageUtil.CldTmsKickOutComd) {
                        CldDeliTmsMessageUtil.CldTmsKickOutComd tmsKickOutComd = (CldDeliTmsMessageUtil.CldTmsKickOutComd) data;
                        companyName = tmsKickOutComd.corpName;
                        groupName = tmsKickOutComd.groupName;
                        // From a notification, a kick-out message only shows the exit dialog and
                        // opens no mode.
                        if (isNotification) {
                            showExit(groupName);
                            return;
                        } else {
                            intent.putExtra("msgType",
                                    1010);
                        }
                    }
                    break;
                case 1011:// 更新运货单状态
                    if (null != data && data instanceof CldDeliTmsMessageUtil.CldTmsTaskStatusComd) {
                        CldDeliTmsMessageUtil.CldTmsTaskStatusComd tmsTaskStatusComd = (CldDeliTmsMessageUtil.CldTmsTaskStatusComd) data;
                        companyName = tmsTaskStatusComd.corpName;
                        taskId = tmsTaskStatusComd.taskId;
                        intent.putExtra("msgType",
                                1011);
                    }
                    break;
                case 1012:// 取消运货单
                    if (null != data && data instanceof CldDeliTmsMessageUtil.CldTmsTaskCancelComd) {
                        CldDeliTmsMessageUtil.CldTmsTaskCancelComd tmsTaskCancelComd = (CldDeliTmsMessageUtil.CldTmsTaskCancelComd) data;
                        companyName = tmsTaskCancelComd.corpName;
                        taskId = tmsTaskCancelComd.taskId;
                        intent.putExtra("msgType",
                                1012);
                    }
                    break;
            }
        }
        // With a null or empty list, time stays 0 and is formatted as the start of the epoch in
        // the device time zone, and Y30 opens with all default extras.
        strTime = getMsgTime(time);
        
        // Every extra is set on each call. lockId is sent as a String, so 0 becomes "0", and the
        // title extra is the empty msgTitle.
        if (null != intent) {
            intent.putExtra(ENTERPRISE_MSG_NAME, companyName);
            intent.putExtra(ENTERPRISE_ID, corpId);
            intent.putExtra("lockId", lockId + "");
            intent.putExtra(ENTERPRISE_MSG_INVITECODE, inviteCode);
            intent.putExtra("motorcadeName", groupName);
            intent.putExtra("keyCode", dispatchKeyCode);
            intent.putExtra("poiName", poiName);
            intent.putExtra("poiAddress", poiAddress);
            intent.putExtra("dispatchContent", dispatchContent);
            intent.putExtra("taskId", taskId);
            intent.putExtra("messageid", messageid);
            intent.putExtra("waybillCount", waybillCount);
            intent.putExtra(ENTERPRISE_MSG_TITLE, msgTitle);
            intent.putExtra(ENTERPRISE_MSG_TIME, strTime);
            HFModesManager.createMode(intent);
        }
    }
    
    /**
     * Shows a one-button prompt built from groupName. Confirming broadcasts a display refresh
     * message; cancelling does nothing.
     */
    private void showExit(String groupName) {
        String message = "您已退出" + groupName + "车队";
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                message, "", "", HFModesManager.getContext()
                .getString(R.string.max_collection_tips_ok),
                new CldPromptDialog.PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        HFModesManager.sendMessage(null,
                                CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_DISPLAY_REFRESH,
                                null, null);
                        
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
    }
    
    /**
     * Entry point for label mode. The label changes only when the message type produces a
     * non-empty msgName.
     */
    public void isShowMsgStickyNote(Context context, HFLabelWidget lblPrompt1,
            CldTmsMessageManager.CldTmsMsgSubEnity tmp, int wayBillCount) {
        setMsgShowText(tmp, false, context, lblPrompt1, wayBillCount);
    }
    
    private static final int PAGE_SIZE = 10;
    
    /**
     * Dismisses any progress indicator, then opens CldModeM8_S. The MSG_SWITCH extra is chosen
     * from three things for both enterprise and system messages: local list sizes, unread counts
     * and stored totals.
     */
    public void checkEnterpriseMsg() {
        CldProgress.cancelProgress();
        int isReadMsgEnterpriseCountSize = 0;
        int isReadMsgSystemCountSize = 0;
        List<CldKMessage> msgHistory = getMsgHistory();
        List<CldKMessageEnity> msgSysHistory = getMessageHistory();
        
        if (null != msgHistory && msgHistory.size() > 0) {
            isReadMsgEnterpriseCountSize = msgHistory.size();
        }
        if (null != msgSysHistory && msgSysHistory.size() > 0) {
            isReadMsgSystemCountSize = msgSysHistory.size();
        }
        
        int isNewMsgEnterpriseCountSize = CldKMessageAPI.getInstance().getUnreadMessageCount(
                0x63);
        int isNewMsgSystemCountSize = CldKMiMessageAPI.getInstance().getNewMessageCount();
        int isEnterpriseHistoryMsgCountSize = CldKMessageAPI.getInstance().getTotalMessageCount(
                0x63);
        int isSystemHistoryMsgCountSize = CldKMiMessageAPI.getInstance().getTotalMessageCount();
        
        CldLog.i("isReadMsgEnterpriseCount" + isReadMsgEnterpriseCountSize
                + "isReadMsgSystemCount" + isReadMsgSystemCountSize
                + "isNewMsgEnterpriseCount" + isNewMsgEnterpriseCountSize
                + "isNewMsgSystemCount" + isNewMsgSystemCountSize
                + "isEnterpriseHistoryMsgCount" + isEnterpriseHistoryMsgCountSize
                + "isSystemHistoryMsgCount" + isSystemHistoryMsgCountSize);
        Intent intent = new Intent(HFModesManager.getCurrentContext(),
                CldModeM8_S.class);
        
        // Any unread enterprise message selects true, and unread system messages alone select
        // false. These first three branches cover every case that has unread messages.
        if (isNewMsgEnterpriseCountSize > 0 && isNewMsgSystemCountSize > 0) {
            intent.putExtra(MSG_SWITCH, true);
        } else if (isNewMsgEnterpriseCountSize > 0) {
            intent.putExtra(MSG_SWITCH, true);
        } else if (isNewMsgSystemCountSize > 0) {
            intent.putExtra(MSG_SWITCH, false);
        } else if (isNewMsgEnterpriseCountSize <= 0
                && isNewMsgSystemCountSize <= 0) {// 无新消息的时候
                
            // With nothing unread, the four checks below run in order and a later match overwrites
            // an earlier one. If none matches, MSG_SWITCH is not set. Example: enterprise total 0
            // and system total 5 match only the second check, giving false. With both totals 0 and
            // both local lists non-empty, the checks give true, false, true, true, so the final
            // value is true.
            if (isReadMsgEnterpriseCountSize > 0
                    && isReadMsgSystemCountSize > 0) {
                intent.putExtra(MSG_SWITCH, true);
            }
            if (isEnterpriseHistoryMsgCountSize <= 0
                    && (msgSysHistory.size() > 0 || isReadMsgSystemCountSize > 0
                    || isNewMsgSystemCountSize > 0
                    || isSystemHistoryMsgCountSize > 0)) {
                intent.putExtra(MSG_SWITCH, false);
            }
            if (isSystemHistoryMsgCountSize <= 0
                    && (msgHistory.size() > 0
                    || isReadMsgEnterpriseCountSize > 0
                    || isNewMsgEnterpriseCountSize > 0
                    || isEnterpriseHistoryMsgCountSize > 0)) {
                intent.putExtra(MSG_SWITCH, true);
            }
            
            if (isEnterpriseHistoryMsgCountSize <= 0
                    && isSystemHistoryMsgCountSize <= 0
                    && isReadMsgSystemCountSize > 0
                    && isReadMsgEnterpriseCountSize > 0) {
                intent.putExtra(MSG_SWITCH, true);
            }
        } else if (isNewMsgEnterpriseCountSize <= 0
                && isEnterpriseHistoryMsgCountSize <= 0
                && isSystemHistoryMsgCountSize <= 0
                && isNewMsgSystemCountSize <= 0) {// 无消息的时候
            if (isReadMsgSystemCountSize <= 0
                    && isReadMsgEnterpriseCountSize <= 0) {
                intent.putExtra(MSG_SWITCH, true);
            }
        }
        HFModesManager.createMode(intent);
    }
    
    /**
     * Current wall-clock time as HH:mm for the notification's time field. A new formatter is made
     * on each call.
     */
    private String getSystemTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        return dateString;
    }
    
    /**
     * time is in seconds and is converted to milliseconds, so 90 becomes 90000 ms. It is printed
     * as yyyy-MM-dd HH:mm in the default time zone.
     */
    private String getMsgTime(long time) {
        time = time * 1000;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);
        return df.format(date);
    }
}
