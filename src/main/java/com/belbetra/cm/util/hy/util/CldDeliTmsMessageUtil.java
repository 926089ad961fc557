/*
 * Turns a '#'-separated TMS push string into a typed command: parseTmsMessage reads the first
 * field as a numeric code from CldTmsMsgType, builds the matching CldTmsComd subclass, fills its
 * fields by position, and wraps it in a CldTmsMsgEnity. Empty or missing optional fields become
 * empty strings, and unparsable numbers become -1, or 0 for the lock id. Null is returned for
 * empty input, input without '#', an unknown or unparsable code, or a message with fewer fields
 * than its type needs.
 */
package com.belbetra.cm.util.hy.util;

import android.text.TextUtils;

/**
 * TMS消息解析
 *
 */
public class CldDeliTmsMessageUtil {
	
	/**
	 * Codes carried in the first '#' field; parseTmsMessage builds a result only for these eight
	 * values, so any other code yields null.
	 */
	public static class CldTmsMsgType {
		/**
		 * 新任务
		 */
		public static final int DELI_TASK_NEW = 1001;
		
		/**
		 * 电子围栏更新
		 */
		public static final int DELI_ELECTFENCE_UPDATE = 1002;
		
		/**
		 * 通用消息
		 */
		public static final int DELI_COMMON_MSG = 1004;
		
		/**
		 * 指挥下达
		 */
		public static final int DELI_DISPATCH = 1006;
		
		/**
		 * 加入组
		 */
		public static final int DELI_JOIN_GROUP = 1008;
		
		/**
		 * 被移出组
		 */
		public static final int DELI_UNJOIN_GROUP = 1010;
		
		/**
		 * 任务更新状态
		 */
		public static final int DELI_TASK_UPDATE_STATUS = 1011;
		
		/**
		 * 任务取消
		 */
		public static final int DELI_TASK_CANCEL = 1012;
	}
	
	/**
	 * Parse result: type repeats the message code and data holds the matching CldTms*Comd
	 * subclass, so data must be cast according to type.
	 */
	public static class CldTmsMsgEnity {
		public int   type;
		public Object data;
	}
	
	/**
	 * Base of every parsed command; type holds the same code as the wrapping entity, while desc is
	 * never set by parseTmsMessage.
	 */
	public static class CldTmsComd 	{
		public int    type;
		public String desc;
	}
	
	/**
	 * 新任务消息
	 *
	 */
	public static class CldTmsNewTaskComd extends CldTmsComd 	{
		public String taskId;
		public int    storeCount;
		public String corpName;
		public String corpId;
		public String title;
		public String vehicle;
	}
	
	/**
	 * 电子围栏更新消息
	 *
	 */
	public static class CldTmsElectFenceUpdateComd extends CldTmsComd 	{
		public String corpName;
		public String corpId;
		public String title;
	}
	
	/**
	 * 通用消息
	 *
	 */
	public static class CldTmsCommonComd extends CldTmsComd 	{
		public String corpName;
		public String content;
	}
	
	/**
	 * 指挥通知
	 *
	 */
	public static class CldTmsDispatchComd extends CldTmsComd 	{
		public String keyCode;
		public String corpName;
		public String content;
		public String poiName;
		public String poiAddress;
	}
	
	/**
	 * 加入组
	 *
	 */
	public static class CldTmsJoinGroupComd extends CldTmsComd 	{
		public String  inviteCode;
		public long    validUtc;
		public String  corpId;
		public String  groupId;
		public String  corpName;
		public String  groupName;
		public int     lockId;
	}
	
	/**
	 * 退出组
	 *
	 */
	public static class CldTmsKickOutComd extends CldTmsComd 	{
		public long    kickOutUtc;
		public String  corpId;
		public String  groupId;
		public String  corpName;
		public String  groupName;
	}
	
	/**
	 * Fields of a 1011 message in order: taskId, changeUtc, corpName, title, then an optional
	 * corpId.
	 */
	public static class CldTmsTaskStatusComd extends CldTmsComd 	{
		public String taskId;
		public long   changeUtc;
		public String corpName;
		public String corpId;
		public String title;
	}
	
	/**
	 * Fields of a 1012 message, laid out like a 1011 status message but with the cancel time in
	 * the third field.
	 */
	public static class CldTmsTaskCancelComd extends CldTmsComd 	{
		public String taskId;
		public long   cancelUtc;
		public String corpName;
		public String corpId;
		public String title;
	}
	
	/**
	 * 解析TMS消息
	 * @param tmsMsgContent
	 * @return
	 */
	public static CldTmsMsgEnity parseTmsMessage(String tmsMsgContent) {
		// Stays null unless a case below accepts the message, so every rejected input returns
		// null.
		CldTmsMsgEnity msgEnity = null;
		if (!TextUtils.isEmpty(tmsMsgContent) && tmsMsgContent.contains("#")) {// #分隔符
			tmsMsgContent += "#end";// 防止解析出来的数组尾部有空缺
			// split会丢弃尾部的空元素, 追加结尾标记后再去掉最后一位
			String[] temps = tmsMsgContent.split("#");
			if (temps != null && temps.length > 1) {
				// Copies all elements but the appended end marker, so spl holds exactly the
				// original fields, including empty trailing ones.
				String[] spl = new String[temps.length-1];
				for (int i = 0; i < spl.length; i++) {
					spl[i] = temps[i];
				}
				String strType = spl[0];
				int nLen = spl.length;
				int type = -1;
				try {
					// A non-numeric first field leaves type at -1, which matches no case.
					type = Integer.parseInt(strType);
				} catch (Exception e) {
					type = -1;
				}
				switch(type) {
				case CldTmsMsgType.DELI_TASK_NEW: {// 新任务消息
					// Six fields are required (code, taskId, storeCount, corpName, title,
					// vehicle); a seventh, corpId, is optional.
					if (nLen >= 6) {
						CldTmsNewTaskComd comd = new CldTmsNewTaskComd();
						comd.type = type;
						
						comd.taskId = !TextUtils.isEmpty(spl[1]) ? spl[1] : "";
						try {
							// A non-numeric store count such as "x" is stored as -1 rather than
							// rejecting the message.
							comd.storeCount = Integer.parseInt(spl[2]);
						} catch (Exception e) {
							comd.storeCount = -1;
						}
						comd.corpName = !TextUtils.isEmpty(spl[3]) ? spl[3] : "";
						comd.title = !TextUtils.isEmpty(spl[4]) ? spl[4] : "";
						comd.vehicle = !TextUtils.isEmpty(spl[5]) ? spl[5] : "";
						// Six-field messages carry no corpId, so it defaults to an empty string
						// rather than null.
						if (nLen >= 7) {
							comd.corpId = !TextUtils.isEmpty(spl[6]) ? spl[6] : "";
						}
						else {
						    comd.corpId = "";
						}
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				case CldTmsMsgType.DELI_ELECTFENCE_UPDATE: {// 电子围栏更新消息
					// Needs corpName, title and corpId after the code; any extra fields are
					// ignored.
					if (nLen >= 4) {
						CldTmsElectFenceUpdateComd comd = new CldTmsElectFenceUpdateComd();
						comd.type = type;
						
						comd.corpName = !TextUtils.isEmpty(spl[1]) ? spl[1] : "";
						comd.title = !TextUtils.isEmpty(spl[2]) ? spl[2] : "";
						comd.corpId = !TextUtils.isEmpty(spl[3]) ? spl[3] : "";
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				case CldTmsMsgType.DELI_COMMON_MSG: {// 通用消息
					// Needs corpName and content; with "1004#A#B#C" the fourth field C is dropped.
					if (nLen >= 3) {
						CldTmsCommonComd comd = new CldTmsCommonComd();
						comd.type = type;
						
						comd.corpName = !TextUtils.isEmpty(spl[1]) ? spl[1] : "";
						comd.content = !TextUtils.isEmpty(spl[2]) ? spl[2] : "";
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				case CldTmsMsgType.DELI_DISPATCH: {// 指挥下达
					// keyCode, corpName and content are required; the POI name and address are
					// taken only when both are present, so a five-field message leaves both empty.
					if (nLen >= 4) {
						CldTmsDispatchComd comd = new CldTmsDispatchComd();
						comd.type = type;
						
						comd.keyCode = !TextUtils.isEmpty(spl[1]) ? spl[1] : "";
						comd.corpName = !TextUtils.isEmpty(spl[2]) ? spl[2] : "";
						comd.content = !TextUtils.isEmpty(spl[3]) ? spl[3] : "";
						if (nLen >= 6) {
							comd.poiName = !TextUtils.isEmpty(spl[4]) ? spl[4] : "";
							comd.poiAddress = !TextUtils.isEmpty(spl[5]) ? spl[5] : "";
						} else {
							comd.poiName = "";
							comd.poiAddress = "";
						}
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				case CldTmsMsgType.DELI_JOIN_GROUP: {// 加入组
					// Requires seven fields; the eighth, lockId, is optional.
					if (nLen >= 7) {
						CldTmsJoinGroupComd comd = new CldTmsJoinGroupComd();
						comd.type = type;
						
						comd.inviteCode = !TextUtils.isEmpty(spl[1]) ? spl[1] : "";
						try {
							// An empty or malformed validity time becomes -1.
							comd.validUtc = Long.parseLong(spl[2]);
						} catch (Exception e) {
							comd.validUtc = -1;
						}
						comd.corpId = !TextUtils.isEmpty(spl[3]) ? spl[3] : "";
						comd.groupId = !TextUtils.isEmpty(spl[4]) ? spl[4] : "";
						comd.corpName = !TextUtils.isEmpty(spl[5]) ? spl[5] : "";
						comd.groupName = !TextUtils.isEmpty(spl[6]) ? spl[6] : "";
						if (nLen >= 8) {
							// Empty, "0" and non-numeric lock ids all collapse to 0, so callers
							// cannot tell these cases apart.
							if (TextUtils.isEmpty(spl[7]) || spl[7].equals("0")) {
								comd.lockId = 0;
							} else {
								try {
									comd.lockId = Integer.parseInt(spl[7]);
								} catch (Exception e) {
									comd.lockId = 0;
								}
							}
						} else {
							comd.lockId = 0;
						}
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				case CldTmsMsgType.DELI_UNJOIN_GROUP: {// 退出组
					// Field order differs from a join: the kick-out time comes first, then corpId,
					// groupId, corpName and groupName.
					if (nLen >= 6) {
						CldTmsKickOutComd comd = new CldTmsKickOutComd();
						comd.type = type;
						try {
							comd.kickOutUtc = Long.parseLong(spl[1]);
						} catch (Exception e) {
							comd.kickOutUtc = -1;
						}
						comd.corpId = !TextUtils.isEmpty(spl[2]) ? spl[2] : "";
						comd.groupId = !TextUtils.isEmpty(spl[3]) ? spl[3] : "";
						comd.corpName = !TextUtils.isEmpty(spl[4]) ? spl[4] : "";
						comd.groupName = !TextUtils.isEmpty(spl[5]) ? spl[5] : "";
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				case CldTmsMsgType.DELI_TASK_UPDATE_STATUS: {
					// Five fields are required; corpId in the sixth is optional and defaults to an
					// empty string.
					if (nLen >= 5) {
						CldTmsTaskStatusComd comd = new CldTmsTaskStatusComd();
						comd.type = type;
						
						comd.taskId = !TextUtils.isEmpty(spl[1]) ? spl[1] : "";
						try {
							comd.changeUtc = Long.parseLong(spl[2]);
						} catch (Exception e) {
							comd.changeUtc = -1;
						}
						comd.corpName = !TextUtils.isEmpty(spl[3]) ? spl[3] : "";
						comd.title = !TextUtils.isEmpty(spl[4]) ? spl[4] : "";
						if (nLen >= 6) {
							comd.corpId = !TextUtils.isEmpty(spl[5]) ? spl[5] : "";
						}
						else {
							comd.corpId = "";
						}
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				case CldTmsMsgType.DELI_TASK_CANCEL: {
					// Same layout and defaults as the status update above, with a malformed cancel
					// time stored as -1.
					if (nLen >= 5) {
						CldTmsTaskCancelComd comd = new CldTmsTaskCancelComd();
						comd.type = type;
						
						comd.taskId = !TextUtils.isEmpty(spl[1]) ? spl[1] : "";
						try {
							comd.cancelUtc = Long.parseLong(spl[2]);
						} catch (Exception e) {
							comd.cancelUtc = -1;
						}
						comd.corpName = !TextUtils.isEmpty(spl[3]) ? spl[3] : "";
						comd.title = !TextUtils.isEmpty(spl[4]) ? spl[4] : "";
						if (nLen >= 6) {
							comd.corpId = !TextUtils.isEmpty(spl[5]) ? spl[5] : "";
						}
						else {
							comd.corpId = "";
						}
						
						msgEnity = new CldTmsMsgEnity();
						msgEnity.type = type;
						msgEnity.data = comd;
					}
				}
				break;
				}
			}
		}
		
		// Null here means the input was rejected; otherwise data holds the command built for its
		// type.
		return msgEnity;
	}
}
