package com.android.ks.orange.views;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a group of overlays on a BaiduMap and takes them off again, in the manner of the overlay
 * manager of Baidu's map samples. Subclasses say what the group holds in getOverlayOptions().
 */
public abstract class OverlayController {
    protected final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<>();

    protected OverlayController(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * The overlays to show, built anew on each show().
     */
    protected abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Replaces whatever this controller showed before with the current overlay options.
     */
    public void show() {
        removeRoute();
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            overlays.add(baiduMap.addOverlay(option));
        }
    }

    /**
     * Takes everything this controller added off the map. Overlays already gone (e.g. after
     * BaiduMap.clear()) are skipped by Overlay.remove().
     */
    public void removeRoute() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /**
     * Whether the overlay is one this controller currently shows.
     */
    protected boolean contains(Overlay overlay) {
        return overlays.contains(overlay);
    }
}
