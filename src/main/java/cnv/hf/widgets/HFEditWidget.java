/*
 * A single-line text field with no background, built on a private EditText subclass. A text
 * change, setting the clear or loading image, and the end of loading each recompute which image
 * sits at the right end. For a text change the optional listener is told only after that. While a
 * loading image is set, a runnable posted on the view turns it step by step until loading ends.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field. At its right end it shows a turning loading image while loading, else a clear
 * image while it holds text; touching the clear image empties the field.
 */
public class HFEditWidget extends HFTextItem {
	private HFOnTextChangedInterface mOnTextChangedListener;
	private Drawable mClearDrawable;
	private RotateDrawable mLoadingDrawable;

	public interface HFOnTextChangedInterface {
		void onTextChanged(HFEditWidget widget, Editable text);
	}

	public HFEditWidget(Context context, Object data) {
		super(context, data);
	}

	@Override
	protected void setHolder(Context context, Object data) {
		HFEdit view = new HFEdit(context);
		view.setSingleLine();
		view.setBackgroundDrawable(null);
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The right image is refreshed before the listener runs, so it appears with the
				// first typed character and goes when the field is emptied.
				updateRightDrawable();
				if (mOnTextChangedListener != null) {
					mOnTextChangedListener.onTextChanged(HFEditWidget.this, s);
				}
			}
		});
		setObject(view);
	}

	public void setOnTextChangedListener(HFOnTextChangedInterface listener) {
		mOnTextChangedListener = listener;
	}

	public void setHintTextColor(int color) {
		getTextView().setHintTextColor(color);
	}

	public void setInputType(int type) {
		getTextView().setInputType(type);
	}

	/**
	 * EditText.setSelection throws IndexOutOfBoundsException when the position is beyond the text
	 * length.
	 */
	public void setCursorPosition(int position) {
		((EditText) getObject()).setSelection(position);
	}

	public void setClearDrawable(Drawable drawable) {
		mClearDrawable = drawable;
		updateRightDrawable();
	}

	/**
	 * Posting the runnable starts the turning; it reschedules itself for as long as a loading
	 * image is set.
	 */
	public void setLoadingDrawable(RotateDrawable drawable) {
		mLoadingDrawable = drawable;
		updateRightDrawable();
		getObject().post(mTurn);
	}

	/**
	 * Clearing the field makes a queued run stop at once, and removeCallbacks drops the pending
	 * one. The right end then falls back to the clear image or to nothing.
	 */
	public void setLoadingFinished() {
		mLoadingDrawable = null;
		getObject().removeCallbacks(mTurn);
		updateRightDrawable();
	}

	/**
	 * Each run advances the level by 500 of the 0 to 10000 range a RotateDrawable spans, every 50
	 * ms: 20 steps, one full turn a second. The modulo wraps the level, so 9500 becomes 0.
	 */
	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			if (mLoadingDrawable != null) {
				mLoadingDrawable.setLevel((mLoadingDrawable.getLevel() + 500) % 10000);
				getObject().postDelayed(this, 50);
			}
		}
	};

	private Drawable getRightDrawable() {
		// Loading wins over clearing; the clear image shows only while there is text, and an empty
		// field that is not loading gets no image.
		return mLoadingDrawable != null ? mLoadingDrawable : getText().length() > 0 ? mClearDrawable : null;
	}

	private void updateRightDrawable() {
		Drawable right = getRightDrawable();
		if (right != null) {
			// setCompoundDrawables uses the bounds the caller set, so without this the image would
			// draw with empty bounds.
			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		}
		getTextView().setCompoundDrawables(null, null, right, null);
	}

	private class HFEdit extends EditText {
		HFEdit(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			Drawable right = getRightDrawable();
			// Only the clear image reacts, and only to touches in the rightmost strip, as wide as
			// the image, inside the right padding. With width 300, padding 10 and an image 40
			// wide, x must be at least 250.
			if (right != null && right == mClearDrawable && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
				// Every event in that strip is consumed, so the EditText does not handle it
				// itself; the text is emptied on release only.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setText("");
				}
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
