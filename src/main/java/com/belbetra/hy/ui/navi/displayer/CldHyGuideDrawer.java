/*
 * Picks the nearest upcoming truck restriction from CldLimitManager and shows it as an icon with a
 * distance label. drawLimit turns each restriction's distance from the route start into a distance
 * from the car and shows the first one within 60 km. It keeps that restriction in drawingLimit,
 * where the mode's click handler reads it to open the details; formateDisWithEn formats the
 * distance.
 */
package com.belbetra.hy.ui.navi.displayer;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;

import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.CldHyModeUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;

import hmi.packages.HPGuidanceAPI;

import java.util.List;

public class CldHyGuideDrawer {

	/** 当前正在绘制的限速信息（用于限速点的点击） */
	public static CldLimitInfoBean drawingLimit;

	/**
	 * Formats metres as text: 10 km or more as whole kilometres (12345 gives 12km), 1 km up to 10
	 * km through CldDataFromat.m2Km with 1 as its second argument, and below 1 km as metres (850
	 * gives 850m); any ".0" is then removed, so a value printed as 3.0km shows as 3km.
	 */
	public static String formateDisWithEn(int meter) {
		String disStr;
		int km = meter / 1000;
		int m = meter % 1000;
		if (km >= 10) {
			disStr = String.format(km + "km");
		} else if (km > 0 && km < 10) {
			disStr = String.format(CldDataFromat.m2Km(meter, 1) + "km");
		} else {
			disStr = String.format(m + "m");
		}
		return disStr.replace(".0", "");
	}

	public static void drawLimit(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo gdInfo) {
		if (gdInfo == null) {
			return;
		}
		boolean isFullJvShow = (CldGuideUtils.getGuideType(gdInfo) == CldGuideUtils.GuideSHOW.FULL_JVPIC);
		// Distance already driven along the route; for example, a total of 100000 m with 70000 m
		// remaining gives 30000.
		int passed = gdInfo.lTotalDistance - gdInfo.lRemDistance;
		List<CldLimitInfoBean> limits = CldLimitManager.getInstance()
				.getCldLimitInfo();
		if (limits.size() > 0) {
			for (CldLimitInfoBean limit : limits) {
				// 距起点距离减去已行驶距离即为距车距离
				int disToCar = limit.disToStart - passed;
				// The computed distance is written back onto the shared bean, so every limit
				// examined before the loop stops gets an up-to-date disToCar.
				limit.disToCar = disToCar;
				// With 30000 m driven, a limit 45000 m from the start is 15000 m ahead and shows
				// as 15km; limits at zero or less (already passed) or more than 60000 m away are
				// skipped.
				if (limit != null && disToCar > 0 && disToCar <= 60000) {
					drawingLimit = limit;
					int imgId = CldLimitUtils.getLimitIcon(limit,
							3);
					// The layer stays hidden while CldGuide.isDisplayJvPic or isPassBridgeJv is
					// true or the guide type is FULL_JVPIC, yet drawingLimit and the icon are
					// still updated.
					CldModeUtils.setLayerVisible(pobjMode,
							CldHyModeUtils.CldHyCommLayerId.COMMON_LAY_ID_LIMIT,
							(!((CldGuide.isDisplayJvPic() || CldGuide
									.isPassBridgeJv()))
									&& !isFullJvShow));
					HFBaseWidget imgLimit = CldModeUtils.findWidgetById(
							pobjMode, CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_IMG_LIMIT);
					CldModeUtils.setWidgetDrawable(imgLimit, imgId);
					HFLabelWidget lblMeter = (HFLabelWidget) CldModeUtils
							.findWidgetById(pobjMode,
									CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_LBL_LIMIT_DIS);
					lblMeter.setText(formateDisWithEn(disToCar));
					// Only the first qualifying limit in list order is drawn.
					break;
				} else {
					// An entry out of range hides the layer, but a later entry in range within the
					// same loop shows it again.
					CldModeUtils.setLayerVisible(pobjMode,
							CldHyModeUtils.CldHyCommLayerId.COMMON_LAY_ID_LIMIT, false);
				}
			}
		} else {
			CldModeUtils.setLayerVisible(pobjMode,
					CldHyModeUtils.CldHyCommLayerId.COMMON_LAY_ID_LIMIT, false);
		}
	}

}
