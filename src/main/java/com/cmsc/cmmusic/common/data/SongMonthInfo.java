/*
 * type is kept as text; callers convert it if they need a number.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One monthly song package: its type (a number as text) and description.
 */
public class SongMonthInfo {

	private String type;
	private String typeDesc;

	public String getType() {
		return type;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

}
