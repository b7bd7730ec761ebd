/*
 * Binds trip members, held as AccountInfo entries, to rows showing an avatar, a nickname, a city,
 * trip and travel counts, and delete, follow and unfollow buttons. Rows reuse a ViewHolder kept in
 * the row tag. Each avatar view is tagged with its URL so the image loader's callback can locate
 * it through the ListView. Every button passes the row position to the hosting TripMemberList
 * activity, which must be the activity given to the constructor. Which buttons appear depends on
 * whether the member is the current user, on the member's attention value and on the constructor's
 * management flag.
 */
package com.valvivo.istrip2.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.istrip2.R;
import com.valvivo.istrip2.TripMemberList;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;

import java.util.HashMap;
import java.util.List;

public class TripMemberAdapter extends ArrayAdapter<AccountInfo> {

	private Activity testActivity;
	private ListView listView;
	// 行程照片
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Drawable defaultImage;

	private boolean opFlag = false; // 是否可以进行管理操作

	// 建立缓存容器
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();

	/**
	 * bFlag becomes opFlag, which decides whether the delete button appears for members other than
	 * oneself.
	 */
	public TripMemberAdapter(Activity newActivity, List<AccountInfo> lstFriend, ListView listView,
			boolean bFlag) {
		super(newActivity, 0, lstFriend);
		this.testActivity = newActivity;
		this.listView = listView;

		defaultImage = testActivity.getResources().getDrawable(R.drawable.default_img);

		asyncImageLoader = new AsyncImageLoaderForTripList();

		opFlag = bFlag;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewHolder holder = null;
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// from their tag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.tripmember_list_item_layout, null);

			holder = new ViewHolder();
			holder.userView = (ImageView) rowView.findViewById(R.id.tripmember_item_user_image);
			holder.txtNickName = (TextView) rowView.findViewById(R.id.tripmember_listitem_name);
			holder.txtTripCount = (TextView) rowView.findViewById(R.id.tripmember_listitem_trip);
			holder.txtTravelCount = (TextView) rowView.findViewById(R.id.tripmember_listitem_travel);
			holder.txtCityName = (TextView) rowView.findViewById(R.id.tripmember_listitem_cityname);
			holder.btnDelete = (Button) rowView.findViewById(R.id.tripmember_listitem_btn_delete);
			holder.btnAttend = (Button) rowView.findViewById(R.id.tripmember_listitem_btn_attention);
			holder.btnCancel = (Button) rowView.findViewById(R.id.tripmember_listitem_btn_cancel);

			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder) rowView.getTag();

		}
		final AccountInfo friend = getItem(position);

		String userImgUrl = friend.getImagPath();
		ImageView userImageView = holder.userView;
		Drawable userCache = map.get(userImgUrl);
		if (userCache != null) {
			userImageView.setImageDrawable(userCache);
			userImageView.setTag(userImgUrl);
		}
		else {
			// The URL tag is set before loading so the callback's findViewWithTag can reach this
			// view; once the row is rebound to another URL, the lookup skips it.
			userImageView.setTag(userImgUrl);

			Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl, false, activity,
					new AsyncImageLoaderForTripList.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String userImgUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(userImgUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			// A null result keeps the default picture until the callback supplies one.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);
			}
			else {
				userImageView.setImageDrawable(userImage);
			}
		}
		holder.txtNickName.setText(friend.getNickName());
		// The trip count is bracketed before the localized suffix, so a count of 3 reads "(3)"
		// followed by that suffix.
		String tripCount = "(" + friend.getTripCount() + ")"
				+ activity.getText(R.string.friendlist_trip_postfix);
		holder.txtTripCount.setText(tripCount);

		// Listeners are replaced on every bind so they carry the position this recycled row now
		// shows.
		final int arg = position;
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((TripMemberList) testActivity).delMemberByID(arg);
			}
		});
		holder.btnAttend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((TripMemberList) testActivity).inviteFriendByID(arg);
			}
		});
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((TripMemberList) testActivity).cancelFriendByID(arg);
			}
		});

		if (!friend.isSelf()) { // 如果不是自己，则可以增减关注/粉丝屏蔽按钮
			String attention = friend.getIfAttention();
			boolean attentionFlag = false;
			// A null or "0" attention value sets the flag and shows the cancel button; any other
			// value shows the follow button.
			if (attention == null) {
				attentionFlag = true;
			}
			else {
				if (attention.equals("0")) {
					attentionFlag = true;
				}
			}
			if (attentionFlag) { // 显示取消按钮

				holder.btnAttend.setVisibility(View.GONE);
				holder.btnCancel.setVisibility(View.VISIBLE);
			}
			else {
				// 显示加关注按钮
				holder.btnAttend.setVisibility(View.VISIBLE);
				holder.btnCancel.setVisibility(View.GONE);
			}

			// 是否可以进行删除操作
			if (opFlag) {
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			else {
				holder.btnDelete.setVisibility(View.GONE);
			}

		}
		else { // 自己，所有按钮都屏蔽
			// Hiding all three buttons here also clears whatever a recycled row showed for a
			// previous member.
			holder.btnDelete.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnAttend.setVisibility(View.GONE);
		}
		String cityName = friend.getCityName();

		// City text is bracketed only when non-empty, and null becomes "".
		if (cityName != null) {
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		}
		else {
			cityName = "";
		}
		holder.txtCityName.setText(cityName);

		// The travel count uses the same form as the trip count: bracketed number, then the
		// localized suffix.
		String travelCount = "(" + friend.getTravelCount() + ")"
				+ activity.getText(R.string.friendlist_travel_postfix);
		holder.txtTravelCount.setText(travelCount);
		return rowView;
	}

	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtCityName;

		TextView txtTripCount; // 旅行组
		TextView txtTravelCount;
		Button btnDelete; // 删除成员按钮
		Button btnAttend; // 加关注按钮
		Button btnCancel; // 取消按钮
	}
}
