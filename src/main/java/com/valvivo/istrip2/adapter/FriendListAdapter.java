/*
 * Turns AccountInfo records into rows of the friend list with avatar, nickname, bracketed trip and
 * travel counts followed by localized suffixes, bracketed city, and a delete button. getView
 * reuses rows through the ViewHolder held in the row tag and fills the avatar from the map or from
 * AsyncImageLoaderForTripList, with a default placeholder. Delete clicks go to the constructor's
 * activity, which must be a FriendList, while the text and inflation use the adapter's context.
 */
package com.valvivo.istrip2.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.istrip2.FriendList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;

import java.util.HashMap;
import java.util.List;

public class FriendListAdapter extends ArrayAdapter<AccountInfo> {
	/**
	 * Avatar drawables keyed by image URL, checked before the loader is called.
	 */
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Drawable defaultImage;
	private ListView listView;
	/**
	 * Activity given to the constructor; only the delete listener uses it.
	 */
	private Activity	newActivity;
	public FriendListAdapter(Activity activity,  List<AccountInfo> lstFriend, ListView listView) {
		super(activity, 0, lstFriend);
		this.listView = listView;
		this.newActivity = activity;
		defaultImage = activity.getResources().getDrawable(
				R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
	}

	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtTripCount;
		TextView txtTravelCount;
		TextView txtCityName;
		Button btnDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater and string resources come from the adapter's context, which the superclass
		// received as the same activity.
		Activity activity = (Activity) getContext();
		ViewHolder holder = null;
		View rowView = convertView;
		// Inflate and build the holder only when no recycled row is offered; otherwise reuse the
		// holder from the tag.
		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.friendlist_listitem_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView.findViewById(R.id.triplist_item_user_image);
			holder.txtNickName = (TextView) rowView.findViewById(R.id.friendlist_listitem_name);
			holder.txtTripCount = (TextView) rowView.findViewById(R.id.friendlist_listitem_trip);
			holder.txtTravelCount = (TextView) rowView.findViewById(R.id.friendlist_listitem_travel);
			holder.txtCityName = (TextView) rowView.findViewById(R.id.friendlist_listitem_cityname);
			holder.btnDelete = (Button) rowView.findViewById(R.id.friendlist_listitem_btn_delete);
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
			// The URL tag lets the load callback find this ImageView by findViewWithTag; once the
			// row is recycled for another URL the tag differs and the late image is ignored.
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
			// A null result keeps the default image visible until the callback delivers the loaded
			// one.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);

			} else {
				userImageView.setImageDrawable(userImage);
			}
		}
		holder.txtNickName.setText(friend.getNickName());
		// The count is bracketed and followed by the localized suffix, e.g. a trip count of 3
		// gives "(3)" plus that suffix text.
		String tripCount = "(" + friend.getTripCount() + ")"
				+ activity.getText(R.string.friendlist_trip_postfix);

		holder.txtTripCount.setText(tripCount);

		// null becomes empty, empty stays empty, and other names are bracketed; the text is set
		// further down after the listener is bound.
		String cityName = friend.getCityName();
		if (cityName != null) {
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		} else {
			cityName = "";
		}
		// The listener is rebound on each call so a recycled row deletes the friend at its current
		// position.
		final int arg = position;
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from the cast or the call is caught and logged with its message.
				try {
					((FriendList)newActivity).cancelFriendByID(arg); 
				} catch (Exception ex) {
					Log.e("adapter", String.valueOf(ex.getMessage()), ex);
				}
			}
		});
		holder.txtCityName.setText(cityName);
		
		// Built like the trip count: bracketed count, then the localized travel suffix.
		String travelCount = "(" + friend.getTravelCount() + ")"
				+ activity.getText(R.string.friendlist_travel_postfix);
		holder.txtTravelCount.setText(travelCount);

		return rowView;
	}
}
