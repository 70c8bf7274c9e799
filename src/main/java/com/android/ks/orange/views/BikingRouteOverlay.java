package com.android.ks.orange.views;

import android.graphics.Color;

import com.android.ks.orange.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

/**
 * A bicycle route on the map, in the translucent blue of Baidu's route samples, ending at the same
 * flag the destination marker uses.
 */
public class BikingRouteOverlay extends RouteOverlay {

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    protected int getLineColor() {
        return Color.argb(178, 0, 78, 255);
    }

    @Override
    protected BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_ending);
    }
}
