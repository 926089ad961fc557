package com.belbetra.cm.ui.bluetooth.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.bt.CldBTManager;
import com.belbetra.cm.misc.bt.ProtocalData;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.module.account.CldKAccountAPI;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CldModeC6Test {
    private static final String ADDR = "00:11:22:33:44:55";

    private static String text(String name) {
        return ((TextView) NaviHarness.inList("lstList", name).getObject()).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            NaviHarness.idle();
        }
    }

    /** The car's device as the Bluetooth radio reports it: found during the scan the app started. */
    private static void deviceInRange(String name) {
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
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeC6.class).putExtra(CldModeC6.AUTO_START, true));
        assertEquals("开启蓝牙联网", ((TextView) NaviHarness.widget("btnConfirm").getObject()).getText().toString());
        NaviHarness.idle(2000);
        assertEquals("关闭蓝牙联网", ((TextView) NaviHarness.widget("btnConfirm").getObject()).getText().toString());
        NaviHarness.startServices();
        Thread.sleep(2500);
        deviceInRange("K380-HUD");
        waitFor(() -> NaviHarness.inList("lstList", "lblModels") != null);
        assertEquals("K380-HUD", text("lblModels"));
        NaviHarness.tap(NaviHarness.inList("lstList", "btnConnection").getObject());
        waitFor(() -> "K380-HUD".equals(text("lblModels1")));
        assertEquals("已连接", text("lblConnected"));

        // the device asks for the account (request type 102), the app answers with it (type 103)
        Object adapter = ReflectionHelpers.getField(CldBTManager.getInstance(), "mAdapter");
        BluetoothSocket socket = ((Map<String, BluetoothSocket>) ReflectionHelpers.getField(adapter, "mSockets")).get(ADDR);
        shadowOf(socket).getInputStreamFeeder().write(concat(ProtocalData.getProtocalHeadData(0, 0),
                ProtocalData.getDataPakHeadData(0, (short) 102)));
        InputStream out = shadowOf(socket).getOutputStreamSink();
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
        assertEquals("driver01", new String(answer, 24, 32, "GB2312").trim());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
