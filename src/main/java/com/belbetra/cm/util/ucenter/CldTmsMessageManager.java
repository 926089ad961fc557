/*
 * Sorts a batch of server messages into per-type lists held by a single shared manager, then acts
 * on them. handleTmsMsg clears the lists, parses each message's content and files the entries by
 * outer and inner type. It then runs handAllMsgDeal to save new waybills, update electronic fences
 * and react to cancelled waybills. Next it plays one voice prompt, chosen by the first category
 * matched, and refreshes the message page. A kick-out entry found in the batch is held in kickO
 * until the same call shows an exit dialog and reports the kick-out. Getters return the live
 * lists, which the next batch clears and refills.
 */
package com.belbetra.cm.util.ucenter;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldTmsCorpWarningUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsKickOutComd;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsMsgEnity;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsNewTaskComd;
import com.belbetra.cm.util.hy.util.CldElectfenceAPI;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTask;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.List;

public class CldTmsMessageManager {
    private static final String TAG = "CldTmsMessageManager";

    /**
     * Created on the first getInstance call; the constructor is private, so all callers share this
     * one set of lists.
     */
    private static CldTmsMessageManager instance;

    private List<CldTmsMsgSubEnity> lstOfDispatch;
    private List<CldTmsMsgSubEnity> lstOfJoinGroupMsg;
    private List<CldTmsMsgSubEnity> lstOfNewTaskMsg;
    //司机端收到任务状态更新的消息
    private List<CldTmsMsgSubEnity> lstUpdateStatus;
    //司机端收到客户端取消任务的消息
    private List<CldTmsMsgSubEnity> lstCancelStatus;
    //退出车队的消息
    private List<CldTmsMsgSubEnity> lstOfUnjoinGroup;
    /**
     * Spoken for every category except new waybills (flags 2 to 7); wayBillMsgPlayVoiceContent is
     * spoken only for flag 1.
     */
    private String msgPlayVoiceContent = "收到系统消息，请注意查看";
    private String wayBillMsgPlayVoiceContent = "收到运货单,请注意查看";
    private List<CldTmsMsgSubEnity> lstOfCommonTmsMsg;

    //电子围栏更新消息
    private List<CldTmsElectFenceUpdateComd> lstOfEFMsg;

	//通知消息
	private static List<CldTmsMsgSubEnity> lstNotificationCache;

	//便签消息
	private static List<CldTmsMsgSubEnity> lstStickyNoteCache;
	
    /**
     * Set only when the first category matched in a batch is a new waybill (flag 1); for any other
     * batch it keeps its earlier value, and getWayBillCount returns whatever it holds.
     */
    private int messageSize;

    /**
     * 退出车队的信息
     */
    private CldTmsKickOutComd kickO;

    /**
     * Every list starts empty and non-null, so the null checks in handleTmsMsg only matter after a
     * setter has stored null. The two caches are static, yet they are assigned here, once for the
     * single instance, and afterwards only through their static setters.
     */
    private CldTmsMessageManager() {
        lstOfDispatch = new ArrayList<CldTmsMsgSubEnity>();
        lstOfJoinGroupMsg = new ArrayList<CldTmsMsgSubEnity>();
        lstOfNewTaskMsg = new ArrayList<CldTmsMsgSubEnity>();
        lstUpdateStatus = new ArrayList<CldTmsMsgSubEnity>();
        lstCancelStatus = new ArrayList<CldTmsMsgSubEnity>();
        lstOfUnjoinGroup = new ArrayList<CldTmsMsgSubEnity>();
        lstOfCommonTmsMsg = new ArrayList<CldTmsMsgSubEnity>();
        lstOfEFMsg = new ArrayList<CldTmsElectFenceUpdateComd>();
		lstNotificationCache = new ArrayList<CldTmsMsgSubEnity>();
		lstStickyNoteCache = new ArrayList<CldTmsMsgSubEnity>();
    }

    public static CldTmsMessageManager getInstance() {
        if (instance == null) {
            instance = new CldTmsMessageManager();
        }
        return instance;
    }

	/**
	 * Returns the live static list; handleTmsMsg clears and refills this same object, so a caller
	 * that keeps it sees the next batch's contents.
	 */
	public static List<CldTmsMsgSubEnity> getLstNotificationCache() {
		return lstNotificationCache;
	}

	/**
	 * The list given here is the one handleTmsMsg clears and fills; with null, handleTmsMsg skips
	 * notification caching.
	 */
	public static void setLstNotificationCache(List<CldTmsMsgSubEnity> lstNotificationCache) {
		CldTmsMessageManager.lstNotificationCache = lstNotificationCache;
	}

	public static List<CldTmsMsgSubEnity> getLstStickyNoteCache() {
		return lstStickyNoteCache;
	}

	public static void setLstStickyNoteCache(List<CldTmsMsgSubEnity> lstStickyNoteCache) {
		CldTmsMessageManager.lstStickyNoteCache = lstStickyNoteCache;
	}

	/**
	 * A list set here is cleared and refilled by the next handleTmsMsg; null stops common (1004)
	 * entries from being filed.
	 */
	public void setLstOfCommonTmsMsg(List<CldTmsMsgSubEnity> lstOfCommonTmsMsg) {
        this.lstOfCommonTmsMsg = lstOfCommonTmsMsg;
    }
    
    public List<CldTmsMsgSubEnity> getLstOfUnjoinGroup() {
        return lstOfUnjoinGroup;
    }

    public void setLstOfUnjoinGroup(List<CldTmsMsgSubEnity> lstOfUnjoinGroup) {
        this.lstOfUnjoinGroup = lstOfUnjoinGroup;
    }

    public void setLstUpdateStatus(List<CldTmsMsgSubEnity> lstUpdateStatus) {
        this.lstUpdateStatus = lstUpdateStatus;
    }

    public void setLstCancelStatus(List<CldTmsMsgSubEnity> lstCancelStatus) {
        this.lstCancelStatus = lstCancelStatus;
    }

    public List<CldTmsMsgSubEnity> getLstUpdateStatus() {
        return lstUpdateStatus;
    }

    public List<CldTmsMsgSubEnity> getLstCancelStatus() {
        return lstCancelStatus;
    }

    public List<CldTmsMsgSubEnity> getJoinGroupMsg() {
        return this.lstOfJoinGroupMsg;
    }

    public List<CldTmsMsgSubEnity> getDispatchMsg() {
        return this.lstOfDispatch;
    }

    public List<CldTmsMsgSubEnity> getTaskMsg() {
        return this.lstOfNewTaskMsg;
    }

    public List<CldTmsMsgSubEnity> getLstOfCommonTmsMsg() {
        return lstOfCommonTmsMsg;
    }

	/**
	 * One parsed message: handleTmsMsg copies type and data from the parsed entity, and
	 * downloadtime, strJson and messageid from the raw message. A type 99 instance is added to
	 * both caches and to at most one per-type list, so a change to it shows in all of them.
	 */
	public static class CldTmsMsgSubEnity extends CldTmsMsgEnity {
        public String content;
        public long messageid;
        public long downloadtime;
        public String strJson;
        public int type;
        public Object data;
    }

    /**
     * Rebuilds every per-type list from this batch only. Earlier contents are dropped, except the
     * sticky-note cache (see below).
     */
    public void handleTmsMsg(List<CldKMessage> temp) {
        CldLog.i("-handleTmsMsg-");
        // Clearing happens even for a null or empty batch, so an empty poll leaves every per-type
        // list and the notification cache empty, but it also skips all the follow-up actions
        // below.
        if(lstOfCommonTmsMsg != null){
            lstOfCommonTmsMsg.clear();
        }
        if(lstOfDispatch != null){
            lstOfDispatch.clear();
        }
        if(lstOfNewTaskMsg != null){
            lstOfNewTaskMsg.clear();
        }
        if(lstOfJoinGroupMsg != null){
            lstOfJoinGroupMsg.clear();
        }
        if(lstUpdateStatus != null){
            lstUpdateStatus.clear();
        }
        if(lstCancelStatus != null){
            lstCancelStatus.clear();
        }
        if(lstOfUnjoinGroup != null){
            lstOfUnjoinGroup.clear();
        }
        if(lstOfEFMsg != null){
            lstOfEFMsg.clear();
        }
		if(lstNotificationCache != null){
			lstNotificationCache.clear();
		}
		// The sticky-note cache is not cleared outright: isLstStickyNoteCache clears it only when
		// the batch holds a parseable message whose type is not 1010. A batch made only of
		// kick-out messages therefore adds to the notes already kept.
		if(lstStickyNoteCache != null){
			isLstStickyNoteCache(temp);
		}
        //首个命中的消息类型决定后续提示方式
        int flag = 0;

        if (null != temp && temp.size() > 0) {
            CldTmsMsgSubEnity subEnity;
            CldTmsMsgEnity enity;
            for (int i = 0; i < temp.size(); i++) {
                CldKMessage msg = temp.get(i);
                if (msg == null) {
                    continue;
                }
                switch(msg.messagetype){
                	// Only outer types 99 and 101 are handled; any other message type falls to
                	// default and is skipped. Case 99 runs on into the default break after its
                	// body.
                	case 99:
                	case 101:
                        //101 只处理电子围栏更新
                        if (msg.messagetype == 101) {
                            // Type 101 entries never reach the caches or the per-type lists; only
                            // inner type 1002 whose data is a fence update command is added to
                            // lstOfEFMsg, and other inner types are dropped.
                            enity = CldDeliTmsMessageUtil.parseTmsMessage(msg.content);
                            if (null != enity) {
                                subEnity = new CldTmsMsgSubEnity();
                                subEnity.type = enity.type;
                                subEnity.downloadtime = msg.downloadtime;
                                subEnity.data = enity.data;
                                subEnity.strJson = msg.strJson;
                                subEnity.messageid = msg.messageid;
                                switch(subEnity.type){
                                    /** 电子围栏更新*/
                                    case 1002:{
                                        if(null != enity && null != enity.data && enity.data instanceof CldTmsElectFenceUpdateComd){
                                            CldTmsElectFenceUpdateComd tempComd = (CldTmsElectFenceUpdateComd)enity.data;
                                            if(null != tempComd && null != lstOfEFMsg){
                                                lstOfEFMsg.add(tempComd);
                                            }
                                        }
                                        break;
                                    }
                                }

                            }
                            break;
                        }

                        //99：便签、通知
                        enity = CldDeliTmsMessageUtil.parseTmsMessage(msg.content);
                        if (null != enity) {
                            subEnity = new CldTmsMsgSubEnity();
                            subEnity.type = enity.type;
                            subEnity.downloadtime = msg.downloadtime;
                            subEnity.data = enity.data;
                            subEnity.strJson = msg.strJson;
                            subEnity.messageid = msg.messageid;
							// Each parsed type 99 entry goes into both caches whatever its inner
							// type, even a type that matches no case below.
							if (null != lstStickyNoteCache && lstStickyNoteCache != null) {
								lstStickyNoteCache.add(subEnity);
							}
							if (null != lstNotificationCache && lstNotificationCache != null) {
								lstNotificationCache.add(subEnity);
							}
							
                            switch (subEnity.type) {
                                /**普通消息*/
                                case 1004:{
                                    if (null != lstOfCommonTmsMsg
                                            && lstOfCommonTmsMsg != null) {
                                        lstOfCommonTmsMsg.add(subEnity);
                                    }

                                    // flag <= 0 means no earlier entry in this batch set a
                                    // category. For example, a batch with inner types 1011 then
                                    // 1001 ends with flag 5, so the general prompt plays rather
                                    // than the waybill prompt.
                                    if (flag <= 0) {
                                        flag = 7;
                                    }
                                    break;
                                }
                                // 有新的运货单
                                case 1001:{
                                    //运货单
                                    if (null != lstOfNewTaskMsg
                                            && lstOfNewTaskMsg != null) {
                                        lstOfNewTaskMsg.add(subEnity);
                                        if (flag <= 0) {
                                            flag = 1;
                                        }
                                    }

                                    break;
                                }
                                // 派车消息
                                case 1006:{
                                    if (null != lstOfDispatch
                                            && lstOfDispatch != null) {
                                        lstOfDispatch.add(subEnity);
                                        if (flag <= 0) {
                                            flag = 2;
                                        }
                                    }

                                    break;
                                }

                                // 被邀请加入车队的消息
                                case 1008:{
                                    if (null != lstOfJoinGroupMsg
                                            && lstOfJoinGroupMsg != null) {
                                        lstOfJoinGroupMsg.add(subEnity);
                                        if (flag <= 0) {
                                            flag = 3;
                                        }
                                    }
                                    break;
                                }
                                /**
                                 * 退出车队，服务端移除车队关系
                                 */
                                case 1010: {
                                    if (null != lstOfUnjoinGroup
                                            && lstOfUnjoinGroup != null) {
                                        lstOfUnjoinGroup.add(subEnity);
                                        if (flag <= 0) {
                                            flag = 4;
                                        }
                                    }
                                    // With several 1010 messages the last one wins; kickO is
                                    // cleared once the kick-out has been handled.
                                    if(subEnity != null && subEnity.data != null && subEnity.data instanceof CldTmsKickOutComd){
                                        // kickO is only assigned here, so a batch with no kick-out
                                        // entry leaves the post-loop exit handling idle.
                                        kickO = (CldTmsKickOutComd)subEnity.data;
                                    }
                                    break;
                                }
                                case 1011:{
                                    /** 更新运货单状态*/
                                    if (null != lstUpdateStatus
                                            && lstUpdateStatus.size() >= 0) {
                                        lstUpdateStatus.add(subEnity);
                                        if (flag <= 0) {
                                            flag = 5;
                                        }
                                    }
                                    break;
                                }

                                case 1012:{
                                    /** 取消运货单*/
                                    if (null != lstCancelStatus
                                            && lstCancelStatus.size() >= 0) {
                                        lstCancelStatus.add(subEnity);
                                        if (flag <= 0) {
                                            flag = 6;
                                        }
                                    }
                                    break;
                                }

                            }
                        }
                    default:
                        break;
                }

            }
            // Runs before the prompt, so new waybills are saved and the unread-count message is
            // sent before the voice plays; it works on the lists this loop has just refilled.
            handAllMsgDeal();
            // Every flag from 0 to 7 ends by refreshing the message page; flags 2 to 7 differ only
            // in which list they came from, and share the general prompt.
            switch (flag) {
                case 0:
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                case 1:
                    // Becomes the number of 1001 entries in this batch; with flag 1 it is at least
                    // one, since flag 1 is set only after an entry is added.
                    messageSize = lstOfNewTaskMsg.size();
					CldLog.i("-messageSize-" + lstStickyNoteCache.size());
					if (messageSize != 0) {
                        if (!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
                            CldSpeachUtils.startPlayVoice(wayBillMsgPlayVoiceContent);
                        }
                    }
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                case 2:
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                case 3:
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                case 4:
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
					break;
                case 5:
                case 6:
                case 7:
                    startPlayVoice(msgPlayVoiceContent);
                    CldKMessageUtil.getInstance().withMsgTypeInputPage();
                    break;
                default:
                    break;
            }
            //已被车队踢出,发广播给导航首页进行处理
            if(kickO != null){
                showExit(kickO.groupName);
                CldKDeliveryAPI.getInstance().afterKickOutCorp(kickO.corpId);
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_UNREAD_TASK_COUNT_SECCESS, null, null);
                CldTmsCorpWarningUtil.onLoginOut();
                kickO = null;
            }
        }
    }

    public int getWayBillCount() {
        return this.messageSize;
    }

	/**
	 * Scans the whole batch and clears the sticky-note cache on any parseable message whose type
	 * is not 1010; null or unparseable messages are ignored. Example: types [1010, 1004] clear it,
	 * [1010] keeps it, and an empty or null batch keeps it.
	 */
	private void isLstStickyNoteCache(List<CldKMessage> templist) {

		if (templist != null && templist.size() > 0) {
			for (int i = 0; i < templist.size(); i++) {
				CldKMessage msg = templist.get(i);
				if (msg != null) {
					CldTmsMsgEnity enity = CldDeliTmsMessageUtil.parseTmsMessage(msg.content);
					if (enity != null) {
						if (enity.type == 1010) {
							
						}else{
							lstStickyNoteCache.clear();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Hands out the same static list as getLstNotificationCache, not a snapshot.
	 */
	public List<CldTmsMsgSubEnity> notificationCacheMessage() {
		return lstNotificationCache;

	}

	public List<CldTmsMsgSubEnity> stickyNoteCacheMessage() {
		return lstStickyNoteCache;

	}
	/**
	 * Empties the shared list in place, so a caller holding the list from notificationCacheMessage
	 * sees it empty too.
	 */
	public void clearNotificationCacheMessage() {
		lstNotificationCache.clear();

	}

	/**
	 * Empties the shared sticky-note list in place; it stays empty until a later batch adds type
	 * 99 entries.
	 */
	public void clearStickyNoteCacheMessage() {
		lstStickyNoteCache.clear();

	}

    /**
     * 显示被移除的车队
     */
    private void showExit(String groupname) {
        // The message is the exit text followed by the fleet name; pressing OK asks the display to
        // refresh, and cancelling does nothing.
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(),"您已退出" + groupname,"", "",HFModesManager.getContext().getString(R.string.max_collection_tips_ok),new PromptDialogListener(){
            @Override
            public void onSure() {
                HFModesManager.sendMessage(null,CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_DISPLAY_REFRESH,null,null);
            }
            @Override
            public void onCancel() {
            }
        });
    }

    private void startPlayVoice(String content) {
        // Skips the prompt while speech is already playing, so a new prompt is neither queued nor
        // allowed to cut into the current one.
        if (!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
            CldSpeachUtils.startPlayVoice(content);
        }
    }

    /**
     * 处理所有消息
     */
    public void handAllMsgDeal(){
        //新运货单保存为未读状态，并更新未读
        if(lstOfNewTaskMsg instanceof List && lstOfNewTaskMsg.size() > 0 ){
            // The instanceof List test above is false for null, so it doubles as a null guard on
            // lstOfNewTaskMsg.
            List<CldDeliTask> lstOfNewTask = new ArrayList<CldDeliTask>();
            for(int j = 0; j < lstOfNewTaskMsg.size(); j++){
                // Entries whose data is not a new-task command are skipped; if none qualify,
                // lstOfNewTask stays empty and nothing is saved or broadcast.
                if(lstOfNewTaskMsg.get(j) != null && lstOfNewTaskMsg.get(j).data instanceof CldTmsNewTaskComd){
                    CldTmsNewTaskComd comd = (com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsNewTaskComd)lstOfNewTaskMsg.get(j).data;
                    CldDeliTask task = new CldDeliTask();

                    // When the command carries no corp id, the id is looked up from the corp name
                    // through the delivery API.
                    task.corpid = TextUtils.isEmpty(comd.corpId) ? CldKDeliveryAPI.getInstance().getCorpIdByName(comd.corpName)  : comd.corpId;
                    task.taskid = comd.taskId;
                    task.readstatus = 0;
                    lstOfNewTask.add(task);
                }
            }

            if(lstOfNewTask.size() > 0){
                CldKDeliveryAPI.getInstance().saveNewTaskStatus(lstOfNewTask);
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_UNREAD_TASK_COUNT_SECCESS, null, null);
            }
        }

        //更新电子围栏，成功处理一个即停止
        if(lstOfEFMsg != null && lstOfEFMsg.size() > 0){
            // Commands with an empty corp id are skipped. Example: with three commands where the
            // first has an empty corp id and the second's update returns true, the third is never
            // applied.
            for(int i = 0; i < lstOfEFMsg.size(); i++){
                CldTmsElectFenceUpdateComd temp = lstOfEFMsg.get(i);
                if(temp != null && !TextUtils.isEmpty(temp.corpId)){
                    boolean isContinue = CldElectfenceAPI.getInstance().onUpdateElectFence(temp.corpId);
                    if(isContinue){
                        break;
                    }
                }
            }
        }

        //有取消的任务时，刷新未读数后清空本地任务状态
        if(lstCancelStatus instanceof List && lstCancelStatus.size() > 0 ){
            // The request is asynchronous: clearing local task status and the unread broadcast
            // happen in the callback, and only when errCode is 0; any other code leaves local
            // status as it was.
            CldKDeliveryAPI.getInstance().requestTaskUnreadCount(new ICldResultListener() {
                @Override
                public void onGetResult(int errCode) {
                    if(errCode == 0){
                        CldKDeliveryAPI.getInstance().clearLocTaskStatus();
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_UNREAD_TASK_COUNT_SECCESS, null, null);
                    }
                }
            });
        }
    }
}
