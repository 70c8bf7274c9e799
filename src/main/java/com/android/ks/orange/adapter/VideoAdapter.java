/*
 * Binds a list of video beans to RecyclerView rows in one of two modes, fixed by the constructor's
 * type. Lesson rows show a duration and open CoachLessonActivity with the whole bean; other rows
 * hide the duration and open CoachDirectDetailActivity with the bean's mobile page address.
 * onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and bindItem, and
 * addVideos appends a page of beans and redraws the list.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.CoachDirectDetailActivity;
import com.android.ks.orange.activity.CoachLessonActivity;
import com.android.ks.orange.bean.VideBean;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.BorderImageView;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Mode constants; any type other than TYPE_LESSON is handled as direct.
     */
    public final static int TYPE_LESSON = 1;
    public final static int TYPE_DIRECT = 2;

    /**
     * Holds the caller's list itself, not a copy, so addVideos also grows the list the caller
     * holds.
     */
    private List<VideBean.CurDataBean> videos;
    private Context context;
    private int type;

    public VideoAdapter(List<VideBean.CurDataBean> videos, Context context, int type) {
        this.videos = videos;
        this.context = context;
        this.type = type;
    }

    public void addVideos(List<VideBean.CurDataBean> videos) {
        this.videos.addAll(videos);
        // Refreshes every row rather than just the appended range.
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // The layout depends on the adapter's type, not on viewType, so all rows share one layout.
        int resLayout = (type == TYPE_LESSON) ? R.layout.video_item : R.layout.video__direct_item;

        View view = LayoutInflater.from(parent.getContext()).inflate(resLayout, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindItem(VideoViewHolder holder, int position) {

        final VideBean.CurDataBean bean = videos.get(position);

        holder.titleView.setText(bean.getTitle());
        holder.descriptionView.setText(bean.getSubTitle());

        if (type == TYPE_LESSON) {
            // The total time is multiplied by 1000 in long arithmetic, e.g. 90 becomes 90000;
            // casting first keeps large values from overflowing int.
            long total = (long) bean.getTotalTime() * 1000;
            holder.timeView.setText(AppUtils.formatDuration(total));
        }else {
            // Type never changes after construction, so no recycled holder ever needs this view
            // made visible again.
            holder.timeView.setVisibility(View.GONE);
        }

        ImageLoader2.loadAvatarNoPlaceholder(context, bean.getPreviewImg(), holder.coverImage);

        // Each bind replaces the listener, so a recycled row always opens the bean bound to it
        // now.
        holder.headLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (type == TYPE_LESSON) {
                    Intent intent = new Intent(context, CoachLessonActivity.class);
                    intent.putExtra("contentBean", bean);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CoachDirectDetailActivity.class);
                    intent.putExtra("url", bean.getMobilePhoneUrl());
                    context.startActivity(intent);
                }
            }
        });

    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        BorderImageView coverImage;
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
        RelativeLayout headLayout;

        public VideoViewHolder(View defContainer) {
            super(defContainer);

            coverImage = defContainer.findViewById(R.id.bv_video);
            titleView = defContainer.findViewById(R.id.tv_vide_name);
            descriptionView = defContainer.findViewById(R.id.tv_video_description);
            timeView = defContainer.findViewById(R.id.tv_video_time);
            coverImage =  defContainer.findViewById(R.id.bv_video);
            headLayout = defContainer.findViewById(R.id.line_head);
        }
    }
}
