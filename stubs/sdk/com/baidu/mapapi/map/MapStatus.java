// Stand-in for the Baidu map SDK's MapStatus: where the map looks (target), how close (zoom) and how
// it is turned (rotate, overlook). A Builder made without a base status leaves the fields it is not
// given unset; BaiduMap.animateMapStatus keeps the current values for those.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final float rotate;
	public final LatLng target;
	final float zoom;
	final float overlook;

	MapStatus(float rotate, LatLng target, float overlook, float zoom) {
		this.rotate = rotate;
		this.target = target;
		this.overlook = overlook;
		this.zoom = zoom;
	}

	/** This status with its unset fields taken from base. */
	MapStatus over(MapStatus base) {
		return new MapStatus(Float.isNaN(rotate) ? base.rotate : rotate, target == null ? base.target : target,
				Float.isNaN(overlook) ? base.overlook : overlook, Float.isNaN(zoom) ? base.zoom : zoom);
	}

	public static final class Builder {
		private float rotate = Float.NaN;
		private LatLng target;
		private float overlook = Float.NaN;
		private float zoom = Float.NaN;

		public Builder() {
		}

		public Builder(MapStatus status) {
			rotate = status.rotate;
			target = status.target;
			overlook = status.overlook;
			zoom = status.zoom;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder rotate(float rotate) {
			this.rotate = rotate;
			return this;
		}

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(rotate, target, overlook, zoom);
		}
	}
}
