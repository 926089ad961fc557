/*
 * Integer constants for the app's own message ids, map layer ids and map widget ids. Each group
 * counts up from its START value. For example, MAG_ID_LIMIT_RENEW is 0x8cc, two past the message
 * start, and COMMON_LAY_ID_LIMIT is 5010.
 */
package com.belbetra.hy.util;

public class CldHyModeUtils {

	public static final class CldHyMessageId {
		public static final int COMMON_MESSAGE_ID_START = 0x8ca;
		public static final int MAG_ID_CLICKENTERPRISEWARNING = 0x8cb;
		public static final int MAG_ID_LIMIT_RENEW = 0x8cc;// 刷新限行
		public static final int MAG_ID_LIMIT_ADD_CUSTOMLIMIT = 0x8cd;// 添加自定义限行
		public static final int MSG_ID_ROUTE_ENTERPRISE_YAWINGPLAN_SUCCESS = 0x8ce;
		
	}
	
	/** 图层相关定义 */
	public static final class CldHyCommLayerId {
		public static final int COMMON_LAY_ID_START = 5009;
		public static final int COMMON_LAY_ID_LIMIT = COMMON_LAY_ID_START + 1;// 限行导航层

	}

	/**
	 * 地图控件ID
	 * 
	 */
	public static final class CldHyCommCtrlId{
		/**
		 * The two limit widget ids resolve to 11061 and 11062.
		 */
		public static final int COMMON_WIDGET_ID_BTN_START = 11060;// 按钮ID开始ID
		// 按钮
		public static final int COMMON_WIDGET_ID_IMG_LIMIT = COMMON_WIDGET_ID_BTN_START + 1;// 限行图标
		public static final int COMMON_WIDGET_ID_LBL_LIMIT_DIS = COMMON_WIDGET_ID_BTN_START + 2;// 限行距离文字
		
	}

}
