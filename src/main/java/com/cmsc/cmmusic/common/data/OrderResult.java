/*
 * Order outcome; an existing instance can be refilled by XmlPullParserUtils.getOrderResult, and
 * the setters let callers set fields themselves.
 */
package com.cmsc.cmmusic.common.data;

/**
 * Outcome of an order: handed to the host app's CMMusicCallback<OrderResult>.
 */
public class OrderResult extends Result {

	private String orderId;
	/**
	 * An int, separate from the text resCode: a <resultCode> element goes through
	 * Integer.parseInt, so non-numeric text throws, and the field stays 0 when the element is
	 * absent.
	 */
	private int resultCode;
	private String assMemberkey;
	private String downUrl;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getAssMemberkey() {
		return assMemberkey;
	}

	public void setAssMemberkey(String assMemberkey) {
		this.assMemberkey = assMemberkey;
	}

	public String getDownUrl() {
		return downUrl;
	}

}
