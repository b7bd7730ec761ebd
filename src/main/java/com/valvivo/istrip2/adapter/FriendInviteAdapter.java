/*
 * Fills rows of the friend invite list from AccountInfo records with avatar, nickname, bracketed
 * city, bracketed travel and trip counts, a signature line, and either an invite or a cancel
 * button. getView reuses rows through the ViewHolder kept in the row tag. It shows an avatar taken
 * from the map or loaded asynchronously, with a default placeholder, and sends button clicks to
 * the host activity, which must be a FriendInvite. Which button shows depends on the record's
 * attention flag.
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

import com.valvivo.istrip2.FriendInvite;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;

import java.util.HashMap;
import java.util.List;

public class FriendInviteAdapter extends ArrayAdapter<AccountInfo> {

	/**
	 * Avatar drawables keyed by image URL; a hit is shown directly and the loader is not called.
	 */
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Drawable defaultImage;
	private Activity activity;
	private ListView listView;

	public FriendInviteAdapter(Activity activity,
			List<AccountInfo> lstFriend, ListView listView) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(activity, 0, lstFriend);
		this.activity = activity;
		this.listView = listView;
		defaultImage = activity.getResources().getDrawable(
				R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
	}

	/**
	 * Child views of one row, found once at inflation and reached later through the row tag.
	 */
	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtSign;
		TextView txtTripCount;
		TextView txtTravelCount;
		TextView txtCityName;
		Button btnInvite;
		Button btnCancel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		// A null convertView means no row can be recycled, so the layout is inflated and its
		// holder created; otherwise the holder comes back from the tag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.friendinvite_listitem_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView .findViewById(R.id.friendinvite_item_user_image);
			holder.txtNickName = (TextView) rowView .findViewById(R.id.friendinvite_listitem_name);
			holder.txtCityName = (TextView) rowView	.findViewById(R.id.friendinvitelist_listitem_address);
			holder.txtSign = (TextView) rowView 	.findViewById(R.id.friendinvitelist_listitem_sign);
			holder.txtTravelCount = (TextView) rowView .findViewById(R.id.friendinvitelist_listitem_travelcount);
			holder.txtTripCount = (TextView) rowView .findViewById(R.id.friendinvitelist_listitem_tripcount);
			holder.btnInvite = (Button) rowView .findViewById(R.id.friendinvite_listitem_btn_addfriend);
			holder.btnCancel = (Button) rowView .findViewById(R.id.friendinvitelist_listitem_cancel);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		AccountInfo friend = getItem(position);
		String userImgUrl = friend.getImagPath();
		ImageView userImageView = holder.userView;
		Drawable userCache = map.get(userImgUrl);
		if (userCache != null) {
			userImageView.setImageDrawable(userCache);
			userImageView.setTag(userImgUrl);
		} else {
			// Tagging the ImageView with its URL before the load lets the callback locate it with
			// findViewWithTag. A view recycled for another URL no longer matches and is left
			// alone.
			userImageView.setTag(userImgUrl);
			Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl, false,
					activity, new AsyncImageLoaderForTripList.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String userImgUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(userImgUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// null means the loader has nothing yet; the default image stays until the callback
			// sets the real one.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);

			} else {
				userImageView.setImageDrawable(userImage);
			}
		}

		// Final copy for the listeners below, which are rebound on each call so a reused row acts
		// on its current position.
		final int arg = position;

		// The cast assumes the adapter was built with a FriendInvite activity; another activity
		// type throws on click.
		holder.btnInvite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((FriendInvite)activity).inviteFriendByID(arg);
					}
				});
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((FriendInvite)activity).cancelFriendByID(arg);
					}
				});

		holder.txtNickName.setText(friend.getNickName());

		// null or empty gives an empty text, any other name is bracketed, e.g. "Oslo" becomes
		// "(Oslo)".
		String cityName = friend.getCityName();
		if (cityName != null) {
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		} else {
			cityName = "";
		}
		holder.txtCityName.setText(cityName);

		// Both counts are bracketed as returned, e.g. a travel count of 4 shows as "(4)".
		holder.txtTravelCount.setText("(" + friend.getTravelCount() + ")");
		holder.txtTripCount.setText("(" + friend.getTripCount() + ")");
		
		// A missing signature clears the text so a recycled row shows nothing stale.
		String sign = "";
		if (friend.getSign() != null) {
			sign = activity.getText(R.string.common_user_sign) + ":" + friend.getSign();
		}
		holder.txtSign.setText(sign);

		// A null flag or "1" shows only the invite button; any other value, e.g. "0", shows only
		// the cancel button. Both buttons are set every time because a recycled row may have the
		// other state.
		String atteationFlag = friend.getIfAttention();
		boolean attFlag = false;
		if (atteationFlag == null) {
			attFlag = true;
		} else {
			if (atteationFlag.equals("1")) {
				attFlag = true;
			}
		}

		if (attFlag) {
			holder.btnInvite.setVisibility(View.VISIBLE);
			holder.btnCancel.setVisibility(View.GONE);
		} else {
			holder.btnInvite.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
		}

		return rowView;
	}
}
