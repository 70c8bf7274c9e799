package com.android.ks.orange.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.BicycleActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered bicycle devices in the connect dialog. Each row is a SportsDao device map (name,
 * nickName, mac, ...) plus the dialog's Boolean "loading" flag, which spins the row's loading
 * icon while that device is being connected.
 */
public class DeviceListAdapter extends BaseAdapter {
    private BicycleActivity activity;
    private ArrayList<HashMap<String, Object>> deviceItems;

    public DeviceListAdapter(BicycleActivity activity, ArrayList<HashMap<String, Object>> deviceItems) {
        this.activity = activity;
        this.deviceItems = deviceItems != null ? deviceItems : new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public int getCount() {
        return deviceItems.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ble_listitem_device, parent, false);
            holder = new DeviceViewHolder();
            holder.nameView = convertView.findViewById(R.id.device_name);
            holder.addressView = convertView.findViewById(R.id.device_address);
            holder.loadingView = convertView.findViewById(R.id.iv_loading);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        HashMap<String, Object> device = deviceItems.get(position);
        // The user's nickname wins over the advertised name; the database stores missing values
        // as empty or as the text "null".
        String name = textOf(device.get("nickName"));
        if (name == null) {
            name = textOf(device.get("name"));
        }
        if (name != null) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText(R.string.unknown_device);
        }
        String mac = textOf(device.get("mac"));
        holder.addressView.setText(mac != null ? mac : "");

        if (Boolean.TRUE.equals(device.get("loading"))) {
            holder.loadingView.setVisibility(View.VISIBLE);
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            holder.loadingView.startAnimation(spin);
        } else {
            holder.loadingView.clearAnimation();
            holder.loadingView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** The value as text, or null when it is missing, empty or "null". */
    private static String textOf(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        return TextUtils.isEmpty(text) || "null".equals(text) ? null : text;
    }

    static class DeviceViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView loadingView;
    }
}
