/*
 * Bitmap helpers for upscaling to a minimum size, shrinking for upload, and saving as JPEG. comp
 * first downsamples by a power of two, then compressImage re-encodes at falling JPEG quality.
 * Either decode step falls back to its input bitmap when decoding yields null.
 */
package com.fennobex.comm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：尺寸修正、压缩、保存
 */
public class ImageUtils {

    /** 压缩后的最大字节数 */
    private static final int MAX_BYTES = 100 * 1024;
    /** 压缩时的最大边长 */
    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;

    /** 小于 width×height 的图片按比例放大到不小于该尺寸，其余原样返回 */
    public static Bitmap fixImage(Bitmap bitmap, int width, int height) {
        // The larger ratio wins so both sides reach the target: 100×200 towards 300×300 scales by
        // 3 to 300×600.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale <= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** 先按比例缩小到 480×800 以内，再降低 JPEG 质量直到不超过 100KB */
    public static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int w = image.getWidth();
        int h = image.getHeight();
        int sample = 1;
        // The sample size doubles while the halved size still reaches the limit: 1920×1080 goes to
        // 4 and decodes to 480×270.
        while (w / (sample * 2) >= MAX_WIDTH || h / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        byte[] bytes = baos.toByteArray();
        Bitmap scaled = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        return compressImage(scaled == null ? image : scaled);
    }

    private static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 each pass, from 100 to 90 and so on, and stops at 10 even if the
        // data is still above MAX_BYTES.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        Bitmap out = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
        return out == null ? image : out;
    }

    /** 以 JPEG 保存到 path */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        // The stream is closed even if compress throws, and an existing file at path is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }
    }
}
