package com.android.ks.orange.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.BorderImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Treadmill comparison rows: the users ranked before (type 0) or after (type 1) the current user,
 * each with avatar, name and step count, read from the cached summary's user list. The list may
 * be null, which shows no rows.
 */
public class CompareAdapter extends RecyclerView.Adapter<CompareAdapter.CompareViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private Context context;
    private int type;
    private JSONArray userList;
    private OnItemClickListener itemListener;

    public CompareAdapter(Context context, int type, JSONArray userList) {
        this.context = context;
        this.type = type;
        this.userList = userList;
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public CompareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compare, parent, false);
        return new CompareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CompareViewHolder holder, int position) {
        JSONObject user = userList.optJSONObject(position);
        if (user == null) {
            user = new JSONObject();
        }
        // Same field names as the backend's other ranking rows (username, imgUrl); "step" as in
        // the summary itself, shown in whole steps.
        holder.nameText.setText(user.optString("username"));
        holder.stepText.setText(String.valueOf((int) user.optDouble("step", 0)));
        ImageLoader2.loadAvatarFromContext(context, user.optString("imgUrl"), holder.avatarImage);
        // Users before the current one walked more (up), users after walked less (down); the
        // header shows the current user's own arrow the other way round.
        holder.trendImage.setImageResource(type == 0 ? R.drawable.icon_up : R.drawable.icon_down);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(v, holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.length();
    }

    static class CompareViewHolder extends RecyclerView.ViewHolder {
        BorderImageView avatarImage;
        TextView nameText;
        TextView stepText;
        ImageView trendImage;

        CompareViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_compare_avatar);
            nameText = itemView.findViewById(R.id.tv_compare_name);
            stepText = itemView.findViewById(R.id.tv_compare_step);
            trendImage = itemView.findViewById(R.id.iv_compare_trend);
        }
    }
}
