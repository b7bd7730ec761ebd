package com.valvivo.istrip2.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.model.Trip;

import java.util.ArrayList;
import java.util.List;

public class MyDbAdapter {

	/**
	 * This is static, so every MyDbAdapter instance shares one monitor and access to the tables is
	 * serialised across the whole process. Java monitors are reentrant, which lets the
	 * Insert*Cache methods call the delete methods while they already hold it.
	 */
	private static Object lock = new Object();
	
	private SQLiteDatabase myDb;
	
	
	/**
	 * This is a non-static inner class, so an instance can only be built through a MyDbAdapter and
	 * keeps a reference to it.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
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
		synchronized (lock) {
			try {
				// The table is cleared before inserting, so the cache holds only the last list
				// passed in. There is no transaction. If an exception stops the loop, the old rows
				// are already gone and only the rows inserted so far remain.
				deleteTravelCache();
				for(Travel item: listTravel){
					ContentValues values = new ContentValues();
					values.put("oid", item.getTravelID());
					values.put("creatuserid", item.getCreateUserID());
					values.put("nickname", item.getCreatNickName());
					values.put("userimageurl", item.getUserImgUrl());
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
					values.put("imagecount", item.getImageCount());
					values.put("sharetype", item.getShareType());
					// insert reports a failed row by returning -1 rather than throwing, so such a
					// row does not set canInsert to false.
					myDb.insert("travel_cache", null, values);
				}
			} catch (Exception ex) {
				Log.e("insert travel", ex.getMessage());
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
		List<Trip> listTrip = new ArrayList<Trip>();
		Cursor cursor = getTripCatcheForCurosr();
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				Trip item = new Trip();
				item.setTripOID(cursor.getLong(cursor.getColumnIndex("oid")));
				item.setCreatUserID(cursor.getString(cursor.getColumnIndex("createuseroid")));
				item.setTripName(cursor.getString(cursor.getColumnIndex("tripname")));
				item.setUrl1(cursor.getString(cursor.getColumnIndex("img1")));
				item.setUrl2(cursor.getString(cursor.getColumnIndex("img2")));
				item.setUrl3(cursor.getString(cursor.getColumnIndex("img3")));
				item.setUserImgUrl(cursor.getString(cursor.getColumnIndex("userimg")));
				item.setStrStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				item.setStrEndTime(cursor.getString(cursor.getColumnIndex("endtime")));
				item.setDeparture(cursor.getString(cursor.getColumnIndex("departure")));
				item.setDestination(cursor.getString(cursor.getColumnIndex("destination")));
				item.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
				item.setShareType(cursor.getString(cursor.getColumnIndex("sharetype")));
				item.setUserNickName(cursor.getString(cursor.getColumnIndex("usernickname")));
				item.setCreateTime(EncryptUtil.StringToDate(cursor.getString(cursor.getColumnIndex("createtime"))));
				item.setComments(cursor.getString(cursor.getColumnIndex("comments")));
				item.setTravelCounts(cursor.getString(cursor.getColumnIndex("travelcount")));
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
	
	public boolean deleteTripCache(){
		synchronized (lock) {
			// Deletes every row. The result is false when the table was already empty, not only on
			// error.
			return myDb.delete("trip_cache", null, null) > 0;
		}
	}
	
	public boolean InsertTripCache(List<Trip> listTrip) {
		boolean canInsert = true;
		synchronized (lock) {
			try {
				// Same clear-then-fill order as InsertTravelCache. deleteTripCache re-enters the
				// lock this thread already holds.
				deleteTripCache();
				for(Trip item: listTrip){
					ContentValues values = new ContentValues();
					values.put("oid", item.getTripOID());
					values.put("createuseroid", item.getCreatUserID());
					values.put("tripname", item.getTripName());
					values.put("img1", item.getUrl1());
					values.put("img2", item.getUrl2());
					values.put("img3", item.getUrl3());
					values.put("userimg", item.getUserImgUrl());
					values.put("starttime", item.getStrStartTime());
					values.put("endtime", item.getStrEndTime());
					values.put("departure", item.getDeparture());
					values.put("destination", item.getDestination());
					values.put("sendtype", item.getSendType());
					values.put("sharetype", item.getShareType());
					values.put("usernickname", item.getUserNickName());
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
				Log.e("insert travel", ex.getMessage());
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
		List<AccountInfo> listFriend = new ArrayList<AccountInfo>();
		Cursor cursor = getFriendCatcheForCurosr();
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				AccountInfo item = new AccountInfo();
				item.setLoginId(cursor.getString(cursor.getColumnIndex("LoginID")));
				item.setFriendOid(cursor.getLong(cursor.getColumnIndex("friendoid")));
				item.setUserId(cursor.getLong(cursor.getColumnIndex("useroid")));
				item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				item.setCityName(cursor.getString(cursor.getColumnIndex("cityname")));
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
	
	public boolean deleteFriendCache(){
		synchronized (lock) {
			return myDb.delete("friend_cache", null, null) > 0;
		}
	}
	
	public boolean deleteFriendCacheByID(String ID){
		synchronized (lock) {
			// The ID is bound as text. Because friendoid has NUMERIC affinity, SQLite converts a
			// numeric string such as "42" before comparing, so it matches the stored number.
			return myDb.delete("friend_cache", "friendoid=?", new String[]{ID}) > 0;
		}
	}
	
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
				Log.e("insert travel", ex.getMessage());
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
