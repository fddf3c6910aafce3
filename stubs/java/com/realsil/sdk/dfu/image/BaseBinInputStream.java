/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.image.BaseBinInputStream, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. One image: a 12-byte header and its payload. The header layout is this stand-in's own: [0..1] bin id, [2..3] image id, [4..7] image version, [8..11] payload size, each little-endian.
 */
package com.realsil.sdk.dfu.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BaseBinInputStream extends InputStream {
    private final InputStream in;
    private final byte[] headerBuf = new byte[12];
    private final int binId, imageId, imageVersion, imageSize;
    private int read;

    public BaseBinInputStream(InputStream in) throws IOException {
        this.in = in;
        if (readFully(headerBuf, 0, 12) != 12) throw new IOException("image header too short");
        ByteBuffer h = ByteBuffer.wrap(headerBuf).order(ByteOrder.LITTLE_ENDIAN);
        binId = h.getShort(0) & 0xFFFF;
        imageId = h.getShort(2) & 0xFFFF;
        imageVersion = h.getInt(4);
        imageSize = h.getInt(8);
    }

    private int readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(b, off + n, len - n);
            if (r < 0) break;
            n += r;
        }
        return n;
    }

    public byte[] getHeaderBuf() { return headerBuf; }
    public int getBinId() { return binId; }
    public int getImageId() { return imageId; }
    public int getImageVersion() { return imageVersion; }
    public int getImageSize() { return imageSize; }
    public int remainSizeInBytes() { return imageSize - read; }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    /** Reads up to len payload bytes into b[off..]; -1 at the end of the image. */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = Math.min(len, remainSizeInBytes());
        if (n <= 0) return -1;
        n = readFully(b, off, n);
        read += n;
        return n;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int len) throws IOException {
        return read(b, 0, len);
    }

    public int readPacket(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
