/*
 * Shows treadmill workout history as a two-level list: month groups from groupList, each expanding
 * to its workouts from the matching index of childList. Group rows show month, year and an arrow
 * that reflects whether the group is expanded. Child rows show time, steps, duration, heart rate,
 * calories and mileage, with a date header only on rows whose bean asks for it. The mileageFirst
 * flag is fixed at construction and decides for every child row whether mileage and calories swap
 * places and whether the step and heart-rate blocks are hidden.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.TreadmillChildBean;
import com.android.ks.orange.bean.TreadmillGroupBean;
import com.android.ks.orange.util.DateUtils;

import java.util.List;

public class HistoryExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<List<TreadmillChildBean>> childList;
    private List<TreadmillGroupBean> groupList;
    /**
     * Set only in the constructor, so every child row of one adapter takes the same layout branch
     * in getChildView.
     */
    private boolean mileageFirst = false;

    /**
     * childList must be parallel to groupList: entry i holds the workouts of group i, and it needs
     * at least as many entries as there are groups.
     */
    public HistoryExpandableAdapter(Context context, List<TreadmillGroupBean> groupList, List<List<TreadmillChildBean>> childList,boolean mileageFirst) {
        this.context = context;
        this.childList = childList;
        this.groupList = groupList;
        this.mileageFirst = mileageFirst;
    }

    //父项的个数
    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    //第groupPosition个父项中子项的个数
    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    //第groupPosition个父项
    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    //第groupPosition个父项中的第childPosition个子项
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are simply positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 获取父项的view
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse the holder from the view tag, so only the views looked up here are
        // filled below.
        HistoryViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expandlist, null);
            viewHolder = new HistoryViewHolder();
            viewHolder.monthText = (TextView) (convertView.findViewById(R.id.tv_month));
            viewHolder.yearText = (TextView) (convertView.findViewById(R.id.tv_year));
            viewHolder.lineText = convertView.findViewById(R.id.tv_line);
            viewHolder.dividerView = convertView.findViewById(R.id.view_5dp);
            viewHolder.arrowIcon = (ImageView) (convertView.findViewById(R.id.iv));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }
        viewHolder.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_history_down));  //默认是展开的
        // The down icon is set first and then replaced when the group is collapsed. Both cases are
        // written on each bind, so a recycled row never keeps an outdated arrow.
        if (!isExpanded) {
            viewHolder.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_history_up));
        }

        // The first group hides the connecting line and shows the 5dp spacer; later groups do the
        // opposite. Both views are set in each case because rows are recycled.
        if (groupPosition == 0) {
            viewHolder.lineText.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineText.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.GONE);
        }
        viewHolder.monthText.setText(groupList.get(groupPosition).getMonth());
        viewHolder.yearText.setText(groupList.get(groupPosition).getYear());
        return convertView;
    }

    /**
     * 获取子项的view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows share the HistoryViewHolder class with group rows but fill a different set of
        // its fields.
        HistoryViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expandlist_child, null);
            holder = new HistoryViewHolder();
            holder.dateLayout = convertView.findViewById(R.id.linear_date);
            holder.weekText = convertView.findViewById(R.id.iv_week);
            holder.dayText = convertView.findViewById(R.id.tv_day);
            holder.timeText = convertView.findViewById(R.id.time);
            holder.stepText = convertView.findViewById(R.id.step);
            holder.stepUnitText = convertView.findViewById(R.id.tv_step_unit);
            holder.unitKmText = convertView.findViewById(R.id.tv_unit_km);
            holder.unitKcalText = convertView.findViewById(R.id.tv_unit_kcal);
            holder.calText = convertView.findViewById(R.id.cal);
            holder.heartText = convertView.findViewById(R.id.heart);
            holder.kmText = convertView.findViewById(R.id.km);
            holder.splitBg = convertView.findViewById(R.id.split_bg);
            holder.unitHeartText = convertView.findViewById(R.id.unit_heart);
            holder.durationText = convertView.findViewById(R.id.duration);
            holder.stepLine = convertView.findViewById(R.id.line_step);
            holder.heartLine = convertView.findViewById(R.id.line_heart);
            holder.kmLayout = convertView.findViewById(R.id.line_km);
            holder.kcalLayout = convertView.findViewById(R.id.line_kcal);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        TreadmillChildBean bean = childList.get(groupPosition).get(childPosition);
        // Only a bean whose isShowDay is exactly "0" shows the separator and date block. The day
        // label comes from the start time and the weekday from the day value, both through
        // DateUtils. Any other value hides both.
        if (bean.getIsShowDay().equals("0")) {  //同一天的数据，只显示一个日期或标签
            holder.splitBg.setVisibility(View.VISIBLE);
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dayText.setText(DateUtils.getRelativeDayLabel(bean.getStartTime()));
            holder.weekText.setText(DateUtils.getChineseWeekday(bean.getDay()));
        } else {
            holder.splitBg.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.GONE);
        }
        holder.timeText.setText(bean.getTime());
        holder.stepText.setText(bean.getSumStep());
        String time = bean.getSumDuration();
        holder.durationText.setText(time);
        // The heart rate strings "NaN" and "0" both count as no reading: the unit is hidden and a
        // dash is shown instead of the value.
        if (!bean.getAvgHeartrate().equals("NaN") && !bean.getAvgHeartrate().equals("0")) {
            holder.unitHeartText.setVisibility(View.VISIBLE);
            holder.heartText.setText(bean.getAvgHeartrate());
        } else {
            holder.unitHeartText.setVisibility(View.GONE);
            holder.heartText.setText("——");
        }
        // With mileageFirst, mileage goes into calText and calories into kmText, their unit labels
        // are swapped to match, and the step and heart-rate lines are hidden. The else branch does
        // not undo these changes; a recycled row never needs that, because every row of the
        // adapter takes the same branch.
        if (mileageFirst) {
            holder.stepLine.setVisibility(View.GONE);
            holder.heartLine.setVisibility(View.GONE);
            holder.calText.setText(bean.getSumMileage());
            holder.kmText.setText(bean.getSumCalorie());
            holder.unitKcalText.setText(R.string.unit_km);
            holder.unitKmText.setText(R.string.unit_cal);
            holder.kmLayout.setGravity(Gravity.CENTER);
            holder.kcalLayout.setGravity(Gravity.CENTER);
            holder.durationText.setGravity(Gravity.CENTER);
        }else {
            holder.calText.setText(bean.getSumCalorie());
            holder.kmText.setText(bean.getSumMileage());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        //returning true means the onItemClick acts
        return false;
    }

    /**
     * One holder type serves both row kinds; group rows fill the month, year, line, divider and
     * arrow fields, and child rows fill the rest.
     */
    class HistoryViewHolder {
        TextView monthText;
        TextView yearText;
        TextView lineText;
        TextView dayText;
        TextView weekText;
        TextView timeText;
        TextView stepText;
        TextView calText;
        TextView heartText;
        TextView kmText;
        TextView splitBg;
        TextView unitHeartText;
        TextView unitKmText;
        TextView unitKcalText;
        TextView stepUnitText;
        TextView durationText;
        LinearLayout dateLayout;
        LinearLayout kmLayout;
        LinearLayout kcalLayout;
        View dividerView;
        ImageView arrowIcon;
        View stepLine;
        View heartLine;
    }
}
