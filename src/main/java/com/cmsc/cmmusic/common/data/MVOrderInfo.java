/*
 * MV package record; status stays text and is compared as "0" by MVMonthPolicy.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One MV month package: service id, name, and status ("0" means not yet ordered).
 */
public class MVOrderInfo {

	private String serviceId;
	private String name;
	private String status;

	public String getServiceId() {
		return serviceId;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

}
