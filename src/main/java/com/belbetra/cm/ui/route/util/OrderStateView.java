/*
 * Draws a horizontal route strip: a start icon, middle icons and an end icon, joined by
 * fixed-width green segments, with names above some icons and a road name plus a distance under
 * each segment. SetInfo hands in the list of CldHmiRDBean items, has init convert the dip sizes to
 * pixels once, then asks for a new layout and a redraw. onMeasure works out the width from the
 * item count, and onDraw walks the list left to right, moving an x cursor past each icon and
 * segment. Each label is fitted to the segment width on one line, on two lines, or at a smaller
 * size that getApproPrateSize picks.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;

import java.util.List;

public class OrderStateView extends View {

	/**
	 * mLeft and mTop, like the other sizes below, hold dip values until init converts them to
	 * pixels in place; onMeasure adds mLeft on both sides of the strip.
	 */
	private float mLeft = 27;
	private float mTop = 83;

	private float mdivider = 5f;
	/** 竖线的高度 */
	private float mVeticalLineHeight = 15;
	/** 竖线的宽度 */
	private float mVeticalLineWidth = 1;

	/**
	 * Every segment has this one width, and it also limits label width: a label wider than this
	 * wraps to two lines or is drawn smaller.
	 */
	private float mHorLineWidth = 90;

	private float mHorLineHeight = 4;

	/**
	 * Side length of the square each icon is rendered into by drawable2Bitmap, and the step used
	 * to place the segment after an icon.
	 */
	private float mCircleSize = 24;
	/**
	 * Estimated pixel widths of the start and end labels, counting each character as textSize wide
	 * and capped at mHorLineWidth; onMeasure and the first item's x positions depend on them.
	 */
	private float mStartInfoWidth;
	private float mEndInfoWidth;
	/**
	 * screenHeight becomes the measured height of the view.
	 */
	private int screenHeight, screenWidth;
	/** 图中地点列表 */
	private List<CldHmiRDBean> mRoadList;
	/** 文字的画笔 */
	private Paint mPaintTextLeft;
	private Paint mPaintTextCenter;
	/** 垂直线的画笔 */
	private Paint mVerticalLineFill;

	/** 道路方向线画笔 */
	private Paint mHorLineGreen;

	/**
	 * Used both as the paints' text size and as the per-character width when splitting or
	 * estimating labels, so it must be in pixels before any of that runs.
	 */
	private int textSize = 18;

	/**
	 * Set once the dip fields are converted, so that later SetInfo calls do not scale the same
	 * values a second time.
	 */
	private boolean isInitData = false;
	private Context mContext;

	public OrderStateView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * 初始化图形数据
	 */
	private void initLayout() {
		mPaintTextLeft = new Paint();
		mPaintTextLeft.setStyle(Paint.Style.FILL);
		mPaintTextLeft.setAntiAlias(true);
		mPaintTextLeft.setColor(Color.parseColor("#8996a2"));
		mPaintTextLeft.setTextSize(textSize);
		mPaintTextLeft.setTextAlign(Paint.Align.LEFT);

		mPaintTextCenter = new Paint();
		mPaintTextCenter.setStyle(Paint.Style.FILL);
		mPaintTextCenter.setAntiAlias(true);
		mPaintTextCenter.setColor(Color.parseColor("#8996a2"));
		mPaintTextCenter.setTextSize(textSize);
		mPaintTextCenter.setTextAlign(Paint.Align.CENTER);

		mVerticalLineFill = new Paint();
		mVerticalLineFill.setStyle(Paint.Style.FILL);
		mVerticalLineFill.setAntiAlias(true);
		mVerticalLineFill.setColor(Color.parseColor("#8996a2"));
		mVerticalLineFill.setTextSize(textSize);
		mVerticalLineFill.setTextAlign(Paint.Align.LEFT);

		mHorLineGreen = new Paint();
		mHorLineGreen.setStyle(Paint.Style.FILL);
		mHorLineGreen.setAntiAlias(true);
		mHorLineGreen.setColor(Color.parseColor("#0bdf7d"));
		mHorLineGreen.setTextSize(textSize);
		mHorLineGreen.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The list is kept by reference, measured again and drawn on the next pass. post and
	 * postInvalidate let this be called off the UI thread.
	 */
	public void SetInfo(final Display display, List<CldHmiRDBean> road) {
		// The list must be stored before init runs, because init reads its first and last items to
		// size the start and end labels.
		this.mRoadList = road;
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		init();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// The width follows the item count, so a list of another size needs a new layout.
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
		postInvalidate();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// The label widths are worked out only inside this first pass, from the list present then;
		// a list of one item or fewer leaves both at zero.
		if (!isInitData) {
			mLeft = CldModeUtils.dip2px(mLeft);
			mTop = CldModeUtils.dip2px(mTop);
			textSize = CldModeUtils.dip2px(textSize);
			mdivider = CldModeUtils.dip2px(mdivider);
			mVeticalLineWidth = CldModeUtils.dip2px(mVeticalLineWidth);
			mVeticalLineHeight = CldModeUtils.dip2px(mVeticalLineHeight);
			mHorLineHeight = CldModeUtils.dip2px(mHorLineHeight);
			mHorLineWidth = CldModeUtils.dip2px(mHorLineWidth);
			mCircleSize = CldModeUtils.dip2px(mCircleSize);
			isInitData = true;
			initLayout();
			// For example, with textSize 36 and a segment width of 180, a 7-character start label
			// gives 7 × 36 = 252, which is capped to 180.
			if (mRoadList != null && mRoadList.size() > 1) {
				// 起点和终点文字的宽度，不超过水平线的宽度
				int mStartWidth = mRoadList.get(0).getStartedInfo().length()
						* textSize;
				mStartInfoWidth = mStartWidth > mHorLineWidth ? mHorLineWidth
						: mStartWidth;
				int mEndWidth = mRoadList.get(mRoadList.size() - 1)
						.getItemContent().length() * textSize;
				mEndInfoWidth = (mEndWidth > mHorLineWidth) ? mHorLineWidth
						: mEndWidth;
			}
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 控件开始的x坐标
		if (mRoadList != null) {
			// mLeftX is the running x cursor: each branch places its icon at or relative to it,
			// and the first and middle branches push it past their segment.
			float mLeftX = mLeft;
			// 控件开始的y坐标
			float mTopY = mTop;
			for (int i = 0; i < mRoadList.size(); i++) {
				CldHmiRDBean mCldHmiRDBean = mRoadList.get(i);
				String itemContent = "";
				// The text under a segment is the next item's content, while the distance printed
				// beneath it comes from the current item; only an item with no successor gets an
				// empty string.
				if (mRoadList.size() > i + 1) {
					itemContent = mRoadList.get(i + 1).getItemContent();
				}
				// 第一个
				if (i == 0) {
					// 起点文字的左边
					float mStartLeft = mLeftX;
					//竖线的左边
					float mTopLineLeft = mLeftX + mStartInfoWidth / 2 - mVeticalLineWidth / 2;
					// 图标的左边
					float mDrawableLeft = mLeftX + mStartInfoWidth / 2 - mCircleSize / 2;
					// 图标的上边
					float mDrawableTop = mTopY + mVeticalLineHeight + mdivider;

					// 水平线左
					float mHorLineLeft = mLeftX + mStartInfoWidth / 2 + mCircleSize / 2 + mdivider;
					// 水平线上边
					float mHorLineTop = mCircleSize / 2 + mDrawableTop - mHorLineHeight / 2;

					//底部垂直线左
					float mBootomLineLeft = mHorLineLeft + mHorLineWidth / 2 - mVeticalLineWidth / 2;
					//底部垂直线的顶部
					float mBootomLineTop =  mHorLineTop + mHorLineHeight + mdivider;

					//底部描述中心
					float mBootomNameCenter = mHorLineLeft + mHorLineWidth / 2;
					//底部描述第一行的顶部
					float mBootomNameTop = mBootomLineTop + mVeticalLineHeight + mdivider;

					// 起点绘制text
					drawStartOrDesOrThorName(canvas, mCldHmiRDBean.getStartedInfo(), mStartLeft + mStartInfoWidth / 2, mTopY);

					// 上边的垂直线线
					canvas.drawRect(mTopLineLeft, mTopY, mTopLineLeft + mVeticalLineWidth, mTopY+ mVeticalLineHeight, mVerticalLineFill);

					// The first item takes its icon from the fixed id 14260 whatever its own
					// getIconType returns, the last takes 14280, and middle items use their own
					// type.
					Drawable mDrawable = HFModesManager.getDrawable(14260);

					Bitmap startBitmap = drawable2Bitmap(mDrawable);
					canvas.drawBitmap(startBitmap, mDrawableLeft, mDrawableTop,
							mPaintTextLeft);

					/** 水平的线 */
					canvas.drawRect(mHorLineLeft, mHorLineTop, mHorLineLeft + mHorLineWidth, mHorLineTop + mHorLineHeight,
							mHorLineGreen);

					// 底部垂直线线
					canvas.drawRect(mBootomLineLeft, mBootomLineTop, mBootomLineLeft + mVeticalLineWidth, mBootomLineTop + mVeticalLineHeight,
							mVerticalLineFill);

					// 水平线，底部真个第一个
					drawFirstRoadName(canvas, itemContent, mBootomNameTop, mBootomNameCenter, mCldHmiRDBean);
					// The advance of label half-width, icon half-width, two dividers and one
					// segment equals mFirstWidth in onMeasure, which keeps the drawing inside the
					// measured width.
					mLeftX = mHorLineLeft + mHorLineWidth + mdivider;

				} else if (i == mRoadList.size() - 1) {
					// 终点
					// 图标的中心
					float mStartCenter = mLeftX + mCircleSize / 2;
					//竖线的左边
					float mTopLineLeft = mStartCenter - mVeticalLineWidth / 2;
					// 图标的左边
					float mDrawableLeft = mLeftX;
					// 图标的上边
					float mDrawableTop = mTopY + mVeticalLineHeight + mdivider;

					// 终点绘制text
					drawStartOrDesOrThorName(canvas, mCldHmiRDBean.getItemContent(), mStartCenter, mTopY);
					// 上边的垂直线线
					canvas.drawRect(mTopLineLeft, mTopY, mTopLineLeft + mVeticalLineWidth, mTopY + mVeticalLineHeight,
							mVerticalLineFill);
					Drawable mDrawable = HFModesManager.getDrawable(14280);
					Bitmap finalBitmap = drawable2Bitmap(mDrawable);
					canvas.drawBitmap(finalBitmap, mDrawableLeft, mDrawableTop, mPaintTextLeft);
				} else {

					// 中间的点
					// 图标的中心
					float mStartCenter = mLeftX + mCircleSize / 2;
					//竖线的左边
					float mTopLineLeft = mStartCenter - mVeticalLineWidth / 2;
					// 图标的左边
					float mDrawableLeft = mLeftX;
					// 图标的上边
					float mDrawableTop = mTopY + mVeticalLineHeight + mdivider;

					// 水平线左
					float mHorLineLeft = mDrawableLeft + mCircleSize +  mdivider;
					// 水平线上边
					float mHorLineTop = mCircleSize / 2 + mDrawableTop - mHorLineHeight / 2;

					//底部垂直线左
					float mBootomLineLeft = mHorLineLeft + mHorLineWidth / 2 - mVeticalLineWidth / 2;
					//底部垂直线的顶部
					float mBootomLineTop =  mHorLineTop + mHorLineHeight + mdivider;

					//底部描述中心
					float mBootomNameCenter = mHorLineLeft + mHorLineWidth / 2;
					//底部描述第一行的顶部
					float mBootomNameTop = mBootomLineTop + mVeticalLineHeight + mdivider;

					final Drawable mDrawable = HFModesManager.getDrawable(mCldHmiRDBean.getIconType());
					final Bitmap normalBitmap = drawable2Bitmap(mDrawable);

					canvas.drawBitmap(normalBitmap, mDrawableLeft, mDrawableTop, mPaintTextLeft);

					// 水平的线
					canvas.drawRect(mHorLineLeft, mHorLineTop, mHorLineLeft + mHorLineWidth, mHorLineTop + mHorLineHeight,
									mHorLineGreen);

					// 底部垂直线
					canvas.drawRect(mBootomLineLeft, mBootomLineTop, mBootomLineLeft + mVeticalLineWidth, mBootomLineTop + mVeticalLineHeight,
							mVerticalLineFill);

					// 第一行
					drawFirstRoadName(canvas, itemContent, mBootomNameTop, mBootomNameCenter, mCldHmiRDBean);
					// Only middle items with icon type 14270 get a label and tick above the icon;
					// the others show just the icon and the text under their segment.
					if (14270 == mCldHmiRDBean.getIconType()) {
						//如果是途径点，则需要把上边的也画出来
						// 途经点绘制text
						drawStartOrDesOrThorName(canvas, mCldHmiRDBean.getItemContent(), mStartCenter, mTopY);
						// 上边的垂直线线
						canvas.drawRect(mTopLineLeft, mTopY, mTopLineLeft + mVeticalLineWidth, mTopY + mVeticalLineHeight,
								mVerticalLineFill);
					}

					// A middle item advances the cursor by exactly mNormalWidth from onMeasure:
					// divider, icon, divider and segment.
					mLeftX = mHorLineLeft + mHorLineWidth + mdivider;
				}

			}
		}
	}

	/**
	 * 起点绘制文本的描述
	 */
	private void drawStartOrDesOrThorName(Canvas canvas, String itemContent, float mStartCenter, float mTopY) {
		// Three cases by measured width: one line if it fits the segment, two lines at textSize if
		// it fits twice the segment, otherwise two lines at a reduced size.
		if (checkIsOnlyOnLine(itemContent, textSize)) {
			// 文本只用一行就可以了
			//描述文本的底部
			float mStartBottom = mTopY - mPaintTextCenter.getFontMetrics().bottom;
			// The baseline is raised by the font's bottom metric, so the text's lowest point
			// touches mTopY where the tick above the icon starts.
			canvas.drawText(itemContent, mStartCenter, mStartBottom,
					mPaintTextCenter);
		} else if (!checkIsNeedChangeTextSize(itemContent, textSize)) {
			// 文本用原来的字体分两行显示
			//描述文本的底部
			float mStartBottom = mTopY - mPaintTextCenter.getFontMetrics().bottom;
			//适合一行显示的字符的长度
			int oneLineCount = (int) mHorLineWidth / textSize;
			// The split is by character count: (int) mHorLineWidth is divided as an integer, so
			// 180 / 36 puts 5 characters on the upper line, drawn one textSize above the lower
			// line.
			canvas.drawText(itemContent.subSequence(0, oneLineCount).toString(),
					mStartCenter, mStartBottom - textSize, mPaintTextCenter);
			canvas.drawText(
					itemContent.subSequence(oneLineCount,
							itemContent.length()).toString(),
					mStartCenter, mStartBottom,
					mPaintTextCenter);

		} else {
			// 要用不用的字体来显示，这种字体肯定显示在两行，排除出现文本超长对界面的影影响
			int mApproPrateSize = getApproPrateSize(itemContent);
			Paint mPaint = new Paint();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor("#8996a2"));
			mPaint.setTextSize(mApproPrateSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			//描述文本的底部
			float mBootomNameBootom = mTopY - mPaint.getFontMetrics().bottom;
			// 适合一行显示的字符的长度
			int oneLineCount = (int) mHorLineWidth / mApproPrateSize;
			canvas.drawText(itemContent.subSequence(0, oneLineCount)
							.toString(), mStartCenter, mBootomNameBootom - mApproPrateSize,
					mPaint);
			// When the text exceeds two lines at the reduced size, the second line keeps one
			// character fewer than a full line and appends " ..."; with 6 per line, characters 6
			// to 10 are kept.
			if (itemContent.length() > oneLineCount * 2) {
				// 文本的长度大于显示框定的长度,直接显示来两行，多出来的三个点
				canvas.drawText(itemContent.subSequence(oneLineCount,
								oneLineCount * 2 - 1).toString() + " ...",
						mStartCenter, mBootomNameBootom, mPaint);
			} else {
				// 文本的长度小于等于显示框定的两行长度
				canvas.drawText(itemContent.subSequence(oneLineCount,
								itemContent.length()).toString(), mStartCenter, mBootomNameBootom,
						mPaint);
			}

		}
	}

	/**
	 * 第一行的描述文本和下面的距离描述
	 */
	private void drawFirstRoadName(Canvas canvas, String itemContent,
			float mBootomNameTop, float mBootomNameCenter,
			CldHmiRDBean mCldHmiRDBean) {
		if (checkIsOnlyOnLine(itemContent, textSize)) {
			// 文本只用一行就可以了
			float mBootomNameBootom = mBootomNameTop + textSize
					- mVerticalLineFill.getFontMetrics().bottom;
			// Rows here run downward from mBootomNameTop; the baseline is one text size below that
			// top, less the font's bottom metric, taken from mVerticalLineFill, which has the same
			// size as mPaintTextCenter.
			canvas.drawText(itemContent, mBootomNameCenter,
					mBootomNameBootom, mPaintTextCenter);
			canvas.drawText(mCldHmiRDBean.getDistance(),
					mBootomNameCenter, mBootomNameBootom + textSize,
					mPaintTextCenter);
		} else if (!checkIsNeedChangeTextSize(itemContent, textSize)) {
			// 文本用原来的字体分两行显示
			float mBootomNameBootom = mBootomNameTop + textSize
					- mVerticalLineFill.getFontMetrics().bottom;
			// 适合一行显示的字符的长度
			int oneLineCount = (int) mHorLineWidth / textSize;
			canvas.drawText(itemContent.subSequence(0, oneLineCount)
							.toString(), mBootomNameCenter, mBootomNameBootom,
					mPaintTextCenter);
			canvas.drawText(
					itemContent.subSequence(oneLineCount,
							itemContent.length()).toString(),
					mBootomNameCenter, mBootomNameBootom + textSize,
					mPaintTextCenter);
			canvas.drawText(mCldHmiRDBean.getDistance(),
					mBootomNameCenter, mBootomNameBootom + textSize
							+ textSize, mPaintTextCenter);
		} else {
			// 要用不用的字体来显示，这种字体肯定显示在两行，排除出现文本超长对界面的影影响
			int mApproPrateSize = getApproPrateSize(itemContent);
			Paint mPaint = new Paint();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor("#8996a2"));
			mPaint.setTextSize(mApproPrateSize);
			mPaint.setTextAlign(Paint.Align.CENTER);

			float mBootomNameBootom = mBootomNameTop + mApproPrateSize
					- mPaint.getFontMetrics().bottom;
			// 适合一行显示的字符的长度
			int oneLineCount = (int) mHorLineWidth / mApproPrateSize;
			canvas.drawText(itemContent.subSequence(0, oneLineCount)
					.toString(), mBootomNameCenter, mBootomNameBootom,
					mPaint);
			if (itemContent.length() > oneLineCount * 2) {
				// 文本的长度大于显示框定的长度,直接显示来两行，多出来的三个点
				canvas.drawText(itemContent.subSequence(oneLineCount,
						oneLineCount * 2 - 1).toString()
						+ " ...", mBootomNameCenter, mBootomNameBootom
						+ mApproPrateSize, mPaint);
			} else {
				// 文本的长度小于等于显示框定的两行长度
				canvas.drawText(
						itemContent.subSequence(oneLineCount,
								itemContent.length()).toString(),
						mBootomNameCenter,
						mBootomNameBootom + mApproPrateSize, mPaint);
			}
			// In the reduced-size case all three rows, including the distance, use the smaller
			// paint and are spaced by its size.
			canvas.drawText(mCldHmiRDBean.getDistance(),
					mBootomNameCenter, mBootomNameBootom + mApproPrateSize
							+ mApproPrateSize, mPaint);
		}
	}

	/**
	 * Steps down one pixel at a time from textSize and returns the first size at which two lines
	 * of (int) mHorLineWidth / size characters hold the whole text. With width 180, textSize 36
	 * and 12 characters, sizes 36 to 31 allow 10, and 30 allows 6 × 2 = 12, so 30 is returned.
	 */
	private int getApproPrateSize(String itemContent) {
		int mApproPrateSize = CldModeUtils.dip2px(12f);
		// 文本的长度
		int count = itemContent.length();
		// 检测那个字体能够显示两行
		for (int i = textSize; i > mApproPrateSize; i--) {
			// 计算当前字体容纳的字符的长度
			int oneLineConnt = (int) mHorLineWidth / i;
			// If no size above the floor fits, the loop ends without a match and the dip2px(12f)
			// floor is returned, leaving the caller to cut the text with " ...".
			if (oneLineConnt * 2 >= count) {
				// 当前的字体能够显示就直接返回
				mApproPrateSize = i;
				break;
			}
		}
		return mApproPrateSize;
	}

	/**
	 * 判断是否只用一行显示
	 *
	 * @return true 可以只用一行显示，false不可以只用一行显示
	 */
	private boolean checkIsOnlyOnLine(String itemContent, int textSize) {
		// 获取绘制字符串需要的宽度
		int needWidth = CldModeUtils.getStringWidth(mContext, itemContent, textSize, 0);
		boolean isShowOneLine = true;
		// Width is measured by CldModeUtils.getStringWidth at the given size, not estimated from
		// the character count as in init.
		if (needWidth > mHorLineWidth) {
			isShowOneLine = false;
		}
		return isShowOneLine;

	}

	/**
	 * 判断是否不用降低文字的大下来显示,需要降低文字的大小来显示显示适合两行
	 *
	 * @return true 需要用减小文字的大小来显示，false不需要用减小文字的大小来显示
	 */
	private boolean checkIsNeedChangeTextSize(String itemContent, int textSize) {
		// 获取绘制字符串需要的宽度
		int needWidth = CldModeUtils.getStringWidth(mContext, itemContent, textSize, 0);
		boolean isNeedChangeTextSzie = false;
		// Text up to twice the segment width keeps the normal size, because it can be split over
		// two lines.
		if (needWidth > mHorLineWidth * 2) {
			isNeedChangeTextSzie = true;
		}
		return isNeedChangeTextSzie;

	}

	/**
	 * Sums the same steps onDraw uses and ignores the measure specs. With mLeft 54, icon 48,
	 * divider 10, segment 180, start label 180 and end label 100: first 314, middle 248, end 84,
	 * so three items give 54 + 314 + 84 + 248 + 54 = 754.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		float mEndWidth = mdivider + mCircleSize / 2 + mEndInfoWidth / 2;
		float mNormalWidth = mdivider + mCircleSize + mdivider + mHorLineWidth;
		float mFirstWidth = mNormalWidth + mStartInfoWidth / 2 - mCircleSize
				/ 2;
		// mRoadList is dereferenced here, so SetInfo has to run before the view's first measure
		// pass.
		setMeasuredDimension((int) (mLeft + mFirstWidth + mEndWidth
				+ (mRoadList.size() - 2) * mNormalWidth + mLeft),
				screenHeight);
	}

	/**
	 * 将一个Drawable转化为bitmap
	 */
	public Bitmap drawable2Bitmap(Drawable drawable) {

		// A new bitmap is made on each call, and onDraw calls this once per item on every pass;
		// opaque drawables get the smaller RGB_565 format, and all others get ARGB_8888 so
		// transparency is kept.
		Bitmap bitmap = Bitmap.createBitmap((int) (mCircleSize),
				(int) (mCircleSize),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, (int) (mCircleSize), (int) (mCircleSize));
		drawable.draw(canvas);

		return bitmap;
	}

}
