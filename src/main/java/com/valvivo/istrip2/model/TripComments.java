/*
 * Holds one comment on a trip: a numeric comment id, text and send type, the author's nickname,
 * login id, user id and image url, and the id and title of the trip. The creation time is stored
 * both as a Date and as a formatted string, and the two are set independently. Accessors store and
 * return values with no checks.
 */
package com.valvivo.istrip2.model;

import java.util.Date;

/**
 * @FileName: istrip2-TripComments.java
 * @Description: 行程点评实体类
 */
public class TripComments {
	/**
	 * This is a long, so an unset id reads as 0 rather than null.
	 */
	private long commentsID;
	private String content;
	private String sendType;
	/**
	 * Setting this does not update formatDate; callers that show the formatted time must set that
	 * field too.
	 */
	private Date creatTime;
	private String formatDate;
	private String creatNickName;
	private String creatLoginId;
	private long creatUserID;
	/**
	 * This reads 0 when never set, as does every long field here.
	 */
	private long tripOID;
	private String tripTitle;
	private String userImageUrl;

	public String getTripTitle() {
		return tripTitle;
	}

	public void setTripTitle(String tripTitle) {
		this.tripTitle = tripTitle;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public long getTripOID() {
		return tripOID;
	}

	public void setTripOID(long tripOID) {
		this.tripOID = tripOID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public Date getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}

	public long getCommentsID() {
		return commentsID;
	}

	public void setCommentsID(long commentsID) {
		this.commentsID = commentsID;
	}

	public String getCreatNickName() {
		return creatNickName;
	}

	public void setCreatNickName(String creatNickName) {
		this.creatNickName = creatNickName;
	}

	public String getCreatLoginId() {
		return creatLoginId;
	}

	public void setCreatLoginId(String creatLoginId) {
		this.creatLoginId = creatLoginId;
	}

	public long getCreatUserID() {
		return creatUserID;
	}

	public void setCreatUserID(long creatUserID) {
		this.creatUserID = creatUserID;
	}

}
