/*
 * Fills the portrait navigation tip area from the route's fellow list and its road-condition
 * events, choosing one of two layers. The constructor registers both layers hidden and then binds
 * their widgets, so show() and hide() only toggle and fill what is already registered. show()
 * fetches both lists, drops null events, sorts the events, and picks a branch by which lists are
 * non-empty. The first item of each list supplies the icon and text. Both show() and hide() do
 * nothing outside portrait mode, so isShow keeps its last value there.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.drawable.Drawable;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.ols.module.position.bean.CldKFellow;

import java.util.ArrayList;
import java.util.List;

/** 
 * TMC提示
 */

public class CldTrafficTipUtil {
	
	/**
	 * Set only by show() and hide(), and only when the screen is portrait.
	 */
	protected boolean isShow = false;
	protected BaseHFModeFragment pobjMode;
	/**
	 * Only the background and the two look-all buttons get this listener in initControls(); the
	 * other widgets get null.
	 */
	protected HFBaseWidget.HFOnWidgetClickInterface listener;

	/**
	 * Four codes that mirror the cases show() distinguishes: fellows only, both, events only,
	 * neither.
	 */
	public static class TrafficTipType {
		/** 同路K友 */
		public final static int KU = 0;
		/** 同路K友 & 事件 */
		public final static int KU_EVENT = 1;
		/** 事件 */
		public final static int EVENT = 2;
		/** 没有同路K友和事件 */
		public final static int NONE = 3;
	}

	/**
	 * Layers must be registered before their controls, so initLay() runs before initControls() on
	 * every construction.
	 */
	public CldTrafficTipUtil(BaseHFModeFragment pobjMode,
			HFBaseWidget.HFOnWidgetClickInterface listener) {
		this.pobjMode = pobjMode;
		this.listener = listener;
		initLay();
		initControls();
	}

	/**
	 * Subclasses can override this to change the event icon used by every branch of show().
	 */
	protected Drawable getEventIcon(CldEventInfo mRcEvent) {
		return CldKclanUtil.getRcEventIcon(mRcEvent, 2, true);
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Overridable icon lookup for the first fellow shown in either the combined or the single
	 * layer.
	 */
	protected int getKUImgId(CldKFellow cldKFellow) {
		return CldKclanUtil.getKFellowIcon(cldKFellow);
	}

	/**
	 * Hides both layers, so no tip shows afterwards whatever branch show() last took.
	 */
	public void hide() {
		if (!CldModeUtils.isPortraitScreen()) {
			return;
		}
		isShow = false;
		CldModeUtils.setLayerVisible(pobjMode,
				CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, false);
		CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU,
				false);
		
	}

	public void show() {
		if (!CldModeUtils.isPortraitScreen()) {
			return;
		}
		isShow = true;
		// The events may contain null slots, so they are copied into a fresh list without them. A
		// list that is empty after filtering counts as having no events.
		List<CldKFellow> kuLst = CldKNvUser.getInstance().getRouteKFellow();
		CldEventInfo[] arrEvnetInfos= CldKNvTmc.getInstance().getBeHeavyRouteRcEvent();
		ArrayList<CldEventInfo> tmcLst = new ArrayList<CldEventInfo>();
		for(CldEventInfo ce : arrEvnetInfos){
			if(ce != null){
				tmcLst.add(ce);
			}
		}

		// Sorting first means every later get(0) reads whatever sortEvent places first.
		CldKNvTmc.getInstance().sortEvent(tmcLst);
		int kuLstSize = kuLst.size();
		int tmcLstSize = tmcLst.size();
		// Both lists non-empty: the combined layer shows a fellow row and an event row, and the
		// single layer is hidden.
		if (kuLstSize > 0 && tmcLstSize > 0) {
			// K友和事件
			CldModeUtils.setLayerVisible(pobjMode,
					CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, true);
			CldModeUtils.setLayerVisible(pobjMode,
					CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, false);
			CldModeUtils.setWidgetVisible(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_KU, true);
			CldModeUtils.setWidgetVisible(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_KU, true);
			CldModeUtils.setWidgetVisible(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_EVENT, true);
			CldModeUtils.setWidgetVisible(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_EVENT, true);
			HFImageWidget kuImg = (HFImageWidget) CldModeUtils
					.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_KU);
			CldModeUtils.setWidgetDrawable(kuImg,
					getKUImgId(kuLst.get(0)));
			HFLabelWidget kuLbl = (HFLabelWidget) CldModeUtils
					.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_KU);
			// Distances under 10 drop the bracketed suffix. A distance of 5 gives only the count
			// text; 1200 appends formateDis(1200) in brackets.
			int kuDis = kuLst.get(0).getDis();
			String strKuDis = CldDataFromat.formateDis(kuDis);
			if (kuDis < 10) {
				kuLbl.setText("有" + kuLst.size() + "个同路K友");
			} else {
				kuLbl.setText("有" + kuLst.size() + "个同路K友(最近"
						+ strKuDis+")");
			}
			
			HFImageWidget eventImg = (HFImageWidget) CldModeUtils
					.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_EVENT);
			CldModeUtils.setWidgetDrawable(eventImg,
					getEventIcon(tmcLst.get(0)));
			// One event shows its description alone, plus the distance in brackets when it is 10
			// or more. Several events use a "and other events ahead" sentence built around the
			// first one.
			if (tmcLstSize == 1) {
				HFLabelWidget eventLbl = (HFLabelWidget) CldModeUtils
						.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_EVENT);
				int tmcDis = tmcLst.get(0).Distance;
				String strDis = CldDataFromat.formateDis(tmcDis);
				if (tmcDis < 10) {
					eventLbl.setText(CldKclanUtil
							.getRcDescribe(tmcLst.get(0)));
				} else {
					eventLbl.setText(CldKclanUtil
							.getRcDescribe(tmcLst.get(0))
							+ "("
							+ strDis+")");
				}
			} else {
				HFLabelWidget eventLbl = (HFLabelWidget) CldModeUtils
						.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_EVENT);
				int tmcDis = tmcLst.get(0).Distance;
				String strDis = CldDataFromat.formateDis(tmcDis);
				if (tmcDis < 10) {
					eventLbl.setText("前面有"
							+ CldKclanUtil.getRcDescribe(tmcLst.get(0))
							+ "等路况事件");
				} else {
					eventLbl.setText("前面有"
							+ CldKclanUtil.getRcDescribe(tmcLst.get(0))
							+ "等路况事件(最近" + strDis+")");
				}
			}

		} else {
			// With at most one list non-empty, the single layer is shown and the combined layer is
			// hidden; the inner branches decide its contents.
			CldModeUtils.setLayerVisible(pobjMode,
					CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, false);
			CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU,
					true);
			// Fellows only: the empty-message label is hidden and the single image, label and
			// look-all button are shown.
			if (kuLstSize > 0 && tmcLstSize == 0) {
				// 只有K友
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE, false);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE, true);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE, true);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_BTN_LOOKALL, true);

				HFImageWidget kuImg = (HFImageWidget) CldModeUtils
						.findWidgetById(pobjMode,
								CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE);
				CldModeUtils.setWidgetDrawable(kuImg,
						getKUImgId(kuLst.get(0)));
				HFLabelWidget kuLbl = (HFLabelWidget) CldModeUtils
						.findWidgetById(pobjMode,
								CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE);
				int kuDis = kuLst.get(0).getDis();
				String strDis = CldDataFromat.formateDis(kuDis);
				if (kuDis < 10) {
					kuLbl.setText("有" + kuLst.size() + "个同路K友");
				} else {
					kuLbl.setText("有" + kuLst.size() + "个同路K友(最近"
							+ strDis+")");
				}
			} else if (tmcLstSize > 0 && kuLstSize == 0) {
				// 只有事件
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE, false);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE, true);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE, true);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_BTN_LOOKALL, true);

				HFImageWidget eventImg = (HFImageWidget) CldModeUtils
						.findWidgetById(pobjMode,
								CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE);
				CldModeUtils.setWidgetDrawable(eventImg,
						getEventIcon(tmcLst.get(0)));
				// Same one-event versus many-events split as in the combined layer, with a
				// different lead-in phrase for the single-event text.
				if (tmcLstSize == 1) {
					HFLabelWidget eventLbl = (HFLabelWidget) CldModeUtils
							.findWidgetById(pobjMode,
									CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE);
					int tmcDis = tmcLst.get(0).Distance;
					String strDis = CldDataFromat.formateDis(tmcDis);
					if (tmcDis < 10) {
						eventLbl.setText("前方有"
								+ CldKclanUtil.getRcDescribe(tmcLst
										.get(0)));
					} else {
						eventLbl.setText("前方有"
								+ CldKclanUtil.getRcDescribe(tmcLst
										.get(0)) + "(" + strDis+")");
					}

				} else {
					HFLabelWidget eventLbl = (HFLabelWidget) CldModeUtils
							.findWidgetById(pobjMode,
									CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE);
					int tmcDis = tmcLst.get(0).Distance;
					String strDis = CldDataFromat.formateDis(tmcDis);
					if (tmcDis < 10) {
						eventLbl.setText("前面有"
								+ CldKclanUtil.getRcDescribe(tmcLst
										.get(0)) + "等路况事件");
					} else {
						eventLbl.setText("前面有"
								+ CldKclanUtil.getRcDescribe(tmcLst
										.get(0)) + "等路况事件(最近"
								+ strDis+")");
					}
				}

			} else if (tmcLstSize == 0 && kuLstSize == 0) {
				// 没有K友和事件

				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE, true);
				HFLabelWidget nonLbl = (HFLabelWidget) CldModeUtils
						.findWidgetById(pobjMode,CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE);
				// The empty-message label is written only when the lookup returns a widget.
				if (nonLbl!=null) {
					nonLbl.setText("规划路径上无路况事件和K友");
				}
	
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE, false);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE, false);
				// The look-all button stays visible only when the avoid list is non-null and
				// non-empty. For example, two avoid entries show it and an empty list hides it.
				CldModeUtils
						.setWidgetVisible(
								pobjMode,
								CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_BTN_LOOKALL,
								CldDriveRouteUtil.getAvoidBeanLst() != null
										&& CldDriveRouteUtil
												.getAvoidBeanLst().size() > 0 ? true
										: false);
			}
		}

	}

	/**
	 * Delegates string formatting to the owning fragment.
	 */
	protected String getString(int resId, Object... formatArgs) {
		return pobjMode.getString(resId, formatArgs);
	}

	/**
	 * Binds each widget id to a named widget in pobjMode; the string names must match the names
	 * used by that fragment's widgets.
	 */
	protected void initControls() {
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE, pobjMode,
				"imgEventsRoad", null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE, pobjMode,
				"lblEventsRoad", null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE, pobjMode, "lblNone",
				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_BGEVENT, pobjMode,
				"imgBGEvents", listener);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_BTN_LOOKALL, pobjMode,
				"btnLookAll1", listener);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_KU, pobjMode, "imgKyou",
				null);
		CldModeUtils
				.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_KU, pobjMode, "lblKyou", null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_EVENT, pobjMode, "imgRoad2",
				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_EVENT, pobjMode, "lblRoad2",
				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_BTN_LOOKALL, pobjMode,
				"btnLookAll", listener);
	}

	/**
	 * Both layers start hidden; show() decides which one becomes visible.
	 */
	protected void initLay() {
		CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, pobjMode,
				"layEvents", false);
		CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, pobjMode,
				"layKyouEvents", false);
	}

}
