/*
 * Fills a grid with square images, one for each map in the list, reading each image location from
 * the map's "image" entry. Recycled cells are reused as they are; only the image size and content
 * are reset on each bind. Cell size is worked out from the screen width, so the grid scales across
 * devices.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.ViewFinder;

import java.util.List;
import java.util.Map;

public class GridDiamondAdapter extends BaseAdapter {
    private List<Map<String, Object>> items;
    private LayoutInflater inflater;
    private Context context;

    public GridDiamondAdapter(Context context, List<Map<String, Object>> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new cell is inflated.
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.item_gridview_diamond, null);
        }
        ImageView imageView = (ImageView) ViewFinder.findViewCached(view, R.id.image);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        // The side is 150/720 of the screen width, and multiplying before dividing keeps integer
        // precision. A 1080 px wide screen gives 1080*150/720 = 225 px. Width and height use the
        // same formula, so the image is square.
        layoutParams.width = AppUtils.getScreenWidth(context)*150/720;
        layoutParams.height = AppUtils.getScreenWidth(context)*150/720;
        imageView.setLayoutParams(layoutParams);
        // The "image" value is turned into a string with toString before it is passed to
        // ImageLoader2 along with the context and target view.
        ImageLoader2.loadImageWithContext(items.get(position).get(
                        "image").toString(),
                context, imageView);
        return view;
    }

}
