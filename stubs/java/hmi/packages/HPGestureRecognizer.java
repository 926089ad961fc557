// Stand-in for the map engine's gesture recognition; the listener's own behaviour pans and zooms.
package hmi.packages;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import hmi.mapctrls.HPMapView;

public class HPGestureRecognizer {
    /** Gestures on the map are always recognised. */
    public static boolean getGestureEnabled() {
        return true;
    }

    public static class HPOnGestureRecognizeListener {

        private static HPMapView mapView() {
            return HPAppEnv.getSysEnv().getMapView();
        }

        public boolean onSingleFingerDown(HPVector2D position) {
            return false;
        }

        public boolean onSingleFingerSingleTap(HPVector2D position) {
            return false;
        }

        /** Zooms in one step. */
        public boolean onSingleFingerDoubleTap(HPVector2D previous, HPVector2D current) {
            mapView().setScaleIndex(mapView().getScaleIndex() - 1);
            return true;
        }

        /** Moves the map with the finger (from the last point to the new one); the map is browsed. */
        public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
            HPMapView view = mapView();
            HPDefine.HPWPoint from = new HPDefine.HPWPoint(), to = new HPDefine.HPWPoint(), c = new HPDefine.HPWPoint();
            view.setCursorMode(1);
            view.screenToWorld(Math.round(downPoint.x), Math.round(downPoint.y), from);
            view.screenToWorld(Math.round(movePoint.x), Math.round(movePoint.y), to);
            view.getCenter(1, c);
            c.x += from.x - to.x;
            c.y += from.y - to.y;
            view.setCenter(1, c);
            return true;
        }

        public boolean onFlingEvent(HPVector2D position) {
            return false;
        }

        public boolean onLongPress(HPVector2D pressPoint) {
            return false;
        }

        public boolean onMultiFingerDrag(HPVector2D point1, HPVector2D point2) {
            return false;
        }

        /** Zooms out one step. */
        public boolean onMultiFingersSingleTap(HPVector2D point1, HPVector2D point2) {
            mapView().setScaleIndex(mapView().getScaleIndex() + 1);
            return true;
        }

        public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
            return false;
        }

        /** Zooms one step in when the fingers spread (scale above 1), out when they close. */
        public boolean onPinchEvent(float degrees, float scaleX, float scaleY, HPVector2D centerPoint,
                HPDefine.HPLongResult ifReset) {
            mapView().setScaleIndex(mapView().getScaleIndex() + (scaleX > 1 ? -1 : 1));
            return true;
        }

        public boolean onPinchEventEnd() {
            return false;
        }
    }

    /** Finger spread ratio that counts as one zoom step. */
    private static final float PINCH_STEP = 1.5f;
    private static final long DOUBLE_TAP_MS = 300;
    private static final long LONG_PRESS_MS = 600;

    private final int mTouchSlop;
    private HPVector2D mDown;
    private HPVector2D mLast;
    private long mDownTime;
    private long mLastTapTime;
    private HPVector2D mLastTap;
    private boolean mMoved;
    private boolean mMulti;
    private boolean mMultiMoved;
    private float mSpan;
    private float mAngle;
    private HPVector2D mPointer2;

    public HPGestureRecognizer(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Turns touches into the listener's gestures; true when handled. */
    public boolean onTouchEvent(MotionEvent e, HPOnGestureRecognizeListener l) {
        if (l == null) {
            return false;
        }
        HPVector2D p = new HPVector2D(e.getX(0), e.getY(0));
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDown = p;
            mLast = p;
            mDownTime = e.getEventTime();
            mMoved = false;
            mMulti = false;
            l.onSingleFingerDown(p);
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (e.getPointerCount() == 2) {
                mMulti = true;
                mMultiMoved = false;
                mPointer2 = new HPVector2D(e.getX(1), e.getY(1));
                mSpan = span(p, mPointer2);
                mAngle = angle(p, mPointer2);
                l.onPinchEventBegin(p, mPointer2);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mMulti && e.getPointerCount() >= 2) {
                HPVector2D q = new HPVector2D(e.getX(1), e.getY(1));
                float ratio = mSpan > 0 ? span(p, q) / mSpan : 1;
                if (ratio >= PINCH_STEP || ratio <= 1 / PINCH_STEP) {
                    HPVector2D centre = new HPVector2D((p.x + q.x) / 2, (p.y + q.y) / 2);
                    l.onPinchEvent(angle(p, q) - mAngle, ratio, ratio, centre, new HPDefine.HPLongResult());
                    mSpan = span(p, q);
                    mAngle = angle(p, q);
                    mMultiMoved = true;
                } else if (Math.abs(p.y - mLast.y) > mTouchSlop) {
                    l.onMultiFingerDrag(p, q);
                    mLast = p;
                    mMultiMoved = true;
                }
                mPointer2 = q;
            } else if (!mMulti && (mMoved || Math.hypot(p.x - mDown.x, p.y - mDown.y) > mTouchSlop)) {
                mMoved = true;
                l.onPanEvent(mLast, p);
                mLast = p;
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mMulti) {
                if (!mMultiMoved) {
                    l.onMultiFingersSingleTap(p, mPointer2);
                }
                l.onPinchEventEnd();
            } else if (mMoved) {
                l.onFlingEvent(p);
            } else if (e.getEventTime() - mDownTime >= LONG_PRESS_MS) {
                l.onLongPress(p);
            } else if (mLastTap != null && e.getEventTime() - mLastTapTime < DOUBLE_TAP_MS) {
                l.onSingleFingerDoubleTap(mLastTap, p);
                mLastTap = null;
            } else {
                l.onSingleFingerSingleTap(p);
                mLastTap = p;
                mLastTapTime = e.getEventTime();
            }
            return true;
        default:
            return false;
        }
    }

    private static float span(HPVector2D a, HPVector2D b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static float angle(HPVector2D a, HPVector2D b) {
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }
}
