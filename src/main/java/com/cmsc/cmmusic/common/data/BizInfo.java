/*
 * Product record filled by the reflective parser. Every field is text, the prices included, so
 * callers parse any numbers themselves.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One product offered for a resource: biz code and type, resource type, prices, payment data.
 */
public class BizInfo {

	/**
	 * Field names double as element names, matched ignoring case, so renaming a field stops it
	 * being filled from the answer.
	 */
	private String bizCode;
	private String bizType;
	private String resource;
	private String salePrice;
	private String originalPrice;
	private String hold2;
	private String description;
	private String payType;

	public String getBizCode() {
		return bizCode;
	}

	public String getBizType() {
		return bizType;
	}

	public String getResource() {
		return resource;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getHold2() {
		return hold2;
	}

	public String getDescription() {
		return description;
	}

	public String getPayType() {
		return payType;
	}

}
