// Stand-in for the Baidu map SDK's Projection: converts between LatLng and screen pixels of the map
// view. It is a linear (local Web Mercator) projection around the status target, which sits in the
// middle of the view; zoom z shows 256 dp per 360 / 2^z degrees of longitude. Rotation and tilt are
// not applied. Each Projection is a snapshot of the status it was made from.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final LatLng center;
	private final int width;
	private final int height;
	/** Screen pixels per degree of longitude and of latitude. */
	private final double pxPerDegLng;
	private final double pxPerDegLat;

	Projection(MapStatus status, int width, int height, float density) {
		this.center = status.target;
		this.width = width;
		this.height = height;
		pxPerDegLng = 256.0 * density * Math.pow(2, status.zoom) / 360.0;
		pxPerDegLat = pxPerDegLng / Math.cos(Math.toRadians(center.latitude));
	}

	public Point toScreenLocation(LatLng location) {
		if (location == null) {
			return null;
		}
		double x = width / 2.0 + (location.longitude - center.longitude) * pxPerDegLng;
		double y = height / 2.0 - (location.latitude - center.latitude) * pxPerDegLat;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		if (point == null) {
			return null;
		}
		double lng = center.longitude + (point.x - width / 2.0) / pxPerDegLng;
		double lat = center.latitude - (point.y - height / 2.0) / pxPerDegLat;
		return new LatLng(lat, lng);
	}
}
