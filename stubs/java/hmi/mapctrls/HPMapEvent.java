// Stand-in for the map engine's map event listeners (cursor, scale and view mode changes).
package hmi.mapctrls;

public class HPMapEvent {

    public interface HPOnCursorChangedInterface {
        boolean OnCursorChanged();
    }

    public interface HPOnScaleChangedInterface {
        boolean OnScaleChanged();
    }

    public interface HPOnViewModeChangedInterface {
        boolean OnViewModeChanged();
    }

    HPOnCursorChangedInterface mCursorListener;
    HPOnScaleChangedInterface mScaleListener;
    HPOnViewModeChangedInterface mViewModeListener;

    public void setOnCursorChangedListener(HPOnCursorChangedInterface listener) {
        mCursorListener = listener;
    }

    public void setOnScaleChangedListener(HPOnScaleChangedInterface listener) {
        mScaleListener = listener;
    }

    public void setOnViewModeChangedListener(HPOnViewModeChangedInterface listener) {
        mViewModeListener = listener;
    }
}
