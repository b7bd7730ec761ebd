package com.valvivo.istrip2.imagecontrol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.PreferencesUtil;

/**
 * 异步加载图片：先查内存缓存和SD卡缓存，没有则在后台下载，下载后写入SD卡缓存并回调
 */
public class AsyncImageLoaderForTripList {
	// 所有实例共用的内存缓存
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public AsyncImageLoaderForTripList() {
	}

	/**
	 * @param imageUrl 图片地址
	 * @param flag true表示大图，解码时按尺寸缩小
	 * @return 缓存中的图片，没有则返回null，下载完成后在UI线程调用callback
	 */
	public Drawable loadDrawable(final String imageUrl, final boolean flag,
			final Activity activity, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		final String cacheFile;
		try {
			cacheFile = PreferencesUtil.IMAGECACHE
					+ EncryptUtil.encrypt(imageUrl);
		} catch (Exception e) {
			Log.e("AsyncImageLoaderForTripList", "" + e.getMessage());
			return null;
		}
		File file = new File(cacheFile);
		if (file.exists()) {
			Drawable drawable = toDrawable(readFile(file), flag, activity);
			if (drawable != null) {
				putCache(imageUrl, drawable);
				return drawable;
			}
		}
		new Thread() {
			@Override
			public void run() {
				byte[] data = download(imageUrl);
				if (data == null) {
					return;
				}
				if (EncryptUtil.isExistSD()) {
					writeFile(cacheFile, data);
				}
				final Drawable drawable = toDrawable(data, flag, activity);
				if (drawable == null) {
					return;
				}
				putCache(imageUrl, drawable);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static void putCache(String imageUrl, Drawable drawable) {
		synchronized (imageCache) {
			imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
		}
	}

	private static byte[] download(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			try {
				return readStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e("AsyncImageLoaderForTripList", "" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readFile(File file) {
		try {
			InputStream is = new FileInputStream(file);
			try {
				return readStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e("AsyncImageLoaderForTripList", "" + e.getMessage());
			return null;
		}
	}

	private static void writeFile(String path, byte[] data) {
		try {
			new File(PreferencesUtil.IMAGECACHE).mkdirs();
			FileOutputStream fos = new FileOutputStream(path);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.e("AsyncImageLoaderForTripList", "" + e.getMessage());
		}
	}

	private static byte[] readStream(InputStream is) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];
		int readLen;
		while ((readLen = is.read(temp)) > 0) {
			buffer.write(temp, 0, readLen);
		}
		return buffer.toByteArray();
	}

	/** 解码图片，flag为true时按TravelView.returnBitMap的方式缩小 */
	private static Drawable toDrawable(byte[] data, boolean flag,
			Activity activity) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (flag) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, option);
			if (option.outWidth > 900 || option.outHeight > 900) {
				opts.inSampleSize = 2;
			}
			if (option.outWidth > 2000 || option.outHeight > 2000) {
				opts.inSampleSize = 4;
			}
			if (option.outWidth > 3000 || option.outHeight > 3000) {
				opts.inSampleSize = 5;
			}
			if (option.outWidth > 4000 || option.outHeight > 4000) {
				opts.inSampleSize = 6;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				opts);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(activity.getResources(), bitmap);
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
