// Stand-in for the Baidu map SDK's OverlayOptions: the description of an overlay, turned into the
// overlay itself by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	OverlayOptions() {
	}

	/** A new overlay built from these options. */
	abstract Overlay newOverlay();
}
