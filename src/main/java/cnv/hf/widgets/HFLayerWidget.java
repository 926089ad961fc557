/*
 * Turns one layer's storage into live widgets and keeps them in a list beside the view children,
 * placing each view at its bound minus the layer's origin. The constructor applies the layer's
 * bound and background. loadWidgets then builds the widgets once, first scaling each storage to
 * the mode, and binds image lists to buttons after all of them exist. Orientation changes reuse
 * the existing widgets, matched by name, and hand them new data. Drawing can be taken over by a
 * listener, which can still reach the normal drawing through superDraw.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

/**
 * A layer of a mode: an AbsoluteLayout holding the widgets of one layer of the layout file.
 * Its bound and its widgets' bounds are in mode coordinates.
 */
public class HFLayerWidget extends AbsoluteLayout {
	private HFWidgetStorage.HFLayerStorage mData;
	private HFWidgetBound mBound = new HFWidgetBound();
	private String mName = "";
	/**
	 * Starts as the storage id and the view id; setWidgetId changes only this copy.
	 */
	private int mWidgetId;
	/**
	 * Stays -1 unless the background has a colour bit.
	 */
	private int mDefaultColor = -1;
	private long mTagEx;
	/**
	 * Set by the first loadWidgets, even when there was no storage, so later calls build nothing.
	 */
	private boolean mReady;
	private ArrayList<HFBaseWidget> mWidgets = new ArrayList<HFBaseWidget>();
	private ILayerDrawListener mDrawListener;

	/**
	 * Draws the layer in place of its own drawing; superDraw draws it as usual.
	 */
	public interface ILayerDrawListener {
		void draw(Canvas canvas, AbsoluteLayout layer);
	}

	public HFLayerWidget(Context context) {
		super(context);
	}

	public HFLayerWidget(Context context, HFWidgetStorage.HFLayerStorage data) {
		super(context);
		mData = data;
		if (data != null) {
			mName = data.getName();
			mWidgetId = data.getId();
			setId(data.getId());
			setBound(data.getBound());
			HFWidgetStorage.HFDrawableStorage bg = data.getDefaultDrawable();
			// Effect bit 1 gives a background colour and bit 2 a bitmap; both can apply, colour
			// first.
			if ((bg.getEffect() & 1) == 1) {
				mDefaultColor = bg.getColor();
				setBackgroundColor(mDefaultColor);
			}
			if ((bg.getEffect() & 2) == 2) {
				HFModesManager.setDrawable(this, bg.getBitmap());
			}
		}
	}

	/**
	 * Creates the widgets of this layer from its storage. Returns 1 when the layer holds the map.
	 */
	public int loadWidgets(HFModeWidget mode, HFModeLoader modeLoader) {
		// The map gets no widget here: its entry is skipped and only reported through the return
		// value.
		int ret = 0;
		if (mData != null && !mReady) {
			HFWidgetsManager manager = new HFWidgetsManager(getContext());
			for (HFWidgetStorage.HFBaseStorage data : mData.widgets) {
				if (data.getType() == HFWidgetsManager.TYPE_MAP) {
					ret = 1;
					continue;
				}
				// Scaling changes the storage in place, before the widget is built from it.
				scaleData(mode, data);
				HFBaseWidget widget = (HFBaseWidget) manager.createWidget(data.getType(), data);
				if (widget != null) {
					// -1 and -1 append to both the widget list and the view children.
					addWidget(widget, -1, -1);
				}
			}
			// Runs after every widget exists, so a button later in the list still gets its image
			// list.
			bindImageLists();
		}
		mReady = true;
		return ret;
	}

	private static void scaleData(HFModeWidget mode, HFWidgetStorage.HFBaseStorage data) {
		mode.scaleCoords(data.getBound(), 0);
		if (data instanceof HFWidgetStorage.HFTextItemStorage) {
			HFWidgetStorage.HFTextItemStorage text = (HFWidgetStorage.HFTextItemStorage) data;
			HFWidgetRect m = text.margin;
			if (m != null) {
				// The margin is an inclusive rect, turned into a bound to scale and back: left 10
				// and right 19 give width 10, and after scaling right is left plus width minus 1.
				HFWidgetBound b = new HFWidgetBound(m.getLeft(), m.getTop(), m.getRight() - m.getLeft() + 1, m.getBottom() - m.getTop() + 1);
				mode.scaleCoords(b, 0);
				text.margin = new HFWidgetRect(b.getLeft(), b.getTop(), b.getLeft() + b.getWidth() - 1, b.getTop() + b.getHeight() - 1);
			}
			if (text.font != null && HFModesManager.isScaleMode()) {
				// The smaller scale factor is used for the font: with factors 1.5 and 1.2 a size
				// of 20 becomes 24.
				text.font.setSize(text.font.getSize() * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
			}
		}
		// A list's page buttons are storages of their own, so they are scaled by recursion.
		if (data instanceof HFWidgetStorage.HFExpandableListStorage) {
			HFWidgetStorage.HFScrollBarStorage bar = ((HFWidgetStorage.HFExpandableListStorage) data).getScrollBar();
			if (bar != null) {
				scaleData(mode, bar.getPageUpButton());
				scaleData(mode, bar.getPageDownButton());
			}
		}
	}

	/**
	 * An image list and a button with the same binder number (> 0) belong together: the button
	 * draws the image list inside itself, so the image list gets no view of its own here.
	 */
	private void bindImageLists() {
		// Each bound image list takes the first button in list order with the same binder. Its
		// view leaves the layer but the widget stays in mWidgets, so name and id lookups still
		// find it.
		for (HFBaseWidget widget : mWidgets) {
			if (widget instanceof HFImageListWidget && widget.getBinder() > 0) {
				for (HFBaseWidget button : mWidgets) {
					if (button instanceof HFButtonWidget && button.getBinder() == widget.getBinder()) {
						((HFButtonWidget) button).setBinderImageListWidget((HFImageListWidget) widget);
						removeView(widget.getObject());
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds a widget at a list and view index; -1 appends.
	 */
	public void addWidget(HFBaseWidget widget, int index, int viewIndex) {
		// The list index and the view index are applied separately; an index past the list size
		// throws IndexOutOfBoundsException.
		mWidgets.add(index < 0 ? mWidgets.size() : index, widget);
		View view = widget.getObject();
		if (view != null) {
			addView(view, viewIndex);
			// The params are set after addView, so they replace any default params addView gave
			// the child.
			layoutChild(view, widget.getBound());
		}
	}

	/**
	 * Package-private so HFBaseObject.setBound can re-place a child when its bound changes. A
	 * layer at (0, 100) puts a widget bound at (10, 120), size 50x30, at (10, 20) with size 50x30.
	 */
	void layoutChild(View view, HFWidgetBound bound) {
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(),
				bound.getLeft() - mBound.getLeft(), bound.getTop() - mBound.getTop()));
	}

	public void reLayoutWidget(int index) {
		HFBaseWidget widget = mWidgets.get(index);
		// Skips widgets without a view and image lists whose view was removed by binding.
		if (widget.getObject() != null && widget.getObject().getParent() == this) {
			layoutChild(widget.getObject(), widget.getBound());
		}
	}

	public HFWidgetBound getBound() {
		return mBound;
	}

	public void setBound(HFWidgetBound bound) {
		if (bound != null) {
			mBound.setBound(bound);
			// A template layer (list row, header, footer, page) goes into a list, which casts its params.
			setLayoutParams(mData != null && mData.getParent() > 0 ? new android.widget.AbsListView.LayoutParams(bound.getWidth(), bound.getHeight())
					: new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), bound.getLeft(), bound.getTop()));
		}
	}

	public void setLayerDrawListener(ILayerDrawListener listener) {
		mDrawListener = listener;
		// Invalidating makes the next frame use the new listener.
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// With a listener set, only the listener decides what is drawn, children included, since
		// super.draw is not called.
		if (mDrawListener != null) {
			mDrawListener.draw(canvas, this);
		} else {
			super.draw(canvas);
		}
	}

	public void superDraw(Canvas canvas) {
		super.draw(canvas);
	}

	public void startTranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue, long durationMillis,
			Interpolator interpolator, Animation.AnimationListener listener) {
		startAnimation(HFAnimationFactory.getTranslateAnimation(fromXValue, toXValue, fromYValue, toYValue, durationMillis, interpolator, listener));
	}

	public void startScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, long durationMillis,
			Interpolator interpolator, Animation.AnimationListener listener) {
		startAnimation(HFAnimationFactory.getScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY, durationMillis, interpolator, listener));
	}

	public String getName() {
		return mName;
	}

	public int getWidgetId() {
		return mWidgetId;
	}

	public void setWidgetId(int id) {
		mWidgetId = id;
	}

	public int getDefaultColor() {
		return mDefaultColor;
	}

	public long getTagEx() {
		return mTagEx;
	}

	public void setTagEx(long tag) {
		mTagEx = tag;
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean getVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void setVisible(boolean visible) {
		// INVISIBLE rather than GONE, so a hidden layer keeps its place in layout.
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public int getNumOfWidgets() {
		return mWidgets.size();
	}

	public HFBaseWidget getWidgetByIndex(int index) {
		return mWidgets.get(index);
	}

	public HFBaseWidget findWidgetByName(String name) {
		// Returns the first widget in list order with that name.
		for (HFBaseWidget widget : mWidgets) {
			if (widget.getName().equals(name)) {
				return widget;
			}
		}
		return null;
	}

	public HFBaseWidget findWidgetById(int id) {
		for (HFBaseWidget widget : mWidgets) {
			if (widget.getId() == id) {
				return widget;
			}
		}
		return null;
	}

	public HFBaseWidget findWidgetByObject(Object obj) {
		for (HFBaseWidget widget : mWidgets) {
			// Compares the widget's view by identity.
			if (widget.getObject() == obj) {
				return widget;
			}
		}
		return null;
	}

	public void reloadDrawable() {
		for (HFBaseWidget widget : mWidgets) {
			// Each widget refreshes itself first, then the layer redraws once.
			widget.update();
		}
		invalidate();
	}

	/**
	 * Takes the bound, and each widget's data, of the same layer in the new orientation.
	 */
	protected void changeOrientation(HFModeWidget mode, HFModeLoader modeLoader, HFWidgetStorage.HFLayerStorage data,
			ArrayList<HFLayerWidget> listLayers) {
		// Widgets missing from the new data keep their layout, and entries with no matching widget
		// create nothing.
		setBound(data.getBound());
		for (HFWidgetStorage.HFBaseStorage widgetData : data.widgets) {
			HFBaseWidget widget = findWidgetByName(widgetData.getName());
			if (widget != null) {
				// The new storage is scaled as on load before the widget takes it.
				scaleData(mode, widgetData);
				if (widget instanceof HFExpandableListWidget) {
					((HFExpandableListWidget) widget).changeOrientation(widgetData, listLayers);
				} else {
					widget.changeOrientation(widgetData);
				}
			}
		}
	}

	/**
	 * Takes the bounds of the widgets of another layer with the same widget names (a list row).
	 */
	protected void changeOrientation(HFLayerWidget layer) {
		// Matches by name, so a row built from the same template takes the other row's geometry.
		for (HFBaseWidget widget : mWidgets) {
			HFBaseWidget other = layer.findWidgetByName(widget.getName());
			if (other != null) {
				widget.changeOrientation(other);
			}
		}
	}
}
