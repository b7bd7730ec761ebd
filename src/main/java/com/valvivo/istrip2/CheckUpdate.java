/*
 * Checks a server for a newer build of this app and, if the user agrees, downloads the package and
 * hands it to the system installer. onCreate shows a progress dialog and starts
 * CheckVersionThread, which compares the server's version number with the installed versionCode. A
 * newer number posts showUpdate to mHandler; an equal or lower number, or any failure, sends a
 * code to showToastHandler, which shows a toast and closes the activity. On confirm,
 * DownLoadAPKThread saves the file and signals downLoadOverHandler. That handler opens the
 * installer only if the byte count matches Content-Length and the signatures match the installed
 * app.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckUpdate extends BaseActivity {
	private Handler mHandler;
	private ProgressDialog proDialog;

	private PackageInfo info;
	private String currentVersionCode = "";
	private HashMap<String, String> sendmap = new HashMap<String, String>();
	/**
	 * Set from the Result element's text; analyzeResult reads UpdateURL elements only while it
	 * equals 1.
	 */
	private int iwebResult = 0;
	private String VersionURL;
	private String downLoadApkURL = "";
	private String apkUrl;
	private String METHOD_NAME;
	private static String PACKAGE_NAME = "com.valvivo.istrip2";
	/**
	 * Message code for showToastHandler: stays 1 (network error) unless the version check finds no
	 * update and sets it to 2.
	 */
	private int mes = 1;

	/**
	 * Set from Content-Length during the download (-1 when the header is absent);
	 * downLoadOverHandler compares it with fileSize, the saved file's length.
	 */
	private int apkSize = 0;
	private int fileSize = 0;
	private File apkFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Bound to the thread running onCreate, so showUpdate posted from the worker thread runs
		// where dialogs can be shown.
		mHandler = new Handler();
		// 弹出进度对话框
		showProgressDialog();
		String APKName = "ISTRIP1.0.5.apk";
		// Uses the same base URL as version.txt.
		apkUrl = PreferencesUtil.UPDATEURL + APKName;
	}

	/** 弹出进度对话框 */
	private void showProgressDialog() {
		proDialog = ProgressDialog.show(CheckUpdate.this,getText(R.string.common_download).toString(), getText(
				R.string.common_downloading).toString(), true, true);
		// 开线程检查版本更新
		Thread checkUpdate = new Thread(new CheckVersionThread());
		checkUpdate.start();
	}

	Handler showToastHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Code 1 means the check failed and 2 means already current; both dismiss the dialog
			// and finish. Any other value is ignored.
			switch (msg.getData().getInt("message")) {

			case (1):
				// 网络超时或其它问题
				proDialog.dismiss();

				Toast.makeText(CheckUpdate.this,
						getText(R.string.common_net_error).toString(),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case (2):
				// 当前已是最新版本
				proDialog.dismiss();

				Toast.makeText(CheckUpdate.this,
						getText(R.string.common_checkupdate_noupdate).toString(), Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
			}

		}
	};

	class CheckVersionThread implements Runnable {

		public void run() {
			try {
				// 从服务器读取最新版本号
				URL updateURL = new URL(PreferencesUtil.UPDATEURL + "version.txt");
				URLConnection conn = updateURL.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				for (;;) {
					current = bis.read();
					if (current == -1) {
						break;
					}
					baf.append((byte) current);
				}

				// Decoded with the platform default charset.
				String s = new String(baf.toByteArray());
				int curVersion = getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
				int newVersion = Integer.valueOf(s);
				// Example: server 13 and installed 12 shows the update dialog; 12 and 12 sends
				// code 2.
				if (newVersion > curVersion) {
					// 向Handler return 删除进度条并弹出确定更新对话框
					Log.d("update","newVersion > curVersion "+newVersion+"||"+curVersion);
					mHandler.post(showUpdate);
				} else {
					mes = 2;
					sendMessageArgument(mes);
				}

			} catch (IllegalArgumentException ie) {
				// Each catch sends the current mes, which is still 1 on these paths.
				sendMessageArgument(mes);
				ie.printStackTrace();
			} catch (UnknownHostException ue) {
				sendMessageArgument(mes);
				ue.printStackTrace();
			} catch (Exception e) {
				sendMessageArgument(mes);
				e.printStackTrace();
			}
		}
	}

	private Runnable showUpdate = new Runnable() {
		public void run() {
			proDialog.dismiss();
			new AlertDialog.Builder(CheckUpdate.this).setTitle(
					getText(R.string.common_dialog_title).toString()).setMessage(
					getText(R.string.common_checkupdate_findnewversion).toString()).setPositiveButton(
					getText(R.string.common_dialog_confirm).toString(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 开启下载线程 并显示对话框
							proDialog = ProgressDialog
									.show(
											CheckUpdate.this,
											getText(
													R.string.common_download)
													.toString(),
											getText(
													R.string.common_downloading)
													.toString(), true, true);
							Thread downLoadThread = new Thread(
									new DownLoadAPKThread());
							downLoadThread.start();
						}

					}).setNegativeButton(
					getText(R.string.common_dialog_cancel).toString(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).show();

		}

	};

	class DownLoadAPKThread implements Runnable {
		public void run() {
			// downLoadFile returns a File even when the download failed, so the size and signature
			// checks in downLoadOverHandler decide whether it is used.
			apkFile = downLoadFile(apkUrl);

			fileSize = (int) apkFile.length();
			Log.d("update", "fileSize = " + fileSize);

			Message message = new Message();
			// The message carries no data; its arrival alone tells the handler that apkSize and
			// fileSize are ready.
			downLoadOverHandler.sendMessage(message);
			finish();
		}
	}

	Handler downLoadOverHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Example: header 1048576 and 1048576 bytes written goes on to the signature check; an
			// unknown length of -1 never equals a file length, so it shows the toast.
			if (fileSize != apkSize || !hasMatchingSignature(apkFile)) {
				Toast.makeText(CheckUpdate.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			} else {
				openFile(apkFile);
			}
		}
	};

	/**
	 * 校验下载的安装包与当前应用的签名是否一致
	 */
	private boolean hasMatchingSignature(File f) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An archive the package manager cannot parse, or one without signatures, is rejected.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(PACKAGE_NAME,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the same signatures in the same order
			// are required.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开并且安装文件
	 */
	private void openFile(File f) {
		proDialog.dismiss();
		Log.e("OpenFile", f.getName());
		Intent intent = new Intent();
		// ACTION_VIEW with the package-archive MIME type routes the file to the installer;
		// NEW_TASK starts it in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * 从服务器中下载文件
	 */
	protected File downLoadFile(String httpUrl) {

		// Goes in an "update" folder at the external storage root, created if absent; each
		// download overwrites ISTRIP.apk there.
		File tmpFile = new File(Environment.getExternalStorageDirectory(), "update");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		final File file = new File(tmpFile, "ISTRIP.apk");
		try {
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Read before the body so downLoadOverHandler can check the saved size against it.
				apkSize = conn.getContentLength();
				Log.d("update", "apkSize = " + apkSize);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);

				Log.d("update", "InputStream is");
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast
							.makeText(
									CheckUpdate.this,
									getText(R.string.common_checkupdate_timeout)
											.toString(), Toast.LENGTH_SHORT).show();
				} else {
					Log.d("version", "startDownLoad");
					// count is never changed, so the loop ends only through the breaks: read
					// returning -1 or 0 at end of stream, or a null stream.
					while (count <= 100) {
						if (is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
						} else {
							break;
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				// The error is only logged, and the partly written file is still returned to the
				// caller.
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Log.d("version", "finishDownLoad");
		return file;
	}

	private void sendMessageArgument(int mes) {
		Message message = new Message();
		Bundle bundle = new Bundle();

		// The "message" key is the one showToastHandler switches on.
		bundle.putInt("message", mes);

		message.setData(bundle);
		showToastHandler.sendMessage(message);
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean checkNetWork() {
		boolean success = true;

		ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();

		if (networkinfo != null && networkinfo.isAvailable()) {

			Log.d("checkupdate", " Web------config Success=true");

			success = true;
		} else {
			Log.d("checkupdate", " Web------config Success=false");
			success = false;
		}

		return success;
	}

	/**
	 * Encodes msg with the default charset but tells the parser it is UTF-8. Passes each LstResult
	 * start tag to analyzeResult, which consumes events up to that element's end.
	 */
	public void parseResult(String msg) throws XmlPullParserException,
			IOException {

		InputStream is = new ByteArrayInputStream(msg.getBytes());

		XmlPullParserFactory mPullParserFactory = XmlPullParserFactory
				.newInstance();
		mPullParserFactory.setNamespaceAware(true);

		XmlPullParser mPullParser = mPullParserFactory.newPullParser();
		mPullParser.setInput(is, "UTF-8");

		while (mPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (mPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (mPullParser.getName().equals("LstResult")) {
					analyzeResult(mPullParser);
				}
			}
		}

	}

	/**
	 * Returns 0 at the LstResult end tag, or -1 if the document ends first. Result must come
	 * before UpdateURL, because UpdateURL is followed only once iwebResult is 1.
	 */
	private int analyzeResult(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					// Moves to the element's text event; an empty Result gives null text, and
					// parseInt then throws.
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 1) {
					if (parser.getName().equals("UpdateURL")) {
						parser.next();
						analyzeURL(parser);
					}
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstResult")) {
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Each nested UpdateURL overwrites downLoadApkURL, so the last one wins. Returns 0 at a
	 * LstUser end tag, or -1 if the document ends first.
	 */
	private int analyzeURL(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("UpdateURL")) {
					parser.next();
					String updateURL = parser.getText();
					downLoadApkURL = updateURL;
				} 
			}

			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUser")) {
					return 0;
				}
			}
		}
		return -1;
	}

}
