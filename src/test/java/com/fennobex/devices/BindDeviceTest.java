/*
 * Drives the device-binding screen against the test server. open() starts the screen with
 * indicator id "1" and waits for the brand options, cameraSees() writes the picture the scan
 * screen reads, and scan() taps bind and hands the scan screen's result back by hand. The first
 * test binds one code, then deletes it through the confirm dialog, checking both the list and the
 * user's device records. The second binds the same code twice, then scans a picture that holds no
 * code. setUp() grants the camera permission before any screen opens.
 */
package com.fennobex.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.bindDevice.BindDeviceActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Binding a device by the QR code on it (the camera is a picture file), and unbinding it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindDeviceTest {

    /**
     * A fresh Session for each test; the assertions read its user records.
     */
    private Session session;
    private Application app;

    @Before
    public void setUp() {
        session = new Session();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private BindDeviceActivity open() {
        BindDeviceActivity a = Robolectric.buildActivity(BindDeviceActivity.class,
                new Intent(app, BindDeviceActivity.class).putExtra("indicatorId", "1")).setup().get();
        // Waiting for both brand buttons keeps a bind tap from running before the brand list has
        // loaded.
        RadioGroup brands = a.findViewById(R.id.rg_Orientation);
        TestServer.await(() -> brands.getChildCount() == 2);
        return a;
    }

    /** the camera sees a picture of this text as a QR code (or, for null, a blank picture) */
    private void cameraSees(String text) throws Exception {
        // A white 240x240 square. With null text it stays blank, so the scan finds no code and
        // returns RESULT_CANCELED, as the second test checks.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        if (text != null) {
            // The matrix is asked for the same 240x240 size, so each module maps to exactly one
            // pixel: set modules are black and the rest are white.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }
        // Saved as camera.png in the app's external files folder, so each call replaces the
        // earlier picture. PNG is lossless, so the pixels stay exact for decoding.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), "camera.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** taps "扫码绑定" (taps closer than a second apart count once) */
    private static void tapBind(Activity a) throws InterruptedException {
        // Sleeping past the one-second window makes each call count as a new tap, even right after
        // the previous scan.
        Thread.sleep(1100);
        a.findViewById(R.id.tv_bind).performClick();
    }

    /** taps "扫码绑定" and hands the scan screen's answer back, as Android does */
    private void scan(BindDeviceActivity a) throws InterruptedException {
        tapBind(a);
        CaptureActivity capture = Session.next(a, CaptureActivity.class);
        // The scan screen must already have finished, having read the picture, before its result
        // is taken.
        assertTrue(capture.isFinishing());
        // Robolectric does not pass results between activities, so the scan screen's code and
        // intent are handed to the bind screen as the answer to its request.
        shadowOf(a).receiveResult(new Intent(a, CaptureActivity.class), shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
    }

    @Test
    public void deviceBoundFromQrPictureThenDeleted() throws Exception {
        BindDeviceActivity a = open();
        LinearLayout bound = a.findViewById(R.id.ll_device_binded);
        assertEquals(a.getString(R.string.bind_no_device), ((TextView) bound.getChildAt(0)).getText().toString());

        cameraSees("BG101-00A1B2C3");
        scan(a);
        // The "no device" placeholder row gives way to a single device row, found by its id view.
        TestServer.await(() -> bound.getChildCount() == 1 && bound.findViewById(R.id.tv_device_id) != null);
        assertEquals(a.getString(R.string.device_id) + "BG101-00A1B2C3",
                ((TextView) bound.findViewById(R.id.tv_device_id)).getText().toString());
        assertEquals("BG101-00A1B2C3", session.user.records("device").get(0).getString("deviceId"));
        assertEquals("101", session.user.records("device").get(0).getString("brandModelId"));

        bound.findViewById(R.id.btnDel).performClick();
        // Deleting asks first; clicking the confirm button of the latest dialog goes ahead with
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        // Both the server record and the row must be gone before the placeholder text is checked
        // again.
        TestServer.await(() -> session.user.records("device").isEmpty() && bound.findViewById(R.id.tv_device_id) == null);
        assertEquals(a.getString(R.string.bind_no_device), ((TextView) bound.getChildAt(0)).getText().toString());
    }

    @Test
    public void sameDeviceTwiceAndPictureWithoutCode() throws Exception {
        BindDeviceActivity a = open();
        LinearLayout bound = a.findViewById(R.id.ll_device_binded);
        cameraSees("BG101-00A1B2C3");
        scan(a);
        TestServer.await(() -> bound.findViewById(R.id.tv_device_id) != null);
        // The same picture is scanned again. The screen reports the device as already bound, and
        // the count below proves no second record was made.
        scan(a);
        TestServer.await(() -> a.getString(R.string.device_id_binded).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, session.user.records("device").size());

        // With a blank picture only the scan screen's result code is checked, so tapBind is used
        // and no result is handed back.
        cameraSees(null);
        tapBind(a);
        CaptureActivity capture = Session.next(a, CaptureActivity.class);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }
}
