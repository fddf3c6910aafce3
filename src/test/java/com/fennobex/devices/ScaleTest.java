/*
 * Runs the body-fat scale screens. DeviceTypeSelectActivity picks the scale type and opens
 * DeviceControlFatActivity, which scans and then either reads the weight straight from
 * advertisements or links the scale through WBYService or BLEService. connect() and connectXun()
 * build the bound service by hand, walk through the selection, and wait until the app has written
 * its first bytes to the scale. Each test then sends frames through BleStandIn and checks the
 * state text, the stored bmi and bodyFat records, and the curve screen started. The last tests
 * drop the link mid-measurement or before the result.
 */
package com.fennobex.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.bfMeasure.DeviceControlFatActivity;
import com.fennobex.main.bfMeasure.DeviceTypeSelectActivity;
import com.fennobex.main.bfMeasure.bleprofile.BLEService;
import com.fennobex.main.bfMeasure.wby.WBYService;
import com.fennobex.main.monitoringData.monitoringDataDetail.fat.CurveFatActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.CurveWeightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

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
        // Takes started intents off the queue until one names the screen. Taken intents are gone,
        // so a later call sees only activities started after it.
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
        // A registered LE scan callback means the screen is scanning.
        TestServer.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Bytes 13 and 14 hold 0x028A = 650, read as 65.0 kg. No GATT service is added, so the
        // weight comes from the scan record alone.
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
        // After storing, the screen moves on to the weight curve.
        TestServer.await(() -> started(a, CurveWeightActivity.class)); // on to the weight curve
    }

    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    /**
     * Indicate is included, so service() adds a CCCD to these characteristics.
     */
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY
            | BluetoothGattCharacteristic.PROPERTY_INDICATE;

    /** a GATT scale with the 0x1800 characteristics WBYManager reads first */
    private static BleStandIn gattScale(String name, String address, byte[] advertisement) {
        BleStandIn scale = new BleStandIn(name, address, advertisement)
                .service(BleStandIn.uuid16(0x1800), BleStandIn.uuid16(0x2A00), READ, BleStandIn.uuid16(0x2A01), READ,
                        BleStandIn.uuid16(0x2A02), READ, BleStandIn.uuid16(0x2A04), READ);
        // Each characteristic gets the one-byte value 1, so every read the app makes returns data.
        for (int id : new int[]{0x2A00, 0x2A01, 0x2A02, 0x2A04}) {
            scale.value(BleStandIn.uuid16(id), new byte[]{1});
        }
        return scale;
    }

    /** the WBYService that connect() bound the scale screen to */
    private WBYService wby;

    /** picks a scale type (height from the server), then the scale connects through WBYService */
    private DeviceControlFatActivity connect(int button, BleStandIn scale) {
        // This is the height the selection screen fetches; without it no measurement starts, as
        // noHeightYetNoMeasurement shows.
        session.user.profile.put("height", 172.0);
        Application app = RuntimeEnvironment.getApplication();
        // The created service's binder is registered, so the screen's bindService connects to this
        // instance, which the test can then inspect.
        wby = Robolectric.buildService(WBYService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WBYService.class),
                wby.onBind(new Intent()));
        DeviceTypeSelectActivity select = Robolectric.buildActivity(DeviceTypeSelectActivity.class).setup().get();
        select.findViewById(button).performClick();
        // The control screen opens only after the height comes back.
        TestServer.await(() -> shadowOf(select).peekNextStartedActivity() != null); // height from URL_USER_BMI
        DeviceControlFatActivity a = Session.next(select, DeviceControlFatActivity.class);
        TestServer.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        scale.advertise();
        // Robolectric records startService without running it, so the start intent is handed to
        // the service by hand with startId 1.
        wby.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The last write is the CCCD value 02 00, which turns indications on and ends the setup.
        TestServer.await(() -> scale.connected() && scale.lastWritten() != null
                && Arrays.equals(new byte[]{2, 0}, scale.lastWritten())); // indications on
        return a;
    }

    private static String shown(DeviceControlFatActivity a) {
        return ((TextView) a.findViewById(R.id.bluetooth_connnect_state_tv)).getText().toString();
    }

    @Test
    public void wolaiIcomonBodyFatStoredWithHeight() {
        BleStandIn scale = icomon("00:11:22:33:44:88",
                BleStandIn.bytes(0x0B, 0xFF, 0x26, 0x08, 0xAC, 0x02, 0x02, 0x8A, 0x00, 0x00, 0xCA, 0x56));
        DeviceControlFatActivity a = connect(R.id.woLaiBtn, scale);
        // the profile the scale reckons body fat for is the user's: a man of 30, 172 cm
        assertEquals(1, wby.getUserInfo().getSex());
        assertEquals(30f, wby.getUserInfo().getAge(), 1e-4);
        assertEquals(172f, wby.getUserInfo().getHeight(), 1e-4);

        // Byte 3 tags the reading: 0x00 is weight, 0x01 BMI, 0x02 body fat, and 0xFC the end. The
        // next two bytes are tenths: 0x028A = 650, 0x00E1 = 225, 0x00D7 = 215.
        scale.send(FFB2, BleStandIn.bytes(0xAC, 0x02, 0xFE, 0x00, 0x02, 0x8A, 0xCB, 0x55)); // weight 65.0
        scale.send(FFB2, BleStandIn.bytes(0xAC, 0x02, 0xFE, 0x01, 0x00, 0xE1, 0xCB, 0xAB)); // BMI 22.5
        scale.send(FFB2, BleStandIn.bytes(0xAC, 0x02, 0xFE, 0x02, 0x00, 0xD7, 0xCB, 0xA2)); // body fat 21.5
        scale.send(FFB2, BleStandIn.bytes(0xAC, 0x02, 0xFE, 0xFC, 0x00, 0x00, 0xCB, 0xC5)); // over
        // Records appear only after the end frame.
        TestServer.await(() -> !session.user.records("bmi").isEmpty());
        assertEquals(shown(a), true, shown(a).contains("体重：65.0kg") && shown(a).contains("体脂率：21.5%"));
        JSONObject fat = session.user.records("bodyFat").get(0);
        assertEquals(65.0, fat.getDoubleValue("weight"), 1e-4);
        assertEquals(21.5, fat.getDoubleValue("fatRate"), 1e-4);
        // The bmi record carries the height from the profile.
        assertEquals(172.0, session.user.records("bmi").get(0).getDoubleValue("height"), 1e-4);
        assertEquals(true, started(a, CurveFatActivity.class));
    }

    @Test
    public void tianshengBodyFatComputedFromImpedanceAndStored() {
        UUID weightChar = BleStandIn.uuid16(0x2A9C);
        BleStandIn scale = gattScale("Chipsea-BLE", "00:11:22:33:44:99", BleStandIn.bytes(0x02, 0x01, 0x06))
                .service(BleStandIn.uuid16(0x181B), weightChar, NOTIFY);
        DeviceControlFatActivity a = connect(R.id.tianShengBtn, scale);

        // 65.0 kg (low byte 0x8A), impedance 494.4 ohm; a man of 30, 172 cm
        scale.send(weightChar, BleStandIn.bytes(0x06, 0x03, 0, 0, 0, 0, 0, 0, 0, 0x50, 0x13, 0x8A, 0x02));
        TestServer.await(() -> !session.user.records("bodyFat").isEmpty());
        assertEquals(shown(a), true, shown(a).contains("体重：65.0kg"));
        JSONObject fat = session.user.records("bodyFat").get(0);
        assertEquals(65.0, fat.getDoubleValue("weight"), 1e-4);
        // The frame carries no fat rate; 15.5 is the app's own figure from impedance, weight and
        // the profile.
        assertEquals(15.5, fat.getDoubleValue("fatRate"), 1e-4);
    }

    private static final UUID FFE1 = BleStandIn.uuid16(0xFFE1);
    private static final UUID FFB2 = BleStandIn.uuid16(0xFFB2);

    /** an icomon scale, sending its frames on FFB2 of service FFB0 */
    private BleStandIn icomon(String address, byte[] advert) {
        // Adds FFB0 to gattScale's 0x1800 table, with FFB1 to write to and FFB2 to notify on.
        return gattScale("icomon", address, advert).service(BleStandIn.uuid16(0xFFB0), BleStandIn.uuid16(0xFFB1),
                BluetoothGattCharacteristic.PROPERTY_WRITE, FFB2, NOTIFY);
    }

    /** "wolai" with the Xun scale: found by name, linked through BLEService, sent the user frame after its System ID */
    private DeviceControlFatActivity connectXun(BleStandIn scale) {
        session.user.profile.put("height", 172.0);
        Application app = RuntimeEnvironment.getApplication();
        // BLEService, not WBYService, serves this scale; it is bound the same way.
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                service.onBind(new Intent()));
        DeviceTypeSelectActivity select = Robolectric.buildActivity(DeviceTypeSelectActivity.class).setup().get();
        select.findViewById(R.id.woLaiBtn).performClick();
        TestServer.await(() -> shadowOf(select).peekNextStartedActivity() != null);
        DeviceControlFatActivity a = Session.next(select, DeviceControlFatActivity.class);
        TestServer.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // No onStartCommand call here: the link runs through the bound BLEService.
        scale.advertise();
        // System ID 11..88, 172 cm -> 0x90, age 30, man
        byte[] user = BleStandIn.bytes(0x09, 0x0F, 0x02, 0xA5, 0x11, 0x22, 0x33, 0x66, 0x77, 0x88, 0x09, 0x90, 30, 1, 1);
        // Waits until the screen has connected, read the System ID, and written the user frame
        // built from it and the profile.
        TestServer.await(() -> scale.connected() && Arrays.equals(user, scale.lastWritten()));
        return a;
    }

    private static BleStandIn xunScale() {
        // 0x180A holds 0x2A23 with the eight System ID bytes, and FFE0 holds FFE1, which can be
        // read, written and notified.
        return new BleStandIn("Xun-A1", "00:11:22:33:44:AA", BleStandIn.bytes(0x02, 0x01, 0x06))
                .service(BleStandIn.uuid16(0x180A), BleStandIn.uuid16(0x2A23), READ)
                .service(BleStandIn.uuid16(0xFFE0), FFE1, READ | NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE)
                .value(BleStandIn.uuid16(0x2A23), BleStandIn.bytes(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88))
                .value(FFE1, new byte[]{0});
    }

    @Test
    public void wolaiXunBodyFatStored() {
        BleStandIn scale = xunScale();
        DeviceControlFatActivity a = connectXun(scale);
        assertEquals("请光脚站上去,让数据更准确", shown(a));

        // 65.0 kg, body fat 21.5 %, water 52.5 %; then muscle 48.0, bone 2.8, BMR 1500, visceral fat 8
        scale.send(FFE1, BleStandIn.bytes(0x08, 0x11, 0x02, 0xB1, 0x02, 0x01, 0, 0, 0, 0, 0, 0x02, 0x8A, 0x00, 0xD7, 0x02, 0x0D));
        // The app must answer the first frame with this write before the second frame is sent.
        TestServer.await(() -> Arrays.equals(BleStandIn.bytes(0x09, 0x05, 0x02, 0xB1, 0x01), scale.lastWritten()));
        // Fields of the second frame include 0x01E0 = 480 and 0x05DC = 1500.
        scale.send(FFE1, BleStandIn.bytes(0x08, 0x12, 0x02, 0xB1, 0x02, 0x02, 0, 0x01, 0xE0, 0x1C, 0x05, 0xDC, 0, 0xC8, 8, 30, 0, 0));
        TestServer.await(() -> !session.user.records("bmi").isEmpty());
        JSONObject fat = session.user.records("bodyFat").get(0);
        assertEquals(65.0, fat.getDoubleValue("weight"), 1e-4);
        assertEquals(21.5, fat.getDoubleValue("fatRate"), 1e-4);
        assertEquals(1500.0, fat.getDoubleValue("basalMet"), 1e-4);
        assertEquals(8.0, fat.getDoubleValue("visceralLevel"), 1e-4);
        assertEquals(172.0, session.user.records("bmi").get(0).getDoubleValue("height"), 1e-4);
        // started() sees only activities started since the earlier calls drained the queue.
        assertTrue(started(a, CurveFatActivity.class));
    }

    @Test
    public void noHeightYetNoMeasurement() {
        // No height is set in the user's profile here, unlike in connect().
        DeviceTypeSelectActivity select = Robolectric.buildActivity(DeviceTypeSelectActivity.class).setup().get();
        select.findViewById(R.id.woLaiBtn).performClick();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您尚未录入身高信息，无法进行体脂监测", ShadowToast.getTextOfLatestToast());
        // The toast stops the flow, so no screen was started.
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    /** the scale goes away mid-measurement: the screen says so, the link is let go, nothing is stored */
    @Test
    public void xunScaleLostMidMeasurement() {
        BleStandIn xun = xunScale();
        DeviceControlFatActivity a = connectXun(xun);
        // A short frame tagged 0x07, carrying a weight but no result.
        xun.send(FFE1, BleStandIn.bytes(0x08, 0x07, 0, 0, 0, 0x02, 0x8A));
        ShadowLooper.idleMainLooper();
        assertEquals("正在测量中，请保持站姿待数值稳定", shown(a));
        xun.drop();
        ShadowLooper.idleMainLooper();
        assertEquals("未连接", shown(a));
        // The screen's service connection was unbound after the loss.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(a.conn));
        assertTrue(session.user.records("bodyFat").isEmpty() && session.user.records("bmi").isEmpty());
    }

    /** the scale goes away before its result and comes back: it is found and linked again, its result stored */
    @Test
    public void icomonScaleBackAfterLossStored() {
        BleStandIn icomon = icomon("00:11:22:33:44:CC", BleStandIn.bytes(0x02, 0x01, 0x06));
        DeviceControlFatActivity a = connect(R.id.woLaiBtn, icomon);
        icomon.drop();
        ShadowLooper.idleMainLooper();
        assertEquals("未连接", shown(a));
        Application app = RuntimeEnvironment.getApplication();
        // Drains the starts queued by earlier scans, so the next one found comes from the
        // advertisement below.
        while (shadowOf(app).getNextStartedService() != null) { // one link, whatever the scans saw
        }
        TestServer.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        icomon.advertise();
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue("scale not linked again", start != null);
        // startId 2 marks the second start of the same service.
        wby.onStartCommand(start, 0, 2);
        // A written CCCD value means the new link has set up indications.
        TestServer.await(() -> icomon.connected() && icomon.lastWritten() != null); // indications on
        icomon.send(FFB2, BleStandIn.bytes(0xAC, 0x02, 0xFE, 0x00, 0x02, 0x8A, 0xCB, 0x55)); // weight 65.0
        icomon.send(FFB2, BleStandIn.bytes(0xAC, 0x02, 0xFE, 0xFC, 0x00, 0x00, 0xCB, 0xC5)); // over
        TestServer.await(() -> !session.user.records("bmi").isEmpty());
        // A weight and the end frame are enough for a bmi record; no fat frame is needed.
        assertEquals(65.0, session.user.records("bmi").get(0).getDoubleValue("weight"), 1e-4);
    }

    @Test
    public void icomonScaleLostMidMeasurement() {
        BleStandIn icomon = icomon("00:11:22:33:44:BB", BleStandIn.bytes(0x02, 0x01, 0x06));
        DeviceControlFatActivity b = connect(R.id.woLaiBtn, icomon);
        // Without the end frame, nothing is stored before the drop.
        icomon.send(FFB2, BleStandIn.bytes(0xAC, 0x02, 0xFE, 0x00, 0x02, 0x8A, 0xCB, 0x55)); // weight 65.0, not over
        icomon.drop();
        ShadowLooper.idleMainLooper();
        assertEquals("未连接", shown(b));
        assertTrue(session.user.records("bodyFat").isEmpty() && session.user.records("bmi").isEmpty());
    }
}
