/*
 * Feeds an adapter view one row per BluetoothInfoBean from the list given to the constructor.
 * getCount and getItem read that list directly. getView inflates item_bluetooth_list only when no
 * recycled row is passed in, and keeps the row's three TextViews in a ViewHolder tag so that later
 * binds skip the lookups.
 */
package lvbu.wang.francemobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.BluetoothInfoBean;

/**
 * Rows of the Bluetooth list: name, address and signal strength of each bike found.
 */
public class BluetoothListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to the list are what the next
     * getCount and getView read.
     */
    private final List<BluetoothInfoBean> list;

    public BluetoothListAdapter(Context context, List<BluetoothInfoBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle; a recycled row always carries the
        // ViewHolder tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bluetooth_list, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.address = convertView.findViewById(R.id.tv_address);
            holder.rssi = convertView.findViewById(R.id.tv_rssi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothInfoBean bean = list.get(position);
        holder.name.setText(bean.getName());
        holder.address.setText(bean.getAddress());
        // getRssi is already text, so setText takes it as a string and not as a resource id.
        holder.rssi.setText(bean.getRssi());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView address;
        TextView rssi;
    }
}
