package com.android.ks.orange.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.BorderImageView;

import java.util.List;

/**
 * Message list whose rows have a full-width left part and a right part rightWidth px wide that is
 * revealed by swiping left. Tapping the right part reports the position through
 * OnItemClickListener.
 */
public class PolemoAdapter extends BaseAdapter {
    private Context context = null;
    private List<PolemoMessage> messages = null;
    private int rightWidth = 0;
    private OnItemClickListener onItemClickListener = null;

    /**
     * @param rightWidth 向左滑动的宽度
     */
    public PolemoAdapter(Context context,List<PolemoMessage> messages,int rightWidth){
        this.context = context;
        this.messages = messages;
        this.rightWidth = rightWidth;

    }

    /**
     * This stores the given list reference and refreshes, so later changes to that list show on
     * the next redraw.
     */
    public void setMessages(List<PolemoMessage> messages){
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        PolemoViewHolder messageViewHoler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.polemo_item, viewGroup, false);
            messageViewHoler = new PolemoViewHolder();
            messageViewHoler.leftLayout = convertView.findViewById(R.id.item_left);
            messageViewHoler.rightLayout = convertView.findViewById(R.id.item_right);
            messageViewHoler.avatarImage = convertView.findViewById(R.id.iv_polemo);
            messageViewHoler.titleText = convertView.findViewById(R.id.tv_title);
            messageViewHoler.contentText = convertView.findViewById(R.id.tv_content);
            messageViewHoler.readStateView = convertView.findViewById(R.id.view_read_state);
            messageViewHoler.rightText = convertView.findViewById(R.id.item_right_txt);
            messageViewHoler.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(messageViewHoler);
        } else {
            messageViewHoler = (PolemoViewHolder) convertView.getTag();
        }
        // Params are rebuilt on each bind. The left part matches the parent width and the right
        // part is fixed at rightWidth, so each row is wider than the list by rightWidth.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        messageViewHoler.leftLayout.setLayoutParams(params);
        LinearLayout.LayoutParams rightparams = new LinearLayout.LayoutParams(rightWidth,LinearLayout.LayoutParams
                .MATCH_PARENT);
        messageViewHoler.rightLayout.setLayoutParams(rightparams);
        PolemoMessage message = messages.get(position);
        // A null message leaves the recycled row's previous content on screen.
        if(message!=null){
            // The avatar is loaded only when an icon address is given. Otherwise the row keeps
            // whatever image its view already had.
            if(!TextUtils.isEmpty(message.getTitleIcon())){
                ImageLoader2.loadAvatarWithPlaceholder(context, message.getTitleIcon(), messageViewHoler.avatarImage, R.drawable.ic_launcher);
            }
            // flagRead "0" means unread and shows the marker. INVISIBLE keeps the marker's space
            // so the text does not shift, and a null flag throws here.
            if(message.getFlagRead().equals("0")){
                messageViewHoler.readStateView.setVisibility(View.VISIBLE);
            }else {
                messageViewHoler.readStateView.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(message.getTitle())) {
                messageViewHoler.titleText.setText(message.getTitle());
            }else {
                messageViewHoler.titleText.setText("");
            }
            if(!TextUtils.isEmpty(message.getSubtitle())) {
                messageViewHoler.contentText.setText(message.getSubtitle());
            }else {
                messageViewHoler.contentText.setText("");
            }
        }
        // A new listener is set on each bind so the captured position matches this row.
        // onItemClickListener is read at click time, so a listener set after binding still
        // applies.
        messageViewHoler.rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v,position);
                }
            }
        });
        // Rows after the first get 15 dp side margins on the divider, while the first row keeps
        // the layout's own margins.
        if(position>0){
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams)messageViewHoler.lineView.getLayoutParams();
            lineParams.leftMargin = DensityUtils.dpToPx(context,15.0F);
            lineParams.rightMargin = DensityUtils.dpToPx(context,15.0F);
            messageViewHoler.lineView.setLayoutParams(lineParams);
        }
        return convertView;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    static class PolemoViewHolder {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        BorderImageView avatarImage;
        TextView titleText;
        TextView contentText;
        View readStateView;
        TextView rightText;
        View lineView;
    }


    /**
     * Callback for taps on the swiped-out right part. view is the tapped right layout, and
     * position is the adapter position of that row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }
}
