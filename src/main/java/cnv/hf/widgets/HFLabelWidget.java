/*
 * A text label in a platform TextView without extra font padding, with an option to scroll
 * over-long text as a marquee.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class HFLabelWidget extends HFTextItem {

	public HFLabelWidget(Context context, Object data) {
		super(context, data);
	}

	@Override
	protected void setHolder(Context context, Object data) {
		TextView view = new TextView(context);
		view.setIncludeFontPadding(false);
		setObject(view);
	}

	/**
	 * 1 scrolls a text that does not fit, endlessly; 0 stops it.
	 */
	public void setMarquee(int marquee) {
		TextView view = getTextView();
		if (marquee == 1) {
			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			view.setMarqueeRepeatLimit(-1);
			// A marquee only runs while the view is selected, so selecting it starts the scrolling
			// without giving it focus.
			view.setSelected(true);
		} else {
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setSelected(false);
		}
	}
}
