/*
 * Stand-in for the scale SDK's scanned device (cn.drarebex.ble.sdk.BleDevice), which no registry serves: a
 * device seen by BleScan, its signal strength and its kind (2: a body-fat or weight scale, 0: anything else).
 */
package cn.drarebex.ble.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_SCALE = 2;

    private final BluetoothDevice bluetoothDevice;
    private final int rssi;
    private final int deviceType;

    public BleDevice(BluetoothDevice bluetoothDevice, int rssi, int deviceType) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.deviceType = deviceType;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && bluetoothDevice.equals(((BleDevice) o).bluetoothDevice);
    }

    @Override
    public int hashCode() {
        return bluetoothDevice.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(rssi);
        dest.writeInt(deviceType);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice((BluetoothDevice) in.readParcelable(BluetoothDevice.class.getClassLoader()),
                    in.readInt(), in.readInt());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
