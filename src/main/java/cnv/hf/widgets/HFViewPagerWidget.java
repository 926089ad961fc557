/*
 * Wraps a ViewPager and a row of dot images in one relative layout, with the dots pinned to the
 * bottom. The caller's adapter gives only the page count and fills each page. The inner
 * PageAdapter builds each page view from a layer of the mode and adds it to the pager. updateGuide
 * keeps one dot per page and marks the current one. It runs after every change that can alter the
 * count, the current page or the dot images, including swipes seen through HFPager.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Pages built from one row layer of the mode (the storage's page layer id), with a row of guide
 * dots at the bottom that marks the current page.
 */
public class HFViewPagerWidget extends HFBaseWidget {
	private HFPager mPager;
	private LinearLayout mImgsLayout;
	private HFViewPagerAdapterWidget mAdapter;
	/**
	 * Id of the base page layer. It stays 0 when the storage is not a view pager storage.
	 */
	private int mPageLayerId;
	/**
	 * Dots are drawn only once both this image and the selected image are set.
	 */
	private Drawable mGuide;
	private Drawable mGuideSelected;

	public interface HFViewPagerAdapterWidget {
		int getCount();

		Object instantiateItem(View page, int index);
	}

	public HFViewPagerWidget(Context context, Object data) {
		super(context, data);
		if (data instanceof HFWidgetStorage.HFViewPagerStorage) {
			mPageLayerId = ((HFWidgetStorage.HFViewPagerStorage) data).getPageLayerId();
		}
	}

	@Override
	protected void setHolder(Context context, Object data) {
		RelativeLayout view = new RelativeLayout(context);
		mPager = new HFPager(context);
		view.addView(mPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mImgsLayout = new LinearLayout(context);
		mImgsLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.addView(mImgsLayout, lp);
		setObject(view);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	public LinearLayout getImgsLayout() {
		return mImgsLayout;
	}

	public void setAdapter(HFViewPagerAdapterWidget adapter) {
		mAdapter = adapter;
		// A new PageAdapter on each call makes the pager drop its old pages and build them again.
		mPager.setAdapter(new PageAdapter());
		updateGuide();
	}

	public void notifyDataChanged() {
		// Before setAdapter the pager has no adapter, so only the dots are refreshed.
		if (mPager.getAdapter() != null) {
			mPager.getAdapter().notifyDataSetChanged();
		}
		updateGuide();
	}

	public int getCurrentItem() {
		return mPager.getCurrentItem();
	}

	public void setCurrentItem(int item) {
		mPager.setCurrentItem(item);
		// The dots are refreshed here directly, not only through the page listener.
		updateGuide();
	}

	/** An app drawable resource id for the dots of the other pages. */
	public void setGuideDrawable(int resId) {
		// getObject() is the relative layout, used here only to reach the app resources.
		setGuideDrawable(getObject().getResources().getDrawable(resId));
	}

	public void setGuideDrawable(Drawable drawable) {
		mGuide = drawable;
		updateGuide();
	}

	/** An app drawable resource id for the dot of the current page. */
	public void setGuideSelectedDrawable(int resId) {
		setGuideSelectedDrawable(getObject().getResources().getDrawable(resId));
	}

	public void setGuideSelectedDrawable(Drawable drawable) {
		mGuideSelected = drawable;
		updateGuide();
	}

	private void updateGuide() {
		// With no adapter, or with either dot image unset, the count is 0 and every dot is
		// removed. Example: 5 pages and 3 dots adds 2 image views; a later count of 2 then removes
		// the last 3.
		int count = mAdapter != null && mGuide != null && mGuideSelected != null ? mAdapter.getCount() : 0;
		while (mImgsLayout.getChildCount() > count) {
			mImgsLayout.removeViewAt(mImgsLayout.getChildCount() - 1);
		}
		while (mImgsLayout.getChildCount() < count) {
			ImageView dot = new ImageView(mImgsLayout.getContext());
			dot.setPadding(4, 4, 4, 4);
			mImgsLayout.addView(dot);
		}
		// Every dot is reset each time, so the dot that was selected before goes back to the plain
		// image.
		for (int i = 0; i < count; i++) {
			((ImageView) mImgsLayout.getChildAt(i)).setImageDrawable(i == mPager.getCurrentItem() ? mGuideSelected : mGuide);
		}
	}

	private class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mAdapter != null ? mAdapter.getCount() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
			// old views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Page i is built from template layer page+i when the layout has one (pages of different content).
			HFLayerWidget page = ((HFModeWidget) container.getContext()).createLayerWidgets(mPageLayerId + position);
			// A layer with no name means no template exists at id page+position, so the base layer
			// is used instead. Example: page layer 20 at position 2 tries layer 22, then falls
			// back to 20.
			if (page.getName() == null || page.getName().length() == 0) {
				page = ((HFModeWidget) container.getContext()).createLayerWidgets(mPageLayerId);
			}
			page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The caller fills the page before it is attached. Its return value becomes the
			// pager's key for that page.
			Object item = mAdapter.instantiateItem(page, position);
			((ViewGroup) container).addView(page);
			// isViewFromObject compares this key with the page view, and destroyItem removes the
			// key as a view. So the caller's instantiateItem should return the page it was given.
			return item;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Keeps the guide dots in step whatever page listener the caller sets.
	 */
	private class HFPager extends ViewPager {
		private OnPageChangeListener mListener;

		HFPager(Context context) {
			super(context);
			// Uses super because the override below only stores the caller's listener.
			super.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// The dots change before the caller's listener sees the new page.
					updateGuide();
					if (mListener != null) {
						mListener.onPageSelected(position);
					}
				}

				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
					if (mListener != null) {
						mListener.onPageScrolled(position, offset, offsetPixels);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					if (mListener != null) {
						mListener.onPageScrollStateChanged(state);
					}
				}
			});
		}

		@Override
		public void setOnPageChangeListener(OnPageChangeListener listener) {
			// Replaces any earlier listener. With null, forwarding stops while the dots still
			// follow the pager.
			mListener = listener;
		}
	}
}
