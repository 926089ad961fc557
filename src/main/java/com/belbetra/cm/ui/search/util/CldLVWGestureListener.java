/*
 * Turns pull gestures on an expandable list into numbered events for a single listener: begin
 * sends 0, refresh 1 and finish 2. Each event is paired with the isPull flag fixed at
 * construction, and scroll and fling callbacks are ignored.
 */
package com.belbetra.cm.ui.search.util;

import android.view.View;

import cnv.hf.widgets.HFExpandableListWidget;

public class CldLVWGestureListener implements HFExpandableListWidget.OnPullGestureListener {
    boolean isPull = true;
    private int currentPage = 0;
    private int pageCount = 0;
    /**
     * Last event code sent; each pull callback overwrites it before notifying.
     */
    int eventType = 0;

    private OnLVWGestureEventListener mOnLVWGestureEventListener = null;

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public CldLVWGestureListener(boolean isPull, OnLVWGestureEventListener mOnLVWGestureEventListener) {
        super();
        this.isPull = isPull;
        this.mOnLVWGestureEventListener = mOnLVWGestureEventListener;
    }

    @Override
    public void onTouchScroll(View v, int currScrollStatus) {

    }

    @Override
    public void onFlingStop(View v) {

    }

    @Override
    public void onBegin(View v) {
        eventType = 0;

        mOnLVWGestureEventListener.OnLVWGestureEvent(eventType, isPull);
    }

    @Override
    public void onRefresh(View v) {
        eventType = 1;
        mOnLVWGestureEventListener.OnLVWGestureEvent(eventType, isPull);
    }

    @Override
    public void onFinish(View v) {
        eventType = 2;
        mOnLVWGestureEventListener.OnLVWGestureEvent(eventType, isPull);
    }

    public interface OnLVWGestureEventListener {
        /**
         * isLeft receives the isPull value given to the constructor.
         */
        public void OnLVWGestureEvent(int eventType, boolean isLeft);
    }
}
