/*
 * Robolectric test that CldJVDownloadService downloads three HUD voice data files into the C730
 * folder of the app path. Each must match byte for byte the file of the same name held by
 * CldOlsData, and the service must record final status 3.
 */
package com.belbetra.cm.misc.hud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.base.CldOlsData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldJVDownloadServiceTest {

    @Test
    public void downloadsTheHudVoiceDataIntoItsFolder() throws Exception {
        NaviHarness.init();
        CldJVDownloadService jv = (CldJVDownloadService) NaviHarness.bindable(
                new Intent(RuntimeEnvironment.getApplication(), CldJVDownloadService.class));
        // none of the data yet: no file kept, no download listed (an earlier test may have left both)
        File last = new File(CldNvBaseEnv.getAppPath(), "C730/JVS_3828J0R.CLD");
        // Deleting the last file and database rows 1 to 3 makes the service start from nothing.
        last.delete();
        for (int id = 1; id <= 3; id++) {
            CldHudSqlHelper.getInstance().delete(id);
        }
        jv.startJvDLTask();
        // The last of the three files marks the end. Polling runs up to 300 rounds of a 20 ms
        // sleep and a harness idle, stopping once the file exists.
        for (int i = 0; i < 300 && !last.exists(); i++) {
            Thread.sleep(20);
            NaviHarness.idle(20);
        }
        for (String name : new String[] { "3828J0R_3826J0P.CDT", "3828J0R_3826J0P.CDX", "JVS_3828J0R.CLD" }) {
            // Each local file is compared with its source under files/linshi/JVP/3828J0R/C730/.
            assertArrayEquals(CldOlsData.open("files/linshi/JVP/3828J0R/C730/" + name).readAllBytes(),
                    Files.readAllBytes(new File(CldNvBaseEnv.getAppPath(), "C730/" + name).toPath()));
        }
        assertEquals(3, CldHudUtils.getLastJvDLStatus());
    }
}
