/*
 * Static helpers drive the one-key call navigation flow. Entry points first check the network,
 * server switch 5 and login state; createCallNaviOut then either requests the bound mobile with a
 * loading indicator, or shows a prompt that dials the hotline number taken from server config.
 * Other helpers show bind-phone dialogs, display pushed one-key messages, turn a pushed position
 * into a waypoint or destination route, reverse-geocode an address, reorder history lists and
 * record statistics. Results go out as HFModesManager messages with numeric ids. The static fields
 * fragment, mAddressName, mAddressKCode, isPushCallNavi and isCancelCallNavi are shared mutable
 * state across these calls.
 */
package com.belbetra.cm.util.callnavi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.callnavi.mode.CldModeC2;
import com.belbetra.cm.ui.callnavi.mode.CldModeC2_H;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.OnLongPressResultListner;
import com.belbetra.cm.ui.share.mode.CldModeF12;
import com.belbetra.cm.ui.share.mode.CldModeF13;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhoneCall;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldMenuDialog.CldListItemClickListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldLoginModeListener;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldReviseMobileListner;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.OnDestinationSyncListener;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI.CldLoginStatus;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.CldKAccountAPI.CldBussinessCode;
import com.belbetra.ols.module.callnavi.CldKCallNaviAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldCallNaviUtil {

	/**
	 * Extra key set to true on the CldModeC2 / CldModeC2_H intent built in setQuickCallNavi when
	 * the stored bound mobile does not pass checkMobileNum.
	 */
	public static final String TAG_CALLNAVI_QUICK = "isQuickCallNavi"; // 点页面的一键呼叫，先绑定手机，绑定手机成功，再跳转这一键通话页面，之前没绑定手机直接跳转这一键通话页面
	private static final String lASTCALLNAVI_LOGINNAME = "LastCallNaviLoginName"; //上次绑定的用户账户名字
	private static volatile Object objLock = new Object();
	/**
	 * Written only by the getCallNaviMsgAddress callback, before it sends message 2187 (address
	 * found) or 2188 (both fields cleared to ""), so readers should read them after one of those
	 * messages.
	 */
	public static String mAddressName;
    public static String mAddressKCode;
    private static boolean isPushCallNavi = false; //是否是点推送消息进入的一键通话
	/**
	 * Filled lazily in openCallNavi from the current mode, and only while null; nothing here
	 * resets it, so it keeps the first mode it captured.
	 */
	public static HFModeFragment fragment;
	/**
	 * Reset to false only when setQuickCallNavi starts its loading pass, and set to true when the
	 * user cancels that loading; while true, the later pass in setQuickCallNavi does nothing.
	 */
	private static boolean isCancelCallNavi = false; //绑定手机 (返回用户：取消继续绑定，一直等待，期间点呼叫，取消显示loading弹窗且不呼叫：绑定返回),
	/**
	 * No-op cancel listener used by createCallNaviOut, so cancelling that loading indicator does
	 * not stop the pending bind-mobile request.
	 */
	private static CldProgressListener mProgressListener = new CldProgressListener() {
		@Override
		public void onCancel() {
		}
	};


	/**
	 * 得到上次登陆的用户名(使用手机号登陆所以为手机)
	 * @return
	 */
	public static String getLastLoginName() {
		// Returns "" when no name has been saved yet.
		return CldSetting.getString(lASTCALLNAVI_LOGINNAME, "");
	}

	/**
	 * 保存上次登陆的用户名
	 * @param name
	 */
    public static void setLastLoginName(String name) {
    	CldSetting.put(lASTCALLNAVI_LOGINNAME, name);
	}


	/**
	 * 获取当前登陆的用户名(使用手机号登陆所以为手机)
	 * @return
	 */
    public static String getLoginName() {
    	// A null or empty user name is normalised to "", so callers never receive null from this
    	// method.
    	String username = CldKAccountAPI.getInstance().getUserInfoDetail().getUserName();
		if(TextUtils.isEmpty(username)) {
			username = "";
		}
		return username;
	}


    /**
     * 一键呼叫传入历史足迹关闭变成FALSE
     */
    public synchronized static void setPushCallNavi_CloseStatus() {
    	// Cleared here; PushCallNaviMsg sets it to true right before it adds the F12 or F13 mode.
    	isPushCallNavi = false;
    }
    
    /**
     * 一键呼叫传入历史足迹打开变成TRUE
     */
    public synchronized static void setPushCallNavi_OpenStatus() {
    	isPushCallNavi = true;
    }
    
    /**
     * 获取一键推送的状态
     * @return 
     */
    public static boolean getPushCallNaviStatus() {
    	return isPushCallNavi ;
    }
    
    
	/**
	 * 开启一键呼叫流程
	 */
	public static void openCallNavi() {
		
	    // Returns silently when offline, with no toast, unlike setQuickCallNavi, which shows a
	    // network toast.
	    if (!CldNaviUtil.isNetConnected()) {
	        return;
	    }
	    // Server switch 5 gates the whole feature; a value of 0 only shows a "coming soon" toast.
	    int svrSwitch = CldKConfigAPI.getInstance().getSvrSwitch(5);
		if (svrSwitch== 0) { //服务端开关
			CldModeUtils.showToast(R.string.common_coming_soon);
		} else {
		    if (fragment == null) {
                fragment = (HFModeFragment) HFModesManager.getCurrentMode();
            }
			CldLoginStatus status = CldKAccountUtil.getInstance().getLoginStatus();
			// While a login is in progress, only a toast is shown and nothing is retried
			// afterwards.
			if(status == CldLoginStatus.LOGIN_DOING){
				CldModeUtils.showToast(R.string.callnavi_login_loading);
			}
			else if (isLogin()) {
				createCallNaviOut();
			} else {
				// Both callbacks pop the login mode. onLoginResult proceeds to createCallNaviOut
				// whatever errCode it receives.
				CldKAccountUtil.getInstance().turnLoginMode(new ICldLoginModeListener() {

					@Override
					public void onReturnResult() {
						HFModesManager.returnMode();
					}

					@Override
					public void onLoginResult(int errCode) {
						HFModesManager.returnMode();
						createCallNaviOut();
					}
				});
			}
		}

	    
	}
	
	/**
	 * 当前导航的位置
	 * @return
	 */
	public static HPRPPosition getCurrentNaviPosition() {
		 // The start position is the map view's current centre, not a GPS fix, and it is labelled
		 // with the "my location" string.
		 HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();

	        HPMapView mMapView = sysEnv.getMapView();
	        HPRPPosition started = new HPRPPosition();

	        HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
	        mMapView.getCenter(0, sPoint);
	        started.setPoint(sPoint);
	        started.uiName = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
	        return started;
	}

	
	
	/**
	 * 流程如下：
	 * 1.获取绑定手机
	 * （1）已绑定，拨打电话，结束
	 * （2）未绑定，获取手机号或者IP
	 * 2.拨打人工导航热线,结束
	 */
	private synchronized static void createCallNaviOut(){
		//先判断是否有绑定过，获取绑定的手机号
		final String mobilePhone = CldKCallNaviAPI.getInstance().getPptMobile();
		// A bound phone counts only when it is non-empty and exactly 11 characters long. Otherwise
		// the method shows a loading indicator, requests the bound mobile and returns without
		// dialing.
		if (TextUtils.isEmpty(mobilePhone)||mobilePhone.length() != 11) {  //没有绑定手机
		    CldProgress.showProgress(R.string.callnavi_phone_loading, mProgressListener);
		    CldKCallNaviAPI.getInstance().getBindMobile();  //获取绑定的手机号
		} else { //已绑定手机
			CldProgress.cancelProgress();
			// Hotline number read from server domain config index 11; if it is empty, the method
			// ends after cancelling the progress indicator and no dialog appears.
			final String mobileNum = CldKConfigAPI.getInstance().getSvrDomain(11);
			CldLog.p("PHONE_HDSC:" + mobileNum);
			if(!TextUtils.isEmpty(mobileNum)) {
				// Posting to the main looper builds the dialog on the UI thread whatever thread
				// calls this method.
				Handler mHandle = new Handler(Looper.getMainLooper());
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						CldProgress.cancelProgress();
						CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), "为您接通人工导航热线",
								CldPhoneCall.PhoneNumberFormatter(mobileNum), "呼叫", "取消",
								new PromptDialogListener() {
							
							@Override
							public void onSure() {
								String tel = mobileNum; 
								// ACTION_CALL needs a tel URI, so a bare number such as
								// "4001234567" becomes "tel:4001234567"; a value that already
								// starts with "tel:" is kept unchanged.
								if (!mobileNum.startsWith("tel:")) {
		                            tel = "tel:" + mobileNum;
		                        }
								final String telString = tel;
								// 跳出程序
		                        Handler myHandler = new Handler();
		                        myHandler.postDelayed(
		                            new Runnable() {
		                                public void run() {
		                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telString));
		                                    Context mContext = HFModesManager.getCurrentMode().getContext();
		                                    // Checking resolveActivity prevents an
		                                    // ActivityNotFoundException when no app handles
		                                    // ACTION_CALL. The click flag is set before the call
		                                    // so that PushCallNaviMsg can later skip showing its
		                                    // message while no one-key message has arrived.
		                                    if (callIntent.resolveActivity(mContext.getPackageManager()) != null) {
		                                        CldPhoneStateReceiver.getInstance().setIsClickAKey(true);
		                                        mContext.startActivity(callIntent);
		                                    }
		                                }
		                            }, 700);
							}
							
							@Override
							public void onCancel() {
							}
						});
						
					}
				});
			}
		}
	}
	
	
	/**
	 * 弹框-绑定手机
	 */
	public static void setCallNaviBindPhone(final String title,final String content,final String confirm,final String cancel) {
		// Does nothing while another prompt dialog is showing, so dialogs never stack; any loading
		// indicator is dismissed first.
		if (!CldPromptDialog.isShow()) {
			CldProgress.cancelProgress();
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(), title, content, confirm, cancel, new PromptDialogListener() {

                @Override
                public void onSure() {
                	// Portrait opens the revise-mobile mode, whose callback sends message 104 to
                	// the user-centre handler and pops back one mode; landscape opens CldModeC2_H
                	// instead.
                	boolean isVertival = CldModeUtils.isPortraitScreen();
                	 if(isVertival) {
                		 CldKAccountUtil.getInstance().turnReviseMobileMode(
                     			CldKAccountUtil.CldFromMode.fromAKeyCall, new ICldReviseMobileListner() {
     								@Override
     								public void onReviseResult(int errCode) {
     									CldUcenterUiUtils.getmHandler().sendEmptyMessage(
     											104);
     									HFModesManager.returnMode();
     								}
     							});
                	 }else {
                		HFModesManager.createMode(CldModeC2_H.class); 
                	 }
                 
                }

                @Override
                public void onCancel() {
                }
            });
			
		}
	}
	
	
	/**
	 * 菜单-绑定手机
	 */
	public static void setCallNaviBindPhoneDialog(Context context) {
		 // Only item 0 has an action; choosing "取消" (index 1) or pressing back does nothing.
		 final String[] bindMenu = new String[] { "更改绑定手机", "取消" };
         CldMenuDialog.createMenuDialog(context, "", null, bindMenu, new CldListItemClickListener() {

             public void onDialogItemClick(int which) {
                 switch (which) {
                     case 0: { //更改绑定手机
                         CldKAccountUtil.getInstance().turnReviseMobileMode(
                     			CldKAccountUtil.CldFromMode.fromAKeyCall, new ICldReviseMobileListner() {
     								@Override
     								public void onReviseResult(int errCode) {
     									CldUcenterUiUtils.getmHandler().sendEmptyMessage(
     											104);
     									// Unlike setCallNaviBindPhone, this returns directly to
     									// the mode named "C1" rather than popping a single mode.
     									HFModesManager.returnToMode("C1");
     								}
     							});
                         break;
                     }
                 }
             }

             @Override
             public void onBack() {

             }
         }, true, true);
	}
	
	/**
	 * 按钮-绑定手机
	 */
	public static void setCallNaviBindMobile() {
		String pptMobile = getPPtMobile();
		String title = "没有收到一键通消息";
		String content = "可能是网络异常，稍后就会收到，或者您绑定的"+pptMobile+"不是本机";
		String confirm = "更改绑定手机";
		String cancel = "谢谢提醒";
		// The dialog is skipped while a loading indicator is visible, so it cannot cover an
		// ongoing bind lookup.
		if(!CldProgress.isShowProgress()){
			setCallNaviBindPhone(title, content, confirm, cancel);
		}
		
	}
	
	
	/**
	 * 检查是否登陆
	 * @return
	 */
	public static  boolean isLogin(){
		return CldKAccountUtil.getInstance().isLogined();
	}
	
	
	/**
	 * 校验手机号码
	 * @param mobileNum
	 * @return
	 */
	public  static boolean checkMobileNum(String mobileNum){
		// The empty check comes first, so isPhoneNum is never called with null or "".
		return !TextUtils.isEmpty(mobileNum) && CldKConfigAPI.getInstance().isPhoneNum(mobileNum);
	}

	/**
	 * 验证邮件合法性
	 * @param mailadress
	 * @return
	 */
	public static boolean  checkMail(String mailadress) {
		return !TextUtils.isEmpty(mailadress) && CldKConfigAPI.getInstance().isEmail(mailadress);
	}
	
	
	/**
	 * 获取手机验证码
	 * @param mobile
	 */
	public synchronized static void getIdentifyCode(String mobile){
		// The business code selects the purpose of the code; the two mail methods below differ
		// only by BIND_EMAIL versus MODIFY_EMAIL.
		CldKAccountAPI.getInstance().getMobileVeriCode(mobile, CldBussinessCode.BIND_MOBILE);
	}
	
	/**
	 * 获取邮件验证码
	 * @param mail
	 */
	public synchronized static void getMailIdentifyCode(String mail) {
		CldKAccountAPI.getInstance().getEmailVeriCode(mail, CldBussinessCode.BIND_EMAIL);
	}

	/**
	 * 修改邮箱 邮箱验证码
	 * @param mail
	 */
	public synchronized static void getModifyMailCode(String mail) {
		CldKAccountAPI.getInstance().getEmailVeriCode(mail, CldBussinessCode.MODIFY_EMAIL);
	}

	/**
	 * 得到绑定后的电话号码
	 * @return
	 */
	public static String getPPtMobile() {
		return CldKCallNaviAPI.getInstance().getPptMobile();
	}
	
	/**
	 * 对一键通话下的分享点进行处理（登录）
	 */
	public synchronized static void createQuickCallNavi(final boolean isRepeat) {
		// Same login gate as openCallNavi: after login, setQuickCallNavi runs whatever errCode is
		// returned.
		if (!isLogin()) {
            CldKAccountUtil.getInstance().turnLoginMode(new ICldLoginModeListener() {
                @Override
                public void onReturnResult() {
                    HFModesManager.returnMode();
                }

                @Override
                public void onLoginResult(int errCode) {
                    HFModesManager.returnMode();
                    setQuickCallNavi(isRepeat);
                }
            });
		} else {
			setQuickCallNavi(isRepeat);
		}
	}
	/**
	 * 对一键通话下的分享点进行处理（已登录）
	 */
	private static void setQuickCallNavi(final boolean isRepeat) {
		// Checks run in order, server switch first and then network, and each failure ends with
		// its own toast.
		int svrSwitch = CldKConfigAPI.getInstance().getSvrSwitch(5);
		if (svrSwitch== 0) { //服务端开关
			CldModeUtils.showToast(R.string.common_coming_soon);
		} else if(!CldNaviUtil.isNetConnected()){
			  CldModeUtils.showToast(com.belbetra.nv.h.R.string.common_network_abnormal);
		} else {  // 条件跳转
        	String pptMobile = getPPtMobile();
            CldLog.p("Callnavi---getPPtMobile:"+pptMobile);
            
            // First pass (isRepeat true) with no bound phone: it requests the mobile, shows a
            // cancellable loading indicator and, 10000 ms later, dismisses it and reruns with
            // isRepeat false. The rerun reads the phone again and enters the else branch even if
            // the phone is still empty, where checkMobileNum fails and the C2 bind mode opens.
            if(TextUtils.isEmpty(pptMobile) && isRepeat) {//用户没有绑定过手机
                
                CldKCallNaviAPI.getInstance().getBindMobile();  //获取绑定的手机号
            	isCancelCallNavi = false;
            	CldProgress.showProgress(R.string.callnavi_phone_loading, new CldProgressListener() {
					@Override
					public void onCancel() {
						isCancelCallNavi = true;
					}
				});
            	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						CldProgress.cancelProgress();  //超时绑定状态 取消持续绑定
						setQuickCallNavi(false);
					}
				}, 10000);
            }else {
            	// isCancelCallNavi is reset only in the branch above, so a cancel stays in effect
            	// for later calls with a bound phone until another isRepeat=true pass with no
            	// phone clears it.
            	if(!isCancelCallNavi) {
            		boolean isLoginOnMobile = checkMobileNum(pptMobile);
                    // openCallNavi repeats the network, switch and login checks before it reaches
                    // createCallNaviOut.
                    if (isLoginOnMobile) { //登录的是用手机号 ，直接呼叫
                        openCallNavi();
                    } else { //登录的是用邮箱等 ，跳到一键呼叫后跳转绑定手机
                        Intent intent = new Intent();
                        boolean isVertival = CldModeUtils.isPortraitScreen();
                        if (isVertival) {
                            intent.setClass(HFModesManager.getCurrentContext(), CldModeC2.class);
                        } else {

                            intent.setClass(HFModesManager.getCurrentContext(), CldModeC2_H.class);
                        }
                        intent.putExtra(TAG_CALLNAVI_QUICK, true);
                        HFModesManager.createMode(intent);
                    }
            	}
            }
        }
	}
	
	/**
	 * 获取一键通话的信息
	 */
	public synchronized static void checkoutCallNaviMsg() {
	
	    // Only registers a listener; nothing is fetched here. On each sync it sends message 2177,
	    // and it also sends 2178 when the list holds a source-type-2 item.
	    CldCloudDestination.getInstance().setOnDestinationSyncListener(new OnDestinationSyncListener() {
            @Override
            public void OnSessionInvalid(int errCode) {
                CldKAccountAPI.getInstance().sessionInvalid(errCode, 0);
            }
    
            @Override
            public void OnDestinationSync() {
                CldLog.i("cldlog cp---","sync checkoutCallNaviMsg ");
                sendCallNaviMsg(2177);
                if(containAKeyCallNaviMsg()){
                   CldLog.i("cldlog cp---","sync has a key call ");
                   sendCallNaviMsg(2178); 
                }
                
            }
        });

	}
	
	
	/**
	 * 获取一键通话集合有无信息
	 */
	private static boolean containAKeyCallNaviMsg() {
		boolean isContainCallNaviMsg = false;
		// The cast requires getSatisPromtyList to return an ArrayList, otherwise a
		// ClassCastException is thrown. Source type 2 marks one-key call items, matching the
		// onCallNavi case in statistic.
		List<HPHistoryPositionItem> mCloudMsgList = (ArrayList<HPHistoryPositionItem>) CldCloudDestination.getInstance().getSatisPromtyList();
		if(mCloudMsgList != null && mCloudMsgList.size() > 0) {
			for (HPHistoryPositionItem mCloudMsg : mCloudMsgList) {
				if(mCloudMsg.eSourceType == 2) {
				    isContainCallNaviMsg = true;
				    break;
				}
			}
		}
		return isContainCallNaviMsg;
	}
	
	/**
	 * 推送足迹跳出的对话框
	 */
	public synchronized static void PushCallNaviMsg() {
		 // When a one-key item is present, the receiver's click, over and wait flags are cleared
		 // first so that the guard below lets the display through.
		 boolean isContain = containAKeyCallNaviMsg();
		if(isContain) {
			CldLog.p("PushCallNaviMsg---getSourceType:"+2);
			 CldPhoneStateReceiver.getInstance().setIsClickAKey(false);
	         CldPhoneStateReceiver.getInstance().setIsAkeyOver(false);
	         CldPhoneStateReceiver.getInstance().setIsWaitMsg(false);
		}
		boolean isOnClickAkey = CldPhoneStateReceiver.getInstance().getIsClickAKey();
		boolean isWaitMsg = CldPhoneStateReceiver.getInstance().getIsWaitMsg();
		// Returns early when a call was started from this flow but no one-key item has arrived
		// yet, or when the wait flag is set.
		if((isOnClickAkey&&!isContain)|| isWaitMsg) { //呼叫并且未收到消息状态下，不执行推送，执行信息添加和使之变为刷新
			return;
		} else {
			// Clears any progress, guide and prompt dialogs, marks the push status as open and
			// locks orientation. It then adds F12 when no route is planned or being planned, and
			// F13 otherwise.
			CldProgress.cancelProgress();
			CldGuideCommentUtils.cancleCommonDialog();
			CldPromptDialog.canclePromptDialog();
			setPushCallNavi_OpenStatus();
			CldModeUtils.enableChangeOration(HFModesManager.getCurrentMode(), false);
			if(!CldRoute.isPlannedRoute()&&!CldRoute.isPlanningRoute()){
				CldLog.p("PushCallNaviMsg---F12");
				HFModesManager.addMode(CldModeF12.class);
			}else{
				CldLog.p("PushCallNaviMsg---F13");
				HFModesManager.addMode(CldModeF13.class);
			}
		}
	}

	
	
	/**
	 * 【重新规划线路】【添加为途经点】一键呼叫目的的，起始点为目当前位置，算路更新叫服务器算路，后台算路
	 * 【仅修改终点】【显示线路】为一键呼叫目的的，显示算路成功
	 * @param item
	 * @param type 0代表当前路线添加途经  1 表示修改目的地
	 * @param isHasRoute 当前是否有路线
	 */
    public static void startCallNaviGuide(HPHistoryPositionItem item, int type, boolean isHasRoute) {
        if (item != null) {
            HPRPPosition mPosition = new HPRPPosition();
            HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
            // Coordinates are copied into a new point, so the route position does not share the
            // item's point object.
            mPoint.x = item.getPoint().x;
            mPoint.y = item.getPoint().y;
            mPosition.setPoint(mPoint);
            mPosition.uiName = item.uiName;
            CldLog.p("startCallNaviGuide---name" + mPosition.uiName + "-type-" + type);
            CldCloudDestination.getInstance().changeHistoryPosition(false);
            switch (type) {
                case 0: {
                    // Type 0: the item becomes the single waypoint between the current route's
                    // start and destination. With an existing route, the extended calRoute
                    // overload with the saved preference is used.
                    ArrayList<HPRPPosition> passList = new ArrayList<HPRPPosition>();
                    String name = CldShareUtil.filtCloudVoiceString(mPosition.uiName);
                    String alert = "";
                    if (!TextUtils.isEmpty(name)) {
                        alert = "已将" + name + "设置为途经点";
                    } else {
                        alert = "已设置为途经点";
                    }
                    CldModeUtils.PlayVoice(alert, -1);
                    passList.add(mPosition);
                    if (!isHasRoute) {
                        CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), passList);
                    } else {
                        CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), passList, null, CldRoutePreUtil.getPreference(), 3, true, true);
                    }
                    break;
                }
                // For type 1, a null start ends the method before any voice prompt, routing or
                // statistics. Type values other than 0 and 1 only reach the history change above.
                case 1: { // 无路线---起点取当前时时位置(存的点位)；有路线--起点取路线中的起点
                    HPRPPosition mStarted;
                    if (isHasRoute) {
                        mStarted = CldRoute.getStart();
                    } else {
                        mStarted = CldModeUtils.getCarPosition();
                    }
                    if (mStarted == null) {
                        CldLog.i("cldlog cp---","startCallNaviGuide  mStarted ==null");
                        return;
                    }
                    String name=CldShareUtil.filtCloudVoiceString(mPosition.uiName);
                    String alert="";
                    if(!TextUtils.isEmpty(name)){
                        alert="已将"+name+"设置为目的地";
                    }else{
                        alert="已设置为目的地";
                    }
                    CldModeUtils.PlayVoice(alert, -1);

                    if (!isHasRoute) {
                        CldDriveRouteUtil.calRoute(mStarted, mPosition, null);
                    } else {
                        CldDriveRouteUtil.calRoute(mStarted, mPosition, null, null, CldRoutePreUtil.getPreference(), 3, true, true);
                    }
                    // Destination-selection statistics are recorded only for type 1, right after
                    // the route request.
                    CldNvStatistics.mRoute.EndPOIType = 0;
                    CldNvStatistics.mRoute.EndSelType =  CldNvStatistics.POISELTYPE_ONEKEYCALL;
                    break;
                }
            }
        }
    }

	
	/**
	 * 获取L1经纬度解析获得地址（所属道路名）
	 * @param context
	 * @param item
	 *
	 */
	public static void getCallNaviMsgAddress(Context context,
			final HPHistoryPositionItem item) {
		if (item != null) {
			// The kCode is computed before the asynchronous lookup but is stored only when the
			// lookup returns at least one POI.
			final String kCode = CldShareUtil.cld2Kcode(item.getPoint());
			HPDefine.HPWPoint mPoint =  item.getPoint();
			CldPoiSearchUtil.getPoiInforByPointOnLongPress(new OnLongPressResultListner() {
				@Override
				public void OnLongPressResult(CldReverseGeoCodeResult result) {
					// A null result, null POI list or empty POI list clears both fields and sends
					// 2188. Otherwise the first POI's address is stored and 2187 is sent.
					if (result == null || result.getPoiInfos() == null
							|| result.getPoiInfos().size() <= 0) {
						mAddressName = "";
						mAddressKCode = "";
						CldLog.p("CallNaviMsgAddress---AddressName--"+"noAddr");
						sendCallNaviMsg(2188);
					} else {
						mAddressKCode = kCode;
						List<CldPoiInfo> mPoiSpecs = result.getPoiInfos();
						if (mPoiSpecs != null && mPoiSpecs.size() > 0) {
							mAddressName = mPoiSpecs.get(0).address;
						}
						CldLog.p("CallNaviMsgAddress---AddressName--"+mAddressName);
						sendCallNaviMsg(2187);
					}
				}
			}, mPoint);
		}
	}
	
	/**
	 * 得到最新的集合
	 */
	public static ArrayList<HPHistoryPositionItem>  reSortCallNaviMsg(ArrayList<HPHistoryPositionItem> mCloudMsgs){
		// Builds a new list and leaves the input unchanged; null or empty input yields an empty
		// list, never null.
		ArrayList<HPHistoryPositionItem> mCloudList = new ArrayList<HPHistoryPositionItem>();
		if (mCloudMsgs == null || mCloudMsgs.size()==0) {
			return mCloudList;
		}
		// mCount is the insert slot for source-type-2 items, so they move to the front in their
		// original order while the rest keep their order behind them. Example: [A(3), B(2), C(4),
		// D(2)] goes [A] → [B,A] → [B,A,C] → [B,D,A,C].
		int mCount = 0;
		for (HPHistoryPositionItem item : mCloudMsgs) {
			if(item.eSourceType == 2) {
				mCloudList.add(mCount, item);
				mCount++;
			}else {
				mCloudList.add(item);
			}
		}
		return mCloudList;
	}

	/**
	 * 发消息
	 * @param msgId
	 */
	public static void sendCallNaviMsg(int msgId) {
		// Only the message id is passed; the other arguments are null, so recipients act on the id
		// alone.
		HFModesManager.sendMessage(null, msgId, null ,null);
	}

	/**
	 * 发消息
	 * @param msgId
	 * @param obj
	 */
	public static void sendCallNaviMsg(int msgId,Object obj){
		// Same as the single-argument form, with obj attached as the payload.
		HFModesManager.sendMessage(null, msgId, null ,obj);
	}
	
	/**
	 * 发消息
	 * @param timeout
	 * @param msg
	 */
	public static void sendCallNaviMsgDelayed(int msg, long timeout){
		// The message id comes first and the delay second, the reverse of the order in the doc
		// comment above.
		HFModesManager.sendMessageDelayed(null, msg, null ,null, timeout);
	}
	
	/**
	 * 统计考虑一键呼叫类型
	 * @param kcloudId
	 */
	public static void statistic(long kcloudId, int sourceType, boolean bIsNavi, boolean isChange){
        // Source type 2 records a one-key call. Types 3 and 4 record a share, passing 2 and 1
        // respectively as the second argument. Any other type records nothing.
        switch (sourceType) {
            case 2: { 
                CldNvStatistics.onCallNavi(kcloudId, bIsNavi);
                break;
            }
            case 3: {
                CldNvStatistics.onShareFrom(kcloudId, 2, 1, bIsNavi, isChange);
                break;
            }
            case 4: {
                CldNvStatistics.onShareFrom(kcloudId, 1, 1, bIsNavi, isChange);
                break;
            }
            default:
                break;
        }
	}
}
