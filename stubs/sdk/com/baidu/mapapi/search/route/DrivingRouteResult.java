// Stand-in for the Baidu map SDK's DrivingRouteResult: only a parameter type of
// OnGetRoutePlanResultListener here; the stand-in RoutePlanSearch plans bicycle routes only.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public final class DrivingRouteResult extends SearchResult {

	private DrivingRouteResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
