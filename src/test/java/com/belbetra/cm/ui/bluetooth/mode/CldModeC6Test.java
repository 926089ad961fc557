/*
 * Robolectric tests of the Bluetooth networking mode C6. The first test opens C6 with auto start,
 * feeds a found device into the scan and connects it. It then works the socket held by
 * CldBTManager's adapter: it writes an account request and reads the account answer, then writes a
 * HUD Wi-Fi packet and a connect answer in one write and checks that the device's JV version and
 * name are stored. The second test prepares a half-done download table and opens C6. It checks
 * that the bound download service finishes the files, toasts the end, and is unbound when C6 is
 * left.
 */
package com.belbetra.cm.ui.bluetooth.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.bt.CldBTManager;
import com.belbetra.cm.misc.bt.ProtocalData;
import com.belbetra.cm.misc.hud.CldHudSqlHelper;
import com.belbetra.cm.misc.hud.CldHudUtils;
import com.belbetra.cm.misc.hud.CldJVDownloadService;
import com.belbetra.cm.misc.hud.HudProtocol;
import com.belbetra.cm.misc.hud.HudProtocolData;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CldModeC6Test {
    /**
     * Address given to the remote device, and also the key of the adapter's socket map read later.
     */
    private static final String ADDR = "00:11:22:33:44:55";

    private static String text(String name) {
        // Text of the named label inside a row of the lstList list.
        return ((TextView) NaviHarness.inList("lstList", name).getObject()).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times with a 50 ms sleep and a harness idle each round. It returns
        // without failing when time runs out, leaving the assertions that follow to catch it.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            NaviHarness.idle();
        }
    }

    /** The car's device as the Bluetooth radio reports it: found during the scan the app started. */
    private static void deviceInRange(String name) {
        // ACTION_FOUND carries the named device. The ACTION_DISCOVERY_FINISHED broadcast then ends
        // the scan the app started.
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
        shadowOf(d).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_NAME, name));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Test
    public void connectsTheCarDeviceAndAnswersItsRequestWithTheAccount() throws Exception {
        NaviHarness.openHome();
        CldKAccountAPI.getInstance().login("driver01", "drive123"); // as the login screen does
        NaviHarness.idle();
        NaviHarness.bindable(new Intent(RuntimeEnvironment.getApplication(), CldJVDownloadService.class));
        // With AUTO_START, C6 switches Bluetooth networking on by itself. The button first reads
        // 开启蓝牙联网 and, after 2000 of idle, reads 关闭蓝牙联网.
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeC6.class).putExtra(CldModeC6.AUTO_START, true));
        assertEquals("开启蓝牙联网", ((TextView) NaviHarness.widget("btnConfirm").getObject()).getText().toString());
        NaviHarness.idle(2000);
        assertEquals("关闭蓝牙联网", ((TextView) NaviHarness.widget("btnConfirm").getObject()).getText().toString());
        NaviHarness.startServices();
        Thread.sleep(2500);
        // The device is reported only after services are started and a 2.5 s wait.
        deviceInRange("K380-HUD");
        waitFor(() -> NaviHarness.inList("lstList", "lblModels") != null);
        assertEquals("K380-HUD", text("lblModels"));
        // Tapping the found row's connection button must move the device into the connected row,
        // which carries lblModels1 and lblConnected.
        NaviHarness.tap(NaviHarness.inList("lstList", "btnConnection").getObject());
        waitFor(() -> "K380-HUD".equals(text("lblModels1")));
        assertEquals("已连接", text("lblConnected"));

        // the device asks for the account (request type 102), the app answers with it (type 103)
        Object adapter = ReflectionHelpers.getField(CldBTManager.getInstance(), "mAdapter");
        // The socket is taken from the private mSockets map of CldBTManager's private mAdapter,
        // keyed by the device address.
        BluetoothSocket socket = ((Map<String, BluetoothSocket>) ReflectionHelpers.getField(adapter, "mSockets")).get(ADDR);
        // The request is a protocol head and a packet head of type 102 with an empty payload.
        shadowOf(socket).getInputStreamFeeder().write(concat(ProtocalData.getProtocalHeadData(0, 0),
                ProtocalData.getDataPakHeadData(0, (short) 102)));
        InputStream out = shadowOf(socket).getOutputStreamSink();
        // 24 bytes come before the account and 104 follow. The loop reads again until the buffer
        // is full, because one read may return fewer bytes.
        byte[] answer = new byte[24 + 104];
        for (int n = 0; n < answer.length;) {
            n += out.read(answer, n, answer.length - n);
        }
        ProtocalData.ProtocalHead head = new ProtocalData.ProtocalHead();
        head.setData(answer);
        ProtocalData.DataPakHead pak = new ProtocalData.DataPakHead();
        pak.setData(answer);
        assertEquals("KBT", head.getDataFlag());
        assertEquals(103, pak.getDataType());
        // The account name starts at byte 24, read as 32 GB2312 bytes with the padding trimmed; it
        // is the name logged in above.
        assertEquals("driver01", new String(answer, 24, 32, "GB2312").trim());

        // the head-up display sends its Wi-Fi info and its connection answer in one go: the
        // answer's JV data version, name and type are kept
        byte[] device = concat(concat(new byte[] { 3, 0, 0, 0 }, Arrays.copyOf("3828J0R".getBytes(), 8)),
                Arrays.copyOf("C730".getBytes(), 32));
        // Both frames arrive in one write, so the reader has to split them by the lengths in their
        // heads to reach the connect answer.
        shadowOf(socket).getInputStreamFeeder().write(concat(hudFrame(HudProtocol.DataPakType.EREC_WIFI, new byte[64]),
                hudFrame(HudProtocol.DataPakType.ERES_CONN, device)));
        // Waits for the stored name, then checks the version stored with it.
        NaviHarness.waitFor(() -> "C730".equals(CldHudUtils.getDownloadJvVer("hud_dev_name")));
        assertEquals("3828J0R", CldHudUtils.getDownloadJvVer("hud_local_jv_version"));
    }

    private static byte[] hudFrame(int type, byte[] payload) {
        // Same frame layout as the parser test: protocol head and packet head, both built from the
        // payload length, then the payload.
        return concat(concat(HudProtocolData.getProtocolHeadData(payload.length, 0),
                HudProtocolData.getDataPakHeadData(payload.length, (short) type)), payload);
    }

    /** C6 binds the HUD data service: on Wi-Fi it takes up the JV data download a closed app left running, and hears its end. */
    @Test
    public void bindsTheHudDataServiceWhichResumesTheDownload() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(true, false);
        NaviHarness.bindable(new Intent(RuntimeEnvironment.getApplication(), CldJVDownloadService.class));
        CldHudSqlHelper db = CldHudSqlHelper.getInstance();
        // The three file rows are added only when the table is empty, so rows left by an earlier
        // test are reused.
        if (db.isTabEmpty()) {
            for (String f : new String[] { "3828J0R_3826J0P.CDT", "3828J0R_3826J0P.CDX", "JVS_3828J0R.CLD" }) {
                db.add(f);
            }
        }
        // Row 1 gets status 1 and rows 2 and 3 get 0; C6's bound service resumes the download from
        // this state.
        db.updateStatus(1, 1);
        db.updateStatus(2, 0);
        db.updateStatus(3, 0);
        File last = new File(CldNvBaseEnv.getAppPath(), "C730/JVS_3828J0R.CLD");
        // Deleting the last file makes its reappearance the sign that the resumed download ran to
        // the end.
        last.delete();
        Object c6 = NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeC6.class));
        NaviHarness.waitFor(() -> last.exists());
        // The same final status the service test expects after a full download.
        assertEquals(3, CldHudUtils.getLastJvDLStatus());
        // the service's end of download reaches C6
        NaviHarness.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // and lets it go when it ends
        NaviHarness.click("btnLeft");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .contains(ReflectionHelpers.getField(c6, "serviceConnection")));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // A new array holding a's bytes and then b's; neither input is changed.
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
