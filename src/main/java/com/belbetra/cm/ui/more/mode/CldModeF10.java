/*
 * Runs a screen for picking the route preference (avoid highways or prefer highways) and the
 * avoid-congestion option, and for placing a home-screen shortcut to a home or company
 * destination. onInit first reads the destination type and POI bundle from the launching intent,
 * then binds the layer and the controls. Every button or checkbox change is written at once
 * through CldRoutePreUtil and logged as a CldNvStatistics event. Confirm calls createPartShortCut,
 * which stores the destination string in CldSetting, broadcasts the shortcut request, leaves the
 * mode and shows a toast.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

public class CldModeF10 extends BaseHFModeFragment {

	/**路况选择**/
	private final int WIDGET_ID_BTN_BACK = 1;
	/**
	 * Widget ids are passed to bindControl and then matched against sender.getId() in the click
	 * listener, so each one must be distinct.
	 */
	private final int WIDGET_ID_LAY_SET = 2;
	private final int WIDGET_CHECK = 3;
	private final int WIDGET_BTN_LESS_HIGHWAY = 4;
	private final int WIDGET_ID_BTN_HIGHWAY = 5;
	private final int WIDGET_ID_BTN_CONFIRM = 6;
	private final int WIDGET_ID_IMG_ASHES = 7;
	
	/**
	 * One listener is shared by every bound control and branches on the widget id.
	 */
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFCheckBoxWidget hfCheckBoxWidget;
	/**
	 * A value of "0" means home and "1" means company; with any other value, or none, confirm only
	 * logs its statistics event.
	 */
	private String addType;
	/**
	 * The POI bundle must hold int poiX, int poiY and string poiName, which createPartShortCut
	 * reads when confirm is pressed.
	 */
	Bundle pointBundle = null;
	@Override
	protected String getModeName() {
		return "F10.lay";
	}
	
	@Override
	protected boolean onInit() {
		// Both extras are read before the controls are bound, so they are set before any click can
		// arrive.
		addType = getIntent().getStringExtra("addType");
		pointBundle = getIntent().getBundleExtra("PoiInfo");
		initLayers();
		initControls();
		return super.onInit();
	}
	@Override
	protected boolean initLayers() {
		CldModeUtils.initLayer(WIDGET_ID_LAY_SET, this, "laySetUp");
		return false;
	}
	/**
	 * 初始化所有组件的显示内容
	 */
	@Override
	protected boolean initControls() {

		bindControl(WIDGET_ID_BTN_BACK, "btnCancel", mClickListener);
		bindControl(WIDGET_BTN_LESS_HIGHWAY, "btnChoose1", mClickListener);
		bindControl(WIDGET_ID_BTN_HIGHWAY, "btnChoose2", mClickListener);
		
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mClickListener);
		// The checkbox is not bound through bindControl; it is found by name and gets its own
		// change listener below.
		hfCheckBoxWidget=(HFCheckBoxWidget) findWidgetByName("CheckBox1");
		updateChoose(CldRoutePreUtil.getPreference());
		// The initial state is set before the listener is attached, so this sync does not call the
		// listener or log an event.
		boolean isbusy = CldRoutePreUtil.getAvoidBusy();
		if(isbusy){
			hfCheckBoxWidget.setChecked(true);
		} else {
			hfCheckBoxWidget.setChecked(false);
		}
		hfCheckBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface(){
			@Override
			public void onCheckedChanged(HFBaseWidget sender, boolean isChecked) {
				// Every change is stored, but a statistics event is logged only when the option is
				// turned on.
				CldRoutePreUtil.isAvoidBusy(isChecked);	
				if (isChecked) {
					CldLog.d( "Statistics", "onEvent");
					CldNvStatistics.onEvent("eRouteCondition_Event",
							"eRouteCondtion_AvoidTmcValue");//回避拥堵
				}	
			}} );
		return true;
	}
	/**
	 * 根据配置的路线选择更新图标
	 */
	private void updateChoose(int prefer){
		// A preference of 2 selects btnChoose2 and 16 selects btnChoose1; any other value, such as
		// 1, leaves both buttons as the layout drew them.
		HFButtonWidget btnChoose1 = getButton("btnChoose1");
		HFButtonWidget btnChoose2 = getButton("btnChoose2");
		switch (prefer) {
		case 2: // 高速优先
			btnChoose1.setSelected(false);
			btnChoose2.setSelected(true);
			break;
		case 16: // 不走高速
			btnChoose1.setSelected(true);
			btnChoose2.setSelected(false);
			break;
		default:
			break;
		}
	}
	/**
	 * 点击事件响应接口
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK://返回
				HFModesManager.returnMode();
				break;
			// The button toggles between 16 and 1, and btnChoose2 is cleared either way so that at
			// most one button is selected. Example: with preference 2, a tap stores 16, selects
			// btnChoose1 and clears btnChoose2; a second tap stores 1 and clears both.
			case WIDGET_BTN_LESS_HIGHWAY:
				
				HFButtonWidget imgChoose1 = getButton("btnChoose1");
				HFButtonWidget imgChoose2 = getButton("btnChoose2");
				if (CldRoutePreUtil.getPreference() == 16) {
					// 取消避免高速
					imgChoose1.setSelected(false);
					CldRoutePreUtil
							.setPreference(1);
					CldNvStatistics.onEvent("eRouteCondition_Event",
							"eRouteCondtion_SuggesttedValue");//综合
				} else {
					imgChoose1.setSelected(true);
					CldRoutePreUtil
							.setPreference(16);
					CldNvStatistics.onEvent("eRouteCondition_Event",
							"eRouteCondtion_LeastTollValue");//不走高速
				}
				imgChoose2.setSelected(false);
				
				break;
			// This mirrors the other choice: preference 2 goes back to 1, and any other value
			// becomes 2 while btnChoose1 is cleared.
			case WIDGET_ID_BTN_HIGHWAY:
				imgChoose1 = getButton("btnChoose1");
				imgChoose2 = getButton("btnChoose2");
				if (CldRoutePreUtil.getPreference() == 2) {
					// 取消高速优先
					imgChoose2.setSelected(false);
					CldRoutePreUtil
							.setPreference(1);
					CldNvStatistics.onEvent("eRouteCondition_Event",
							"eRouteCondtion_SuggesttedValue");//综合
				} else {
					imgChoose2.setSelected(true);
					CldRoutePreUtil
							.setPreference(2);
					CldNvStatistics.onEvent("eRouteCondition_Event",
							"eRouteCondtion_HighWayValue");//高速优先
				}
				imgChoose1.setSelected(false);
				break;
			case WIDGET_ID_BTN_CONFIRM:
				CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_ShortcutValue");
				// TextUtils.isEmpty rejects a null addType before equals is called.
				if (!TextUtils.isEmpty(addType) && addType.equals("0")) {
					createPartShortCut(getContext(), R.string.native_tohome,
							false, R.drawable.app_icon,
							"com.belbetra.cm.launch.activity.NaviOneActivity",
							addType, pointBundle);
				} else if (!TextUtils.isEmpty(addType) && addType.equals("1")) {
					createPartShortCut(getContext(), R.string.native_tocommpany,
							false, R.drawable.app_icon,
							"com.belbetra.cm.launch.activity.NaviOneActivity",
							addType, pointBundle);
				}
				break;
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 设置快捷方式到桌面
	 * 
	 * @param context
	 * @param nameResourceId
	 *            显示的名字资源ID
	 * @param duplicate
	 *            true为可以创建重复的方式，false为覆盖以前的方式
	 * @param iconResourceId
	 *            快捷方式的图标资源ID
	 * @param aliasName
	 *            快捷方式对应的类名（未使用）
	 * @param addressType
	 *            地址类型，"0"为家，"1"为公司
	 * @param pointBundle
	 *            目的地的POI信息
	 * */
	private void createPartShortCut(Context context, int nameResourceId,
			boolean duplicate, int iconResourceId, String aliasName,
			String addressType, Bundle pointBundle) {
		// A shortcut with the same label is deleted first, so adding it again replaces the old
		// one; the duplicate extra is also false.
		if (CldMoreUtil.hasShortcut(context, context.getString(nameResourceId))) {
			// 存在已删除
			CldLog.i("快捷方式已存在----------------------------------------------------");
			CldMoreUtil.deleteShortCut(context,
					context.getString(nameResourceId));
		}
		// The launcher request carries the shortcut label, a duplicate flag, the launch intent and
		// an icon bitmap.
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(nameResourceId));
		shortcutIntent.putExtra("duplicate", duplicate);

		// The shortcut opens a fixed activity in this package and passes the address type as the
		// extra "adressType".
		Intent shortCut = new Intent(Intent.ACTION_MAIN);
		ComponentName componentName = new ComponentName(
				context.getPackageName(), "com.belbetra.cm.launch.activity.NaviOneActivity");
		shortCut.setComponent(componentName);
		shortCut.putExtra("adressType", addressType);
		StringBuffer sBuffer = new StringBuffer();
		// The destination string embeds the POI coordinates and name. Example: poiX 100 and poiY
		// 200 appear as "100,200" after the daddr parameter, followed by the type, the name and
		// the language parameter.
		sBuffer.append("http://www.navlink.example/?f=d&daddr=")
				.append(pointBundle.getInt("poiX")).append(",")
				.append(pointBundle.getInt("poiY")).append("&type=navvendor")
				.append("&n=").append(pointBundle.getString("poiName"))
				.append("&hl=zh-cn");
		// The string is saved under "home" or "commpany" to match the address type.
		if (addressType.equals("0")) {
			CldSetting.put("home", sBuffer.toString());
		} else if (addressType.equals("1")) {
			CldSetting.put("commpany", sBuffer.toString());
		}
		// The icon resource has to be a bitmap drawable, because the cast is what supplies the
		// Bitmap for the icon extra.
		BitmapDrawable icon = (BitmapDrawable) context.getResources()
		.getDrawable(iconResourceId);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCut);
		shortcutIntent
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon.getBitmap());

		// The broadcast is sent before the mode is left and the toast is shown.
		context.sendBroadcast(shortcutIntent);
		HFModesManager.returnMode();
		ToastDialog.showToast(context,
				getResources().getString(R.string.add_adress_icon));
	}

	/**
	 * 重新进入
	 */
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}
}
