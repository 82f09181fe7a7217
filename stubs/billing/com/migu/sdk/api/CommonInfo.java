/*
 * Stand-in for the payment SDK's CommonInfo, which a host app ships and which can't be had here.
 * Only the members the library calls. The payment as a whole: order id, total price, monthly or not.
 */
package com.migu.sdk.api;

public class CommonInfo {
	private String cType;
	private String price;
	private String memberType;
	private String orderId;
	private boolean monthly;
	private String operType;

	public void setcType(String cType) { this.cType = cType; }
	public void setPrice(String price) { this.price = price; }
	public String getMemberType() { return memberType; }
	public void setMemberType(String memberType) { this.memberType = memberType; }
	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public void setMonthly(boolean monthly) { this.monthly = monthly; }
	public void setOperType(String operType) { this.operType = operType; }
}
