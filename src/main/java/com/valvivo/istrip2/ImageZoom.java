package com.valvivo.istrip2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 浏览图片：缩放、保存到SD卡
 */
public class ImageZoom extends BaseActivity {

	private static final String strSavePath = Environment
			.getExternalStorageDirectory().toString() + "/ISTRIPTEMP/";
	private static final float MAX_ZOOM = 4f;
	private static final float ZOOM_STEP = 1.25f;

	private Button btnReturn, btnDown;
	private ImageView imgPic;
	private ZoomControls zoomCtrl;
	private Bitmap bitmap;
	private String url = "";
	private float zoom = 1f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagezoom_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("url") != null) {
			url = bundle.getString("url");
		}
		SetView();
		loadImage();
	}

	public void SetView() {
		btnReturn = (Button) findViewById(R.id.imagezoom_btn_return);
		btnDown = (Button) findViewById(R.id.imagezoom_btn_down);
		imgPic = (ImageView) findViewById(R.id.imagezoom_imagzoom_pic);
		zoomCtrl = (ZoomControls) findViewById(R.id.imagezoom_zoomCtrl);
		imgPic.setScaleType(ImageView.ScaleType.MATRIX);

		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveImage();
			}
		});
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setZoom(zoom * ZOOM_STEP);
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setZoom(zoom / ZOOM_STEP);
			}
		});
		zoomCtrl.setIsZoomInEnabled(false);
		zoomCtrl.setIsZoomOutEnabled(false);
	}

	/**
	 * 先读缓存，没有再从网络下载
	 */
	private void loadImage() {
		try {
			if (url.length() > 0 && EncryptUtil.isExistSD()) {
				File cacheFile = new File(PreferencesUtil.IMAGECACHE
						+ EncryptUtil.encrypt(url));
				if (cacheFile.exists()) {
					Bitmap bit = BitmapFactory.decodeFile(cacheFile.getPath());
					if (bit != null) {
						showImage(bit);
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.e("imagezoom", "" + e.getMessage());
		}
		new Thread(new PhotoHandler()).start();
	}

	class PhotoHandler implements Runnable {
		public void run() {
			Bitmap bit = null;
			try {
				bit = returnBitMap(url);
			} catch (Exception ex) {
				Log.d("imagezoom", "" + ex.getMessage());
			}
			Message message = new Message();
			message.obj = bit;
			photoHandler.sendMessage(message);
		}
	}

	Handler photoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Toast.makeText(ImageZoom.this, R.string.imgzoom_dwon_error,
						Toast.LENGTH_SHORT).show();
			} else {
				showImage((Bitmap) msg.obj);
			}
		}
	};

	private void showImage(Bitmap bit) {
		bitmap = bit;
		imgPic.setImageBitmap(bitmap);
		setZoom(1f);
		// 布局完成前视图尺寸为0，布局后重新计算
		imgPic.post(new Runnable() {
			public void run() {
				setZoom(zoom);
			}
		});
	}

	/**
	 * 按适应屏幕的比例乘以zoom缩放，居中显示
	 */
	private void setZoom(float z) {
		if (bitmap == null) {
			return;
		}
		zoom = Math.max(1f, Math.min(MAX_ZOOM, z));
		zoomCtrl.setIsZoomInEnabled(zoom < MAX_ZOOM);
		zoomCtrl.setIsZoomOutEnabled(zoom > 1f);
		int vw = imgPic.getWidth();
		int vh = imgPic.getHeight();
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (vw == 0 || vh == 0 || bw == 0 || bh == 0) {
			return;
		}
		float scale = Math.min((float) vw / bw, (float) vh / bh) * zoom;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((vw - bw * scale) / 2, (vh - bh * scale) / 2);
		imgPic.setImageMatrix(matrix);
		imgPic.invalidate();
	}

	/**
	 * 保存图片到SD卡
	 */
	private void saveImage() {
		if (bitmap == null || !EncryptUtil.isExistSD()) {
			Toast.makeText(this, R.string.imgzoom_dwon_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {
			File out = new File(strSavePath);
			if (!out.exists()) {
				out.mkdirs();
			}
			File file = new File(strSavePath + EncryptUtil.encrypt(url) + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			Toast.makeText(this, R.string.common_op_successful,
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("imagezoom", "" + e.getMessage());
			Toast.makeText(this, R.string.imgzoom_dwon_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public Bitmap returnBitMap(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		conn.connect();
		InputStream is = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			is = conn.getInputStream();
			byte[] temp = new byte[512];
			int readLen = 0;
			while ((readLen = is.read(temp)) > 0) {
				buffer.write(temp, 0, readLen);
			}
		} finally {
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
		byte[] imgData = buffer.toByteArray();

		// 大图按比例缩小，避免内存不足
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imgData, 0, imgData.length, option);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int max = Math.max(option.outWidth, option.outHeight);
		if (max > 4000) {
			opts.inSampleSize = 6;
		} else if (max > 3000) {
			opts.inSampleSize = 5;
		} else if (max > 2000) {
			opts.inSampleSize = 4;
		} else if (max > 900) {
			opts.inSampleSize = 2;
		}
		return BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
	}
}
