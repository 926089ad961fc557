/*
 * Opens CldTipsActivity directly with a chosen is_set_param value and checks what starts next.
 * With 0 and no stored truck size, moving the pager to page 1 starts CldModeY1_S, which is read
 * from Robolectric's record of started activities. With 1 and height, width and weight stored in
 * CldSetting, home (mode A) opens and the tips are finishing.
 */
package com.belbetra.hy.ui.startup.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start tips, opened as the logo screen opens them (extra is_set_param). */
@RunWith(RobolectricTestRunner.class)
public class CldTipsActivityTest {

    private static CldTipsActivity openTips(int isSetParam) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CldTipsActivity.class);
        intent.putExtra("is_set_param", isSetParam);
        // setup() takes the activity through creation to resumed and visible before it is
        // returned, so the pager exists when the test turns it.
        return Robolectric.buildActivity(CldTipsActivity.class, intent).setup().get();
    }

    @Test
    public void pastTheTipsWithoutTruckParametersAsksForThem() throws Exception {
        NaviHarness.init();
        CldTipsActivity tips = openTips(0);
        ((ViewPager) tips.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The page change only has an effect once the main looper runs, so the idle must come
        // before the started activity is read.
        NaviHarness.idle();
        assertEquals(CldModeY1_S.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippedTipsWithTruckParametersOpenHome() throws Exception {
        NaviHarness.init();
        // All three truck sizes are stored before the tips open; the first test leaves them unset
        // and gets the parameter screen instead of home.
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_HEIGHTNAME_TWIN, 4.2f);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WIDTHNAME_TWIN, 2.5f);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WEIGHTNAME_TWIN, 18f);
        CldTipsActivity tips = openTips(1);
        NaviHarness.launchStarted();
        assertEquals("A", NaviHarness.modeName());
        assertEquals(true, tips.isFinishing());
    }
}
