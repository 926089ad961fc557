package com.belbetra.cm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Pull-down / pull-up container of three children: the refresh head, a Pullable content view and
 * the load-more foot. Dragging the content past its top or bottom edge shows the head or foot;
 * releasing once it is fully shown starts refreshing or loading, until refreshFinish or
 * loadmoreFinish. Every state change goes to the listener, which fills the head and foot.
 */
public class PullToRefreshLayout extends RelativeLayout {
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    /** A finger move of n pixels moves the content n / RATIO. */
    private static final float RATIO = 2f;

    public interface OnRefreshListener {
        void changeState(int state, View refreshView, View loadMoreView);
    }

    private OnRefreshListener mListener;
    private int mState = INIT;
    private float mPullDownY, mPullUpY, mLastY;
    private View mRefreshView, mPullableView, mLoadMoreView;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends refreshing and hides the head; result 0 succeeded, else failed. */
    public void refreshFinish(int result) {
        mPullDownY = 0;
        changeState(INIT);
        requestLayout();
    }

    /** Ends loading and hides the foot; result 0 succeeded, else failed. */
    public void loadmoreFinish(int result) {
        mPullUpY = 0;
        changeState(INIT);
        requestLayout();
    }

    private void changeState(int state) {
        if (mState != state) {
            mState = state;
            if (mListener != null) {
                mListener.changeState(state, mRefreshView, mLoadMoreView);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = (ev.getY() - mLastY) / RATIO;
            mLastY = ev.getY();
            Pullable pullable = (Pullable) mPullableView;
            if (mPullDownY > 0 || (mPullUpY == 0 && dy > 0 && mState != LOADING
                    && pullable.canPullDown())) {
                mPullDownY = Math.max(0, mPullDownY + dy);
                if (mState != REFRESHING) {
                    changeState(mPullDownY >= mRefreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH
                            : INIT);
                }
            } else if (mPullUpY < 0 || (dy < 0 && mState != REFRESHING && pullable.canPullUp())) {
                mPullUpY = Math.min(0, mPullUpY + dy);
                if (mState != LOADING) {
                    changeState(-mPullUpY >= mLoadMoreView.getMeasuredHeight() ? RELEASE_TO_LOAD
                            : INIT);
                }
            } else {
                break;
            }
            requestLayout();
            // The content does not scroll while it is being pulled.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mState == RELEASE_TO_REFRESH || mState == REFRESHING) {
                mPullDownY = mRefreshView.getMeasuredHeight();
                changeState(REFRESHING);
            } else if (mState == RELEASE_TO_LOAD || mState == LOADING) {
                mPullUpY = -mLoadMoreView.getMeasuredHeight();
                changeState(LOADING);
            } else {
                mPullDownY = 0;
                mPullUpY = 0;
            }
            requestLayout();
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRefreshView = getChildAt(0);
        mPullableView = getChildAt(1);
        mLoadMoreView = getChildAt(2);
        int offset = (int) (mPullDownY + mPullUpY);
        int width = r - l;
        int contentBottom = offset + mPullableView.getMeasuredHeight();
        mRefreshView.layout(0, offset - mRefreshView.getMeasuredHeight(), width, offset);
        mPullableView.layout(0, offset, width, contentBottom);
        mLoadMoreView.layout(0, contentBottom, width,
                contentBottom + mLoadMoreView.getMeasuredHeight());
    }
}
