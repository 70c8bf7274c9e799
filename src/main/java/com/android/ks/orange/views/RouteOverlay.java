package com.android.ks.orange.views;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a planned route: one line through the way points of all its steps, and a marker at its end
 * when the subclass gives one. Set as the map's marker listener, it takes taps on its own markers
 * and lets the others pass.
 */
public abstract class RouteOverlay extends OverlayController implements BaiduMap.OnMarkerClickListener {
    private static final int LINE_WIDTH = 10;
    private RouteLine<? extends RouteStep> routeLine;

    public RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * The route drawn by the next show().
     */
    public void setRouteLine(RouteLine<? extends RouteStep> routeLine) {
        this.routeLine = routeLine;
    }

    protected abstract int getLineColor();

    /**
     * Icon of the marker at the route's end, or null for none.
     */
    protected BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (routeLine == null || routeLine.getAllStep() == null) {
            return options;
        }
        List<LatLng> path = new ArrayList<>();
        for (RouteStep step : routeLine.getAllStep()) {
            if (step.getWayPoints() == null) {
                continue;
            }
            for (LatLng point : step.getWayPoints()) {
                // A step starts where the one before it ends; that point is kept once.
                LatLng last = path.isEmpty() ? null : path.get(path.size() - 1);
                if (last == null || last.latitude != point.latitude || last.longitude != point.longitude) {
                    path.add(point);
                }
            }
        }
        if (path.size() >= 2) {
            options.add(new PolylineOptions().points(path).color(getLineColor()).width(LINE_WIDTH));
        }
        BitmapDescriptor terminal = getTerminalMarker();
        if (terminal != null && !path.isEmpty()) {
            options.add(new MarkerOptions().position(path.get(path.size() - 1)).icon(terminal).zIndex(10));
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return contains(marker);
    }
}
