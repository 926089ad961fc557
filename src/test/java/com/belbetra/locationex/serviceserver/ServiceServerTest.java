/*
 * Drives the location service end to end as another app would. Robolectric shadows fake the
 * phone's GSM cell and Wi-Fi access point. The test binds the service by explicit component, asks
 * for position updates through a callback and checks the JSON that comes back. It then asks the
 * service to pack and send its log and checks the newest upload recorded by CldOlsServer for the
 * cell entry. The binder proxy and the received location live in fields because callbacks set
 * both.
 */
package com.belbetra.locationex.serviceserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.env.base.CldOlsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ServiceServerTest {
    /**
     * Set only inside onServiceConnected, so it stays null until the main looper has run after
     * bindService.
     */
    private IServiceServer server;
    /**
     * Volatile because the callback may set it off the test thread while waitFor polls it; null
     * means no answer has arrived yet.
     */
    private volatile String location;

    @Test
    public void anotherAppGetsThePositionAndTheCollectedLogIsUploaded() throws Exception {
        NaviHarness.init();
        NaviHarness.network(true, false);
        // the phone: on a GSM cell and connected to an access point the location service knows
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(9527, 4242);
        shadowOf(tm).setCellLocation(cell);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setBSSID("a4:56:02:11:22:33");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);

        // another app binds the service by its name, as the service's interface describes
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), ServiceServer.class.getName()));
        // The same intent is passed to NaviHarness.bindable before bindService. NaviHarness.idle
        // must then run before server is used, since only the connection callback assigns it.
        NaviHarness.bindable(intent);
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                server = IServiceServer.Stub.asInterface(binder);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        NaviHarness.idle();
        ICallBack callBack = new ICallBack.Stub() {
            public void onLocationChanged(String loc) {
                location = loc;
            }
        };
        server.requestUpdates(1000, callBack);
        NaviHarness.waitFor(() -> location != null);
        JSONObject loc = new JSONObject(location);
        assertEquals("network", loc.getString("provider"));
        assertEquals(114.057868, loc.getDouble("longitude"), 1e-6);
        assertEquals(22.543099, loc.getDouble("latitude"), 1e-6);
        assertEquals("440304", loc.getString("adcode"));
        assertEquals("深圳市", loc.getString("citycode"));
        assertEquals("福中三路市民中心", loc.getString("desc"));
        server.removeUpdates(callBack);

        // Counting uploads first lets the wait below detect a new one. get(before) then picks the
        // first upload made after this point, even if earlier tests left others.
        int before = CldOlsServer.getUploads().size();
        server.upZip(true);
        NaviHarness.startServices();
        NaviHarness.waitFor(() -> CldOlsServer.getUploads().size() > before);
        String log = new String(CldOlsServer.getUploads().get(before), "UTF-8");
        // The operator string 46000 set above is expected split as 460|00, followed by LAC 9527
        // and CID 4242 from the faked cell.
        assertTrue(log, log.contains("\"gsm\":[\"460|00|9527|4242|"));
    }
}
