/*
 * Fetches the detail of a place picked from a search result, the search history or a bus station
 * list, and keeps the latest answer in one shared static result. getDetail first normalises the
 * input with getParams, which also records where the request came from. A numeric id above zero
 * goes to the online detail search; other ids, or an online failure, fall back to
 * getDetailByOffline, which builds the detail from the input's own fields. Either path ends by
 * handing the result to the caller's listener, and getSearchResult later rewraps that stored
 * result as a one-item search result.
 */
package com.belbetra.cm.ui.search.util;

import android.text.TextUtils;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

public class CldPoiDetail {

    /**
     * Static singleton and shared result; getInstance creates both on first use, and each detail
     * lookup replaces the result.
     */
    private static CldPoiDetail mCldPoiDetail = null;
    private static CldPoiDetailResult mPoiDetailResult = null;
    /**
     * Set as a side effect of getParams and read by getDetail for the online request. An input of
     * another type, or a bus station without a location, leaves the previous request's value in
     * place.
     */
    private static ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
    private CldOnPoiDetailSearchResultListener mOnGetDetail;

    /**
     * 单例工厂类
     * 
     * @return
     */
    public static CldPoiDetail getInstance() {
        if (mCldPoiDetail == null) {
            mCldPoiDetail = new CldPoiDetail();
            mPoiDetailResult = new CldPoiDetailResult();
        }
        return mCldPoiDetail;
    }

    /**
     * The most recent input given to getDetail, kept so callers can read back what was requested.
     */
    private Object paramsObject = null;

    public Object getParamsObject() {
        return paramsObject;
    }

    public void setParamsObject(Object paramsObject) {
        this.paramsObject = paramsObject;
    }

    public CldPoiDetailResult getPoiDetailResult() {
        return mPoiDetailResult;
    }

    /**
     * 将当前详情结果包装成一个搜索结果
     * 
     * @return
     */
    public CldSearchResult getSearchResult() {
        // A fresh object is built on each call and marked as a search result holding the stored
        // place.
        CldSearchResult mCldSearchResult = new CldSearchResult();
        if (mPoiDetailResult != null) {
            mCldSearchResult.resultType = ProtSearch.SearchResultType.RESULT_SEARCH;
            mCldSearchResult.pois.add(mPoiDetailResult.poiInfo);
        }
        return mCldSearchResult;
    }

    /**
     * 通过传入详情接口的参数 执行详情搜索
     * 
     * @param mParamsObject
     *            CldPoiInfo、SearchHistoryBean、CldBusStation...
     * @param mOnGetDetail
     */
    public synchronized void getDetail(final Object mParamsObject, final CldOnPoiDetailSearchResultListener mOnGetDetail) {
        this.mOnGetDetail = mOnGetDetail;
        paramsObject = mParamsObject;
        // Recreated here in case getInstance never set up the shared result.
        if (mPoiDetailResult == null) {
            mPoiDetailResult = new CldPoiDetailResult();
        }
        // Index 0 is the name, 1 the district, 2 and 3 the coordinates, 4 the id and 5 the
        // district code; only the id decides the path below.
        Object[] objects = getParams(mParamsObject);
        String poiId = (String) objects[4];
        final String poiName = (String) objects[0];
        final String districtName = (String) objects[1];

        // A history entry without an id arrives as "0", which fails the greater-than-zero test and
        // goes offline directly.
        if (CldPoiSearchUtil.isNumeric(poiId) && CldNumber.parseLong(poiId) > 0) {
            CldPoiDetailOption detailOption = new CldPoiDetailOption();
            detailOption.poiId = poiId;
            detailOption.searchFrom = searchFrom;
            // The listener on the shared online searcher is replaced on every call, so only the
            // latest request's callback is wired up.
            com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance()
                    .setOnPoiDetailSearchListner(new CldOnPoiDetailSearchResultListener() {
                @Override
                public void onGetPoiDetailResult(int errorCode, CldPoiDetailResult result) {
                    // A failed or empty online answer is not passed on; the offline path still
                    // gives the caller a result built from the original input.
                    if (errorCode == 0 && result != null) {
                        mPoiDetailResult = result;
                        if (mOnGetDetail != null) {
                            mOnGetDetail.onGetPoiDetailResult(errorCode, result);
                        }
                    } else {
                        getDetailByOffline(mParamsObject, mOnGetDetail);
                    }
                }
            });
            com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchPOIDetail(detailOption);
        } else {
            getDetailByOffline(mParamsObject, mOnGetDetail);
        }

    }

    /**
     * 离线生成详情结果
     * 
     * @param mOnGetDetail
     */
    private synchronized void getDetailByOffline(Object object, CldOnPoiDetailSearchResultListener mOnGetDetail) {
        // Starts from a fresh result, so an input of an unrecognised type ends with an empty
        // place.
        mPoiDetailResult = new CldPoiDetailResult();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPMathAPI mathAPI = sysEnv.getMathAPI();
        // Distance is measured from the located position when one exists, otherwise from the map
        // centre returned by getCenter(0).
        HPDefine.HPWPoint locationPosition = CldLocator.getLocationPosition();
        HPDefine.HPWPoint mHPWPoint = CldModeUtils.getCenter(0);
        if (object instanceof CldSearchSpec.CldPoiInfo) {
            mPoiDetailResult.poiInfo = (CldSearchSpec.CldPoiInfo) object;

        } else if (object instanceof SearchHistoryBean) {
            SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) object;
            String poiName = mSearchHistoryBean.getPoiName();
            int poiX = mSearchHistoryBean.getPoiX();
            int poiY = mSearchHistoryBean.getPoiY();
            String districtName = mSearchHistoryBean.getDistrictName();
            String poiId = mSearchHistoryBean.getPoiId();
            CldSearchSpec.CldPoiInfo mPoiSpecBuilder = new CldSearchSpec.CldPoiInfo();
            mPoiSpecBuilder.address = districtName;
            mPoiSpecBuilder.location.latitude = poiY;
            mPoiSpecBuilder.location.longitude = poiX;
            mPoiSpecBuilder.name = poiName;
            mPoiSpecBuilder.uid = poiId;
            int distance = 0;
            // Distance is computed only for positive place coordinates. A located position with a
            // non-positive component gives 0 instead of falling back to the map centre, and when
            // neither position exists distance stays 0.
            if (poiX > 0 && poiY > 0) {
                if (locationPosition != null) {
                    int centerX = (int) locationPosition.x;
                    int centerY = (int) locationPosition.y;
                    if (centerX > 0 && centerY > 0) {
                        distance = (int) mathAPI.getLengthByMeter(centerX, centerY, poiX, poiY);
                    } else {
                        distance = 0;
                    }
                } else if (mHPWPoint != null) {
                    int centerX = (int) mHPWPoint.x;
                    int centerY = (int) mHPWPoint.y;
                    if (centerX > 0 && centerY > 0) {
                        distance = (int) mathAPI.getLengthByMeter(centerX, centerY, poiX, poiY);
                    } else {
                        distance = 0;
                    }
                }
                mPoiSpecBuilder.distance = distance;
            }

            mPoiDetailResult.poiInfo = mPoiSpecBuilder;
        } else if (object instanceof CldSearchSpec.CldBusStation) {
            // Bus stations get no distance.
            CldSearchSpec.CldBusStation mBusPlatformSpec = (CldSearchSpec.CldBusStation) object;
            String districtName = mBusPlatformSpec.address;
            String poiName = mBusPlatformSpec.name;
            // A missing location leaves both coordinates at 0.
            int poiX = mBusPlatformSpec.location != null ? (int) mBusPlatformSpec.location.longitude : 0;
            int poiY = mBusPlatformSpec.location != null ? (int) mBusPlatformSpec.location.latitude : 0;
            String poiId = mBusPlatformSpec.id;
            if (CldSearchUtils.isNumeric(mBusPlatformSpec.id)) {
                poiId = mBusPlatformSpec.id;
            }
            CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
            poiInfo.address = districtName;
            poiInfo.location.longitude = poiX;
            poiInfo.location.latitude = poiY;
            poiInfo.name = poiName;
            poiInfo.uid = poiId;
            mPoiDetailResult.poiInfo = poiInfo;
        }
        ProtCommon.ErrorCode errorBuilder = new ProtCommon.ErrorCode();
        errorBuilder.code = 0;
        // Building offline cannot fail, so the caller always receives code 0 here.
        mOnGetDetail.onGetPoiDetailResult(0, mPoiDetailResult);

    }

    /**
     * 将各种搜索类型的数据转成最终需要的数组
     * 
     * @param mParamsObject
     * @return
     */
    private static Object[] getParams(Object mParamsObject) {
        // Defaults are empty strings and zeros, so unrecognised inputs yield an empty name and id.
        Object[] objects = new Object[6];
        int poiX = 0, poiY = 0, districtId = 0;
        String poiName = "", districtName = "", poiId = "";
        if (mParamsObject instanceof CldSearchSpec.CldPoiInfo) {
            CldSearchSpec.CldPoiInfo mPoiSpec = (CldSearchSpec.CldPoiInfo) mParamsObject;
            districtName = mPoiSpec.address;
            poiName = mPoiSpec.name;
            poiX = mPoiSpec.getX();
            poiY = mPoiSpec.getY();
            poiId = mPoiSpec.uid;
            if (mPoiSpec.pcd != null) {
                districtId = mPoiSpec.pcd.adcode;
            }
            searchFrom = ProtSearch.SearchFrom.FROM_MAP;
        } else if (mParamsObject instanceof SearchHistoryBean) {
            SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) mParamsObject;
            poiName = mSearchHistoryBean.getPoiName();
            poiX = mSearchHistoryBean.getPoiX();
            poiY = mSearchHistoryBean.getPoiY();
            districtName = mSearchHistoryBean.getDistrictName();
            // An empty history id becomes "0", so the id check in getDetail sends it offline.
            if (!TextUtils.isEmpty(mSearchHistoryBean.getPoiId())) {
                poiId = mSearchHistoryBean.getPoiId();
            } else {
                poiId = "0";
            }
            searchFrom = ProtSearch.SearchFrom.FROM_HISTORY;
        } else if (mParamsObject instanceof CldSearchSpec.CldBusStation) {
            CldSearchSpec.CldBusStation mBusPlatformSpec = (CldSearchSpec.CldBusStation) mParamsObject;
            districtName = mBusPlatformSpec.address;
            poiName = mBusPlatformSpec.name;
            // Without a location the station keeps an empty id and coordinates of 0.
            if (mBusPlatformSpec.location != null) {
                poiX = (int) mBusPlatformSpec.location.longitude;
                poiY = (int) mBusPlatformSpec.location.latitude;
                poiId = mBusPlatformSpec.id;
                searchFrom = ProtSearch.SearchFrom.FROM_RESULT_LIST;
            }
        }

        objects[0] = poiName;
        objects[1] = districtName;
        objects[2] = poiX;
        objects[3] = poiY;
        objects[4] = poiId;
        objects[5] = districtId;
        return objects;
    }

    /**
     * A detail search's answer as the place it found; the wait dialog shown for it closes first.
     */
    public static abstract class CldPoiDetailListener implements CldOnPoiDetailSearchResultListener {
        public abstract void onPoiDetailresult(CldSearchSpec.CldPoiInfo poiInfo);

        @Override
        public void onGetPoiDetailResult(int errCode, CldPoiDetailResult result) {
            // The progress dialog is closed before the subclass sees the place, for both online
            // and offline answers.
            CldProgress.cancelProgress();
            onPoiDetailresult(result.poiInfo);
        }
    }
}
