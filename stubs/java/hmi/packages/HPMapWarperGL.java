// Stand-in for the map engine's GL surface: the plain map View, reporting creation and size.
package hmi.packages;

import android.content.Context;

import hmi.mapctrls.HPMapView;

public class HPMapWarperGL extends HPMapWarper {
    private final HPSysEnv mSysEnv;
    private HPGLRenderer.HPOnGLCompletedInterface mListener;

    public HPMapWarperGL(Context context, HPSysEnv sysEnv) {
        super(context, sysEnv);
        mSysEnv = sysEnv;
    }

    public HPMapView getMapView() {
        return mSysEnv.getMapView();
    }

    /** A listener set after the view is shown hears at once that it was created and its size. */
    public void setOnGLCompletedListener(HPGLRenderer.HPOnGLCompletedInterface listener) {
        mListener = listener;
        if (listener != null && isAttachedToWindow()) {
            listener.onGLCreated();
            if (getWidth() > 0 && getHeight() > 0) {
                listener.onGLChanged(getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) {
            mListener.onGLCreated();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onGLChanged(w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mListener != null) {
            mListener.onGLDestroyed();
        }
        super.onDetachedFromWindow();
    }
}
