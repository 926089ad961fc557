// Stand-in for the map engine's global map objects and listeners.
package hmi.mapctrls;

import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPSysEnv;

public class HPGlobalVars {

    public interface HPMapViewUpdateInterface {
        void OnUpdate(boolean isUpdate);
    }

    private final HPMapControl mMapControl;
    private final HPMapProjection mMapProjection;
    private HPMapListener mMapListener = new HPMapListener();
    private HPMapEvent mMapEvent;
    private HPMapViewUpdateInterface mUpdateListener;
    private HPGestureRecognizer.HPOnGestureRecognizeListener mGestureListener =
            new HPGestureRecognizer.HPOnGestureRecognizeListener();

    public HPGlobalVars(HPSysEnv sysEnv) {
        mMapProjection = new HPMapProjection(sysEnv);
        mMapControl = new HPMapControl(mMapProjection);
    }

    public HPMapControl getMapControl() {
        return mMapControl;
    }

    public HPMapProjection getMapProjection() {
        return mMapProjection;
    }

    public HPMapListener getMapListener() {
        return mMapListener;
    }

    public void setMapListener(HPMapListener listener) {
        mMapListener = listener;
    }

    public void setMapEvent(HPMapEvent event) {
        mMapEvent = event;
    }

    public void setMapViewUpdateListener(HPMapViewUpdateInterface listener) {
        mUpdateListener = listener;
    }

    public void setGestureRecognizerListener(HPGestureRecognizer.HPOnGestureRecognizeListener listener) {
        mGestureListener = listener;
    }

    public HPGestureRecognizer.HPOnGestureRecognizeListener getGestureRecognizerListener() {
        return mGestureListener;
    }

    /** Asks the application to redraw the map; false when no update listener is set. */
    public boolean requestMapUpdate(boolean isUpdate) {
        HPMapViewUpdateInterface l = mUpdateListener;
        if (l != null) {
            l.OnUpdate(isUpdate);
        }
        return l != null;
    }

    void onCursorChanged() {
        HPMapEvent e = mMapEvent;
        if (e != null && e.mCursorListener != null) {
            e.mCursorListener.OnCursorChanged();
        }
    }

    void onScaleChanged() {
        HPMapEvent e = mMapEvent;
        if (e != null && e.mScaleListener != null) {
            e.mScaleListener.OnScaleChanged();
        }
    }

    void onViewModeChanged() {
        HPMapEvent e = mMapEvent;
        if (e != null && e.mViewModeListener != null) {
            e.mViewModeListener.OnViewModeChanged();
        }
    }
}
