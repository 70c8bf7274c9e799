// Stand-in for the Baidu map SDK's RoutePlanSearch: plans bicycle routes without a server. The route
// runs straight from the start to the end; it is cut into steps of at most 500 m whose way points lie
// every 25 m or less along the line, each with its length, riding time at 15 km/h, heading and a
// spoken-style instruction. The answer reaches the listener on the main looper, as the SDK's does.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public final class RoutePlanSearch {

	private static final double MAX_STEP_METRES = 500;
	private static final double WAYPOINT_SPACING_METRES = 25;
	private static final double RIDING_SPEED_MPS = 15 / 3.6;
	private static final String[] HEADINGS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean bikingSearch(BikingRoutePlanOption option) {
		if (destroyed) {
			throw new IllegalStateException("searcher has been destroyed");
		}
		if (option == null || option.from == null || option.to == null) {
			throw new IllegalArgumentException("route plan option, origin or destination can not be null");
		}
		final BikingRouteResult result = plan(option.from.location, option.to.location);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGetRoutePlanResultListener current = listener;
				if (!destroyed && current != null) {
					current.onGetBikingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	static BikingRouteResult plan(LatLng start, LatLng end) {
		if (start == null || end == null) {
			return new BikingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		double total = DistanceUtil.getDistance(start, end);
		if (total < 1) {
			return new BikingRouteResult(SearchResult.ERRORNO.ST_EN_TOO_NEAR, null);
		}
		int stepCount = (int) Math.ceil(total / MAX_STEP_METRES);
		List<BikingRouteLine.BikingStep> steps = new ArrayList<>();
		for (int k = 0; k < stepCount; k++) {
			double f0 = (double) k / stepCount;
			double f1 = (double) (k + 1) / stepCount;
			LatLng from = along(start, end, f0);
			LatLng to = along(start, end, f1);
			int segments = Math.max(1, (int) Math.ceil(total * (f1 - f0) / WAYPOINT_SPACING_METRES));
			List<LatLng> wayPoints = new ArrayList<>();
			for (int i = 0; i <= segments; i++) {
				wayPoints.add(i == 0 ? from : i == segments ? to : along(from, to, (double) i / segments));
			}
			int distance = (int) Math.round(DistanceUtil.getDistance(from, to));
			int duration = (int) Math.round(distance / RIDING_SPEED_MPS);
			int direction = bearing(from, to);
			String instructions = "向" + HEADINGS[Math.round(direction / 45f) % 8] + "骑行" + distance + "米"
					+ (k == stepCount - 1 ? "，到达终点" : "");
			steps.add(new BikingRouteLine.BikingStep(distance, duration, wayPoints, direction, instructions));
		}
		List<BikingRouteLine> lines = new ArrayList<>();
		lines.add(new BikingRouteLine(steps));
		return new BikingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
	}

	/** The point at fraction f of the straight line from a to b. */
	private static LatLng along(LatLng a, LatLng b, double f) {
		return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
	}

	/** Initial great-circle bearing from a to b in whole degrees, clockwise from north (0-359). */
	private static int bearing(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360) % 360;
	}
}
