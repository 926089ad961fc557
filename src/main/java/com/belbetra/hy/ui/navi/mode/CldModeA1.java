/*
 * Main navigation screen for the truck variant, adding speed-limit and waybill handling on top of
 * CldModeBaseA1. onInit refreshes CldLimitManager and caches whether truck mode is on, and
 * initControls uses that cached flag to decide whether the waybill button is bound and shown.
 * Clicking the limit icon opens CldModeY29 with the limit last drawn by CldHyGuideDrawer, while
 * the waybill button, or getting close to a waybill destination, jumps to the waybill screen.
 * Route-plan and guide messages renew the limit data, and isEnterY28 limits the automatic waybill
 * jump to once until onClose.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA1;
import com.belbetra.cm.ui.navi.util.CldTrafficLight;
import com.belbetra.cm.ui.navi.util.CldTrafficTipUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.hy.intent.CustomIntent;
import com.belbetra.hy.ui.navi.displayer.CldHyGuideDrawer;
import com.belbetra.hy.ui.navi.displayer.CldHyGuidePresenter;
import com.belbetra.hy.ui.navi.util.CldHYTrafficLight;
import com.belbetra.hy.ui.navi.util.CldHYTrafficTipUtils;
import com.belbetra.hy.util.CldHyModeUtils;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;

import hmi.packages.HPGuidanceAPI;

public class CldModeA1 extends CldModeBaseA1 {

	/**
	 * Passed as the second argument to CldWayBillUiUtil.jumpToY28, both for the button click and
	 * for the automatic jump.
	 */
	private static final int JUMP_TYPE = 1;

	/** 转向提示和放大图显示与隐藏布局。 */
	protected final int WIDGET_ID_LAY_TRAFFIC1 = 19;

	protected final int WIDGET_ID_LAY_TRAFFIC2 = 20;

	protected final int WIDGET_ID_LAY_TRAFFIC3 = 21;

	protected final int WIDGET_ID_LAY_NOTHING = 22;

	protected final int WIDGET_ID_BTN_WAYBILL = 23;

	/**
	 * Cached in onInit and read by initControls, which runs later, to decide whether to bind the
	 * waybill button.
	 */
	private boolean isTruckCarMode = false;
	
	/**
	 * Set after the automatic jump to the waybill screen so that later location refreshes do not
	 * repeat it; cleared in onClose.
	 */
	private boolean isEnterY28=false;

	@Override
	// 界面初始化调用函数
	protected boolean onInit() {
		CldLimitManager.getInstance().reNew();
		isTruckCarMode = CldModeUtils.isTruckCarMode();
		return super.onInit();
	}

	@Override
	// 初始化相关控件，及对控件添加事件
	protected boolean initControls() {
		// The four traffic layers are bound, before super.initControls, only on portrait screens.
		if (CldModeUtils.isPortraitScreen()) {
			bindLayer(WIDGET_ID_LAY_TRAFFIC1, "layTraffic1", false);
			bindLayer(WIDGET_ID_LAY_TRAFFIC2, "layTraffic2", false);
			bindLayer(WIDGET_ID_LAY_TRAFFIC3, "layTraffic3", false);
			bindLayer(WIDGET_ID_LAY_NOTHING, "layNothing", false);
		}
		super.initControls();
		// The waybill button is bound only in truck mode and is visible only when the current
		// route is a waybill route.
		if (isTruckCarMode) {
			bindControl(WIDGET_ID_BTN_WAYBILL, "btnWaybill");
			if (CldDriveRouteUtil.isWayBillRoute) {
				getButton(WIDGET_ID_BTN_WAYBILL).setVisible(true);
			} else {
				getButton(WIDGET_ID_BTN_WAYBILL).setVisible(false);
			}
		}
		return true;
	}

	@Override
	// 获取路况提示信息
	protected CldTrafficTipUtil getTrafficTipUtil() {
		return new CldHYTrafficTipUtils(this, mClickListener);
	}

	@Override
	// 获取路口放大面图
	protected CldTrafficLight getTrafficLight(HFModeWidget modeWidget) {
		// The modeWidget argument is not used; the traffic light helper is built from this mode.
		return new CldHYTrafficLight(this);
	}

	@Override
	// 界面数据更新
	protected boolean onUpdate() {
		return super.onUpdate();
	}

	@Override
	/** 覆写该方法以响应主窗口控件单击 */
	protected boolean onClickPrimary(HFBaseWidget sender) {
		switch (sender.getId()) {
		// 限速图标
		case CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_IMG_LIMIT:
			// Does nothing unless the guide drawer has drawn a limit; the limit bean reaches
			// CldModeY29 through CustomIntent.customObj.
			if (CldHyGuideDrawer.drawingLimit != null) {
				// Records the orientation on leaving (1 for portrait, 2 for landscape) and locks
				// orientation changes before the next screen opens.
				isPortraitLeaveSignal = CldModeUtils.isPortraitScreen() ? 1 : 2;
				CldModeUtils.enableChangeOration(this, false);
				CustomIntent intent = new CustomIntent();
				intent.customObj = CldHyGuideDrawer.drawingLimit;
				HFModesManager.addMode(intent, CldModeY29.class);
			}
			return false;
		case WIDGET_ID_BTN_WAYBILL:
			// Same orientation bookkeeping as for the limit icon, done before jumping to the
			// waybill screen.
			isPortraitLeaveSignal = CldModeUtils.isPortraitScreen() ? 1 : 2;
			CldModeUtils.enableChangeOration(this, false);
			CldWayBillUiUtil.jumpToY28(true, JUMP_TYPE);
			return false;
		default:
			break;
		}
		return false;
	}

	@Override
	/** 覆写该方法以响应主窗口消息 */
	protected boolean onHanderPrimaryMsg(Context context, Message msg) {
		switch (msg.what) {
		case CldModeUtils.CLDMessageId.MSG_LOC_REFRESHED: {
			// 运单路线剩余距离不足1000米时进入运单界面
			HPGuidanceAPI.HPGDInfo gdInfo = null;
			if (guider != null) {
				gdInfo = guider.requestNewGuideInfomation();
			}
			// Jumps only on a waybill route with guide info available and under 1000 m remaining:
			// 950 m triggers it and 1000 m does not, and isEnterY28 keeps it to a single jump.
			if (CldDriveRouteUtil.isWayBillRoute && gdInfo != null && gdInfo.lRemDistance < 1000 && !isEnterY28) {
				CldWayBillUiUtil.jumpToY28(true, JUMP_TYPE);
				isEnterY28 = true;
				mMapWidget.update(true);
			}
			break;
		}
		// Renews the limit data; the same renewal follows navigation requests and successful route
		// plans and yaw replans.
		case 2253:
				CldLimitManager.getInstance().reNew();
			break;
		case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_A1_REQUSTNAVIGATION:
				CldLimitManager.getInstance().reNew();
				if (trafficLight != null) {
					trafficLight.refreshRPRoadTmcStateItemCache();
				}
			break;
		case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
		case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_SUCCESS:
            CldLimitManager.getInstance().reNew();
			break;
		case CldModeUtils.CLDMessageId.MSG_ID_NR_SEARCH_MOVE_POSITION:
			// 运单按钮隐藏时，将找路按钮及其图标上移到运单按钮的位置
			if (CldModeUtils.isTruckCarMode()) {
				// Checks truck mode live rather than using isTruckCarMode; when the waybill button
				// is hidden, the find-way button and its image take over the top positions of the
				// waybill button and its image.
				HFButtonWidget btnWaybill = getButton("btnWaybill");
				HFBaseWidget imgWaybill = getImageList("imgWaybill");
				if (!btnWaybill.getVisible()) {
					HFButtonWidget btnFoundWay = getButton("btnFoundWay");
					HFWidgetBound bound = btnFoundWay.getBound();
					bound.setTop(btnWaybill.getBound().getTop());
					btnFoundWay.setBound(bound);
					HFBaseWidget imgFoundWay = getImageList("imgFoundWay");
					bound = imgFoundWay.getBound();
					bound.setTop(imgWaybill.getBound().getTop());
					imgFoundWay.setBound(bound);
				}
			}
			break;
		case CldModeUtils.CLDMessageId.MSG_ID_AVOID_AUTO_DISAPPEAR:
			// Dismisses the prompt dialog and asks for a map redraw.
			CldPromptDialog.canclePromptDialog();
			sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE);
			break;
		case 2254:
			Toast.makeText(getContext(), "应用企业路线失败", Toast.LENGTH_SHORT).show();
			// The failure is reported both as a toast and as a voice prompt.
			CldModeUtils.PlayVoice("应用企业路线失败,已重新规划路线", -1);
			break;

		case 2251:
            MapMarker marker = (MapMarker) msg.obj;
            if (marker!=null) {
                CldEnterpriseWarning dataEx = (CldEnterpriseWarning)marker.getDataEx();
            }
			break;

		case 2252:
			if (trafficLight != null) {
				trafficLight.forceRefreshTraffic();
			}
			break;

		default:
			break;
		}
		// Every case returns false.
		return false;
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	protected CldGuidePresenter getGuidePresenter() {
		return new CldHyGuidePresenter();
	}

	
	@Override
	protected boolean onClose() {
		// Reset so that a later session on this screen can make the automatic jump to the waybill
		// screen again.
		isEnterY28=false;
		return super.onClose();
	}
}
