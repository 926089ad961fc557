package com.belbetra.cm.ui.startup.mode;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.nv.h.R;

/**
 * The start tips: swiping past the last tips page calls onScrolledLast. A mode activity, so that
 * the project's subclass can create the next mode from here.
 */
public abstract class CldTipsBaseActivity extends BaseHFModeActivity {

    /** Number of tips pages; one blank page follows them. */
    private static final int TIPS_PAGES = 1;

    /** Called when the user swipes past the last tips page. */
    protected abstract void onScrolledLast();

    /** Called once the tips are shown. */
    protected abstract void onScrollInit();

    @Override
    protected boolean onInit() {
        boolean ret = super.onInit();
        setContentView(R.layout.tips_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TIPS_PAGES + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = position < TIPS_PAGES ? getLayoutInflater().inflate(R.layout.tips_item,
                        container, false) : new View(CldTipsBaseActivity.this);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == TIPS_PAGES) {
                    onScrolledLast();
                }
            }
        });
        onScrollInit();
        return ret;
    }
}
