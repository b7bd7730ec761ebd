/*
 * Holds one in-site message: the message and sender ids, the sender's nickname, send time and
 * content, all as strings, plus a read flag. Values pass through plain accessors with no checks or
 * conversion.
 */
package com.valvivo.istrip2.model;

/**
 * @FileName: istrip2-SatistyMessage.java
 * @Description: 站内消息实体类
 */
public class SatistyMessage {
	private String messageOID;
	private String sendUserOId;
	/**
	 * Kept as a string, so any parsing or formatting of the time happens outside this class.
	 */
	private String sendTime;
	private String content;
	private String sendUserNickName;
	/**
	 * Starts false, so a message built without a call to setRead counts as unread.
	 */
	private boolean isRead;

	public String getMessageOID() {
		return messageOID;
	}

	public void setMessageOID(String messageOID) {
		this.messageOID = messageOID;
	}

	public String getSendUserOId() {
		return sendUserOId;
	}

	public void setSendUserOId(String sendUserOId) {
		this.sendUserOId = sendUserOId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendUserNickName() {
		return sendUserNickName;
	}

	public void setSendUserNickName(String sendUserNickName) {
		this.sendUserNickName = sendUserNickName;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

}
