/*
 * Static helpers fetch a detail bean and its group-buy coupon list through CldKBDevelopAPI and
 * store them in the shared static fields mHotelDetail and mCoupons. Each request signals
 * completion by posting a success or failure message id through HFModesManager, so a screen should
 * read those fields only after its message arrives. Other helpers take a detail bean's name and
 * int-truncated x and y and turn them into a route destination, a nearby search, a share or a
 * favorite toggle, and the favorite toggle restyles the caller's widgets. The rest format dates,
 * grades and digit runs, pick source icons, debounce clicks and show toasts on the UI thread.
 */
package com.belbetra.cm.util.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeB4;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhoneCall;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldHouseDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearCoupon;
import com.belbetra.ols.module.search.parse.ProtCommon.SortType;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldHotelDetailUtil {
   
    /**
     * Holds the last bean delivered to getHotelDetail's callback. Each reply overwrites it,
     * failures included, so after a failure message it holds whatever that reply carried, possibly
     * null.
     */
    public static CldNearBean mHotelDetail;
    /**
     * Set by getPoiGroups only when the reply's error code is 0. A failed request leaves the
     * previous list in place, and an empty or null list can sit here alongside a failure message.
     */
    public static List<CldNearCoupon> mCoupons;

    private Map<String, Boolean> pMap = new HashMap<String, Boolean>();
    private Map<String, Long> cacheTimes = new HashMap<String, Long>();
    /**
     * Time of the last click that isFastDoubleClick accepted. Every caller of that method in the
     * process shares this one value.
     */
    private static long lastClickTime;

  
    /**
     * The static synchronized lock covers only issuing the request, because the callback runs
     * later outside it. A null id does nothing at all, not even the progress dialog.
     */
    public static synchronized void getHotelDetail(final String poiId) {
        if (poiId != null) {
            CldLog.p("getHotelDetail---"+poiId);
            // The cancel listener is empty, so dismissing the dialog does not stop the request.
            // The reply still arrives and posts its message.
            CldProgress.showProgress("正在加载酒店详情",
                    new CldProgressListener() {

                        @Override
                        public void onCancel() {

                        }
                    });
            // 获取POI详情信息
            CldKBDevelopAPI.getInstance().getHotelDetails(poiId,
                    new CldKBDevelopAPI.IGetPoiDetails() {

                        @Override
                        public void onGetResult(int errcode, CldNearBean poidetail) {
                            int msgID;
                            // Success needs both error code 0 and a non-null bean. Every other
                            // combination posts the failure id.
                            if (errcode == 0) {
                                if(poidetail == null){
                                    msgID = CldModeUtils.CLDMessageId.MSG_ID_GET_HOTELDETAIL_FAILED;
                                }else{
                                    CldLog.p("PoiDetail--"+poidetail.getName()+"-"+poidetail.getAddr());
                                    msgID = CldModeUtils.CLDMessageId.MSG_ID_GET_HOTELDETAIL_SUCCESS;
                                }
                            } else {
                                msgID = CldModeUtils.CLDMessageId.MSG_ID_GET_HOTELDETAIL_FAILED;
                            }
                            // The bean is stored before the message is posted, so a handler that
                            // reacts to the message already sees the new value.
                            mHotelDetail = poidetail;
                            // A zero delay still queues the message through HFModesManager instead
                            // of calling a handler directly.
                            HFModesManager.sendMessageDelayed(null, msgID, null, null, 0);
                        }
                    });
        }
    }

   
    public static void getPoiGroups(String poiid) {
        // A dialog opens only when none is showing. Called while another load's dialog is up, this
        // request reuses that dialog, and the cancelProgress call in the reply closes it.
        if (!CldProgress.isShowProgress()) {
            CldProgress.showProgress("正在获取团购详情",
                    new CldProgressListener() {

                        @Override
                        public void onCancel() {

                        }
                    });
        }
        CldKBDevelopAPI.getInstance().getPoiGroups(poiid,
                new CldKBDevelopAPI.IGetGCList() {

                    @Override
                    public void onGetResult(int errcode,
                            List<CldNearCoupon> coupons) {

                        // The id starts as failure. Only a zero error code with at least one
                        // coupon switches it to success.
                        int msgID = CldModeUtils.CLDMessageId.MSG_ID_GET_GROUPS_FAIL;
                        if (errcode == 0) {
                            mCoupons = coupons;
                            if(coupons != null && coupons.size() > 0){
                                msgID = CldModeUtils.CLDMessageId.MSG_ID_GET_GROUPS_SUCCESS;
                            }
                        }
                        // Progress is closed before the message goes out, on success and failure
                        // alike.
                        CldProgress.cancelProgress();
                        HFModesManager.sendMessageDelayed(null, msgID, null, null,
                                0);
                    }
                });
    }

   
    public static void shareHotelDetail(CldNearBean mPoiDetail) {
        // A null bean does nothing. Otherwise the share-source statistic is set first, and then
        // the name, address and int-truncated coordinates go to CldShareUtil.createPoiShare.
        if (mPoiDetail != null) {
            CldStatisticUtils.setKUShareSource(4);
            CldPoiInfo mPoiSpecBuilder = new CldPoiInfo();
            String poiName = mPoiDetail.getName();
            String address = mPoiDetail.getAddr();
            int x = (int) mPoiDetail.getX();
            int y = (int) mPoiDetail.getY();
            mPoiSpecBuilder.name = poiName;
            mPoiSpecBuilder.location = new LatLng(y,x);
            CldShareUtil.createPoiShare(poiName, address, x, y);
        }
    }

   
    /**
     * Builds a route destination named after the POI, with its truncated coordinates as the
     * waypoint, and hands it to CldUiRouteUtil.jumpHomePageToPlan. The route statistics' end
     * fields are written only after that call returns. A null bean does nothing.
     */
    public static void goHotelPoi(CldNearBean mPoiDetail) {
        if (mPoiDetail != null) {
            String poiName = mPoiDetail.getName();
            int x = (int) mPoiDetail.getX();
            int y = (int) mPoiDetail.getY();

            HPRPPosition mDestination;
            mDestination = new HPRPPosition();
            mDestination.uiName = poiName;

            HPWPoint mHPWPoint = new HPWPoint();
            mHPWPoint.x = x;
            mHPWPoint.y = y;
            mDestination.setPoint(mHPWPoint);
            CldUiRouteUtil.jumpHomePageToPlan(mDestination);
            // Records in the route statistics that the end point was picked from search.
            CldNvStatistics.mRoute.EndPOIType = 0;
            CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;

        }
    }
    
    /***
     * 设置去这里
     * @param mHouseDetail
     */
    public static void goHotelPoi(CldHouseDetail mHouseDetail) {
        // Takes the same steps as the CldNearBean overload, reading the name and coordinates from
        // the house detail instead.
        if (mHouseDetail != null) {
            String poiName = mHouseDetail.getName();
            int x = (int) mHouseDetail.getX();
            int y = (int) mHouseDetail.getY();

            HPRPPosition mDestination;
            mDestination = new HPRPPosition();
            mDestination.uiName = poiName;

            HPWPoint mHPWPoint = new HPWPoint();
            mHPWPoint.x = x;
            mHPWPoint.y = y;
            mDestination.setPoint(mHPWPoint);
            CldUiRouteUtil.jumpHomePageToPlan(mDestination);
            CldNvStatistics.mRoute.EndPOIType = 0;
            CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;

        }
    }
   
    /**
     * Opens the nearby search around the POI, passing its name and int-truncated coordinates. A
     * null bean does nothing.
     */
    public static void createHotelMore(CldNearBean mPoiDetail) {
        if (mPoiDetail != null) {
            String poiName = mPoiDetail.getName();
            int x = (int) mPoiDetail.getX();
            int y = (int) mPoiDetail.getY();

            CldPoiSearchUtil.jumpNear(poiName, x, y);
        }
    }
    
    /***
     * 查看周边
     * @param mhouseDetail
     */
    public static void createHouseMore(CldHouseDetail mhouseDetail) {
    	// Works the same way as createHotelMore, but reads from a house detail.
    	if (mhouseDetail != null) {
    		String poiName = mhouseDetail.getName();
    		int x = (int) mhouseDetail.getX();
    		int y = (int) mhouseDetail.getY();
    		
    		CldPoiSearchUtil.jumpNear(poiName, x, y);
    	}
    }

    /***
     * 收藏
     * 
     * @param mPoiDetail
     */
    public static void collectHotelPoi(CldNearBean mPoiDetail, final HFImageListWidget imgCollection, final HFButtonWidget btnCollection) {
        // A null bean does nothing. Otherwise the POI's truncated coordinates go into a waypoint,
        // which is passed on to CldFavoritesUtil.changeFavoritePoint.
        if (mPoiDetail != null) {
            String poiName = mPoiDetail.getName();
            int x = (int) mPoiDetail.getX();
            int y = (int) mPoiDetail.getY();
            HPRPPosition mDestination;
            mDestination = new HPRPPosition();
            mDestination.uiName = poiName;

            HPWPoint mHPWPoint = new HPWPoint();
            mHPWPoint.x = x;
            mHPWPoint.y = y;
            mDestination.setPoint(mHPWPoint);
            // Two drawables are built for imgCollection. The first is applied after a successful
            // add or rename, the second after a failure or a successful removal.
            final HFDynamicDrawable favorite = new HFDynamicDrawable(imgCollection,43070, false, null);
            final HFDynamicDrawable no_favorite = new HFDynamicDrawable(imgCollection,43060, false, null);
            // The collection statistic is recorded only during a search session and only while the
            // button still shows the not-collected label. A removal is therefore not counted.
            if (CldNvStatistics.mbSearch && "收藏".equals(btnCollection.getText())) {
                CldNvStatistics.onEvent("eSearchPOI_Event",
                        "eSearchPOI_CollectionValue");
                CldNvStatistics.POISearch(mPoiDetail.getId(),
                        17);
            }
            // The POI name is passed as both the second and third argument. The listener then sets
            // the image, text colour and label of the caller's widgets according to the outcome.
            CldFavoritesUtil.changeFavoritePoint(mHPWPoint, poiName, mPoiDetail.getName(),
                    mPoiDetail.getAddr(),new CldFavoritesUtil.IPoiFavoriteListener() {
							
						@Override
						public void OnFavoriteSucess() {
							// Add and rename both end in the collected look: collected drawable,
							// waiting-status text colour and the collected label.
							imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
		                    ((Button) btnCollection.getObject()).setTextColor(HFModesManager.getContext().getResources().getColor(R.color.waiting_status_text_color));
		                    btnCollection.setText("已收藏");
							
						}
						
						@Override
						public void OnFavoriteRename(String newName) {
							imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
		                    ((Button) btnCollection.getObject()).setTextColor(HFModesManager.getContext().getResources().getColor(R.color.waiting_status_text_color));
		                    btnCollection.setText("已收藏");
							
						}
						
						@Override
						public void OnFavoriteFail() {
							// Failure and successful removal both restore the not-collected
							// drawable, black text and the label that the statistics check above
							// compares against.
							imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
		                    ((Button) btnCollection.getObject()).setTextColor(HFModesManager.getContext().getResources().getColor(R.color.black));
		                    btnCollection.setText("收藏");
							
						}
						
						@Override
						public void OnCancelFavoriteSucesss() {
							imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
		                    ((Button) btnCollection.getObject()).setTextColor(HFModesManager.getContext().getResources().getColor(R.color.black));
		                    btnCollection.setText("收藏");
							
						}
						
						// Cancelling leaves the widgets as they were.
						@Override
						public void OnCancel() {
							
						}
					});
        }
    }

   
    public static void searchHotelNear(CldNearBean mPoiDetail, String key, int pageNum) {
        if (mPoiDetail != null) {

            // Results come back through CldPoiNearSearch rather than from this method, which
            // returns nothing and does not close the dialog it opens.
            CldProgress.showProgress("正在搜索");
            CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
            mPoiNearbySearchOption.location.longitude = (int) mPoiDetail.getX();
            mPoiNearbySearchOption.location.latitude = (int) mPoiDetail.getY();
            mPoiNearbySearchOption.sortType = SortType.SORT_BY_DEFAULT;
            mPoiNearbySearchOption.radius = -1;
            mPoiNearbySearchOption.pageNum = pageNum;
            mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
            mPoiNearbySearchOption.keyword = key;
            // The detail origin tag is set only here. searchHouseNear leaves searchFrom at
            // whatever a new CldPoiNearSearchOption starts with.
            mPoiNearbySearchOption.searchFrom = SearchFrom.FROM_DETAIL;

            CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);

        }
    }
    
    
  
    /**
     * Builds the same request as searchHotelNear from a house detail, except that searchFrom is
     * not set.
     */
    public static void searchHouseNear(CldHouseDetail mHouseDetail, String key, int pageNum) {
    	if (mHouseDetail != null) {
    		
    		CldProgress.showProgress("正在搜索");
    		CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
    		mPoiNearbySearchOption.location.longitude = (int) mHouseDetail.getX();
    		mPoiNearbySearchOption.location.latitude = (int) mHouseDetail.getY();
    		mPoiNearbySearchOption.sortType = SortType.SORT_BY_DEFAULT;
    		mPoiNearbySearchOption.radius = -1;
    		mPoiNearbySearchOption.pageNum = pageNum;
    		mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
    		mPoiNearbySearchOption.keyword = key;

    		
    		CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
    		
    	}
    }

   
    /**
     * Packs name, x, y and address into a four-slot array in that order, with the coordinates
     * boxed as Integer. A null spec yields four nulls.
     */
    private static Object[] getDetailsInfor(CldPoiInfo mPoiSpec) {
        Object[] params = new Object[4];
        if (mPoiSpec != null) {
            String poiName = mPoiSpec.name;
            String address = mPoiSpec.address;
            int x = mPoiSpec.getX();
            int y = mPoiSpec.getY();

            params[0] = poiName;
            params[1] = x;
            params[2] = y;
            params[3] = address;
        }
        return params;
    }

   
    /**
     * Formats the instant in the default time zone as eight digits: year, month, day. Negative
     * input gives an empty string, while zero still formats.
     */
    public static String getDate(long mills) {
        String nowDate = "";
        if (mills < 0) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            nowDate = String.valueOf(sdf.format(mills));
        }
        return nowDate;

    }

    /**
     * Reads year, month and day from a yyyyMMdd string and adds one day, so month and year roll
     * over as needed, then formats the result back to yyyyMMdd. For months 02 to 12, the month is
     * converted to Calendar's zero-based month by subtracting one. Example: month 03 with day 31
     * becomes Calendar month 2, and adding a day gives month 04, day 01. A string shorter than six
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String getNextDate(String nowDate) {
        int d = 0;
        int y = CldNumber.parseInt(nowDate.substring(0, 4));
        int m = CldNumber.parseInt(nowDate.substring(4, 6));
        if (m == 1) {
            y = y - 1;
            m = 12;
        } else {
            m = m - 1;
        }
        d = CldNumber.parseInt(nowDate.substring(6));
        Calendar c;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        c = Calendar.getInstance();
        c.set(y, m, d);
        c.add(Calendar.DAY_OF_YEAR, 1);
        date = c.getTime();
        nowDate = sdf.format(date);
        return nowDate;
    }
    
  
    /**
     * Scans the array linearly and reports a match only for a non-zero num, so a search for zero
     * always returns false. formatString relies on this, because the unused tail of its index
     * array is zero.
     */
    public static boolean arrayContainsNum(int[] a, int num) {
        boolean flag = false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] == num && num != 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

 
    /**
     * Inserts a space after each character where the text switches between digits and non-digits.
     * Example: ab12c records boundaries at 1 and 3 and gives "ab 12 c". Because arrayContainsNum
     * ignores zero, a boundary at the first character is skipped, so a12b gives "a12 b". Null
     * content throws.
     */
    public static String formatString(String content) {
        StringBuilder sb = new StringBuilder();
        char[] cs = content.toCharArray();
        // Holds one slot per character, enough for every digit/non-digit boundary position.
        int[] num = new int[cs.length];
        int n = 0;
        // At most one of the two tests holds for a given i, so n never exceeds cs.length - 1.
        for (int i = 0; i < cs.length; i++) {
            if ((Character.isDigit(cs[i]) && i + 1 < cs.length && !Character
                    .isDigit(cs[i + 1]))) {
                num[n] = i;
                n++;
            }
            if ((Character.isDigit(cs[i]) == false) && i + 1 < cs.length
                    && Character.isDigit(cs[i + 1])) {
                num[n] = i;
                n++;
            }
        }
        // The second pass emits every character and adds a space after each recorded boundary
        // position.
        for (int i = 0; i < cs.length; i++) {
            if (arrayContainsNum(num, i)) {
                sb.append(cs[i]).append(" ");
            } else {
                sb.append(cs[i]);
            }
        }

        return sb.toString();
    }

  
    /**
     * Treats the grade as tenths: the value is rounded to a whole number and divided by ten.
     * Example: 47.6 rounds to 48 and gives "4.8", and 45 gives "4.5". A null bean, a null, empty
     * or "0" grade, and unparseable text all give "0".
     */
    public static String formatGrade(CldNearBean mPoiDetail) {
        String grades = "0";
        if (mPoiDetail == null) {
            return grades;
        } else {
            grades = mPoiDetail.getGrade();
            try {
                if (grades != null && !grades.equals("") && !grades.equals("0")) {
                    float g = Float.parseFloat(grades);
                    grades = String.valueOf((Math.round(g)) / 10.0f);
                } else {
                    grades = "0";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                grades = "0";
            }
        }
        return grades;
    }

  
    /**
     * Rewrites the first eight characters of a yyyyMMdd string as yyyy-MM-dd and drops anything
     * after them. A shorter string throws StringIndexOutOfBoundsException.
     */
    public static String formatTime(String time) {
        StringBuffer buff = new StringBuffer();
        String year = time.substring(0, 4);
        String month = time.substring(4, 6);
        String day = time.substring(6, 8);
        buff.append(year).append("-").append(month).append("-").append(day);
        return buff.toString();
    }

  
    /**
     * Passes the bean's coordinates as a waypoint to CldCoordUtil.cldToKCode and returns its
     * string. A null bean gives an empty string.
     */
    public static String cld2Kcode(CldNearBean mPoiDetail) {
        if (mPoiDetail == null) {
            return "";
        } else {
            CldNvBaseEnv.getHpSysEnv();
            HPWPoint pt = new HPWPoint();
            pt.x = mPoiDetail.getX();
            pt.y = mPoiDetail.getY();
            return CldCoordUtil.cldToKCode(pt);
        }
    }

   
    /**
     * The search history entry is saved before any checks, so it is written even when context or
     * list is null. The context must be an Activity, since it is cast to one to reach the UI
     * thread.
     */
    public static void createSearchResult(final Context context, String key, final List<CldPoiInfo> list) {
        CldLog.p("跳转到搜索结果");
        CldPoiSearchUtil.addSearchHistory(key, null, "0", null, null, false);// 保存历史记录
        if (context != null) {
            if (list != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A single result opens CldModeB4 and several open CldModeB1, and either
                        // way the mode is created under the name B1.
                        Intent intent = new Intent();
                        intent.putExtra("searchType", 1);// 搜索结果页
                        if (list.size() == 1) {
                            intent.setClass(context, CldModeB4.class);
                        }
                        else if (list.size() > 1) {
                        	intent.setClass(context, CldModeB1.class);
                        }
                        HFModesManager.createMode(intent, 0,
                        		"B1");
                    };
                });
            }
        }
    }

   
    /**
     * Returns true only when lasttime lies strictly between one minute ago and now. A lasttime
     * equal to now, in the future, or a minute or more old gives false. Example: 30000 ms elapsed
     * gives true, and 60000 gives false.
     */
    public static boolean isCacheOutTime(long lasttime) {
        long currenttime = System.currentTimeMillis();
        long timeD = currenttime - lasttime;
        if (0 < timeD && timeD < 60 * 1000) {// 一分钟缓存
            return true;
        }
        return false;
    }

   
    /**
     * Tests three source-name substrings in a fixed order and returns the icon id of the first
     * match, or a default id when none matches. A null name throws.
     */
    public static int getFromIconId(String fromName) {
        if (fromName.contains("携程")) {
            return 46100;
        } else if (fromName.contains("艺龙")) {
            return 46120;
        } else if (fromName.contains("同程")) {
            return 46110;
        }
        return 51420;
    }

    /**
     * If the bean or its number is missing, the placeholder text stays, and it is shown as a toast
     * instead of being dialed. An empty number is also only toasted.
     */
    public static void takeCallPhone(CldNearBean mHotelDetail) {
        String tel = "暂无号码";
        if (mHotelDetail != null) {
            if (mHotelDetail.getTel() != null) {
                tel = mHotelDetail.getTel();
            }
        }
        if (TextUtils.isEmpty(tel) || tel.equals("暂无号码")) {
            CldHotelDetailUtil.showToast(tel);
            return;
        }

        // 判断手机卡是否可用
        if (CldPhoneManager.isSimReady()) {
            // 手机卡可用直接拨打电话
            CldPhoneCall.makePhoneCalls(HFModesManager.getContext(), tel);
        } else {
            CldPhoneCall.makePhoneCalls(HFModesManager.getContext(), tel);
        }
    }

    /**
     * Returns true for a call 1 to 799 ms after the last accepted click and leaves lastClickTime
     * unchanged, so rapid tapping stays rejected until 800 ms have passed since the accepted
     * click. Example: after a click accepted at 0, taps at 500 and 900 give true and then false,
     * and 900 becomes the new reference. A call in the same millisecond counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long currenttime = System.currentTimeMillis();
        long timeD = currenttime - lastClickTime;
        if (0 < timeD && timeD < 800) {// 防抖动运行
            return true;
        }
        lastClickTime = currenttime;
        return false;
    }

    /**
     * Uses the current mode's context, which must be an Activity, and posts the toast to its UI
     * thread, so the method can be called from background callbacks. With no current context
     * nothing is shown.
     */
    public static void showToast(final String strMsg) {
        final Context context = HFModesManager.getCurrentContext();
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();

                }
            });

        }
    }

    /**
     * Works like the string overload, except that the resource id is resolved inside the UI-thread
     * runnable using the captured context.
     */
    public static void showToast(final int strMsgId) {
        final Context context = HFModesManager.getCurrentContext();
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @SuppressLint("ShowToast")
                public void run() {
                    Toast.makeText(context, context.getString(strMsgId),
                            Toast.LENGTH_LONG).show();

                };
            });

        }
    }
}
