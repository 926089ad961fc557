/*
 * Checks that settings and the planned-destination history survive a simulated process restart.
 * restart drops the platform's shared-preferences cache and the program's singletons, so the next
 * reads come from disk. The first test also resets the engine's voice and map settings, so only
 * loadDefaultData can bring the stored values back. The second test reuses CldRouteTest.plan to
 * add a destination.
 */
package com.belbetra.nv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.frame.CldNvBaseManager;
import com.belbetra.nv.route.CldRouteTest;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldNvSettingTest {
    /** A process restart: preferences are read again from their file, the program's caches are gone. */
    public static void restart() throws Exception {
        // Clearing this static cache in ContextImpl by reflection makes the next preferences
        // lookup load the file again, as a new process would.
        Field prefs = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        prefs.setAccessible(true);
        prefs.set(null, null);
        CldSetting.init();
        CldKclanSetting.uninit();
        // Nulling the singleton field makes the next getInstance build a new object that reads its
        // stored history.
        Field dest = CldCloudDestination.class.getDeclaredField("mInstance");
        dest.setAccessible(true);
        dest.set(null, null);
    }

    @Test
    public void settingsAreKeptAcrossARestartAndReachTheEngine() throws Exception {
        CldSetting.init();
        CldNvSetting.setHighWayLimitSpeed(100);
        CldNvSetting.setMute(true);
        CldMapSetting.setMapRenderMode(2);
        CldKclanSetting.setViewTmcOpen(true);
        restart();
        // Overwriting engine settings with fresh defaults means the uiHighWay and eRenderMode
        // checks below pass only if loadDefaultData pushed the stored values back.
        CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().setVoiceSettings(new HPGuidanceAPI.HPGDVoiceSettings());
        CldNvBaseEnv.getHpSysEnv().getMapView().setUserSettings(new HPMapAPI.HPMapUserSettings());
        CldNvBaseManager.getInstance().loadDefaultData();
        assertEquals(100, CldNvSetting.getHighWayLimitSpeed());
        assertTrue(CldNvSetting.isMute());
        assertTrue(CldKclanSetting.isViewTmcOpen());
        HPGuidanceAPI.HPGDVoiceSettings vs = new HPGuidanceAPI.HPGDVoiceSettings();
        CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getVoiceSettings(vs);
        assertEquals(100, vs.uiHighWay);
        HPMapAPI.HPMapUserSettings us = new HPMapAPI.HPMapUserSettings();
        CldNvBaseEnv.getHpSysEnv().getMapView().getUserSettings(us);
        assertEquals(2, us.eRenderMode);
    }

    @Test
    public void plannedDestinationsAreKeptAndDeleted() throws Exception {
        restart();
        // Starts from the initial history, so the single entry expected after planning is the one
        // this plan adds.
        CldCloudDestination.getInstance().recoverInitial();
        assertEquals(0, CldRouteTest.plan(CldRouteTest.pos("A", 116.40, 39.90), CldRouteTest.pos("Depot", 116.40, 39.92)));
        restart();
        List<HPHistoryPositionItem> history = CldCloudDestination.getInstance().getDesitinationHistoryList();
        assertEquals(1, history.size());
        assertEquals("Depot", history.get(0).uiName);
        assertEquals(0, CldCloudDestination.getInstance().deleteHistoryDesitinaiton(history.get(0)));
        // This final restart shows the deletion was stored, not only removed from the object in
        // memory.
        restart();
        assertTrue(CldCloudDestination.getInstance().getDesitinationHistoryList().isEmpty());
    }
}
