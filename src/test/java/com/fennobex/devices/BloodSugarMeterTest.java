/*
 * Runs the glucose screen against a BleStandIn meter. readingOf62Shown connects through an
 * advertisement of the glucose service, sends one measurement, and follows the state text from
 * waiting to measured to uploaded. meterRulesAndErrors covers a refused Bluetooth request, a
 * device without the service, and a meter lost before it sends. Each step waits on the state line
 * tv_bs_state.
 */
package com.fennobex.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.bsMeasure.BloodTestBleFirstActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

/** The BLE glucose meter (service 0x1808, measurement 0x2A18): its reading shown and stored. */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarMeterTest {

    /**
     * 0x1808 and 0x2A18 are placed in the Bluetooth base UUID.
     */
    private static final UUID GLUCOSE = BleStandIn.uuid16(0x1808);
    private static final UUID MEASUREMENT = BleStandIn.uuid16(0x2A18);
    /** flags, type-and-length of "complete list of 16-bit services: 0x1808" */
    private static final byte[] ADVERTISES_GLUCOSE = BleStandIn.bytes(0x02, 0x01, 0x06, 0x03, 0x03, 0x08, 0x18);

    private Session session;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        session = new Session();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void readingOf62Shown() {
        BleStandIn meter = new BleStandIn("Meter", "00:11:22:33:44:66", ADVERTISES_GLUCOSE)
                .service(GLUCOSE, MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // The screen is set up first, so its scan is running when the meter advertises.
        BloodTestBleFirstActivity a = Robolectric.buildActivity(BloodTestBleFirstActivity.class).setup().get();
        meter.advertise();
        // bs_wait_data appears once the meter is connected and waiting, which is when a
        // notification can be taken.
        TestServer.await(() -> a.getString(R.string.bs_wait_data).equals(text(a, R.id.tv_bs_state)));

        // flags: concentration present, mol/L; sequence 1; 2026-12-18 08:30:00; 6.2 mmol/L = 62e-4 mol/L (SFLOAT 0xC03E)
        meter.send(MEASUREMENT, BleStandIn.bytes(0x06, 0x01, 0x00, 0xEA, 0x07, 12, 18, 8, 30, 0, 0x3E, 0xC0, 0x11));
        TestServer.await(() -> a.getString(R.string.bs_measured).equals(text(a, R.id.tv_bs_state)));

        // The value is shown in mmol/L with one decimal place.
        assertEquals("6.2", text(a, R.id.tv_bs_value));
        assertEquals("2026-12-18 08:30:00", text(a, R.id.tv_bs_time));
        TestServer.await(() -> a.getString(R.string.bs_uploaded).equals(text(a, R.id.tv_bs_state)));
        assertEquals(6.2, session.user.records("bloodSugar").get(0).getDoubleValue("bSug"), 1e-4);
    }

    @Test
    public void meterRulesAndErrors() {
        // Bluetooth off: the app asks to turn it on, and leaves when refused
        shadowOf(adapter).setEnabled(false);
        BloodTestBleFirstActivity off = Robolectric.buildActivity(BloodTestBleFirstActivity.class).setup().get();
        Intent ask = shadowOf(off).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The refusal is handed back by hand, since Robolectric does not deliver activity results.
        shadowOf(off).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(true, off.isFinishing());

        // a device that does not advertise the glucose service is not taken; none found when the scan ends
        shadowOf(adapter).setEnabled(true);
        // 0x0D 0x18 lists only service 0x180D, not 0x1808.
        BleStandIn other = new BleStandIn("Band", "00:11:22:33:44:77", BleStandIn.bytes(0x03, 0x03, 0x0D, 0x18));
        BloodTestBleFirstActivity a = Robolectric.buildActivity(BloodTestBleFirstActivity.class).setup().get();
        other.advertise();
        // Eleven seconds on the main looper run the scan to its end without a match.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // No GATT connection to the other device was ever made.
        assertEquals(null, other.gatt());
        assertEquals(a.getString(R.string.bs_no_device), text(a, R.id.tv_bs_state));

        // the meter drops the link before sending: shown, nothing stored
        BleStandIn meter = new BleStandIn("Meter", "00:11:22:33:44:66", ADVERTISES_GLUCOSE)
                .service(GLUCOSE, MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // A new search restarts the scan, since the previous one has ended.
        a.findViewById(R.id.btn_bs_search).performClick();
        meter.advertise();
        TestServer.await(() -> a.getString(R.string.bs_wait_data).equals(text(a, R.id.tv_bs_state)));
        meter.drop();
        // The disconnection callback runs on the main looper, so idling lets the screen react to
        // it.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.bs_disconnected), text(a, R.id.tv_bs_state));
        assertEquals(0, session.user.records("bloodSugar").size());
    }
}
