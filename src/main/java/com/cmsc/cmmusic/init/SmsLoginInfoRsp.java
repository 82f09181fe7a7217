/*
 * Carries the mobile number and token of an SMS login answer alongside Result's fields.
 */
package com.cmsc.cmmusic.init;

import com.cmsc.cmmusic.common.data.Result;

/**
 * 短信登录鉴权信息查询结果
 */
public class SmsLoginInfoRsp extends Result {

	private String mobile;

	private String token;

	public String getMobile() {
		return mobile;
	}

	public String getToken() {
		return token;
	}
}
