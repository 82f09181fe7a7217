package com.cmsc.cmmusic.common.data;

import java.io.Serializable;

public class ServiceExInfo implements Serializable{

	private String serviceId;

	private String cpId;

	private String cpName;

	private String serviceName;

	/**
	 * The underscore in this name carries into the accessor names getCopyright_id and
	 * setCopyright_id, so renaming the field alone leaves callers unaffected, while renaming the
	 * accessors breaks them.
	 */
	private String copyright_id;

	private String copyrightName;
	/**
	 * monLevel is a free-form string here, just as in OrderPolicy; this class neither checks nor
	 * converts it.
	 */
	private String monLevel;

	private String prodType;

	private String contentId;

	private String channelSubName;

	private String appName;

	/**
	 * price and salePrice are separate fields, and nothing in this class keeps them in step.
	 */
	private String price;

	private String noticeBefore;

	private String noticeAfter;

	private String  phoneNum;

	/**
	 * resCode and resMsg are stored as received; interpreting them is left to the callers.
	 */
	private String  resCode;

	private String  resMsg;
	private String  bizCode;
	private String  salePrice;
	/**
	 * assMemberkey is set and read only through its own accessors and takes part in no other logic
	 * here.
	 */
	private String  assMemberkey;

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getCopyrightName() {
		return copyrightName;
	}

	public void setCopyrightName(String copyrightName) {
		this.copyrightName = copyrightName;
	}

	/**
	 * @return phoneNum
	 */
	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * @param phoneNum
	 */
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * @return serviceId
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * @param serviceId
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @return cpId
	 */
	public String getCpId() {
		return cpId;
	}

	/**
	 * @param cpId
	 */
	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	/**
	 * @return cpName
	 */
	public String getCpName() {
		return cpName;
	}

	/**
	 * @param cpName
	 */
	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	/**
	 * @return serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return copyright_id
	 */
	public String getCopyright_id() {
		return copyright_id;
	}

	/**
	 * @param copyright_id
	 */
	public void setCopyright_id(String copyright_id) {
		this.copyright_id = copyright_id;
	}

	/**
	 * @return prodType
	 */
	public String getProdType() {
		return prodType;
	}

	/**
	 * @param prodType
	 */
	public void setProdType(String prodType) {
		this.prodType = prodType;
	}

	/**
	 * @return contentId
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * @return channelSubName
	 */
	public String getChannelSubName() {
		return channelSubName;
	}

	/**
	 * @param channelSubName
	 */
	public void setChannelSubName(String channelSubName) {
		this.channelSubName = channelSubName;
	}

	/**
	 * @return appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return noticeBefore
	 */
	public String getNoticeBefore() {
		return noticeBefore;
	}

	/**
	 * @param noticeBefore
	 */
	public void setNoticeBefore(String noticeBefore) {
		this.noticeBefore = noticeBefore;
	}

	/**
	 * @return noticeAfter
	 */
	public String getNoticeAfter() {
		return noticeAfter;
	}

	/**
	 * @param noticeAfter
	 */
	public void setNoticeAfter(String noticeAfter) {
		this.noticeAfter = noticeAfter;
	}

	/**
	 * @return resCode
	 */
	public String getResCode() {
		return resCode;
	}

	/**
	 * @param resCode
	 */
	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getMonLevel() {
		return monLevel;
	}

	public void setMonLevel(String monLevel) {
		this.monLevel = monLevel;
	}


	public String getResMsg() {
		return resMsg;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}


	public String getAssMemberkey() {
		return assMemberkey;
	}

	public void setAssMemberkey(String assMemberkey) {
		this.assMemberkey = assMemberkey;
	}

	@Override
	public String toString() {
		// bizCode, salePrice and resMsg are not listed, so they never appear in logged output,
		// while phoneNum does.
		return "ServiceExInfo [serviceId=" + serviceId + ", cpId=" + cpId
				+ ", cpName=" + cpName + ", serviceName=" + serviceName
				+ ", copyright_id=" + copyright_id + ", copyrightName="
				+ copyrightName + ", monLevel=" + monLevel + ", prodType="
				+ prodType + ", contentId=" + contentId + ", channelSubName="
				+ channelSubName + ", appName=" + appName + ", price=" + price
				+ ", noticeBefore=" + noticeBefore + ", noticeAfter="
				+ noticeAfter + ", phoneNum=" + phoneNum + ", resCode="
				+ resCode + ", assMemberkey=" + assMemberkey + "]";
	}



}
