/*
 * Keeps the title and message text views of one notification row so NotificationAdapter can reuse
 * them through the view tag.
 */
package com.android.ks.orange.adapter;

import android.widget.TextView;

class NotificationViewHolder {
    TextView titleText;
    TextView messageText;
}
