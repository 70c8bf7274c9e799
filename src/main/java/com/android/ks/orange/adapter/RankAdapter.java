package com.android.ks.orange.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.BicycleSumMileageBean;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.BorderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bicycle mileage ranking rows: rank (medal images for the first three), avatar, name and total
 * mileage. Uses the same row layout as the health ranking.
 */
public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {

    private static final int[] MEDALS = {R.drawable.rank_first, R.drawable.rank_second, R.drawable.rank_third};

    private Context context;
    private List<BicycleSumMileageBean> beans = new ArrayList<BicycleSumMileageBean>();

    public RankAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list, replacing the rows shown before. The list is copied, so the caller
     * may change its own list afterwards without the rows going out of step with the adapter.
     */
    public void setBeans(List<BicycleSumMileageBean> beans) {
        this.beans = beans != null ? new ArrayList<BicycleSumMileageBean>(beans)
                : new ArrayList<BicycleSumMileageBean>();
        notifyDataSetChanged();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.health_user_info, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        BicycleSumMileageBean bean = beans.get(position);
        // The list arrives sorted, so the first three rows get the medal images instead of the
        // rank text.
        if (position < MEDALS.length) {
            holder.rankText.setVisibility(View.INVISIBLE);
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(MEDALS[position]);
        } else {
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankImage.setVisibility(View.GONE);
            holder.rankText.setText(bean.getRanking());
        }
        holder.nameText.setText(bean.getUsername());
        holder.mileageText.setText("" + bean.getSumMileage());
        ImageLoader2.loadAvatarFromContext(context, bean.getImgUrl(), holder.avatarImage);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    static class RankViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        ImageView rankImage;
        BorderImageView avatarImage;
        TextView nameText;
        TextView mileageText;

        RankViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_index);
            rankImage = itemView.findViewById(R.id.iv_rank);
            avatarImage = itemView.findViewById(R.id.iv_health_head);
            nameText = itemView.findViewById(R.id.tv_health_name);
            mileageText = itemView.findViewById(R.id.tv_health_counts);
        }
    }
}
