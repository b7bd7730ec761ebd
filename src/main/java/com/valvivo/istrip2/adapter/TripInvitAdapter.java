/*
 * Binds a list of AccountInfo friends to invite rows, each showing an avatar, a nickname, a
 * bracketed city, a signature, and either an invite button or an already-invited button. Rows are
 * recycled through a ViewHolder kept as the row's tag. Each avatar ImageView is tagged with its
 * image URL so the loader callback can find the right view through the ListView. Pressing invite
 * passes the row position back to the hosting TripInvite activity, so the adapter must be built
 * with that activity and the position indexes the same list.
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
import com.valvivo.istrip2.TripInvite;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;

import java.util.HashMap;
import java.util.List;

public class TripInvitAdapter extends ArrayAdapter<AccountInfo> {

	private Activity activity;
	private ListView listView;
	// 行程照片
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Drawable defaultImage;

	// 建立缓存容器
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();

	/**
	 * The ListView given here is the one searched by findViewWithTag when an avatar arrives, so it
	 * should be the list this adapter is attached to.
	 */
	public TripInvitAdapter(Activity newActivity, List<AccountInfo> lstFriend, ListView listView) {
		super(newActivity, 0, lstFriend);
		this.activity = newActivity;
		this.listView = listView;
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		// Child views are looked up only when a row is freshly inflated; a recycled row reuses the
		// holder stored in its tag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.tripinvite_listitem_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView.findViewById(R.id.tripinvite_item_user_image);
			holder.txtNickName = (TextView) rowView.findViewById(R.id.tripinvite_listitem_name);
			holder.txtCityName = (TextView) rowView.findViewById(R.id.tripinvitelist_listitem_address);
			holder.txtSign = (TextView) rowView.findViewById(R.id.tripinvitelist_listitem_sign);
			holder.btnInvite = (Button) rowView.findViewById(R.id.tripinvite_listitem_btn_addfriend);

			holder.hasbeenInvite = (Button) rowView.findViewById(R.id.tripinvite_listitem_btn_hasbeeninvite);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		final AccountInfo friend = getItem(position);

		String userImgUrl = friend.getImagPath();
		ImageView userImageView = holder.userView;
		Drawable userCache = map.get(userImgUrl);
		if (userCache != null) {
			userImageView.setImageDrawable(userCache);
			userImageView.setTag(userImgUrl);
		} else {
			// The view is tagged with the URL before loading so the callback can locate it; if the
			// row has since been rebound to another URL, the lookup no longer matches this view
			// and the stale image is not shown here.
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

			// A null result from the loader shows the default picture until the callback supplies
			// the real one.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);
			}
			else {
				userImageView.setImageDrawable(userImage);
			}
		}
		final int arg = position;
		// The listener is reattached on every bind so a recycled row reports the position it now
		// shows, not the one it was created for.
		holder.btnInvite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				((TripInvite) activity).inviteFriendByID(arg);

			}
		});
		holder.txtNickName.setText(friend.getNickName());
		String cityName = friend.getCityName();
		// City text is bracketed only when non-empty: "Hangzhou" becomes "(Hangzhou)", "" stays
		// empty and null becomes "".
		if (cityName != null) {
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		}
		else {
			cityName = "";
		}
		holder.txtCityName.setText(cityName);

		String sign = "";
		// A null signature clears the text; otherwise it reads as the localized label, a colon,
		// then the signature.
		if (friend.getSign() != null) {
			sign = activity.getText(R.string.common_user_sign) + ":" + friend.getSign();
		}
		holder.txtSign.setText(sign);
		// 根据是否邀请，隐掉邀请button

		String isInvite = friend.getIfInvite();
		boolean inviteFlag = false;
		// A null or "0" invite value sets the flag; any other value, such as "1", leaves it false
		// so the invite button is shown instead.
		if (isInvite == null) {
			inviteFlag = true;
		}
		else {
			if (isInvite.equals("0")) {
				inviteFlag = true;
			}
		}
		if (inviteFlag) { // 显示“已邀请”

			// Both buttons are set in each branch because a recycled row may still carry the
			// previous friend's state.
			holder.btnInvite.setVisibility(View.GONE);
			holder.hasbeenInvite.setVisibility(View.VISIBLE);
		}
		else { // 显示邀请按钮
			holder.btnInvite.setVisibility(View.VISIBLE);
			holder.hasbeenInvite.setVisibility(View.GONE);

		}

		return rowView;
	}

	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtCityName;
		TextView txtSign;
		Button btnInvite;
		Button hasbeenInvite;
	}

}
