// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: wraps a MapStatus as an update.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return status == null ? null : new MapStatusUpdate(status);
	}
}
