package cnv.hf.widgets;

import android.content.Context;
import android.view.View;

/**
 * Holds a widget's view and its layout data. Bounds are in mode coordinates (the layer's own
 * bound is in the same coordinates), so a widget sits at its bound minus its layer's origin.
 */
public class HFBaseObject {
	private View mObject;
	private HFWidgetBound mBound = new HFWidgetBound();
	private String mName = "";
	private int mId;
	private int mType;
	private int mRadius;

	public HFBaseObject(Context context, Object data) {
		setHolder(context, data);
		HFWidgetStorage.HFBaseStorage storage = (HFWidgetStorage.HFBaseStorage) data;
		if (storage != null) {
			mName = storage.getName();
			mType = storage.getType();
			if (storage instanceof HFWidgetStorage.HFButtonStorage) {
				mRadius = ((HFWidgetStorage.HFButtonStorage) storage).getRadius();
			}
			setBound(storage.getBound());
		}
	}

	/**
	 * Creates the view; subclasses override it.
	 */
	protected void setHolder(Context context, Object data) {
	}

	public View getObject() {
		return mObject;
	}

	public void setObject(View object) {
		mObject = object;
	}

	public HFWidgetBound getBound() {
		return mBound;
	}

	public void setBound(HFWidgetBound bound) {
		if (bound != null) {
			mBound.setBound(bound);
			if (mObject != null && mObject.getParent() instanceof HFLayerWidget) {
				((HFLayerWidget) mObject.getParent()).layoutChild(mObject, mBound);
			}
		}
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public int getType() {
		return mType;
	}

	public int getRadius() {
		return mRadius;
	}
}
