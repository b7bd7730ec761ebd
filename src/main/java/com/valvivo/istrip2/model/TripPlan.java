/*
 * Serializable value object for one trip plan entry. It holds the ids of the plan and its trip,
 * the trip and city names, the plan type and transport names, a nickname, the plan time, content
 * and creation time (all times as strings), plus an isOpRight flag. Accessors store and return
 * values without checks.
 */
package com.valvivo.istrip2.model;

import java.io.Serializable;

/**
 * @FileName: istrip2-TripPlan.java
 * @Description: 出行计划的实体类
 */
public class TripPlan implements Serializable {

	/**
	 * @return the isOpRight
	 */
	public boolean isOpRight() {
		// isOpRight starts false, so a plan never given setOpRight reports false.
		return isOpRight;
	}

	/**
	 * @param isOpRight
	 *            the isOpRight to set
	 */
	public void setOpRight(boolean isOpRight) {
		this.isOpRight = isOpRight;
	}

	/**
	 * With a fixed serialVersionUID, Java serialization does not derive one from the class shape.
	 * Adding a field therefore still reads older data, and the new field takes its default value.
	 */
	private static final long serialVersionUID = 1L;
	private long planOid; // 行程计划OID
	private long tripOid; // 行程OID
	private String tripName; // 行程名称
	private String cityName; // 城市名称
	private String planTypeName;
	private String transportname;
	private String nickName;
	private String planTime;
	private String content;
	private String createTime;
	private boolean isOpRight = false;

	public String getPlanTime() {
		return planTime;
	}

	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}

	public long getPlanOid() {
		return planOid;
	}

	public void setPlanOid(long planOid) {
		this.planOid = planOid;
	}

	public long getTripOid() {
		return tripOid;
	}

	public void setTripOid(long tripOid) {
		this.tripOid = tripOid;
	}

	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPlanTypeName() {
		return planTypeName;
	}

	public void setPlanTypeName(String planTypeName) {
		this.planTypeName = planTypeName;
	}

	public String getTransportname() {
		return transportname;
	}

	public void setTransportname(String transportname) {
		this.transportname = transportname;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
