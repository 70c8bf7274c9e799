// Stand-in for the Baidu map SDK's BikingRouteResult: the answer to a bicycle route search; it holds
// no route lines (null) when error is not NO_ERROR.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public final class BikingRouteResult extends SearchResult {

	private final List<BikingRouteLine> routeLines;

	BikingRouteResult(ERRORNO error, List<BikingRouteLine> routeLines) {
		super(error);
		this.routeLines = routeLines;
	}

	public List<BikingRouteLine> getRouteLines() {
		return routeLines;
	}
}
