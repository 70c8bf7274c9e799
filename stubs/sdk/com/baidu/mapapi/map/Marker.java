// Stand-in for the Baidu map SDK's Marker: an icon at a point, carrying the extra-info Bundle it was
// made with. BaiduMap hands it to OnMarkerClickListener when it is tapped.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	volatile LatLng position;
	BitmapDescriptor icon;
	float anchorX;
	float anchorY;
	boolean perspective;
	float rotate;
	Bundle extraInfo;

	Marker() {
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("marker's position can not be null");
		}
		this.position = position;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}
}
