/*
 * Shows one travel post passed in through the launching Intent, and lets the user refresh, delete
 * or favorite it, or open its comments, photo and author. setData fills the views from the
 * Intent's Travel and loads the avatar and photo from the local image cache, falling back to
 * background downloads. Each server action runs a Runnable on its own thread that posts form
 * fields to the TravelServ service, parses the XML reply into a numeric result and sends it as a
 * Bundle key to loginHandler. loginHandler runs on the UI thread, so all view changes happen
 * there, and it chooses toasts, a redisplay or finish() by that key and code.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripSite;
import com.teldetix.interfaces.TripTextView;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.IstripFinishReceiver;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The network result fields below are written by worker threads and read back in loginHandler once
 * the matching message arrives; URL, METHOD_NAME, proDialog, loginInfo, sendType, httpStatusCode
 * and callServerResult are inherited from BaseActivity.
 */
public class TravelView extends BaseActivity {

	// control
	private Button btnReturn;
	private Button btnFavorite;
	private Button btnHome;
	private Button btnRefresh;
	private Button btnDelete;
	private Button btnComments;
	private ImageView imgUser;
	private ImageView imgPhoto;
	private TextView txtTripName;
	private TextView txtAddress;
	private TextView txtNickName;
	private TextView txtSendtype;
	private TextView txtCreatetime;
	private TextView btnViewComments;
	private TripTextView txtContent;
	private TextView txtShareType;
	private TripSite site;
	private LinearLayout linMiddle;
	private IstripFinishReceiver receiver;
	// data
	private Travel travel;
	/**
	 * Copied from the Travel in setData and only read there, so a refresh does not change whether
	 * the photo area is shown.
	 */
	private boolean hasImage = false;
	/**
	 * Result code from the last Result element read by analyzeTravelList; it keeps its old value
	 * until a new Result is read, and a non-zero value stops the MdlTravel block from being
	 * parsed.
	 */
	private int iwebResult = 0;
	private String photoUrl;
	private String userUrl;
	/**
	 * Directory prefix for cached images; a cache file's path is this prefix joined directly to
	 * the encrypted URL.
	 */
	private String strImgPath = PreferencesUtil.IMAGECACHE;
	/**
	 * Last Result value read by analyzeDelTravel, shared by the delete and favorite replies;
	 * starts at 0.
	 */
	private int iDelete;
	/**
	 * Set to true by LoginFailureHandler when the avatar download ends without an exception, so
	 * true means the avatar was fetched.
	 */
	private boolean isNetError;
	/**
	 * Set to true by PhotoHandler when the photo download ends without an exception.
	 */
	private boolean isImage;
	/**
	 * Both bitmaps are set on a worker thread before its message is sent, and they may still be
	 * null after a success, which loginHandler checks for.
	 */
	private Bitmap photoBitmap;
	private Bitmap userBitmap;
	// event
	private View.OnClickListener listernerImg;
	private View.OnClickListener listernerUserImg;
	private Button.OnClickListener listenerCommments;
	/**
	 * SetView must run before setData because setData writes into the views it looks up, and URL
	 * and METHOD_NAME are set first because UpdateHandler builds its request URL from them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_view_layout);
		URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
		METHOD_NAME = "GetTravelByID";
		SetView();
		setData();
		insertCache(this);
	}

	/**
	 * Looks up the views and wires the buttons; the photo click listener is built here but
	 * attached to imgPhoto only once a photo bitmap is shown.
	 */
	public void SetView() {
		// img
		linMiddle = (LinearLayout) findViewById(R.id.trivelview_lin_middle);
		imgUser = (ImageView) findViewById(R.id.travelview_imgview_logo);
		imgPhoto = (ImageView) findViewById(R.id.trivelview_img_photo);
		//textview
		txtTripName = (TextView) findViewById(R.id.travelview_txt_tripname);
		txtAddress = (TextView) findViewById(R.id.travelview_txt_address);
		txtNickName = (TextView) findViewById(R.id.travelview_txt_nickname);
		txtSendtype = (TextView) findViewById(R.id.travelview_txt_sendtype);
		txtCreatetime = (TextView) findViewById(R.id.travelview_txt_create_time);
		txtContent = (TripTextView) findViewById(R.id.travelview_txt_view);
		txtShareType = (TextView) findViewById(R.id.travelview_txt_sharetype);
		// Hands the whole current Travel to CommentsWrite as a Serializable extra, so after a
		// refresh it passes the updated object.
		listenerCommments = new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TravelView.this, CommentsWrite.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("travel", travel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		//button
		btnComments = (Button) findViewById(R.id.travelview_comments);
		btnComments.setOnClickListener(listenerCommments);
		btnFavorite = (Button) findViewById(R.id.travelview_btn_favorite);
		btnReturn = (Button) findViewById(R.id.travelview_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The progress dialog is cancelable, but the request thread keeps running and its reply
		// still arrives in loginHandler.
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				proDialog = ProgressDialog.show(TravelView.this,
						getText(R.string.common_dialog_network).toString(),
						getText(R.string.common_dialog_waiting).toString(),
						true, true);
				Thread loginThread = new Thread(new FavoriteHandler());
				loginThread.start();

			}
		});
		// Opens the zoom screen with the full photo URL, while this screen itself shows the small
		// photo URL.
		listernerImg = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TravelView.this, ImageZoom.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", travel.getPhotoUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		
		listernerUserImg = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TravelView.this, PersonalInformation.class);
				Bundle bundle = new Bundle();
				bundle.putString("userID", String.valueOf(travel.getCreateUserID()));
				bundle.putString("userImgUrl",travel.getUserImgUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		
		
		btnRefresh = (Button) findViewById(R.id.travelview_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshTravel();
			}
		});
		// This button and btnRefresh both call refreshTravel.
		btnHome = (Button) findViewById(R.id.travelview_btn_refresh_top);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshTravel();
			}
		});

		btnDelete = (Button) findViewById(R.id.travelview_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delTravel();
			}
		});
		btnViewComments = (TextView) findViewById(R.id.travelview_btn_viewcomments);
	
	}

	/**
	 * This and the next two methods have the public void (View) shape that a layout
	 * android:onClick attribute needs.
	 */
	public void goCommentWrite(View view) {
		Intent intent = new Intent(this, CommentsWrite.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("travel", travel);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getCommentList(View view) {
		Intent intent = new Intent(this, CommentsList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("travel", travel);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * The creator ID is passed as a String, not a long.
	 */
	public void getUserInfo(View view) {
		Intent intent = new Intent(this, PersonalInformation.class);
		Bundle bundle = new Bundle();
		bundle.putString("userID", String.valueOf(travel.getCreateUserID()));
		bundle.putString("userImgUrl",travel.getUserImgUrl());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Maps a share code to display text: "FriendsShare" gives travelwrite_share, "NoShare" gives
	 * travelwrite_privacy, and any other code gives travelwrite_public.
	 */
	public String getShareTypeToLoction(String code)
	{
		return code.equals("FriendsShare") ? getText(R.string.travelwrite_share).toString() : code.equals("NoShare") ? getText(R.string.travelwrite_privacy).toString() :  getText(R.string.travelwrite_public).toString();
	}
	
	/**
	 * Asks for confirmation first; only the positive button starts the server delete, and the
	 * negative button just closes the dialog.
	 */
	public void delTravel() {
		new AlertDialog.Builder(this)
				.setTitle(
						getText(R.string.common_delete_confirm_title)
								.toString())
				.setPositiveButton(
						getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								delServerTravel();
							}
						})
				.setNegativeButton(
						getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

	}

	public void delServerTravel() {
		proDialog = ProgressDialog.show(TravelView.this,
				getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);
		Thread loginThread = new Thread(new DeleteHandler());
		loginThread.start();
	}

	/**
	 * Shows a blocking progress dialog and fetches the travel again on a new thread; loginHandler
	 * dismisses the dialog when the reply comes.
	 */
	public void refreshTravel() {
		proDialog = ProgressDialog.show(TravelView.this,
				getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);
		Thread loginThread = new Thread(new UpdateHandler());
		loginThread.start();
	}

	/**
	 * Calls METHOD_NAME on the service and reports an "iUpdate" code: 0 on success or on an empty
	 * 200 body, the server's Result value, the HTTP status if it is not 200, or -1 on any
	 * exception.
	 */
	class UpdateHandler implements Runnable {
		public void run() {
			int iResult = 0;
			try {
				HashMap<String, String> pragm = new HashMap<String, String>();
				// The login ID and password travel as plain form fields in every request this
				// class makes.
				pragm.put("LoginID", loginInfo.getLoginId());
				pragm.put("PWD", loginInfo.getPassword());
				pragm.put("TravelOid", String.valueOf(travel.getTravelID()));
				pragm.put("strSendType", sendType);
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, pragm);
				// Only a 200 reply with a non-empty body is parsed; for example, a 500 status ends
				// up as iUpdate 500, and loginHandler shows the generic error toast for it.
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						Travel result = parseTravel(callServerResult);
						// iwebResult was just set by parseTravel; the new Travel replaces the
						// field only when that code is 0, so a failed reply keeps the old data on
						// screen.
						iResult = iwebResult;
						if (iResult == 0) {
							travel = result;
						}
					}
				} else {
					iResult = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.d(toString(), String.valueOf(ex.getMessage()));
				iResult = -1;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iUpdate", iResult);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Reports an "iDelete" code: the server's Result value, 4 for an empty body or any exception,
	 * or the HTTP status if it is not 200.
	 */
	class DeleteHandler implements Runnable {
		public void run() {
			int iResult = 0;
			try {
				HashMap<String, String> pragm = new HashMap<String, String>();
				pragm.put("LoginID", loginInfo.getLoginId());
				pragm.put("PWD", loginInfo.getPassword());
				pragm.put("TravelOid", String.valueOf(travel.getTravelID()));
				pragm.put("sendtype", "Android");
				String strUrl = URL + "/" + "DelTravelByID";
				httpPostServer(strUrl, pragm);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseDelTravel(callServerResult);
						iResult = iDelete;
					} else {
						iResult = 4;
					}
				} else {
					// A non-200 status such as 404 falls outside 0 to 3 in loginHandler, so it
					// shows the delete failure toast and closes the screen.
					iResult = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.d(toString(), String.valueOf(ex.getMessage()));
				iResult = 4;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iDelete", iResult);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Reports an "iFavorite" code built the same way as in DeleteHandler, except that an empty
	 * body or an exception gives 5.
	 */
	class FavoriteHandler implements Runnable {
		public void run() {
			int iResult = 0;
			try {
				HashMap<String, String> pragm = new HashMap<String, String>();
				pragm.put("LoginID", loginInfo.getLoginId());
				pragm.put("PWD", loginInfo.getPassword());
				pragm.put("TravelOid", String.valueOf(travel.getTravelID()));
				String strUrl = URL + "/" + "FavoriteTravel";
				httpPostServer(strUrl, pragm);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						// the favorite response has the same layout as the delete response
						parseDelTravel(callServerResult);
						iResult = iDelete;
					} else {
						iResult = 5;
					}
				} else {
					iResult = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.d(toString(), String.valueOf(ex.getMessage()));
				iResult = 5;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iFavorite", iResult);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Downloads the small photo into photoBitmap and reports only whether returnBitMap threw; a
	 * null bitmap from an undecodable body still counts as success.
	 */
	class PhotoHandler implements Runnable {
		public void run() {
			boolean loginState = false;
			try {
				photoBitmap = returnBitMap(photoUrl);
				loginState = true;

			} catch (Exception ex) {
				Log.d(toString(), String.valueOf(ex.getMessage()));
				photoBitmap = null;
			}
			Log.d(toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Both branches send a message, so the progress dialog, if shown, is dismissed either
			// way.
			if (loginState) {
				isImage = true;
				bundle.putBoolean("isImage", isImage);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			} else {
				isImage = false;
				bundle.putBoolean("isImage", isImage);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}

		}
	}

	/**
	 * Downloads the author's avatar into userBitmap and reports the outcome under "isNetError",
	 * with true meaning the download finished.
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			boolean loginState = false;
			try {

				userBitmap = returnBitMap(userUrl);
				loginState = true;

			} catch (Exception ex) {
				Log.d(toString(), String.valueOf(ex.getMessage()));
				userBitmap = null;
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			if (loginState) {
				isNetError = true;
				bundle.putBoolean("isNetError", isNetError);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			} else {
				isNetError = false;
				bundle.putBoolean("isNetError", isNetError);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}

		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled on the UI thread. Each message carries one key, and each key is handled
	 * on its own below.
	 */
	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the image ones, so a finished image download also
			// closes a progress dialog started by a button.
			if (proDialog != null)
				proDialog.dismiss();
			// A false value shows the avatar error toast; a true value sets the avatar only if
			// decoding gave a bitmap.
			if (msg.getData().containsKey("isNetError")) {
				isNetError = msg.getData().getBoolean("isNetError");
				if (isNetError == false) {
					Toast.makeText(TravelView.this,
							getText(R.string.travelview_down_userimg_error),
							Toast.LENGTH_SHORT).show();
				} else {
					if(userBitmap!=null){
						imgUser.setImageBitmap(userBitmap);
					}
				}
			}
			if (msg.getData().containsKey("isImage")) {
				isImage = msg.getData().getBoolean("isImage");
				if (isImage == false) {
					Toast.makeText(TravelView.this,
							getText(R.string.imgzoom_dwon_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// setImageView sizes the view before the bitmap is set, and the zoom listener
					// is attached only when there is a bitmap to show.
					if(photoBitmap!=null){
						setImageView(photoBitmap);
						imgPhoto.setImageBitmap(photoBitmap);
						imgPhoto.setOnClickListener(listernerImg);
					}
				}
			}

			// Code 5 from the server shows the travellist_delete text and closes the screen, any
			// other non-zero code shows the error toast, and 0 redisplays the current travel.
			if (msg.getData().containsKey("iUpdate")) {
				int iUpdate = msg.getData().getInt("iUpdate");
				if (iUpdate == 5) {
					Toast.makeText(TravelView.this,
							getText(R.string.travellist_delete),
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (iUpdate != 0) {
					Toast.makeText(TravelView.this,
							getText(R.string.travellist_error),
							Toast.LENGTH_SHORT).show();
				} else {
					updateData();
				}
			}
			// Code 0 closes the screen after a success toast, 1 to 3 show the message from
			// getResultToInfo and keep the screen open, and any other value, including the local 4
			// and HTTP statuses, shows the failure toast and closes.
			if (msg.getData().containsKey("iDelete")) {
				int iDel = msg.getData().getInt("iDelete");
				if (iDel == 0) {
					Toast.makeText(TravelView.this,
							getText(R.string.travelview_delete_sucessful),
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (iDel > 0 && iDel < 4) {
					String title = getResultToInfo(iDel);
					Toast.makeText(TravelView.this, title, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(TravelView.this,
							getText(R.string.travelview_delete_failed),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			// Same ranges as delete, plus code 4, which shows the travelview_is_deleted text
			// without closing; the local failure code 5 and HTTP statuses fall into the last
			// branch.
			if (msg.getData().containsKey("iFavorite")) {
				int iFavorite = msg.getData().getInt("iFavorite");
				if (iFavorite == 0) {
					Toast.makeText(TravelView.this,
							getText(R.string.travelview_favorite_successful),
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (iFavorite > 0 && iFavorite < 4) {
					String title = getResultToInfo(iFavorite);
					Toast.makeText(TravelView.this, title, Toast.LENGTH_SHORT)
							.show();
				} else if (iFavorite == 4) {
					Toast.makeText(TravelView.this,
							getText(R.string.travelview_is_deleted),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TravelView.this,
							getText(R.string.travelview_favorite_failed),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

	};

	/**
	 * Sets the photo view to a fixed size in dips based on orientation: an 800x600 bitmap is
	 * landscape or square and gets 400x220, while a 600x800 bitmap gets 400x400.
	 */
	public void setImageView(Bitmap bit) {
		int width = bit.getWidth();
		int height = bit.getHeight();
		ViewGroup.LayoutParams para = imgPhoto.getLayoutParams();
		
		if(width>=height)
		{
			para.width = dip2px(400);
			para.height = dip2px(220);
		}
		else
		{
			para.width = dip2px(400);
			para.height = dip2px(400);
		}
		imgPhoto.setLayoutParams(para);

	}

	/**
	 * Reads the Travel from the Intent extras, fills every text view and then loads both images.
	 * If there is no "travel" extra the views keep their layout defaults and no download starts.
	 */
	public void setData() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		travel = (Travel) bundle.getSerializable("travel");
		if (travel != null) {
			site = new TripSite();
			txtContent.setText(travel.getContent(), site.getFaceMap());
			String address = travel.getAddress();
			// Both a null address and the literal text "null" are shown as empty.
			if(address==null)
			{
				address = "";
			}
			else if(address.equals("null"))
			{
				address = "";
			}
			if(address.length()>0)
			{
				String filterPost = getText(R.string.common_filter_post).toString();
				int i = address.indexOf(filterPost);
				// Cuts the address just before the first common_filter_post text, for example at
				// index 5 it keeps the first five characters; a match at index 0 leaves the
				// address whole.
				if(i>0)
				{
					address = address.substring(0, i);
				}
			}
			txtAddress.setText(getText(R.string.travelwrite_current_location)+ address);
			txtCreatetime.setText(EncryptUtil.CreateFormat(
					travel.getCreatTime(), ""));
			txtNickName.setText(travel.getCreatNickName());
			txtSendtype.setText(travel.getSendType());
			txtTripName.setText(getText(R.string.tripllist_trip_reside)
					+ travel.getTripName());

			// The image URLs are saved in fields so the download threads can read them.
			hasImage = travel.isHasImag();
			userUrl = travel.getUserImgUrl();
			photoUrl = travel.getSmallPhotoUrl();
			String shareCode = getShareTypeToLoction( travel.getShareType());
			txtShareType.setText(shareCode);
			
			String comm = travel.getComments();
			// The comment count is shown only when it is not "0"; otherwise the label keeps its
			// layout text.
			if (!comm.equals("0")) {
				btnViewComments
						.setText(getText(R.string.common_msg) + "(" + comm + ")");
			}

			// Any exception here, such as one from EncryptUtil.encrypt, is only logged, and the
			// remaining image steps are skipped.
			try {
				String md5userUrl = EncryptUtil.encrypt(userUrl);
				File cacheFile = new File(strImgPath + md5userUrl);
				boolean isExistsUserImage = false;
				if (EncryptUtil.isExistSD()) {
					if (cacheFile.exists()) {
						Bitmap bit = BitmapFactory.decodeFile(strImgPath
								+ md5userUrl);
						if (bit != null) {
							imgUser.setImageBitmap(bit);
							isExistsUserImage=true;
						}
					}
				}
				// The avatar is downloaded when there is no SD card, no cache file, or the cached
				// file does not decode.
				if (isExistsUserImage==false) {
					new Thread(new LoginFailureHandler()).start();
				}

				// Without an image, both the middle area and the photo view are hidden with GONE
				// so they take no space.
				if (hasImage) {
					linMiddle.setVisibility(View.VISIBLE);
					imgPhoto.setVisibility(View.VISIBLE);
					boolean isExistsImage=false;
					String md5ImagUrl = EncryptUtil.encrypt(photoUrl);
					if (EncryptUtil.isExistSD()) {
						File cacheImgFile = new File(strImgPath + md5ImagUrl);
						if (cacheImgFile.exists()) {
							Bitmap bit = BitmapFactory.decodeFile(strImgPath
									+ md5ImagUrl);
							if (bit != null) {
								setImageView(bit);
								imgPhoto.setImageBitmap(bit);
								imgPhoto.setOnClickListener(listernerImg);
								isExistsImage=true;
							}
						}
					}
					// The photo is downloaded under the same conditions as the avatar.
					if (isExistsImage==false) {
						new Thread(new PhotoHandler()).start();
					}
				} else {
					linMiddle.setVisibility(View.GONE);
					imgPhoto.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.e("md5", String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * Reads the whole HTTP body into memory, then decodes it with a sample size chosen from its
	 * real dimensions. It returns null when the server reports a content length of 0 or the data
	 * does not decode, and it rethrows any exception from the connection or the reads after
	 * logging it.
	 */
	public Bitmap returnBitMap(String url) throws Exception {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			int length = conn.getContentLength();
			is = conn.getInputStream();

			// Only a reported length of 0 skips the read; an unknown length of -1 is still read
			// until the stream ends.
			if (length != 0) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				// Copies in 512-byte chunks until read returns -1, so no content length is needed.
				while ((readLen = is.read(temp)) > 0) {
					buffer.write(temp, 0, readLen);
				}
				byte[] imgData = buffer.toByteArray();
				BitmapFactory.Options opts = new BitmapFactory.Options();

				// read only the bounds first to choose a sample size for large images
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
						option);
				// Later checks overwrite earlier ones, so the largest matching step wins: a
				// 2500x1000 image passes 900 and 2000 but not 3000, so it decodes with
				// inSampleSize 4.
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
				bitmap = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length, opts);

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed and the connection released whether the read succeeded or
			// threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Shows the refreshed travel the same way setData does but leaves the avatar and photo as they
	 * are.
	 */
	public void updateData() {
		if (travel != null) {
			txtContent.setText(travel.getContent(), site.getFaceMap());
			String address = travel.getAddress();
			if(address==null)
			{
				address = "";
			}
			else if(address.equals("null"))
			{
				address = "";
			}
			if(address.length()>0)
			{
				String filterPost = getText(R.string.common_filter_post).toString();
				int i = address.indexOf(filterPost);
				if(i>0)
				{
					address = address.substring(0, i);
				}
			}
			txtAddress.setText(getText(R.string.travelwrite_current_location)+ address);
			txtCreatetime.setText(EncryptUtil.CreateFormat(
					travel.getCreatTime(), ""));
			txtNickName.setText(travel.getCreatNickName());
			txtSendtype.setText(travel.getSendType());
			txtTripName.setText(getText(R.string.tripllist_trip_reside)
					+ travel.getTripName());

			String shareCode = getShareTypeToLoction( travel.getShareType());
			txtShareType.setText(shareCode);
			
			String comm = travel.getComments();
			if (!comm.equals("0")) {
				btnViewComments
						.setText(getText(R.string.common_msg) + "(" + comm + ")");
			}

		}
	}

	/**
	 * Stores the reply's Result in iDelete. If there is no LstResult or Result element, iDelete
	 * keeps its earlier value, and a non-numeric Result throws NumberFormatException to the
	 * caller.
	 */
	public void parseDelTravel(String msg) throws XmlPullParserException,
			IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		// next() is called before each check, so the first event looked at is the first one after
		// START_DOCUMENT.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				analyzeDelTravel(xmlPullParser);
			}
		}
	}

	/**
	 * Reads from inside LstResult up to its end tag; when more than one Result appears, the last
	 * one wins. The return value is not used by parseDelTravel.
	 */
	private int analyzeDelTravel(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("Result")) {
				parser.next();
				// parser.next() moves to the element's text, so this expects Result to hold only a
				// number.
				iDelete = Integer.parseInt(parser.getText());
				continue;
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstResult")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Builds a new Travel from the GetTravelByID reply; fields stay at the Travel defaults when
	 * their element is missing or Result is non-zero.
	 */
	public Travel parseTravel(String msg) throws XmlPullParserException,
			IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		Travel travel = new Travel();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTravelNest")) {
				analyzeTravelList(xmlPullParser, travel);
			}
		}
		return travel;
	}

	/**
	 * Result must come before MdlTravel for the travel to be read, because the check uses the
	 * iwebResult value set so far.
	 */
	private int analyzeTravelList(XmlPullParser parser, Travel travel)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
					continue;
				}
				if (iwebResult == 0
						&& parser.getName().equals("MdlTravel")) {
					parser.next();
					analyzeTravelSubList(parser, travel);
					continue;
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravelNest")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Descends from MdlTravel into each LstTravel; several LstTravel blocks would all write into
	 * the same Travel, so the later values win.
	 */
	private int analyzeTravelSubList(XmlPullParser parser, Travel travel)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTravel")) {
				parser.next();
				analyzeTravel(parser, travel);
				continue;
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("MdlTravel")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Copies each known child element's text into the Travel until LstTravel ends; unknown
	 * elements are skipped. Numeric fields use Long.parseLong, so non-numeric text throws to the
	 * caller.
	 */
	private int analyzeTravel(XmlPullParser parser, Travel travel)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("TravelID")) {
					parser.next();
					travel.setTravelID(Long.parseLong(parser.getText()));
					continue;
				} else if (parser.getName().equals("CreateUserID")) {
					parser.next();
					travel.setCreateUserID(Long.parseLong(parser.getText()));
					continue;
				} else if (parser.getName().equals("CreateUserNickName")) {
					parser.next();
					travel.setCreatNickName(parser.getText());
					continue;
				} else if (parser.getName().equals("UserImgUrl")) {
					parser.next();
					travel.setUserImgUrl(parser.getText());
					continue;
				} else if (parser.getName().equals("CreateTime")) {
					parser.next();
					travel.setCreatTime(EncryptUtil.StringToDate(parser
							.getText()));
					continue;
				} else if (parser.getName().equals("Content")) {
					parser.next();
					travel.setContent(parser.getText());
					continue;
				} else if (parser.getName().equals("MapX")) {
					parser.next();
					travel.setMapX(parser.getText());
					continue;
				} else if (parser.getName().equals("MapY")) {
					parser.next();
					travel.setMapY(parser.getText());
					continue;
				} else if (parser.getName().equals("TripID")) {
					parser.next();
					travel.setTripID(Long.parseLong(parser.getText()));
					continue;
				} else if (parser.getName().equals("TripName")) {
					parser.next();
					travel.setTripName(parser.getText());
					continue;
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					travel.setCityName(parser.getText());
					continue;
				} else if (parser.getName().equals("Address")) {
					parser.next();
					String strAddress = parser.getText();
					// RexAddress is applied only to a non-empty address, and a null is stored as
					// it is, which setData then shows as empty.
					if(strAddress!=null && strAddress.length()>0)
					{
						strAddress = EncryptUtil.RexAddress(strAddress);
					}
					travel.setAddress(strAddress);
					continue;
				} else if (parser.getName().equals("SendType")) {
					// The send type is stored already wrapped in the common_from_beging and
					// common_from_end texts, so the views display it unchanged.
					parser.next();
					travel.setSendType(getText(R.string.common_from_beging)
							+ parser.getText()
							+ getText(R.string.common_from_end));
					continue;
				} else if (parser.getName().equals("IfPicture")) {
					parser.next();
					travel.setHasImag(Boolean.parseBoolean(parser.getText()));
					continue;
				} else if (parser.getName().equals("PictureUrl")) {
					parser.next();
					travel.setPhotoUrl(parser.getText());
					continue;
				} else if (parser.getName().equals("Comments")) {
					parser.next();
					travel.setComments(parser.getText());
					continue;
				} else if (parser.getName().equals("SmallPictureUrl")) {
					parser.next();
					travel.setSmallPhotoUrl(parser.getText());
					continue;
				} else if (parser.getName().equals("ShareTypeCode")) {
					parser.next();
					travel.setShareType(parser.getText());
					continue;
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravel")) {
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * A new receiver for the "com.valvivo.action.finish" broadcast is registered on each start,
	 * and onStop unregisters it, so the two calls must stay paired.
	 */
	@Override
	protected void onStart(){
	  receiver = new IstripFinishReceiver(this);
	  IntentFilter filter = new IntentFilter();
	  filter.addAction("com.valvivo.action.finish");
	  this.registerReceiver(receiver, filter);
	  super.onStart();
	}

	@Override
	protected void onStop() {
	  this.unregisterReceiver(receiver);
	  super.onStop();
	}
}
