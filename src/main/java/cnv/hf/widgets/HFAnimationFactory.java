/*
 * Builds the four kinds of view animation and gives each the same setup: a duration, an
 * interpolator when one is given, and a listener. Each public method constructs its animation and
 * passes it through the shared generic helper. The helper returns the object it was given with its
 * concrete type, so callers can start it or keep it without a cast.
 */
package cnv.hf.widgets;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class HFAnimationFactory {

	private static <T extends Animation> T setup(T animation, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		animation.setDuration(durationMillis);
		// A null interpolator is skipped, so the animation keeps the interpolator it already has.
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		}
		// The listener is set whether or not it is null.
		animation.setAnimationListener(listener);
		return animation;
	}

	public static TranslateAnimation getTranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue,
			long durationMillis, Interpolator interpolator, Animation.AnimationListener listener) {
		// The four-float TranslateAnimation constructor takes absolute pixel offsets from the
		// view's own position.
		return setup(new TranslateAnimation(fromXValue, toXValue, fromYValue, toYValue), durationMillis, interpolator, listener);
	}

	public static ScaleAnimation getScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY,
			long durationMillis, Interpolator interpolator, Animation.AnimationListener listener) {
		// With this constructor the pivot is in absolute pixels from the view's left and top.
		return setup(new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY), durationMillis, interpolator, listener);
	}

	public static AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		return setup(new AlphaAnimation(fromAlpha, toAlpha), durationMillis, interpolator, listener);
	}

	public static RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue,
			long durationMillis, Interpolator interpolator, Animation.AnimationListener listener) {
		return setup(new RotateAnimation(fromDegrees, toDegrees, pivotXValue, pivotYValue), durationMillis, interpolator, listener);
	}
}
