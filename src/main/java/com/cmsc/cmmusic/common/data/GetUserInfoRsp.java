/*
 * userInfo stays null unless the answer contains a <UserInfo> element.
 */
package com.cmsc.cmmusic.common.data;

/**
 * The user's information; resCode "301001" means there is none.
 */
public class GetUserInfoRsp extends Result {

	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

}
