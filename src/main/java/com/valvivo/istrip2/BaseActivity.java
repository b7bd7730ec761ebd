/*
 * Base for screens that call the web service. onCreate forces portrait and loads the current login
 * account from the local database into loginInfo. The URL, METHOD_NAME, proDialog, iResult,
 * callServerResult and httpStatusCode fields are shared with subclasses. httpPostServer posts a
 * form and leaves the status code and body in those fields, so callers read them right after it
 * returns on the same thread. Helpers show a simple alert, convert dip to px, map login codes 1–3
 * to text and store the current trip.
 */
package com.valvivo.istrip2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.MyDbAdapter;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BaseActivity extends Activity {
	/** web service访问URL **/
	public String URL = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";
	/** web service命名空间 **/
	public String NAMESPACE = "http://tempuri.org/";
	/** web service方法名称 **/
	public String METHOD_NAME = "Login";
	/** 发送类型 **/
	public String sendType = "Android";
	/** 进度条 **/
	public ProgressDialog proDialog;
	/** 用户信息 **/
	public AccountInfo loginInfo;
	/** 数据库 **/
	public MyDbAdapter myadapter = null;
	/** 结果标志 **/
	public int iResult;
	/** 服务器返回数据 **/
	public String callServerResult = "";
	/** 分页大小 **/
	public int pageSize = 20;
	/**
	 * Reset to 0 before each request and set to the response status afterwards; it stays 0 when no
	 * response arrives.
	 */
	public int httpStatusCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Runs on every creation, so loginInfo is ready before subclass onCreate code continues.
		// If the database read fails, the error is logged and loginInfo stays null.
		initData();
	}

	/**
	 * 初始化数据 获取数据库信息，传值
	 */
	public void initData() {
		try {
			myadapter = new MyDbAdapter(this);
			myadapter.open();
			loginInfo = myadapter.getCurrentLoginAccountInfo();
		} catch (Exception e) {
			Log.e("database", String.valueOf(e.getMessage()));
		} finally {
			// Closing in finally releases the database whether or not the read succeeded.
			if (myadapter != null)
				myadapter.close();
		}
	}

	/**
	 * 更新数据库中的当前行程
	 * 
	 * @param triporid
	 * @param tripname
	 */
	public void setCurrentTrip(String triporid, String tripname) {
		// Same open–update–close pattern as initData; failures are logged and not passed to the
		// caller.
		try {
			myadapter = new MyDbAdapter(this);
			myadapter.open();
			myadapter.updateCurrentTrip(triporid, tripname);
		} catch (Exception e) {
			Log.e("database", String.valueOf(e.getMessage()));
		} finally {
			if (myadapter != null)
				myadapter.close();
		}
	}

	/**
	 * 插入缓存：保存Activity到缓存
	 * 
	 * @param pointActivity
	 */
	protected void insertCache(Activity pointActivity) {
		// The shared list is capped at 35 entries; further activities are not added.
		if (PreferencesUtil.activityList.size() < 35) {
			PreferencesUtil.activityList.add(pointActivity);
		}
	}

	/**
	 * 提示框
	 * 
	 * @param message
	 */
	protected void dialog(String message) {
		// One confirm button that only dismisses; the title comes from common_dialog_title.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.common_dialog_title));
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_dialog_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Http Post指定地址参数，结果保存在callServerResult和httpStatusCode
	 * 
	 * @param url
	 * @param map
	 * @throws Exception
	 */
	protected void httpPostServer(String url, HashMap<String, String> map) throws Exception {
		// Locking on the activity makes requests from its threads run one at a time over the
		// shared result fields.
		synchronized (this) {
			HttpPost httpPost = new HttpPost(url);
			// 传入参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Every map entry becomes one form field, in HashMap iteration order.
			Set<String> set = map.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				params.add(new BasicNameValuePair(key, map.get(key)));
			}

			try {
				// The reset keeps an earlier status from being read after this call fails before a
				// response.
				httpStatusCode = 0;
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(entity);
				// 创建 HttpParams
				HttpParams httpParams = new BasicHttpParams();
				// 设置连接超时时间
				HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
				// 设置请求超时时间
				HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				// 生产httpClient对象
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				// 执行
				HttpResponse httpResponse = httpClient.execute(httpPost);
				httpStatusCode = httpResponse.getStatusLine().getStatusCode();
				if (httpStatusCode == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					// Carriage returns are stripped so the text the callers parse contains only
					// line feeds.
					result = result.replaceAll("\r", "");
					this.callServerResult = result;
				} else {
					// A non-200 status leaves an empty body, which callers treat as no data.
					this.callServerResult = "";
				}
			} catch (ConnectTimeoutException e) {
				// Both timeout types extend IOException, so their catches must come before the
				// IOException catch. They are swallowed and leave an empty body, while every other
				// error is rethrown.
				e.printStackTrace();
				this.callServerResult = "";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw e;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				this.callServerResult = "";
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * dip转px
	 * 
	 * @param dipValue
	 */
	public int dip2px(float dipValue) {
		// Adding 0.5 rounds to the nearest pixel; for example, 10 dip at density 1.5 gives 15.5,
		// which truncates to 15.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 登陆返回数值对应信息
	 * 
	 * @param iResult
	 */
	public String getResultToInfo(int iResult) {
		// Any code outside 1–3 returns an empty string, so callers only use this for those codes.
		String info = "";
		if (iResult >= 1 && iResult <= 3) {
			// 1 密码错误 2 账号锁定 3 已删除
			if (iResult == 1) {
				info = getText(R.string.common_password_recorder_error)
						.toString();
			} else if (iResult == 2) {
				info = getText(R.string.common_user_islocked).toString();
			} else if (iResult == 3) {
				info = getText(R.string.common_user_isdeleted).toString();
			}
		}
		return info;
	}
}
