/*
 * Pager adapter over a fixed list of prebuilt views. Each page is the view at the same position:
 * it is added to the pager when instantiated and removed when destroyed. Because the view itself
 * is returned as the page key, isViewFromObject can match by identity.
 */
package com.belbetra.cm.ui.search.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPageAdapter  extends PagerAdapter{
    private ArrayList<View> viewPagelLst = new ArrayList<View>();
    private Context mCtx = null;
    public ViewPageAdapter(Context ctx, ArrayList<View> list){
        mCtx = ctx;
        viewPagelLst = list;
    }
    
    @Override
    public Object instantiateItem(View container, int position) {
        View view = null;
        // The same view object is added again each time its page is instantiated, so it must have
        // been removed from the pager before that.
        view = viewPagelLst.get(position);
        ((ViewPager)container).addView(view);
        return view;
    }
    
    @Override
    public void destroyItem(View container, int position, Object object) {
        // The position is reduced modulo the list size before lookup, e.g. position 5 with 3 views
        // removes view 2.
        int count =  viewPagelLst.size();
        ((ViewPager)container).removeView(viewPagelLst.get(position%count));
    }
    
    @Override
    public int getCount() {
        return viewPagelLst.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
