// Stand-in for the Baidu map SDK's BikingRouteLine: a planned bicycle route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public final class BikingRouteLine extends RouteLine<BikingRouteLine.BikingStep> {

	BikingRouteLine(List<BikingStep> steps) {
		super(steps);
	}

	public static final class BikingStep extends RouteStep {

		private final int direction;
		private final String instructions;

		BikingStep(int distance, int duration, List<LatLng> wayPoints, int direction, String instructions) {
			super(distance, duration, wayPoints);
			this.direction = direction;
			this.instructions = instructions;
		}

		/** Heading at the start of the step in degrees, clockwise from north (0-359). */
		public int getDirection() {
			return direction;
		}

		public String getInstructions() {
			return instructions;
		}
	}
}
