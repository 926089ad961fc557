/*
 * Checks CldGuideUtils text for the next turn and for remaining time and distance. turnAhead()
 * builds a guidance info with one turn at a given distance and direction-name flag, and 500 m more
 * to the end. The texts change between kilometres and metres and between heading toward and
 * entering the named place.
 */
package com.belbetra.cm.ui.navi.util;

import static org.junit.Assert.assertEquals;

import com.belbetra.hy.frame.NaviHarness;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldGuideUtilsTest {

    /**
     * Sets one pin, reached via ucNumber = 1, and the total left to 500 m beyond the turn.
     */
    private static HPGDInfo turnAhead(int metres, int directionName) {
        HPGDInfo info = new HPGDInfo();
        info.lRemDistance = metres + 500;
        info.getJv().ucNumber = 1;
        HPGDPinInfo pin = info.getJv().getPinInfo(0);
        pin.lRemLength = metres;
        pin.uiName1 = "西山加油站";
        pin.blDirectionName = directionName;
        return info;
    }

    @Test
    public void nextTurnTextsFollowTheDistanceToIt() throws Exception {
        // Only the next-turn texts need home opened first; the time and distance test below runs
        // without it.
        NaviHarness.openHome();
        // 12345 m is shown as 12.3 km, and the enter tip then reads "沿".
        assertEquals("行驶  12.3 公里", CldGuideUtils.getNextRoadDis(turnAhead(12345, 1)));
        assertEquals("沿", CldGuideUtils.getNextEnterTip(turnAhead(12345, 1)));
        // 850 m stays in metres; with flag 1 the name reads "往 … 方向".
        assertEquals("850 米后", CldGuideUtils.getNextRoadDis(turnAhead(850, 1)));
        assertEquals("往 西山加油站 方向", CldGuideUtils.getNextRoadName(turnAhead(850, 1), false));
        // A turn 0 m away is shown as "1 米后", and flag 0 gives "进入 …".
        assertEquals("1 米后", CldGuideUtils.getNextRoadDis(turnAhead(0, 0)));
        assertEquals("进入 西山加油站", CldGuideUtils.getNextRoadName(turnAhead(0, 0), false));
    }

    @Test
    public void remainingDistanceAndTimeTexts() {
        // 3725 s is 1 h 2 min 5 s, which shows as "1小时 2分钟"; 7200 s shows hours only, and 30 s
        // shows as one minute.
        assertEquals("1小时 2分钟", CldGuideUtils.formatTime_guide(3725));
        assertEquals("2小时", CldGuideUtils.formatTime_guide(7200));
        assertEquals("1 分钟", CldGuideUtils.formatTime_guide(30));
        HPDefine.HPLongResult metres = new HPDefine.HPLongResult();
        metres.setData(850);
        // The first argument is null here; only the long result is read, as 850 m, or as 12.3 km
        // for 12345 m.
        assertEquals("剩 850 米", CldGuideUtils.getFormatRemainDis(null, metres));
        metres.setData(12345);
        assertEquals("剩 12.3 公里", CldGuideUtils.getFormatRemainDis(null, metres));
    }
}
