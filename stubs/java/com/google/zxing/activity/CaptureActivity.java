/*
 * Stand-in for the QR scan screen of the vendored "zxing lib" module (com.google.zxing.activity.CaptureActivity),
 * which no registry serves. There is no camera here: the picture file stands in for the camera frame. It is the
 * file named by the system property "fennobex.camera", else camera.png in the app's external files folder.
 * The code in it is decoded with the served com.google.zxing:core; the screen answers RESULT_OK with the text
 * under "qr_scan_result", as its callers expect, or RESULT_CANCELED when the picture holds no code.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CaptureActivity extends Activity {

    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(cameraFrame());
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_EXTRA_KEY_QR_SCAN, text);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private File cameraFrame() {
        String path = System.getProperty("fennobex.camera");
        return path != null ? new File(path) : new File(getExternalFilesDir(null), "camera.png");
    }

    private static String decode(File picture) {
        if (!picture.isFile()) {
            return null;
        }
        Bitmap bitmap;
        try {
            byte[] bytes = Files.readAllBytes(picture.toPath());
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
