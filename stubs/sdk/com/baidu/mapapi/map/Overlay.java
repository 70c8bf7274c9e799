// Stand-in for the Baidu map SDK's Overlay: something BaiduMap.addOverlay put on the map. It stays on
// its map until remove() or BaiduMap.clear().
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;
	int zIndex;

	Overlay() {
	}

	public void remove() {
		BaiduMap owner = map;
		if (owner != null) {
			owner.removeOverlay(this);
		}
	}
}
