/*
 * Shows followed accounts with avatar, nickname, bracketed city and sign, plus add and cancel
 * buttons whose visibility depends on each account's getIfAttention value. Rows are recycled
 * through a ViewHolder, and avatars load asynchronously with the URL stored as the ImageView tag
 * so the loader's callback can find the right view in the ListView. opFlag chooses which activity
 * type the host is cast to when a button is clicked: 0 means AttentionList, any other value means
 * MainAttendation. Both hosts receive the row position through inviteFriendByID or
 * cancelFriendByID.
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

import com.valvivo.istrip2.AttentionList;
import com.valvivo.istrip2.MainAttendation;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;

import java.util.HashMap;
import java.util.List;

public class AttentionListAdapter extends ArrayAdapter<AccountInfo> {

	/**
	 * Drawables keyed by avatar URL; a hit in getView skips the loader.
	 */
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Activity activity;
	private ListView listView;
	private Drawable defaultImage;
	/**
	 * 0 makes the click handlers cast the host to AttentionList, any other value to
	 * MainAttendation; the activity passed in must be of that type or the cast throws
	 * ClassCastException.
	 */
	private int opFlag;

	public AttentionListAdapter(Activity newActivity,
			List<AccountInfo> lstFriend, ListView listView, int flag) {
		super(newActivity, 0, lstFriend);
		activity = newActivity;
		this.listView = listView;
		// Placeholder shown while an avatar is not yet loaded.
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
		opFlag = flag;
	}

	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtCityName;
		TextView txtSign;
		Button btnCancel;
		Button btnAdd;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.fanslist_item_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView
					.findViewById(R.id.fanslist_item_user_image);
			holder.txtNickName = (TextView) rowView
					.findViewById(R.id.fanslist_listitem_name);
			holder.txtCityName = (TextView) rowView
					.findViewById(R.id.fanslist_listitem_address);
			holder.txtSign = (TextView) rowView
					.findViewById(R.id.fanslist_listitem_sign);
			holder.btnAdd = (Button) rowView
					.findViewById(R.id.fanslist_listitem_add);
			holder.btnCancel = (Button) rowView
					.findViewById(R.id.fanslist_listitem_cancel);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		AccountInfo friend = getItem(position);
		final String userImgUrl = friend.getImagPath();
		ImageView userImageView = holder.userView;
		Drawable userCache = map.get(userImgUrl);
		if (userCache != null) {
			userImageView.setImageDrawable(userCache);
			userImageView.setTag(userImgUrl);
		} else {
			// Tagging with the URL before loading lets the callback locate this view and keeps a
			// recycled row from taking an image meant for its previous item.
			userImageView.setTag(userImgUrl);
			Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,
					false, activity, new AsyncImageLoaderForTripList.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Null when no visible view carries this URL any more, in which case
							// the loaded image is dropped.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// Null means the image is still pending; the placeholder also replaces a stale avatar
			// on a reused row.
			if (userImage == null) {
				userImageView
						.setImageDrawable(defaultImage);
			} else {
				userImageView.setImageDrawable(userImage);
			}
		}

		// Copied into a final local so the listeners can capture it; they are replaced on each
		// bind.
		final int arg = position;
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same position is forwarded to whichever host type opFlag selects.
				if(opFlag == 0){
					((AttentionList) activity).inviteFriendByID(arg);
				}else{
					((MainAttendation) activity).inviteFriendByID(arg);
				}
			}
		});

		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(opFlag == 0){
					((AttentionList) activity).cancelFriendByID(arg);
				}else{
					((MainAttendation) activity).cancelFriendByID(arg);
				}
			}
		});

		holder.txtNickName.setText(friend.getNickName());
		String cityName = friend.getCityName();
		String txtTemp = "";
		if (cityName != null) {
			// Non-empty cities are wrapped in parentheses, so "Rome" shows as "(Rome)"; null is
			// shown as "".
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		} else {
			cityName = "";
		}
		holder.txtCityName.setText(cityName);

		if (friend.getSign() != null) {
			txtTemp = activity.getText(R.string.common_user_sign) + ":"
					+ friend.getSign();
		} else {
			txtTemp = "";
		}
		// The sign view is always visible here; a null sign just leaves it blank.
		holder.txtSign.setText(txtTemp);

		// Add starts hidden: getIfAttention "1" shows only add, any other non-null value (for
		// example "0") shows only cancel, and null leaves both hidden.
		holder.btnAdd.setVisibility(View.GONE);
		if (friend.getIfAttention() != null) {
			if (friend.getIfAttention().equals("1")) {
				holder.btnCancel.setVisibility(View.GONE);
				holder.btnAdd.setVisibility(View.VISIBLE);
			} else {
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.GONE);
			}
		} else {
			holder.btnCancel.setVisibility(View.GONE);
		}
		return rowView;
	}
}
