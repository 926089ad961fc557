/*
 * Embeds the map surface from HPMapWarperFactory in a full-size RelativeLayout and wires that
 * surface into the shared HPSysEnv state. Construction runs initMapView, which checks native heap
 * size, creates the surface, and registers a gesture listener, a view-update listener and a map
 * event handler on the global vars. onPause and onResume pick one of two paths by bit 4 of
 * CldEngine's enginInitType: either snapshot and restore map parameters through mapOption, or
 * forward the lifecycle call to the warper. The inner gesture listener adds two-finger tilt and
 * pinch-rotation mode switching, and routes taps to custom marks and hot spots before an optional
 * external listener. The GL listener records screen size and orientation and toggles
 * CldMapApi.isMapViewCreated.
 */
package com.belbetra.nv.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldRoute;

import hmi.facades.HWOpenGLFactory;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPMapWarper;
import hmi.packages.HPMapWarperFactory;
import hmi.packages.HPMapWarperGL;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;

/**
 * Lays out exactly one child of its own, mapCtrl, at the origin with its measured size.
 */
public class CldMapView extends ViewGroup {
    
    /**
     * Wrapper layout that holds mapView; onLayout positions only this child.
     */
    private RelativeLayout mapCtrl;

    /**
     * Created by HPMapWarperFactory; onResume, onPause and update cast it to HPMapWarper before
     * use.
     */
    private View mapView;

    /**
     * Shared singleton into which onGLChanged writes the GL screen size and landscape flag.
     */
    private CldBaseGlobalvas baseGbvas = CldBaseGlobalvas.getInstance();

    private IMapUpdateListener mapUpdateListener;
    /**
     * Optional external gesture handler consulted by CldGestureListener; every handler checks it
     * for null before calling it.
     */
    private HPGestureRecognizer.HPOnGestureRecognizeListener gestureRecognizeListener;
    private GuideRenewListener guideRenewListener;
    
    private CldCustomMarkManager cldCustomMarkManager = new CldCustomMarkManager();
    private CldHotSpotManager cldHotSpotManager = new CldHotSpotManager();
    /**
     * Carries center, zoom, cursor mode and view mode from saveMapParam (onPause) to
     * recoverMapParam (onResume); it must not be null because both methods dereference it.
     */
    private CldMapOptions mapOption = new CldMapOptions();
    /**
     * Finger positions from the previous multi-finger drag event; onPinchEventEnd nulls them, so
     * the first drag of a new gesture only records positions.
     */
    private HPVector2D mLastDownPoint1;
    private HPVector2D mLastDownPoint2;
    /**
     * Cached maximum look-down angle; -1 means not fetched yet, and it is filled on the first drag
     * that passes the null checks.
     */
    private int mMaxOverlookAngle = -1;
    /**
     * Set when a drag changed the tilt during the current pinch and cleared at pinch begin; while
     * set, drag, pinch and pinch-end return true instead of running the default handling.
     */
    private boolean mIsSetOverLook = false;    
    //首次显示，强制按照设置的模式定位
    private boolean isFirstShowMap = true;

    /**
     * 重新创建路线路径的回调
     */
    public interface GuideRenewListener {

        /**
         * Called synchronously on the caller's thread by postNeedRenewGuide.
         */
        void onTimeToRenewGuide();

    }

    /**
     * Each constructor ends in initMapView, so the surface and listeners exist whichever
     * constructor the view is built with.
     */
    public CldMapView(Context context) {
        super(context);
        initMapView(context);
    }

    public CldMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMapView(context);
    }

    public CldMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMapView(context);
    }

    public void setGuideRenewListener(GuideRenewListener guideRenewListener) {
        this.guideRenewListener = guideRenewListener;
    }
    
    public synchronized IMapUpdateListener getMapUpdateListener() {
        return mapUpdateListener;
    }

    /**
     * @param mapUpdateListener
     *            the mapUpdateListener to set
     */
    public synchronized void setMapUpdateListener(IMapUpdateListener mapUpdateListener) {
        this.mapUpdateListener = mapUpdateListener;
    }

    /**
     * @return the cldCustomMarkManager
     */
    public synchronized CldCustomMarkManager getCldCustomMarkManager() {
        return cldCustomMarkManager;
    }

    /**
     * @return the cldHotSpotManager
     */
    public synchronized CldHotSpotManager getCldHotSpotManager() {
        return cldHotSpotManager;
    }

    public synchronized CldMapOptions getMapOption() {
        return mapOption;
    }
    
    /**
     * The replacement object becomes the target of the next saveMapParam and the source of the
     * next recoverMapParam.
     */
    public synchronized void setMapOption(CldMapOptions mapOption) {
        this.mapOption = mapOption;
    }
    
    /**
     * Does nothing when no listener has been set.
     */
    protected void postNeedRenewGuide() {
        if (guideRenewListener != null) {
            guideRenewListener.onTimeToRenewGuide();
        }
    }

    public void setGestureRecognizeListener(HPGestureRecognizer.HPOnGestureRecognizeListener gestureRecognizeListener) {
        this.gestureRecognizeListener = gestureRecognizeListener;
    }

    /**
     * Returns the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED; for example AT_MOST
     * with size 1080 yields 1080, so the view takes all space the parent offers.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = View.MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(pWidthMeasureSpec);

        switch (widthMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                result = widthSize;
                break;
        }

        return result;
    }

    /**
     * Same rule as measureWidth, applied to the height spec.
     */
    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = View.MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(pHeightMeasureSpec);

        switch (heightMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                result = heightSize;
                break;
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is overridden by the setMeasuredDimension call below, which must stay
        // last to take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);

        // Measure Child
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight);
        // Children get the parent's specs unchanged, so the MATCH_PARENT mapCtrl is measured to
        // the same bounds as this view.
        CldLog.i("onMeasure", "measureWidth:" + measureWidth + "measureHeight:" + measureHeight);
    }
    
    /**
     * Steps run in this order: drawing mode, heap check, surface creation, global listener
     * registration, layout building, then registration with CldMapUpdater; it returns 0.
     */
    private int initMapView(Context context){
        // Mode 1 is forced on the shared environment before the factory creates the surface, and
        // it is written only when it differs.
        if (CldNvBaseEnv.getHpSysEnv().getDrawingMode() != 1) {
            CldNvBaseEnv.getHpSysEnv().setDrawingMode(1);
        }
        
        try{
            CldLog.d("CldInitMapView", "memoryInfo," + "getNativeHeapSize:"
                    + Debug.getNativeHeapSize() + ","
                    + "getNativeHeapAllocatedSize:"
                    + Debug.getNativeHeapAllocatedSize() + ","
                    + "getNativeHeapFreeSize:"
                    + Debug.getNativeHeapFreeSize());
            // Heap size is cut to whole megabytes by integer division: 10,485,759 bytes gives 9
            // and triggers the restart, while 10,485,760 gives 10 and continues.
            if ((Debug.getNativeHeapSize() / 1024 / 1024) < 10) {
                // 本地堆小于10M时重新启动自身并退出
                if (context != null) {
                    String pkn = context.getPackageName();
                    CldLog.d("CldInitMapView", pkn);
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        // The relaunch is started before System.exit ends the process; if the
                        // context, package manager or launch intent is null, the process exits
                        // without relaunching.
                        Intent intent = pm.getLaunchIntentForPackage(pkn);
                        if (intent != null) {
                            // NEW_TASK lets startActivity work from a non-Activity context;
                            // CLEAR_TOP clears activities above the launched one if it is already
                            // in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                }
                System.exit(0);
                return 0;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        mapView = HPMapWarperFactory
                .getInstance(context);
        // Only the GL variant gets cursor mode 0 and the GL listener, so the onGL callbacks and
        // isMapViewCreated updates happen only for HPMapWarperGL.
        if (mapView instanceof HPMapWarperGL) {
            ((HPMapWarperGL) mapView).getMapView().setCursorMode(0);

            ((HPMapWarperGL) mapView)
                    .setOnGLCompletedListener(new OnGLCompletedListener());
        }

        // The listeners below are registered on the process-wide global vars, not on this view.
        HPGlobalVars hp_gbv = CldNvBaseEnv.getHpSysEnv().getGlobalVars();

        hp_gbv.setGestureRecognizerListener(new CldGestureListener());
        hp_gbv.setMapViewUpdateListener(new HPGlobalVars.HPMapViewUpdateInterface() {
            @Override
            public void OnUpdate(boolean isUpdate) {
                // Update requests ignore the flag and go to CldMapUpdater, which is pointed at
                // this view at the end of initMapView.
                CldMapUpdater.updateMap();
            }

        });

        HPMapEvent mapEvent = new HPMapEvent();
        // Each of the three handlers returns false and does nothing else.
        mapEvent.setOnCursorChangedListener(new HPMapEvent.HPOnCursorChangedInterface() {
            @Override
            public boolean OnCursorChanged() {
                return false;
            }
        });
        mapEvent.setOnScaleChangedListener(new HPMapEvent.HPOnScaleChangedInterface() {
            @Override
            public boolean OnScaleChanged() {
                return false;
            }
        });
        mapEvent.setOnViewModeChangedListener(new HPMapEvent.HPOnViewModeChangedInterface() {
            @Override
            public boolean OnViewModeChanged() {
                return false;
            }
        });
        hp_gbv.setMapEvent(mapEvent);

        mapCtrl = new RelativeLayout(context);
        mapCtrl.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Full-size parameters plus top alignment make mapView fill mapCtrl.
        mapCtrl.addView(mapView, lp2);

        addView(mapCtrl);

        CldMapUpdater.setMapView(this);
        CldLog.i("MAP", "mapView " + mapView);
        return 0;
    }

    /**
     * Snapshots the current center, zoom, cursor mode and view mode into mapOption; onPause calls
     * it only when bit 4 is set.
     */
    private int saveMapParam() {

        mapOption.mapCenter = CldMapApi.getMapCenter();
        mapOption.zoomLevel = CldMapApi.getZoomLevel();
        mapOption.mapCursorMode = CldMapApi.getMapCursorMode();
        mapOption.mapViewMode = CldMapApi.getMapAngleView();

        return 0;
    }

    /**
     * Location, when valid, overrides the saved cursor mode and center. Route show mode 1 applies
     * with a route or active navigation, 2 otherwise. Cursor and view mode are then applied,
     * followed by either a delayed whole-route view or a zoom and center restore.
     */
    private int recoverMapParam() {
        // 定位有效时，强制光标模式并以定位点为地图中心
        if (CldLocator.isLocationValid()
                && CldLocator.getLocationPosition() != null) {
            // With cursor mode forced to 1, a first-show restore later goes through setBMapCenter.
            mapOption.mapCursorMode = 1;
            mapOption.mapCenter = CldLocator.getLocationPosition();
        }

        if (mapOption.isHaveRoute || CldGuide.isInNaviEmuStatus()
                || CldGuide.isInNaviStatus()) {
            CldRoute.setRouteShowMode(1);
        } else {
            CldRoute.setRouteShowMode(2);
        }

        CldMapApi.setMapCursorMode(mapOption.mapCursorMode);
        CldMapApi.setMapAngleView(mapOption.mapViewMode);

        // This branch skips zoom and center restore and leaves isFirstShowMap set, so the saved
        // center is applied on a later resume that takes the else branch.
        if (CldRoute.isPlannedRoute() && !CldMapApi.isWholeRoute()
                && !CldGuide.isInNaviStatus() && !CldGuide.isInNaviEmuStatus()) {
        	// 有路线规划结果，非全路线显示状态下，进入显示全览。
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 有路线规划结果，非全路线显示状态下，进入显示全览。
                    CldMapApi.showWholeRoute();
                    // 补线
                    if (CldRoute.getNumOfMulRoute() > 1 && CldRoute.isMulRouteSelected()) {
                        CldRoute.mulRouteCachePlanSync();
                        // 显示补线之后的高亮
                        CldRoute.highlightMulRoute(CldRoute.getHighLightMulRouteIndex());
                    }
                }
            }, 300);
        } else {
            // Zoom is restored on every resume through this branch; the center only on the first
            // one.
            CldMapApi.setZoomLevel(mapOption.zoomLevel);
            if (isFirstShowMap) {
                // Cursor mode 0 uses setNMapCenter; any other value uses setBMapCenter.
                if (mapOption.mapCursorMode == 0) {
                    CldMapApi.setNMapCenter(mapOption.mapCenter);
                } else {
                    CldMapApi.setBMapCenter(mapOption.mapCenter);
                }
                isFirstShowMap = false;
            }
        }

        return 0;
    }

    /**
     *  在地图创建完成后，回调中调用
     */
    public void onResume() {
        // Tests bit 4: enginInitType 5 (binary 101) takes this path and 3 (binary 011) takes the
        // else path.
        if ((CldEngine.getInstance().enginInitType & 4) > 0) {
            HPMapWarper mapWarper = (HPMapWarper) mapView;
            // The null check covers only a null mapView; the cast before it already requires an
            // HPMapWarper.
            if (mapWarper != null)
                CldNvBaseEnv.getHpSysEnv().getMapView().setMapWarper(mapWarper);
            CldMapUpdater.setMapView(this);

            recoverMapParam();
        } else {
            HPMapWarper mapWarper = (HPMapWarper) mapView;
            if (mapWarper != null)
                mapWarper.onResume();
        }
    }

    /**
     * 在地图destroy前调用
     */
    public void onPause() {
        // Mirrors onResume: bit 4 set saves parameters for recoverMapParam, otherwise the warper
        // is paused.
        if ((CldEngine.getInstance().enginInitType & 4) > 0) {
            saveMapParam();
        } else {
            HPMapWarper mapWarper = (HPMapWarper) mapView;
            if (mapWarper != null)
                mapWarper.onPause();
        }
    }

    /**
     * 地图刷新
     * 
     * @param isUpdateMap
     */
    public void update(boolean isUpdateMap) {
        // The tilt gesture calls this with true right after changing the look-down angle.
        HPMapWarper mapWarper = (HPMapWarper) mapView;
        if (mapWarper != null)
            mapWarper.update(isUpdateMap);
    }

    /**
     * Only logs; it detaches no listeners and releases no surface.
     */
    public void destroy() {
        CldLog.i("map destroy");
    }

    /**
     * The bounds l, t, r, b are unused; mapCtrl is placed at 0,0 with its measured size, and any
     * other child is not laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = getChildCount();

        for (int j = 0; j < i; j++) {
            View view = getChildAt(j);

            if (view == mapCtrl) {
                mapCtrl.layout(0, 0, view.getMeasuredWidth(),
                        view.getMeasuredHeight());
            }
        }
    }

    /**
     * Most handlers ask the external listener first, and a true from it ends handling; otherwise
     * the superclass default runs. Fling, tap, drag and pinch add their own steps.
     */
    protected class CldGestureListener extends
            HPGestureRecognizer.HPOnGestureRecognizeListener {

        @Override
        public boolean onFlingEvent(HPVector2D position) {
            if (gestureRecognizeListener != null) {
                gestureRecognizeListener.onFlingEvent(position);
            }
            return super.onFlingEvent(position);
        }

        @Override
        public boolean onLongPress(HPVector2D pressPoint) {
            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onLongPress(pressPoint);
                if (ret)
                    return true;
            }
            return super.onLongPress(pressPoint);
        }

        /**
         * Tilt needs both fingers to move mostly vertically (|dx/dy| < 0.8) with matching signs on
         * both axes. Example: moves (+2,+10) and (+3,+12) give ratios 0.2 and 0.25, so tilt rises
         * by 4. A pure vertical move (dx 0) fails the sign test.
         */
        @Override
        public boolean onMultiFingerDrag(HPVector2D point1, HPVector2D point2) {
            if ((mLastDownPoint1 != null) && (mLastDownPoint2 != null)
                    && (point1 != null) && (point2 != null)) {
                int overlookAngle = CldMapApi.getMapLookDownAngle();
                // The maximum is read once and reused for later drags.
                if (mMaxOverlookAngle == -1) {
                    mMaxOverlookAngle = CldMapApi.getMaxLookdownAngle();
                }
                float disXFirst = point1.x - mLastDownPoint1.x;
                float disXSecond = point2.x - mLastDownPoint2.x;
                float disYFirst = point1.y - mLastDownPoint1.y;

                float disYSecond = point2.y - mLastDownPoint2.y;
                if (disYFirst != 0 && disYSecond != 0
                        && Math.abs(disXFirst / disYFirst) < 0.8
                        && Math.abs(disXSecond / disYSecond) < 0.8
                        && ((disXFirst < 0 && disXSecond < 0) || (disXFirst > 0 && disXSecond > 0))
                        && ((disYFirst < 0 && disYSecond < 0) || (disYFirst > 0 && disYSecond > 0))) {

                    int mapMode = CldMapApi.getMapAngleView();
                    // Positive dy raises the angle by 4 and switches view mode 0 to 3 or 1 to 2;
                    // otherwise the angle drops by 4.
                    if (disYFirst > 0) {
                        overlookAngle += 4;// 俯视变大
                        // 增大俯视角时切换到对应的3D视图模式
                        if (mapMode == 0) {
                            CldMapApi.setMapAngleView(3);
                        } else if (mapMode == 1) {
                            CldMapApi.setMapAngleView(2);
                        }
                    } else {
                        overlookAngle -= 4;
                    }
                    // Clamps to [0, max]: an angle of 2 dragged up gives -2, becomes 0, and then
                    // switches mode 3 to 0 or 2 to 1 using the mode read before this change.
                    if (overlookAngle > mMaxOverlookAngle) {
                        overlookAngle = mMaxOverlookAngle;
                    }
                    if (overlookAngle < 0) {
                        overlookAngle = 0;
                    }

                    // 降低俯视角到0的时候的切换视图模式
                    if (overlookAngle == 0) {
                        if (mapMode == 3) {
                            CldMapApi.setMapAngleView(0);
                        } else if (mapMode == 2) {
                            CldMapApi.setMapAngleView(1);
                        }
                    }
                    // 设置俯视角
                    CldMapApi.setMapLookDownAngle(overlookAngle);
                    // Redraws at once, records the points for the next comparison, and consumes
                    // the event.
                    CldMapView.this.update(true);
                    mIsSetOverLook = true;
                    mLastDownPoint1 = point1;
                    mLastDownPoint2 = point2;
                    return true;
                }
            }
            // Points are still recorded for non-tilt moves so the next event compares against the
            // latest position.
            mLastDownPoint1 = point1;
            mLastDownPoint2 = point2;

            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onMultiFingerDrag(point1,
                        point2);
                if (ret)
                    return true;
            }
            
            // Once tilt changed in this pinch, the default drag handling is suppressed for the
            // rest of it.
            return mIsSetOverLook?true:super.onMultiFingerDrag(point1, point2);
        }

        @Override
        public boolean onMultiFingersSingleTap(HPVector2D point1,
                HPVector2D point2) {
            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onMultiFingersSingleTap(
                        point1, point2);
                if (ret)
                    return true;
            }
            return super.onMultiFingersSingleTap(point1, point2);
        }

        @Override
        public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onPanEvent(downPoint,
                        movePoint);
                if (ret)
                    return true;
            }
            return super.onPanEvent(downPoint, movePoint);
        }

        @Override
        public boolean onPinchEvent(float degrees, float scaleX, float scaleY,
                HPVector2D centerPoint, HPDefine.HPLongResult ifReset) {
            // Rotation beyond ±25 degrees switches view mode 0 to 1 or 3 to 2, sets car direction
            // 90 and sets ifReset to 1. For example, 30 degrees in mode 0 switches it to mode 1;
            // modes 1 and 2 are left unchanged.
            if (degrees > 25 || degrees < -25) {
                if (CldMapApi.getMapAngleView() == 0) {
                    CldMapApi.setMapAngleView(1);
                    CldMapApi.setCarDir(90);
                    ifReset.setData(1);
                } else if (CldMapApi.getMapAngleView() == 3) {
                    CldMapApi.setMapAngleView(2);
                    CldMapApi.setCarDir(90);
                    ifReset.setData(1);
                }
            }

            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onPinchEvent(degrees,
                        scaleX, scaleY, centerPoint, ifReset);
                if (ret)
                    return true;
            }
            return mIsSetOverLook?true:super.onPinchEvent(degrees, scaleX, scaleY, centerPoint,
                    ifReset);
        }

        @Override
        public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
            // Reset before the listener runs, so each new pinch starts with default handling
            // enabled.
            mIsSetOverLook = false;

            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onPinchEventBegin(point1, point2);
                if(ret)
                    return true;
            }
            return mIsSetOverLook?true:super.onPinchEventBegin(point1, point2);
        }

        @Override
        public boolean onPinchEventEnd() {
            // Clears the stored points so the next gesture's first drag cannot compare against
            // this one.
            mLastDownPoint1 = null;
            mLastDownPoint2 = null;

            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onPinchEventEnd();
                if (ret)
                    return true;
            }
            return mIsSetOverLook?true:super.onPinchEventEnd();
        }

        @Override
        public boolean onSingleFingerDoubleTap(HPVector2D prevous,
                HPVector2D current) {
            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onSingleFingerDoubleTap(
                        prevous, current);
                if (ret)
                    return true;
            }
            return super.onSingleFingerDoubleTap(prevous, current);
        }

        @Override
        public boolean onSingleFingerDown(HPVector2D position) {
            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onSingleFingerDown(position);
                if (ret)
                    return true;
            }
            return super.onSingleFingerDown(position);
        }

        /**
         * Order is custom marks, then hot spots, then the external listener, then the default; the
         * first that returns true ends handling. position must not be null.
         */
        @Override
        public boolean onSingleFingerSingleTap(HPVector2D position) {
            // 先判断自定义点
            if (CldCustomMarkManager.getInstatnce().notifyClickCustomMarkList(position.x, position.y)) {
                return true;
            }
            // 判断热点
            if (CldHotSpotManager.getInstatnce().notifyClickHotSpotList(position.x, position.y)) {
                return true;
            }
            
            if (gestureRecognizeListener != null) {
                boolean ret = gestureRecognizeListener.onSingleFingerSingleTap(position);
                if (ret)
                    return true;
            }
            return super.onSingleFingerSingleTap(position);
        }

    }

    /**
     * Attached only when the factory returned an HPMapWarperGL.
     */
    private class OnGLCompletedListener implements HPGLRenderer.HPOnGLCompletedInterface {
        @Override
        public void onGLChanged(int width, int height) {
            HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
            HPOSEXAPI osexApi = sysEnv.getOSEXAPI();

            // Size and orientation are written under the renderer's SynMapViewUpdate lock;
            // 1920×1080 gives landscape true, and equal width and height give false.
            synchronized (HPGLRenderer.SynMapViewUpdate) {
                
                baseGbvas.glScreenHeight = height;
                baseGbvas.glScreenWidth = width;
                
                osexApi.resetScreenSize(width, height);
                osexApi.setScreenLayout(width > height);
                baseGbvas.isLandScreen = width > height;
            }
            CldLog.i("GL", "onGLChanged");
        }

        @Override
        public void onGLCreated() {
            // OpenGL init runs under the same renderer lock, and isMapViewCreated is set only
            // after it returns.
            synchronized (HPGLRenderer.SynMapViewUpdate) {
                HWOpenGLFactory.initOpenGL(null, 1);
            }
            CldMapApi.isMapViewCreated = true;
            CldLog.i("GL", "onGLCreated");
        }

        @Override
        public void onGLDestroyed() {
            CldLog.i("GL", "onGLDestroyed");
            // The whole-route view is cancelled and the created flag cleared before OpenGL is
            // uninitialized.
            if (CldMapApi.isWholeRoute()) {
                CldMapApi.cancelWholeRoute();
            }
            CldMapApi.isMapViewCreated = false;
            HWOpenGLFactory.UninitOpenGL();
        }
    }
}
