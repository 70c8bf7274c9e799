// Stand-in for the Baidu map SDK's WalkingRouteResult: only a parameter type of
// OnGetRoutePlanResultListener here; the stand-in RoutePlanSearch plans bicycle routes only.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public final class WalkingRouteResult extends SearchResult {

	private WalkingRouteResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
