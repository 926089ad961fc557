/*
 * Plain holders for what a layout describes. A base storage holds name, type, alpha, bound,
 * neighbour orders, binder and default drawable. Subclasses per widget kind add text, state
 * drawables, group ids, page layers, list items or child widgets. Fields are package-private, so
 * only code in this package fills them; other callers get read accessors and a few setters.
 */
package cnv.hf.widgets;

import java.util.ArrayList;

/**
 * The data a layout file gives to the framework: one storage per mode, layer and widget.
 * HFModeLoader fills new storages on each call, so callers may change them in place.
 */
public class HFWidgetStorage {

	/**
	 * A mutable holder for one long value.
	 */
	public static class HFLongResult {
		public long value;
	}

	/**
	 * Effect bit 1: draw the colour; bit 2: draw the bitmap with this id.
	 */
	public static class HFDrawableStorage {
		int effect;
		int bitmap;
		int color;
		int colorFilter;
		int render;
		/**
		 * All drawable fields stay 0 until filled, so a new drawable storage has no effect bits
		 * set.
		 */
		int width;
		int height;

		public int getEffect() {
			return effect;
		}

		public int getBitmap() {
			return bitmap;
		}

		public int getColor() {
			return color;
		}

		public int getColorFilter() {
			return colorFilter;
		}

		public int getRender() {
			return render;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public static class HFBaseStorage {
		/**
		 * Starts empty rather than null, so getName returns null only after setName(null).
		 */
		String name = "";
		int type;
		/**
		 * Defaults to 255, where the other numeric fields default to 0.
		 */
		int alpha = 255;
		int order;
		int leftOrder;
		int rightOrder;
		int upOrder;
		int downOrder;
		int binder;
		/**
		 * Non-null defaults, so getBound and getDefaultDrawable never return null for a new
		 * storage.
		 */
		HFWidgetBound bound = new HFWidgetBound();
		HFDrawableStorage defaultDrawable = new HFDrawableStorage();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		/**
		 * Takes a short but stores an int, so a type set here is limited to the range -32768 to
		 * 32767.
		 */
		public void setType(short type) {
			this.type = type;
		}

		public HFWidgetBound getBound() {
			return bound;
		}

		public void setBound(int left, int top, int width, int height) {
			// Replaces the bound object rather than changing it, so a bound fetched earlier with
			// getBound keeps the old values.
			bound = new HFWidgetBound(left, top, width, height);
		}

		public int getAlpha() {
			return alpha;
		}

		public HFDrawableStorage getDefaultDrawable() {
			return defaultDrawable;
		}

		public int getOrder() {
			return order;
		}

		public int getLeftOrder() {
			return leftOrder;
		}

		public int getRightOrder() {
			return rightOrder;
		}

		public int getUpOrder() {
			return upOrder;
		}

		public int getDownOrder() {
			return downOrder;
		}

		public int getBinder() {
			return binder;
		}
	}

	public static class HFImageStorage extends HFBaseStorage {
	}

	public static class HFImageListStorage extends HFBaseStorage {
	}

	public static class HFTextItemStorage extends HFBaseStorage {
		String text = "";
		/**
		 * Margin and font have no default and stay null until filled.
		 */
		HFWidgetRect margin;
		HFWidgetFont font;
		int normalColor;
		int clickColor;
		int focusColor;
		int disableColor;
		/**
		 * Defaults to -1, where the other colours default to 0.
		 */
		int borderColor = -1;
		int align;

		public String getText() {
			return text;
		}

		public HFWidgetRect getMargin() {
			return margin;
		}

		public HFWidgetFont getFont() {
			return font;
		}

		public int getNormalColor() {
			return normalColor;
		}

		public int getClickColor() {
			return clickColor;
		}

		public int getFocusColor() {
			return focusColor;
		}

		public int getDisableColor() {
			return disableColor;
		}

		public int getBorderColor() {
			return borderColor;
		}

		public int getAlign() {
			return align;
		}
	}

	public static class HFLabelStorage extends HFTextItemStorage {
	}

	public static class HFButtonStorage extends HFTextItemStorage {
		/**
		 * Each state gets its own non-null drawable storage, empty until filled.
		 */
		HFDrawableStorage focusDrawable = new HFDrawableStorage();
		HFDrawableStorage clickDrawable = new HFDrawableStorage();
		HFDrawableStorage disableDrawable = new HFDrawableStorage();
		int radius;

		public HFDrawableStorage getFocusDrawable() {
			return focusDrawable;
		}

		public HFDrawableStorage getClickDrawable() {
			return clickDrawable;
		}

		public HFDrawableStorage getDisableDrawable() {
			return disableDrawable;
		}

		public int getRadius() {
			return radius;
		}
	}

	public static class HFRadioButtonStorage extends HFBaseStorage {
		/**
		 * Stays 0 unless filled, which is also the group id a radio button gets without this
		 * storage.
		 */
		int groupId;

		public int getGroupId() {
			return groupId;
		}
	}

	/**
	 * A check box or switch: the default drawable is its unchecked look, this one its checked look.
	 */
	public static class HFSwitchStorage extends HFButtonStorage {
		HFDrawableStorage checkedDrawable = new HFDrawableStorage();

		public HFDrawableStorage getCheckedDrawable() {
			return checkedDrawable;
		}
	}

	/**
	 * Each page of a view pager is built from the row layer with this id.
	 */
	public static class HFViewPagerStorage extends HFBaseStorage {
		int pageLayerId;

		public int getPageLayerId() {
			return pageLayerId;
		}
	}

	/**
	 * Item type 1 is a row, 3 the pull-down header, 4 the pull-up footer; ext type 5 makes
	 * header or footer pullable. The layer ids name the row layers (parent > 0) of the file.
	 */
	public static class HFExpandableListItemStorage extends HFButtonStorage {
		/**
		 * Defaults to a row.
		 */
		int itemType = 1;
		int itemTypeExt;
		int groupLayerId;
		int childLayerId;

		public int getListItemType() {
			return itemType;
		}

		public int getListItemTypeExt() {
			return itemTypeExt;
		}

		public int getGrouplayerId() {
			return groupLayerId;
		}

		public int getChildLayerId() {
			return childLayerId;
		}
	}

	public static class HFScrollBarStorage {
		/**
		 * Both buttons stay null until filled, as does a list's scroll bar.
		 */
		HFButtonStorage pageUp;
		HFButtonStorage pageDown;

		public HFButtonStorage getPageUpButton() {
			return pageUp;
		}

		public HFButtonStorage getPageDownButton() {
			return pageDown;
		}
	}

	public static class HFExpandableListStorage extends HFBaseStorage {
		int listStyle = 1;
		int gapOfItems;
		ArrayList<HFExpandableListItemStorage> items = new ArrayList<HFExpandableListItemStorage>();
		HFScrollBarStorage scrollBar;

		public int getListStyle() {
			return listStyle;
		}

		public int getGapOfItems() {
			return gapOfItems;
		}

		public int getNumOfListItems() {
			return items.size();
		}

		/**
		 * Items are reachable only by index; an index outside 0 to count-1 throws
		 * IndexOutOfBoundsException.
		 */
		public HFExpandableListItemStorage getItem(int index) {
			return items.get(index);
		}

		public HFScrollBarStorage getScrollBar() {
			return scrollBar;
		}
	}

	/**
	 * Parent <= 0: a layer of the screen; > 0: a row template that lists build by id.
	 */
	public static class HFLayerStorage extends HFBaseStorage {
		int id;
		int parent;
		boolean optimized;
		/**
		 * The child storages have no public accessor, so only code in this package reads them.
		 */
		ArrayList<HFBaseStorage> widgets = new ArrayList<HFBaseStorage>();

		public int getId() {
			return id;
		}

		public int getParent() {
			return parent;
		}

		public boolean isOptimized() {
			return optimized;
		}

		public void setIsOptimized(boolean optimized) {
			this.optimized = optimized;
		}
	}

	public static class HFModeStorage {
		String modeName;
		int modeId;
		/**
		 * A new mode storage assumes a 720 by 1280 size until filled.
		 */
		int width = 720;
		int height = 1280;
		byte veiledEffect;

		public String getModeName() {
			return modeName;
		}

		public void setModeName(String modeName) {
			this.modeName = modeName;
		}

		public int getModeId() {
			return modeId;
		}

		public void setModeId(int modeId) {
			this.modeId = modeId;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public byte getB2VeiledEffect() {
			return veiledEffect;
		}
	}
}
