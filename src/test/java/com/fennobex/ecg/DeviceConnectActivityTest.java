/*
 * Robolectric tests of the device connect screen, driven by a simulated `HeartRateWatch`. In each
 * test the watch advertises and the main looper is idled so the scan results reach the list, then
 * a row is tapped through `row`. The checks then read the effects: the saved device preferences,
 * the history entry and the next started activity, or a refusal toast and no connection.
 */
package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.preference.DeviceSaveSP;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {

    @Before
    public void setUp() {
        TestServer.get();
        EcgTestSupport.signIn(true);
    }

    /**
     * Builds the screen from an explicit intent and runs it through resume, so the scan list
     * container exists before the watches advertise.
     */
    private DeviceConnectActivity open() {
        return Robolectric.buildActivity(DeviceConnectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceConnectActivity.class)).setup().get();
    }

    /** the row of the scan list showing name */
    static View row(DeviceConnectActivity a, String name) {
        // The helper walks the children of the scan list container and compares each row's name
        // text with `name`. It returns the clickable item view inside the matching row, and it
        // throws an `AssertionError` when no row matches.
        ViewGroup list = a.findViewById(R.id.enable_device_list_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.device_connect_device_name);
            if (name.equals(t.getText().toString())) {
                return row.findViewById(R.id.device_connect_item);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void watchFoundConnectedSavedAndSessionOpened() {
        HeartRateWatch watch = new HeartRateWatch("honor watch GS", "11:22:33:44:55:66");
        DeviceConnectActivity a = open();
        watch.advertise();
        // Idling runs the work the scan callback posted, so the row exists before `row` looks for
        // it.
        ShadowLooper.idleMainLooper();
        row(a, "honor watch GS").performClick();
        // The tap makes the app open a connection, and `connect` completes it from the watch's
        // side; calling it before the tap would have nothing to complete.
        watch.connect();
        ShadowLooper.idleMainLooper();

        DeviceManager saved = new DeviceManager();
        // The name is stored under "ecg" and the address under "ecg_addr".
        assertEquals("honor watch GS", saved.readBluetoothDevice("ecg"));
        assertEquals("11:22:33:44:55:66", saved.readBluetoothDevice("ecg_addr"));
        // The history stores each device name followed by "&", so a single saved watch gives
        // "honor watch GS&".
        assertEquals("honor watch GS&", new DeviceSaveSP(a).getHistoryDevice());
        assertEquals(EcgSportActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** another watch is refused on tap; one that advertises no name is not listed */
    @Test
    public void otherDeviceIsRefused() {
        HeartRateWatch band = new HeartRateWatch("Mi Band", "11:22:33:44:55:77");
        HeartRateWatch nameless = new HeartRateWatch(null, "11:22:33:44:55:88");
        DeviceConnectActivity a = open();
        band.advertise();
        nameless.advertise();
        ShadowLooper.idleMainLooper();
        // The list has one row because only the band is listed; the watch with a null name adds
        // none.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.enable_device_list_container)).getChildCount());
        row(a, "Mi Band").performClick();
        assertEquals("请连接华为运动手表设备", ShadowToast.getTextOfLatestToast());
        // A null `gatt` on the band shows that the refused tap never started a connection.
        assertNull(band.gatt);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
