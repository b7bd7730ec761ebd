/*
 * Shared constants for the app: broadcast action names, the client type, remote server, geocoder
 * and update base addresses, a namespace with remote method names, and the image cache directory.
 * It also holds a static list of activities. Static fields are set once when the class loads, so
 * later property or storage changes have no effect.
 */
package com.valvivo.istrip2.util;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量设置类
 */
public class PreferencesUtil {
	public static final String ACTIONFINISH = "com.valvivo.action.finish";// 关闭所有Activity
	public static final String UPDATEUSERINFO = "com.valvivo.istrip.dataupdate";// 修改用户信息
	public static final String SENDTYPE = "Android";// 客户端类型
	// 通知时间
	public static final int NOTIFICATION_TIME = 1000 * 60;

	/**
	 * Each address reads a system property when the class loads and uses the default shown when
	 * that property is unset.
	 */
	public static final String WEBSERVERURL = System.getProperty("istrip.server", "http://203.0.113.10:8080/");// 远程TC地址
	public static final String GEOCODERURL = System.getProperty("istrip.geocoder", "https://maps.google.com/maps/api/geocode/json?latlng=");// 地址解析
	public static final String UPDATEURL = System.getProperty("istrip.update", "http://www.appvendor.example/apk/");// 升级地址
	public static final String NAMESPACE = "http://tempuri.org/";// 命名空间
	public static final String GETTRAVLE_METHOD = "GetTravel";// 获得行程单接口
	public static final String WRITETRAVLE_METHOD = "AddTravel";// 保存行程单接口

	/**
	 * Built from the external storage root once at class load, with a trailing slash so file names
	 * can be appended directly.
	 */
	public static final String IMAGECACHE = Environment
			.getExternalStorageDirectory().toString() + "/ISTRIPTEMP/CACHE/";// 缓存地址
	

	/**
	 * One mutable list shared by all callers. Activities stay referenced here until some code
	 * removes them.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();// Activity集合，用于关闭所有Activity
}
