// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture and compass switches it is given.
// The stand-in map only pans and taps, so these switches change nothing else.
package com.baidu.mapapi.map;

public final class UiSettings {

	boolean rotateGesturesEnabled = true;
	boolean overlookingGesturesEnabled = true;
	boolean compassEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
