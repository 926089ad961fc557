/*
 * Checks search along the route from route options mode F31. On a Beijing drive with no gas
 * station along it, a dialog proposes searching nearby, and confirming leads back to A2. On a
 * Shenzhen drive whose via point is a station, the gas search marks that station first.
 */
package com.belbetra.hy.ui.route.mode;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.List;

import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CldModeF31Test {

    @Test
    public void noStationAlongTheRouteOffersOnesNearTheCar() throws Exception {
        // The searched position puts the car in Beijing, away from any station along the drive.
        NaviHarness.searchHome(39.9730, 116.4887);
        NaviHarness.planDrive("东坝中路停车场", null, "北城医院");
        NaviHarness.click("btnFoundWay");
        assertEquals("F31", NaviHarness.modeName());
        NaviHarness.click("btnGas");
        NaviHarness.settle();
        // The dialog's message is read from alert_dlg_content of the latest dialog.
        assertEquals("没有在沿途搜索到结果，试试搜周边吧",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dlg_content)).getText().toString());
        NaviHarness.confirm();
        NaviHarness.leave("F31");
        assertEquals("A2", NaviHarness.modeName());
    }

    @Test
    public void stationOnTheRouteIsFoundAlongIt() throws Exception {
        NaviHarness.searchHome(22.5431, 114.0579);
        NaviHarness.planDrive("福田中心停车场", "Lianhua Filling Station", "南山加油站");
        NaviHarness.click("btnFoundWay");
        assertEquals("F31", NaviHarness.modeName());
        NaviHarness.click("btnGas");
        NaviHarness.leave("F31");
        assertEquals("A2", NaviHarness.modeName());
        // Marks of the gas search type: the first one's data is a CldPoiInfo named after the via
        // point.
        List<Overlay> found = CldNRPoiSearchUtil.getMapMarkLst(CldNRPoiSearchUtil.NR_SEARCH_TYPE.NR_GAS);
        assertEquals("Lianhua Filling Station", ((CldSearchSpec.CldPoiInfo) found.get(0).getDataEx()).name);
    }
}
