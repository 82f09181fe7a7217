/*
 * Chart record whose fields the parser fills from elements of the same name.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One chart: its code and name.
 */
public class ChartInfo {

	private String chartCode;
	private String chartName;

	public String getChartCode() {
		return chartCode;
	}

	public String getChartName() {
		return chartName;
	}

}
