// Stand-in for the Baidu map SDK's SearchResult: the base of search answers, with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND,
		AMBIGUOUS_ROURE_ADDR,
		ST_EN_TOO_NEAR
	}

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
