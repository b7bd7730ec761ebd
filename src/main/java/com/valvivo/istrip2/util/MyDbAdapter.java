package com.valvivo.istrip2.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valvivo.istrip2.model.AccountInfo;

import java.util.ArrayList;

public class MyDbAdapter {
	private static Object lock = new Object();
	private static final String DATABASE_NAME = "ISTRIP2";
	private static final int DATABASE_VERSION = 1;
	
	public static final String FIELD_USERID = "userid";
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_SIGN = "sign";
	public static final String FIELD_NICKNAME = "nickname";
	public static final String FIELD_REALNAM = "realname";
	public static final String FIELD_CITYNAME = "cityname";
	public static final String FIELD_USEROID = "useroid";
	public static final String FIELD_EMAIL = "email";
	
	public static final String FIELD_USERIMGPATH = "userimgpath";

	public static final String FIELD_ACCOUNT_ID = "_id";
	public static final String FIELD_ACCOUNT_UID = "userid";
	public static final String FIELD_ACCOUNT_NAME = "name";
	public static final String FIELD_ACCOUNT_PASSWORD = "password";

	public static final String FIELD_CN_CITY = "CN_CITY";
	public static final String FIELD_CN_PROVINCE = "CN_PROVINCE";
	public static final String FIELD_CN_STATE = "CN_STATE";
	public static final String FIELD_EN_CITY = "EN_CITY";
	public static final String FIELD_EN_PROVINCE = "EN_PROVINCE";
	public static final String FIELD_EN_STATE = "EN_STATE";
	public static final String FIELD_OID = "OID";

	private static final String TABLE_CURRENT_ACCOUNT = "current_account";
	private static final String TABLE_TRAVEL_CACHE = "travel_cache";
	private static final String TABLE_FRIEND_CACHE = "friend_cache";
	private static final String TABLE_TRIP_CACHE = "trip_cache";
	private static final String TABLE_ACCOUNT = "account";
	private static final String TABLE_SETTING = "setting";
	private static final String TABLE_CHINA_CITY = "ISTRIP_CITY";
	private static final String DATABASE_CREATE_SETTING = "create table "
			+ TABLE_SETTING
			+ " (name text not null, value text );";

	private static final String DATABASE_CREATE_CURRENT_ACCOUNT = "create table "
			+ TABLE_CURRENT_ACCOUNT
			+ " (userid text not null, password text not null, email text, sign text, nickname text, "
			+ "useroid long, realname text, cityname text, travelcount text, tripcount text, commentsCount text, "
			+ "ifFriend text, ifAttention text, fansCounts text, attentionCounts text, favoriteTripCounts text, "
			+ "favoriteTravelCounts text, sex text, logincount text, messagecount text, invitecount text, "
			+ "travelCommentscount text, tripcommentscount text, currenttripname text, currenttripid text, "
			+ "userimgpath text );";

	private static final String DATABASE_CREATE_CITY = "create table "
			+ TABLE_CHINA_CITY
			+ " (OID integer primary key autoincrement, CN_CITY varchar(100), CN_PROVINCE varchar(100), "
			+ "CN_STATE varchar(100), EN_CITY varchar(100), EN_PROVINCE varchar(100), EN_STATE varchar(100) );";

	private static final String DATABASE_CREATE_ACCOUNT = "create table "
			+ TABLE_ACCOUNT
			+ " (_id integer primary key autoincrement, userid varchar(32), name text, "
			+ "password text );";

	private static final String DATABASE_CREATE_TRAVEL_CACHE = "create table "
			+ TABLE_TRAVEL_CACHE
			+ " (oid long, creatuserid long, nickname text, userimageurl text, "
			+ "createtime text, content text, tripid long, tripname text, cityname text, "
			+ "address text, sendtype text, hasImage text, photourl text, comments text, "
			+ "smallphotourl text, mapx text, mapy text, arrayphoto text, arraysmallphoto text, "
			+ "imagecount integer, sharetype text );";
	
	private static final String DATABASE_CREATE_TRIP_CACHE = "create table "
			+ TABLE_TRIP_CACHE
			+ " (oid long, createuseroid text, tripname text, img1 text, img2 text, img3 text, "
			+ "userimg text, starttime text, endtime text, departure text, destination text, "
			+ "sharetype text, sendtype text, usernickname text, createtime text, "
			+ "comments text, travelcount text, isdefault text, membercount text, "
			+ "invitecount text, limitcount text, remark text, isclose text, "
			+ "ifmember text, placardcount text, imageCount integer, " + "plancount text );";
	
	private static final String DATABASE_CREATE_FRIEND_CACHE = "create table "
			+ TABLE_FRIEND_CACHE + " (friendoid long, LoginID text, useroid long, nickname text, "
			+ "cityname text, userimgurl text, travelcount text, tripcount text," +
					" inviteid text, sign text, friendcount text );";

	public static final String PARAM_STATUS_CURRENT_UID = "current_uid";
	public static final String PARAM_STATUS_CURRENT_STATUS = "current_status";
	public static final String PARAM_SETTING_IMAGE_PATH = "image_path";
	public static final String FIELD_SETTING_NAME = "name";
	public static final String FIELD_SETTING_VALUE = "value";

	public static final String PARAM_VALUE_ON = "on";
	public static final String PARAM_VALUE_OFF = "off";

	private final Context myContext;
	private DatabaseHelper myDbHelper;
	private SQLiteDatabase myDb;

	public MyDbAdapter(Context ctx) {
		this.myContext = ctx;
	}

	public MyDbAdapter open() throws SQLException {
		myDbHelper = new DatabaseHelper(myContext);
		try {
			myDb = myDbHelper.getWritableDatabase();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this;
	}

	public void close() {
		myDbHelper.close();
	}

	public boolean updateSetting(String name, String value) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			args.put(FIELD_SETTING_NAME, name);
			args.put(FIELD_SETTING_VALUE, value);
			return myDb.update(TABLE_SETTING, args, FIELD_SETTING_NAME + "=?",
					new String[] { String.valueOf(name) }) > 0;
		}
	}

	public String getSettingValue(String name) {
		String mCurrentStatus = "";
		synchronized (lock) {
			Cursor myCursor = myDb.query(true, TABLE_SETTING, new String[] {
					FIELD_SETTING_NAME, FIELD_SETTING_VALUE }, FIELD_SETTING_NAME + "=?",
					new String[] { String.valueOf(name) }, null, null, null, null);
			if (myCursor != null) {
				myCursor.moveToFirst();
			}
			mCurrentStatus = myCursor.getString(myCursor
					.getColumnIndex(FIELD_SETTING_VALUE));
			myCursor.close();
		}
		return mCurrentStatus;
	}

	public boolean updateCurrentAccount(AccountInfo user) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			args.put(FIELD_USERID, user.getLoginId());
			args.put(FIELD_PASSWORD, user.getPassword());
			/** 用户邮箱 */
			args.put(FIELD_EMAIL, user.getEmail());
			/** 用户签名 */
			args.put(FIELD_SIGN, user.getSign());
			/** 昵称 */
			args.put(FIELD_NICKNAME, user.getNickName());
			/** 用户个人编号 */
			args.put(FIELD_USEROID, user.getUserId());
			/** 真实姓名 */
			args.put(FIELD_REALNAM, user.getRealName());
			/** 城市名称 */
			args.put(FIELD_CITYNAME, user.getCityName());
			/** 游记数量 */
			args.put("travelcount", user.getTravelCount());
			args.put("tripcount", user.getTripCount());
			args.put("commentsCount", user.getCommentsCount());
			/** 是否是好友 */
			args.put("ifFriend", user.getIfFriend());
			/** 是否被关注 */
			args.put("ifAttention", user.getIfAttention());
			args.put("fansCounts", user.getFansCounts());
			args.put("attentionCounts", user.getAttentionCounts());
			/** 行程的收藏数 */
			args.put("favoriteTripCounts", user.getFavoriteTripCounts());
			/** 游记收藏数 */
			args.put("favoriteTravelCounts", user.getFavoriteTravelCounts());

			args.put("sex", user.getSex());
			args.put("logincount", user.getLoginCount());
			args.put("messagecount", user.getMessageCount());
			args.put("invitecount", user.getInviteCount());
			args.put("travelCommentscount", user.getTravelCommentsCount());
			args.put("tripcommentscount", user.getTripCommentsCount());
			args.put("currenttripname", user.getTripName());
			args.put("currenttripid", user.getTripOid());
			args.put("userimgpath", user.getImagPath());
			
			return myDb.update(TABLE_CURRENT_ACCOUNT, args, null, null) > 0;
		}
	}

	public String getCurrentAccountById(String userid) {
		String uid = "";
		synchronized (lock) {
			Cursor myCursor = myDb.query(true, TABLE_CURRENT_ACCOUNT,
					new String[] { FIELD_ACCOUNT_UID, FIELD_ACCOUNT_PASSWORD,
							FIELD_EMAIL, FIELD_SIGN, FIELD_NICKNAME,
							FIELD_USEROID, FIELD_REALNAM, FIELD_CITYNAME, FIELD_USERIMGPATH }, FIELD_ACCOUNT_UID + "=?",
							new String[] { String.valueOf(userid) }, null, null, null, null);
			if (myCursor != null) {
				myCursor.moveToFirst();
			}
			uid = myCursor.getString(myCursor
					.getColumnIndex(FIELD_ACCOUNT_UID));
			myCursor.close();
		}
		return uid;
	}

	public boolean updateCurrentTrip(String tripID, String tripName) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			args.put("currenttripid", tripID);
			args.put("currenttripname", tripName);
			return myDb.update(TABLE_CURRENT_ACCOUNT, args, null, null) > 0;
		}
	}

	public boolean isLogin() {
		synchronized (lock) {
			boolean login = false;
			Cursor myCursor = myDb.query(true, TABLE_CURRENT_ACCOUNT,
					new String[] { FIELD_ACCOUNT_UID, FIELD_ACCOUNT_PASSWORD,
							FIELD_EMAIL, FIELD_SIGN, FIELD_NICKNAME,
							FIELD_USEROID, FIELD_REALNAM, FIELD_CITYNAME,
							"travelcount", "tripcount", "commentsCount",
							"ifFriend", "ifAttention", "fansCounts",
							"attentionCounts", "favoriteTripCounts",
							"favoriteTravelCounts", "sex", "logincount",
							"messagecount", "invitecount",
							"travelCommentscount", "tripcommentscount", FIELD_USERIMGPATH }, null, null,
					null, null, null, null);
			if (myCursor != null) {
				myCursor.moveToFirst();
				if (myCursor.getCount() > 0) {
					login = true;
				}
			}
			myCursor.close();
			return login;
		}
	}

	public boolean insertCurrentAccount(AccountInfo user) {
		synchronized (lock) {
			ContentValues args = new ContentValues();

			args.put(FIELD_USERID, user.getLoginId());
			args.put(FIELD_PASSWORD, user.getPassword());
			/** 用户邮箱 */
			args.put(FIELD_EMAIL, user.getEmail());
			/** 用户签名 */
			args.put(FIELD_SIGN, user.getSign());
			/** 昵称 */
			args.put(FIELD_NICKNAME, user.getNickName());
			/** 用户个人编号 */
			args.put(FIELD_USEROID, user.getUserId());
			/** 真实姓名 */
			args.put(FIELD_REALNAM, user.getRealName());
			/** 城市名称 */
			args.put(FIELD_CITYNAME, user.getCityName());
			/** 游记数量 */
			args.put("travelcount", user.getTravelCount());
			args.put("tripcount", user.getTripCount());
			args.put("commentsCount", user.getCommentsCount());
			/** 是否是好友 */
			args.put("ifFriend", user.getIfFriend());
			/** 是否被关注 */
			args.put("ifAttention", user.getIfAttention());
			args.put("fansCounts", user.getFansCounts());
			args.put("attentionCounts", user.getAttentionCounts());
			/** 行程的收藏数 */
			args.put("favoriteTripCounts", user.getFavoriteTripCounts());
			/** 游记收藏数 */
			args.put("favoriteTravelCounts", user.getFavoriteTravelCounts());

			args.put("sex", user.getSex());
			args.put("logincount", user.getLoginCount());
			args.put("messagecount", user.getMessageCount());
			args.put("invitecount", user.getInviteCount());
			args.put("travelCommentscount", user.getTravelCommentsCount());
			args.put("tripcommentscount", user.getTripCommentsCount());
			args.put("currenttripname", user.getTripName());
			args.put("currenttripid", user.getTripOid());
			/** 用户头像路径 */
			args.put("userimgpath", user.getImagPath());
			return myDb.insert(TABLE_CURRENT_ACCOUNT, null, args) > 0;
		}
	}

	public boolean deleteCurrentAccount() {
		synchronized (lock) {
			return myDb.delete(TABLE_CURRENT_ACCOUNT, null, null) > 0;
		}
	}

	public boolean updateAccount1(String uid, String name, String password) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			args.put(FIELD_ACCOUNT_UID, uid);
			args.put(FIELD_ACCOUNT_NAME, name);
			args.put(FIELD_ACCOUNT_PASSWORD, password);
			return myDb.update(TABLE_ACCOUNT, args, FIELD_ACCOUNT_UID + "=?",
					new String[] { String.valueOf(uid) }) > 0;
		}
	}

	public boolean updateAccount2(String uid, String password) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			args.put(FIELD_ACCOUNT_UID, uid);
			args.put(FIELD_ACCOUNT_PASSWORD, password);
			return myDb.update(TABLE_ACCOUNT, args, FIELD_ACCOUNT_UID + "=?",
					new String[] { String.valueOf(uid) }) > 0;
		}
	}

	public boolean insertAccount(String uid, String name, String password) {
		synchronized (lock) {
			ContentValues args = new ContentValues();

			args.put(FIELD_ACCOUNT_UID, uid);
			args.put(FIELD_ACCOUNT_NAME, name);
			args.put(FIELD_ACCOUNT_PASSWORD, password);

			return myDb.insert(TABLE_ACCOUNT, null, args) > 0;
		}
	}

	public boolean deleteAccount(long id) {
		synchronized (lock) {
			// an id of -1 removes every stored account
			if (id == -1) {
				return myDb.delete(TABLE_ACCOUNT, null, null) > 0;
			} else {
				return myDb.delete(TABLE_ACCOUNT,
						FIELD_ACCOUNT_ID + " = " + id, null) > 0;
			}
		}
	}

	public Cursor getCurrentAccountCursor() {
		synchronized (lock) {
			Cursor cursor = myDb.query(TABLE_CURRENT_ACCOUNT, new String[] {
					FIELD_ACCOUNT_UID, FIELD_ACCOUNT_PASSWORD,
					FIELD_EMAIL, FIELD_SIGN, FIELD_NICKNAME,
					FIELD_USEROID, FIELD_REALNAM, FIELD_CITYNAME,
					"travelcount", "tripcount", "commentsCount",
					"ifFriend", "ifAttention", "fansCounts",
					"attentionCounts", "favoriteTripCounts",
					"favoriteTravelCounts", "sex", "logincount",
					"messagecount", "invitecount",
					"travelCommentscount", "tripcommentscount", "currenttripname",
					"currenttripid", FIELD_USERIMGPATH }, null, null, null, null, null);
			return cursor;
		}
	}

	public ArrayList<AccountInfo> getCurrentAccountList() {
		synchronized (lock) {
			ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();

			Cursor cursor = getCurrentAccountCursor();
			while (cursor.moveToNext()) {
				AccountInfo user = new AccountInfo();
				user.setLoginId(cursor.getString(cursor
						.getColumnIndex(FIELD_ACCOUNT_UID)));
				user.setEmail(cursor.getString(cursor
						.getColumnIndex(FIELD_EMAIL)));
				user.setPassword(cursor.getString(cursor
						.getColumnIndex(FIELD_ACCOUNT_PASSWORD)));
				user.setSign(cursor.getString(cursor
						.getColumnIndex(FIELD_SIGN)));
				user.setNickName(cursor.getString(cursor
						.getColumnIndex(FIELD_NICKNAME)));
				user.setUserId(cursor.getLong(cursor
						.getColumnIndex(FIELD_USEROID)));
				user.setRealName(cursor.getString(cursor
						.getColumnIndex(FIELD_REALNAM)));
				user.setCityName(cursor.getString(cursor
						.getColumnIndex(FIELD_CITYNAME)));
				user.setTravelCount(cursor.getString(cursor
						.getColumnIndex("travelcount")));
				user.setTripCount(cursor.getString(cursor
						.getColumnIndex("tripcount")));
				user.setCommentsCount(cursor.getString(cursor
						.getColumnIndex("commentsCount")));
				user.setIfFriend(cursor.getString(cursor
						.getColumnIndex("ifFriend")));
				user.setIfAttention(cursor.getString(cursor
						.getColumnIndex("ifAttention")));
				user.setFansCounts(cursor.getString(cursor
						.getColumnIndex("fansCounts")));
				user.setAttentionCounts(cursor.getString(cursor
						.getColumnIndex("attentionCounts")));
				user.setFavoriteTravelCounts(cursor.getString(cursor
						.getColumnIndex("favoriteTravelCounts")));
				user.setFavoriteTripCounts(cursor.getString(cursor
						.getColumnIndex("favoriteTripCounts")));
				user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				user.setLoginCount(cursor.getString(cursor
						.getColumnIndex("logincount")));
				user.setMessageCount(cursor.getString(cursor
						.getColumnIndex("messagecount")));
				user.setInviteCount(cursor.getString(cursor
						.getColumnIndex("invitecount")));
				user.setTravelCommentsCount(cursor.getString(cursor
						.getColumnIndex("travelCommentscount")));
				user.setTripCommentsCount(cursor.getString(cursor
						.getColumnIndex("tripcommentscount")));
				user.setTripName(cursor.getString(cursor
						.getColumnIndex("currenttripname")));
				user.setTripOid(cursor.getString(cursor
						.getColumnIndex("currenttripid")));
				user.setImagPath(cursor.getString(cursor
						.getColumnIndex(FIELD_USERIMGPATH)));
				list.add(user);
			}
			cursor.close();

			return list;
		}
	}

	public AccountInfo getCurrentLoginAccountInfo() {
		synchronized (lock) {
			AccountInfo info = null;
			ArrayList<AccountInfo> list = getCurrentAccountList();
			
			if (list != null && list.size() > 0) {
				info = list.get(0);
			}
			return info;
		}
	}

	public boolean updateLoginStatus(AccountInfo info) {
		synchronized (lock) {
			deleteCurrentAccount();
			boolean success2 = insertCurrentAccount(info);
			return success2;
		}
	}

	public boolean deleteTravelCache() {
		synchronized (lock) {
			return myDb.delete(TABLE_TRAVEL_CACHE, null, null) > 0;
		}
	}

	public Cursor getTravelCatcheForCurosr() {
		synchronized (lock) {
			Cursor cursor = myDb.query(TABLE_TRAVEL_CACHE, new String[] {
					"oid", "creatuserid", "nickname", "userimageurl",
					"createtime", "content", "tripid", "tripname", "cityname",
					"address", "sendtype", "hasImage", "photourl", "comments",
					"smallphotourl", "mapx", "mapy", "arrayphoto",
					"arraysmallphoto", "imagecount", "sharetype" }, null, null, null, null,
					"oid desc ");
			return cursor;
		}
	}
}
