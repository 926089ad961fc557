/*
 * Shows an image list in an ImageView with no background. When its default drawable's effect has
 * either of the two low bits set, the constructor fills all four states with that one drawable.
 * resetStateListDrawable can later replace them with separate drawables and keeps the result for
 * getImageListDrawable.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * A state image (normal, focused, pressed, disabled). Bound to a button (same binder number) it
 * is drawn by that button, taking the button's state; otherwise it shows itself.
 */
public class HFImageListWidget extends HFBaseWidget {
	private Drawable mImageList;

	public HFImageListWidget(Context context, Object data) {
		super(context, data);
		HFDrawableWidget normal = getDefaultDrawable();
		if (normal != null && (normal.getEffect() & 3) != 0) {
			Drawable d = getDrawable(normal);
			resetStateListDrawable(d, d, d, d);
		}
		getObject().setBackgroundDrawable(null);
	}

	@Override
	protected void setHolder(Context context, Object data) {
		setObject(new ImageView(context));
	}

	public Drawable getImageListDrawable() {
		return mImageList;
	}

	public void resetStateListDrawable(Drawable normal, Drawable focus, Drawable click, Drawable disabled) {
		StateListDrawable sd = new StateListDrawable();
		// StateListDrawable picks the first state set that matches, in insertion order, so focus
		// beats pressed, and the empty set must come last as the fallback. A missing focused,
		// pressed or normal image becomes a transparent colour.
		sd.addState(new int[] { android.R.attr.state_focused }, focus != null ? focus : new ColorDrawable(0));
		sd.addState(new int[] { android.R.attr.state_pressed }, click != null ? click : new ColorDrawable(0));
		// With no disabled image there is no disabled state, so a disabled view that is neither
		// focused nor pressed shows the normal image.
		if (disabled != null) {
			sd.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		sd.addState(new int[] {}, normal != null ? normal : new ColorDrawable(0));
		mImageList = sd;
		((ImageView) getObject()).setImageDrawable(sd);
	}
}
