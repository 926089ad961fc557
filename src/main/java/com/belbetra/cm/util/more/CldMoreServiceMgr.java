/*
 * Opens the extra services offered from the more menu, each one guarded by a server-side switch
 * read from CldKConfigAPI. openService maps a service type constant to one click handler. A switch
 * value of 0 shows a coming-soon toast; otherwise the handler opens a mode, or a web page built
 * from a toolbox URL. clickPioneer works differently: it checks a Bluetooth GPS base from a saved
 * result when offline, or on a new thread when online, and reports back through handler messages
 * 3000 and 3001.
 */
package com.belbetra.cm.util.more;

import android.os.Handler;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.callnavi.mode.CldModeC1;
import com.belbetra.cm.ui.more.mode.CldModeC3;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldToolBoxType;

public class CldMoreServiceMgr {

	public static class MoreServiceType {
		public static final int SERVICE_AKEYCALL = 1;
		public static final int SERVICE_CARINSURE = 2;
		public static final int SERVICE_VIOLATION = 3;
		public static final int SERVICE_DRIVESERVICE = 4;
		public static final int SERVICE_CAREVALATE = 5;
	}

	/**
	 * Each of the five type constants reaches one handler; any other value falls to default and
	 * does nothing.
	 */
	public static void openService(int serviceType) {
		switch (serviceType) {
		case MoreServiceType.SERVICE_AKEYCALL:
			clickAkeyCall();
			break;
		case MoreServiceType.SERVICE_CAREVALATE:
			clickCarEvaluate();
			break;
		case MoreServiceType.SERVICE_CARINSURE:
			clickCarInsure();
			break;
		case MoreServiceType.SERVICE_DRIVESERVICE:
			clickDriveServer();
			break;
		case MoreServiceType.SERVICE_VIOLATION:
			clickViolationServer();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击一键呼叫
	 */
	public static void clickAkeyCall() {
		// The switch is checked before the network, so with switch 0 and no network the user sees
		// the coming-soon toast, not the network error.
		if (CldKConfigAPI.getInstance().getSvrSwitch(5) == 0)
			CldModeUtils.showToast(R.string.common_coming_soon);
		else if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
		} else
			HFModesManager.createMode(CldModeC1.class);
	}

	/**
	 * 点击先锋导航
	 */
	public static void clickPioneer(final Handler handler) {
		if (CldKConfigAPI.getInstance().getSvrSwitch(6) == 0)
			CldModeUtils.showToast(R.string.common_coming_soon);
		else {
			if(handler!=null){
				// Drops pending results from an earlier check, so a stale 3000 or 3001 is not
				// handled after this new click.
				handler.removeMessages(3000);
				handler.removeMessages(3001);
			}
			if (!CldNaviUtil.isNetConnected()) {
				// Offline, the last saved validity is used instead of a fresh check.
				if (CldMoreUtil.GetBlueGpsIsValid())
					HFModesManager.createMode(CldModeC3.class);
				else{
					CldModeUtils.showToast("先锋导航基座服务为停用状态，请联网重新检查");
				}
			}
			else {
				// The check runs off the calling thread. Its outcome is saved before any message
				// is sent, so a later offline click sees this result.
				new Thread(new Runnable() {
					@Override
					public synchronized void run() {
						boolean BlueGpsIsValid = CldMoreUtil.CheckBlueGpsIsValid();
						CldMoreUtil.SaveBlueGpsIsValid(BlueGpsIsValid);
						// Without a handler the result is still saved, but no one is notified.
						if(handler!=null){
							if(BlueGpsIsValid)
								handler.sendEmptyMessage(3000);//验证通过
							else
								handler.sendEmptyMessage(3001);//验证不通过					
						}
					}
				}).start();			
			}
		}
	}
	
	/**
	 * 点击代驾服务
	 */
	public static void clickDriveServer() {
		// Same pattern as the other toolbox entries: only the switch id, toolbox type and page
		// title differ.
		if (CldKConfigAPI.getInstance().getSvrSwitch(13) == 0)
			CldModeUtils.showToast(R.string.common_coming_soon);
		else
			CldModeUtils.enterCldModeWebBrowse(
					HFModesManager.getCurrentContext(), CldKCommonAPI
							.getInstance()
							.getToolBoxURL(CldToolBoxType.DRIVING), "代驾服务");
	}

	/**
	 * 点击违章查询
	 */
	public static void clickViolationServer() {
		if (CldKConfigAPI.getInstance().getSvrSwitch(16) == 0)
			CldModeUtils.showToast(R.string.common_coming_soon);
		else
			CldModeUtils.enterCldModeWebBrowse(
					HFModesManager.getCurrentContext(), CldKCommonAPI
							.getInstance().getToolBoxURL(
									CldToolBoxType.VIOLATION), "违章查询");
	}

	/**
	 * 车价评估
	 */
	public static void clickCarEvaluate() {
		if (CldKConfigAPI.getInstance().getSvrSwitch(14) == 0)
			CldModeUtils.showToast(R.string.common_coming_soon);
		else
			CldModeUtils.enterCldModeWebBrowse(
					HFModesManager.getCurrentContext(), CldKCommonAPI
							.getInstance().getToolBoxURL(
									CldToolBoxType.CAR_EVALUATE), "车价评估");
	}

	/**
	 * 车险计算器
	 */
	public static void clickCarInsure() {
		if (CldKConfigAPI.getInstance().getSvrSwitch(15) == 0)
			CldModeUtils.showToast(R.string.common_coming_soon);
		else
			CldModeUtils.enterCldModeWebBrowse(
					HFModesManager.getCurrentContext(), CldKCommonAPI
							.getInstance().getToolBoxURL(
									CldToolBoxType.INSURE_CALCULATOR), "车险计算器");
	}
	

}
