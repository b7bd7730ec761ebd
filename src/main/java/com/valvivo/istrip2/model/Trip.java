/*
 * Holds one trip as a Serializable bean whose getters and setters store and return values
 * unchanged, plus a list of TripPlan entries created along with the object. The list has no
 * setter: getListPlan hands out the live list, so callers add plans to it directly and every
 * holder of the Trip sees the change. Each date is kept twice, as a Date and as a string, and
 * nothing keeps the two in step. The count fields are strings, so callers parse them themselves.
 */
package com.valvivo.istrip2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @FileName: istrip2-Trip.java
 * @Description: 行程的实体类
 */
public class Trip implements Serializable {

	/**
	 * Serializing a Trip also writes listPlan, so every TripPlan in it must itself be
	 * serializable, or writing fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private long tripOID; // 行程OID
	private String tripName; // 行程名称
	private String url1;
	private String url2;
	private String url3;
	private String userImgUrl;
	/**
	 * Text forms of startTime and endTime, set separately; changing one of a pair does not update
	 * the other.
	 */
	private String strStartTime;
	private String strEndTime;
	private Date startTime;
	private Date endTime;
	private Date createTime;
	private String departure; // 出发地
	private String destination; // 目的地
	private String shareType;
	private String sendType;
	/**
	 * A String here, unlike the boxed Long creator ID in Travel, so comparing the two needs a
	 * conversion.
	 */
	private String creatUserID; // 创建人OID
	private String userNickName;
	private String comments;
	/**
	 * These counts are strings that are never parsed in this class, and they are null until set.
	 */
	private String travelCounts;
	private String planCounts;
	private String memberCount;
	private String inviteCount;
	private String limitCount;
	private String placardCount;
	private String remark;
	/**
	 * Flags kept as strings; no value is checked, so whatever the caller sets is returned as is.
	 */
	private String isClose;
	private String ifMember;
	/**
	 * The field is named isDefault, so its accessors are isDefault() and setDefault(), and bean
	 * introspection reports the property as default.
	 */
	private boolean isDefault;
	private int imageCount;
	/**
	 * Created eagerly so getListPlan never returns null on a freshly constructed Trip.
	 * Deserialization restores the list from the stream, not from this initializer.
	 */
	private List<TripPlan> listPlan = new ArrayList<TripPlan>(); // 出行计划

	public long getTripOID() {
		return tripOID;
	}

	public void setTripOID(long tripOID) {
		this.tripOID = tripOID;
	}

	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getUrl3() {
		return url3;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public String getStrStartTime() {
		return strStartTime;
	}

	public void setStrStartTime(String strStartTime) {
		this.strStartTime = strStartTime;
	}

	public String getStrEndTime() {
		return strEndTime;
	}

	public void setStrEndTime(String strEndTime) {
		this.strEndTime = strEndTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getCreatUserID() {
		return creatUserID;
	}

	public void setCreatUserID(String creatUserID) {
		this.creatUserID = creatUserID;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getTravelCounts() {
		return travelCounts;
	}

	public void setTravelCounts(String travelCounts) {
		this.travelCounts = travelCounts;
	}

	public String getPlanCounts() {
		return planCounts;
	}

	public void setPlanCounts(String planCounts) {
		this.planCounts = planCounts;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(String inviteCount) {
		this.inviteCount = inviteCount;
	}

	public String getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(String limitCount) {
		this.limitCount = limitCount;
	}

	public String getPlacardCount() {
		return placardCount;
	}

	public void setPlacardCount(String placardCount) {
		this.placardCount = placardCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsClose() {
		return isClose;
	}

	public void setIsClose(String isClose) {
		this.isClose = isClose;
	}

	public String getIfMember() {
		return ifMember;
	}

	public void setIfMember(String ifMember) {
		this.ifMember = ifMember;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	/**
	 * Returns the same list instance every time, not a copy, so adding to it or clearing it
	 * changes this Trip.
	 */
	public List<TripPlan> getListPlan() {
		return listPlan;
	}
}
