/*
 * Binds Travel entries to list rows showing the creator's avatar, an optional small photo,
 * nickname, comment count, trip name, content, creation time and send type. Each row's views are
 * held in a TravelListView stored in the row's tag. Both images go through AsyncImageLoader: each
 * ImageView is tagged with its URL before loading, and the callback looks that URL up among the
 * views of the ListView passed to the constructor. The constructor also replaces the fast-scroll
 * thumb by reflection on old platform versions.
 */
package com.valvivo.istrip2.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldetix.interfaces.TripSite;
import com.teldetix.interfaces.TripTextView;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoader;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.model.TravelListView;
import com.valvivo.istrip2.util.EncryptUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class TravelListAdapter extends ArrayAdapter<Travel> {
	private Drawable defaultImage;
	private Drawable noImage;
	/**
	 * Searched by the image callbacks for views tagged with a loaded URL, so it must be the list
	 * this adapter backs.
	 */
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public TravelListAdapter(Activity activity, List<Travel> travel,
			ListView listView) {

		super(activity, 0, travel);
		this.listView = listView;
		// Set on the photo view of travels without an image, while that view is hidden.
		noImage = activity.getResources().getDrawable(R.drawable.travel_no_image);
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoader();
		// 在2.1及以下版本中通过反射替换listView快速滚动条的图标
		try {
			// Build.VERSION.SDK is parsed as a string. On API level 7 or lower, AbsListView's
			// private mFastScroller and its mThumbDrawable are reached by reflection, and the
			// thumb is set to scroll_icon. Any failure, such as a missing field or no fast
			// scroller, is only logged, and the stock thumb stays.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() <= 7) {
				Field f = AbsListView.class.getDeclaredField("mFastScroller");
				f.setAccessible(true);
				Object o = f.get(listView);
				f = f.getType().getDeclaredField("mThumbDrawable");
				f.setAccessible(true);
				Drawable dr = (Drawable) f.get(o);
				dr = activity.getResources().getDrawable(R.drawable.scroll_icon);
				f.set(o, dr);
			}
		} catch (Exception ex) {
			Log.e("listview scroll", String.valueOf(ex.getMessage()));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The adapter's context is the activity given to the constructor. It supplies the inflater
		// and is passed to the loader.
		final Activity activity = (Activity) getContext();
		View rowView = null;
		// Any exception while binding is logged, and whatever rowView holds at that point is
		// returned, possibly only partly bound.
		try {
			rowView = convertView;
			TravelListView travellistview;
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.travellist_listitem_layout,
						null);
				travellistview = new TravelListView(rowView);
				rowView.setTag(travellistview);
			} else {
				travellistview = (TravelListView) rowView.getTag();
			}

			final Travel travel = getItem(position);

			// 异步加载用户头像
			String userImgUrl = travel.getUserImgUrl();
			ImageView userImageView = travellistview.getImgUser();
			Drawable userCache = null;
			if (userCache != null) {
				userImageView.setImageDrawable(userCache);
				userImageView.setTag(userImgUrl);
			} else {
				// Tagged before loading so the callback can find this view by URL. A recycled
				// row's old URL is overwritten, so its late image no longer matches.
				userImageView.setTag(userImgUrl);
				Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,
						false, activity, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String userImgUrl) {
								// Every visible row whose avatar carries this URL gets the image.
								for (int i = 0; i < listView.getChildCount(); i++) {
									ImageView imageViewByTag = (ImageView) listView
											.getChildAt(i).findViewWithTag(userImgUrl);
									if (imageViewByTag != null) {
										imageViewByTag.setImageDrawable(imageDrawable);
									}
								}
							}
						});
				// An immediately available drawable is shown. Otherwise the default image shows
				// until the callback sets the real one.
				if (userImage == null)
					userImageView.setImageDrawable(defaultImage);
				else
					userImageView.setImageDrawable(userImage);
			}

			// 异步加载我的随便上的小图
			String smallPhotoUrl = travel.getSmallPhotoUrl();
			ImageView imgPhoto = travellistview.getImgPhoto();
			Drawable cache = null;
			if (cache != null) {
				imgPhoto.setImageDrawable(cache);
				imgPhoto.setTag(smallPhotoUrl);
			} else {
				// Only travels flagged as having an image show the photo. The others hide the view
				// and tag it with the fixed string "noImage", so a pending callback for the row's
				// old photo URL no longer matches it.
				if(travel.isHasImag()){
					imgPhoto.setVisibility(View.VISIBLE);
					imgPhoto.setTag(smallPhotoUrl);
					// The photo is requested with true as the second argument, where the avatar
					// passes false.
					Drawable photoImage = asyncImageLoader.loadDrawable(
							smallPhotoUrl, true, activity, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String smallPhotoUrl) {
									// findViewWithTag on the ListView returns the first matching
									// view only, so each callback updates one row's photo.
									ImageView imageViewByTag = (ImageView) listView
											.findViewWithTag(smallPhotoUrl);
									if (imageViewByTag != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});
					if (photoImage == null) {
						imgPhoto.setImageDrawable(defaultImage);
					} else {
						imgPhoto.setImageDrawable(photoImage);
					}
				}else{
					imgPhoto.setVisibility(View.GONE);
					imgPhoto.setTag("noImage");
					imgPhoto.setImageDrawable(noImage);
				}
			}
			
			// 设置创建者昵称
			TextView txtCreatNickName = travellistview.getTxtCreateNick();
			txtCreatNickName.setText(travel.getCreatNickName());

			// 设置评论数
			TextView txtAddress = travellistview.getTxtAddress();
			ImageView imgComments = travellistview.getImgComments();
			String comments = travel.getComments();
			// A count of exactly "0" hides both the count text and its icon. Any other value is
			// shown in brackets, e.g. "12" becomes "(12)". A null count throws, and the outer
			// catch ends binding.
			if (comments.equals("0")) {
				txtAddress.setVisibility(View.GONE);
				imgComments.setVisibility(View.GONE);
			} else {
				comments = "(" + comments + ")";
				txtAddress.setVisibility(View.VISIBLE);
				imgComments.setVisibility(View.VISIBLE);
				txtAddress.setText(comments);
			}

			// 设置我的随便所在的玩乐名称
			TextView txtTrip = travellistview.getTxtTrip();
			// The label and trip name are joined with no separator.
			txtTrip.setText(activity.getText(R.string.tripllist_trip_reside)
					+ travel.getTripName());

			// 设置我的随便内容
			TripTextView txtContent = travellistview.getTxtContent();
			// The content goes through EncryptUtil.FormatString, and then every newline is
			// removed, e.g. "a\nb" becomes "ab". A null result leaves the recycled row's old text.
			String content = EncryptUtil.FormatString(travel.getContent());
			if (content != null) {
				content= content.replace("\n", "");
				txtContent.setText(content, new TripSite().getFaceMap());
			}			
					
			// 设置创建者时间
			TextView txtCreatTime = travellistview.getTxtCreateTime();
			Date createTime=travel.getCreatTime();
			String strTime = EncryptUtil.listFormatDate(createTime, "");
			txtCreatTime.setText(strTime);

			// 设置发送应用类型名称
			TextView txtSendtype = travellistview.getTxtSendType();
			txtSendtype.setText(travel.getSendType());

		} catch (Exception ex) {
            Log.e("adapter",String.valueOf(ex.getMessage()));
		}
		return rowView;

	}

}
