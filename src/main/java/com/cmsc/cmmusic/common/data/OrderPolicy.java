/*
 * Holds a parsed ordering policy, made of the user, content, pricing and membership fields plus a
 * list of BizInfo billing options, and selects the preferred options from that list.
 * getDownloadResourceMap keeps one BizInfo per resource, choosing the bizType ranked highest in a
 * fixed list. getOptimizeCrbtPolicy picks a single best entry using its own list. Both read
 * bizInfos, which must be set before either is called.
 */
package com.cmsc.cmmusic.common.data;

import com.cmsc.cmmusic.common.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @ClassName: OrderPolicy
 * @Description:下载策略类
 * 
 * 
 */
public final class OrderPolicy extends Result {

	// 自定义音质类型
	public static final String SD = "0"; // 标清

	public static final String HD = "1";// 高清

	public static final String DB = "2"; // 无损SACD

	private String mobile;

	/**
	 * This list is the only input to both selection methods; getDownloadResourceMap requires it to
	 * be non-null.
	 */
	private ArrayList<BizInfo> bizInfos;

	private OrderType orderType;

	private MusicInfo musicInfo;

	private AlbumInfo albumInfo;

	private String sum;

	private MVInfo mvInfo;

	private UserInfo userInfo;

	private String invalidDate;

	private String restTimes;
	private String openrbPrice;

	private String openrbDescription;

	private String  monthType;

	private String cpName;
	private String userMonType;
	private String downUrl;

	private String downUrlL;

	private String monLevel;

	private List<ClubUserInfo> clubUserInfos;

	private List<SongMonthInfo> songMonthInfos;
	private ArrayList<MVOrderInfo> mVOrderInfos;
	
	public ArrayList<MVOrderInfo> getmVOrderInfos() {
		return mVOrderInfos;
	}

	public void setmVOrderInfos(ArrayList<MVOrderInfo> mVOrderInfos) {
		this.mVOrderInfos = mVOrderInfos;
	}

	public MVInfo getMvInfo() {
		return mvInfo;
	}

	public void setMvInfo(MVInfo mvInfo) {
		this.mvInfo = mvInfo;
	}

	public String getUserMonType() {
		return userMonType;
	}

	public void setUserMonType(String userMonType) {
		this.userMonType = userMonType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public MusicInfo getMusicInfo() {
		return musicInfo;
	}

	public void setMusicInfo(MusicInfo musicInfo) {
		this.musicInfo = musicInfo;
	}

	public ArrayList<BizInfo> getBizInfos() {
		return bizInfos;
	}

	public void setBizInfos(ArrayList<BizInfo> bizInfos) {
		this.bizInfos = bizInfos;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getDownUrlL() {
		return downUrlL;
	}

	public void setDownUrlL(String downUrlL) {
		this.downUrlL = downUrlL;
	}

	public String getInvalidDate() {
		return invalidDate;
	}

	public void setInvalidDate(String invalidDate) {
		this.invalidDate = invalidDate;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getRestTimes() {
		return restTimes;
	}

	public void setRestTimes(String restTimes) {
		this.restTimes = restTimes;
	}

	public String getOpenrbPrice() {
		return openrbPrice;
	}

	public void setOpenrbPrice(String openrbPrice) {
		this.openrbPrice = openrbPrice;
	}

	public String getOpenrbDescription() {
		return openrbDescription;
	}

	public void setOpenrbDescription(String openrbDescription) {
		this.openrbDescription = openrbDescription;
	}

	public List<ClubUserInfo> getClubUserInfos() {
		return clubUserInfos;
	}

	public void setClubUserInfos(List<ClubUserInfo> clubUserInfos) {
		this.clubUserInfos = clubUserInfos;
	}

	public List<SongMonthInfo> getSongMonthInfos() {
		return songMonthInfos;
	}

	public void setSongMonthInfos(List<SongMonthInfo> songMonthInfos) {
		this.songMonthInfos = songMonthInfos;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getMonthType() {
		return monthType;
	}

	public void setMonthType(String monthType) {
		this.monthType = monthType;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public static enum OrderType {
		net, sms, verifyCode;
	}

	/**
	 * 
	 * @ClassName: OrderPolicyType
	 * @Description: 业务类型定义
	 * 
	 * 
	 */
	public static enum OrderPolicyType {
		fullSong, // 全曲
		vibrateRing, // 振铃
		ringback, // 铃音
		openOwnRingback, // 开通原创铃音
		openMember, // 开通会员
		openRingback, // 开通铃音
		checkRingbackOpen, // 查询是否开通了铃音
		openSongMonth, // 开通歌曲包月
		openCPMonth, // 开通CP包月
		openAssociateMember, // 联合会员开通
		cpFullSong, // 可单曲购买的CP全曲
		cpVibrateRing, // 可单曲购买的CP振铃
		mvDownLoad,// MV单曲下载
		exclusiveOnce, // 首发专享
		digitalAlbum, // 立享数字专辑
		openBjhy,//开通包季会员
		openRingbackMonth; // 开通铃音包月
	}

	/**
	 * 同一资源只保留优先级最高的下载策略，bizType为30的除外
	 */
	private void optimizeDownloadPolicyForResource(
			HashMap<String, BizInfo> resourceMap, BizInfo binfo) {
		// Null entries and bizType "30" are skipped entirely, so a resource offered only under
		// "30" never appears in the map.
		if (binfo == null || "30".equals(binfo.getBizType())) {
			return;
		}
		// Entries are grouped by their resource string, which is used as the map key.
		if (resourceMap.containsKey(binfo.getResource())) {
			// 当前资源类型已经存在，判断那种才是最优
			if (existBetterDownloadPolicy(resourceMap, binfo)) {
				// Replacement happens only on a strictly higher priority, so on a tie the entry
				// seen first is kept.
				resourceMap.put(binfo.getResource(), binfo);
			}
		} else {
			// 不存在，直接填充
			resourceMap.put(binfo.getResource(), binfo);
		}
	}

	/**
	 * 根据套餐类型判断是否存在更优的下载政策
	 */
	private boolean existBetterDownloadPolicy(
			HashMap<String, BizInfo> resourceMap, BizInfo binfo) {
		// Priorities are list positions, and an unlisted type gets -1, below every listed one. For
		// example, with "20" stored (1), a new "00" (3) replaces it, while a new "11" (0) does
		// not.
		if (getDownloadPolicyPriority(binfo.getBizType())>getDownloadPolicyPriority((resourceMap.get(binfo.getResource())).getBizType()) ) {
			return true;
		} else {
			return false;
		}
	}
	
	private int getDownloadPolicyPriority(String bizType) {
		// A later position means higher priority, so "00" beats "29", which beats "20", which
		// beats "11".
		String[] items = new String[] { "11", "20", "29", "00"};
		return getPriority(items, bizType);
	}
	
	/**
	 * @Description:彩铃在优先下载的时候有自己的优先级
	 */
	private int getCrbtPolicyPriority(String bizType) {
		// This list matches the download list except that "70" takes the second slot; here "20" is
		// unlisted and ranks -1.
		String[] items = new String[] { "11", "70", "29", "00"};
		return getPriority(items, bizType);
	}
	
	private int getPriority(String[] items, String itemType) {
		// indexOf compares with equals, so a null bizType also yields -1.
		return Arrays.asList(items).indexOf(itemType);
	}
	
	/**
	 * 
	 * @return String, BizInfo
	 */
	public HashMap<String, BizInfo> getDownloadResourceMap() {
		// A fresh map is built on every call; nothing is cached between calls.
		HashMap<String, BizInfo> resourceMap = new HashMap<String,BizInfo>();
		for(BizInfo binfo:bizInfos){
			optimizeDownloadPolicyForResource(resourceMap,binfo);
		}
		Logger.i("TAG", "resourceMap = "+resourceMap);
		return resourceMap;
	}

	/**
	 * @Description:彩铃单独做一份逻辑
	 * @return BizInfo
	 */
	public BizInfo getOptimizeCrbtPolicy() {
		// With nothing to choose, null is returned; unlike the download map, no bizType is
		// excluded here.
		if (bizInfos == null || bizInfos.isEmpty()) {
			return null;
		}
		BizInfo bizInfo=bizInfos.get(0);
		// A null first entry returns null at once instead of scanning the rest.
		if(bizInfo==null)return null;
		// A linear scan keeps the strict maximum, so ties keep the earlier entry. For example,
		// "11", "29", "70" rank 0, 2, 1, and "29" is chosen.
		for (int i = 1; i < bizInfos.size(); i++) {
			if (getCrbtPolicyPriority(bizInfos.get(i).getBizType()) > getCrbtPolicyPriority(bizInfo
					.getBizType())) {
				bizInfo=bizInfos.get(i);
			}
		}
		return bizInfo;
	}

	public String getMonLevel() {
		return monLevel;
	}

	public void setMonLevel(String monLevel) {
		this.monLevel = monLevel;
	}

	@Override
	public String toString() {
		// Nested objects are printed through their own toString, and mobile is included, so logged
		// output contains the phone number.
		return "OrderPolicy [mobile=" + mobile + ", bizInfos=" + bizInfos
				+ ", orderType=" + orderType + ", musicInfo=" + musicInfo
				+ ", albumInfo=" + albumInfo + ", sum=" + sum + ", mvInfo="
				+ mvInfo + ", userInfo=" + userInfo + ", invalidDate="
				+ invalidDate + ", restTimes=" + restTimes + ", openrbPrice="
				+ openrbPrice + ", openrbDescription=" + openrbDescription
				+ ", monthType=" + monthType + ", cpName=" + cpName
				+ ", userMonType=" + userMonType + ", monLevel=" + monLevel
				+ ", downUrl=" + downUrl + ", downUrlL=" + downUrlL
				+ ", clubUserInfos=" + clubUserInfos + ", songMonthInfos="
				+ songMonthInfos + ", mVOrderInfos=" + mVOrderInfos + "]";
	}

}
