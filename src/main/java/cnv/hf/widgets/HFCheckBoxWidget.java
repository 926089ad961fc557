/*
 * Reuses its superclass's setup but creates a platform CheckBox as its view.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.widget.CheckBox;

public class HFCheckBoxWidget extends HFSwitchWidget {

	public HFCheckBoxWidget(Context context, Object data) {
		super(context, data);
	}

	@Override
	protected void setHolder(Context context, Object data) {
		setObject(new CheckBox(context));
	}
}
