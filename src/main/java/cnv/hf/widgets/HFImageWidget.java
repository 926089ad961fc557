package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image. A draw listener that returns true draws it in place of the image; a draw-after
 * listener draws over it.
 */
public class HFImageWidget extends HFBaseWidget {

	public HFImageWidget(Context context, Object data) {
		super(context, data);
	}

	@Override
	protected void setHolder(Context context, Object data) {
		ImageView view = new ImageView(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				if (getOnDrawListener() == null || !getOnDrawListener().onDraw(HFImageWidget.this, canvas)) {
					super.onDraw(canvas);
				}
				if (getOnDrawAfterListener() != null) {
					getOnDrawAfterListener().onDrawAfter(HFImageWidget.this, canvas);
				}
			}
		};
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		setObject(view);
	}

	public Drawable getImageDrawable() {
		return ((ImageView) getObject()).getDrawable();
	}

	public void setImageDrawable(Drawable drawable) {
		((ImageView) getObject()).setImageDrawable(drawable);
	}
}
