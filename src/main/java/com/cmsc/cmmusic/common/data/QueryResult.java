/*
 * One BizInfo per <BizInfo> element; the list stays null when the answer lists none.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * The products (BizInfo entries) that a CP month or associate member query returns.
 */
public class QueryResult extends Result {

	private List<BizInfo> bizInfos;

	public List<BizInfo> getBizInfos() {
		return bizInfos;
	}

}
