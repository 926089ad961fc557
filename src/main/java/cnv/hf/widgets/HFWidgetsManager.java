/*
 * Turns a storage type code into a new widget, built with the manager's context and that storage.
 * Codes without a case, including the map code 21, give null.
 */
package cnv.hf.widgets;

import android.content.Context;

/**
 * Builds widgets from their storages by type code.
 */
public class HFWidgetsManager {
	public static final int TYPE_BUTTON = 1;
	public static final int TYPE_LABEL = 2;
	public static final int TYPE_EDIT = 3;
	public static final int TYPE_IMAGELIST = 4;
	public static final int TYPE_CHECKBOX = 5;
	public static final int TYPE_SWITCH = 6;
	public static final int TYPE_RADIO = 7;
	public static final int TYPE_IMAGE = 8;
	public static final int TYPE_PROGRESS = 9;
	public static final int TYPE_LIST = 10;
	public static final int TYPE_VIEWPAGER = 11;
	public static final int TYPE_LAYER = 14;
	public static final int TYPE_MAP = 21;

	/**
	 * Every widget built here gets this context. The view pager casts its views' context to
	 * HFModeWidget, so it must be the mode.
	 */
	private Context mContext;

	public HFWidgetsManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns the new widget (an HFLayerWidget for type 14, else an HFBaseWidget), or null for an
	 * unknown type. A layer without data is empty.
	 */
	public Object createWidget(int type, Object data) {
		switch (type) {
		case TYPE_BUTTON:
			return new HFButtonWidget(mContext, data);
		case TYPE_LABEL:
			return new HFLabelWidget(mContext, data);
		case TYPE_EDIT:
			return new HFEditWidget(mContext, data);
		case TYPE_IMAGELIST:
			return new HFImageListWidget(mContext, data);
		case TYPE_CHECKBOX:
			return new HFCheckBoxWidget(mContext, data);
		case TYPE_SWITCH:
			return new HFSwitchWidget(mContext, data);
		case TYPE_RADIO:
			return new HFRadioButtonWidget(mContext, data);
		case TYPE_IMAGE:
			return new HFImageWidget(mContext, data);
		case TYPE_PROGRESS:
			return new HFProgressWidget(mContext, data);
		case TYPE_LIST:
			return new HFExpandableListWidget(mContext, data);
		case TYPE_VIEWPAGER:
			return new HFViewPagerWidget(mContext, data);
		// Only the layer case casts its data. Data of another storage type throws
		// ClassCastException, while null passes the cast.
		case TYPE_LAYER:
			return new HFLayerWidget(mContext, (HFWidgetStorage.HFLayerStorage) data);
		default:
			return null;
		}
	}
}
