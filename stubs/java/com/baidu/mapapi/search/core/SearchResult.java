/*
 * Stand-in for the Baidu search SDK's result base (com.baidu.mapapi.search.core.SearchResult): the
 * error code every geocode and route result carries.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND,
		AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
