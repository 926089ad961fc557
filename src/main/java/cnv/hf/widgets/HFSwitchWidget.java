/*
 * Wraps a platform Switch as a button widget that can take a two-state image from its storage. The
 * constructor builds a state list from the default drawable (off) and the checked drawable (on).
 * It blanks the switch's own button, thumb and track, then sets the list as the background, so the
 * image covers the whole view.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off widget. With a look in its storage (default = off, checked = on) that look fills the
 * widget; otherwise the platform's look is kept.
 */
public class HFSwitchWidget extends HFButtonWidget {
	public interface HFOnWidgetCheckedChangeInterface {
		void onCheckedChanged(HFBaseWidget widget, boolean isChecked);
	}

	public HFSwitchWidget(Context context, Object data) {
		super(context, data);
		Drawable off = getDrawable(getDefaultDrawable());
		// Nothing is replaced unless the default image resolves to a drawable. A missing checked
		// image falls back to the off image for both states.
		if (data instanceof HFWidgetStorage.HFSwitchStorage && off != null) {
			Drawable on = getDrawable(convertDynamicDrawable(((HFWidgetStorage.HFSwitchStorage) data).getCheckedDrawable()));
			StateListDrawable sd = new StateListDrawable();
			sd.addState(new int[] { android.R.attr.state_checked }, on != null ? on : off);
			// The checked entry must be added first: a state list takes its first matching entry,
			// and the empty set matches every state.
			sd.addState(new int[] {}, off);
			CompoundButton view = (CompoundButton) getObject();
			view.setButtonDrawable(new ColorDrawable(0));
			if (view instanceof Switch) {
				((Switch) view).setThumbDrawable(new ColorDrawable(0));
				((Switch) view).setTrackDrawable(new ColorDrawable(0));
			}
			view.setBackgroundDrawable(sd);
		}
	}

	@Override
	protected void setHolder(Context context, Object data) {
		setObject(new Switch(context));
	}

	/**
	 * Where the on/off image is drawn: the whole widget.
	 */
	public HFWidgetBound getSwitchBound() {
		return getBound();
	}

	public boolean getChecked() {
		return ((CompoundButton) getObject()).isChecked();
	}

	public void setChecked(boolean checked) {
		((CompoundButton) getObject()).setChecked(checked);
	}

	/**
	 * A null listener clears the platform listener. Otherwise the callback receives this widget,
	 * not the view.
	 */
	public void setOnCheckedChangeListener(final HFOnWidgetCheckedChangeInterface listener) {
		((CompoundButton) getObject()).setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onCheckedChanged(HFSwitchWidget.this, isChecked);
			}
		});
	}
}
