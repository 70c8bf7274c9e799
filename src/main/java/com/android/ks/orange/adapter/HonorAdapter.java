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
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.util.RoundedBitmapTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Game leaderboard rows: place, avatar, name, level and energy. The list order is the ranking,
 * so the place is the 1-based position, as GameHonorActivity reckons the player's own place.
 */
public class HonorAdapter extends BaseAdapter {
    private Context context;
    private List<GameBean.GameUserInfo> users;

    public HonorAdapter(Context context, List<GameBean.GameUserInfo> users) {
        this.context = context;
        this.users = users != null ? users : new ArrayList<GameBean.GameUserInfo>();
    }

    /** Replaces the rows with the given ranking and redraws the list. */
    public void setUsers(List<GameBean.GameUserInfo> users) {
        this.users = users != null ? users : new ArrayList<GameBean.GameUserInfo>();
        notifyDataSetChanged();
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
        HonorViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_honor, parent, false);
            holder = new HonorViewHolder();
            holder.rankText = convertView.findViewById(R.id.tv_honor_rank);
            holder.avatarImage = convertView.findViewById(R.id.iv_honor_avatar);
            holder.nameText = convertView.findViewById(R.id.tv_honor_name);
            holder.gradeText = convertView.findViewById(R.id.tv_honor_grade);
            holder.energyText = convertView.findViewById(R.id.tv_honor_energy);
            convertView.setTag(holder);
        } else {
            holder = (HonorViewHolder) convertView.getTag();
        }
        GameBean.GameUserInfo user = users.get(position);
        holder.rankText.setText(String.valueOf(position + 1));
        // A null or empty name falls back to the new-user string, as in the other player lists.
        if (TextUtils.isEmpty(user.getName())) {
            holder.nameText.setText(R.string.new_user);
        } else {
            holder.nameText.setText(user.getName());
        }
        holder.gradeText.setText("LV." + user.getGrade());
        // Whole energy points, as the header shows the player's own energy.
        holder.energyText.setText(String.valueOf((int) user.getEnergy()));
        com.bumptech.glide.Glide.with(context).load(user.getImageUrl())
                .asBitmap().centerCrop()
                .placeholder(R.drawable.recently_default_avatar)
                .into(new RoundedBitmapTarget(holder.avatarImage, context));
        return convertView;
    }

    static class HonorViewHolder {
        TextView rankText;
        ImageView avatarImage;
        TextView nameText;
        TextView gradeText;
        TextView energyText;
    }
}
