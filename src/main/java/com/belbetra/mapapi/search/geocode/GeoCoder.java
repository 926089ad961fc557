/*
 * Singleton that receives geocode, reverse-geocode and district results through the protected
 * callbacks of AbsGeoCoder and hands them to the listeners the caller sets. Results that arrive
 * while the matching listener is null are dropped. Abstract results are narrowed to GeoCodeResult
 * or ReverseGeoCodeResult, and any other type reaches the listener as null.
 */
package com.belbetra.mapapi.search.geocode;

/**
 * <p>
 * 地理编码搜索的管理类
 * </p>
 * <p>
 * 同时支持地理编码和反地理编码的查询。
 * </p>
 * <p>
 * 地理编码是输入一个地区和具体地址，可以返回具体的经纬度坐标。<br>反地理编码是输入坐标，可以得到具体的地址描述。
 * </p>
 *
 */
public class GeoCoder extends AbsGeoCoder{


    /**
     * 地理编码查询监听者
     */
    private OnGetGeoCoderResultListener mGeoCoderResultListener;
    /**
     * 行政区域查询监听者
     */
    private OnGetDistrictResultListener mDistrictResultListener;

    /**
     * Lazily created on the first getInstance call without synchronization; destroy clears the
     * listeners but keeps this instance.
     */
    private  static GeoCoder mGeoCoder = null;

    /**
     * 获取 GeoCoder 实例
     * @return
     */
    public static GeoCoder getInstance() {
        if ( mGeoCoder == null ) {
            mGeoCoder = new GeoCoder();
        }
        return mGeoCoder;
    }
    
    /**
     * 设置地理编码查询结果监听者
     * @param listener 地理编码和反地理编码查询结果的监听者
     */
    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mGeoCoderResultListener = listener;
    }
    
    /**
     * 设置地理区域查询结果监听者
     * @param listener 地理区域查询结果的监听者
     */
    public void setOnGetDistrictResultListener(OnGetDistrictResultListener listener) {
        mDistrictResultListener = listener;
    }
    
    @Override
    protected void onGetDistrictResult(int errCode,DistrictResult disResult) {
        // District results pass through unchanged, together with their error code.
        if (mDistrictResultListener != null) {
            mDistrictResultListener.onGetDistrictResult(errCode,disResult);
        }
    }
    
    @Override
    protected void onGetGeoCodeResult(AbsGeoCodeResult result) {
        if (mGeoCoderResultListener != null) {
            // A null result, or one that is not a GeoCodeResult, is reported as null, so the
            // listener only ever receives the concrete type.
            if ( result == null || !(result instanceof GeoCodeResult) ) {
                mGeoCoderResultListener.onGetGeoCodeResult(null);
                return;
            }
            mGeoCoderResultListener.onGetGeoCodeResult((GeoCodeResult)result);
        } 
    }

    @Override
    protected void onGetReverseGeoCodeResult(AbsReverseGeoCodeResult result) {
        if (mGeoCoderResultListener != null) {
            // Same narrowing as for geocoding: anything other than a ReverseGeoCodeResult arrives
            // as null.
            if ( result == null || !(result instanceof ReverseGeoCodeResult) ) {
                mGeoCoderResultListener.onGetReverseGeoCodeResult(null);
                return;
            }
            mGeoCoderResultListener.onGetReverseGeoCodeResult((ReverseGeoCodeResult)result);
        } 
    }
    
    @Override
    /**
     * 销毁地理编码对象
     */
    public void destroy() {
        // Listeners are cleared before the superclass teardown, so callbacks made during or after
        // it are dropped.
        mGeoCoderResultListener = null;
        mDistrictResultListener = null;
        super.destroy();
    }
}
