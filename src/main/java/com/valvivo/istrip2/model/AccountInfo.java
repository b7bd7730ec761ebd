package com.valvivo.istrip2.model;

import java.io.Serializable;

/**
 * @FileName: istrip2-AccountInfo.java
 * @Description: 用户信息的实体类
 */
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String loginId; // 登录名
	private String password; // 密码
	private long userId; // 用户OID
	private String email;
	private String sign; // 签名
	private String nickName; // 昵称
	private String realName;
	private String cityName;
	private String imagPath; // 头像地址
	private String sex;
	private String travelCount;
	private String tripCount;
	private String commentsCount;
	private String fansCounts;
	private String attentionCounts;
	private String favoriteTripCounts;
	private String favoriteTravelCounts;
	private String loginCount;
	private String messageCount;
	private String inviteCount;
	private String travelCommentsCount;
	private String tripCommentsCount;
	private String tripName; // 当前行程名称
	private String tripOid; // 当前行程OID
	private String ifFriend;
	private String ifAttention;
	private String ifInvite;
	private long friendOid; // 好友OID
	private String friendCount;
	private String inviteID;
	private String inviteTime;
	private String reason;
	private String readed;
	private boolean isFriend;
	private boolean isSelf;
	private int commendFlag;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getImagPath() {
		return imagPath;
	}

	public void setImagPath(String imagPath) {
		this.imagPath = imagPath;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTravelCount() {
		return travelCount;
	}

	public void setTravelCount(String travelCount) {
		this.travelCount = travelCount;
	}

	public String getTripCount() {
		return tripCount;
	}

	public void setTripCount(String tripCount) {
		this.tripCount = tripCount;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getFansCounts() {
		return fansCounts;
	}

	public void setFansCounts(String fansCounts) {
		this.fansCounts = fansCounts;
	}

	public String getAttentionCounts() {
		return attentionCounts;
	}

	public void setAttentionCounts(String attentionCounts) {
		this.attentionCounts = attentionCounts;
	}

	public String getFavoriteTripCounts() {
		return favoriteTripCounts;
	}

	public void setFavoriteTripCounts(String favoriteTripCounts) {
		this.favoriteTripCounts = favoriteTripCounts;
	}

	public String getFavoriteTravelCounts() {
		return favoriteTravelCounts;
	}

	public void setFavoriteTravelCounts(String favoriteTravelCounts) {
		this.favoriteTravelCounts = favoriteTravelCounts;
	}

	public String getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(String loginCount) {
		this.loginCount = loginCount;
	}

	public String getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(String messageCount) {
		this.messageCount = messageCount;
	}

	public String getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(String inviteCount) {
		this.inviteCount = inviteCount;
	}

	public String getTravelCommentsCount() {
		return travelCommentsCount;
	}

	public void setTravelCommentsCount(String travelCommentsCount) {
		this.travelCommentsCount = travelCommentsCount;
	}

	public String getTripCommentsCount() {
		return tripCommentsCount;
	}

	public void setTripCommentsCount(String tripCommentsCount) {
		this.tripCommentsCount = tripCommentsCount;
	}

	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	public String getTripOid() {
		return tripOid;
	}

	public void setTripOid(String tripOid) {
		this.tripOid = tripOid;
	}

	public String getIfFriend() {
		return ifFriend;
	}

	public void setIfFriend(String ifFriend) {
		this.ifFriend = ifFriend;
	}

	public String getIfAttention() {
		return ifAttention;
	}

	public void setIfAttention(String ifAttention) {
		this.ifAttention = ifAttention;
	}

	public String getIfInvite() {
		return ifInvite;
	}

	public void setIfInvite(String ifInvite) {
		this.ifInvite = ifInvite;
	}

	public long getFriendOid() {
		return friendOid;
	}

	public void setFriendOid(long friendOid) {
		this.friendOid = friendOid;
	}

	public String getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(String friendCount) {
		this.friendCount = friendCount;
	}

	public String getInviteID() {
		return inviteID;
	}

	public void setInviteID(String inviteID) {
		this.inviteID = inviteID;
	}

	public String getInviteTime() {
		return inviteTime;
	}

	public void setInviteTime(String inviteTime) {
		this.inviteTime = inviteTime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setReaded(String readed) {
		this.readed = readed;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public int getCommendFlag() {
		return commendFlag;
	}

	public void setCommendFlag(int commendFlag) {
		this.commendFlag = commendFlag;
	}
}
