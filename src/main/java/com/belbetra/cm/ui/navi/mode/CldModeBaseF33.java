/*
 * Base fragment for a pop-up settings panel built from the "F33.lay" layout, where the user picks
 * the map view angle, the voice report mode, day/night rendering and full screen, or opens a
 * "more" list. onInit loads data, binds layers and controls, slides the list layer up over 500 ms
 * and arms an 8-second auto-close timer, which each click through mClickListener re-arms. That
 * listener first offers the widget to the subclass's onClickPrimary and handles the shared IDs
 * only when it returns false. After each setting change, updateView reads the stored settings back
 * into the buttons. closeMode returns to the previous mode, re-enables map rendering and then
 * calls the subclass's onCloseMode.
 */
package com.belbetra.cm.ui.navi.mode;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFDrawableWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

public abstract class CldModeBaseF33 extends BaseHFModeFragment {

	@Override
	protected String getModeName() {
		return "F33.lay";
	}

	/**
	 * Widget IDs matched in OnBtnClickListener's switch; WIDGET_ID_LAY_MORE is also used to look
	 * up the "more" layer.
	 */
	protected final int WIDGET_ID_LAY_SET = 1;
	protected final int WIDGET_ID_LAY_MORE = 2;

	protected final int WIDGET_ID_COMPLETE = 3;
	protected final int WIDGET_ID_IMG_ASHE = 4;
	protected final int WIDGET_ID_BTN_MORE_COM = 5;
	protected final int WIDGET_ID_BTN_NORTH_2D = 6, WIDGET_ID_BTN_TURN_2D = 7, WIDGET_ID_BTN_TURN_3D = 8;
	protected final int WIDGET_ID_CONCISE = 9, WIDGET_ID_CONCISE1 = 10;
	protected final int WIDGET_ID_SAFETY = 11, WIDGET_ID_SAFETY1 = 12;
	protected final int WIDGET_ID_SILENCE = 13;
	protected final int WIDGET_ID_DAY = 14, WIDGET_ID_NIGHT = 15, WIDGET_ID_AUTO = 16, WIDGET_ID_HUD = 17;
	protected final int WIDGET_ID_BTN_LIST_MORE = 18;
	protected HFButtonWidget btnAvoid, btnPriority, btn3d;
	protected HFButtonWidget btnDay, btnNight, btnAutomatic, btnComplete;
	protected HFButtonWidget btnSwitch, btnSwitch1, btnProportional, btnProportional1;
	protected HFCheckBoxWidget btnSilence, checkBox3, checkBox1;
	protected HFButtonWidget btnHud;
	protected HFButtonWidget btn_list_more;
	protected HFExpandableListWidget setLst;
	protected OnBtnClickListener mClickListener = new OnBtnClickListener();
	protected boolean isLimitOn = false;
	/**
	 * Set only by updateView(1) from the mute setting; while true, the concise and detail buttons
	 * do not change the voice mode.
	 */
	protected boolean isSilence = false;
	protected HFSwitchWidget.HFOnWidgetCheckedChangeInterface temListener;
	/**
	 * Runs on the thread that created the fragment; a delivered FINISH_MODE closes the panel, and
	 * resetSendMessage is what posts it.
	 */
	Handler mF33Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			  case FINISH_MODE:
				  closeMode();
				  break;
			}
			super.handleMessage(msg);
		}
	};
	private static final int FINISH_MODE = 1;
	@Override
	protected boolean onInit() {
		// initData runs before initLayers and initControls, so subclass data is ready when the
		// layers and controls are set up.
		initData();
		initLayers();
		initControls();		
		
		// 开启动画
		HFLayerWidget popLay = getLayer("layList");
		// Starting the Y offset at the layer's own height makes the panel slide up from below into
		// its final place.
		HFWidgetBound bound = popLay.getBound();
		popLay.startTranslateAnimation(0, 0, bound.getHeight(), 0, 500, null, null);
		// Starts the idle timer, so the panel closes by itself if it is never touched.
		resetSendMessage();
		return super.onInit();
	}

	abstract protected void initData();
	
	@Override
	protected boolean initLayers() {
		CldModeUtils.initLayer(WIDGET_ID_LAY_SET, this, "layList");
		bindLayer(WIDGET_ID_LAY_MORE, "layMore", false);
		return false;		
	}

	/**
	 * A null or empty key logs the event name alone; otherwise the key is sent with it.
	 */
	protected void onEvent(String event, String key) {
		if (TextUtils.isEmpty(key)) {
			CldNvStatistics.onEvent(event);
		} else {
			CldNvStatistics.onEvent(event, key);
		}
	}

	protected abstract boolean onClickPrimary(HFBaseWidget widget);

	protected void searchNearOverLay(int keywordId) {
		// The panel is closed first; old near-route results are then cleared before the new search
		// for keywordId starts.
		closeMode();
		CldNRPoiSearchUtil.clearNearRouteData();
		CldNRPoiSearchUtil.searchNearRoute(keywordId, true);
	}
	
	/**
	 * @param i
	 *            0:更新地图视角 1:播报模式 2:更新渲染
	 */
	@SuppressWarnings("deprecation")
	protected void updateView(int i) {
		// Only 0, 1 and 2 are handled; any other value does nothing.
		switch (i) {
		case 0:
			// 更新3个视角选项，只能有一个选中
			int value = CldMapApi.getMapAngleView();
			// Exactly one angle button ends up selected when the stored angle is 0, 1 or 2; any
			// other value selects none. A button that is null is skipped.
			if (btnAvoid != null)
				btnAvoid.setSelected(value == 0);
			if (btnPriority != null)
				btnPriority.setSelected(value == 1);
			if (btn3d != null)
				btn3d.setSelected(value == 2);

			break;
		case 1:
			// 更新静音、播报选项,注意如果静音，相应功能选项需显示和灰显
			if (CldNvSetting.isMute()) {// 静音
				isSilence = true;
				btnSilence.setChecked(true);
				CldModeUtils.setWidgetVisible(false, btnSwitch, btnProportional);
				CldModeUtils.setWidgetVisible(true, btnSwitch1, btnProportional1);
				btnSwitch1.setEnabled(false);
				btnProportional1.setEnabled(false);
				int curSilence = CldNvSetting.getNaviVoicePlayMod();
				if (curSilence == 0) {//简洁
					String normalBg = "#ffffff";
					String normaltxt = "#CCCCCC";

					HFDrawableWidget mw = new HFDrawableWidget();
					mw.setBitmap(HFModesManager.getDrawable(0x0000CCE3));
					mw.setEffect(2);
					btnSwitch1.setDisableDrawable(mw);
					
					mw = new HFDrawableWidget();
					mw.setBitmap(HFModesManager.getDrawable(0x0000CCEC));
					mw.setEffect(2);
					btnProportional1.setDisableDrawable(mw);
					
					((Button) btnSwitch1.getObject()).setTextColor(Color.parseColor(normalBg));
					((Button) btnProportional1.getObject()).setTextColor(Color.parseColor(normaltxt));
				} else if (curSilence == 1) {
					HFDrawableWidget mw = new HFDrawableWidget();
					mw.setBitmap(HFModesManager.getDrawable(0x0000CCE2));
					mw.setEffect(2);
					btnSwitch1.setDisableDrawable(mw);
					
					mw = new HFDrawableWidget();
					mw.setBitmap(HFModesManager.getDrawable(0x0000CCED));
					mw.setEffect(2);
					btnProportional1.setDisableDrawable(mw);
					((Button) btnSwitch1.getObject()).setTextColor(Color.parseColor("#CCCCCC"));
					((Button) btnProportional1.getObject()).setTextColor(Color.parseColor("#ffffff"));
				}

			} else {// 播报
				isSilence = false;
				btnSilence.setChecked(false);
				CldModeUtils.setWidgetVisible(true, btnSwitch, btnProportional);
				CldModeUtils.setWidgetVisible(false, btnSwitch1, btnProportional1);
				int curSilence = CldNvSetting.getNaviVoicePlayMod();
				// A play mode other than 0 or 1 leaves both buttons as they were.
				if (curSilence == 0) {
					btnSwitch.setSelected(true);
					btnProportional.setSelected(false);
				} else if (curSilence == 1) {
					btnSwitch.setSelected(false);
					btnProportional.setSelected(true);
				}
			}
			break;

		case 2:
			// 更新渲染昼夜模式选项
			int currentRenderMode = CldNvSetting.getNaviDayNightMode();

			// In the day/night setting, 2 is day, 1 is night and 0 is automatic; the map is then
			// redrawn with the new mode.
			btnDay.setSelected(currentRenderMode == 2);
			btnNight.setSelected(currentRenderMode == 1);
			btnAutomatic.setSelected(currentRenderMode == 0);
			CldMapController.getInstatnce().updateMap(true);
			break;
		}
	}



	protected abstract void onCloseMode();


	public class OnBtnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		OnBtnClickListener() {
		}

		@Override
		public void onClick(HFBaseWidget widget) {

			resetSendMessage();
			// A true result from the subclass consumes the click, so none of the shared cases
			// below run.
			if (onClickPrimary(widget)) {
				return;
			}
			switch (widget.getId()) {
			/**完成*/
			case WIDGET_ID_COMPLETE:
			case WIDGET_ID_IMG_ASHE:
			case WIDGET_ID_BTN_MORE_COM:
				closeMode();
				break;

			case WIDGET_ID_BTN_NORTH_2D:// 北2D
				// The same angle (0 north-up 2D, 1 heading-up 2D, 2 3D) is written to both the map
				// and the navigator, so the two stay in step before the buttons refresh.
				CldMapApi.setMapAngleView(0);
				CldNavigatorManager.setNavigatorAngleView(0);
				updateView(0);
				HPGLRenderer.setMapGLRenderer(true);
				HPGLRenderer.setMapUpdateEnable(true);
				HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
				CldMapController.getInstatnce().updateMap(true);
				onEvent("eNavi_MapMode_Event", "eNavi_Map_M_Nor2D");//北2D
				break;
			case WIDGET_ID_BTN_TURN_2D:// 转2D
				CldMapApi.setMapAngleView(1);
				CldNavigatorManager.setNavigatorAngleView(1);
				updateView(0);
				HPGLRenderer.setMapGLRenderer(true);
				HPGLRenderer.setMapUpdateEnable(true);
				HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
				CldMapController.getInstatnce().updateMap(true);
				onEvent("eNavi_MapMode_Event", "eNavi_Map_M_2D");//转2D
				break;
			case WIDGET_ID_BTN_TURN_3D:// 转3D
				CldMapApi.setMapAngleView(2);
				CldNavigatorManager.setNavigatorAngleView(2);
				updateView(0);
				HPGLRenderer.setMapGLRenderer(true);
				HPGLRenderer.setMapUpdateEnable(true);
				HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
				CldMapController.getInstatnce().updateMap(true);
				onEvent("eNavi_MapMode_Event", "eNavi_Map_M_3D");//转3D
				break;

			case WIDGET_ID_CONCISE:// 简洁
				// While muted, the click changes nothing but the event is still logged.
				if (!isSilence) {
					CldNvSetting.setNaviVoicePlayMod(0);
					updateView(1);
				}
				onEvent("eNavi_ReportMode_Event", "eNavi_Report_M_Concise");//简洁
				break;

			case WIDGET_ID_SAFETY:// 详细
				if (!isSilence) {
					CldNvSetting.setNaviVoicePlayMod(1);
					updateView(1);
				}
				onEvent("eNavi_ReportMode_Event", "eNavi_Report_M_Detail");//详细
				break;

			case WIDGET_ID_DAY:
				// The two settings number day and night differently: day sets render mode 1 but
				// day/night value 2, and night sets 2 and 1.
				CldMapSetting.setMapRenderMode(1);
				CldNvSetting.setNaviDayNightMode(2);
				updateView(2);
				onEvent("eNavi_Event", "eNavi_MapRenderModeValue");//白天
				break;
			case WIDGET_ID_NIGHT:
				CldMapSetting.setMapRenderMode(2);
				CldNvSetting.setNaviDayNightMode(1);
				updateView(2);
				onEvent("eNavi_Event", "eNavi_MapRenderModeValue");//夜晚
				break;
			case WIDGET_ID_AUTO:
				CldModeUtils.checkDayNight(true);
				CldNvSetting.setNaviDayNightMode(0);
				updateView(2);
				onEvent("eNavi_Event", "eNavi_MapRenderModeValue");//自动
				break;
			case WIDGET_ID_HUD:
				// The current orientation is saved before switching to the A4 mode.
				CldModeBaseA4.enterOritation = HFModesManager.getOrientation();
				HFModesManager.createMode(CldNaviCtx.getClass("A4"));// 去A4
				onEvent("eNavi_Event", "eNavi_FullScreenValue");//进入全屏
				break;

			case WIDGET_ID_BTN_LIST_MORE:// 更多地点列表
				// Swaps the list layer for the "more" layer; in landscape the complete button is
				// relabelled "Close".
				HFLayerWidget layList = getLayer("layList");
				HFLayerWidget layMore = getLayer(WIDGET_ID_LAY_MORE);
				if (layList != null) {
					layList.setVisible(false);
				}
				if (layMore != null) {
					layMore.setVisible(true);
				}
				if (!CldModeUtils.isPortraitScreen()) {
					btnComplete.setText("关闭");
				}
				onEvent("eNavi_WaySearch_Event", "eNavi_WS_More");//更多按钮
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes any pending auto-close so it cannot fire while the fragment is paused.
		mF33Handler.removeMessages(FINISH_MODE);
	}
	private void closeMode(){
		// The timer is cancelled first, so a pending FINISH_MODE cannot try to close the panel a
		// second time.
		mF33Handler.removeMessages(FINISH_MODE);
		HFModesManager.returnMode();
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
		// After returnMode, the current mode is the one being returned to, so map view containment
		// follows that mode.
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
		CldMapController.getInstatnce().updateMap(true);
		onCloseMode();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	// 8秒无操作后自动关闭
	protected void resetSendMessage() {
		// Removing before sending keeps at most one close pending. For example, a click at 3 s
		// moves the close from 8 s to 11 s.
		mF33Handler.removeMessages(FINISH_MODE);
		mF33Handler.sendEmptyMessageDelayed(FINISH_MODE, 8000);
	}
}
