/*
 * Reads the app's settings from the default SharedPreferences of the Context given to the
 * constructor, with one getter per setting. Each getter looks up a fixed key and falls back to a
 * default held in an instance field when that key has no stored value. Nothing here writes
 * preferences, and every call reads afresh, so a value changed elsewhere shows on the next call.
 */
package com.valvivo.istrip2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @ClassName: SetData
 * @Description: 设置选项的数据获取
 */
public class SetData {
	private Context context;
	private SharedPreferences prefs;

	public SetData(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// 默认自动更新
	private boolean DEFAULT_AUTO_REFRESH = false;
	// 默认消息提醒
	private boolean DEFAULT_NOTIFICATION = true;
	// 默认站内私信
	private boolean DEFAULT_MESSAGE = true;
	// 默认行程点评
	private boolean DEFAULT_TRIPCOMMENTS = false;
	// 默认游记点评
	private boolean DEFAULT_TRAVELCOMMENTS = true;
	// 默认被关注
	private boolean DEFAULT_FANS = true;
	// 默认发起邀请
	private boolean DEFAULT_TRIPINVITE = true;
	// 默认时间选择
	private String DEFAULT_TIME_SELECTION = "0";

	/**
	 * @Description: 自动更新
	 * @return boolean
	 */
	public boolean isAutoRefresh() {
		// Reads the key "checkbox_preference" and returns false when nothing is stored. If a
		// non-boolean value is stored under this key, getBoolean throws ClassCastException.
		boolean autoRefresh = prefs.getBoolean("checkbox_preference",
				DEFAULT_AUTO_REFRESH);
		return autoRefresh;
	}

	/**
	 * @Description: 自动更新时间选择
	 * @return String
	 */
	public String getRefreshTime() {
		// Returns the raw string stored under "remind_time", or "0" when it is unset; turning it
		// into an interval is left to the caller.
		String time = prefs.getString("remind_time", DEFAULT_TIME_SELECTION);
		return time;
	}

	/**
	 * @Description: 消息提醒
	 * @return boolean
	 */
	public boolean isNotification() {
		boolean notification = prefs.getBoolean("checkbox_remind",
				DEFAULT_NOTIFICATION);
		return notification;
	}

	/**
	 * @Description: 站内私信
	 * @return boolean
	 */
	public boolean isMessage() {
		boolean directMessage = prefs.getBoolean("checkbox_message",
				DEFAULT_MESSAGE);
		return directMessage;
	}

	/**
	 * @Description: 行程点评
	 * @return boolean
	 */
	public boolean isTripComments() {
		// Of the message switches, only this one defaults to false when unset.
		boolean directMessage = prefs.getBoolean("checkbox_tripcomments",
				DEFAULT_TRIPCOMMENTS);
		return directMessage;
	}

	/**
	 * @Description: 游记点评
	 * @return boolean
	 */
	public boolean isTravelComments() {
		boolean directMessage = prefs.getBoolean("checkbox_travelcomments",
				DEFAULT_TRAVELCOMMENTS);
		return directMessage;
	}

	/**
	 * @Description: 被关注
	 * @return boolean
	 */
	public boolean isFans() {
		boolean directMessage = prefs.getBoolean("checkbox_fans", DEFAULT_FANS);
		return directMessage;
	}

	/**
	 * @Description: 发起邀请
	 * @return boolean
	 */
	public boolean isTripInvite() {
		boolean directMessage = prefs.getBoolean("checkbox_invite",
				DEFAULT_TRIPINVITE);
		return directMessage;
	}
}
