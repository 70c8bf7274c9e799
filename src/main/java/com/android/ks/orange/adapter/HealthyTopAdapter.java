/*
 * Shows a health ranking in a RecyclerView. It lists at most maxCount people, with medal images
 * for the top three and a rank number for everyone below. Once setFooterText has been called, the
 * row at position maxCount - 1 is drawn with the footer layout instead of a person. Each bind of
 * that footer row posts a task that raises maxCount by one and refreshes the list two seconds
 * later, so the list reveals people one at a time. getItemCount, getItemViewType and
 * onBindViewHolder all read the shared maxCount and showFooter fields.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.HealthyTopAllPersonBean;
import com.android.ks.orange.util.RoundedBitmapTarget;
import com.android.ks.orange.views.BorderImageView;

import java.util.List;

public class HealthyTopAdapter extends RecyclerView.Adapter<HealthyTopAdapter.RankViewHolder> {
    private Context context;
    private List<HealthyTopAllPersonBean> personList;
    /**
     * The footer type value only has to differ from viewTypeItem; RankViewHolder compares against
     * both constants to decide which views to look up.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeFooter = 1111;

    /**
     * The visible row cap. It starts at 10 and only grows, by one for each delayed footer task.
     */
    private int maxCount = 10;
    private Boolean showFooter = false;
    private String footerText = "";

    public HealthyTopAdapter(Context context, List<HealthyTopAllPersonBean> personList) {
        this.context = context;
        this.personList = personList;
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts are inflated with the parent for layout params but not attached. Only the
        // one that matches viewType goes into the returned holder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.health_user_info, viewGroup, false);
        View h = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.foot_view, viewGroup, false);
        if (viewType == viewTypeFooter) {
            return new RankViewHolder(h, viewTypeFooter);
        } else {
            return new RankViewHolder(v, viewTypeItem);
        }
    }

    /**
     * Returns the view type of the item at position for the purposes
     * of view recycling.
     *
     * @param position position to query
     * @return the footer type for the last visible position, otherwise the item type
     */
    @Override
    public int getItemViewType(int position) {
        // While showFooter is set, the footer type depends only on position maxCount - 1, not on
        // list size. With maxCount 10, position 9 is the footer. With fewer than 10 people, no
        // row gets the footer type.
        if (showFooter && position == maxCount - 1) {
            return viewTypeFooter;
        } else {
            return viewTypeItem;
        }
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {

        Log.d("xjj", "" + getItemViewType(position));
        // This branch runs only for position maxCount - 1 while showFooter is set. With maxCount
        // 10, binding position 9 shows the footer text; two seconds later maxCount becomes 11,
        // position 9 is rebound as a person, and the footer moves to position 10 if there are at
        // least 11 people.
        if (showFooter && getItemViewType(position) == viewTypeFooter) {
            holder.footerText.setText(footerText);
            // new Handler() binds to the looper of the calling thread, which is the UI thread
            // during binding, so the increment and notifyDataSetChanged run there. Every bind of
            // the footer schedules another task.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    maxCount = maxCount + 1;
                    notifyDataSetChanged();
                }
            }, 2000);
        } else {
            // Rows are recycled, so every branch sets the visibility of both rankText and
            // rankImage. INVISIBLE keeps the text's space for the top three rows, while GONE
            // removes the image for the other rows.
            if (position == 0) {
                holder.rankText.setVisibility(View.INVISIBLE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.rank_first);
            } else if (position == 1) {
                holder.rankText.setVisibility(View.INVISIBLE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.rank_second);
            } else if (position == 2) {
                holder.rankText.setVisibility(View.INVISIBLE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.rank_third);

            } else {
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankImage.setVisibility(View.GONE);
                holder.rankText.setText(personList.get(position).getRanking());
            }
            // Prefixing with an empty string turns the health value into text before setText.
            holder.countText.setText("" + personList.get(position).getHealthData());
            holder.nameText.setText(personList.get(position).getUsername());
            com.bumptech.glide.Glide.with(context).load(personList.get(position).getImgUrl()).asBitmap().centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .into(new RoundedBitmapTarget(holder.avatarImage, context));
        }
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of the list size and maxCount. With 25 people and maxCount 10 it
        // returns 10; with 4 people it returns 4.
        return personList.size() < maxCount ? personList.size() : maxCount;
    }

    /**
     * Only the fields for the holder's own type are assigned: person rows leave footerText null,
     * and footer rows leave the others null.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        public TextView rankText;
        public ImageView rankImage;
        private BorderImageView avatarImage;
        public TextView nameText;
        public TextView countText;
        public TextView footerText;

        public RankViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == viewTypeItem) {
                rankText = itemView.findViewById(R.id.tv_index);
                rankImage = itemView.findViewById(R.id.iv_rank);
                avatarImage = itemView.findViewById(R.id.iv_health_head);
                nameText = itemView.findViewById(R.id.tv_health_name);
                countText = itemView.findViewById(R.id.tv_health_counts);
            } else if (viewType == viewTypeFooter) {
                // The foot_view layout root itself is used as the footer TextView.
                footerText = (TextView) itemView;
            }
        }
    }

    /**
     * Turns the footer on and sets its text, but does not notify the adapter, so the change
     * appears at the next bind or refresh.
     */
    public void setFooterText(String text) {
        showFooter = true;
        footerText = text;
    }
}
