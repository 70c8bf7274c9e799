/*
 * Shows game notifications as a plain list, putting each notification's message into a row built
 * from notification_item. Rows keep their looked-up text views in a NotificationViewHolder stored
 * as the view tag, so a recycled row skips the lookups.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty list initializer is replaced by the constructor argument, so the adapter uses the
     * caller's list as it was passed in.
     */
    private List<GameBean.NotificationBean> notifications = new ArrayList<>();

    public NotificationAdapter(Context context, List<GameBean.NotificationBean> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The notification is read before the view is prepared, so an invalid position fails
        // before any inflation.
        GameBean.NotificationBean notification = notifications.get(position);
        NotificationViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.notification_item, null);
            holder = new NotificationViewHolder();
            holder.titleText = convertView.findViewById(R
                    .id.tv_type_title);
            holder.messageText = (TextView) convertView
                    .findViewById(R.id.tv_nt_message);
            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }
        // Only the message text is refreshed on each bind.
        holder.messageText.setText(notification.getMessage());
        return convertView;
    }
}
