/*
 * Wraps a platform RadioButton, keeps the group id from its storage, and reports each check to the
 * mode that is its context.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * A radio button; its mode keeps one checked button per group id.
 */
public class HFRadioButtonWidget extends HFBaseWidget {
	private int mGroupId;

	public HFRadioButtonWidget(Context context, Object data) {
		super(context, data);
		// Data of any other type leaves the group id at 0.
		if (data instanceof HFWidgetStorage.HFRadioButtonStorage) {
			mGroupId = ((HFWidgetStorage.HFRadioButtonStorage) data).getGroupId();
		}
		((RadioButton) getObject()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a check is reported, and only when the view's context is a mode. An
				// uncheck, or any other context, does nothing.
				if (isChecked && buttonView.getContext() instanceof HFModeWidget) {
					((HFModeWidget) buttonView.getContext()).setRadioButton(HFRadioButtonWidget.this);
				}
			}
		});
	}

	@Override
	protected void setHolder(Context context, Object data) {
		setObject(new RadioButton(context));
	}

	public int getGroupId() {
		return mGroupId;
	}

	public void setChecked(boolean checked) {
		((RadioButton) getObject()).setChecked(checked);
	}
}
