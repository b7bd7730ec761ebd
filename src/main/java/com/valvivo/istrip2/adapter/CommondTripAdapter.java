/*
 * Renders a list of Trip items, each showing the owner's avatar and nickname, the trip name after
 * a localized title, a departure>>destination route and a start–end time range. Rows are recycled
 * through a ViewHolder. Avatars come from a URL-keyed map when present, otherwise from
 * AsyncImageLoaderForTripList with the placeholder shown meanwhile. When the image arrives, the
 * callback searches every visible row for ImageViews tagged with its URL.
 */
package com.valvivo.istrip2.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.util.EncryptUtil;

import java.util.HashMap;
import java.util.List;

public class CommondTripAdapter extends ArrayAdapter<Trip> {
	/**
	 * Avatar drawables keyed by URL; a hit skips the loader.
	 */
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Activity activity;
	private ListView listView;
	private Drawable defaultImage;
	private int opFlag;

	public CommondTripAdapter(Activity newActivity, List<Trip> listTrip, ListView listView, int flag) {
		super(newActivity, 0, listTrip);
		activity = newActivity;
		this.listView = listView;
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
		opFlag = flag;
	}

	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtTripName;
		TextView txtAddress;
		TextView txtTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.same_trip_item_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView
					.findViewById(R.id.same_trip_item_user_image);
			holder.txtNickName = (TextView) rowView
					.findViewById(R.id.same_trip_nickname);
			holder.txtTripName = (TextView) rowView
					.findViewById(R.id.same_trip_tripname);
			holder.txtAddress = (TextView) rowView
					.findViewById(R.id.same_trip_departure_destination);
			holder.txtTime = (TextView) rowView
					.findViewById(R.id.same_trip_triptime);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		Trip trip = getItem(position);
		String userImgUrl = trip.getUserImgUrl();
		ImageView userImageView = holder.userView;
		Drawable userCache = map.get(userImgUrl);
		if (userCache != null) {
			userImageView.setImageDrawable(userCache);
			userImageView.setTag(userImgUrl);
		} else {
			// The URL tag is what the callback matches against, and it is set before loading so a
			// recycled row drops its previous item's URL.
			userImageView.setTag(userImgUrl);
			Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,
					false, activity, new AsyncImageLoaderForTripList.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Scans each child row currently attached to the ListView and updates
							// every matching ImageView, so several visible trips by the same user
							// all get the image.
							for (int i = 0; i < listView.getChildCount(); i++) {
								ImageView imageViewByTag = (ImageView) listView
										.getChildAt(i).findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}
					});
			// Null means the image is not ready; the placeholder also replaces an avatar left from
			// the row's previous item.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);
			} else {
				userImageView.setImageDrawable(userImage);
			}
		}

		// Both times are formatted by EncryptUtil.StrDataFormatForTrip and later joined with the
		// localized separator.
		String begin = EncryptUtil.StrDataFormatForTrip(trip.getStrStartTime());
		String end = EncryptUtil.StrDataFormatForTrip(trip.getStrEndTime());

		String middle = activity.getText(R.string.same_trip_char)
				.toString();
		String tripTitle = activity.getText(R.string.same_trip_name_title)
				.toString();

		holder.txtNickName.setText(trip.getUserNickName());
		holder.txtTripName.setText(tripTitle + trip.getTripName());
		// The route appears only when both ends are present, such as "A>>B"; otherwise the text is
		// cleared so a recycled row shows no stale route.
		if (trip.getDeparture() != null && trip.getDestination() != null) {
			holder.txtAddress.setText(trip.getDeparture() + ">>"
					+ trip.getDestination());
		} else {
			holder.txtAddress.setText("");
		}
		// Concatenates begin, separator and end into a single range string.
		holder.txtTime.setText(begin + middle + end);
		return rowView;
	}
}
