/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.image.LoadParams, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call.
 */
package com.realsil.sdk.dfu.image;

import android.content.Context;

public class LoadParams {
    public Context context;
    public String filePath, fileSuffix;
    public int primaryIcType, fileLocation, fileIndicator;
    public boolean icCheckEnabled, sectionSizeCheckEnabled, versionCheckEnabled, bankCheckEnabled;

    public static class Builder {
        private final LoadParams p = new LoadParams();

        public Builder setPrimaryIcType(int icType) { p.primaryIcType = icType; return this; }
        /** 0: a file path; 1: an asset of the app. */
        public Builder fileLocation(int location) { p.fileLocation = location; return this; }
        public Builder setFilePath(String path) { p.filePath = path; return this; }
        public Builder setFileSuffix(String suffix) { p.fileSuffix = suffix; return this; }
        public Builder with(Context context) { p.context = context; return this; }
        /** Bit i set: load the i-th image of the file; 0 loads all. */
        public Builder setFileIndicator(int indicator) { p.fileIndicator = indicator; return this; }
        public Builder setIcCheckEnabled(boolean on) { p.icCheckEnabled = on; return this; }
        public Builder setSectionSizeCheckEnabled(boolean on) { p.sectionSizeCheckEnabled = on; return this; }
        public Builder setVersionCheckEnabled(boolean on) { p.versionCheckEnabled = on; return this; }
        public Builder setBankCheckEnabled(boolean on) { p.bankCheckEnabled = on; return this; }
        public LoadParams build() { return p; }
    }
}
