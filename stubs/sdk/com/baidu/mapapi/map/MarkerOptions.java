// Stand-in for the Baidu map SDK's MarkerOptions: the fluent description of a Marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Gathers a marker's settings through chained setters: a null position or icon is rejected at
 * once, and anchors outside 0 to 1 are ignored. newOverlay copies the settings into a new Marker.
 */
public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private int zIndex;
	private float anchorX = 0.5f;
	private float anchorY = 1.0f;
	private boolean perspective = true;
	private Bundle extraInfo;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("marker's position can not be null");
		}
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		if (icon == null) {
			throw new IllegalArgumentException("marker's icon can not be null");
		}
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		if (anchorX >= 0 && anchorX <= 1 && anchorY >= 0 && anchorY <= 1) {
			this.anchorX = anchorX;
			this.anchorY = anchorY;
		}
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null) {
			throw new IllegalStateException("when you add marker, you must set the position");
		}
		if (icon == null) {
			throw new IllegalStateException("when you add marker, you must set the icon");
		}
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		marker.zIndex = zIndex;
		marker.anchorX = anchorX;
		marker.anchorY = anchorY;
		marker.perspective = perspective;
		marker.extraInfo = extraInfo;
		return marker;
	}
}
