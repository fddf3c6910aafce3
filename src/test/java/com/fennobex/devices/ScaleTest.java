package com.fennobex.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.bfMeasure.DeviceControlFatActivity;
import com.fennobex.main.bfMeasure.DeviceTypeSelectActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.CurveWeightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The body-fat scales, picked on the scale-type screen: the weight shown and stored. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

    private Session session;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        session = new Session();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private static boolean started(android.app.Activity a, Class<?> screen) {
        for (android.content.Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wenkangWeightFromAdvertisementStored() {
        DeviceTypeSelectActivity select = Robolectric.buildActivity(DeviceTypeSelectActivity.class).setup().get();
        select.findViewById(R.id.wkWeight).performClick();
        DeviceControlFatActivity a = Session.next(select, DeviceControlFatActivity.class);
        TestServer.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());

        byte[] rec = new byte[20]; // 65.0 kg, stable
        rec[13] = 0x02;
        rec[14] = (byte) 0x8A;
        rec[17] = (byte) 0xAA;
        BleStandIn scale = new BleStandIn("EQi-99", "00:11:22:33:44:77", rec);
        scale.advertise();
        scale.advertise();
        ShadowLooper.idleMainLooper();
        assertEquals("测量完成", ((TextView) a.findViewById(R.id.bluetooth_connnect_state_tv)).getText().toString());

        TestServer.await(() -> !session.user.records("bmi").isEmpty());
        JSONObject stored = session.user.records("bmi").get(0);
        assertEquals(65.0, stored.getDoubleValue("weight"), 1e-4);
        TestServer.await(() -> started(a, CurveWeightActivity.class)); // on to the weight curve
    }
}
