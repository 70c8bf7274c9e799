// Stand-in for the Baidu map SDK's TransitRouteResult: only a parameter type of
// OnGetRoutePlanResultListener here; the stand-in RoutePlanSearch plans bicycle routes only.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public final class TransitRouteResult extends SearchResult {

	private TransitRouteResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
