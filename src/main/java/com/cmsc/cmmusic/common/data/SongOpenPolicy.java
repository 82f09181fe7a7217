package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * Pairs a mobile number with its monthly product entries. The list is stored as given and is null
 * until set.
 */
public class SongOpenPolicy extends Result{

	private String mobile;//手机号码
    private List<SongMonthInfo> songMonthInfos;//包月产品信息
	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @return the songMonthInfos
	 */
	public List<SongMonthInfo> getSongMonthInfos() {
		return songMonthInfos;
	}
	/**
	 * @param songMonthInfos the songMonthInfos to set
	 */
	public void setSongMonthInfos(List<SongMonthInfo> songMonthInfos) {
		this.songMonthInfos = songMonthInfos;
	}
	@Override
	public String toString() {
		// Unlike the other Result subclasses, this output leaves out the inherited result code and
		// message.
		return "SongOpenPolicy [mobile=" + mobile + ", songMonthInfos="
				+ songMonthInfos + "]";
	}
	
}
