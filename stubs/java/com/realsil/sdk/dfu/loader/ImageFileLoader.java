/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.loader.ImageFileLoader, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. A file holds one or more images back to back (see BaseBinInputStream).
 */
package com.realsil.sdk.dfu.loader;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.LoadParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ImageFileLoader {
    public static List<BaseBinInputStream> loadImageFile(LoadParams params) throws DfuException {
        if (params.filePath == null) throw new DfuException("no image file", 4097);
        if (params.fileSuffix != null && !params.fileSuffix.isEmpty()
                && !params.filePath.toLowerCase().endsWith("." + params.fileSuffix.toLowerCase())) {
            throw new DfuException("not a ." + params.fileSuffix + " file: " + params.filePath, 4097);
        }
        byte[] data;
        try (InputStream in = params.fileLocation == 1 ? params.context.getAssets().open(params.filePath)
                : new FileInputStream(params.filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            data = out.toByteArray();
        } catch (IOException e) {
            throw new DfuException("can not read " + params.filePath + ": " + e.getMessage(), 4097);
        }
        List<BaseBinInputStream> streams = new ArrayList<>();
        int pos = 0;
        for (int i = 0; pos + 12 <= data.length; i++) {
            int size = ByteBuffer.wrap(data, pos + 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            int end = (int) Math.min((long) pos + 12 + Math.max(size, 0), data.length);
            if (params.fileIndicator == 0 || (params.fileIndicator & (1 << i)) != 0) {
                try {
                    streams.add(new BaseBinInputStream(new ByteArrayInputStream(data, pos, end - pos)));
                } catch (IOException e) {
                    throw new DfuException("bad image header in " + params.filePath, 4097);
                }
            }
            pos = end;
        }
        return streams;
    }
}
