/*
 * Lists nearby strongholds in the game. Each row shows name and state, level, distance, who holds
 * it, and a state image. getView reuses the views cached in a StrongholdViewHolder and picks
 * between an unoccupied label and a two-colour owner label based on the owner id.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.util.AppUtils;

import java.util.List;

public class NearStrongholdAdapter extends BaseAdapter {
    private List<GameBean.NearStrongholds> strongholds;
    private Context context;

    public NearStrongholdAdapter(List<GameBean.NearStrongholds> strongholds, Context context) {
        this.strongholds = strongholds;
        this.context = context;
    }

    @Override
    public int getCount() {
        return strongholds.size();
    }

    @Override
    public Object getItem(int position) {
        return strongholds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StrongholdViewHolder holder;
        GameBean.NearStrongholds stronghold = strongholds.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.point_item, null);
            holder = new StrongholdViewHolder();
            holder.avatarImage = (ImageView) (convertView.findViewById(R.id.iv_avatar));
            holder.nameText = convertView.findViewById(R.id.tv_point_name);
            holder.occupyText = convertView.findViewById(R.id.tv_occupyNickName);
            holder.distanceText = convertView.findViewById(R.id.tv_distance);
            holder.gradeText = convertView.findViewById(R.id.tv_holder_grade);
            convertView.setTag(holder);
        }else {
            holder = (StrongholdViewHolder)convertView.getTag();
        }
        // A non-empty state text is wrapped in parentheses and appended to the name, so "Park"
        // with state "Open" shows as "Park(Open)".
        String openText ;
        openText = stronghold.getStateText(context);
        if (!TextUtils.isEmpty(openText)) {
            openText = "(" + stronghold.getStateText(context) + ")";
        }
        holder.nameText.setText(stronghold.getName() + openText);
        holder.gradeText.setText("LV." + stronghold.getGrade());
        // If getOwnerId throws, the "-1" default is kept and the stronghold is treated as
        // unoccupied below.
        String uid = "-1";
        try {
            uid = stronghold.getOwnerId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same distance rule as the player list: above 1000 m it is divided into kilometres,
        // otherwise it is truncated to whole metres, so 640.9 shows as "640m".
        if (stronghold.getDistance() > 1000) {
            holder.distanceText.setText(AppUtils.oneDecimalFormat.format(
                    stronghold.getDistance() / 1000) + "km");
        } else {
            holder.distanceText.setText((int) stronghold.getDistance() + "m");
        }
        // An empty or "-1" owner id means nobody holds the stronghold, so the row shows the
        // no_occupy text in the list head colour.
        if (TextUtils.isEmpty(uid) || "-1".equals(uid)) {
            holder.occupyText.setText(R.string.no_occupy);
            holder.occupyText.setTextColor(context.getResources().getColor(R
                    .color.point_list_head_color));

        } else {
            holder.avatarImage.setImageResource(R.drawable.point_no_occupy);
            String name;
            // Owner names longer than six characters are cut to their first five plus "...":
            // "Runner01" becomes "Runner...". A six-character name is shown whole.
            if (stronghold.getOwnerName().length() > 6) {
                name = stronghold.getOwnerName().substring(0, 5) + "...";
            } else {
                name = stronghold.getOwnerName();
            }
            String text = name + context.getString(R.string.occupy);
            SpannableString spannableString = new SpannableString(text);
            // The span boundary is the length of the possibly shortened name, so the name and any
            // "..." are white and the appended occupy text uses the list head colour.
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                    name.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context
                            .getResources().getColor(
                                    R.color.point_list_head_color)),
                    name.length(), text.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.occupyText.setText(spannableString);
        }
        // Set on every bind, after the occupancy branch, so the row image always reflects the
        // stronghold's own state image.
        holder.avatarImage.setImageResource(stronghold.getHolderStateImage());
        return convertView;
    }

    class StrongholdViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public TextView occupyText;
        public TextView distanceText;
        public TextView gradeText;
    }
}
