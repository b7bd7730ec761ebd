/*
 * Holds one comment on a travel note: its id, text and send type, the author's nickname, login id,
 * user id and image url, and the id and text of the travel note it belongs to. The creation time
 * is kept twice, as a Date and as a preformatted string, and the two are set separately. Accessors
 * store and return values without checks.
 */
package com.valvivo.istrip2.model;

import java.util.Date;

/**
 * @FileName: istrip2-TravelComments.java
 * @Description: 游记消息的实体类
 */
public class TravelComments {

	/**
	 * Each constant holds the name of one field of this class as a string; CREATETIME names
	 * formatDate, not creatTime.
	 */
	public final static String LOGINNAME = "creatLoginId";
	public final static String CONTENT = "content";
	public final static String SENDTYPE = "sendType";
	public final static String CREATETIME = "formatDate";

	private String commentsOID;
	private String content;
	private String sendType;
	/**
	 * Nothing ties this to formatDate, so a caller that sets one must also set the other for the
	 * two to agree.
	 */
	private Date creatTime;
	private String formatDate;
	private String creatNickName;
	private String creatLoginId;
	private long creatUserID;
	private String userImgUrl;
	private long travelOID;
	private String travelContent;

	/**
	 * Starts false until setOP is called.
	 */
	private boolean isOP = false;

	public String getTravelContent() {
		return travelContent;
	}

	public void setTravelContent(String travelContent) {
		this.travelContent = travelContent;
	}

	public boolean isOP() {
		return isOP;
	}

	public void setOP(boolean isOP) {
		this.isOP = isOP;
	}

	public String getCommentsOID() {
		return commentsOID;
	}

	public void setCommentsOID(String commentsOID) {
		this.commentsOID = commentsOID;
	}

	public long getCreatUserID() {
		return creatUserID;
	}

	public void setCreatUserID(long creatUserID) {
		this.creatUserID = creatUserID;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	/**
	 * Callers set the image url through this method, named setUserImgUr, and read it back through
	 * getUserImgUrl.
	 */
	public void setUserImgUr(String userImgUrl) {
		this.userImgUrl = userImgUrl;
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

	public long getTravelOID() {
		return travelOID;
	}

	public void setTravelOID(long travelOID) {
		this.travelOID = travelOID;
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

}
