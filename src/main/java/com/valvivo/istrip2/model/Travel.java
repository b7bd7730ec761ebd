/*
 * Holds one travel note as a Serializable bean. Every field is private and is read and written
 * through a getter and setter that store and return the value unchanged, with no checks, defaults
 * or derived values. Related fields are independent of one another, so whoever fills in hasImag,
 * imageCount and the photo strings has to keep them consistent.
 */
package com.valvivo.istrip2.model;

import java.io.Serializable;
import java.util.Date;

/**
 * @FileName: istrip2-Travel.java
 * @Description: 游记的实体类
 */
public class Travel implements Serializable {

	/**
	 * Kept at 1L. Java serialization only rejects a stream whose UID differs, so added fields are
	 * read back as defaults and removed ones are skipped, instead of failing.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive, so it reads 0 until set, and an unset ID can't be told apart from 0.
	 */
	private long travelID; // 游记OID
	/**
	 * Boxed, so getCreateUserID returns null until the setter runs, and unboxing that null throws
	 * NullPointerException. The setter takes a primitive long, so once set the field can't go back
	 * to null.
	 */
	private Long createUserID; // 创建人OID
	private String creatNickName;
	private String userImgUrl;
	private Date creatTime;
	private String content;
	/**
	 * Primitive like travelID, so a note whose trip was never set reads tripID 0.
	 */
	private long tripID;
	private String tripName;
	private String cityName;
	private String address;
	private String sendType;
	private String shareType;
	/**
	 * Set on its own; nothing here ties it to imageCount or to whether photoUrl is filled.
	 */
	private boolean hasImag;
	private String photoUrl;
	private String smallPhotoUrl;
	private String comments;
	/**
	 * Kept as strings and never parsed here, so whatever text the caller sets is returned as is.
	 */
	private String mapX;
	private String mapY;
	/**
	 * One string rather than a collection; this class neither splits it nor checks it against
	 * imageCount.
	 */
	private String arrayPhoto;
	private String arraySmallPhoto;
	private int imageCount;

	public long getTravelID() {
		return travelID;
	}

	public void setTravelID(long travelID) {
		this.travelID = travelID;
	}

	public Long getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(long createUserID) {
		this.createUserID = createUserID;
	}

	public String getCreatNickName() {
		return creatNickName;
	}

	public void setCreatNickName(String creatNickName) {
		this.creatNickName = creatNickName;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public Date getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTripID() {
		return tripID;
	}

	public void setTripID(long tripID) {
		this.tripID = tripID;
	}

	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public boolean isHasImag() {
		return hasImag;
	}

	public void setHasImag(boolean hasImag) {
		this.hasImag = hasImag;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSmallPhotoUrl() {
		return smallPhotoUrl;
	}

	public void setSmallPhotoUrl(String smallPhotoUrl) {
		this.smallPhotoUrl = smallPhotoUrl;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getMapX() {
		return mapX;
	}

	public void setMapX(String mapX) {
		this.mapX = mapX;
	}

	public String getMapY() {
		return mapY;
	}

	public void setMapY(String mapY) {
		this.mapY = mapY;
	}

	public String getArrayPhoto() {
		return arrayPhoto;
	}

	public void setArrayPhoto(String arrayPhoto) {
		this.arrayPhoto = arrayPhoto;
	}

	public String getArraySmallPhoto() {
		return arraySmallPhoto;
	}

	public void setArraySmallPhoto(String arraySmallPhoto) {
		this.arraySmallPhoto = arraySmallPhoto;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
}
