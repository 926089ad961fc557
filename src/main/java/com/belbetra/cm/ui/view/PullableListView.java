/*
 * A ListView that implements Pullable, so an enclosing pull container can ask whether the list
 * sits at its top or bottom edge. canPullDown and canPullUp each combine a caller-set enable flag
 * with the current scroll position, and an empty list counts as being at both edges. The footer
 * and header fields are only read, never assigned, in this class, so footer visibility calls do
 * nothing while mLayoutFoot is null.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PullableListView extends ListView implements Pullable {

    private boolean canPullDown = true;
    private boolean   canPullUp   = true;
    /**
     * The footer view is shown or hidden by setCanPullUp and showFootView; it is null-checked
     * before each use.
     */
    private ViewGroup mLayoutFoot;
    private TextView  mTxtMore;
    private RelativeLayout  mLayoutHead;


    public RelativeLayout getHeadView(){
        return mLayoutHead;
    }

    public void setState(int state){
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHeadFoot(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeadFoot(context);
    }

    public PullableListView(Context context) {
        super(context);
        setHeadFoot(context);
    }

    private void setHeadFoot(Context context) {
    }

    public boolean canPullDown() {
        boolean flag = false;
        if (canPullDown) {
            // A count of 0 makes pulling allowed even though there are no children to measure.
            if (getCount() == 0) {
                flag = true;
            } else if (getFirstVisiblePosition() == 0 && getChildAt(0) != null
                    && getChildAt(0).getTop() >= 0) {
                flag = true;
            }
        }

        return flag;
    }

    public boolean canPullUp() {
        boolean flag = false;
        if (canPullUp) {
            if (getCount() == 0) {
                flag = true;
            } else if (getLastVisiblePosition() == (getCount() - 1)) {
                // 滑到底部后滑动view最后一个子View的底部
                // 如果此View的底部小于ListView的高度的话 则变为上拉
                if (getChildAt(
                        getLastVisiblePosition() - getFirstVisiblePosition()) != null
                        && getChildAt(
                                getLastVisiblePosition()
                                        - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) {
                    // The last row's bottom at or within the measured height means it is fully on
                    // screen, so pulling up is allowed.
                    flag = true;
                }
            }
        }

        return flag;
    }

    public void setCanPullUp(boolean canPullUp) {
        // The flag is stored before the null check, so it takes effect in canPullUp even when
        // there is no footer to toggle.
        this.canPullUp = canPullUp;
        if (mLayoutFoot == null) {
            return;
        }
        if (!this.canPullUp) {

            mLayoutFoot.setVisibility(View.GONE);
        } else {

            mLayoutFoot.setVisibility(View.VISIBLE);
        }
    }

    public void setCanPullDown(boolean canPullDown) {
        // Disabling makes canPullDown return false regardless of scroll position.
        this.canPullDown = canPullDown;
    }

    /**
     * 是否显示脚布局
     */
    public void showFootView(boolean isShow) {
        if (mLayoutFoot == null) {
            return;
        }
        if (!isShow) {

            mLayoutFoot.setVisibility(View.GONE);
        } else {

            mLayoutFoot.setVisibility(View.VISIBLE);
        }
    }

}
