/*
 * Shows a list of Bluetooth devices, one row per device with a label and its address. Each row is
 * labeled by comparing its address with the bound address stored in DeviceManager for the current
 * device type, with a low-energy or classic suffix and an unpaired marker. Tapping a row through
 * setBondstatusChange removes the stored binding when the device is the bound one; otherwise it
 * may start classic pairing through checkBondStatus. After each tap the list is redrawn.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fennobex.R;
import com.fennobex.comm.blutooth.BluetoothTools;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.log.LOG;

import java.util.ArrayList;

/**
 * 配置终端设备的双文本栏目适配器
 */
public class DeviceAdapter extends BaseAdapter {

    /**
     * deviceAddress and displayText are scratch fields, overwritten for each row drawn.
     */
    String deviceAddress;
    private Context context;
    private ArrayList<BluetoothDevice> btlist;
    /**
     * Bound address for device_type, read again from DeviceManager for each row and each tap.
     */
    private String defalutaddr = null;
    private DeviceManager mDeviceManager = new DeviceManager();
    String displayText;
    /**
     * "ecg" reads the bound address under DeviceManager.Device_Ecg_Addr; any other type is used
     * directly as the storage key.
     */
    private String device_type = "ecg";

    public DeviceAdapter(Context context, Object obj, boolean isTyping) {
        this.context = context;
        // The list is cast without a check and kept by reference, so obj must be an ArrayList of
        // BluetoothDevice; changes to it appear after notifyDataSetChanged.
        btlist = (ArrayList<BluetoothDevice>) obj;

    }

    public void setDeviceType(String type) {
        device_type = type;
    }

    @Override
    public int getCount() {
        return btlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        private TextView txt_name;
        private TextView txt_addr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflates the row and caches its two TextViews only for a new row; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.doublelsvitem, null);
            holder = new ViewHolder();
            holder.txt_name = (TextView) convertView
                    .findViewById(R.id.txt_lsvitemup);
            holder.txt_addr = (TextView) convertView
                    .findViewById(R.id.txt_lsvitemdown);
            Log.i("tag", "getView: " + btlist.size());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        this.showDeviceInfo(position, holder);

        return convertView;
    }

    private void showDeviceInfo(int position, ViewHolder holder) {

        defalutaddr = mDeviceManager.readBluetoothDevice(device_type.equals("ecg") ? DeviceManager.Device_Ecg_Addr : device_type);
        BluetoothDevice bl_device = btlist.get(position);
        deviceAddress = bl_device.getAddress();
        String devicename = bl_device.getName();
        if (TextUtils.isEmpty(devicename)) {
            devicename = "";
        }
        String appendName;
        // getType exists from API 18; on earlier systems every device is labeled classic. Example:
        // an unbound low-energy device named HR gets HR(4.0) followed by the bind prompt.
        if (Build.VERSION.SDK_INT >= 18) {
            appendName = devicename + (bl_device.getType() == BluetoothDevice.DEVICE_TYPE_LE ? "(4.0)" : "(2.0)");
        } else {
            appendName = devicename + "(2.0)";
        }

        if (defalutaddr != null) {
            // The bound device is shown in blue with a cancel label naming the ECG terminal, or
            // the blood pressure terminal for any other type; other rows are black with the bind
            // prompt.
            if (defalutaddr.equals(deviceAddress)) {
                if (device_type.equals("ecg")) {
                    displayText = "心电终端(点击取消)";
                } else {
                    displayText = "血压终端(点击取消)";
                }
                holder.txt_addr.setTextColor(Color.BLUE);
                holder.txt_name.setTextColor(Color.BLUE);
            } else {
                displayText = appendName + "新终端(点击绑定)";
                holder.txt_addr.setTextColor(Color.BLACK);
                holder.txt_name.setTextColor(Color.BLACK);
            }

        } else {
            displayText = appendName + "新终端(点击绑定)";
            holder.txt_addr.setTextColor(Color.BLACK);
            holder.txt_name.setTextColor(Color.BLACK);
        }


        if (Build.VERSION.SDK_INT >= 18) {
            // LE devices are not marked as unpaired because they connect without pairing.
            if (btlist.get(position).getBondState() == BluetoothDevice.BOND_NONE && bl_device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                displayText = displayText + "未配对";
            }
        } else {
            if (btlist.get(position).getBondState() == BluetoothDevice.BOND_NONE) {
                displayText = displayText + "未配对";
            }
        }

        holder.txt_name.setText(displayText);
        holder.txt_addr.setText(deviceAddress);
    }

    //切换配对状态
    class ImgViewClickListener implements View.OnClickListener {
        /**
         * Row index captured when the listener is created; a tap calls setBondstatusChange for
         * that row.
         */
        int position = 0;

        public ImgViewClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            LOG.D("press", position + "");

            setBondstatusChange(position);
        }
    }

    /**
     * 根据位置绑定或者解绑设备
     *
     * @param position
     */
    public void setBondstatusChange(int position) {
        BluetoothDevice bindDevice = btlist.get(position);
        defalutaddr = mDeviceManager.readBluetoothDevice(device_type.equals("ecg") ? DeviceManager.Device_Ecg_Addr : device_type);

        // Tapping the bound device deletes it; for ecg, both the "ecg" entry and the
        // Device_Ecg_Addr entry are removed. Tapping another device starts pairing only for
        // non-ecg types, while with nothing stored, pairing is started for any type. Each
        // non-delete case shows the success toast.
        if (defalutaddr != null) {
            if (bindDevice.getAddress().equals(defalutaddr)) {

                if (device_type.equals("ecg")) {
                    mDeviceManager.deleteBluetoothDevice("ecg");
                    mDeviceManager.deleteBluetoothDevice(DeviceManager.Device_Ecg_Addr);
                } else {
                    mDeviceManager
                            .deleteBluetoothDevice(device_type);
                }
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
            } else {
                if (!device_type.equals("ecg")) {
                    checkBondStatus(btlist.get(position));
                }
                Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
            checkBondStatus(btlist.get(position));
        }
        // Reads the stored address again and redraws the list so row colors and labels reflect the
        // change.
        defalutaddr = mDeviceManager.readBluetoothDevice(device_type.equals("ecg") ? DeviceManager.Device_Ecg_Addr : device_type);
        notifyDataSetChanged();
    }

    /**
     * 执行设备的配对
     *
     * @param device
     */
    private void checkBondStatus(BluetoothDevice device) {
        // Low-energy devices return without pairing. Classic devices that are not yet bonded get a
        // bond request, then the system Bluetooth settings screen opens and a toast shows the
        // pairing key.
        if (Build.VERSION.SDK_INT >= 18) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                return;
            }
        }
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                BluetoothTools.createBond(device);
                Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                context.startActivity(intent);
                Toast.makeText(context, "请输入配对密钥 1234", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // A failure in the bond request or in opening the settings screen is only printed,
                // and the pairing toast is then not shown.
                e.printStackTrace();
            }
        }

    }

}
