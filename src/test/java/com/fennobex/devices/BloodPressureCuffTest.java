/*
 * Runs the blood-pressure screen against a Bluetooth-classic cuff built from Robolectric shadows.
 * The test names a remote device and broadcasts it as found and then as bonded. It then takes the
 * screen's socket and starts cuff(), a thread that answers the screen's commands over that socket.
 * After the start button is pressed, the cuff streams a live pressure and a result, and the test
 * checks the detail screen's three values and the stored record.
 */
package com.fennobex.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.bpMeasure.MeasureSpActivity;
import com.fennobex.main.bpMeasure.MeasureSpDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.OutputStream;

/** The Bluetooth-classic cuff: found by name, bonded, SPP socket, start, pressure frames; 128/82 shown and stored. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureCuffTest {

    private Session session;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        session = new Session();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
    }

    /** the cuff's side of the SPP link: answers each 8-byte command as the device does */
    private static void cuff(ShadowBluetoothSocket socket) {
        Thread t = new Thread(() -> {
            try {
                // What the app writes to the socket is read here, and bytes written to the feeder
                // are what the app reads.
                DataInputStream in = new DataInputStream(socket.getOutputStreamSink());
                OutputStream out = socket.getInputStreamFeeder();
                byte[] c = new byte[8];
                while (true) {
                    // Commands are taken whole, eight bytes at a time; readFully blocks until all
                    // eight have arrived.
                    in.readFully(c);
                    if (c[4] == 0x04) { // power query -> 3700 mV
                        // The power answer's bytes 0x0E 0x74 join as hex 0E74, which is 3700.
                        out.write(BleStandIn.bytes(0xAA, 0x80, 0x02, 0x04, 0x04, 0x04, 0x0E, 0x74, 0x00));
                    } else {
                        // Every other command goes back unchanged except byte 0, which becomes
                        // 0xAA.
                        c[0] = (byte) 0xAA; // connect / start are echoed
                        out.write(c);
                    }
                    out.flush();
                    // Byte 5 still holds the command's value after the echo. A command with 0x02
                    // there is answered with the measurement frames, after which the thread ends.
                    if (c[5] == 0x02) {
                        Thread.sleep(400); // live pressure 80, then the result 128/82, pulse 72
                        // 0x50 is the live pressure of 80.
                        out.write(BleStandIn.bytes(0xAA, 0x80, 0x02, 0x08, 0x01, 0x05, 0, 0x00, 0, 0, 0x50, 0, 0));
                        out.flush();
                        Thread.sleep(400);
                        // The result carries 128, 82 and 72 as single bytes, each after a zero
                        // byte.
                        out.write(BleStandIn.bytes(0xAA, 0x80, 0x02, 0x0F, 0x01, 0x06, 0, 0, 0, 0, 0, 0, 0,
                                0x00, 128, 0x00, 82, 0x00, 72, 0));
                        out.flush();
                        return;
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread, so one left blocked in readFully does not keep the test JVM running.
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void cuffReadingShownAndStored() {
        BluetoothDevice cuff = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(cuff).setName("RBP-1602");
        MeasureSpActivity a = Robolectric.buildActivity(MeasureSpActivity.class).setup().get();
        // Waits for discovery to be running, so the found broadcast arrives while the screen is
        // searching.
        TestServer.await(adapter::isDiscovering);

        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, cuff);
        RuntimeEnvironment.getApplication().sendBroadcast(found);
        // The screen stops discovery once it has taken the cuff, which shows the broadcast was
        // accepted.
        TestServer.await(() -> !adapter.isDiscovering());
        // Bonding is done by hand: the state is set and the change is broadcast, as the system
        // would do after pairing.
        shadowOf(cuff).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, cuff));
        // Waits for the start button to become clickable before touching the socket.
        TestServer.await(() -> a.findViewById(R.id.blood_pressure_start_btn).isClickable());

        // Reads the socket the screen opened from its private field, so the cuff thread can serve
        // that socket's streams.
        BluetoothSocket socket = ReflectionHelpers.getField(a, "mBluetoothSocket");
        cuff((ShadowBluetoothSocket) Shadow.extract(socket));
        a.findViewById(R.id.blood_pressure_start_btn).performClick();
        // The detail screen starts only after the result frame, so waiting for it covers the whole
        // exchange.
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);

        MeasureSpDetailActivity d = Session.next(a, MeasureSpDetailActivity.class);
        assertEquals("128", ((TextView) d.findViewById(R.id.shou_suo_ya_data)).getText().toString());
        assertEquals("82", ((TextView) d.findViewById(R.id.shu_zhang_ya_data)).getText().toString());
        assertEquals("72", ((TextView) d.findViewById(R.id.shheart_rate_data)).getText().toString());
        TestServer.await(() -> !session.user.records("bloodPressure").isEmpty());
        JSONObject stored = session.user.records("bloodPressure").get(0);
        assertEquals(128f, stored.getFloatValue("sbp"), 1e-4);
        assertEquals(82f, stored.getFloatValue("dbp"), 1e-4);
        assertEquals(72f, stored.getFloatValue("hRate"), 1e-4);
    }
}
