/*
 * Shows a dialog listing Bluetooth devices the user can pick for a measurement; touching outside
 * the dialog does not close it. The list starts with devices the system already has connected over
 * GATT. It then grows as BluetoothDevice events arrive on the default EventBus, with duplicates
 * skipped. The inner adapter draws the shared mList as name-and-address rows. Tapping a row hands
 * that device to the hosting DryMeasureActivity's connectSpecialDevice and closes the dialog.
 */
package com.fennobex.main.DryMeasure;

import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennobex.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DryDeviceListDialogFragment extends DialogFragment {
    private DryDeviceListDialogFragment dialogFragment;
    private ListView listView;
    private List<BluetoothDevice> mList;
    private DeviceListAdapter deviceListAdapter;
    private LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; from here on, devices posted by the activity's
        // scan reach onEvent.
        EventBus.getDefault().register(this);
        // Kept so the adapter's getView can inflate rows without looking up a context.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.dry_device_list_dialog_fragment, container, false);
        getDialog().setCanceledOnTouchOutside(false);
        listView = (ListView) view.findViewById(R.id.dry_device_lv);
        // A new list is made each time the view is created, so a dialog shown again holds only the
        // already-connected devices added below.
        mList = new ArrayList<>();
        deviceListAdapter = new DeviceListAdapter();
        listView.setAdapter(deviceListAdapter);
        BluetoothManager manager = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE));
        List<BluetoothDevice> hadConnected  = manager.getConnectedDevices(BluetoothProfile.GATT);
        // Already-connected GATT devices are listed first, ahead of anything the scan reports; a
        // null or empty result leaves the list empty.
        if ( hadConnected != null && hadConnected.size() > 0 ){
            mList.addAll(hadConnected);
            deviceListAdapter.notifyDataSetChanged();
        }
        return view;
    }

    /**
     * 创建本类的新对象
     */
    public static DryDeviceListDialogFragment getInstance() {
        return new DryDeviceListDialogFragment();
    }

    /**
     * Receives each named device the activity's scan posts; contains relies on BluetoothDevice
     * equality, which compares addresses, so a device reported many times is listed once.
     */
    @Subscribe
    public void onEvent(BluetoothDevice bluetoothDevice) {
        if ( !mList.contains(bluetoothDevice)) {
            mList.add(bluetoothDevice);
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads mList directly, so each add followed by notifyDataSetChanged shows up as a new row.
     */
    private class DeviceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder.device = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.device.setText(mList.get(position).getName() + "\n" + mList.get(position).getAddress());
            // The listener is set again on every bind, so a recycled row connects the device at
            // its current position; the cast requires the host activity to be DryMeasureActivity.
            holder.device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DryMeasureActivity) getActivity()).connectSpecialDevice(mList.get(position));
                    dismiss();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView device;
        }
    }


}
