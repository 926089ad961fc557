/*
 * Handles external calls that arrive as intent data strings, such as shared locations, QR codes,
 * search shares and route shares. Each string is classified with CldShareParse and routed to a
 * mode change, a login check or a callback on the stored CldShareCallBack. The public intentCall
 * disables orientation changes, may end running guidance, and starts a short-to-long URL
 * conversion whose result re-enters intentCall; it then dispatches the current data and clears it.
 * Route shares fill the static start, pass and destination positions, may look up missing names,
 * and post MSG_ID_INTENT_NAVI to the handler, which gives the three positions to the callback and
 * resets them to null. The callback must be set, which dispatch does first, before any position or
 * route path runs, because those paths read it through getShareCalBack().
 */
package com.belbetra.cm.util.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.popularize.CldModeM1;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.mode.CldModeR21;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class CldIntentShare { 
    /**
     * This is the only message id the handler acts on. Every route path posts it, and the handler
     * removes all pending copies when it handles one.
     */
    private static final int MSG_ID_INTENT_NAVI = 1;
    
    /**
     * This flag is kept only through setPlanType and getPlanType. The dispatch logic in this class
     * does not read it.
     */
    private static boolean mPlanType=false;
    /**
     * These route endpoints are shared by the plan-route methods, the name-lookup callbacks and
     * the handler. The handler reads them as start, pass and destination and then nulls all three,
     * so a value left over from an earlier intent is cleared only there.
     */
    private static HPRoutePlanAPI.HPRPPosition destinationPosition, passPosition, startPosition;
    private static HPSysEnv mSysEnv = null;
    // 回调监听
    private static CldShareCallBack intentCalBack = null;
    /**
     * This is the route type passed with the positions to ParsePlanRouteCallBack. Dispatch sets it
     * to 2 or 0 for type 5, to 1 for type 13 and to 3 for type 20.
     */
    private static int planRouteType = 1;

    /**
     * This flag is only read and written through isNavi and setNavi.
     */
    private static boolean isNavi = false;
    private static String TAG = "CldIntentShare";

    public static boolean isNavi() {
        return isNavi;
    }

    public static void setNavi(boolean isNavi) {
        CldIntentShare.isNavi = isNavi;
    }

    public static CldShareCallBack getShareCalBack() {
        return intentCalBack;
    }

    public static void setShareCalBack(CldShareCallBack calBack) {
        intentCalBack = calBack;
    }

    public static void setSysEnv(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    public static HPSysEnv getSysEnv() {
        return mSysEnv;
    }

    public static void setPlanRouteType(int type) {
        planRouteType = type;
    }

    public static int getPlanRouteType() {
        return planRouteType;
    }
    public static void setPlanType(boolean planType) {
        mPlanType=planType;
    }
    public static boolean getPlanType() {
        return mPlanType;
    }
    /**
     * 检测是否有外部调用 eg:分享、二维码，处理时禁止横竖屏切换
     */
    public static void intentCall(HPSysEnv mSysEnv, String intentData, HFModeFragment curFragment) {
        // The method acts only when CldNaviCtx holds pending intent data. The intentData argument
        // is used just to pick the share type for the guidance check; the data actually dispatched
        // is read again from CldNaviCtx.
        CldLog.i(TAG, "-intentCall-");
        if (CldNaviCtx.getAppIntentData() != null) {
                CldModeUtils.enableChangeOration(curFragment, false);

                // 在A1界面时，除部分类型外结束当前导航
                if ("A1".equals(curFragment.getName())) {
                    // Guidance is ended only when a navigator exists. Share types 22, 9, 20 and 10
                    // keep the current guidance running, and the isAppIntnet flag in the bundle
                    // marks the end as caused by an app intent.
                    CldGuider guider = CldGuide.getNavigator();
                    if (null != guider) {
                        int type = CldShareParse.getShareType(intentData);
                        Bundle b = new Bundle();
                        b.putBoolean("isAppIntnet", true);
                        if (type != 22 && type != 9
                                && type != 20
                                && type != 10) {
                            guider.forceEndNavigation(b);
                        }
                    }
                }

                // The listener is built here so the dispatch below stores one tied to this
                // environment and fragment as the shared callback.
                CldShareCallbackListener mProgressListener = new CldShareCallbackListener(mSysEnv,curFragment);
                // This starts the asynchronous short-to-long URL conversion first. If it returns a
                // URL, its callback stores the long URL and calls this method again, so the data
                // is dispatched once as received and once expanded.
                startAppByIntent(CldNaviCtx.getAppIntentData());
                intentCall(mSysEnv, CldNaviCtx.getAppIntentData(), mProgressListener);
                // Clearing the data after dispatch keeps a later call from handling the same
                // intent again. The conversion callback sets new data before re-entering, so that
                // path still passes the check above.
                CldNaviCtx.setAppIntentData(null);
        }
    }

    // 根据外部调用的类型分发处理
    private static void intentCall(HPSysEnv mSysEnv, String intentData,CldShareCallBack intentCalBack) {
        // The environment and callback are stored in static fields first because the position and
        // route paths below, and the handler, read them later, possibly after this method has
        // returned.
        if (intentData != null) {
            setSysEnv(mSysEnv);
            setShareCalBack(intentCalBack);
            int type = CldShareParse.getShareType(intentData);
            switch (type) {
                case 1:
                    // Types 1, 7 and 20 parse the data held in CldNaviCtx rather than the
                    // intentData argument. On both call paths these are the same string at this
                    // point.
                    CldPositionBean mPosition = CldShareParse.parseGEOLocation(CldNaviCtx.getAppIntentData());
                    browseIntentSharePosition(mSysEnv, mPosition);
                    break;
    
                case 2:
                    mPosition = CldShareParse.parseCldLocationShare(intentData);
                    browseIntentSharePosition(mSysEnv, mPosition);
                    break;
    
                case 3:
                    getShareCalBack().QRUpgrade(intentData.trim());
                    break;
    
                case 4:// 搜索分享
                    getShareCalBack().QRSearchPOI(CldShareParse.parseCldSearchPOIShare(intentData));
                    break;
    
                case 5:// 出行
                    int routeType = CldShareParse.getPlanType(intentData);
                    // A plan type of 32 selects route type 2, and any other value selects 0. For
                    // example, a share whose plan type parses to 32 reaches the callback with
                    // route type 2.
                    if (routeType == 32) {
                        setPlanRouteType(2);
                    } else {
                        setPlanRouteType(0);
                    }
                    // The returned array holds the start at index 0, the destination at 1 and the
                    // pass point at 2, which is how intentPlanRoute reads it.
                    CldPositionBean[] mRoutePositions = CldShareParse.parseHTTPLocation(intentData);
                    intentPlanRoute(mSysEnv, mRoutePositions);
                    break;

                case 7:
                    getShareCalBack().PoiSearchCallBack(CldShareParse.parsePoiUrl(CldNaviCtx.getAppIntentData()));
                    break;

                case 8:
                    HFModesManager.createMode(CldModeR21.class);
                    break;

                case 9:
                case 10:
                    startAppByIntent(intentData);
                    break;

                case 11:
                    Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeC6.class);
                    intent.putExtra("AutoStartBT", true);
                    HFModesManager.createMode(intent);
                    break;
    
                case 12:// 泛推广
                    // This extracts and URL-decodes the url parameter. If the parameter is absent,
                    // parseParam returns the whole data string, and that string is passed on.
                    String url = parseParam(intentData, "url");
                    CldPopularizeUtil.enterActivity(url, 5);
                    break;

                case 13:
                    setPlanRouteType(1);
                    intentPlanRoute(mSysEnv, CldShareParse.parseHTTPLocation(intentData));
                    break;
    
                case 14:
                	Intent intentwx = new Intent(HFModesManager.getCurrentContext(), CldModeM1.class);
                	HFModesManager.createMode(intentwx);
                    break;
    
                case 20:// 出行分享
                    // Route parameters are marked as supplied from outside before planning, and
                    // route type 3 identifies this source to the callback.
                    CldUiRouteUtil.isUseParam = true;
                    setPlanRouteType(3);
                    StdCall mStdCall = CldShareParse.parseHYLocation(CldNaviCtx.getAppIntentData());
                    intentHYPlanRoute(mStdCall);
                    break;
                case 22:
                    HashMap<String, String> map = CldShareParse.parseEnterpriseHTTPLocation(intentData);

                    if (null != map) {
                        // Only enterprise shares whose f value contains f=je continue. Other
                        // shares, and a null map, fall through with no action.
                        if (null != map.get("f") && map.get("f").contains("f=je")) {
                            CldLog.i("isInNaviStatus-" + CldGuide.isInNaviStatus());
                            if (CldGuide.isInNaviStatus()) {// 行程中如果有导航，不能进行登录
                                CldModeUtils.showToast(HFModesManager.getCurrentContext().getString(R.string.msg_check));
                            } else {
                                isNeedAutoLogin(map);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 是否需要自动登陆
    public static void isNeedAutoLogin(final HashMap<String, String> map) {
        // There are three outcomes. A pending auto-login opens mode A, a logged-in user goes
        // straight to the mobile check, and otherwise the login flow runs with the shared mobile
        // number and checks it only when login returns error code 0.
        if (CldKAccountAPI.getInstance().isNeedAutoLogin()) {
            HFModesManager.createMode(CldModeA.class);
        } else {
            if (null != map) {
                if (CldKAccountUtil.getInstance().isLogined()) {
                    detectionMobile(map);
                } else {
                    CldMoreUtil.clickUserCenterDetection(new CldKAccountUtil.ICldLoginModeListener() {

                        @Override
                        public void onLoginResult(int errCode) {
                            // 登陆成功后对比手机号
                            if (0 == errCode) {
                                detectionMobile(map);
                            }
                        }

                        @Override
                        public void onReturnResult() {
                            // 取消登陆返回界面
                            HFModesManager.returnToMode("A");
                        }
                    }, map.get("mobileNumber"));
                }
            }
        }
    }

    // 跳转对比手机号
    private static void detectionMobile(HashMap<String, String> map) {
        // The Y30 screen opens with the shared enterprise fields only when the bound mobile
        // exactly matches the shared mobileNumber. Any mismatch, including a missing shared
        // number, opens mode A.
        String bindMobile = CldKAccountAPI.getInstance().getBindMobile();// 获取当前绑定手机号
        if (null != map) {
            if (bindMobile.equals(map.get("mobileNumber"))) {
                // 如果当前登录手机号与分享的手机号一致则进入企业详情
            	Intent emtIntent = new Intent(HFModesManager.getCurrentContext(),  CldNaviCtx.getClass("Y30"));
            	emtIntent.putExtra("companyName", map.get("companyName"));// 企业名称
            	emtIntent.putExtra("mobileNumber", map.get("mobileNumber"));
            	emtIntent.putExtra("motorcadeName", map.get("motorcadeName"));// 车队名称
            	emtIntent.putExtra("lockId", map.get("lockId"));
            	emtIntent.putExtra("code", map.get("code"));
            	HFModesManager.createMode(emtIntent);
            } else {
                // 否则跳转到A模式
            	HFModesManager.createMode(CldModeA.class);
            }
        }
    }

    // 短链接转长链接后重新处理外部调用
    private static void startAppByIntent(String mUrl) {
        // The current fragment is captured before the request so the callback can re-enter
        // intentCall with it. An empty URL or no current mode ends here without any conversion.
        CldLog.i(TAG, "-startAppByIntent-");
        final HFModeFragment curFragment = ((HFModeFragment) HFModesManager.getCurrentMode());
        if (TextUtils.isEmpty(mUrl)) {
            return ;
        }
        if(curFragment==null)
        	return;
        CldKUrlTransAPI.getInstance().short2longUrl(mUrl, new CldKUrlTransAPI.ICldUrlTransListener() {
            
            @Override
            public void onGetResult(int errCode, String url) {
                // The error code is not checked; only a non-empty result URL triggers a
                // re-dispatch. An empty result leaves the data as it was handled by the first
                // dispatch.
                if (!TextUtils.isEmpty(url)) {
                    String mUrl = TextUtils.isEmpty(url) ? "" : url;
                    CldLog.p("short2longUrl---" + mUrl);
                    CldPromptDialog.canclePromptDialog();
                    // The long URL must be stored before re-entering intentCall, because that
                    // method only proceeds when CldNaviCtx holds data and reads the dispatched
                    // string from there.
                    CldNaviCtx.setAppIntentData(mUrl);
                    CldNaviCtx.setAppStartType(1);
                    intentCall(CldNvBaseEnv.getHpSysEnv(), mUrl, curFragment);
                }
            }
        });
    }

    // 将分享的位置转换为世界坐标后回调
    private static void browseIntentSharePosition(HPSysEnv mSysEnv, CldPositionBean cldPosition) {
        // The world point is resolved by coordinate type. Type 3 uses x and y directly, types 1
        // and 2 go through a JNI kcode, and type 0 goes through WGS84 conversion; other types keep
        // a default point unless the bean already carries a kcode.
        if (cldPosition != null) {
            HPDefine.HPWPoint point = new HPDefine.HPWPoint();
            if (3 == cldPosition.getType()) {
                point.x = (int) cldPosition.getX();
                point.y = (int) cldPosition.getY();
            } else {
                if (1 == cldPosition.getType() || 2 == cldPosition.getType()) {
                    String mLocKCode = CldAppUtilJni.convert2kcode(cldPosition.getX(), cldPosition.getY(), cldPosition.getZ(), cldPosition.getType());
                    cldPosition.setkCode(mLocKCode);
                } else if (cldPosition.getType() == 0) {// wgs
                    // covertWGS84 takes Y before X. Element 0 of the result is used as x and
                    // element 1 as y.
                    long[] positonDst = CldShareParse.covertWGS84(cldPosition.getY(), cldPosition.getX(), cldPosition.getZ());
                    point.x =positonDst[0];
                    point.y = positonDst[1];
                }
                // kcode
                if (!TextUtils.isEmpty(cldPosition.getkCode()) && cldPosition.getkCode().length() == 9) {
                    point = mSysEnv.getCommonAPI().kCodeToWorld(cldPosition.getkCode());
                }
            }
            cldPosition.setPoint(point);
            
            getShareCalBack().parseGeoCallBack(cldPosition);
        }
    }

    // 根据StdCall参数设置起点和终点并发起算路
    private static void intentHYPlanRoute(StdCall pstdCall) {
        // Unlike intentPlanRoute, this path skips the nearest-name lookup and posts the navigation
        // message at once, because missing names get a fixed label here.
        if (pstdCall != null) {
            CldNaviCtx.setmStdCall(pstdCall);// 存储StdCall对象，便于返回时调用原来的界面
            
            // For a jump of home, no positions are set here, so the handler sends whatever the
            // static fields currently hold.
            if (!pstdCall.jump.equals("home")) {
                CldShareParse.StdCallParam mStdCallParam = pstdCall.param;

                startPosition = new HPRoutePlanAPI.HPRPPosition();
                // The start is taken from the share only when both latitude and longitude are
                // positive; for example, a startlat of 0 falls back to the car position. The long
                // cast truncates the coordinates to whole numbers.
                if (!(mStdCallParam.startlat <= 0) && !(mStdCallParam.startlon <= 0)) {
                    HPDefine.HPWPoint mStarted = new HPDefine.HPWPoint();
                    mStarted.x = (long) mStdCallParam.startlon;
                    mStarted.y = (long) mStdCallParam.startlat;
                    startPosition.setPoint(mStarted);
                    if (CldRouteUtil.isEmpty(mStdCallParam.stname)) {
                        startPosition.uiName = "地图上的点";
                    } else {
                        startPosition.uiName = mStdCallParam.stname;
                    }
                } else {
                    startPosition = CldModeUtils.getCarPosition();
                }

                // The destination is always built from the shared end coordinates.
                destinationPosition = new HPRoutePlanAPI.HPRPPosition();
                HPDefine.HPWPoint mEnded = new HPDefine.HPWPoint();
                mEnded.x = (long) mStdCallParam.endlon;
                mEnded.y = (long) mStdCallParam.endlat;
                destinationPosition.setPoint(mEnded);
                if (CldRouteUtil.isEmpty(mStdCallParam.etname)) {
                    destinationPosition.uiName = "地图上的点";
                } else {
                    destinationPosition.uiName = mStdCallParam.etname;
                }
            }
            handler.sendEmptyMessage(MSG_ID_INTENT_NAVI);
        }
    }

    // 根据坐标类型计算起点、途经点和终点
    private static void intentPlanRoute(HPSysEnv mSysEnv, CldPositionBean[] position) {
        // The method reads the start from index 0, the destination from 1 and the pass point from
        // 2. The destination's type decides how all three are converted, so index 1 must be
        // present; start and pass are used only when non-null with positive x and y.
        if (position != null) {
            HPDefine.HPWPoint point = null;
            HPDefine.HPWPoint startPoint = null;
            HPDefine.HPWPoint endPoint = null;
            HPDefine.HPWPoint passPoint = null;

            if (position[1].getType() == 1 || position[1].getType() == 2) {
                if (position[0] != null && position[0].getX() > 0 && position[0].getY() > 0) {
                    // An empty kcode for any point ends the whole plan here, with no callback and
                    // no progress shown.
                    String startKcode = CldAppUtilJni.convert2kcode(position[0].getX(), position[0].getY(), position[0].getZ(), position[0].getType());
                    if (TextUtils.isEmpty(startKcode)) {
                        return;
                    }
                    point = new HPDefine.HPWPoint();
                    startPoint = mSysEnv.getCommonAPI().kCodeToWorld(startKcode);
                }

                if (position[2] != null && position[2].getX() > 0 && position[2].getY() > 0) {
                    String passKcode = CldAppUtilJni.convert2kcode(position[2].getX(), position[2].getY(), position[2].getZ(), position[2].getType());
                    if (TextUtils.isEmpty(passKcode)) {
                        return;
                    }
                    point = new HPDefine.HPWPoint();
                    passPoint = mSysEnv.getCommonAPI().kCodeToWorld(passKcode);
                }

                String endKcode = CldAppUtilJni.convert2kcode(position[1].getX(), position[1].getY(), position[1].getZ(), position[1].getType());
                if (TextUtils.isEmpty(endKcode)) {
                    return;
                }
                endPoint = mSysEnv.getCommonAPI().kCodeToWorld(endKcode);
            } else if (position[1].getType() == 0) {// wgs
            	if (position[0] != null && position[0].getX() > 0 && position[0].getY() > 0) {
					// A zero in either converted coordinate drops the point. For the destination,
					// this leaves endPoint null.
					long[] postionSrc = CldShareParse.covertWGS84(position[0].getY(),position[0].getX(), position[0].getZ());
					if (postionSrc[0] != 0 && postionSrc[1] != 0) {
						startPoint = new HPDefine.HPWPoint();
						startPoint.x = postionSrc[0];
						startPoint.y = postionSrc[1];
					}
				}
            	
				long[] positonDst = CldShareParse.covertWGS84(position[1].getY(),position[1].getX(), position[1].getZ());
				if (positonDst[0] != 0 && positonDst[1] != 0) {
					endPoint = new HPDefine.HPWPoint();
					endPoint.x = positonDst[0];
					endPoint.y = positonDst[1];
				}
            	
            	if (position[2] != null && position[2].getX() > 0 && position[2].getY() > 0) {
					long[] positonPass = CldShareParse.covertWGS84(position[2].getY(),position[2].getX(), position[2].getZ());
					passPosition = new HPRoutePlanAPI.HPRPPosition();
	            	point = new HPDefine.HPWPoint();
	                point.x = positonPass[0];
	                point.y = positonPass[1];
	                passPosition.setPoint(point);
				}
            } else if (position[1].getType() == 3) {
                // Type 3 coordinates are used directly as world values. The destination is
                // truncated through int, while start and pass go through long.
                if (position[0] != null && position[0].getX() > 0 && position[0].getY() > 0) {
                    startPoint = new HPDefine.HPWPoint();
                    startPoint.x = (long) position[0].getX();
                    startPoint.y = (long) position[0].getY();
                }
                endPoint = new HPDefine.HPWPoint();
                endPoint.x = (int) position[1].getX();
                endPoint.y = (int) position[1].getY();

                if (position[2] != null && position[2].getX() > 0 && position[2].getY() > 0) {
                	passPosition = new HPRoutePlanAPI.HPRPPosition();
                	point = new HPDefine.HPWPoint();
                    point.x = (long) position[2].getX();
                    point.y = (long) position[2].getY();
                    passPosition.setPoint(point);
                }

            } else if (position[1].getType() == 4) { // kcode
                // Start and pass are converted only when they have a 9-character kcode, while the
                // destination kcode is converted as it is.
                if (position[0] != null && position[0].getkCode().length() == 9) {
                    startPoint = mSysEnv.getCommonAPI().kCodeToWorld(position[0].getkCode());
                }

                endPoint = mSysEnv.getCommonAPI().kCodeToWorld(position[1].getkCode());

                if (position[2] != null && position[2].getkCode().length() == 9) {
                	passPosition = new HPRoutePlanAPI.HPRPPosition();
                	point = mSysEnv.getCommonAPI().kCodeToWorld(position[2].getkCode());
                    passPosition.setPoint(point);
                }
            } else {// 其他情况，暂不处理
                return;
            }

            // startPosition is replaced only when a start point was resolved; otherwise it keeps
            // any earlier value.
            if (startPoint != null) {
                startPosition = new HPRoutePlanAPI.HPRPPosition();
                startPosition.setPoint(startPoint);
            }
            if(startPosition!=null&&position[0]!=null&&position[0].getName().length()!=0)
            	startPosition.uiName = position[0].getName();
            if (endPoint != null) {
                destinationPosition = new HPRoutePlanAPI.HPRPPosition();
                destinationPosition.setPoint(endPoint);
            }
            if (passPoint != null) {
                passPosition = new HPRoutePlanAPI.HPRPPosition();
                passPosition.setPoint(passPoint);
            }
            if(destinationPosition!=null&&position[1]!=null&&position[1].getName().length()!=0)
                destinationPosition.uiName = position[1].getName();
            // Names are copied only when non-empty, so unnamed points get a looked-up name in the
            // next step.
            isNavigetionToDestinnation();          
        }

    }

    /**
     * 为没有名称的途经点、起点和终点查询最近的名称，之后发起算路。
     */
    private static void isNavigetionToDestinnation() {

        // This shows a progress dialog that the handler cancels later. The listener's onCancel is
        // empty.
        CldProgress.showProgress("请稍候...", new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });

        HPPOISearchAPI pPOISearchApi = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();

        // Pass and start names are first set to the no-result string and then replaced
        // asynchronously with the nearest name within 200. Because of the placeholder, an empty
        // lookup result still leaves a label.
        if (passPosition != null) {
            if (TextUtils.isEmpty(passPosition.uiName)) {
                passPosition.uiName = CldNaviCtx.getAppContext().getString(R.string.search_no_result);
                pPOISearchApi.asyncGetNearestName(passPosition.getPoint(), 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

                    @Override
                    public void OnGetNearestInfo(int errCode, int state, String name, int POITotalNum) {
                        // The handler nulls the positions after delivery, so a lookup that answers
                        // later returns here without writing.
                        if (null == passPosition) {
                            return;
                        }

                        if (CldNaviCtx.getAppContext() != null) {
                            passPosition.uiName = TextUtils.isEmpty(name) ? CldNaviCtx.getAppContext().getString(R.string.search_no_result) : name;
                        } else {
                            passPosition.uiName = "地图上的点";

                        }

                    }

                }, 0);
            }
        }
        if (startPosition != null) {
            if (TextUtils.isEmpty(startPosition.uiName)) {
                startPosition.uiName = CldNaviCtx.getAppContext().getString(R.string.search_no_result);
                pPOISearchApi.asyncGetNearestName(startPosition.getPoint(), 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

                    @Override
                    public void OnGetNearestInfo(int errCode, int state, String name, int POITotalNum) {
                        if (null == startPosition) {
                            return;
                        }

                        startPosition.uiName = TextUtils.isEmpty(name) ? CldNaviCtx.getAppContext().getString(R.string.search_no_result) : name;
                    }

                }, 0);
            }
        }
        // With no destination, or one that already has a name, the message is posted from this
        // thread after waiting for the start name. Otherwise delivery waits for the destination
        // lookup or the 10-second fallback.
        if (destinationPosition == null || !TextUtils.isEmpty(destinationPosition.uiName)) {
            int timeout = 0;
            // The loop polls at most 4 times at 500 ms, about 2 seconds in all. It stops as soon
            // as the start name is non-empty or there is no start.
            while (startPosition != null && timeout < 4 && TextUtils.isEmpty(startPosition.uiName)) {
                try {
                    Thread.sleep(500);
                    timeout++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(MSG_ID_INTENT_NAVI);
        } else {
            if (pPOISearchApi != null) {
                pPOISearchApi.asyncGetNearestName(destinationPosition.getPoint(), 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

                    @Override
                    public void OnGetNearestInfo(int errCode, int state, String name, int POITotalNum) {
                        // 超时后终点可能已被清空
                        if (null == destinationPosition) {
                            return;
                        }

                        destinationPosition.uiName = TextUtils.isEmpty(name) ? CldNaviCtx.getAppContext().getString(R.string.search_no_result) : name;

                        int timeout = 0;
                        while (startPosition != null && timeout < 4 && TextUtils.isEmpty(startPosition.uiName)) {
                            try {
                                Thread.sleep(500);
                                timeout++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        // 定位是否可用
                        if (!CldLocator.isGpsValid()) {
                            handler.sendEmptyMessageDelayed(MSG_ID_INTENT_NAVI,5 * 1000);
                        } else {
                            handler.sendEmptyMessage(MSG_ID_INTENT_NAVI);
                        }
                    }

                }, 0);

            }

            // The placeholder name is set before the lookup answers, so if the callback never
            // arrives the fallback message after 10 seconds still delivers a named destination.
            destinationPosition.uiName = CldNaviCtx.getAppContext().getString(R.string.search_no_result);
            handler.sendEmptyMessageDelayed(MSG_ID_INTENT_NAVI, 10 * 1000);// 10s后如果没有回调，则进入
        }
    }

    /**
     * URL拼接进去的特殊符号需要utf8解码
     * 
     * @param dataStr
     * @param name
     * @return String
     */
    public static String parseParam(String dataStr, String name) {
        // The method looks for ?name= first and then &name=, takes the value up to the next & or
        // the end, and UTF-8 decodes it. For dataStr x?url=a%2Fb&k=1 and name url, the match is at
        // 1 and the value starts at 1 + 3 + 2 = 6, giving a%2Fb, which decodes to a/b. With no
        // match, the whole dataStr is returned.
        String param;
        int len = dataStr.indexOf("?" + name + "=");
        if (len != -1) {
        } else {
            len = dataStr.indexOf("&" + name + "=");
        }
        if (len != -1) {
            String temp = dataStr.substring(name.length() + len + 2);
            int sublen = temp.indexOf("&");
            if (sublen != -1) {
                temp = temp.substring(0, sublen);
            }
            try {
                param = URLDecoder.decode(temp, "utf-8");
            } catch (UnsupportedEncodingException e) {
                param = temp;
            }
        } else {
            param = dataStr;
        }
        return param;
    }

    /**
     * The handler is created with the no-argument constructor, so it runs on the Looper of the
     * thread that first loads this class.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_INTENT_NAVI:
                    CldProgress.cancelProgress();
                    // Removing pending copies stops the 10-second fallback or the GPS-delayed
                    // message from delivering a second, emptied set of positions.
                    CldIntentShare.handler.removeMessages(msg.what);
                    CldNaviCtx.setPlanType(true);
                    // The callback receives the array in the order start, pass, destination, and
                    // any of the three may be null.
                    HPRoutePlanAPI.HPRPPosition[] positions = { startPosition, passPosition,
                            destinationPosition };
                    getShareCalBack().ParsePlanRouteCallBack(positions, getPlanRouteType());
                    if (null != destinationPosition) {
                        CldLog.d("shortCut", "des x = " + destinationPosition.getPoint().x);
                        CldLog.d("shortCut", "des y = " + destinationPosition.getPoint().y);
                    }
                    // Resetting the shared positions after delivery makes late name-lookup
                    // callbacks return early and lets the next intent start from empty fields.
                    startPosition = null;
                    passPosition = null;
                    destinationPosition = null;
                    break;
                default:
                    break;
            }
        }
    };
}
