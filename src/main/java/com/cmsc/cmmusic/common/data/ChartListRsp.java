/*
 * Each <ChartInfo> element appends to chartInfos, which stays null when the answer has none.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * A page of charts.
 */
public class ChartListRsp extends Result {

	private String resCounter;
	private List<ChartInfo> chartInfos;

	public String getResCounter() {
		return resCounter;
	}

	public List<ChartInfo> getChartInfos() {
		return chartInfos;
	}

}
