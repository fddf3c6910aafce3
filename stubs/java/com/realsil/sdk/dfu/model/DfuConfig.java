/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.model.DfuConfig, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. A plain settings holder; address, filePath and aesKey are what the stand-in task itself reads.
 */
package com.realsil.sdk.dfu.model;

import com.realsil.sdk.dfu.profile.DfuProfile;
import com.realsil.sdk.dfu.profile.GattProfile;

public class DfuConfig {
    public String address;
    public String filePath;
    public byte[] aesKey;
    public String otaServiceUuid = GattProfile.OTA_SERVICE.toString();
    public String dfuServiceUuid = DfuProfile.DfuService.SERVICE.toString();
    public String dfuDataUuid = DfuProfile.DfuService.DATA.toString();
    public String dfuControlPointUuid = DfuProfile.DfuService.CONTROL_POINT.toString();
    public String fileSuffix = "bin";
    public int manufacturerId;
    public int latencyTimeout = 6;
    public int retransConnectTimes = 3;
    public int usbEndPointInAddr = 0x82;
    public int usbEndPointOutAddr = 0x02;
    public int primaryIcType;
    public int fileLocation;
    public int errorActionFlags = 1;
    public boolean mtuUpdateEnabled = true, waitDisconnectWhenEnterOtaMode, conParamUpdateLatencyEnabled = true,
            breakpointResumeEnabled = true, waitActiveCmdAckEnabled, throughputEnabled, icCheckEnabled = true;

    public boolean isMtuUpdateEnabled() { return mtuUpdateEnabled; }
    public String getOtaServiceUuid() { return otaServiceUuid; }
    public String getDfuServiceUuid() { return dfuServiceUuid; }
    public String getDfuDataUuid() { return dfuDataUuid; }
    public String getDfuControlPointUuid() { return dfuControlPointUuid; }
    public int getManufacturerId() { return manufacturerId; }
    public boolean isWaitDisconnectWhenEnterOtaMode() { return waitDisconnectWhenEnterOtaMode; }
    public boolean isConParamUpdateLatencyEnabled() { return conParamUpdateLatencyEnabled; }
    public int getLatencyTimeout() { return latencyTimeout; }
    public boolean isBreakpointResumeEnabled() { return breakpointResumeEnabled; }
    public int getRetransConnectTimes() { return retransConnectTimes; }
    public boolean isWaitActiveCmdAckEnabled() { return waitActiveCmdAckEnabled; }
    public boolean isErrorActionEnabled(int action) { return (errorActionFlags & action) == action; }
    public int getUsbEndPointInAddr() { return usbEndPointInAddr; }
    public int getUsbEndPointOutAddr() { return usbEndPointOutAddr; }
    public boolean isThroughputEnabled() { return throughputEnabled; }
    public int getPrimaryIcType() { return primaryIcType; }
    public int getFileLocation() { return fileLocation; }
    public String getFileSuffix() { return fileSuffix; }
    public boolean isIcCheckEnabled() { return icCheckEnabled; }
}
