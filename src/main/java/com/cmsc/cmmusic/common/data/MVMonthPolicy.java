/*
 * MV month policy: the flags allOpen and open are true only for the text "true", in any case.
 * mVOrderInfos gets one entry per <MVOrderInfo> element. mobile, userInfo and the list also have
 * setters for callers.
 */
package com.cmsc.cmmusic.common.data;

import java.util.ArrayList;

/**
 * MV month policy: the MV month packages, whether some or all are open, and the user.
 */
public class MVMonthPolicy extends Result {

	private String mobile;
	/**
	 * The parser sets only text, boolean and int fields by name, so an <orderType> element leaves
	 * this unset; it comes only from setOrderType.
	 */
	private OrderType orderType;
	private boolean allOpen;
	private boolean open;
	private UserInfo userInfo;
	private ArrayList<MVOrderInfo> mVOrderInfos;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public boolean isAllOpen() {
		return allOpen;
	}

	public boolean isOpen() {
		return open;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public ArrayList<MVOrderInfo> getmVOrderInfos() {
		return mVOrderInfos;
	}

	public void setmVOrderInfos(ArrayList<MVOrderInfo> mVOrderInfos) {
		this.mVOrderInfos = mVOrderInfos;
	}

	/**
	 * The packages not yet ordered (status "0"); null when the answer listed none.
	 */
	public ArrayList<MVOrderInfo> getAvalibleMvInfo() {
		if (mVOrderInfos == null) {
			return null;
		}
		// A new list is built on each call, so changing it leaves mVOrderInfos alone. It is empty,
		// not null, when every entry has another status: statuses "0", "1", "0" give two entries.
		ArrayList<MVOrderInfo> infos = new ArrayList<MVOrderInfo>();
		for (MVOrderInfo info : mVOrderInfos) {
			if ("0".equals(info.getStatus())) {
				infos.add(info);
			}
		}
		return infos;
	}

	public static enum OrderType {
		net, sms, verifyCode;
	}

}
