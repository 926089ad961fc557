/*
 * Runs the voice-recognition flows. createSpeachMode or createSpeachDialog stores a SpeachListener
 * in a static field and opens a recognition screen. handleSpeachResult later either starts home or
 * company navigation itself or passes the text to that listener through setSpeachResult.
 * selectSpeachRoute reads the routing result of the last POI search and settles the origin first,
 * then the destination, keeping picks in the static mStartPoiSpec and mDesPoiSpec. It hands a side
 * with several candidates to createSpeachChooseMode. startSpeachRouteGuide turns the picks into
 * route positions and either starts guidance or only plans. All state is static, so one flow's
 * listeners and picks are held at a time.
 */
package com.belbetra.cm.util.speach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeS31;
import com.belbetra.cm.ui.search.mode.CldModeS3_H;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.speach.mode.CldModeC4;
import com.belbetra.cm.ui.speach.mode.CldModeC41;
import com.belbetra.cm.ui.speach.mode.CldModeC4_H;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil.ClickComAdressListener;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldProtSearch.CldRoutingResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPVoiceAPI.HPVoiceId;

import java.util.List;

public class CldSpeachUtils {
		
	//提示音
	public static final int WARN_START = 100;
	
	//提示音
	public static final int WARN_END = 101;
	
	public interface SpeachListener {
		// 成功
	    public void onSuccess(String speachStr);
	    
	    // 取消
	    public void onCancel();
	    
	    // 失败
	    public void onFailed();
	}
	
	public interface SpeachChooseListener {
		// 选择结果
	    public void onChooseResult(CldPoiInfo result, boolean isChoose);
	}
	
	/**
	 * Only one listener of each kind is kept; a null argument to the create methods keeps the
	 * previous listener rather than clearing it.
	 */
	private static SpeachListener resultListener;
	private static SpeachChooseListener resultChooseListener;
	
	/**
	 * Set true when the destination comes from the choice list, so startSpeachRouteGuide speaks
	 * its own announcement once and resets it; the single-candidate path announces in
	 * selectSpeachRoute instead.
	 */
	public static Boolean canPlayVoice = false;
	/**
	 * 1 while choosing an origin, 2 while choosing a destination; passed to the choice screen as
	 * key_choose_type.
	 */
	public static int mChooseType = 0;
	
	/**
	 * Kept between the origin and destination steps of selectSpeachRoute so the destination step
	 * can pair with the earlier origin; a null origin makes startSpeachRouteGuide use the jump
	 * calls that take only the destination.
	 */
	private static CldPoiInfo mStartPoiSpec;
	private static CldPoiInfo mDesPoiSpec;
	
	public final static int DELAY_ERROR = 5000;
	public final static int DELAY_RECORD = 500;
	public final static int DELAY_OUTTIME = 5000;
	public final static int DELAY_ADVICE = 5000;
	
	/**
	 * 创建语音识别界面
	 * @param mSpeachListener 进入语音识别结果监听 
	 */
	public static void createSpeachMode(SpeachListener mSpeachListener) {
		CldInputMethodHelper.hideSoftInput();
		// Recognition needs the network: without it a toast is shown and neither the listener nor
		// any screen is touched.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return ;
		}
		if(mSpeachListener!=null) {
			resultListener = mSpeachListener;
		}
		// Portrait opens the plain recognition screen; landscape first logs a statistics event
		// telling whether the launch came from the A0 mode, then opens the landscape screen.
		boolean isVertival = CldModeUtils.isPortraitScreen();
		if (isVertival) {
			HFModesManager.createMode(CldModeC4.class);
		} else {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if (mode != null && "A0".equals(mode.getName())) {
				CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_A0Value");
			} else {
				CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_LandValue");
			}
			HFModesManager.createMode(CldModeC4_H.class);
		}
	}
	
	/**
	 * 创建语音识别对话框
	 * @param mSpeachListener 进入语音识别结果监听 
	 */
	public static void createSpeachDialog(SpeachListener mSpeachListener) {
		CldInputMethodHelper.hideSoftInput();
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return ;
		}
		if(mSpeachListener!=null) {
			resultListener = mSpeachListener;
		}
		// Unlike createSpeachMode, this adds the dialog mode on top of the current one and has no
		// orientation branch.
		HFModesManager.addMode(CldModeC41.class);
	}
	
	/**
	 * 语音识别结果
	 */
	public static void setSpeachResult(String speachStr) {
		// Does nothing if no recognition screen was ever opened with a listener.
		if (resultListener != null) {
			resultListener.onSuccess(speachStr);
		}
	}
	
	/**
	 * 创建选择界面
	 */
	public static void createSpeachChooseMode(int mSelectTyepe, List<CldPoiInfo> mPoiSpecs, SpeachChooseListener mResultChooseListener) {
		// A null or empty list opens nothing and keeps the previous choose listener.
		if (mPoiSpecs == null|| mPoiSpecs.size() <= 0) {
			return;
		}
		// The candidates go through a shared static field; the intent carries only the type and a
		// speech flag.
		CldShareUtil.cldShareSearchResult = mPoiSpecs;
		if(mResultChooseListener!=null) {
			resultChooseListener = mResultChooseListener;
		}
		
		// Only landscape creates the choice screen; in portrait the list and listener are stored
		// but no screen is opened.
		boolean isVertival = CldModeUtils.isPortraitScreen();
		if (!isVertival) {
			Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeS3_H.class);
			intent.putExtra("key_choose_type", mSelectTyepe);
			intent.putExtra("key_choose_isspeach", true);
			HFModesManager.createMode(intent);
		}
	}
	
	/**
	 * 语音识别选择结果
	 */
	public static void setSpeachChooseResult(CldPoiInfo result, boolean isChoose) {
		if (resultChooseListener != null) {
			resultChooseListener.onChooseResult(result, isChoose);
		}
	}
	
	/**
	 * Uses the same "." call that selectSpeachRoute issues while the voice engine is still
	 * playing.
	 */
	public static void stopPlaySystemVoice() {
		CldModeUtils.PlayVoice(".", -1);
	}
	
	/**
	 * Both overloads speak through CldModeUtils.PlayVoice with the same second argument; the int
	 * form resolves a string resource first.
	 */
	public static void startPlayVoice(String voiceMsg) {
		CldModeUtils.PlayVoice(voiceMsg, 10);
	}
	
	public static void startPlayVoice(int strMsgId) {
		CldModeUtils.PlayVoice(CldNaviUtil.getString(strMsgId), 10);
	}
	
	/**
	 * 播放提示音
	 * @param warnType
	 */
	public static void playWarningSound(int warnType) {
		// The loop runs once, building a single id with empty text whose lID comes from warnType;
		// the array length matches the count 1 passed to play.
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
		HPVoiceId voiceids[] = new HPVoiceId[1];
		
		for (int i = 0; i < voiceids.length; i++) {
			voiceids[i] = new HPVoiceId();
			voiceids[i].blUText = false;
			voiceids[i].setText("");
			
			if (warnType == WARN_START) {
				voiceids[i].lID = 4;
			} else if (warnType == WARN_END) {
				voiceids[i].lID = 5; 
			}
		}
		
		voiceApi.play(voiceids, 1, 8);
	}
	
	public static void startTextAnimation(TextView textviev) {
		// Fades the text from fully transparent to opaque over 500 ms; the set shares its
		// interpolator with the one alpha animation.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		// 添加动画
		animationSet.addAnimation(alphaAnimation);
		textviev.startAnimation(animationSet);
	}
	
	/**
	 * 处理语音识别结果
	 * @param reuslt
	 */
	public static void handleSpeachResult(Context context, String reuslt) {
		// Null becomes "" so the listener never receives null; handleKey_Home_Company returns
		// false for it, so the empty string still reaches the listener.
		if (TextUtils.isEmpty(reuslt)) {
			reuslt = "";
		}
		
		boolean hasHome_Company = handleKey_Home_Company(context, reuslt);
		if (!hasHome_Company) {
			setSpeachResult(reuslt);	
		}	
	}
	
	/**
	 * 处理语音识别回家或去公司关键字
	 * @param reuslt
	 */
	public static boolean handleKey_Home_Company(Context context, String reuslt) {
		boolean hasHomeCompany = false;
		// 如果是货车则不处理语音去家或去公司
		if (CldModeUtils.isTruckCarMode()) {
			return hasHomeCompany;
		}
		
		if (TextUtils.isEmpty(reuslt)) {
			return false;
		}
		String key_home = "回家";
		String key_company = "去公司";
		
		// The home keyword is tested first, so text holding both keywords goes home (index 0);
		// index 1 is the company.
		if (reuslt.contains(key_home)
				 || reuslt.contains(key_company)) {
			hasHomeCompany = true;
			int index = -1;
			if (reuslt.contains(key_home)) {
				index = 0;
			} else if (reuslt.contains(key_company)){
				index = 1;
			}
			// With a saved address, navigation starts at once and statistics record the end point
			// as an address selection.
			if (CldComAddressUtil.checkHasDataByIndex(index)) {
				HPRoutePlanAPI.HPRPPosition mHPRPPosition = CldComAddressUtil.getHPRPPositionByIndex(index);
				CldUiRouteUtil.jumpHomePageToNavi(mHPRPPosition);
				CldNvStatistics.mRoute.EndPOIType = 0;
				CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
			} else {
				// Without a saved address, a voice prompt asks for one and the address picker
				// opens; on success the flow returns to the C4 screen, and true is still returned
				// so the text is not passed on.
				if (index == 0) {
					CldModeUtils.PlayVoice("请先设置家的地址", -1);
				} else if (index == 1) {
					CldModeUtils.PlayVoice("请先设置公司的地址", -1);
				}
				
				CldComAddressUtil.clickComAdress(index, new ClickComAdressListener() {
					
					@Override
					public void onSuccess() {
						HFModesManager.returnToMode("C4");
					}
					
					@Override
					public void onFailed() {
						
					}
				});
			}
		}
		return hasHomeCompany;
	}
	
	/**
	 * 处理语音识别是否进行导航或路线规划逻辑
	 * @param startPoi  起点  
	 * @param desPoi	终点
	 * @param isQuickGuide	是否进行导航
	 */
	public static void startSpeachRouteGuide(CldPoiInfo startPoi, CldPoiInfo desPoi, boolean isQuickGuide) {
		// Nothing happens without a destination; a null start is logged as "null" and leads to the
		// one-position jump calls.
		if(desPoi!=null) {
			
			String sName = startPoi==null ? "null" : startPoi.address;
			String dName = desPoi==null ? "null" : desPoi.address;
			
			CldLog.p("startSpeachRoute-----startPoi---"+sName+"--desPoi--"+dName);
			HPRPPosition mstartPosition = getHPRPosition(startPoi);
			HPRPPosition mDesPosition = getHPRPosition(desPoi);
			if (mDesPosition != null) {
				// canPlayVoice is consumed here, so the announcement, built from the destination
				// name, plays once per arming.
				if (canPlayVoice) {
					startPlayVoice("已为您规划去" + mDesPosition.uiName + "路线");
					canPlayVoice = false;
				}
				// isQuickGuide chooses the navi jump calls over the plan jump calls.
				if (isQuickGuide) {
					if (mstartPosition == null) {
						CldUiRouteUtil.jumpHomePageToNavi(mDesPosition);
					} else {
						CldUiRouteUtil.jumpHomePageToNavi(mstartPosition, mDesPosition);
					}
				} else {
					if (mstartPosition == null) {
						CldUiRouteUtil.jumpHomePageToPlan(mDesPosition);
					} else {
						CldUiRouteUtil.jumpHomePageToPlan(mstartPosition, mDesPosition);
					}
				}
			}
		}
	}
	
	/**
	 * Copies the POI's coordinates and name into a new route position; a null POI gives null,
	 * which callers use to pick the one-position jump calls.
	 */
	private static HPRPPosition getHPRPosition(CldPoiInfo mPoi) {
		HPRPPosition mPosition = null;
		if (mPoi != null) {
			mPosition = new HPRPPosition();
			HPWPoint mPoint = new HPWPoint();
			mPoint.x = mPoi.getX();
			mPoint.y = mPoi.getY();
			mPosition.setPoint(mPoint);
			mPosition.uiName = mPoi.name;
		}
		return mPosition;
	}
	
	/**
	 * 处理语音识别是否进行导航或者路线规划
	 * @param selectType 0起点1终点
	 * @param reuslt 识别结果
	 * @param isQuickGuide	是否进行导航
	 */
	public static void selectSpeachRoute(final int selectType, final String reuslt, final boolean isQuickGuide) {
		// Skipped while a route is planned or being planned, and when the last search has no
		// routing result, since both candidate lists come from it.
		if (CldRoute.isPlannedRoute() || CldRoute.isPlanningRoute()) {
			return;
		}
		CldSearchResult mSearchResult = CldPoiSearch.getInstance().getSearchResult();
		CldRoutingResult mRoutingResult = mSearchResult == null ? null : mSearchResult.routingResult;
		if (mRoutingResult == null) {
			return;
		}
		
		List<CldPoiInfo> mPoiSpecs = null;
		// Origin step: one candidate is taken directly and none clears the origin, and both
		// recurse into the destination step; two or more fall through to the choice list.
		if (selectType == 0) {
			mChooseType = 1;
			mPoiSpecs = mRoutingResult.origin != null && mRoutingResult.origin.pois != null ? mRoutingResult.origin.pois : null;
			if (mPoiSpecs != null && mPoiSpecs.size() > 0) {
				if (mPoiSpecs.size() == 1) {
					mStartPoiSpec = mPoiSpecs.get(0);
					selectSpeachRoute(1, reuslt, isQuickGuide);
					return;
				}
			} else {
				mStartPoiSpec = null;
				selectSpeachRoute(1, reuslt, isQuickGuide);
				return;
			}
		} else if (selectType == 1) {
			// Destination step: one candidate starts routing at once; none clears it and opens
			// CldModeS31 instead of a list.
			mChooseType = 2;
			mPoiSpecs = mRoutingResult.destination != null && mRoutingResult.destination.pois != null ? mRoutingResult.destination.pois : null;
			if (mPoiSpecs != null && mPoiSpecs.size() > 0) {
				if (mPoiSpecs.size() == 1) {
					mDesPoiSpec = mPoiSpecs.get(0);
					
					// Interrupts speech in progress, then polls up to ten times at 100 ms (about
					// one second) until the engine reports it is no longer playing, before
					// announcing.
					if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
						CldVoiceApi.PlayVoice(".", -1);
						for (int i = 0; i < 10; i++) {					
							if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
								try {
									new Thread();
									Thread.sleep(100);
								} catch (Exception e) {
									e.printStackTrace();
								}									
							} else {
								break;
							}
						}
					}
					
					// This announcement uses the recognised text, not the POI name; canPlayVoice
					// is not set here.
					startPlayVoice("已为您规划" + reuslt +"路线");
					
					// 进行路径规划或导航
					startSpeachRouteGuide(mStartPoiSpec, mDesPoiSpec, isQuickGuide);
					return;
				}
			} else {
				mDesPoiSpec = null;
				HFModesManager.createMode(CldModeS31.class);
				return;
			}
		}
		
		// 创建起终点选择列表界面
		createSpeachChooseMode(mChooseType, mPoiSpecs, new SpeachChooseListener() {
			
			@Override
			public void onChooseResult(CldPoiInfo result, boolean isChoose) {
				// 进行路径规划或导航
				if (isChoose) {
					if (selectType == 0) {
						mStartPoiSpec = result;
						selectSpeachRoute(1, reuslt, isQuickGuide);
					} else if (selectType == 1) {
						mDesPoiSpec = result;
						canPlayVoice = true;
						startSpeachRouteGuide(mStartPoiSpec, mDesPoiSpec, isQuickGuide);
					}
				}
			}
		});
	}
	
	/**
	 * 创建语音识别权限设置提示
	 */
	public static void setSpeacPermissionDialog() {
		String title = "麦克风访问受限制";
		String content = "请根据您的手机系统，选择以下其中一种操作路径：\n1.设置／权限管理／录音；\n2.应用程序管理／马蹄圈／权限管理／录音；\n允许马蹄圈访问您的麦克风";
		// Any progress dialog is closed before the prompt is shown.
		CldProgress.cancelProgress();
		CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), title, content, false, "设置", "知道了", new PromptDialogListener() {

			@Override
			public void onSure() {
				// 跳转权限设置界面
				Context context = HFModesManager.getCurrentContext();
				// The cast requires the current mode context to be an Activity; the button opens
				// the general system settings screen.
				Activity ac = (Activity) context;
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				ac.startActivity(intent);
			}

			@Override
			public void onCancel() {
				
			}
				
		});
	}
}
