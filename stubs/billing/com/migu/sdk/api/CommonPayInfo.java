/*
 * Stand-in for the payment SDK's CommonPayInfo, which a host app ships and which can't be had here.
 * Only the members the library calls. One priced item of a payment.
 */
package com.migu.sdk.api;

public class CommonPayInfo {
	private String price;
	private String productId;
	private String contentId;
	private String cpId;
	private String spCode;
	private String orderId;
	private String channelId;

	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getContentId() { return contentId; }
	public void setContentId(String contentId) { this.contentId = contentId; }
	public void setCpId(String cpId) { this.cpId = cpId; }
	public void setSpCode(String spCode) { this.spCode = spCode; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
}
