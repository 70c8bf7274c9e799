/*
 * Shows nearby game players in a list, one row each, with name, level, distance and a rounded
 * avatar. getView builds a row once, keeps its child views in a UserViewHolder stored as the view
 * tag, and refills those views each time a recycled row is reused. Distance is worked out per
 * bind, from the player's stored coordinates to the current location held by SportGameActivity.
 * The adapter keeps a reference to the caller's list rather than its own copy, so later changes to
 * that list appear after the list view refreshes.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.RoundedBitmapTarget;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class GameUserAdapter extends BaseAdapter {
    private List<GameBean.GameUserInfo> users;
    private Context context;

    public GameUserAdapter(List<GameBean.GameUserInfo> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        // The player is fetched before the view is prepared, so an out-of-range position fails
        // before any inflation work is done.
        GameBean.GameUserInfo user = users.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.user_item, null);
            holder = new UserViewHolder();
            holder.avatarImage = (ImageView) (convertView
                    .findViewById(R.id.iv_avatar));
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_userName);
            holder.distanceText = (TextView) convertView
                    .findViewById(R.id.tv_distance);
            holder.gradeText = (TextView) convertView
                    .findViewById(R.id.tv_user_grade);
            // Storing the holder as the tag lets the else branch below skip the findViewById
            // lookups when a row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        // A null or empty name falls back to the new_user string resource, so the row never shows
        // a blank name.
        if (TextUtils.isEmpty(user.getName())) {
            holder.nameText.setText(R.string.new_user);
        }else {
            holder.nameText.setText(user.getName());
        }

        holder.gradeText.setText("LV."+user.getGrade());
        // The coordinates list is read longitude first: index 1 becomes the LatLng latitude and
        // index 0 becomes the longitude.
        LatLng ltgOther = new LatLng(user.getLoc().getCoordinates().get(1), user.getLoc
                ().getCoordinates().get(0));
        // Distance is measured from SportGameActivity's myLocation, so that activity instance must
        // exist while this list is shown.
        double distance = DistanceUtil.getDistance(SportGameActivity
                .getInstance().myLocation, ltgOther);
        // Distance is in metres. Above 1000 it is divided into kilometres, so 2350 m is formatted
        // from 2.35. Otherwise the int cast truncates, so 999.8 shows as "999m" and exactly 1000
        // shows as "1000m".
        if (distance > 1000) {
            holder.distanceText.setText(AppUtils.oneDecimalFormat.format(
                    distance / 1000) + "km");
        } else {
            holder.distanceText.setText((int) distance + "m");
        }
        // Glide loads the URL as a bitmap with center crop and shows the default avatar until the
        // load finishes. RoundedBitmapTarget then draws the result into the holder's image view.
        com.bumptech.glide.Glide.with(context).load(user.getImageUrl())
                .asBitmap().centerCrop()
                .placeholder(R.drawable.recently_default_avatar)
                .into(new RoundedBitmapTarget(holder.avatarImage, context));
        return convertView;
    }

    /**
     * Caches the four child views of one row so they are looked up only when the row is first
     * inflated.
     */
    class UserViewHolder {
        private ImageView avatarImage;
        private TextView nameText;
        private TextView distanceText;
        private TextView gradeText;
    }
}
