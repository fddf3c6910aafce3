/*
 * Runs the lipid analyzer screen against a BleStandIn carrying the screen's own service and notify
 * characteristic. measure() lets the scan run, picks the one listed device, waits for the
 * connection, and sends a result frame split over two notifications. The test checks the six
 * values in the grid and the stored record. It then measures again to show that a repeat gives
 * exactly one more record.
 */
package com.fennobex.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.DryMeasure.DryMeasureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The lipid analyzer: scan, pick it from the list, connect, its result shown and stored. */
@RunWith(RobolectricTestRunner.class)
public class DryMeasureTest {

    private static final UUID SERVICE = UUID.fromString(DryMeasureActivity.USR_SERVICE);
    private static final UUID NOTIFY = UUID.fromString(DryMeasureActivity.USR_CHARACTERISTIC_NOTIFY);

    /** a result frame: HDL-C 1.25, GLU 5.60, TC 4.80, TG 1.20, VLDL-C 0.55, LDL-C 2.80 mmol/L, in two notifications */
    static final byte[] HEADER = BleStandIn.bytes(0xAA, 0x5A, 0xA5, 0x24, 0x01, 0x1A, 0x0C, 0x12, 0x0A, 0x1E, 0x00,
            0x00, 0x00, 0x7D, 0x02, 0x30, 0x01, 0xE0, 0x00, 0x78);
    /**
     * The six values are two-byte big-endian hundredths. In HEADER, 0x007D = 125 is 1.25 and
     * 0x0230 = 560 is 5.60. VLDL-C 0x0037 = 55 and LDL-C 0x0118 = 280 open REST, so the frame must
     * be joined across notifications.
     */
    static final byte[] REST = BleStandIn.bytes(0x00, 0x37, 0x01, 0x18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    private Session session;

    @Before
    public void setUp() {
        session = new Session();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** the scan's list shows the analyzer; picked, it connects and sends one result frame */
    private static void measure(DryMeasureActivity a, BleStandIn analyzer) {
        // Idling first lets the screen start its scan before the advertisement.
        ShadowLooper.idleMainLooper();
        analyzer.advertise();
        // Idling again lets the found device reach the list dialog.
        ShadowLooper.idleMainLooper();
        DialogFragment list = (DialogFragment) a.getFragmentManager().findFragmentByTag("设备列表");
        ListView devices = list.getView().findViewById(R.id.dry_device_lv);
        assertEquals(1, devices.getAdapter().getCount());
        // The row view is built from the adapter and clicked, which picks the analyzer.
        devices.getAdapter().getView(0, null, devices).performClick();
        TestServer.await(analyzer::connected);
        // Lets the notification setup that follows the connection finish before the frame is sent.
        ShadowLooper.idleMainLooper();
        analyzer.send(NOTIFY, HEADER);
        analyzer.send(NOTIFY, REST);
    }

    @Test
    public void lipidResultShownAndStored() {
        // An empty advertisement: the analyzer is taken because it is picked from the list, not
        // because of its scan record.
        BleStandIn analyzer = new BleStandIn("LipidPro", "00:11:22:33:44:55", new byte[0])
                .service(SERVICE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        DryMeasureActivity a = Robolectric.buildActivity(DryMeasureActivity.class).setup().get();
        measure(a, analyzer);
        GridView grid = a.findViewById(R.id.dry_grid_view);
        TestServer.await(() -> !session.user.records("bloodFat").isEmpty());

        // The grid has one cell per value.
        assertEquals(6, grid.getAdapter().getCount());
        String hdl = ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString();
        assertTrue(hdl, hdl.contains("1.25 mmol/L"));
        JSONObject stored = session.user.records("bloodFat").get(0);
        assertEquals(1.25f, stored.getFloatValue("hdl_c"), 1e-4);
        assertEquals(5.6f, stored.getFloatValue("glu"), 1e-4);
        assertEquals(4.8f, stored.getFloatValue("tc"), 1e-4);
        assertEquals(1.2f, stored.getFloatValue("tg"), 1e-4);
        assertEquals(0.55f, stored.getFloatValue("vldl_c"), 1e-4);
        assertEquals(2.8f, stored.getFloatValue("ldl_c"), 1e-4);

        // 开始 again once the scan is over: the new connection replaces the old one, one frame gives one record
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        a.nvGetRightTextView().performClick();
        measure(a, analyzer);
        TestServer.await(() -> session.user.records("bloodFat").size() > 1);
        // Idling after the second record lets any duplicate from a repeated delivery arrive before
        // the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, session.user.records("bloodFat").size());
    }
}
