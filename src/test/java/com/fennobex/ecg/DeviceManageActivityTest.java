/*
 * Robolectric tests of the device management screen. The first test saves a bound watch, taps the
 * search control and feeds a found device through an `ACTION_FOUND` broadcast. It then checks that
 * the bound row comes first and the found device second, and that tapping the bound row erases
 * both saved keys. The second test checks that repeated ends of classic discovery leave just one
 * LE scan callback registered, and that destroying the screen removes it.
 */
package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {

    @Before
    public void setUp() {
        TestServer.get();
        EcgTestSupport.signIn(false);
    }

    /**
     * The helper renders the row again from the adapter with a null convert view and reads its
     * `txt_lsvitemup` text, so it reflects the adapter's current data rather than a view that may
     * be stale.
     */
    private static String rowText(ListView list, int position) {
        TextView name = list.getAdapter().getView(position, null, list).findViewById(R.id.txt_lsvitemup);
        return name.getText().toString();
    }

    @Test
    public void searchListsFoundDeviceAfterBoundOneAndTapUnbinds() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is marked enabled so the screen's search can proceed without asking the user
        // to turn Bluetooth on.
        shadowOf(adapter).setEnabled(true);
        // saved as the connect screen saves a watch: its name under "ecg", its address under "ecg_addr"
        new DeviceManager().saveBluetoothDevice("HONOR WATCH", "ecg");
        new DeviceManager().saveBluetoothDevice("00:11:22:33:44:55", "ecg_addr");
        // `getRemoteDevice` gives a device whose shadow can be named, so the found row shows
        // "ECG-12".
        BluetoothDevice found = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(found).setName("ECG-12");

        DeviceManageActivity a = Robolectric.buildActivity(DeviceManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class)).setup().get();
        // The first child of the layout's root view is the control that starts the search, as the
        // toast checked next shows.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertEquals("正在查找设备", ShadowToast.getTextOfLatestToast());
        // The broadcast reaches the screen's registered receiver once the main looper is idled on
        // the next line.
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ShadowLooper.idleMainLooper();

        ListView list = a.findViewById(R.id.lsv_bluetooth);
        // Two rows: the saved device at position 0 and the discovered one at position 1. Row 0
        // shows a fixed label rather than the saved name "HONOR WATCH".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("心电终端(点击取消)未配对", rowText(list, 0));
        assertEquals("ECG-12(2.0)新终端(点击绑定)未配对", rowText(list, 1));

        // Position 0 is the bound device; with a null view and id 0 the click still reaches the
        // list's item click listener.
        list.performItemClick(null, 0, 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Both keys written at the start of the test are gone after the unbind.
        assertNull(new DeviceManager().readBluetoothDevice("ecg"));
        assertNull(new DeviceManager().readBluetoothDevice("ecg_addr"));
        // After the unbind, the found device moves to position 0.
        assertEquals("(2.0)新终端(点击绑定)未配对", rowText(list, 0));
    }

    @Test
    public void leScanOfTheSearchEndsWithTheScreen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ActivityController<DeviceManageActivity> screen = Robolectric.buildActivity(DeviceManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class)).setup();
        // each classic search that ends goes on with an LE scan
        screen.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        screen.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        // One callback after two broadcasts means the repeated end of discovery did not start a
        // second LE scan.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // Pausing, stopping and destroying the screen must leave no LE scan callback on the
        // adapter, as the assertion below checks.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
