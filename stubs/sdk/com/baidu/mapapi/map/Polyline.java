// Stand-in for the Baidu map SDK's Polyline: a line through points, kept on the map (not drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

	List<LatLng> points;
	int color;
	int width;

	Polyline() {
	}
}
