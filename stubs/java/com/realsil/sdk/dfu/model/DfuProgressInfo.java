/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.model.DfuProgressInfo, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. Counts the bytes of the current image and the files of a run.
 */
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    private int curImageId, imageVersion, imageSizeInBytes, bytesSent, activeImageSize;
    private int currentFileIndex = -1, maxFileCount;
    private boolean throughputEnabled;
    private long startTime, endTime;

    public void initialize(int imageId, int imageVersion, int imageSizeInBytes, boolean throughputEnabled) {
        this.curImageId = imageId;
        this.imageVersion = imageVersion;
        this.imageSizeInBytes = imageSizeInBytes;
        this.throughputEnabled = throughputEnabled;
        this.bytesSent = 0;
    }

    public void start() { startTime = System.currentTimeMillis(); }
    public void sendOver() { endTime = System.currentTimeMillis(); }
    public void addBytesSent(int n) { bytesSent += n; }
    public int getBytesSent() { return bytesSent; }
    public void setBytesSent(int n) { bytesSent = n; }
    public int getImageSizeInBytes() { return imageSizeInBytes; }
    public void addImageSizeInBytes(int n) { imageSizeInBytes += n; }
    public int getRemainSizeInBytes() { return Math.max(imageSizeInBytes - bytesSent, 0); }
    public boolean isFileSendOver() { return bytesSent >= imageSizeInBytes; }
    public int getCurImageId() { return curImageId; }
    public void setActiveImageSize(int size) { activeImageSize = size; }
    public int getCurrentFileIndex() { return currentFileIndex; }
    public void setCurrentFileIndex(int index) { currentFileIndex = index; }
    public int getNextFileIndex() { return currentFileIndex + 1; }
    public int getMaxFileCount() { return maxFileCount; }
    public void setMaxFileCount(int count) { maxFileCount = count; }
    public boolean isLastImageFile() { return currentFileIndex + 1 >= maxFileCount; }

    @Override
    public String toString() {
        return String.format("image 0x%04X v%d: %d/%d bytes, file %d/%d, %d ms", curImageId, imageVersion,
                bytesSent, imageSizeInBytes, currentFileIndex + 1, maxFileCount,
                (endTime > 0 ? endTime : System.currentTimeMillis()) - startTime);
    }
}
