/*
 * Turns decoded share and QR results into UI navigation for the mode fragment passed at
 * construction. A geocoded position is resolved and sent to that mode as a one-item POI list. A
 * planned route either ends guidance and jumps to home, route, plan or navigation pages, or asks
 * first, depending on the current mode and the stored StdCall. QR results open an in-app browser
 * page, an external viewer or a POI search mode, which also serves searches from other apps.
 */
package com.belbetra.cm.util.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.startup.util.CldCustomVerUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;

import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldShareCallbackListener implements
		CldShareCallBack {
	private HPSysEnv mSysEnv = null;

	/**
	 * Must be non-null for parseGeoCallBack, QRUpgrade and QROpenUrl, which read its context,
	 * activity or message queue.
	 */
	private HFModeFragment curMode;

	public CldShareCallbackListener(HPSysEnv mSysEnv,
			HFModeFragment curMode) {
		this.mSysEnv = mSysEnv;
		this.curMode = curMode;
	}

	/**
	 * Returns to mode "A" in portrait or "A0" otherwise, then resolves the point asynchronously;
	 * the resulting message goes to curMode, not to the mode just returned to.
	 */
	@Override
	public void parseGeoCallBack(final CldPositionBean cldPosition) {
		boolean isVertival = CldModeUtils.isPortraitScreen();
		HFModesManager.returnToMode(isVertival ? "A" : "A0");
		final String poiName = cldPosition.getName();
		CldModeUtils.setPostion(
				curMode,
				cldPosition.getPoint(),
				new CldPositonInfos.PisitionListener() {
					@Override
					public void onPisitionCallBack(
							CldPositonInfos.PositionInfor mPositionInfor,
							boolean isSuccessGet) {
						// A non-empty shared name replaces the geocoded name; a null or empty one
						// keeps the resolved name.
						if (!TextUtils.isEmpty(poiName)) {
							mPositionInfor.poiName = poiName;
						}
						int DistrictId = mPositionInfor.districtId;
						CldLog.p("parseGeoCallBack---poiName" + poiName
								+ "--DistrictId" + DistrictId);
						List<CldSearchSpec.CldPoiInfo> mList = new ArrayList<CldSearchSpec.CldPoiInfo>();
						mList.add(CldPoiSearchUtil.positionInfoToPoiSpec(mPositionInfor));
						curMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_SHARE_POI_INFO, mList);
					}
				});
	}

	/**
	 * Reads index 0 as start, 1 as one optional pass point and 2 as destination, so the array
	 * needs at least three elements. A null start is replaced by the current location before any
	 * branch. plantyp 3 follows CldNaviCtx's StdCall; any other value takes the generic path.
	 */
	@Override
	public void ParsePlanRouteCallBack(HPRoutePlanAPI.HPRPPosition[] mHPRPPosition,
			int plantyp) {
		ArrayList<HPRoutePlanAPI.HPRPPosition> passList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		if (mHPRPPosition[1] != null) {
			passList.add(mHPRPPosition[1]);
		}

		if (mHPRPPosition[0] == null) {
			mHPRPPosition[0] = CldModeUtils.getLocPosition();
		}
		// mStdCall must be non-null here. Its jump value picks the target ("home", "route",
		// "routeres" or "navi"); any other value changes nothing.
		if(3 == plantyp){//标准格式
			StdCall mStdCall = CldNaviCtx.getmStdCall();
			// Modes A1, A4 and A5 count as guiding, so the user confirms before guidance ends.
			// isShowStdTip stays true until either button is pressed.
			if(CldModeUtils.isCurrentMode("A1") || CldModeUtils.isCurrentMode("A4")
					||CldModeUtils.isCurrentMode("A5")){//导航状态
				String proContent;
				if(mStdCall.jump.equals("navi")){
					proContent = "是否结束当前导航并重新规划路线?";
				}else{
					proContent = "确定要结束导航?";
				}
				if(CldProgress.isShowProgress()){
					CldProgress.cancelProgress();
				}
				CldCustomVerUtil.getInstance().isShowStdTip = true;
				CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, proContent,
						"确定", "取消", new CldPromptDialog.PromptDialogListener() {
							
							@Override
							public void onSure() {
								CldGuider guider = CldGuide
										.getNavigator();
								Bundle b = new Bundle();
								b.putString("source",
										"stdNavi");
								if (guider != null) {
									guider.forceEndNavigation(b);
								}
								if(mStdCall.jump.equals("home")){
									CldUiRouteUtil.clearAllData();
									CldWaterManager.destroy();
				        			HFModesManager.clearModes();
				        			Intent intent_a = new Intent();
						    		intent_a.setClass(HFModesManager.getContext(), CldModeA.class);
						    		intent_a.putExtra("isFromA0", false);
						    		HFModesManager.createMode(intent_a);
								}else if(mStdCall.jump.equals("route")){
									CldUiRouteUtil.jumpHomePage(mHPRPPosition[0], mHPRPPosition[2]);
								}else if(mStdCall.jump.equals("routeres")){
									CldUiRouteUtil.jumpHomePageToPlan(mHPRPPosition[0], mHPRPPosition[2]);
								}else if(mStdCall.jump.equals("navi")){
									CldUiRouteUtil.jumpHomePageToNavi(mHPRPPosition[0], mHPRPPosition[2]);
								}
								CldCustomVerUtil.getInstance().isShowStdTip = false;
							}
							
							@Override
							public void onCancel() {
								CldCustomVerUtil.getInstance().isShowStdTip = false;
								CldNaviCtx.setmStdCall(null);
							}
						});
			}else{//浏览状态
				// Browsing needs no prompt. Here "home" clears modes before route data, the
				// reverse of the dialog path. "routeres" in mode A2 recalculates the route in
				// place instead of jumping.
				if(mStdCall.jump.equals("home")){
					HFModesManager.clearModes();
					CldUiRouteUtil.clearAllData();
					CldWaterManager.destroy();
					Intent intent_a = new Intent();
		    		intent_a.setClass(HFModesManager.getContext(), CldModeA.class);
		    		intent_a.putExtra("isFromA0", false);
		    		HFModesManager.createMode(intent_a);
				}else if(mStdCall.jump.equals("route")){
					CldUiRouteUtil.jumpHomePage(mHPRPPosition[0], mHPRPPosition[2]);
				}else if(mStdCall.jump.equals("routeres")){
					if(CldModeUtils.isCurrentMode("A2")){
						CldDriveRouteUtil.calRoute(mHPRPPosition[0], mHPRPPosition[2], null);
					}else{
						CldUiRouteUtil.jumpHomePageToPlan(mHPRPPosition[0], mHPRPPosition[2]);
					}
				}else if(mStdCall.jump.equals("navi")){
					CldUiRouteUtil.jumpHomePageToNavi(mHPRPPosition[0], mHPRPPosition[2]);
				}
			}
		}else{//普通格式
			// Here guidance in A1, A4 or A5 ends without asking, and the optional pass point is
			// forwarded. CldIntentShare.isNavi picks between starting navigation and planning with
			// plantyp.
			if(CldModeUtils.isCurrentMode("A1") || CldModeUtils.isCurrentMode("A4")
					||CldModeUtils.isCurrentMode("A5")){//导航状态
				CldGuider guider = CldGuide.getNavigator();
				Bundle b = new Bundle();
				b.putString("source", "stdNavi");
				if (guider != null) {
					guider.forceEndNavigation(b);
				}
			}
			
			if(CldIntentShare.isNavi()){
				CldUiRouteUtil.jumpHomePageToNavi(mHPRPPosition[0], mHPRPPosition[2], passList);
			}else{
				//保留以前原始格式
				CldUiRouteUtil.jumpHomePageOfType(mHPRPPosition[0], mHPRPPosition[2], passList, plantyp);
			}
		}
	}

	@Override
	public void QRUpgrade(String url) {
		CldModeUtils.enterWebBrowse(curMode.getContext(), url, "版本信息");
	}

	/**
	 * A null bean does nothing.
	 */
	@Override
	public void QRSearchPOI(CldPOIQRBean bean) {
		// A shared search is searched for, as a search of another app is (PoiSearchCallBack).
		if (bean != null) {
			PoiSearchCallBack(bean.getSearchPOIname());
		}
	}
	
	@Override
	public void QRUnknown(String result) {
		result.trim();
	}
	
	@Override
	public void QROpenUrl(String url) {
		Intent intent = new Intent();
		// The system picks the handler for the URL; when none can handle it, that is only logged.
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		try {
			curMode.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CldLog.p("QROpenUrl---no handler for url");
		}
	}
	
	@Override
	public void PoiSearchCallBack(String content) {
		HFModeWidget curHfm = HFModesManager.getCurrentMode();
		Intent intent = new Intent(curHfm.getContext(), CldNaviCtx.getClass("S1"));
		intent.putExtra("searchContent", content);
		intent.putExtra("searchType", 0);// 请求类型
		intent.putExtra("thirdApp", true);
		HFModesManager.createMode(intent, 0);
	}
}
