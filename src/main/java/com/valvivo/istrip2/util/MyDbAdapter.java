/*
 * Stores the app's local state in one SQLite file: name/value settings, the signed-in account,
 * saved login accounts, cached travel, trip and friend lists, and a seeded table of provinces and
 * cities. A caller builds the adapter and calls open(). On first use, open() makes the inner
 * DatabaseHelper create every table and seed the cities. The caller then uses the data methods and
 * finally calls close(). Every call on the database handle runs inside a block synchronized on one
 * static lock shared by all adapters. The list builders walk their cursors after that lock is
 * released, and methods that return a Cursor leave closing it to the caller.
 */
package com.valvivo.istrip2.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.model.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances share only the static lock. Each one holds its own helper and database handle, so each
 * adapter must be opened before its data methods are called and closed by whoever opened it.
 */
public class MyDbAdapter {
	/**
	 * Static, so every MyDbAdapter in the process synchronizes on the same object. Nested calls,
	 * such as getCurrentLoginAccountInfo into getCurrentAccountList into getCurrentAccountCursor,
	 * re-enter it freely because Java monitors are re-entrant.
	 */
	private static Object lock = new Object();
	/**
	 * Holds the same text as the name literal passed to the SQLiteOpenHelper constructor in
	 * DatabaseHelper. The helper uses the literal, so changing this constant alone does not change
	 * which file is opened.
	 */
	private static final String DATABASE_NAME = "ISTRIP2";
	/**
	 * Equal to the version literal in DatabaseHelper's constructor, which is the number
	 * SQLiteOpenHelper compares with the version stored in the file. Raising only this constant
	 * triggers no onUpgrade call.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Column names of current_account. FIELD_USERID and FIELD_ACCOUNT_UID both hold "userid", so a
	 * write keyed by one and a read keyed by the other address the same column.
	 */
	public static final String FIELD_USERID = "userid";
	/**
	 * Same string as FIELD_ACCOUNT_PASSWORD. The column is named password in both current_account
	 * and account, and in both tables it is declared NOT NULL only in current_account.
	 */
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_SIGN = "sign";
	public static final String FIELD_NICKNAME = "nickname";
	public static final String FIELD_REALNAM = "realname";
	public static final String FIELD_CITYNAME = "cityname";
	/**
	 * useroid is declared long in the schema, which gives it NUMERIC affinity.
	 * getCurrentAccountList reads it back with getLong into AccountInfo.setUserId.
	 */
	public static final String FIELD_USEROID = "useroid";
	public static final String FIELD_EMAIL = "email";
	
	/**
	 * userimgpath is the last column of current_account. It is in the projection of
	 * getCurrentAccountById, isLogin and getCurrentAccountCursor.
	 */
	public static final String FIELD_USERIMGPATH = "userimgpath";

	/**
	 * Column names of the account table. _id is its INTEGER PRIMARY KEY AUTOINCREMENT, used by
	 * deleteAccount for single deletes, while the two update methods select rows by userid.
	 */
	public static final String FIELD_ACCOUNT_ID = "_id";
	/**
	 * current_account and account both name their columns userid and password. That is why
	 * getCurrentAccountById and isLogin can select from current_account with these FIELD_ACCOUNT_
	 * constants.
	 */
	public static final String FIELD_ACCOUNT_UID = "userid";
	/**
	 * Same string as FIELD_SETTING_NAME. Only updateAccount1 and insertAccount write the account
	 * name column.
	 */
	public static final String FIELD_ACCOUNT_NAME = "name";
	public static final String FIELD_ACCOUNT_PASSWORD = "password";

	/**
	 * Column names of ISTRIP_CITY as created in onCreate. getCursorProvince and getCursorCity
	 * spell these names as literals rather than using the constants, so a rename has to touch both
	 * places.
	 */
	public static final String FIELD_CN_CITY = "CN_CITY";
	public static final String FIELD_CN_PROVINCE = "CN_PROVINCE";
	public static final String FIELD_CN_STATE = "CN_STATE";
	public static final String FIELD_EN_CITY = "EN_CITY";
	public static final String FIELD_EN_PROVINCE = "EN_PROVINCE";
	public static final String FIELD_EN_STATE = "EN_STATE";
	/**
	 * OID is the autoincrement key of ISTRIP_CITY. On a new file the seeded rows receive 1 upward
	 * in insertion order.
	 */
	public static final String FIELD_OID = "OID";

	/**
	 * These table names equal the literals in onCreate. Some cache methods use the constants
	 * (deleteTravelCache, getTravelCatcheForCurosr) and others the literals ("travel_cache" in
	 * InsertTravelCache, "trip_cache", "friend_cache"), so a rename must cover both forms.
	 */
	private static final String TABLE_CURRENT_ACCOUNT = "current_account";
	private static final String TABLE_TRAVEL_CACHE = "travel_cache";
	private static final String TABLE_FRIEND_CACHE = "friend_cache";
	private static final String TABLE_TRIP_CACHE = "trip_cache";
	private static final String TABLE_ACCOUNT = "account";
	/**
	 * setting holds name/value pairs with no unique constraint on name. Only the
	 * update-then-insert order in updateSetting keeps one row per name.
	 */
	private static final String TABLE_SETTING = "setting";
	/**
	 * Unlike the other tables this one is named in upper case. SQLite matches table names without
	 * regard to ASCII case, so queries using "ISTRIP_CITY" and this constant reach the same table.
	 */
	private static final String TABLE_CHINA_CITY = "ISTRIP_CITY";
	/**
	 * The DATABASE_CREATE_ strings hold the same DDL that DatabaseHelper.onCreate runs inline.
	 * onCreate does not read them, so a schema change has to be written into onCreate to take
	 * effect.
	 */
	private static final String DATABASE_CREATE_SETTING = "create table "
			+ TABLE_SETTING
			+ " (name text not null, value text );";

	/**
	 * Every count and flag column here is text. Values from the AccountInfo getters are stored as
	 * given and read back with getString; useroid is read with getLong.
	 */
	private static final String DATABASE_CREATE_CURRENT_ACCOUNT = "create table "
			+ TABLE_CURRENT_ACCOUNT
			+ " (userid text not null, password text not null, email text, sign text, nickname text, "
			+ "useroid long, realname text, cityname text, travelcount text, tripcount text, commentsCount text, "
			+ "ifFriend text, ifAttention text, fansCounts text, attentionCounts text, favoriteTripCounts text, "
			+ "favoriteTravelCounts text, sex text, logincount text, messagecount text, invitecount text, "
			+ "travelCommentscount text, tripcommentscount text, currenttripname text, currenttripid text, "
			+ "userimgpath text );";

	/**
	 * OID is INTEGER PRIMARY KEY AUTOINCREMENT, so numbers of deleted rows are not handed out
	 * again. The varchar(100) lengths are accepted by SQLite but not enforced.
	 */
	private static final String DATABASE_CREATE_CITY = "create table "
			+ TABLE_CHINA_CITY
			+ " (OID integer primary key autoincrement, CN_CITY varchar(100), CN_PROVINCE varchar(100), "
			+ "CN_STATE varchar(100), EN_CITY varchar(100), EN_PROVINCE varchar(100), EN_STATE varchar(100) );";

	/**
	 * SQLite does not enforce the 32 in varchar(32), so longer user ids are stored in full.
	 */
	private static final String DATABASE_CREATE_ACCOUNT = "create table "
			+ TABLE_ACCOUNT
			+ " (_id integer primary key autoincrement, userid varchar(32), name text, "
			+ "password text );";

	/**
	 * oid, creatuserid and tripid are declared long, which gives NUMERIC affinity. Numeric ids are
	 * therefore stored as numbers, and the oid desc sort in getTravelCatcheForCurosr orders them
	 * by value, putting 10 before 9 rather than comparing them as text.
	 */
	private static final String DATABASE_CREATE_TRAVEL_CACHE = "create table "
			+ TABLE_TRAVEL_CACHE
			+ " (oid long, creatuserid long, nickname text, userimageurl text, "
			+ "createtime text, content text, tripid long, tripname text, cityname text, "
			+ "address text, sendtype text, hasImage text, photourl text, comments text, "
			+ "smallphotourl text, mapx text, mapy text, arrayphoto text, arraysmallphoto text, "
			+ "imagecount integer, sharetype text );";
	
	/**
	 * createuseroid is text here, while the travel table stores its creator id as long.
	 * getTripList reads it with getString. imageCount is the only integer column.
	 */
	private static final String DATABASE_CREATE_TRIP_CACHE = "create table "
			+ TABLE_TRIP_CACHE
			+ " (oid long, createuseroid text, tripname text, img1 text, img2 text, img3 text, "
			+ "userimg text, starttime text, endtime text, departure text, destination text, "
			+ "sharetype text, sendtype text, usernickname text, createtime text, "
			+ "comments text, travelcount text, isdefault text, membercount text, "
			+ "invitecount text, limitcount text, remark text, isclose text, "
			+ "ifmember text, placardcount text, imageCount integer, " + "plancount text );";
	
	/**
	 * friendoid and useroid are declared long. deleteFriendCacheByID matches single rows on
	 * friendoid.
	 */
	private static final String DATABASE_CREATE_FRIEND_CACHE = "create table "
			+ TABLE_FRIEND_CACHE + " (friendoid long, LoginID text, useroid long, nickname text, "
			+ "cityname text, userimgurl text, travelcount text, tripcount text," +
					" inviteid text, sign text, friendcount text );";

	public static final String PARAM_STATUS_CURRENT_UID = "current_uid";
	public static final String PARAM_STATUS_CURRENT_STATUS = "current_status";
	public static final String PARAM_SETTING_IMAGE_PATH = "image_path";
	/**
	 * Column names of setting. They serve both as ContentValues keys and in the name=? selection
	 * of updateSetting and getSettingValue.
	 */
	public static final String FIELD_SETTING_NAME = "name";
	public static final String FIELD_SETTING_VALUE = "value";

	public static final String PARAM_VALUE_ON = "on";
	public static final String PARAM_VALUE_OFF = "off";

	/**
	 * Kept only to hand to DatabaseHelper each time open runs.
	 */
	private final Context myContext;
	/**
	 * open creates a new helper on every call, and close delegates to it. Calling close before
	 * open therefore dereferences a null helper.
	 */
	private DatabaseHelper myDbHelper;
	/**
	 * Writable handle set by open. It stays null if getWritableDatabase failed, and every data
	 * method dereferences it without a check.
	 */
	private SQLiteDatabase myDb;

	/**
	 * Only stores the context. No file is touched until open.
	 */
	public MyDbAdapter(Context ctx) {
		this.myContext = ctx;
	}

	/**
	 * Builds the helper and asks it for a writable database. On the first open of a new file this
	 * runs onCreate and therefore initCity. Returning this lets a caller write new
	 * MyDbAdapter(ctx).open().
	 */
	public MyDbAdapter open() throws SQLException {
		myDbHelper = new DatabaseHelper(myContext);
		try {
			// Exceptions from getWritableDatabase are printed rather than rethrown. The caller
			// gets this adapter back either way and can only notice a failure through later calls
			// on the null handle.
			myDb = myDbHelper.getWritableDatabase();
		} catch (SQLException ex) {
			// The SQLException handler has to precede the Exception handler for the code to
			// compile. Both handlers do the same thing.
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this;
	}

	/**
	 * Closing the helper closes the database it opened. Calling open again builds a fresh helper,
	 * so the adapter can be reused.
	 */
	public void close() {
		myDbHelper.close();
	}

	/**
	 * Upserts one setting. It updates the rows whose name matches and inserts only when none
	 * matched. For example, the first updateSetting("image_path", "a") updates 0 rows and inserts;
	 * a second call with "b" updates that row and returns true without inserting.
	 */
	public boolean updateSetting(String name, String value) {
		synchronized (lock) {
			// The same ContentValues holds both columns, so one object serves the update and, when
			// needed, the insert.
			ContentValues args = new ContentValues();
			args.put(FIELD_SETTING_NAME, name);
			args.put(FIELD_SETTING_VALUE, value);
			// String.valueOf turns a null name into the text "null" for the selection. The insert
			// then writes SQL NULL into the NOT NULL name column, insert returns -1, and the
			// method returns false.
			if (myDb.update(TABLE_SETTING, args, FIELD_SETTING_NAME + "=?",
					new String[] { String.valueOf(name) }) > 0) {
				return true;
			}
			// SQLiteDatabase.insert returns the new rowid, or -1 when the row is rejected, so only
			// -1 counts as failure here.
			return myDb.insert(TABLE_SETTING, null, args) != -1;
		}
	}

	/**
	 * Returns the value stored under name, or an empty string when no row matches. A row whose
	 * value is SQL NULL yields null, because Cursor.getString returns null for NULL.
	 */
	public String getSettingValue(String name) {
		String mCurrentStatus = "";
		synchronized (lock) {
			// The query is distinct over name and value. If two rows share a name with different
			// values, both come back and only the first is used.
			Cursor myCursor = myDb.query(true, TABLE_SETTING, new String[] {
					FIELD_SETTING_NAME, FIELD_SETTING_VALUE }, FIELD_SETTING_NAME + "=?",
					new String[] { String.valueOf(name) }, null, null, null, null);
			// moveToFirst returns false on an empty result, which leaves the empty-string default
			// in place.
			if (myCursor != null && myCursor.moveToFirst()) {
				mCurrentStatus = myCursor.getString(myCursor
						.getColumnIndex(FIELD_SETTING_VALUE));
			}
			myCursor.close();
		}
		return mCurrentStatus;
	}

	/**
	 * Overwrites every row of current_account with user's fields, because the where clause is
	 * null. Nothing is inserted here, so an empty table makes this return false. updateLoginStatus
	 * is the path that replaces the row outright.
	 */
	public boolean updateCurrentAccount(AccountInfo user) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			// userid and password are NOT NULL in the schema, so the login id and password must be
			// non-null for the update to succeed.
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
			// These count and flag values go into text columns as the AccountInfo getters return
			// them, and getCurrentAccountList reads them back with getString.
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
			// currenttripname and currenttripid are also written on their own by
			// updateCurrentTrip, which leaves the other columns alone.
			args.put("currenttripname", user.getTripName());
			args.put("currenttripid", user.getTripOid());
			args.put("userimgpath", user.getImagPath());
			
			// A null where clause and null arguments select all rows. The result is true when at
			// least one row changed.
			return myDb.update(TABLE_CURRENT_ACCOUNT, args, null, null) > 0;
		}
	}

	/**
	 * Looks up a current_account row by login id. The returned uid is read from the matched row,
	 * so a match returns the same text the caller passed in and no match returns an empty string,
	 * which makes this an existence check.
	 */
	public String getCurrentAccountById(String userid) {
		String uid = "";
		synchronized (lock) {
			Cursor myCursor = myDb.query(true, TABLE_CURRENT_ACCOUNT,
					new String[] { FIELD_ACCOUNT_UID, FIELD_ACCOUNT_PASSWORD,
							FIELD_EMAIL, FIELD_SIGN, FIELD_NICKNAME,
							FIELD_USEROID, FIELD_REALNAM, FIELD_CITYNAME, FIELD_USERIMGPATH }, FIELD_ACCOUNT_UID + "=?",
							new String[] { String.valueOf(userid) }, null, null, null, null);
			if (myCursor != null && myCursor.moveToFirst()) {
				uid = myCursor.getString(myCursor
						.getColumnIndex(FIELD_ACCOUNT_UID));
			}
			myCursor.close();
		}
		return uid;
	}

	/**
	 * Changes only the two current-trip columns, on every current_account row, leaving the rest of
	 * the account untouched. With no account row it returns false.
	 */
	public boolean updateCurrentTrip(String tripID, String tripName) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			args.put("currenttripid", tripID);
			args.put("currenttripname", tripName);
			return myDb.update(TABLE_CURRENT_ACCOUNT, args, null, null) > 0;
		}
	}

	/**
	 * Being signed in here means current_account has at least one row. Column values are not
	 * inspected, so a row with empty fields still counts as signed in.
	 */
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
				// The result of moveToFirst is ignored; the decision comes from getCount alone.
				myCursor.moveToFirst();
				if (myCursor.getCount() > 0) {
					login = true;
				}
			}
			myCursor.close();
			return login;
		}
	}

	/**
	 * Adds a row without clearing old ones. Two calls without deleteCurrentAccount leave two rows,
	 * and getCurrentLoginAccountInfo then returns whichever the query yields first. A null login
	 * id or password fails the NOT NULL columns, so insert returns -1 and the method returns
	 * false.
	 */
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
			// This table has no INTEGER PRIMARY KEY, but its implicit rowid still starts at 1. So
			// the > 0 test succeeds exactly when insert did not return -1.
			return myDb.insert(TABLE_CURRENT_ACCOUNT, null, args) > 0;
		}
	}

	/**
	 * Removes all rows, which is what makes isLogin return false afterwards. The result is false
	 * when the table was already empty.
	 */
	public boolean deleteCurrentAccount() {
		synchronized (lock) {
			return myDb.delete(TABLE_CURRENT_ACCOUNT, null, null) > 0;
		}
	}

	/**
	 * Rewrites name and password of every account row whose userid equals uid, setting userid to
	 * the same value. It never inserts, so an unknown uid returns false and the caller must use
	 * insertAccount instead.
	 */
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

	/**
	 * Same as updateAccount1 but leaves the name column unchanged.
	 */
	public boolean updateAccount2(String uid, String password) {
		synchronized (lock) {
			ContentValues args = new ContentValues();
			args.put(FIELD_ACCOUNT_UID, uid);
			args.put(FIELD_ACCOUNT_PASSWORD, password);
			return myDb.update(TABLE_ACCOUNT, args, FIELD_ACCOUNT_UID + "=?",
					new String[] { String.valueOf(uid) }) > 0;
		}
	}

	/**
	 * Appends a row with a new _id. Nothing prevents a second row with the same userid, and both
	 * update methods would then change all such rows together.
	 */
	public boolean insertAccount(String uid, String name, String password) {
		synchronized (lock) {
			ContentValues args = new ContentValues();

			args.put(FIELD_ACCOUNT_UID, uid);
			args.put(FIELD_ACCOUNT_NAME, name);
			args.put(FIELD_ACCOUNT_PASSWORD, password);

			return myDb.insert(TABLE_ACCOUNT, null, args) > 0;
		}
	}

	/**
	 * Deletes by the autoincrement _id, not by userid.
	 */
	public boolean deleteAccount(long id) {
		synchronized (lock) {
			// an id of -1 removes every stored account
			if (id == -1) {
				return myDb.delete(TABLE_ACCOUNT, null, null) > 0;
			} else {
				// The long id is concatenated into the clause; for example 7 gives "_id = 7". The
				// result is false when no row has that _id.
				return myDb.delete(TABLE_ACCOUNT,
						FIELD_ACCOUNT_ID + " = " + id, null) > 0;
			}
		}
	}

	/**
	 * Returns an open cursor over all 26 columns of every current_account row, in table order. The
	 * caller owns the cursor and must close it, as getCurrentAccountList does.
	 */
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

	/**
	 * Maps each current_account row to an AccountInfo in cursor order and closes the cursor. An
	 * empty table yields an empty list, never null.
	 */
	public ArrayList<AccountInfo> getCurrentAccountList() {
		synchronized (lock) {
			ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();

			Cursor cursor = getCurrentAccountCursor();
			// A fresh cursor sits before the first row, so the first moveToNext lands on row one
			// and the loop ends after the last row.
			while (cursor.moveToNext()) {
				AccountInfo user = new AccountInfo();
				// Column indexes are looked up by name on every row. getColumnIndex returns -1 for
				// a name missing from the projection, so every name read here must appear in
				// getCurrentAccountCursor's column list.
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
				// The setter order does not matter, since each value is found by column name
				// rather than position.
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

	/**
	 * Returns the account in the first row, or null when current_account is empty.
	 * getCurrentAccountList returns a list in every path shown, so the size test is what decides.
	 */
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

	/**
	 * Replaces the signed-in account: it deletes every current_account row, then inserts info.
	 * Holding the lock across both steps keeps other adapter calls from seeing the empty table in
	 * between.
	 */
	public boolean updateLoginStatus(AccountInfo info) {
		synchronized (lock) {
			// The delete result is dropped. It is false for an empty table, which is the normal
			// state before a first sign-in.
			deleteCurrentAccount();
			boolean success2 = insertCurrentAccount(info);
			return success2;
		}
	}

	/**
	 * Deletes every cached travel row. InsertTravelCache calls it before refilling; the result is
	 * false when the cache was already empty.
	 */
	public boolean deleteTravelCache() {
		synchronized (lock) {
			return myDb.delete(TABLE_TRAVEL_CACHE, null, null) > 0;
		}
	}

	/**
	 * Opens a cursor over every cached travel, largest oid first. The caller must close it, as
	 * GetTravelList does.
	 */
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
	
	/**
	 * This is a non-static inner class, so an instance can only be built through a MyDbAdapter and
	 * keeps a reference to it.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Constructing the helper opens nothing. The file is created or opened on the first
		 * getWritableDatabase call in MyDbAdapter.open.
		 */
		public DatabaseHelper(Context context) {
			// onCreate runs only when no database file named ISTRIP2 exists. Raising version 1
			// calls onUpgrade instead, which changes nothing, so schema edits in onCreate reach
			// only new database files.
			super(context, "ISTRIP2", null, 1);
		}
		
		/**
		 * This creates every table and seeds the city table in a single call. Counts and flags are
		 * kept as text and converted by the readers. A column type named long contains no INT, so
		 * SQLite gives those columns NUMERIC affinity.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//创建自动登录表
			db.execSQL("create table setting (name text not null, value text );");
			//创建当前登录用户表
			db.execSQL("create table current_account (" +
					"userid text not null, " +        //登录时用的账号
					"password text not null, " +      //密码
					"email text, " +                  //邮箱
					"sign text, " +                   //签名
					"nickname text, " +               //昵称
					"useroid long, " +                //用户OID
					"realname text, " +               //真实姓名
					"cityname text, " +               //籍贯
					"travelcount text, " +            //旅程数
					"tripcount text, " +              //旅行数
					"commentsCount text, " +          //评论数
					"ifFriend text, " +               //是否好友（true false）
					"ifAttention text, " +            //是否关注（true false）
					"fansCounts text, " +             //粉丝数
					"attentionCounts text, " +        //关注数
					"favoriteTripCounts text, " +     //收藏的旅行数
					"favoriteTravelCounts text, " +   //收藏的旅程数
					"sex text, " +                    //性别
					"logincount text, " +             //登录次数
					"messagecount text, " +           //未读消息数
					"invitecount text, " +            //邀请次数
					"travelCommentscount text, " +    //转播评论数
					"tripcommentscount text, " +      //旅行评论数
					"currenttripname text, " +        //当前运行的旅行名字
					"currenttripid text, " +          //当前运行的旅行ID
					"userimgpath text );"             //用户头像路径
					);
			//创建账号列表
			db.execSQL("create table account (" +
					"_id integer primary key autoincrement, " +
					"userid varchar(32), " +          //用户ID
					"name text, " +                   //用户NAME
					"password text );");              //密码
			//数据缓存表
			//创建旅程缓存表
			db.execSQL("create table travel_cache ( " +
					"oid long, " +                    //旅程的ＯＩＤ
					"creatuserid long, " +            //创建旅行人的用户ID
					"nickname text, " +               //昵称
					"userimageurl text, " +           //用户头像路径
					"createtime text, " +             //创建旅行的时间
					"content text, " +                //内容
					"tripid long, " +                 //所属旅行ID
					"tripname text, " +               //旅行名称
					"cityname text, " +               //地点名称
					"address text, " +                //地址
					"sendtype text, " +               //发送方式
					"hasImage text, " +               //是否包含图片
					"photourl text, " +               //最大图片路径
					"comments text, " +               //评论数
					"smallphotourl text, " +          //小图片路径
					"mapx text, " +                   //ＸＹ坐标
					"mapy text, " +                   //ＸＹ坐标
					"arrayphoto text, " +             //所包含的大图片
					"arraysmallphoto text, " +        //所包含的小图片
					"imagecount integer, " +          //包含的图片数
					"sharetype text );");             //共享类型（公开／群组／好友圈）
		    //创建旅行缓存表
			db.execSQL("create table trip_cache ( " +       
					"oid long, " +                    //旅行的ＯＩＤ
					"createuseroid text, " +          //旅行创建人
					"tripname text, " +               //旅行名称
					"img1 text, " +                   //旅行小图片路径
					"img2 text, " +                   //旅行小图片路径
					"img3 text, " +                   //旅行小图片路径
					"userimg text, " +                //用户图片路径
					"starttime text, " +              //开始时间
					"endtime text, " +                //结束时间
					"departure text, " +              //出发地点
					"destination text, " +            //结束地点
					"sharetype text, " +              //共享类型（公开／群组／好友圈）
					"sendtype text, " +               //发送方式
					"usernickname text, " +           //用户昵称
					"createtime text, " +             //建立时间
					"comments text, " +               //评论数
					"travelcount text, " +            //旅程数
					"isdefault text, " +              //是否为默认
					"membercount text, " +            //成员数
					"invitecount text, " +            //邀请次数
					"limitcount text, " +             //旅行成员最大值
					"remark text, " +                 //备注（如果是好友圈则显示相关描述）
					"isclose text, " +                //是否关闭了
					"ifmember text, " +               //是否为成员
					"placardcount text, " +           //公告数
					"imageCount integer, " +          //图片数
					"plancount text );");             //计划数
			//城市表
			db.execSQL("create table ISTRIP_CITY ( " +
					"OID integer primary key autoincrement, " +
					"CN_CITY varchar(100), " +
					"CN_PROVINCE varchar(100), " +
					"CN_STATE varchar(100), " +
					"EN_CITY varchar(100), " +
					"EN_PROVINCE varchar(100), " +
					"EN_STATE varchar(100) );");
			//好友缓存表
			db.execSQL("create table friend_cache ( " +
					"friendoid long, " +              //好友ＯＩＤ
					"LoginID text, " +                //账号ID
					"useroid long, " +                //用户ＯＩＤ
					"nickname text, " +               //昵称
					"cityname text, " +               //所在城市
					"userimgurl text, " +             //用户头像地址
					"travelcount text, " +            //旅程数
					"tripcount text, " +              //旅行数
					"inviteid text, " +               //邀请ID
					"sign text, " +                   //好友的签名
					"friendcount text );");           //好友数
			//初始化城市数据
			initCity(db);
		}

		// Fills ISTRIP_CITY with the cities; rows without a province stand for provinces and municipalities.
		public void initCity(SQLiteDatabase db){
			// One try block covers all 391 inserts (357 city rows, then 34 province-level rows).
			// The first statement that throws skips every insert after it. The exception is caught
			// and logged, so the caller gets a normal return either way. No transaction is opened
			// here: rows inserted before a failure stay unless a transaction the caller opened is
			// rolled back. Nothing checks for existing rows, so a second call inserts another full
			// set unless a table constraint rejects a row. In that case the first rejected row
			// ends the method.
			try{
			// Values follow the column list: Chinese city, Chinese province, Chinese country, then
			// the same three in English. Every row uses '中国' and 'China' for the two state
			// columns. Values are single-quoted SQL literals, so a name containing an apostrophe
			// would need it doubled. The CN_PROVINCE text must match, character for character, the
			// CN_CITY of one NULL-province row at the end. Here '河北省' pairs with the '河北省' row
			// there.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '石家庄市','河北省','中国','ShiJiaZhuang','HeBei','China')");
			
			// HeBei has 11 city rows, counting the one above. On a newly created table they take
			// OIDs 1 to 11, and getListCity sorts them by EN_CITY, so the HeBei group begins with
			// "B-保定市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '邯郸市','河北省','中国','HanDan','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '邢台市','河北省','中国','XingTai','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '保定市','河北省','中国','BaoDing','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '张家口市','河北省','中国','ZhangJiaKou','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '承德市','河北省','中国','ChengDe','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '廊坊市','河北省','中国','LangFang','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '唐山市','河北省','中国','TangShan','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '秦皇岛市','河北省','中国','QinHuangDao','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '沧州市','河北省','中国','CangZhou','HeBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '衡水市','河北省','中国','HengShui','HeBei','China')");			
			// The English spelling ShanXi belongs to two provinces. City rows of this province
			// carry 'ShanXi1' in EN_PROVINCE, and the 陕西省 rows further down carry 'ShanXi'.
			// Lookups by EN_PROVINCE must use these exact strings.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '太原市','山西省','中国','TaiYuan','ShanXi1','China')");
			// The 11 山西省 rows take OIDs 12 to 22 on a new table. Inserting any row earlier in this
			// method shifts every later OID by one. The sorted group starts with "C-长治市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '大同市','山西省','中国','DaTong','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '阳泉市','山西省','中国','YangQuan','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '长治市','山西省','中国','ChangZhi','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '晋城市','山西省','中国','JinCheng','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '朔州市','山西省','中国','ShuoZhou','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '吕梁市','山西省','中国','LvLiang','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '忻州市','山西省','中国','XinZhou','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '晋中市','山西省','中国','JinZhong','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '临汾市','山西省','中国','LinFen','ShanXi1','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '运城市','山西省','中国','YunCheng','ShanXi1','China')");
			// CN_PROVINCE holds the full region name '内蒙古自治区', not a short form. A lookup that
			// uses a shortened province name matches none of these rows.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '呼和浩特市','内蒙古自治区','中国','HuHeHaoTe','NeiMengGu','China')");
			// NeiMengGu has 12 city rows, OIDs 23 to 34 on a new table. Several CN_CITY values end
			// in 盟市 rather than 市. Sorted by EN_CITY, the group opens with "A-阿拉善盟市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '包头市','内蒙古自治区','中国','BaoTou','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '乌海市','内蒙古自治区','中国','WuHai','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '赤峰市','内蒙古自治区','中国','ChiFeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '呼伦贝尔盟市','内蒙古自治区','中国','HuLunBeiErMeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '阿拉善盟市','内蒙古自治区','中国','ALaShanMeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '哲里木盟市','内蒙古自治区','中国','ZheLiMuMeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '兴安盟市','内蒙古自治区','中国','XingAnMeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '乌兰察布盟市','内蒙古自治区','中国','WuLanChaBuMeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '锡林郭勒盟市','内蒙古自治区','中国','XiLinGuoLeMeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '巴彦淖尔盟市','内蒙古自治区','中国','BaYanNaoErMeng','NeiMengGu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '伊克昭盟市','内蒙古自治区','中国','YiKeZhaoMeng','NeiMengGu','China')");
			// Start of the 14 LiaoNing rows, OIDs 35 to 48 on a new table. In getListCity this
			// group begins with "A-鞍山市" because 'AnShan' sorts first.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '沈阳市','辽宁省','中国','ShenYang','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '大连市','辽宁省','中国','DaLian','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '鞍山市','辽宁省','中国','AnShan','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '抚顺市','辽宁省','中国','FuShun','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '本溪市','辽宁省','中国','BenXi','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '丹东市','辽宁省','中国','DanDong','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '锦州市','辽宁省','中国','JinZhou','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '营口市','辽宁省','中国','YingKou','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '阜新市','辽宁省','中国','FuXin','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '辽阳市','辽宁省','中国','LiaoYang','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '盘锦市','辽宁省','中国','PanJin','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '铁岭市','辽宁省','中国','TieLing','LiaoNing','China')");			
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '朝阳市','辽宁省','中国','ChaoYang','LiaoNing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '葫芦岛市','辽宁省','中国','HuLuDao','LiaoNing','China')");
			// Start of the 9 JiLin rows, OIDs 49 to 57 on a new table. The sorted group begins
			// with "B-白城市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '长春市','吉林省','中国','ChangChun','JiLin','China')");
			// EN_CITY 'JiLin' here equals the EN_CITY of the province row '吉林省' at the end. A
			// lookup on EN_CITY = 'JiLin' alone returns both rows. Add CN_PROVINCE or EN_PROVINCE
			// (or IS NULL) to pick one.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '吉林市','吉林省','中国','JiLin','JiLin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '四平市','吉林省','中国','SiPing','JiLin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '辽源市','吉林省','中国','LiaoYuan','JiLin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '通化市','吉林省','中国','TongHua','JiLin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '白山市','吉林省','中国','BaiShan','JiLin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '松原市','吉林省','中国','SongYuan','JiLin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '白城市','吉林省','中国','BaiCheng','JiLin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '延边市','吉林省','中国','YanBian','JiLin','China')");
			// Start of the 13 HeiLongJiang rows, OIDs 58 to 70. Sorted by EN_CITY, 'DaQing' comes
			// first, giving "D-大庆市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '哈尔滨市','黑龙江省','中国','HaErBin','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '齐齐哈尔市','黑龙江省','中国','QiQiHaEr','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '牡丹江市','黑龙江省','中国','MuDanJiang','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '佳木斯市','黑龙江省','中国','JiaMuSi','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '大庆市','黑龙江省','中国','DaQing','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '绥化市','黑龙江省','中国','SuiHua','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '鹤岗市','黑龙江省','中国','HeGang','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '鸡西市','黑龙江省','中国','JiXi','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黑河市','黑龙江省','中国','HeiHe','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '双鸭山市','黑龙江省','中国','ShuangYaShan','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '伊春市','黑龙江省','中国','YiChun','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '七台河市','黑龙江省','中国','QiTaiHe','HeiLongJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '大兴安岭市','黑龙江省','中国','DaXingAnLing','HeiLongJiang','China')");
			// Start of the 13 JiangSu rows, OIDs 71 to 83 on a new table. The sorted group begins
			// with "C-常州市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南京市','江苏省','中国','NanJing','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '镇江市','江苏省','中国','ZhenJiang','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '苏州市','江苏省','中国','SuZhou','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南通市','江苏省','中国','NanTong','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '扬州市','江苏省','中国','YangZhou','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '盐城市','江苏省','中国','YanCheng','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '徐州市','江苏省','中国','XuZhou','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '连云港市','江苏省','中国','LianYunGang','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '常州市','江苏省','中国','ChangZhou','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '无锡市','江苏省','中国','WuXi','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宿迁市','江苏省','中国','SuQian','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '泰州市','江苏省','中国','TaiZhou','JiangSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '淮安市','江苏省','中国','HuaiAn','JiangSu','China')");			
			// Start of the 11 ZheJiang rows, OIDs 84 to 94. The sorted group begins with "H-杭州市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '杭州市','浙江省','中国','HangZhou','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宁波市','浙江省','中国','NingBo','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '温州市','浙江省','中国','WenZhou','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '嘉兴市','浙江省','中国','JiaXing','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '湖州市','浙江省','中国','HuZhou','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '绍兴市','浙江省','中国','ShaoXing','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '金华市','浙江省','中国','JinHua','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '衢州市','浙江省','中国','QuZhou','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '舟山市','浙江省','中国','ZhouShan','ZheJiang','China')");
			// 'TaiZhou' is also the EN_CITY of the 泰州市 row in JiangSu above. EN_CITY alone matches
			// two cities, so pair it with EN_PROVINCE.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '台州市','浙江省','中国','TaiZhou','ZheJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '丽水市','浙江省','中国','LiShui','ZheJiang','China')");			
			// Start of the 17 AnHui rows, OIDs 95 to 111. AnHui has the largest group after
			// GuangDong, TaiWan, ShanDong and HeNan, and it is the first group getListCity
			// returns.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '合肥市','安徽省','中国','HeFei','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '芜湖市','安徽省','中国','WuHu','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '蚌埠市','安徽省','中国','BengBu','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '马鞍山市','安徽省','中国','MaAnShan','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '淮北市','安徽省','中国','HuaiBei','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '铜陵市','安徽省','中国','TongLing','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '安庆市','安徽省','中国','AnQing','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黄山市','安徽省','中国','HuangShan','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '滁州市','安徽省','中国','ChuZhou','AnHui','China')");
			// 'SuZhou' is also the EN_CITY of 苏州市 in JiangSu. A lookup on EN_CITY = 'SuZhou'
			// returns both; EN_PROVINCE 'AnHui' or 'JiangSu' tells them apart.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宿州市','安徽省','中国','SuZhou','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '池州市','安徽省','中国','ChiZhou','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '淮南市','安徽省','中国','HuaiNan','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '巢湖市','安徽省','中国','ChaoHu','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '阜阳市','安徽省','中国','FuYang','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '六安市','安徽省','中国','LiuAn','AnHui','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宣城市','安徽省','中国','XuanCheng','AnHui','China')");			
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '亳州市','安徽省','中国','BoZhou','AnHui','China')");
			// Start of the 9 FuJian rows, OIDs 112 to 120. The sorted group begins with "F-福州市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '福州市','福建省','中国','FuZhou','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '厦门市','福建省','中国','XiaMen','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '莆田市','福建省','中国','PuTian','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '三明市','福建省','中国','SanMing','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '泉州市','福建省','中国','QuanZhou','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '漳州市','福建省','中国','ZhangZhou','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南平市','福建省','中国','NanPing','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '龙岩市','福建省','中国','LongYan','FuJian','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宁德市','福建省','中国','NingDe','FuJian','China')");			
			// Start of the 11 JiangXi rows, OIDs 121 to 131. Sorted by EN_CITY, 抚州市 ('FuZhou')
			// comes first, giving "F-抚州市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南昌市','江西省','中国','NanChang','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '景德镇市','江西省','中国','JingDeZhen','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '九江市','江西省','中国','JiuJiang','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '鹰潭市','江西省','中国','YingTan','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '萍乡市','江西省','中国','PingXiang','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '新余市','江西省','中国','XinYu','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '赣州市','江西省','中国','GanZhou','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '吉安市','江西省','中国','JiAn','JiangXi','China')");
			// 'YiChun' is also the EN_CITY of 伊春市 in HeiLongJiang, so EN_CITY alone matches two
			// rows.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宜春市','江西省','中国','YiChun','JiangXi','China')");
			// 'FuZhou' is also the EN_CITY of 福州市 in FuJian, so EN_CITY alone matches two rows.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '抚州市','江西省','中国','FuZhou','JiangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '上饶市','江西省','中国','ShangRao','JiangXi','China')");			
			// Start of the 18 ShanDong rows, OIDs 132 to 149. 'BinZhou' sorts before 'BoXing', so
			// the group begins with "B-滨州市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '济南市','山东省','中国','JiNan','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '青岛市','山东省','中国','QingDao','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '淄博市','山东省','中国','ZiBo','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '枣庄市','山东省','中国','ZaoZhuang','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '东营市','山东省','中国','DongYing','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '烟台市','山东省','中国','YanTai','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '潍坊市','山东省','中国','WeiFang','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '济宁市','山东省','中国','JiNin','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '泰安市','山东省','中国','TaiAn','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '威海市','山东省','中国','WeiHai','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '日照市','山东省','中国','RiZhao','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '莱芜市','山东省','中国','LaiWu','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '临沂市','山东省','中国','LinYi','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '德州市','山东省','中国','DeZhou','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '聊城市','山东省','中国','LiaoCheng','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '滨州市','山东省','中国','BinZhou','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '菏泽市','山东省','中国','HeZe','ShanDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '博兴市','山东省','中国','BoXing','ShanDong','China')");			
			// Start of the 18 HeNan rows, OIDs 150 to 167. The sorted group begins with "A-安阳市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '郑州市','河南省','中国','ZhengZhou','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '开封市','河南省','中国','KaiFeng','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '洛阳市','河南省','中国','LuoYang','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '平顶山市','河南省','中国','PingDingShan','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '安阳市','河南省','中国','AnYang','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '鹤壁市','河南省','中国','HeBi','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '新乡市','河南省','中国','XinXiang','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '焦作市','河南省','中国','JiaoZuo','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '濮阳市','河南省','中国','PuYang','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '许昌市','河南省','中国','XuChang','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '漯河市','河南省','中国','LuoHe','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '三门峡市','河南省','中国','SanMenXia','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南阳市','河南省','中国','NanYang','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '商丘市','河南省','中国','ShangQiu','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '信阳市','河南省','中国','XinYang','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '周口市','河南省','中国','ZhouKou','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '驻马店市','河南省','中国','ZhuMaDian','HeNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '济源市','河南省','中国','JiYuan','HeNan','China')");			
			// Start of the 16 HuBei rows, OIDs 168 to 183. SQLite's default binary sort puts upper
			// case before lower case, so 'EZhou' precedes 'EnShi' and the group begins with
			// "E-鄂州市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '武汉市','湖北省','中国','WuHan','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宜昌市','湖北省','中国','YiChang','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '荆州市','湖北省','中国','JingZhou','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '襄樊市','湖北省','中国','XiangFan','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黄石市','湖北省','中国','HuangShi','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '荆门市','湖北省','中国','JingMen','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黄冈市','湖北省','中国','HuangGang','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '十堰市','湖北省','中国','ShiYan','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '恩施市','湖北省','中国','EnShi','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '潜江市','湖北省','中国','QianJiang','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '天门市','湖北省','中国','TianMen','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '仙桃市','湖北省','中国','XianTao','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '随州市','湖北省','中国','SuiZhou','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '咸宁市','湖北省','中国','XianNing','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '孝感市','湖北省','中国','XiaoGan','HuBei','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '鄂州市','湖北省','中国','EZhou','HuBei','China')");			
			// Start of the 14 HuNan rows, OIDs 184 to 197. 'ChangDe' sorts before 'ChangSha', so
			// the group begins with "C-常德市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '长沙市','湖南省','中国','ChangSha','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '常德市','湖南省','中国','ChangDe','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '株洲市','湖南省','中国','ZhuZhou','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '湘潭市','湖南省','中国','XiangTan','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '衡阳市','湖南省','中国','HengYang','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '岳阳市','湖南省','中国','YueYang','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '邵阳市','湖南省','中国','ShaoYang','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '益阳市','湖南省','中国','YiYang','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '娄底市','湖南省','中国','LouDi','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '怀化市','湖南省','中国','HuaiHua','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '郴州市','湖南省','中国','ChenZhou','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '永州市','湖南省','中国','YongZhou','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '湘西市','湖南省','中国','XiangXi','HuNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '张家界市','湖南省','中国','ZhangJiaJie','HuNan','China')");			
			// Start of the 21 GuangDong rows, OIDs 198 to 218, the largest group in the table.
			// Sorted, it begins with "C-潮州市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '广州市','广东省','中国','GuangZhou','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '深圳市','广东省','中国','ShenZhen','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '珠海市','广东省','中国','ZhuHai','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '汕头市','广东省','中国','ShanTou','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '东莞市','广东省','中国','DongGuan','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '中山市','广东省','中国','ZhongShan','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '佛山市','广东省','中国','FoShan','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '韶关市','广东省','中国','ShaoGuan','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '江门市','广东省','中国','JiangMen','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '湛江市','广东省','中国','ZhanJiang','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '茂名市','广东省','中国','MaoMing','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '肇庆市','广东省','中国','ZhaoQing','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '惠州市','广东省','中国','HuiZhou','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '梅州市','广东省','中国','MeiZhou','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '汕尾市','广东省','中国','ShanWei','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '河源市','广东省','中国','HeYuan','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '阳江市','广东省','中国','YangJiang','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '清远市','广东省','中国','QingYuan','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '潮州市','广东省','中国','ChaoZhou','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '揭阳市','广东省','中国','JieYang','GuangDong','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '云浮市','广东省','中国','YunFu','GuangDong','China')");			
			// Start of the 14 GuangXi rows, OIDs 219 to 232. CN_PROVINCE is the full name
			// '广西壮族自治区', matching the NULL-province row for this region.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南宁市','广西壮族自治区','中国','NanNing','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '柳州市','广西壮族自治区','中国','LiuZhou','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '桂林市','广西壮族自治区','中国','GuiLin','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '梧州市','广西壮族自治区','中国','WuZhou','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '北海市','广西壮族自治区','中国','BeiHai','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '防城港市','广西壮族自治区','中国','FangChengGang','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '钦州市','广西壮族自治区','中国','QinZhou','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '贵港市','广西壮族自治区','中国','GuiGang','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '玉林市','广西壮族自治区','中国','YuLin','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '来宾市','广西壮族自治区','中国','LaiBin','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '崇左市','广西壮族自治区','中国','ZongZuo','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '贺州市','广西壮族自治区','中国','HeZhou','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '百色市','广西壮族自治区','中国','BaiSe','GuangXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '河池市','广西壮族自治区','中国','HeChi','GuangXi','China')");			
			// HaiNan has only two rows, OIDs 233 and 234, so getListCity gives it a two-label
			// group: "H-海口市" then "S-三亚市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '海口市','海南省','中国','HaiKou','HaiNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '三亚市','海南省','中国','SanYa','HaiNan','China')");			
			// Start of the 17 SiChuan rows, OIDs 235 to 251. The sorted group begins with "C-成都市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '成都市','四川省','中国','ChengDu','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '绵阳市','四川省','中国','MianYang','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '德阳市','四川省','中国','DeYang','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '自贡市','四川省','中国','ZiGong','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '攀枝花市','四川省','中国','PanZhiHua','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '广元市','四川省','中国','GuangYuan','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '内江市','四川省','中国','NeiJiang','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '乐山市','四川省','中国','LeShan','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南充市','四川省','中国','NanChong','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宜宾市','四川省','中国','YiBin','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '广安市','四川省','中国','GuangAn','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '达川市','四川省','中国','DaChuan','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '雅安市','四川省','中国','YaAn','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '眉山市','四川省','中国','MeiShan','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '甘孜市','四川省','中国','GanZi','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '凉山市','四川省','中国','LiangShan','SiChuan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '泸州市','四川省','中国','LuZhou','SiChuan','China')");
			// Start of the 9 GuiZhou rows, OIDs 252 to 260. The sorted group begins with "A-安顺市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '贵阳市','贵州省','中国','GuiYang','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '六盘水市','贵州省','中国','LiuPanShui','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '遵义市','贵州省','中国','ZunYi','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '安顺市','贵州省','中国','AnShun','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '铜仁市','贵州省','中国','TongRen','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黔西南市','贵州省','中国','QianXiNan','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '毕节市','贵州省','中国','BiJie','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黔东南市','贵州省','中国','QianDongNan','GuiZhou','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黔南市','贵州省','中国','QianNan','GuiZhou','China')");			
			// Start of the 16 YunNan rows, OIDs 261 to 276. The sorted group begins with "B-保山市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '昆明市','云南省','中国','KunMing','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '大理市','云南省','中国','DaLi','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '曲靖市','云南省','中国','QuJing','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '玉溪市','云南省','中国','YuXi','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '昭通市','云南省','中国','ZhaoTong','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '楚雄市','云南省','中国','ChuXiong','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '红河市','云南省','中国','HongHe','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '文山市','云南省','中国','WenShan','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '思茅市','云南省','中国','SiMao','YunNan','China')");
			// Not every CN_CITY ends in 市. This one ends in 州, and several rows further down have
			// no suffix at all. Code that strips or requires a trailing 市 will miss rows.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '西双版纳州','云南省','中国','XiShuangBanNa','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '保山市','云南省','中国','BaoShan','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '德宏市','云南省','中国','DeHong','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '丽江市','云南省','中国','LiJiang','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '怒江市','云南省','中国','NuJiang','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '迪庆市','云南省','中国','DiQing','YunNan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '临沧市','云南省','中国','LinCang','YunNan','China')");
			// Start of the 7 XiZang rows, OIDs 277 to 283. CN_PROVINCE is '西藏省自治区' in full, the
			// same text as the CN_CITY of this region's NULL-province row.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '拉萨市','西藏省自治区','中国','LaSa','XiZang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '日喀则市','西藏省自治区','中国','RiKaZe','XiZang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '山南市','西藏省自治区','中国','ShanNan','XiZang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '林芝市','西藏省自治区','中国','LinZhi','XiZang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '昌都市','西藏省自治区','中国','ChangDu','XiZang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '阿里市','西藏省自治区','中国','ALi','XiZang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '那曲市','西藏省自治区','中国','NaQu','XiZang','China')");
			// Start of the 10 陕西省 rows, OIDs 284 to 293. They carry EN_PROVINCE 'ShanXi', which
			// sorts before 'ShanXi1', so this group precedes the 山西省 group in getListCity.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '西安市','陕西省','中国','XiAn','ShanXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宝鸡市','陕西省','中国','BaoJi','ShanXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '咸阳市','陕西省','中国','XianYang','ShanXi','China')");			
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '铜川市','陕西省','中国','TongChuan','ShanXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '渭南市','陕西省','中国','WeiNan','ShanXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '延安市','陕西省','中国','YanAn','ShanXi','China')");
			// 'YuLin' is also the EN_CITY of 玉林市 in GuangXi, so EN_CITY alone matches two rows.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '榆林市','陕西省','中国','YuLin','ShanXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '汉中市','陕西省','中国','HanZhong','ShanXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '安康市','陕西省','中国','AnKang','ShanXi','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '商洛市','陕西省','中国','ShangLuo','ShanXi','China')");			
			// Start of the 14 GanSu rows, OIDs 294 to 307. The sorted group begins with "B-白银市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '兰州市','甘肃省','中国','LanZhou','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '嘉峪关市','甘肃省','中国','JiaYuGuan','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '金昌市','甘肃省','中国','JinChang','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '白银市','甘肃省','中国','BaiYin','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '天水市','甘肃省','中国','TianShui','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '酒泉市','甘肃省','中国','JiuQuan','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '张掖市','甘肃省','中国','ZhangYe','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '武威市','甘肃省','中国','WuWei','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '定西市','甘肃省','中国','DingXi','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '陇南市','甘肃省','中国','LongNan','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '平凉市','甘肃省','中国','PingLiang','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '庆阳市','甘肃省','中国','QingYang','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '临夏市','甘肃省','中国','LinXia','GanSu','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '甘南市','甘肃省','中国','GanNan','GanSu','China')");		
			// Start of the 4 NingXia rows, OIDs 308 to 311, with the full name '宁夏回族自治区' as
			// CN_PROVINCE. The sorted group begins with "G-固原市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '银川市','宁夏回族自治区','中国','YinChuan','NingXia','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '石嘴山市','宁夏回族自治区','中国','ShiZuiShan','NingXia','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '吴忠市','宁夏回族自治区','中国','WuZhong','NingXia','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '固原市','宁夏回族自治区','中国','GuYuan','NingXia','China')");
			// Start of the 8 QingHai rows, OIDs 312 to 319. The sorted group begins with "G-果洛市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '西宁市','青海省','中国','XiNing','QingHai','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '海东市','青海省','中国','HaiDong','QingHai','China')");
			// EN_CITY 'HaiNan' here names a city in QingHai. It is also the EN_CITY of the
			// province row '海南省' at the end, so EN_CITY = 'HaiNan' returns both. CN_CITY differs
			// ('海南市' vs '海南省').
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '海南市','青海省','中国','HaiNan','QingHai','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '海北市','青海省','中国','HaiBei','QingHai','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黄南市','青海省','中国','HuangNan','QingHai','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '玉树市','青海省','中国','YuShu','QingHai','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '果洛市','青海省','中国','GuoLuo','QingHai','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '海西市','青海省','中国','HaiXi','QingHai','China')");			
			// CN_CITY is stored without the 市 suffix, so an exact match on '乌鲁木齐市' finds nothing.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '乌鲁木齐','新疆维吾尔族自治区','中国','WuLuMuQi','XinJiang','China')");
			// XinJiang has 13 rows, counting the one above, with OIDs 320 to 332. The sorted group
			// begins with "A-阿克苏市".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '石河子市','新疆维吾尔族自治区','中国','ShiHeZi','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '克拉玛依市','新疆维吾尔族自治区','中国','KeLaMaYi','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '伊犁市','新疆维吾尔族自治区','中国','YiLi','XinJiang','China')");			
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '巴音郭勒市','新疆维吾尔族自治区','中国','BaYinGuoLe','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '昌吉市','新疆维吾尔族自治区','中国','ChangJi','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '克孜勒苏柯尔克孜市','新疆维吾尔族自治区','中国','KeZiLeSuKeErKeZi','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '博尔塔拉','新疆维吾尔族自治区','中国','BoErTaLa','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '吐鲁番市','新疆维吾尔族自治区','中国','TuLuFan','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '哈密市','新疆维吾尔族自治区','中国','HaMi','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '喀什市','新疆维吾尔族自治区','中国','KaShi','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '和田市','新疆维吾尔族自治区','中国','HeTian','XinJiang','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '阿克苏市','新疆维吾尔族自治区','中国','AKeSu','XinJiang','China')");
			// Hong Kong and Macau use their own name as CN_PROVINCE and EN_PROVINCE, the same
			// pattern as the municipality rows. A query for the cities of '香港' returns exactly
			// this row.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '香港','香港','中国','HongKong','HongKong','China')");
			// On a new table Hong Kong takes OID 333 and Macau 334. Each forms a one-label group
			// in getListCity, for example ["A-澳门"].
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '澳门','澳门','中国','AoMen','AoMen','China')");			
			// Start of the 19 TaiWan rows, OIDs 335 to 353. Sorted by binary comparison, 'JiLong'
			// precedes 'JiaYi' because 'L' sorts before 'a'.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '台北市','台湾省','中国','TaiBei','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '高雄市','台湾省','中国','GaoXiong','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '台中市','台湾省','中国','TaiZhong','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '台南市','台湾省','中国','TaiNan','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '屏东市','台湾省','中国','PingDong','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '南投市','台湾省','中国','NanTou','TaiWan','China')");	
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '云林市','台湾省','中国','YunLin','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '新竹市','台湾省','中国','XinZhu','TaiWan','China')");			
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '彰化市','台湾省','中国','ZhangHua','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '苗栗市','台湾省','中国','MiaoLi','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '嘉义市','台湾省','中国','JiaYi','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '花莲市','台湾省','中国','HuaLian','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '桃园市','台湾省','中国','TaoYuan','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宜兰市','台湾省','中国','YiLan','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '基隆市','台湾省','中国','JiLong','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '台东市','台湾省','中国','TaiDong','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '金门市','台湾省','中国','JinMen','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '马祖市','台湾省','中国','MaZu','TaiWan','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '澎湖市','台湾省','中国','PengHu','TaiWan','China')");
			// Each municipality appears twice. Here it is a city row whose province is itself, and
			// at the end it appears again with NULL province. CN_CITY = '上海市' alone returns two
			// rows, one with CN_PROVINCE '上海市' and one with NULL.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '上海市','上海市','中国','ShangHai','ShangHai','China')");
			// The four municipality city rows, from 上海市 above through 重庆市, take OIDs 354 to 357.
			// Each forms a one-label group, such as ["B-北京市"].
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '北京市','北京市','中国','BeiJing','BeiJing','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '天津市','天津市','中国','TianJin','TianJin','China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '重庆市','重庆市','中国','ChongQing','ChongQing','China')");			
			// From here on, rows describe provinces, regions, municipalities, Hong Kong and Macau,
			// with NULL in both province columns: 28 provinces and regions, 4 municipalities, 2
			// for Hong Kong and Macau. Select them with CN_PROVINCE IS NULL, because a comparison
			// with = NULL is never true in SQL. Each CN_CITY here equals the CN_PROVINCE of the
			// city rows above it. A city added under a new province needs a matching row in this
			// block.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '安徽省',NULL,'中国','AnHui',NULL,'China')");
			// This NULL-province block has 34 rows, OIDs 358 to 391 on a new table.
			// getListProvince reads only these rows and labels each by the first letter of
			// EN_CITY, for example "F-福建省".
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '福建省',NULL,'中国','FuJian',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '甘肃省',NULL,'中国','GanSu',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '广东省',NULL,'中国','GuangDong',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '广西壮族自治区',NULL,'中国','GuangXi',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '贵州省',NULL,'中国','GuiZhou',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '海南省',NULL,'中国','HaiNan',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '河北省',NULL,'中国','HeBei',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '河南省',NULL,'中国','HeNan',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '黑龙江省',NULL,'中国','HeiLongJiang',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '湖北省',NULL,'中国','HuBei',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '湖南省',NULL,'中国','HuNan',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '吉林省',NULL,'中国','JiLin',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '江苏省',NULL,'中国','JiangSu',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '江西省',NULL,'中国','JiangXi',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '辽宁省',NULL,'中国','LiaoNing',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '内蒙古自治区',NULL,'中国','NeiMengGu',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '宁夏回族自治区',NULL,'中国','NingXia',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '青海省',NULL,'中国','QingHai',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '山东省',NULL,'中国','ShanDong',NULL,'China')");
			// EN_CITY here is 'ShanXi1', the same string as the EN_PROVINCE of the 山西省 city rows.
			// Both lists therefore sort this province to the same position: after 'ShanXi' and
			// before 'ShangHai'.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '山西省',NULL,'中国','ShanXi1',NULL,'China')");
			// EN_CITY 'ShanXi' equals the EN_PROVINCE of the 陕西省 city rows, which keeps this
			// province at the same index as its city group.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '陕西省',NULL,'中国','ShanXi',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '四川省',NULL,'中国','SiChuan',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '台湾省',NULL,'中国','TaiWan',NULL,'China')");
			// CN_CITY matches the CN_PROVINCE of the XiZang city rows character for character, so
			// looking up cities by this row's CN_CITY finds them.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '西藏省自治区',NULL,'中国','XiZang',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '新疆维吾尔族自治区',NULL,'中国','XinJiang',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '云南省',NULL,'中国','YunNan',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '浙江省',NULL,'中国','ZheJiang',NULL,'China')");			
			// These four names also appear above as city rows with CN_PROVINCE set to the same
			// name. That lets a municipality be listed both as a province and as a city.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '上海市',NULL,'中国','ShangHai',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '北京市',NULL,'中国','BeiJing',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '天津市',NULL,'中国','TianJin',NULL,'China')");
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '重庆市',NULL,'中国','ChongQing',NULL,'China')");			
			// Hong Kong and Macau get a NULL-province row like the municipalities, in addition to
			// their city rows above.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '香港',NULL,'中国','HongKong',NULL,'China')");
			// Last of the 391 inserts. A failure in any earlier statement means this row is absent
			// as well.
			db.execSQL("INSERT INTO ISTRIP_CITY (CN_CITY,CN_PROVINCE,CN_STATE,EN_CITY,EN_PROVINCE,EN_STATE) "
					+" values ( '澳门',NULL,'中国','AoMen',NULL,'China')");
			} catch (Exception e) {
			// Only the exception message is logged, under the tag "init city". The method then
			// returns normally, with every insert after the failing one skipped.
			Log.e("init city",String.valueOf(e.getMessage()));
			}
		}
		
		/**
		 * Does nothing, so after a version bump an existing file keeps its old tables and rows.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
	
	// ///////////////////////////////////
	/* travel　Cache 旅程缓存　*/
	// ///////////////////////////////////

	/**
	 * </p>把旅程放入到缓存中<p>
	 * 
	 * @param listTravel
	 */
	public boolean InsertTravelCache(ArrayList<Travel> listTravel) {
		// canInsert stays true unless building or inserting a row throws.
		boolean canInsert = true;
		// The whole clear-and-fill runs under the lock, so other adapter calls cannot query the
		// cache while it is half written.
		synchronized (lock) {
			try {
				// The table is cleared before inserting, so the cache holds only the last list
				// passed in. There is no transaction. If an exception stops the loop, the old rows
				// are already gone and only the rows inserted so far remain.
				deleteTravelCache();
				// A null listTravel throws here, after the delete. The catch then returns false,
				// and the cache is left empty.
				for(Travel item: listTravel){
					ContentValues values = new ContentValues();
					// oid holds the travel id. GetTravelList reads it back with getLong, and
					// getTravelCatcheForCurosr sorts on it.
					values.put("oid", item.getTravelID());
					values.put("creatuserid", item.getCreateUserID());
					values.put("nickname", item.getCreatNickName());
					values.put("userimageurl", item.getUserImgUrl());
					// createtime is stored as the string that EncryptUtil.CreateFormat returns, so
					// sorting or comparing it in SQL compares text rather than dates.
					values.put("createtime", EncryptUtil.CreateFormat(item.getCreatTime(), ""));
					values.put("content", item.getContent());
					values.put("tripid", item.getTripID());
					values.put("tripname", item.getTripName());
					values.put("cityname", item.getCityName());
					values.put("address", item.getAddress());
					values.put("sendtype", item.getSendType());
					values.put("hasImage", String.valueOf(item.isHasImag()));
					values.put("photourl", item.getPhotoUrl());
					values.put("comments", item.getComments());
					values.put("smallphotourl", item.getSmallPhotoUrl());
					values.put("mapx", item.getMapX());
					values.put("mapy", item.getMapY());
					values.put("arrayphoto", item.getArrayPhoto());
					values.put("arraysmallphoto", item.getArraySmallPhoto());
					// imagecount is the integer column of this table and is read back with getInt.
					values.put("imagecount", item.getImageCount());
					values.put("sharetype", item.getShareType());
					// insert reports a failed row by returning -1 rather than throwing, so such a
					// row does not set canInsert to false.
					myDb.insert("travel_cache", null, values);
				}
			} catch (Exception ex) {
				// Only the exception message is logged, under the tag "insert travel", which the
				// trip and friend writers also use.
				Log.e("insert travel", String.valueOf(ex.getMessage()));
				canInsert =  false;
			}
			return canInsert;
		}
	}
	
	/**
	 * 获取旅程缓存
	 * @return
	 */
	public ArrayList<Travel> GetTravelList() {
		// Not synchronized itself. The query runs under the lock inside getTravelCatcheForCurosr,
		// but the rows are walked after the lock is released. The list keeps cursor order, largest
		// oid first.
		ArrayList<Travel> listTravel = new ArrayList<Travel>();
		Cursor cursor = getTravelCatcheForCurosr();
		// An empty cache yields an empty list rather than null.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				Travel item = new Travel();
				item.setTravelID(cursor.getLong(cursor.getColumnIndex("oid")));
				item.setCreateUserID(cursor.getLong(cursor.getColumnIndex("creatuserid")));
				item.setCreatNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				item.setUserImgUrl(cursor.getString(cursor.getColumnIndex("userimageurl")));
				// Reads back the string that InsertTravelCache wrote with
				// EncryptUtil.CreateFormat, so the two EncryptUtil calls must agree on the format.
				item.setCreatTime(EncryptUtil.StringToDate(cursor.getString(cursor.getColumnIndex("createtime"))));
				item.setContent(cursor.getString(cursor.getColumnIndex("content")));
				item.setTripID(cursor.getLong(cursor.getColumnIndex("tripid")));
				item.setTripName(cursor.getString(cursor.getColumnIndex("tripname")));
				item.setCityName(cursor.getString(cursor.getColumnIndex("cityname")));
				item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				item.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
				// The value was stored as String.valueOf of a boolean. parseBoolean yields false
				// for null or for anything other than "true", ignoring case.
				String temp = cursor.getString(cursor.getColumnIndex("hasImage"));
				item.setHasImag(Boolean.parseBoolean(temp));
				item.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photourl")));
				item.setComments(cursor.getString(cursor.getColumnIndex("comments")));
				item.setSmallPhotoUrl(cursor.getString(cursor.getColumnIndex("smallphotourl")));
				item.setMapX(cursor.getString(cursor.getColumnIndex("mapx")));
				item.setMapY(cursor.getString(cursor.getColumnIndex("mapy")));
				item.setArrayPhoto(cursor.getString(cursor.getColumnIndex("arrayphoto")));
				item.setArraySmallPhoto(cursor.getString(cursor.getColumnIndex("arraysmallphoto")));
				// getInt on imagecount matches the integer column written from getImageCount.
				item.setImageCount(cursor.getInt(cursor.getColumnIndex("imagecount")));
				item.setShareType(cursor.getString(cursor.getColumnIndex("sharetype")));
				listTravel.add(item);
			}
		}
		cursor.close();
		return listTravel;
	}
	
	// ///////////////////////////////////
	/* trip　Cache 旅行缓存　*/
	// ///////////////////////////////////
		
	/**
	 * 获取旅行缓存
	 * @return
	 */
	public Cursor getTripCatcheForCurosr() {
		synchronized (lock) {
			// A null where clause returns every cached trip.
			String where = null;
			// Largest oid first. The cursor is returned open and is read after the lock is
			// released, so the caller must close it, as getTripList does.
			Cursor cursor = myDb.query("trip_cache", 
					new String[]{
					"oid","createuseroid","tripname","img1","img2","img3", 
					"userimg","starttime","endtime","departure","destination", 
					"sharetype","sendtype","usernickname","createtime",
					"comments","travelcount","isdefault","membercount","invitecount", 
					"limitcount","remark","isclose","ifmember","placardcount","imageCount","plancount" }, 
					where, null, null, null,
					"oid desc " //降序
					);
			return cursor;
		}
	}
	
	/**
	 * 获取旅行缓存
	 * @return
	 */
	public List<Trip> getTripList() {
		// Builds Trip objects in cursor order, largest oid first. An empty cache gives an empty
		// list rather than null.
		List<Trip> listTrip = new ArrayList<Trip>();
		Cursor cursor = getTripCatcheForCurosr();
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				Trip item = new Trip();
				item.setTripOID(cursor.getLong(cursor.getColumnIndex("oid")));
				// createuseroid is a text column, so the creator id comes back as a String for
				// setCreatUserID.
				item.setCreatUserID(cursor.getString(cursor.getColumnIndex("createuseroid")));
				item.setTripName(cursor.getString(cursor.getColumnIndex("tripname")));
				item.setUrl1(cursor.getString(cursor.getColumnIndex("img1")));
				item.setUrl2(cursor.getString(cursor.getColumnIndex("img2")));
				item.setUrl3(cursor.getString(cursor.getColumnIndex("img3")));
				item.setUserImgUrl(cursor.getString(cursor.getColumnIndex("userimg")));
				// The start and end strings are copied first, because the last two setters of each
				// row parse them into dates.
				item.setStrStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				item.setStrEndTime(cursor.getString(cursor.getColumnIndex("endtime")));
				item.setDeparture(cursor.getString(cursor.getColumnIndex("departure")));
				item.setDestination(cursor.getString(cursor.getColumnIndex("destination")));
				item.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
				item.setShareType(cursor.getString(cursor.getColumnIndex("sharetype")));
				item.setUserNickName(cursor.getString(cursor.getColumnIndex("usernickname")));
				// createtime was written with EncryptUtil.CreateFormat in InsertTripCache and is
				// parsed here with StringToDate, the same pair the travel cache uses.
				item.setCreateTime(EncryptUtil.StringToDate(cursor.getString(cursor.getColumnIndex("createtime"))));
				item.setComments(cursor.getString(cursor.getColumnIndex("comments")));
				item.setTravelCounts(cursor.getString(cursor.getColumnIndex("travelcount")));
				// imageCount is the integer column of trip_cache, read with getInt.
				item.setImageCount(cursor.getInt(cursor.getColumnIndex("imageCount")));
				item.setIfMember(cursor.getString(cursor.getColumnIndex("ifmember")));
				// InsertTripCache writes String.valueOf(item.isDefault()), so the column holds
				// "true" or "false". Only an exact "true" sets the flag.
				String temp = cursor.getString(cursor.getColumnIndex("isdefault"));
				boolean isdefault = false;
				if(temp.equals("true")){
					isdefault = true;
				}
				item.setDefault(isdefault);
				item.setMemberCount(cursor.getString(cursor.getColumnIndex("membercount")));
				item.setInviteCount(cursor.getString(cursor.getColumnIndex("invitecount")));
				item.setLimitCount(cursor.getString(cursor.getColumnIndex("limitcount")));
				item.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				item.setPlacardCount(cursor.getString(cursor.getColumnIndex("placardcount")));
				item.setIsClose(cursor.getString(cursor.getColumnIndex("isclose")));
				item.setPlanCounts(cursor.getString(cursor.getColumnIndex("plancount")));
				// Start and end times are cached only as strings. The Date fields are rebuilt from
				// them with StringToDateForTrip, a different parser from the one used for
				// createtime.
				item.setStartTime(EncryptUtil.StringToDateForTrip(item.getStrStartTime()));
				item.setEndTime(EncryptUtil.StringToDateForTrip(item.getStrEndTime())); 
				listTrip.add(item);
			}
		}
		cursor.close();
		return listTrip;
	}
	
	/**
	 * Clears the trip cache. InsertTripCache calls it before refilling.
	 */
	public boolean deleteTripCache(){
		synchronized (lock) {
			// Deletes every row. The result is false when the table was already empty, not only on
			// error.
			return myDb.delete("trip_cache", null, null) > 0;
		}
	}
	
	/**
	 * Replaces the trip cache with listTrip. It returns false only when an exception escapes the
	 * loop. A row that insert rejects returns -1 and is simply left out.
	 */
	public boolean InsertTripCache(List<Trip> listTrip) {
		boolean canInsert = true;
		synchronized (lock) {
			try {
				// Same clear-then-fill order as InsertTravelCache. deleteTripCache re-enters the
				// lock this thread already holds.
				deleteTripCache();
				for(Trip item: listTrip){
					ContentValues values = new ContentValues();
					// oid is what getTripCatcheForCurosr sorts on, descending, and what
					// getTripList reads back with getLong.
					values.put("oid", item.getTripOID());
					values.put("createuseroid", item.getCreatUserID());
					values.put("tripname", item.getTripName());
					values.put("img1", item.getUrl1());
					values.put("img2", item.getUrl2());
					values.put("img3", item.getUrl3());
					values.put("userimg", item.getUserImgUrl());
					// Only the string forms of the start and end times are stored. getTripList
					// rebuilds the Date fields from them with StringToDateForTrip.
					values.put("starttime", item.getStrStartTime());
					values.put("endtime", item.getStrEndTime());
					values.put("departure", item.getDeparture());
					values.put("destination", item.getDestination());
					values.put("sendtype", item.getSendType());
					values.put("sharetype", item.getShareType());
					values.put("usernickname", item.getUserNickName());
					// Formatted with EncryptUtil.CreateFormat so that getTripList can parse it
					// back with StringToDate.
					values.put("createtime", EncryptUtil.CreateFormat(item.getCreateTime(), ""));
					values.put("comments", item.getComments());
					values.put("travelcount", item.getTravelCounts());
					values.put("isdefault", String.valueOf(item.isDefault()));
					values.put("membercount", item.getMemberCount());
					values.put("invitecount", item.getInviteCount());
					values.put("limitcount", item.getLimitCount());
					values.put("remark", item.getRemark());
					values.put("ifmember", item.getIfMember());
					values.put("isclose", item.getIsClose());
					values.put("placardcount", item.getPlacardCount());
					values.put("imageCount", item.getImageCount());
					values.put("plancount", item.getPlanCounts());
					myDb.insert("trip_cache", null, values);
				}
			} catch (Exception ex) {
				// Logged under the same "insert travel" tag as the travel writer, so one log
				// filter catches failures from all three cache writers.
				Log.e("insert travel", String.valueOf(ex.getMessage()));
				canInsert =  false;
			}
			return canInsert;
		}
	}
	
	// ///////////////////////////////////
	/* friend　Cache 好友缓存　*/
	// ///////////////////////////////////
			
	/**
	 * 获取好友缓存
	 * @return
	 */
	public Cursor getFriendCatcheForCurosr() {
		synchronized (lock) {
			// A null where clause returns every cached friend.
			String where = null;
			// No order is given, so the row order is whatever SQLite returns.
			Cursor cursor = myDb.query("friend_cache", 
					new String[]{ 
					"friendoid", "LoginID", "useroid", "nickname", "cityname",
					"userimgurl", "travelcount", "tripcount", "sign","inviteid", 
					"friendcount" }, 
					where, null, null, null, null );
			return cursor;
		}
	}
	
	/**
	 * 获取好友缓存
	 * @return
	 */
	public List<AccountInfo> getFriendList() {
		// Maps each cached friend into an AccountInfo, the model also used for the signed-in
		// account, and fills only the friend columns. An empty cache gives an empty list.
		List<AccountInfo> listFriend = new ArrayList<AccountInfo>();
		Cursor cursor = getFriendCatcheForCurosr();
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				AccountInfo item = new AccountInfo();
				item.setLoginId(cursor.getString(cursor.getColumnIndex("LoginID")));
				// friendoid is a long column, read with getLong. It is the key that
				// deleteFriendCacheByID matches.
				item.setFriendOid(cursor.getLong(cursor.getColumnIndex("friendoid")));
				item.setUserId(cursor.getLong(cursor.getColumnIndex("useroid")));
				item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				item.setCityName(cursor.getString(cursor.getColumnIndex("cityname")));
				// userimgurl feeds setImagPath, the same field the current account keeps in
				// userimgpath.
				item.setImagPath(cursor.getString(cursor.getColumnIndex("userimgurl")));
				item.setTravelCount(cursor.getString(cursor.getColumnIndex("travelcount")));
				item.setTripCount(cursor.getString(cursor.getColumnIndex("tripcount")));
				item.setSign(cursor.getString(cursor.getColumnIndex("sign")));
				item.setInviteID(cursor.getString(cursor.getColumnIndex("inviteid")));
				item.setFriendCount(cursor.getString(cursor.getColumnIndex("friendcount")));
				listFriend.add(item);
			}
		}
		cursor.close();
		return listFriend;
	}
	
	/**
	 * Clears every cached friend. The result is false when the table was already empty.
	 */
	public boolean deleteFriendCache(){
		synchronized (lock) {
			return myDb.delete("friend_cache", null, null) > 0;
		}
	}
	
	/**
	 * Removes the cached friend whose friendoid matches ID and returns false when no row matched.
	 */
	public boolean deleteFriendCacheByID(String ID){
		synchronized (lock) {
			// The ID is bound as text. Because friendoid has NUMERIC affinity, SQLite converts a
			// numeric string such as "42" before comparing, so it matches the stored number.
			return myDb.delete("friend_cache", "friendoid=?", new String[]{ID}) > 0;
		}
	}
	
	/**
	 * Rebuilds friend_cache from listFriend in list order. It returns false only when an exception
	 * escapes the loop, and a null list leaves the cache empty.
	 */
	public boolean InsertFriendCache(List<AccountInfo> listFriend) {
		boolean canInsert = true;
		synchronized (lock) {
			try {
				// Clears all friends first, so a friend missing from listFriend disappears from
				// the cache.
				deleteFriendCache();
				for(AccountInfo item: listFriend){
					ContentValues values = new ContentValues();
					values.put("LoginID", item.getLoginId());
					// friendoid goes into a long column, and getFriendList reads it back with
					// getLong.
					values.put("friendoid", item.getFriendOid());
					values.put("useroid", item.getUserId());
					values.put("nickname", item.getNickName());
					values.put("cityname", item.getCityName());
					values.put("userimgurl", item.getImagPath());
					values.put("travelcount", item.getTravelCount());
					values.put("tripcount", item.getTripCount());
					values.put("inviteid", item.getInviteID());
					values.put("sign", item.getSign());
					values.put("friendcount", item.getFriendCount());
					myDb.insert("friend_cache", null, values);
				}
			} catch (Exception ex) {
				Log.e("insert travel", String.valueOf(ex.getMessage()));
				canInsert =  false;
			}
			return canInsert;
		}
	}
	
	// ///////////////////////////////////
	/* Province　城市表　*/
	// ///////////////////////////////////
	public Cursor getCursorProvince() {
		synchronized (lock) {
			// Rows with a null EN_PROVINCE are provinces. getCursorCity takes every other row.
			String where = " EN_PROVINCE is null ";				
			// Province rows are sorted by EN_CITY with binary comparison. For example 'HeNan'
			// precedes 'HeiLongJiang', and 'ShanXi' precedes 'ShanXi1', which precedes 'ShangHai'.
			Cursor cursor = myDb.query("ISTRIP_CITY", 
					new String[] { "OID",
                    "CN_CITY",
                    "CN_PROVINCE",
                    "CN_STATE",
                    "EN_CITY",
                    "EN_PROVINCE",
                    "EN_STATE" },
					where, null, null, null, " EN_CITY asc");
			return cursor;
		}
	}
		
	/**
	 * Returns one label per province row, in EN_CITY order. Index i lines up with group i of
	 * getListCity because each province row's EN_CITY equals the EN_PROVINCE of its cities. With
	 * the seed data this gives 34 labels beginning "A-安徽省", "A-澳门".
	 */
	public ArrayList<String> getListProvince() {
		ArrayList<String> groupList = new ArrayList<String>();
		Cursor cursor = getCursorProvince();
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				String ENCITY = cursor.getString(cursor.getColumnIndex("EN_CITY"));
				String CNCITY = cursor.getString(cursor.getColumnIndex("CN_CITY"));
				// The label is the first letter of EN_CITY, a dash, then CN_CITY. For example,
				// EN_CITY "Hubei" with CN_CITY "湖北" gives "H-湖北". EN_CITY must be non-empty on
				// every province row.
				String province = ENCITY.substring(0, 1) + "-" + CNCITY;
				groupList.add(province);
			}
		}
		cursor.close();
		return groupList;
	}
	
	// ///////////////////////////////////
	/* City　城市表　*/
	// ///////////////////////////////////
	public Cursor getCursorCity() {
		synchronized (lock) {
			// With the seed data this selects the 357 city rows, including the municipalities,
			// Hong Kong and Macau, whose EN_PROVINCE is their own name.
			String where = " EN_PROVINCE is not null ";
			Cursor temp = myDb.query("ISTRIP_CITY", 
					new String[] { "OID",
                    "CN_CITY",
                    "CN_PROVINCE",
                    "CN_STATE",
                    "EN_CITY",
                    "EN_PROVINCE",
                    "EN_STATE" },
					where, null, null, null, " EN_PROVINCE,EN_CITY ");
			return temp;
		}
	}
		
	/**
	 * Returns one inner list per province, in EN_PROVINCE order, each holding that province's city
	 * labels in EN_CITY order. With the seed data the first group is AnHui's 17 labels beginning
	 * "A-安庆市", and the second is AoMen's single "A-澳门".
	 */
	public ArrayList<List<String>> getListCity() {
		ArrayList<List<String>> childArray = new ArrayList<List<String>>();
		Cursor cursor = getCursorCity();
		String sFlag = "";
		List<String> tempArray = new ArrayList<String>();
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				String ENCITY = cursor.getString(cursor.getColumnIndex("EN_CITY"));
				String CNPROVINCE = cursor.getString(cursor
						.getColumnIndex("CN_PROVINCE"));
				String CNCITY = cursor.getString(cursor.getColumnIndex("CN_CITY"));
				// Same label format as the provinces, so EN_CITY must be non-empty on every city
				// row too.
				String city = ENCITY.substring(0, 1) + "-" + CNCITY;
				// A new group starts whenever CN_PROVINCE differs from the previous row's. One
				// EN_PROVINCE value must therefore map to a single CN_PROVINCE, or its cities are
				// split into several groups.
				if (!sFlag.equals(CNPROVINCE)) {
					sFlag = CNPROVINCE;
					// On the first change tempArray is still the initial empty list, and this
					// keeps it from becoming a group.
					if (tempArray.size() > 0) {
						// For example, the 18th row is the first AoMen row. The 17-label AnHui
						// list is added here, and a new list starts with "A-澳门".
						childArray.add(tempArray);
					}
					tempArray = new ArrayList<String>();
					tempArray.add(city);
				} else {
					tempArray.add(city);
				}
			}
			// No later change inside the loop closes the last group, so it is added here. An empty
			// cursor skips this and yields an empty outer list.
			childArray.add(tempArray);
		}
		cursor.close();
		return childArray;
	}
	

}
