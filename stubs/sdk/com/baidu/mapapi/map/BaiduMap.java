// Stand-in for the Baidu map SDK's BaiduMap: the controller behind a MapView. It draws no map; it
// keeps the overlays, the map status and the settings it is given, and calls the listeners the app
// registers: status changes after animateMapStatus and while the map is dragged, marker and map taps,
// raw touches, and "loaded" once the view has a size.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	/** The SDK's default view: Tiananmen, Beijing, at zoom 12. */
	private static final MapStatus DEFAULT_STATUS = new MapStatus(0, new LatLng(39.914935, 116.403119), 0, 12);
	/** How far from a marker's point a tap still hits it, in dp. */
	private static final float MARKER_HIT_DP = 24;

	private final MapView mapView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Overlay> overlays = new ArrayList<>();
	private volatile MapStatus mapStatus = DEFAULT_STATUS;
	private float maxZoom = 21;
	private float minZoom = 3;
	boolean showPoi = true;
	private boolean loaded;

	private OnMarkerClickListener markerClickListener;
	private OnMapTouchListener mapTouchListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedCallback mapLoadedCallback;

	// Drag state, only touched on the main thread.
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void showMapPoi(boolean show) {
		showPoi = show;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		if (max < min) {
			return;
		}
		maxZoom = max;
		minZoom = min;
		mapStatus = clampZoom(mapStatus);
	}

	public Projection getProjection() {
		return new Projection(mapStatus, mapView.mapWidth(), mapView.mapHeight(), mapView.density());
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * Moves the map to the status at once (fields the update leaves unset keep their value), then
	 * reports start, change and finish to the status listener on the main thread.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		final MapStatus status = clampZoom(update.status.over(mapStatus));
		mapStatus = status;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mapView.showStatus(status);
				OnMapStatusChangeListener listener = statusChangeListener;
				if (listener != null) {
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		synchronized (overlays) {
			overlays.add(overlay);
		}
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		synchronized (overlays) {
			overlays.remove(overlay);
		}
		overlay.map = null;
	}

	public void clear() {
		synchronized (overlays) {
			for (Overlay overlay : overlays) {
				overlay.map = null;
			}
			overlays.clear();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** The callback runs once, when the map view first has a size (at once if it already has). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (loaded) {
			postLoaded();
		}
	}

	/** Called by the MapView once it has been laid out with a size. */
	void onViewReady() {
		if (!loaded) {
			loaded = true;
			postLoaded();
		}
	}

	private void postLoaded() {
		final OnMapLoadedCallback callback = mapLoadedCallback;
		mapLoadedCallback = null;
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	private MapStatus clampZoom(MapStatus status) {
		float zoom = Math.max(minZoom, Math.min(maxZoom, status.zoom));
		return zoom == status.zoom ? status : new MapStatus(status.rotate, status.target, status.overlook, zoom);
	}

	/**
	 * Touches on the map view: every event goes to the touch listener; a drag pans the map and
	 * reports the status change; a tap goes to the nearest marker under it, or else to the map click
	 * listener with the tapped point.
	 */
	boolean onTouch(MotionEvent event) {
		OnMapTouchListener touchListener = mapTouchListener;
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(mapView.getContext())
					.getScaledTouchSlop()) {
				dragging = true;
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeStart(mapStatus);
				}
			}
			if (dragging) {
				Point center = new Point(Math.round(mapView.mapWidth() / 2f - (x - lastX)),
						Math.round(mapView.mapHeight() / 2f - (y - lastY)));
				mapStatus = new MapStatus.Builder(mapStatus).target(getProjection().fromScreenLocation(center)).build();
				mapView.showStatus(mapStatus);
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChange(mapStatus);
				}
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeFinish(mapStatus);
				}
			} else {
				tap(Math.round(x), Math.round(y));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeFinish(mapStatus);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void tap(int x, int y) {
		Projection projection = getProjection();
		double radius = MARKER_HIT_DP * mapView.density();
		List<Overlay> current;
		synchronized (overlays) {
			current = new ArrayList<>(overlays);
		}
		// Of the markers in reach, the highest lies on top; among equals, the one added last.
		Marker hit = null;
		for (Overlay overlay : current) {
			if (overlay instanceof Marker) {
				Point p = projection.toScreenLocation(((Marker) overlay).position);
				if (Math.hypot(p.x - x, p.y - y) <= radius && (hit == null || overlay.zIndex >= hit.zIndex)) {
					hit = (Marker) overlay;
				}
			}
		}
		if (hit != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(hit);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}
}
