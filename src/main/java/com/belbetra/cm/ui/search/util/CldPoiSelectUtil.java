package com.belbetra.cm.ui.search.util;

import hmi.packages.HPDefine.HPWPoint;

/**
 * State of a point pick for an error report: whether B5 shows the reported point and where it is.
 */
public class CldPoiSelectUtil {
	private static boolean isShowTranImg = false;
	private static HPWPoint mTranHPWPoint = null;

	public static boolean isShowTranImg() {
		return isShowTranImg;
	}

	public static void setShowTranImg(boolean isShowTranImg) {
		CldPoiSelectUtil.isShowTranImg = isShowTranImg;
	}

	public static HPWPoint getmTranHPWPoint() {
		return mTranHPWPoint;
	}

	public static void setmTranHPWPoint(HPWPoint mTranHPWPoint) {
		CldPoiSelectUtil.mTranHPWPoint = mTranHPWPoint;
	}
}
