/*
 * Wraps the map engine's view as a widget. The view comes from the engine's factory, and each call
 * is forwarded only when the view is of the engine type that call needs, so on a view of another
 * type those calls do nothing.
 */
package cnv.hf.widgets;

import android.content.Context;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPAppEnv;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPMapWarper;
import hmi.packages.HPMapWarperFactory;
import hmi.packages.HPMapWarperGL;

/**
 * The map (type 21): its view is the engine's map warper view.
 */
public class HFMapWidget extends HFBaseWidget {

	public HFMapWidget(Context context, Object data) {
		super(context, data);
	}

	@Override
	protected void setHolder(Context context, Object data) {
		setObject(HPMapWarperFactory.getInstance(context));
	}

	/**
	 * True while map updates are switched off (another mode covers the map).
	 */
	public static boolean isCancelUpdate() {
		return !HPGLRenderer.isMapUpdateEnable();
	}

	/**
	 * When the view is not the GL warper, the map view held by the application environment is
	 * returned instead.
	 */
	public HPMapView getMapView() {
		if (getObject() instanceof HPMapWarperGL) {
			return ((HPMapWarperGL) getObject()).getMapView();
		}
		return HPAppEnv.getSysEnv().getMapView();
	}

	public void update(boolean isUpdateMap) {
		// With a view of another type the update flag is ignored.
		if (getObject() instanceof HPMapWarper) {
			((HPMapWarper) getObject()).update(isUpdateMap);
		}
	}

	public void onResume() {
		if (getObject() instanceof HPMapWarper) {
			((HPMapWarper) getObject()).onResume();
		}
	}

	public void onPause() {
		if (getObject() instanceof HPMapWarper) {
			((HPMapWarper) getObject()).onPause();
		}
	}

	/**
	 * With a non-GL view the listener is dropped and never called.
	 */
	public void setOnGLCompletedListener(HPGLRenderer.HPOnGLCompletedInterface listener) {
		if (getObject() instanceof HPMapWarperGL) {
			((HPMapWarperGL) getObject()).setOnGLCompletedListener(listener);
		}
	}
}
