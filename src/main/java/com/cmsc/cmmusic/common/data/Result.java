/*
 * Every answer type extends this class, and the parser walks superclasses, so resCode and resMsg
 * fill for all of them.
 */
package com.cmsc.cmmusic.common.data;

/**
 * Base of every server answer: the result code ("000000" means success) and its message.
 */
public class Result {

	private String resCode;
	private String resMsg;

	public String getResCode() {
		return resCode;
	}

	/**
	 * Callers can overwrite the code after parsing, as XmlPullParserUtils.getServiceExRsp does
	 * when it clears a success code.
	 */
	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}

	@Override
	public String toString() {
		return "Result [resCode=" + resCode + ", resMsg=" + resMsg + "]";
	}

}
