/*
 * Builds a horizontal route strip from a list of route beans: vertical grey ticks, circle or turn
 * icons, green horizontal segments and text labels. Each element is placed by absolute margins
 * inside a fresh RelativeLayout, which then replaces this view's children. setInfos stores the
 * list and calls init, which caps the width of the start label. initLayout then runs drawViews on
 * the calling thread; drawViews advances an x cursor across items and posts the finished layout to
 * mHandler. The handler swaps the layout in, and detaching from the window drops any swap still
 * pending.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;

import java.util.List;

/**
 * Sizes start as unscaled design values; initData must run before any drawing because it converts
 * each size to screen pixels.
 */
public class OrderStateLayout extends LinearLayout {
    /**
     * Used only to measure text bounds. Each measuring method sets its text size again before
     * measuring.
     */
    private Paint mPaintTextCenter;
    private Context mContext;
    /**
     * Read only for its font metrics, in drawFirstRoadName.
     */
    private Paint mVerticalLineFill;

    private List<CldHmiRDBean> mRoadList;

    private int mLeft = 54,
            mTop = 0;
    private int mdivider = 5;
    private int mVeticalLineHeight = 30,
            mVeticalLineWidth = 2;
    private int mHorLineWidth = 180,
            mHorLineHeight = 8;
    private int mCircleSize = 24;
    /**
     * Width of the column that holds the first item's start label and its circle. It is set in
     * init and left unchanged when the list has fewer than two entries.
     */
    private int mStartInfoWidth;
    /**
     * The initial 18 is never used, because initData overwrites it with the scaled size for 36.
     */
    private int textSize = 18;
    /**
     * The only message type. The latest layout replaces any earlier message that is still queued.
     */
    private final int MSG_ADD_VIEW = 100;

    public OrderStateLayout(Context context) {
        super(context);
        mContext = context;
        initData();
    }

    public OrderStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    /**
     * Scales each default into pixels. Horizontal sizes use getScaleX, vertical sizes use
     * getScaleY, and the divider and circle size use dip2px, so all later margin arithmetic works
     * in the same pixel space.
     */
    private void initData() {
        mLeft = CldModeUtils.getScaleX(mLeft);
        mTop = CldModeUtils.getScaleY(mTop);


        textSize = CldModeUtils.getScaleTextSize(36);
        mdivider = CldModeUtils.dip2px(mdivider);

        mVeticalLineWidth = CldModeUtils.getScaleX(mVeticalLineWidth);
        mVeticalLineHeight = CldModeUtils.getScaleY(mVeticalLineHeight);

        mHorLineHeight = CldModeUtils.getScaleX(mHorLineHeight);
        mHorLineWidth = CldModeUtils.getScaleX(mHorLineWidth);

        mCircleSize = CldModeUtils.dip2px(mCircleSize);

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
    }

    /**
     * Public entry point. Each call rebuilds the whole strip from the given list.
     */
    public void setInfos(List<CldHmiRDBean> roadList) {
        mRoadList = roadList;
        init();
    }

    /**
     * The start column is as wide as the first item's start text at one textSize per character,
     * capped at the segment width. For example, with textSize 36 and a 6-character start text, 216
     * would be capped to a segment width of 180.
     */
    private void init() {

        if (mRoadList != null && mRoadList.size() > 1) {
            int mStartWidth = mRoadList.get(0).getStartedInfo().length() * textSize;
            if (mStartWidth > mHorLineWidth) {
                mStartWidth = mHorLineWidth;
            }
            mStartInfoWidth = mStartWidth;
        }
        initLayout();

    }

    /**
     * Bound to the looper of the thread that constructs the view, so the view swap runs on that
     * thread. The received layout is sized -1 by -1, which means MATCH_PARENT in both directions.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_VIEW:
                    mHandler.removeMessages(MSG_ADD_VIEW);
                    if (msg.obj != null) {
                        removeAllViews();
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                -1, -1);
                        addView((View) msg.obj,lParams);
                        postInvalidate();
                    }
                    break;
            }

        };

    };


    /**
     * The Runnable is invoked directly rather than posted, so drawViews runs synchronously inside
     * setInfos.
     */
    private void initLayout() {
        Runnable mViews = new Runnable() {
            public void run() {
                drawViews();
            }
        };
        mViews.run();
    }

    /**
     * Builds the complete strip. mLeftX is a cursor that each non-last item moves past its circle
     * and segment, so items are laid out strictly left to right in list order.
     */
    private void drawViews() {
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        if (mRoadList != null) {
            int mLeftX = mLeft;
            int mTopY = mTop;
            int size = mRoadList.size();
            for (int i = 0; i < size; i++) {
                CldHmiRDBean mCldHmiRDBean = mRoadList.get(i);
                // The name shown under the segment after item i comes from item i + 1. The last
                // item has no successor and keeps the empty string.
                String itemContent = "";
                if (mRoadList.size() > i + 1) {
                    itemContent = mRoadList.get(i + 1).getItemContent();
                }

                // The first item centres its top tick, start label and circle within the start
                // column. Example: left 54, column 180 and circle 24 put the circle at 54 + 78 =
                // 132. The segment then starts at 102 + 54 + 5 = 161, which is 5 px past the
                // circle's right edge at 156.
                if (i == 0) {
                    int mStartLeft = mLeftX;
                    int mTopLineLeft = mLeftX + (mStartInfoWidth - mVeticalLineWidth) / 2;
                    int mDrawableLeft = mLeftX + (mStartInfoWidth - mCircleSize) / 2;
                    int mDrawableTop = mVeticalLineHeight + mTopY + mdivider;
                    int mHorLineLeft = ((mStartInfoWidth + mCircleSize) / 2) + mLeftX + mdivider;
                    // Centres the segment vertically on the circle. With circle 24 and line height
                    // 8, it sits 8 px below the circle's top.
                    int mHorLineTop = mDrawableTop + (mCircleSize - mHorLineHeight) / 2;

                    // The lower tick hangs from the middle of the segment, and the road name is
                    // centred under that same midpoint.
                    int mBootomLineLeft = mHorLineLeft + (mHorLineWidth - mVeticalLineWidth) / 2;
                    int mBootomLineTop = mHorLineTop + mHorLineHeight + mdivider;

                    int mBootomNameCenter = mHorLineLeft + mHorLineWidth / 2;

                    int mBootomNameTop = mBootomLineTop + mVeticalLineHeight + mdivider;


                    setVeticalLine(layout, mTopLineLeft, mTopY);
                    drawStartOrDesOrThorName(layout, mCldHmiRDBean.getStartedInfo(), mStartLeft + mStartInfoWidth / 2, mTopY, false);
                    setImage(layout, 14260, mDrawableLeft, mDrawableTop);
                    setHorizonLine(layout, mHorLineLeft, mHorLineTop);
                    setVeticalLine(layout, mBootomLineLeft, mBootomLineTop);
                    drawFirstRoadName(layout, itemContent, mBootomNameTop, mBootomNameCenter, mCldHmiRDBean);


                    // The next item starts one divider past this segment's end, for example 161 +
                    // 180 + 5 = 346 with the numbers above.
                    mLeftX = mHorLineLeft + mHorLineWidth + mdivider;
                } else if (i == mRoadList.size() - 1) {
                    int mStartCenter = mLeftX + mCircleSize / 2;

                    int mTopLineLeft = mStartCenter - mVeticalLineWidth / 2;
                    int mDrawableLeft = mLeftX;
                    int mDrawableTop = mVeticalLineHeight + mTopY + mdivider;
                    setVeticalLine(layout, mTopLineLeft, mTopY);
                    drawStartOrDesOrThorName(layout, mCldHmiRDBean.getItemContent(), mStartCenter, mTopY, true);
                    setImage(layout, 14280, mDrawableLeft, mDrawableTop);
                } else {
                    int mStartCenter = mLeftX + mCircleSize / 2;

                    int mTopLineLeft = mStartCenter - mVeticalLineWidth / 2;
                    int mDrawableLeft = mLeftX;
                    int mDrawableTop = mVeticalLineHeight + mTopY + mdivider;

                    int mHorLineLeft = mDrawableLeft + mCircleSize + mdivider;
                    int mHorLineTop = mDrawableTop + (mCircleSize - mHorLineHeight) / 2;

                    int mBootomLineLeft = mHorLineLeft + (mHorLineWidth - mVeticalLineWidth) / 2;
                    int mBootomLineTop = mHorLineTop + mHorLineHeight + mdivider;

                    int mBootomNameCenter = mHorLineLeft + mHorLineWidth / 2;

                    int mBootomNameTop = mBootomLineTop + mVeticalLineHeight + mdivider;

                    //转向图片显示
                    setImage(layout, mCldHmiRDBean.getIconType(), mDrawableLeft, mDrawableTop);
                    setHorizonLine(layout, mHorLineLeft, mHorLineTop);
                    setVeticalLine(layout, mBootomLineLeft, mBootomLineTop);
                    drawFirstRoadName(layout, itemContent, mBootomNameTop, mBootomNameCenter, mCldHmiRDBean);
                    // Only an icon type of 14270 also gets a label and tick above the circle.
                    if (14270 == mCldHmiRDBean.getIconType()) {
                        drawStartOrDesOrThorName(layout, mCldHmiRDBean.getItemContent(), mStartCenter, mTopY, false);
                        setVeticalLine(layout, mTopLineLeft, mTopY);
                    }

                    mLeftX = mHorLineLeft + mHorLineWidth + mdivider;
                }
            }
        }

        // Clearing first leaves at most one queued swap, so rapid setInfos calls end with the
        // newest layout.
        mHandler.removeMessages(MSG_ADD_VIEW);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_ADD_VIEW;
        msg.obj = layout;
        mHandler.sendMessage(msg);
    }

    /**
     * Labels below a segment: the road name on one or two lines, then the distance. Positions are
     * chained through the signed heights that setTextView returns.
     */
    private void drawFirstRoadName(RelativeLayout layout, String itemContent, int mBootomNameTop, int mBootomNameCenter, CldHmiRDBean mCldHmiRDBean) {
        // Turns the given top into a text bottom: the top plus one textSize, minus the font's
        // bottom metric.
        int mBootomNameBootom = (int) (mBootomNameTop + textSize - mVerticalLineFill.getFontMetrics().bottom);
        int yDistance = 0;
        if (checkIsOnlyOnLine(itemContent)) {
            yDistance = setTextView(layout, itemContent, mBootomNameCenter, mBootomNameBootom, false, textSize);
            setTextView(layout, mCldHmiRDBean.getDistance(), mBootomNameCenter, mBootomNameBootom + yDistance + 10, true, textSize);
        } else {
            // Text longer than 7 characters is split after the 7th character. A 10-character name
            // gives lines of 7 and 3 characters. A name over 14 characters keeps characters 7 to
            // 12 on the second line and appends " ...".
            int oneLineCount = 7;
            String firstStr = itemContent.subSequence(0, oneLineCount).toString();
            String secondStr = itemContent.subSequence(oneLineCount, itemContent.length()).toString();
            if (itemContent.length() > oneLineCount * 2) {
                secondStr = itemContent.subSequence(oneLineCount, 13).toString() + " ...";
            } else {
                secondStr = itemContent.subSequence(oneLineCount, itemContent.length()).toString();
            }
            // The first line's negative return moves the start point up. The second line and the
            // distance then stack downward from there, with 10 px and 15 px gaps.
            yDistance += setTextView(layout, firstStr, mBootomNameCenter, mBootomNameBootom, false, textSize);
            yDistance += setTextView(layout, secondStr, mBootomNameCenter, mBootomNameBootom + yDistance + 10, true, textSize);
            setTextView(layout, mCldHmiRDBean.getDistance(), mBootomNameCenter, mBootomNameBootom + yDistance + 15, true, textSize);
        }
    }

    /**
     * Adds a TextView centred on bottomNameCenter, using the measured text bounds. When addHeight
     * is false, it is shifted up by its height and the negative height is returned; otherwise it
     * is shifted down and the positive height is returned. Callers add the return value to their
     * running offset.
     */
    private int setTextView(RelativeLayout layout, String content, int bottomNameCenter, int bottomNameBottom, boolean addHeight, int textSize) {
        TextView textView = new TextView(mContext);
        textView.setText(content);
        textView.setTextColor(Color.parseColor("#8996a2"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Rect rect = new Rect();
        mPaintTextCenter.setTextSize(textSize);
        mPaintTextCenter.getTextBounds(content, 0, content.length(), rect);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = bottomNameCenter - rect.width() / 2;
        int height = addHeight ? rect.height() : -rect.height();
        layoutParams.topMargin = bottomNameBottom + height;
        layout.addView(textView, layoutParams);
        return height;
    }

    /**
     * Every icon, whether a fixed id or the bean's icon type, is resolved through HFModesManager
     * and stretched to a square of mCircleSize.
     */
    private void setImage(RelativeLayout layout, int resId, int leftMargin, int topMargin) {
        Drawable mDrawable = HFModesManager.getDrawable(resId);
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundDrawable(mDrawable);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mCircleSize, mCircleSize);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layout.addView(imageView, layoutParams);
    }

    private void setVeticalLine(RelativeLayout layout, int leftMargin, int topMargin) {
        View view = new View(mContext);
        view.setBackgroundColor(Color.parseColor("#8996a2"));
        // Every tick shares the same scaled width and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mVeticalLineWidth, mVeticalLineHeight);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layout.addView(view, layoutParams);
    }

    /**
     * Every segment has the same scaled length, which is why mLeftX advances by a fixed amount per
     * item.
     */
    private void setHorizonLine(RelativeLayout layout, int leftMargin, int topMargin) {
        View view = new View(mContext);
        view.setBackgroundColor(Color.parseColor("#0bdf7d"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mHorLineWidth, mHorLineHeight);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layout.addView(view, layoutParams);
    }

    /**
     * 绘制起点或者终点
     *
     * @param itemContent
     * @param topLineLeft
     * @param topLineTop
     */
    private void drawStartOrDesOrThorName(RelativeLayout layout, String itemContent, int topLineLeft, int topLineTop, boolean isLast) {
        // The label's bottom sits one tick height above the tick's top. Multi-line labels grow
        // upward from that point.
        int mStartBottom = topLineTop - mVeticalLineHeight;
        int mStartLeft = topLineLeft;

        int yDistance = 0;
        if (checkIsOnlyOnLine(itemContent)) {
            setTextFirstLast(layout, itemContent, isLast, mStartLeft, mStartBottom, textSize, yDistance);
        } else {
            int oneLineCount = 7;
            String firstStr = itemContent.subSequence(0, oneLineCount).toString();
            String secondStr = itemContent.subSequence(oneLineCount, itemContent.length()).toString();
            if (itemContent.length() > oneLineCount * 2) {
                secondStr = itemContent.subSequence(oneLineCount, 13).toString() + " ...";
            } else {
                secondStr = itemContent.subSequence(oneLineCount, itemContent.length()).toString();
            }
            // The second line is placed first. Its negative height, minus 10, lifts the first line
            // above it, so the two read in order top to bottom.
            yDistance = setTextFirstLast(layout, secondStr, isLast, mStartLeft, mStartBottom, textSize, yDistance);
            setTextFirstLast(layout, firstStr, isLast, mStartLeft, mStartBottom, textSize, yDistance - 10);
        }

    }

    /**
     * Adds a label centred on mStartLeft whose top is its height above mStartBottom, shifted by
     * yDistance. Returns the negative height for stacking the next line.
     */
    private int setTextFirstLast(RelativeLayout layout, String itemContent, boolean isLast, int mStartLeft, int mStartBottom, int textSize, int yDistance) {
        TextView textView = new TextView(mContext);
        textView.setText(itemContent);
        textView.setTextColor(Color.parseColor("#8996a2"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Rect rect = new Rect();
        mPaintTextCenter.setTextSize(textSize);
        mPaintTextCenter.getTextBounds(itemContent, 0, itemContent.length(), rect);
        layoutParams.leftMargin = mStartLeft - rect.width() / 2;
        layoutParams.topMargin = mStartBottom - rect.height() + yDistance;
        layout.addView(textView, layoutParams);

        // For the end label only, an empty view mLeft wide and 10 high is added just right of the
        // text, which extends the RelativeLayout's content past the label.
        if (isLast) {
            View view = new View(mContext);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(mLeft, 10);
            layoutParams1.leftMargin = mStartLeft + rect.width() / 2;
            layoutParams1.topMargin = mStartBottom + yDistance;
            layout.addView(view, layoutParams1);
        }
        return -rect.height();
    }

    /**
     * 判断文字是否占一行
     *
     * @param itemContent
     * @return
     */
    private boolean checkIsOnlyOnLine(String itemContent) {
        if (!CldRouteUtil.isEmpty(itemContent) && itemContent.length() > 7) {
            return false;
        }
        return true;
    }

    /**
     * 是否需要将字体改小
     *
     * @param itemContent
     * @param textSize
     * @return
     */
    private boolean checkIsNeedChangeTextSize(String itemContent, int textSize) {
        // Measures the full string at the given size. The result is true only when it is wider
        // than two segment lengths.
        int needWidth = CldModeUtils.getStringWidth(mContext, itemContent, textSize, 0);

        if (needWidth > mHorLineWidth * 2) {
            return true;
        }

        return false;
    }


    @Override
    protected void onDetachedFromWindow() {
        // Removes a queued swap so a layout built before detaching is not added afterward.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ADD_VIEW);
        }
        super.onDetachedFromWindow();
    }

}
