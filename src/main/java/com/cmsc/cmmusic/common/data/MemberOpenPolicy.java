/*
 * Each <ClubUserInfo> element adds one level; the list stays null when none appear.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * Member levels the user can open (one ClubUserInfo per level).
 */
public class MemberOpenPolicy extends Result {

	private List<ClubUserInfo> clubUserInfos;

	public List<ClubUserInfo> getClubUserInfos() {
		return clubUserInfos;
	}

}
