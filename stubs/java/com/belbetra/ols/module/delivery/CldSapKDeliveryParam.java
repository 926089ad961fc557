// Stand-in for the ols delivery (truck management) SDK's beans: tasks, stops, receipts, stores, groups, authorisations, fences, warnings.
package com.belbetra.ols.module.delivery;

import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.util.ArrayList;
import java.util.List;

public class CldSapKDeliveryParam {
	/** Who may watch the vehicle and for how long. */
	public enum CldAuthTimeOut {
		oneday(86400), threeday(3 * 86400), sevenday(7 * 86400), permanent(100L * 365 * 86400);

		final long seconds;

		CldAuthTimeOut(long seconds) {
			this.seconds = seconds;
		}
	}

	/** status: 0 waiting, 1 under way, 2 done, 3 paused (waiting again), 4 ended (can be continued). */
	public static class CldDeliTask {
		public String corpid;
		public String corpname;
		public String taskid;
		public int status;
		public int readstatus;
		public long sendtime;
		public long dttime;
		public int store_count;
		public int finish_count;
	}

	public static class CldDeliTaskDetail {
		public String corpid;
		public String taskid;
		public int status;
		public int total;
		public int finishcount;
		public List<CldDeliTaskStore> store = new ArrayList<CldDeliTaskStore>();
	}

	/** storestatus: 0 waiting, 1 delivering, 2 done, 3 cancelled. */
	public static class CldDeliTaskStore {
		public String storeid;
		public String storename;
		public String storeaddr;
		public long storex;
		public long storey;
		public String linkman;
		public String linkphone;
		public String storemark;
		public String waybill;
		public int storestatus;
		public int optype;
		public int sortNum;
		public float total_amount;
		public int pay_mode;
		public String pay_method;
		public String return_desc;
		public long finishtime;
		public long dttime;
	}

	public static class CldDeliReceiptParm {
		public String corpid;
		public String taskid;
		public String storeid;
		public String waybill;
		public String pay_method;
		public String pay_remark;
		public float real_amount;
		public float return_amount;
		public String return_desc;
		public byte[][] uploadPng;
	}

	public static class CldMonitorAuth {
		public String id;
		public String mobile;
		public String mark;
		/** Expiry in seconds, 0 for no expiry. */
		public long timeOut;
		public long authTime;
	}

	public static class CldDeliGroup {
		public String corpId;
		public String corpName;
		public String groupName;
		public String mobile;
	}

	public static class CldDeliStorePos {
		public int x;
		public int y;
		public String regionName;
	}

	public static class CldDeliStore {
		public String corpId;
		public String storeId;
		public String storeName;
		public String storeAddr;
		public String storeCode;
		public String linkMan;
		public String linkPhone;
		public String remark;
		public CldDeliStorePos pos;
	}

	public static class CldDeliSearchStoreResult {
		public String tag;
		public int page;
		public int pagecount;
		public int record;
		public List<CldDeliStore> lstOfStores = new ArrayList<CldDeliStore>();
	}

	public static class CldDeliUploadStoreParm {
		public String corpid;
		public String storeid;
		public String storename;
		public String address;
		public String linkman;
		public String phone;
		public String remark;
		public String storekcode;
		public int settype;
		public byte[] uploadPng;
	}

	public static class CldElectfence {
		public String id;
		public int alarmType;
		public long stime;
		public long etime;
		public int limitSpeed;
		public int count;
		public List<CldShapeCoords> lstOfShapeCoords = new ArrayList<CldShapeCoords>();
	}

	public static class CldDeliElectFenceUpload {
		public String rid;
		public int am;
		public int at;
		public int st;
	}

	public static class CldDeliElectFenceReUpload {
		public String corpid;
		public int x;
		public int y;
		public long time;
		public String rid;
		public int am;
		public int at;
		public int st;
	}

	public static class CldUploadEFParm {
		public String corpid;
		public int x;
		public int y;
		public List<CldDeliElectFenceUpload> lstOfLauchEF;
	}

	public static class CldReUploadEFParm {
		public List<CldDeliElectFenceReUpload> lstOfLauchEF;
	}

	public static class CldDeliCorpLimitMapParm {
		public int minX;
		public int minY;
		public int maxX;
		public int maxY;
		public int req;
	}

	public static class CldDeliCorpLimit {
	}

	public static class CldDeliCorpWarning {
		public String corpid;
		public int x;
		public int y;
		public String voiceContent;
	}

	public static class CldCorpRouteInfo {
		public String corpid;
		public String routeid;
		public String naviid;
	}
}
