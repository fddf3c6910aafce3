/*
 * Stand-in for the scale SDK's scanner (cn.drarebex.ble.sdk.BleScan), which no registry serves: a timed LE
 * scan through the phone's Bluetooth adapter. Each device is reported once per scan as a BleDevice; a device
 * whose advertisement lists the Weight Scale (0x181D) or Body Composition (0x181B) service, or carries a
 * scale's 0xAC weight tag in its manufacturer data, is a scale (type 2).
 */
package cn.drarebex.ble.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BleScan {

    public interface OnScanListening {
        void OnListening(BleDevice device);
    }

    public interface OnScanFinish {
        void OnListening();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothDevice> seen = new ArrayList<>();
    private BluetoothAdapter adapter;
    private OnScanListening onScanListening;
    private OnScanFinish onScanFinish;
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning && device != null && !seen.contains(device)) {
                        seen.add(device);
                        if (onScanListening != null) {
                            onScanListening.OnListening(new BleDevice(device, rssi, typeOf(scanRecord)));
                        }
                    }
                }
            });
        }
    };

    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            scanLeStopDevice();
        }
    };

    public void Create(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setOnScanListening(OnScanListening listener) {
        this.onScanListening = listener;
    }

    public void setOnScanFinish(OnScanFinish listener) {
        this.onScanFinish = listener;
    }

    public void ScanLeStartDevice(int millis) {
        if (adapter == null || scanning) {
            return;
        }
        seen.clear();
        scanning = adapter.startLeScan(callback);
        if (scanning) {
            handler.postDelayed(stopper, millis);
        }
    }

    public void scanLeStopDevice() {
        handler.removeCallbacks(stopper);
        if (scanning) {
            scanning = false;
            adapter.stopLeScan(callback);
            if (onScanFinish != null) {
                onScanFinish.OnListening();
            }
        }
    }

    static int typeOf(byte[] record) {
        int i = 0;
        while (record != null && i + 1 < record.length) {
            int len = record[i] & 0xFF;
            if (len == 0 || i + len >= record.length) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            for (int j = i + 2; j <= i + len; j++) {
                if ((type == 0x02 || type == 0x03) && j + 1 <= i + len && (j - i) % 2 == 0) {
                    int uuid = (record[j] & 0xFF) | (record[j + 1] & 0xFF) << 8;
                    if (uuid == 0x181D || uuid == 0x181B) {
                        return BleDevice.TYPE_SCALE;
                    }
                }
                if (type == 0xFF && (record[j] & 0xFF) == 0xAC) {
                    return BleDevice.TYPE_SCALE;
                }
            }
            i += len + 1;
        }
        return BleDevice.TYPE_OTHER;
    }
}
