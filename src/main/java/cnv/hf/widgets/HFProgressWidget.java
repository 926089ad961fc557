/*
 * Wraps a horizontal-style platform ProgressBar as a framework widget; setProgress and
 * setMaxProgress pass straight to the bar.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.widget.ProgressBar;

public class HFProgressWidget extends HFBaseWidget {

	public HFProgressWidget(Context context, Object data) {
		super(context, data);
	}

	@Override
	protected void setHolder(Context context, Object data) {
		setObject(new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal));
	}

	public void setProgress(int progress) {
		((ProgressBar) getObject()).setProgress(progress);
	}

	public void setMaxProgress(int max) {
		((ProgressBar) getObject()).setMax(max);
	}
}
