// Stand-in for the map engine's map widget: a plain View in the map background colour.
package hmi.packages;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class HPMapWarper extends View {
    private final HPSysEnv mSysEnv;
    private final HPGestureRecognizer mGestures;
    private boolean mPaused;

    public HPMapWarper(Context context, HPSysEnv sysEnv) {
        super(context);
        mSysEnv = sysEnv;
        mGestures = new HPGestureRecognizer(context);
    }

    public void onResume() {
        mPaused = false;
        postInvalidate();
    }

    public void onPause() {
        mPaused = true;
    }

    /** Redraws the map unless it is paused or map updates are switched off. */
    public void update(boolean isUpdateMap) {
        if (!mPaused && HPGLRenderer.isMapUpdateEnable()) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mSysEnv.getMapView().getBackgroundColor());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event, mSysEnv.getGlobalVars().getGestureRecognizerListener());
    }
}
