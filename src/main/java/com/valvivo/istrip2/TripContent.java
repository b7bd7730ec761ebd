/*
 * Shows one trip that arrives as a serialized Trip in the Intent, and lets the user act on it.
 * setData draws the trip through setControl, which chooses the visible buttons from the user's
 * role, membership and the trip's fill state, and then loads cached images. Each action shows a
 * progress dialog, fills one of three request maps and starts a Runnable. The Runnable posts to
 * the trip web service, parses the XML reply and sends one single-key Message to loginHandler,
 * which reports the outcome on the UI thread. The workers share METHOD_NAME, the inherited HTTP
 * result fields, iSet and iwebResult, so each one runs inside a lock on the activity.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripContent extends BaseActivity 
{
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they must stay distinct because
	 * the framework caches one dialog per id.
	 */
	private static final int SETTRIP_DIALOG_ID = 1;
	private static final int DIALOG_PLACARD_CONTENT=2;
	private static final int DIALOG_APPLY_REASON=3;
	private static final int DIALOG_PLACARD_CANCEL_TRIP=4;
	private static final int DIALOG_PLACARD_EXIT_TRIP=5;
	//view
	private Button btnEdit;//编辑行程
	private Button btnCommendTrip;//查看点评
	private ImageView imgUser,img1,img2,imgMember;
	private TextView txtCreatTime,txtSendType,txtNickName,txtSubject,txtDeparture,txtIfJoin,
	txtDestinations,txtBeginTime,txtEndTime,txtShareType,txtLimitCount,txtSatate;
	private TextView txtMemberCount,txtPlanCount,txtTravelCount,txtCommentsCount,
	txtProcessCount,txtPlacardCount;
	private Button btnSetCurrentTrip,btnComments,btnFavorite,btnPlacard,btnCancel,btnInvite,btnApply,btnExitTrip,btnRefresh,btnReturn;
	private LinearLayout placardLine,applyLine,linImageBg,linTripPrcess;//线
	private View placardView,applyView;
	//end
	private Trip trip;
	//服务器初始参数
	private HashMap<String, String> map=new HashMap<String, String>();
	//服务器初始参数--申请旅游
	private HashMap<String, String> applyMap=new HashMap<String, String>();
	//服务器初始参数--发布通告
	private HashMap<String, String> placardMap=new HashMap<String, String>();
	/**
	 * Directory prefix for cached images; setData appends the EncryptUtil.encrypt form of a URL
	 * straight onto it to build the file name.
	 */
	private String strImgPath=PreferencesUtil.IMAGECACHE;
	/**
	 * Filled by setControl from the displayed trip and sent as TripOid by all three parameter
	 * builders; it stays empty until setControl has run.
	 */
	private String tripOID="";
	/**
	 * Recorded alongside tripOID so that a successful set-current reply can hand both to
	 * setCurrentTrip.
	 */
	private String tripName="";
	/**
	 * Written by analyzeTripModel from the Result element of a trip reload; it both gates parsing
	 * of MdlTrip and becomes the isNetResult code.
	 */
	private int iwebResult = 0;//服务器返回结果
	/**
	 * Holds the last set-current result code; it is written only by the handler below.
	 */
	private int iSetTripFlag=0;
	/**
	 * Written by analyzeSetTrip from a Result element and read by the set-current, favorite,
	 * notice, cancel, exit and apply workers; it changes only when a Result element is actually
	 * read.
	 */
	private int iSet=0;
	/**
	 * Created on the UI thread, so its messages run there and it may touch views. Each worker
	 * sends exactly one message carrying one of the keys tested below. Code 0 is success and codes
	 * 1 to 3 are shared login errors that close the screen. Higher values are operation-specific,
	 * or are a raw HTTP status, or are the worker's own fallback for an empty reply or an
	 * exception.
	 */
	Handler loginHandler = new Handler(){
		public void handleMessage(Message msg){
			// Every worker message ends the wait, so the progress dialog opened before the thread
			// started is closed here, whatever the result.
			if(proDialog != null){
				proDialog.dismiss();				
			}
			// Only one key is present per message, so at most one of these blocks runs for a given
			// message.
			if(msg.getData().containsKey("isNetResult")){
				iResult = msg.getData().getInt("isNetResult");
				// On success the worker has already replaced the trip field with the parsed one,
				// and getDataForListview redraws the screen from it.
				if(iResult == 0){
					getDataForListview();	
				}else if(iResult>0&&iResult<4){//登录信息出错
					// Codes 1 to 3 are turned into text by the inherited getResultToInfo, and the
					// activity then closes.
					String title=getResultToInfo(iResult);
					Toast.makeText(TripContent.this, title, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iResult==4){
					Toast.makeText(TripContent.this, R.string.tripllist_loading_error, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// Any other value lands here and leaves the screen open: the fallback 5, or a
					// non-200 HTTP status such as 404.
					Toast.makeText(TripContent.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}	
			}
			if(msg.getData().containsKey("setTrip")){
				// A non-200 status or the worker's fallback 7 both fall through to the
				// network-error toast.
				iSetTripFlag = msg.getData().getInt("setTrip");
				if(iSetTripFlag == 0){
					Toast.makeText(TripContent.this, R.string.tripplan_set_location_successful, Toast.LENGTH_SHORT).show();
					// Passes the id and name that setControl recorded, then hides the button,
					// since this trip is now the current one.
					setCurrentTrip(tripOID, tripName);
					btnSetCurrentTrip.setVisibility(View.GONE);//设置完成后隐藏按钮
				}else if(iSetTripFlag>0&&iSetTripFlag<4){//登录信息出错
					String title=getResultToInfo(iSetTripFlag);
					Toast.makeText(TripContent.this, title, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iSetTripFlag==4){
					// For this operation, code 4 shows the trip-deleted message.
					Toast.makeText(TripContent.this, R.string.common_trip_deleted, Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(TripContent.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
			if(msg.getData().containsKey("iFavorite")){
				// The favorite worker falls back to 5 for an empty body or an exception, and 5 has
				// no branch of its own, so it shows the network error.
				int iFavorite = msg.getData().getInt("iFavorite");
				if(iFavorite == 0){
					Toast.makeText(TripContent.this, R.string.tripcontent_trip_Favorite_sucessful, Toast.LENGTH_SHORT).show();
				}else if(iFavorite>0&&iFavorite<4){//登录信息出错
					String title=getResultToInfo(iFavorite);
					Toast.makeText(TripContent.this, title, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iFavorite==4){
					Toast.makeText(TripContent.this, R.string.common_trip_deleted, Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(TripContent.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
			if(msg.getData().containsKey("iApply")){
				// Codes 5 to 9 come from the server's Result value; 9 is also what
				// ApplyTripHandler sends when the body is empty or an exception is thrown.
				int iApply = msg.getData().getInt("iApply");
				if(iApply == 0){
					Toast.makeText(TripContent.this, R.string.tripcontent_apply_sucessful, Toast.LENGTH_SHORT).show();
				}else if(iApply>0&&iApply<4){//登录信息出错
					String title=getResultToInfo(iApply);
					Toast.makeText(TripContent.this, title, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iApply==4){
					Toast.makeText(TripContent.this, R.string.common_trip_deleted, Toast.LENGTH_SHORT).show();
				}else if(iApply==5){
					Toast.makeText(TripContent.this, R.string.tripcontent_trip_status_full, Toast.LENGTH_SHORT).show();
				}else if(iApply==6){
					Toast.makeText(TripContent.this, R.string.tripcontent_apply_again, Toast.LENGTH_SHORT).show();
				}else if(iApply==7){
					Toast.makeText(TripContent.this, R.string.tripcontent_apply_noright, Toast.LENGTH_SHORT).show();
				}else if(iApply==8){
					Toast.makeText(TripContent.this, R.string.tripcontent_apply_refjuse, Toast.LENGTH_SHORT).show();
				}else if(iApply==9){
					Toast.makeText(TripContent.this, R.string.tripcontent_apply_failed, Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(TripContent.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
			if(msg.getData().containsKey("iPlacard")){
				// Code 6 comes either from the server or from PlacardTripHandler's fallback; both
				// show the same failure toast.
				int iPlacard = msg.getData().getInt("iPlacard");
				if(iPlacard == 0){
					Toast.makeText(TripContent.this, R.string.common_placard_successful, Toast.LENGTH_SHORT).show();
				}else if(iPlacard>0&&iPlacard<4){//登录信息出错
					String title=getResultToInfo(iPlacard);
					Toast.makeText(TripContent.this, title, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iPlacard==4){
					Toast.makeText(TripContent.this, R.string.common_trip_deleted, Toast.LENGTH_SHORT).show();
				}else if(iPlacard==5){
					Toast.makeText(TripContent.this, R.string.common_trip_not_create, Toast.LENGTH_SHORT).show();
				}else if(iPlacard==6){
					Toast.makeText(TripContent.this, R.string.common_placard_failed, Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(TripContent.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
			if(msg.getData().containsKey("iCancel")){
				// A successful cancel closes the screen, because the trip it shows no longer
				// applies.
				int iCancel = msg.getData().getInt("iCancel");
				if(iCancel == 0){
					Toast.makeText(TripContent.this, R.string.tripcontent_cancel_trip_successful, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iCancel>0&&iCancel<4){//登录信息出错
					String title=getResultToInfo(iCancel);
					Toast.makeText(TripContent.this, title, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iCancel==4){
					// For cancel, code 4 means the trip is the default one and is kept.
					Toast.makeText(TripContent.this, R.string.common_trip_isdefault_not_delete, Toast.LENGTH_SHORT).show();
				}else if(iCancel==5){
					Toast.makeText(TripContent.this, R.string.common_trip_not_create, Toast.LENGTH_SHORT).show();
				}else if(iCancel==6){
					Toast.makeText(TripContent.this, R.string.tripcontent_cancel_trip_failed, Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(TripContent.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
			if(msg.getData().containsKey("iExit")){
				// After a successful exit the user is no longer a member, so the screen closes.
				// Codes 4 and 5 have no branch here and show the network error.
				int iExit = msg.getData().getInt("iExit");
				if(iExit == 0){
					Toast.makeText(TripContent.this, R.string.tripcontent_successful, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iExit>0&&iExit<4){//登录信息出错
					String title=getResultToInfo(iExit);
					Toast.makeText(TripContent.this, title, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iExit==6){
					Toast.makeText(TripContent.this, R.string.tripcontent_failed, Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(TripContent.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * SetView must run before setData, because setData and setControl write into the views and
	 * buttons that SetView looks up.
	 */
	public void onCreate(Bundle savedInstanceState) 	
	{
	super.onCreate(savedInstanceState); 
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.trip_content_layout);
	// Base service address; every worker appends "/" and its own METHOD_NAME to it.
	URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
	// Each worker overwrites METHOD_NAME before it posts, so this value only matters to inherited
	// code that reads it before any worker runs.
	METHOD_NAME = "GetTripAndPlanInfoByTripID";			
	SetView();
	// Draws only the trip passed in the Intent; a fresh copy is fetched from the server only when
	// the refresh button calls bindData.
	setData();
	insertCache(this);
}
	/**
	 * Looks up every view once and registers the button listeners. The listeners read the trip
	 * field at click time, so after a refresh they use the reloaded trip.
	 */
	public void SetView()
	{
		linImageBg=(LinearLayout)findViewById(R.id.trip_content_img_bg);
		txtCreatTime=(TextView)findViewById(R.id.trip_content_creattime);//创建时间
		txtSendType=(TextView)findViewById(R.id.trip_content_from);//发送方式
		txtNickName=(TextView)findViewById(R.id.tirp_content_nickname);//发送人
		txtIfJoin=(TextView)findViewById(R.id.trip_content_isjoin);//是否加入
		imgUser=(ImageView)findViewById(R.id.triplist_item_user_image);//用户头像
		img1=(ImageView)findViewById(R.id.trip_content_img1);//行程照片1
		img2=(ImageView)findViewById(R.id.trip_content_img2);//行程照片2
		imgMember=(ImageView)findViewById(R.id.tripcontent_img_member);
		placardView=findViewById(R.id.vHDividerPlacard);//通告线
		applyView=findViewById(R.id.vHDividerApply);//申请线
		placardLine=(LinearLayout)findViewById(R.id.tripcontent_linerPlacard);//通告线
		applyLine=(LinearLayout)findViewById(R.id.tripcontent_linerapply);//申请线
		linTripPrcess=(LinearLayout)findViewById(R.id.linTripPrcess);//成员申请
		txtSubject=(TextView)findViewById(R.id.tripcontent_txt_tripsubject);//主题名称
		txtDeparture=(TextView)findViewById(R.id.tripcontent_txt_tripdeparture);//旅游方向
		
		txtDestinations=(TextView)findViewById(R.id.tripcontent_txt_tripdestinations);//目的地址
		txtBeginTime=(TextView)findViewById(R.id.tripcontent_txt_tripbegingtime);//开始时间
		txtEndTime=(TextView)findViewById(R.id.tripcontent_txt_tripendtime);//结束时间
		txtShareType=(TextView)findViewById(R.id.tripcontent_txt_tripsharetype);//公开与隐私
		txtLimitCount=(TextView)findViewById(R.id.tripcontent_txt_limit_count);//成员上限
		txtSatate=(TextView)findViewById(R.id.tripcontent_txt_status_title);//行程状态
		//汇总
		txtMemberCount=(TextView)findViewById(R.id.tvMember_count);//成员数量
		txtPlanCount=(TextView)findViewById(R.id.tvPlan_count);//计划数量
		txtTravelCount=(TextView)findViewById(R.id.tvTravel_count);//游记数量
		txtCommentsCount=(TextView)findViewById(R.id.tvComments_count);//行程点评
		txtProcessCount=(TextView)findViewById(R.id.txtInviteProcess_count);//申请与邀请
		txtPlacardCount=(TextView)findViewById(R.id.txtplacard_count);//行程通告
		//按钮
		btnExitTrip=(Button)findViewById(R.id.tripcontent_btn_exittrip);//退出行程
		//1，设置当前行程
		btnSetCurrentTrip=(Button)findViewById(R.id.tripcontent_btn_setcurrenttrip);
		//2,点评		
		btnComments=(Button)findViewById(R.id.tripcontent_btn_comments);
		//3，收藏
		btnFavorite=(Button)findViewById(R.id.tripcontent_btn_favorite);
		//4，发布通告
		btnPlacard=(Button)findViewById(R.id.tripcontent_btn_placard);
		//5,取消行程
		btnCancel=(Button)findViewById(R.id.tripcontent_btn_cancel);
		//6,邀请
		btnInvite=(Button)findViewById(R.id.tripcontent_btn_invite);
		btnEdit=(Button)findViewById(R.id.tripcontent_btn_edit);//编辑行程
		btnApply=(Button)findViewById(R.id.tripcontent_btn_apply);//申请加入
		btnRefresh=(Button)findViewById(R.id.tripcontent_btn_refresh);//刷新
		btnCommendTrip=(Button)findViewById(R.id.tripcontent_btn_commontrip);//游记
		btnReturn = (Button)findViewById(R.id.tripcontent_btn_return);//返回
		
		//add事件
		btnCommendTrip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends the trip id and the creator's nickname as strings rather than the whole
				// serialized Trip.
				Intent intent =new Intent(TripContent.this,CommonTrip.class);
				Bundle bundle=new Bundle();
				bundle.putString("tripID",String.valueOf(trip.getTripOID()));
				bundle.putString("nickName",String.valueOf(trip.getUserNickName()));//用户昵称
				intent.putExtras(bundle);
				startActivity(intent);	
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener()
		{			 
            @Override 
            public void onClick(View arg0) 
            {
                // Reloads the trip from the server; the result arrives later as an isNetResult
                // message.
                bindData(); 
            } 
		});
		btnInvite.setOnClickListener(new View.OnClickListener()
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	// Only the trip id is passed, as a string under "tripOid".
            	Intent intent = new Intent(TripContent.this,TripInvite.class);
	    		Bundle bundle=new Bundle();
	    		bundle.putString("tripOid",String.valueOf(trip.getTripOID()));
	    		intent.putExtras(bundle);
	    		startActivity(intent); 
            } 
		});
		btnCancel.setOnClickListener(new View.OnClickListener() //取消行程
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	// Asks for confirmation first; the request starts only from the dialog's positive
            	// button.
            	showDialog(DIALOG_PLACARD_CANCEL_TRIP);//取消行程
            }
		});
		btnExitTrip.setOnClickListener(new View.OnClickListener() //退出行程
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	showDialog(DIALOG_PLACARD_EXIT_TRIP);//退出行程
            }
		});
		 btnPlacard.setOnClickListener(new View.OnClickListener() //发布通告
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	showDialog(DIALOG_PLACARD_CONTENT);//发通告对话框
            }
		});
		 btnApply.setOnClickListener(new View.OnClickListener() //申请加入
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	// Applies at once with an empty reason, without going through the reason dialog.
            	proDialog = ProgressDialog.show(TripContent.this
						, getText(R.string.common_dialog_network).toString()
						, getText(R.string.common_dialog_waiting).toString(), true, true);
            	// The map must be filled before the thread starts, because ApplyTripHandler reads
            	// applyMap inside its lock.
            	SetApplyParams("");
    			Thread applyTripThread = new Thread(new ApplyTripHandler());
    			applyTripThread.start();
            }
		});
		 btnComments.setOnClickListener(new View.OnClickListener() //行程点评
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	Intent intent = new Intent(TripContent.this,TripCommentWrite.class);
	    		Bundle bundle=new Bundle();
	    		bundle.putString("tripOid",String.valueOf(trip.getTripOID()));
	    		intent.putExtras(bundle);
	    		startActivity(intent);
            }
		});
		btnReturn.setOnClickListener(new View.OnClickListener() 
		{			 
            @Override 
            public void onClick(View arg0) 
            {
                finish();
            }
		});		
	     btnSetCurrentTrip.setOnClickListener(new View.OnClickListener() //设置成默认行程
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	// The confirmation dialog's positive button starts SetTripHandler.
            	showDialog(SETTRIP_DIALOG_ID);
            }
		});
	     btnFavorite.setOnClickListener(new View.OnClickListener() //设置收藏
		{			 
            @Override 
            public void onClick(View arg0) 
            {
            	FavoriteTrip();
            }
		});
	}
	/**
	 * Reuses the shared map through SetParams; the same four keys are overwritten each time, so no
	 * value from an earlier action is left behind.
	 */
	public void FavoriteTrip()//加入收藏
	{
		proDialog = ProgressDialog.show(TripContent.this
				, getText(R.string.common_dialog_network).toString()
				, getText(R.string.common_dialog_waiting).toString(), true, true);
		SetParams();
		Thread FavoriteTripThread = new Thread(new FavoriteTripHandler());
		FavoriteTripThread.start();
	}
	/**
	 * The View parameter is not read; the signature matches what an android:onClick attribute
	 * requires. The same holds for the other get methods below.
	 */
	public void getCommentsList(View view)//行程点评列表
	{
		Intent intent = new Intent(TripContent.this,TripCommentList.class);
		Bundle bundle=new Bundle();
		// The whole Trip travels as a Serializable, so the next screen sees exactly the data shown
		// here.
		bundle.putSerializable("trip",trip);//用java自带的序列化传递
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void getTravelByTripID(View view)//处理游记
	{
		Intent intent = new Intent(TripContent.this,TripView.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", trip);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void getTripPlanList(View view)//行程计划
	{
		Intent intent = new Intent(TripContent.this,PlanList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", trip);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void getApplyList(View view)//获取申请信息列表
	{
		Intent intent = new Intent(TripContent.this,ApplyProcessList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", trip);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void getMemberList(View view)//获取成员列表
	{
		Intent intent = new Intent(TripContent.this,TripMemberList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", trip);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void getPlacardList(View view)//行程通告
	{
		Intent intent = new Intent(TripContent.this,PlacardList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", trip);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Only the remark text is passed, not the Trip.
	 */
	public void getRemark(View view)//行程备注
	{
		Intent intent = new Intent(TripContent.this,TripRemark.class);
		Bundle bundle = new Bundle();
		bundle.putString("content", trip.getRemark());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void getInfoForUser(View view)//他人信息
	{
		Intent intent = new Intent(TripContent.this,PersonalInformation.class);
		Bundle bundle=new Bundle();
		// Passes the creator's id and avatar URL, both taken from the displayed trip.
		bundle.putString("userID",trip.getCreatUserID());
		bundle.putString("userImgUrl",trip.getUserImgUrl());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	//根据传入的trip显示相关信息
	public void setData()
	{
		 // Reads the Trip from the Intent extras, draws it, then fills the avatar and up to two
		 // trip images from files already in the image cache; nothing is downloaded here.
		 Intent intent = getIntent();        
		 Bundle bundle = intent.getExtras();
		
		 // Without a "trip" extra nothing is drawn, the trip field stays null and tripOID stays
		 // empty.
		 if(bundle!=null&&bundle.containsKey("trip"))
		 {
			 trip =(Trip)bundle.getSerializable("trip");
			 // setControl runs outside the try. A null trip skips it, but then trip.getUserImgUrl
			 // inside the try throws, and that is only logged.
			 if(trip!=null) setControl(trip);
			 try
					{
						//1.用户头像
						String md5userUrl=EncryptUtil.encrypt(trip.getUserImgUrl());
						// The cache file name is the EncryptUtil.encrypt form of the avatar URL,
						// appended to strImgPath.
						File cacheFile = new File(strImgPath+md5userUrl);
						// All image loading and all image visibility changes happen only when this
						// check passes; otherwise the image views keep their layout defaults.
						if(EncryptUtil.isExistSD())//查看sd卡是否存在
						{
							if(cacheFile.exists())  //缓存文件是否存在
							{
								Bitmap bit = BitmapFactory.decodeFile(strImgPath+md5userUrl);
								// decodeFile returns null for a file it cannot decode, and the
								// view then keeps its default image.
								if(bit!=null)
								{
									imgUser.setImageBitmap(bit);
								}
							}
							// The image count comes from the IfImage element; any value above 0
							// shows both image slots, even if only one URL is set.
							if(trip.getImageCount()>0)//存在旅游照片
							{
								//显示图片
								img1.setVisibility(View.VISIBLE);
								img2.setVisibility(View.VISIBLE);
								linImageBg.setVisibility(View.VISIBLE);
								//1旅游图片
								String img1Url=trip.getUrl1();
								// A null or empty URL leaves that image slot showing its default
								// content.
								if(img1Url !=null&&img1Url.length()>0)
								{
									img1Url=EncryptUtil.encrypt(img1Url);//图片md5校验
									cacheFile = new File(strImgPath+img1Url);
									if(cacheFile.exists())  //缓存文件是否存在
									{
										Bitmap bit = BitmapFactory.decodeFile(strImgPath+img1Url);
										if(bit!=null)
										{
											img1.setImageBitmap(bit);
										}
									}
								}
								//2旅游图片
								String img2Url=trip.getUrl2();
								if(img2Url !=null&&img2Url.length()>0)
								{
									img2Url=EncryptUtil.encrypt(img2Url);
									cacheFile = new File(strImgPath+img2Url);
									if(cacheFile.exists())  //缓存文件是否存在
									{
										Bitmap bit = BitmapFactory.decodeFile(strImgPath+img2Url);
										if(bit!=null)
										{
											img2.setImageBitmap(bit);
										}
									}
								}
							}
							else //不存在隐藏图片
							{
								// With no images the two views and their background strip are
								// removed from the layout.
								img1.setVisibility(View.GONE);
								img2.setVisibility(View.GONE);
								linImageBg.setVisibility(View.GONE);
							}
						}
					}
					catch (Exception e)
					{
						// String.valueOf guards against a null message, for example from a
						// NullPointerException.
						Log.e("tripcontent", String.valueOf(e.getMessage()));
					}
		 }
		
	}
	/**
	 * Sets the text fields from the trip and decides which buttons show. The four flags collect
	 * the decisions made by the role checks and are applied at the end. For example, a visitor who
	 * is neither creator nor member, viewing an open trip with free places, keeps flag 0 and
	 * exitFlag 1. The Apply button then shows, Exit is hidden, and notityFlag 0 hides the notice
	 * line and the travel-notes button.
	 */
	public void setControl(Trip trip)
	{
		int flag = 0;//1：不显示申请加入
		int exitFlag = 1;//0：显示退出行程
		int notityFlag = 0;//1：显示通告
		int isCreateFlag = 1;//0：行程创建者
		// Recorded for the request builders and for the set-current success path in loginHandler.
		tripOID=String.valueOf(trip.getTripOID());
		tripName=trip.getTripName();
		//设置相关信息
		txtSubject.setText(trip.getTripName());
		//设置旅游观点
		String departure=trip.getDeparture();
		String destination=trip.getDestination();
		// Covers all four null combinations. For example, departure "A" with destination "B" gives
		// "A > B", and a missing departure gives " > B".
		if(departure!=null&&destination!=null)
		{
			txtDeparture.setText(trip.getDeparture()+" > "+trip.getDestination());
		}
		if(departure==null&&destination!=null)
		{
			txtDeparture.setText(" > "+trip.getDestination());
		}
		if(destination==null&&departure!=null)
		{
			txtDeparture.setText(trip.getDeparture()+" > ");
		}
		if(departure==null&&destination==null)
		{
			txtDeparture.setText("");
		}
		// Formatted start time, shown below with a trailing " > " so that it reads as the start of
		// a range with the end time.
		String begin=EncryptUtil.StrDataFormatForTrip(trip.getStrStartTime());
		//创建名称与时间
		Date creatTime =trip.getCreateTime();
		String strTime ="";
		strTime = EncryptUtil.listFormatDate(creatTime,"");
		txtCreatTime.setText(strTime);
		String sendtypeTitle=getText(R.string.common_sendtype_title).toString();
		// The resource string acts as a format pattern, and the trip's send-type text is
		// substituted into it.
		sendtypeTitle=String.format(sendtypeTitle, trip.getSendType());
		txtSendType.setText(sendtypeTitle);
		txtNickName.setText(trip.getUserNickName());
		//设置行程起始时间
		txtBeginTime.setText(begin+" > ");
		String end=EncryptUtil.StrDataFormatForTrip(trip.getStrEndTime());
		txtEndTime.setText(end);//结束时间
		// Sits beside the member count, which ends in "/"; 3 members and a limit of 10 read as
		// "3/" followed by "10".
		txtLimitCount.setText(trip.getLimitCount());
		//状态---结束与正常与满员
		String statues=trip.getIsClose();
		// "1" marks a closed trip and takes priority over the fill state; a closed trip does not
		// set flag, so it alone does not hide Apply.
		if(statues.equals("1"))//行程结束
		{
			txtSatate.setText(getText(R.string.tripcontent_trip_status_close).toString());
		}
		else//正常和满员
		{
			// Both counts must be numeric strings. A limit of 10 with 9 members is shown as
			// normal; with 10 members, 10>10 is false, so the trip counts as full and Apply is
			// hidden.
			int limitCount=Integer.valueOf(trip.getLimitCount());
			int memberCount=Integer.valueOf(trip.getMemberCount());
			if(limitCount>memberCount)//正常
			{
				txtSatate.setText(getText(R.string.tripcontent_trip_status_normal).toString());
			}
			else//满员
			{
				flag=1;//不能点击申请
				txtSatate.setText(getText(R.string.tripcontent_trip_status_full).toString());
			}
		}
		//汇总
		txtMemberCount.setText(String.valueOf(trip.getMemberCount())+"/");
		txtPlanCount.setText(trip.getPlanCounts());
		txtTravelCount.setText(trip.getTravelCounts());
		txtCommentsCount.setText(trip.getComments());
		txtProcessCount.setText(trip.getInviteCount());
		txtPlacardCount.setText(trip.getPlacardCount());
		//行程类型
		String shareType=GetShareTypeForLocation(trip.getShareType());
		txtShareType.setText(shareType);
		//根据用户设置控件
		if(trip.getCreatUserID().equals(String.valueOf(loginInfo.getUserId())))//创建者
		{
			if(trip.isDefault())//默认行程
			{
				// Only ever hidden here, never shown again, so a later refresh cannot bring the
				// button back once it is gone.
				btnSetCurrentTrip.setVisibility(View.GONE);//隐藏
			}
			btnInvite.setVisibility(View.VISIBLE);//邀请
			btnPlacard.setVisibility(View.VISIBLE);
			// Creators always see the notice line and never see Apply.
			notityFlag=1;
			flag=1;
			isCreateFlag=0;//是创建者
		}
		else
		{
			btnInvite.setVisibility(View.GONE);//邀请
			btnPlacard.setVisibility(View.GONE);
			applyView.setVisibility(View.GONE);
			applyLine.setVisibility(View.GONE);
		}
		// "1" marks membership. For a creator who is also a member, only linTripPrcess is
		// affected, because the inner block needs isCreateFlag==1.
		if(trip.getIfMember().equals("1"))//加入行程
		{
			flag=1;
			linTripPrcess.setVisibility(View.VISIBLE);
			if(isCreateFlag==1)
			{
			// A member who did not create the trip can leave it, but cannot post notices.
			exitFlag=0;
			btnPlacard.setVisibility(View.GONE);
			if(trip.isDefault())//默认行程
			{
				btnSetCurrentTrip.setVisibility(View.GONE);//去掉设置行程
			}
			imgMember.setVisibility(View.VISIBLE);
			txtIfJoin.setVisibility(View.VISIBLE);
			notityFlag=1;
			}
		}
		else//不是成员
		{
			// A non-member who is not the creator loses set-current and the applications line; a
			// creator who is not a member keeps both.
			if(isCreateFlag==1)
			{
				btnSetCurrentTrip.setVisibility(View.GONE);
				linTripPrcess.setVisibility(View.GONE);
			}
			imgMember.setVisibility(View.GONE);
			txtIfJoin.setVisibility(View.GONE);
		}
		//退出行程
		if(exitFlag==0)
		{
			btnExitTrip.setVisibility(View.VISIBLE);
		}
		else
		{
			btnExitTrip.setVisibility(View.GONE);
		}
		//申请加入
		if(flag==0)
		{
			btnApply.setVisibility(View.VISIBLE);
		}
		else
		{
			btnApply.setVisibility(View.GONE);
		}		
		// Travel notes are only ever hidden here, so a later call with notityFlag 1 shows the
		// notice line but leaves that button hidden.
		if(notityFlag==0)//非创建者且非成员不显示通告与游记
		{
			btnCommendTrip.setVisibility(View.GONE);
			placardLine.setVisibility(View.GONE);
		}
		else
			placardLine.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the framework's managed dialogs: the dialog built for an id is kept and shown again by
	 * later showDialog calls until removeDialog discards it.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch (id)
		{ 
		case SETTRIP_DIALOG_ID:
			dialog = ConfirmPlanDialog(this);
			break;
		case DIALOG_PLACARD_CONTENT:
		    dialog=PlacardDialog();
		    break;
		case DIALOG_APPLY_REASON:
			dialog=ApplyDialog();
			break;
		case DIALOG_PLACARD_CANCEL_TRIP:
			dialog=CancelTripDialog();//确定取消行程
			break;
		case DIALOG_PLACARD_EXIT_TRIP:
			dialog=ExitTripDialog();//确定退出行程
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
		
	} 
	
	//申请界面
	private Dialog ApplyDialog()
	{
		// The reason field is cleared only when the dialog is built, so a cached dialog keeps
		// whatever text was typed before.
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.apply_reason_layout, null);
		final EditText edit=(EditText)textEntryView.findViewById(R.id.edit_reason);
		edit.setText("");

		return new AlertDialog.Builder(this)
		.setTitle(R.string.tripcontent_apply_title)
		.setView(textEntryView)			
		.setPositiveButton(R.string.common_dialog_confirm, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String reason=edit.getText().toString();
				proDialog = ProgressDialog.show(TripContent.this
						, getText(R.string.common_dialog_network).toString()
						, getText(R.string.common_dialog_waiting).toString(), true, true);
            	// Sends the typed reason, which may be empty; there is no length check here.
            	SetApplyParams(reason);
    			Thread applyTripThread = new Thread(new ApplyTripHandler());
    			applyTripThread.start();	
    			// Discards the cached dialog so that the next showDialog builds a fresh one with
    			// an empty field. Cancel only dismisses, so the cached dialog and its text
    			// survive.
    			removeDialog(DIALOG_APPLY_REASON);
			}
		})
		.setNegativeButton(R.string.travelwrite_dialog_cancel, new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			}
		}).create();
	}
	
	private Dialog PlacardDialog()
	{
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.placard_content_layout, null);
		final EditText editContent=(EditText)textEntryView.findViewById(R.id.edit_content);
		editContent.setText("");
		
		return new AlertDialog.Builder(this)
		.setTitle(R.string.common_placard)
		.setView(textEntryView)			
		.setPositiveButton(R.string.common_dialog_confirm, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String content=editContent.getText().toString();
				// An empty notice is refused with a toast. The AlertDialog button still closes the
				// dialog, and no request is sent.
				if(content.length()==0)
				{
					Toast.makeText(TripContent.this, getText(R.string.common_placard_conetnt_isempty), Toast.LENGTH_SHORT).show();
				}
				else
				{
					proDialog = ProgressDialog.show(TripContent.this
							, getText(R.string.common_dialog_network).toString()
							, getText(R.string.common_dialog_waiting).toString(), true, true);
	            	SetPlacardParams(content);
					Thread placardTripThread = new Thread(new PlacardTripHandler());
					placardTripThread.start();	
					// Removed after sending so that the next notice starts from an empty field.
					removeDialog(DIALOG_PLACARD_CONTENT);
				}
				
			}
		})
		.setNegativeButton(R.string.travelwrite_dialog_cancel, new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			}
		}).create();
	}
	/**
	 * Yes starts ExitTripHandler with the shared map; No just closes the dialog.
	 */
	private Dialog ExitTripDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.common_dialog_title);
        builder.setMessage(getText(R.string.tripcontent_exit_confirm));
        builder.setPositiveButton(R.string.common_dialog_yes,
        		new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	       
        	proDialog = ProgressDialog.show(TripContent.this
					, getText(R.string.common_dialog_network).toString()
					, getText(R.string.common_dialog_waiting).toString(), true, true);
        	 // Refills the shared map from the current login and tripOID just before the worker
        	 // reads it.
        	 SetParams();
			 Thread exitTripThread = new Thread(new ExitTripHandler());
			 exitTripThread.start();
           }
        });
        builder.setNegativeButton(R.string.common_dialog_no,
        		new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	       dialog.dismiss();
           }
        });

        return builder.create();
	}
	/**
	 * Same confirmation pattern as ExitTripDialog, but Yes starts CancelTripHandler.
	 */
	private Dialog CancelTripDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.common_dialog_title);
        builder.setMessage(getText(R.string.tripcontent_cancel_trip_confirm));
        builder.setPositiveButton(R.string.common_dialog_yes,
        		new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	       
        	proDialog = ProgressDialog.show(TripContent.this
					, getText(R.string.common_dialog_network).toString()
					, getText(R.string.common_dialog_waiting).toString(), true, true);
        	 SetParams();
			 Thread cancelTripThread = new Thread(new CancelTripHandler());
			 cancelTripThread.start();
           }
        });
        builder.setNegativeButton(R.string.common_dialog_no,
        		new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	       dialog.dismiss();
           }
        });

        return builder.create();
	}
	//设置当前行程
	private Dialog ConfirmPlanDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.common_dialog_title);
        builder.setMessage(getText(R.string.tripplan_set_location_confirm));
        builder.setPositiveButton(R.string.common_dialog_yes,
        		new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	       
        	proDialog = ProgressDialog.show(TripContent.this
					, getText(R.string.common_dialog_network).toString()
					, getText(R.string.common_dialog_waiting).toString(), true, true);
        	 SetParams();
			 Thread setTripThread = new Thread(new SetTripHandler());
			 setTripThread.start();
           }
        });
        builder.setNegativeButton(R.string.common_dialog_no,
        		new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	       dialog.dismiss();
           }
        });

        return builder.create();
	}
	private void SetParams()
	{
		// The login id and password go with every request that uses this map: load, set-current,
		// favorite, cancel and exit.
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("TripOid", tripOID);
		// sendType is an inherited field, passed on as it stands.
		map.put("SendType", sendType);
	}
	private void SetApplyParams(String reason)
	{
		// Separate from map so that the apply request can add a Reason field without adding it to
		// the other requests.
		applyMap.put("LoginID", loginInfo.getLoginId());
		applyMap.put("PWD", loginInfo.getPassword());
		applyMap.put("TripOid", tripOID);
		applyMap.put("Reason", reason);
	}
	private void SetPlacardParams(String content)
	{
		// Separate map for the notice request, which carries the typed Content.
		placardMap.put("LoginID", loginInfo.getLoginId());
		placardMap.put("PWD", loginInfo.getPassword());
		placardMap.put("Content", content);
		placardMap.put("TripOid", tripOID);
	}
	private String GetShareTypeForLocation(String shareCode)//共享类型
	{
		// Any code other than "NoShare" returns the public label.
		if(shareCode.equals("NoShare"))
			return getText(R.string.travelwrite_privacy).toString();
		else
			return getText(R.string.travelwrite_public).toString();
	}
	/**
	 * The try only covers showing the dialog and starting the thread; network and parse errors are
	 * handled inside LoginFailureHandler.
	 */
	private void bindData()
	{	
		try 
		{
			proDialog = ProgressDialog.show(this
					, getText(R.string.common_dialog_network).toString()
					, getText(R.string.common_dialog_waiting).toString(), true, true);				
			SetParams();
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();		
		}
		catch (Exception e) 
		{
			Log.e("comment", String.valueOf(e.getMessage()));
		}
	}
	
	/*
	 * 异步处理服务器端事件
	 */
	class LoginFailureHandler implements Runnable{
		/**
		 * Posts GetTripInfoByID with map, parses the reply into a new Trip stored in the trip
		 * field, and reports the code under isNetResult. 0 is success, the server's Result value
		 * or the HTTP status is passed on, and 5 stands for an empty body or an exception.
		 */
		public void run(){
			// The lock keeps workers from overlapping, because METHOD_NAME, httpStatusCode,
			// callServerResult, iSet and iwebResult are shared fields of the activity.
			synchronized(TripContent.this){
			int iReturn;
			try{		
				METHOD_NAME="GetTripInfoByID";		
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl, map);		
				// Only an HTTP 200 body is parsed; any other status is sent on unchanged as the
				// result code.
				if(httpStatusCode==200)
				{		
					if(callServerResult.length()>0)
						{
							// The trip field is replaced before the code is checked, so after a
							// non-zero Result it holds a Trip with no data read into it.
							trip=parseTrip(callServerResult);
							iReturn=iwebResult;//获取xml文件中相关数节点的值
						}
					else
					{
						iReturn=5;//空数据						
					}						
				}
				else
				{
					iReturn=httpStatusCode;
				}			

			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				// Any failure, including a NumberFormatException while parsing, is reported as 5.
				iReturn=5;
			}
			// The message goes to loginHandler, which runs it on the UI thread.
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
			}
		}
	}
	//设置当前行程线程
	class SetTripHandler implements Runnable{
		/**
		 * Posts SetCurrTripByTripID with map; the code comes from iSet, and 7 stands for an empty
		 * body or an exception.
		 */
		public void run(){
			synchronized(TripContent.this){
			int itripOP;
			try{		
				METHOD_NAME="SetCurrTripByTripID";		
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl, map);		
				if(httpStatusCode==200)
				{		
					if(callServerResult.length()>0)
						{
							parseSetTrip(callServerResult);
							itripOP=iSet;//获取xml文件中相关数节点的值
						}
					else
					{
						itripOP=7;//空数据						
					}						
				}
				else
				{
					itripOP=httpStatusCode;
				}			

			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				itripOP=7;
			}
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("setTrip", itripOP);
			message.setData(bundle);
			loginHandler.sendMessage(message);
			}
		}
	}
	//收藏线程
	class FavoriteTripHandler implements Runnable{
		/**
		 * Posts FavoriteTrip with map; 5 stands for an empty body or an exception.
		 */
		public void run(){
			synchronized(TripContent.this){
			int itripOP;
			try{		
				METHOD_NAME="FavoriteTrip";		
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl, map);		
				if(httpStatusCode==200)
				{		
					if(callServerResult.length()>0)
						{
							parseSetTrip(callServerResult);
							itripOP=iSet;//获取xml文件中相关数节点的值
						}
					else
					{
						itripOP=5;//空数据						
					}						
				}
				else
				{
					itripOP=httpStatusCode;
				}			

			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				itripOP=5;
			}
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("iFavorite", itripOP);
			message.setData(bundle);
			loginHandler.sendMessage(message);
			}
		}
	}
	//发布通告线程
	class PlacardTripHandler implements Runnable{
		/**
		 * Posts AddNotice with placardMap; 6 stands for an empty body or an exception, the same
		 * code as a server-side failure.
		 */
		public void run(){
			synchronized(TripContent.this){
			int itripOP;
			try{		
				METHOD_NAME="AddNotice";		
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl, placardMap);		
				if(httpStatusCode==200)
				{		
					if(callServerResult.length()>0)
						{
							parseSetTrip(callServerResult);
							itripOP=iSet;//获取xml文件中相关数节点的值
						}
					else
					{
						itripOP=6;//空数据						
					}						
				}
				else
				{
					itripOP=httpStatusCode;
				}			

			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				itripOP=6;
			}
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("iPlacard", itripOP);
			message.setData(bundle);
			loginHandler.sendMessage(message);
			}
		}
	}
	//取消行程线程
	class CancelTripHandler implements Runnable{
		/**
		 * Posts TripCancelByID with map; 6 stands for an empty body or an exception.
		 */
		public void run(){
			synchronized(TripContent.this){
			int itripOP;
			try{		
				METHOD_NAME="TripCancelByID";		
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl, map);		
				if(httpStatusCode==200)
				{		
					if(callServerResult.length()>0)
						{
							parseSetTrip(callServerResult);
							itripOP=iSet;//获取xml文件中相关数节点的值
						}
					else
					{
						itripOP=6;//空数据						
					}						
				}
				else
				{
					itripOP=httpStatusCode;
				}			

			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				itripOP=6;
			}
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("iCancel", itripOP);
			message.setData(bundle);
			loginHandler.sendMessage(message);
			}
		}
	}
	//退出行程线程
	class ExitTripHandler implements Runnable{
		/**
		 * Posts ExitTrip with map; 6 stands for an empty body or an exception.
		 */
		public void run(){
			synchronized(TripContent.this){
			int itripOP;
			try{		
				METHOD_NAME="ExitTrip";		
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl, map);		
				if(httpStatusCode==200)
				{		
					if(callServerResult.length()>0)
						{
							parseSetTrip(callServerResult);
							itripOP=iSet;//获取xml文件中相关数节点的值
						}
					else
					{
						itripOP=6;//空数据						
					}						
				}
				else
				{
					itripOP=httpStatusCode;
				}			

			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				itripOP=6;
			}
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("iExit", itripOP);
			message.setData(bundle);
			loginHandler.sendMessage(message);
			}
		}
	}
	//申请加入线程
	class ApplyTripHandler implements Runnable{
		/**
		 * Posts AttendTrip with applyMap; 9 stands for an empty body or an exception.
		 */
		public void run(){
			synchronized(TripContent.this){
			int itripOP;
			try{		
				METHOD_NAME="AttendTrip";		
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl, applyMap);		
				if(httpStatusCode==200)
				{		
					if(callServerResult.length()>0)
						{
							parseSetTrip(callServerResult);
							itripOP=iSet;//获取xml文件中相关数节点的值
						}
					else
					{
						itripOP=9;//空数据						
					}						
				}
				else
				{
					itripOP=httpStatusCode;
				}			

			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				itripOP=9;
			}
			Message message=new Message();
			Bundle bundle=new Bundle();
			bundle.putInt("iApply", itripOP);
			message.setData(bundle);
			loginHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Redraws from the trip field after a successful reload; a null trip leaves the screen as it
	 * is.
	 */
	public void getDataForListview()
	{
		if(trip!=null)
		{
			setControl(trip);
		}
	}
	
	//设置行程请求解析
	public void parseSetTrip(String msg)
			throws XmlPullParserException, IOException
	{
		// On Android the default charset of getBytes is UTF-8, which matches the encoding passed
		// to setInput.
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");

		// Scans the document for LstResult start tags; everything else is skipped.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
			switch (eventType)
			{
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstResult")) 
				{
					// The helper's return code is replaced by the following next(), so scanning
					// just continues from wherever the helper stopped.
					eventType = analyzeSetTrip(xmlPullParser);
				}				
				break;
			}

			eventType = xmlPullParser.next();
		}

	}

	/**
	 * Reads Result values until the closing LstResult tag, returning 0 there, or -1 if the
	 * document ends first. For example, <LstResult><Result>4</Result></LstResult> sets iSet to 4.
	 */
	private int analyzeSetTrip(XmlPullParser parser)  throws XmlPullParserException, IOException
	{
		while (parser.next() != XmlPullParser.END_DOCUMENT) 
		{

			if (parser.getEventType() == XmlPullParser.START_TAG&& parser.getName().equals("Result")) 
			{
				// Moves onto the text of the Result element. An empty <Result/> yields no text, so
				// parseInt throws, and the calling worker sends its fallback code.
				parser.next();
				iSet = Integer.parseInt(parser.getText());
			}
			
			
			else if (parser.getEventType() == XmlPullParser.END_TAG&& parser.getName().equals("LstResult")) 
			{
				return 0;
			}
		}
		return -1;
	}
	//解析行程数据
	public Trip parseTrip(String msg) 
	throws XmlPullParserException, IOException
	{
		// A new Trip is built for every call, so fields missing from the reply stay at the Trip
		// defaults instead of keeping the old values.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		Trip trip=new Trip();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");		
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
			switch (eventType)
			{
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstTripNest"))//"行程集合节点
				{
					// The return code is replaced by the next() that follows, as in parseSetTrip.
					eventType = analyzeTripModel(xmlPullParser,trip);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}	
		return trip;
	}
	//_当网络数据为0时
	private int analyzeTripModel(XmlPullParser parser,Trip trip)
	throws XmlPullParserException, IOException 
	{
		// Result must come before MdlTrip in the reply, since MdlTrip is parsed only while
		// iwebResult is 0; a non-zero Result leaves the Trip empty.
		while (parser.next() != XmlPullParser.END_DOCUMENT) 
		{
			if (parser.getEventType() == XmlPullParser.START_TAG) 
			{
				if (parser.getName().equals("Result")) // 数据返回结果
				{
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} 
				else if (iwebResult==0&&parser.getName().equals("MdlTrip")) // 解析行程对象节点
				{
					parser.next();
					// Reads the trip fields into the Trip passed in; the helper comes back after
					// the closing LstTripNest tag.
					analyzeTripSub(parser,trip);
				} 
			} 
			else if (parser.getEventType() == XmlPullParser.END_TAG&& parser.getName().equals("LstTripNest")) // 项目集合节点结束
			{
				return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Every LstTrip element is read into the same Trip, so a later element overwrites fields set
	 * by an earlier one. It returns 0 at the closing LstTripNest tag, or -1 at the end of the
	 * document.
	 */
	private int analyzeTripSub(XmlPullParser parser,Trip trip) 
	throws XmlPullParserException, IOException
	{
		while (parser.next() != XmlPullParser.END_DOCUMENT) 
		{
			if (parser.getEventType() == XmlPullParser.START_TAG&& parser.getName().equals("LstTrip"))
			{
				parser.next();
				analyzeTrip(parser,trip);
			} 
			else if (parser.getEventType() == XmlPullParser.END_TAG&& parser.getName().equals("LstTripNest"))// 项目集合节点结束
			{
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Copies each known child element's text into the Trip until the closing MdlTrip tag,
	 * returning 0 there. Unknown tags are skipped.
	 */
	private int analyzeTrip(XmlPullParser parser,Trip trip) throws XmlPullParserException, IOException 
	{
		while (parser.next() != XmlPullParser.END_DOCUMENT) 
		{
			if (parser.getEventType() == XmlPullParser.START_TAG) 
			{
				if (parser.getName().equals("OID")) // 对象表结对应字段
				{
					parser.next();
					// The id must be numeric; otherwise the exception reaches the worker and
					// becomes its fallback code.
					trip.setTripOID(Long.parseLong(parser.getText()));
				}
				
			else if (parser.getName().equals("TITLE")) //标题
				{
					parser.next();
					trip.setTripName(parser.getText());
				} 
			else if (parser.getName().equals("PICTUREURL1")) //图片1
			   {
					parser.next();
					trip.setUrl1(parser.getText());
				}
			
			else if (parser.getName().equals("PICTUREURL2")) //图片2
			{
				parser.next();
				trip.setUrl2(parser.getText());
			}
			else if (parser.getName().equals("UserImgUrl")) //用户头像
			{
				parser.next();
				trip.setUserImgUrl(parser.getText());
			}
			else if (parser.getName().equals("STARTIME")) //开始时间
			{
				parser.next();
				trip.setStrStartTime(parser.getText());
				// The raw text and a parsed Date are both kept: the text for display and the Date
				// for other users of Trip.
				Date startDate=EncryptUtil.StringToDateForTrip(trip.getStrStartTime());
				trip.setStartTime(startDate);
			}
			else if (parser.getName().equals("ENDTIME")) //结束时间
			{
				parser.next();
				trip.setStrEndTime(parser.getText());
				Date endDate=EncryptUtil.StringToDateForTrip(trip.getStrEndTime());
				trip.setEndTime(endDate);
			}
			else if (parser.getName().equals("DEPARTURENAME")) //出发地
			{
				parser.next();
				trip.setDeparture(parser.getText());
			}
			else if (parser.getName().equals("DESTINATION")) //目的地
			{
				parser.next();
				trip.setDestination(parser.getText());
			}
			else if (parser.getName().equals("SHARETYPECODE")) //公开与隐私
			{
				parser.next();
				trip.setShareType(parser.getText());					
			}
			else if (parser.getName().equals("SENDTYPECODE")) //发布方式
			{
				parser.next();
				trip.setSendType(parser.getText());					
			}
			
			else if (parser.getName().equals("CREATEUSER")) //行程创建者
			{
				parser.next();
				trip.setCreatUserID(parser.getText());				
			}				
			else if (parser.getName().equals("USERNICKNAME")) //用户昵称
			{
				parser.next();
				trip.setUserNickName(parser.getText());				
			}
			else if (parser.getName().equals("CREATETIME")) //创建时间
			{
				parser.next();
				String strCreateTime=parser.getText();
				// The creation time is stored only as a Date, which setControl later formats for
				// display.
				Date createTime = EncryptUtil.StringToDate(strCreateTime);// 将服务器回传的时间转换为时间格式
				trip.setCreateTime(createTime);					
			}				
			else if (parser.getName().equals("COMMENTS")) //点评
			{
				parser.next();
				trip.setComments(parser.getText());					
			}
			
			else if (parser.getName().equals("TRAVELCOUNT")) //游记数量
			{
				parser.next();
				trip.setTravelCounts(parser.getText());					
			}
			
			else if (parser.getName().equals("PLANCOUNT")) //计划数量
			{
				parser.next();
				trip.setPlanCounts(parser.getText());					
			}
			else if (parser.getName().equals("ISDEFAULT")) //是否默认
				{
					parser.next();
					String iDefault=parser.getText();
					boolean bDefault=false;
					// "0" marks the default trip and any other value means not default; for
					// example, ISDEFAULT 0 gives isDefault() true, which hides the set-current
					// button.
					if(iDefault.equals("0"))//默认
					{
						bDefault=true;
					}
					trip.setDefault(bDefault);
				}				
			else if (parser.getName().equals("MEMBERCOUNT")) //成员数量
				{
					parser.next();
					trip.setMemberCount(parser.getText());					
				}
			
			else if (parser.getName().equals("IFCLOSEED")) //行程是否结束
			{
				parser.next();
				trip.setIsClose(parser.getText());					
			}
			else if (parser.getName().equals("INVITECOUNT")) //申请邀请数量
			{
				parser.next();
				trip.setInviteCount(parser.getText());					
			}
			else if (parser.getName().equals("LIMITCOUNT")) //成员上限
			{
				parser.next();
				trip.setLimitCount(parser.getText());					
			}
			
			else if (parser.getName().equals("REMARK")) //备注
				{
					parser.next();
					trip.setRemark(parser.getText());					
				}
			
			else if (parser.getName().equals("IFJOIN")) //是否加入
			    {
					parser.next();
					trip.setIfMember(parser.getText());					
			    }
			else if (parser.getName().equals("NOTICECOUNT")) //通告数量
			{
				parser.next();
				trip.setPlacardCount(parser.getText());					
			}
			else if (parser.getName().equals("IfImage")) //图片数量
			{
				parser.next();
				String imgCount=parser.getText();
				// Null text, from an empty element, counts as 0 images; non-numeric text throws,
				// and the worker turns that into its fallback code.
				if(imgCount!=null)
					trip.setImageCount(Integer.valueOf(imgCount));
				else
					trip.setImageCount(0);					
			}
				
			} 
			else if (parser.getEventType() == XmlPullParser.END_TAG&& parser.getName().equals("MdlTrip")) 
			{
				// Stops at the end of this trip object, so the caller can look for the next
				// LstTrip or for the closing LstTripNest.
				return 0;//正常退出
			}
		}
		return -1;// 表示非正常退出
	}
}
