/*
 * Checks the remaining-time text that setAccreditInfoUtil builds for an expiry.
 */
package com.belbetra.hy.ui.accredit.mode;

import static org.junit.Assert.assertEquals;

import com.belbetra.ols.env.device.CldKDeviceAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldAccreditQueryCarUtilTest {
    /**
     * The expiry is the current server time plus the given offset, so a negative offset means
     * already expired.
     */
    static String left(long seconds) {
        return CldAccreditQueryCarUtil.setAccreditInfoUtil(CldKDeviceAPI.getSvrTime() + seconds);
    }

    @Test
    public void timeLeftIsShownInTheBandsTheListUses() {
        // The extra 30 seconds keep each expiry above its band's edge while the clock moves on.
        // Below a day the text carries an hour or minute unit, and an expired time gives "0".
        assertEquals("10", left(30 * 86400L));
        assertEquals("6", left(4 * 86400L + 30));
        assertEquals("2", left(86400L + 30));
        assertEquals("5小时", left(5 * 3600L + 30));
        assertEquals("30分钟", left(30 * 60L + 30));
        assertEquals("0", left(-600));
    }
}
