/*
 * Renders AccountInfo records as rows of an invitation list with avatar, nickname, formatted
 * invite time, bracketed city, reason, an optional trip line, and accept and refuse buttons.
 * getView reuses rows through the ViewHolder kept in the row tag. It fills the avatar from the map
 * or from AsyncImageLoaderForTripList, with a default placeholder, and routes both buttons to
 * InviteList.inviteProcess with a code for the choice. opFlag, given at construction, decides
 * whether the two buttons are shown at all, so the same layout serves lists with and without
 * actions.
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

import com.valvivo.istrip2.InviteList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.EncryptUtil;

import java.util.HashMap;
import java.util.List;

public class InviteListAdapter extends ArrayAdapter<AccountInfo> {
	/**
	 * Avatar drawables keyed by image URL; a hit avoids calling the loader.
	 */
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Drawable defaultImage;
	private Activity activity;
 
	private ListView listView;
	/**
	 * True shows the accept and refuse buttons on every row; false hides both.
	 */
	private boolean opFlag = false;

	public InviteListAdapter(Activity activity,
			List<AccountInfo> lstFriend, ListView listView, boolean bFlag) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(activity, 0, lstFriend);
		this.activity = activity;
		opFlag = bFlag;
		this.listView = listView;
		defaultImage = activity.getResources().getDrawable(
				R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
	}

	/**
	 * Child views of one row, looked up once at inflation and stored in the row tag for reuse.
	 */
	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtSign;
		TextView txtCityName;
		TextView txtInviteTime;
		TextView txtReason;
		Button btnAccept;
		Button btnRefuse;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		// Only a null convertView triggers inflation and holder creation; a recycled row returns
		// its holder through getTag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.invite_listitem_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView
					.findViewById(R.id.invitelist_item_user_image);
			holder.txtNickName = (TextView) rowView
					.findViewById(R.id.invitelist_listitem_name);
			holder.txtCityName = (TextView) rowView
					.findViewById(R.id.invitelist_listitem_address);
			holder.txtSign = (TextView) rowView
					.findViewById(R.id.invitelist_listitem_sign);
			holder.txtInviteTime = (TextView) rowView
					.findViewById(R.id.invitelist_listitem_invitetime);
			holder.txtReason = (TextView) rowView
					.findViewById(R.id.invitelist_listitem_reason);
			
			holder.btnRefuse = (Button) rowView
					.findViewById(R.id.invitelist_listitem_btn_refuse);
			holder.btnAccept = (Button) rowView
					.findViewById(R.id.invitelist_listitem_btn_accept);
			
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
			// The tag must be set before loading so the callback can find this view with
			// findViewWithTag. A row recycled for another URL has a different tag and does not
			// receive the old image.
			userImageView.setTag(userImgUrl);
			Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,
					false, activity, new AsyncImageLoaderForTripList.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String userImgUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(userImgUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// null means the image is not ready; the default image shows until the callback sets
			// the loaded one.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);

			} else {
				userImageView.setImageDrawable(userImage);
			}
		}

		// The listeners are rebound each call so a reused row acts on its current position; the
		// activity must be an InviteList or the cast fails on click.
		final int arg = position;

		// Refusing passes code 1 to inviteProcess.
		holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((InviteList)activity).inviteProcess(arg, 1);
			}
		});
		// Accepting passes code 0 to inviteProcess.
		holder.btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((InviteList)activity).inviteProcess(arg, 0);
			}
		});

		holder.txtNickName.setText(friend.getNickName());

		// The raw invite time string is shown after passing through EncryptUtil.StringDateFormat.
		String strDate = friend.getInviteTime();		
		holder.txtInviteTime.setText(EncryptUtil.StringDateFormat(strDate));

		// null becomes empty, empty stays empty, other names are bracketed, e.g. "Rome" shows
		// "(Rome)".
		String cityName = friend.getCityName();
		if (cityName != null) {
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		} else {
			cityName = "";
		}
		holder.txtCityName.setText(cityName);
		
		// A null reason is replaced by an empty text so a recycled row keeps no old reason.
		String strReason = friend.getReason();
		if (strReason == null) {
			strReason = "";
		} 
		holder.txtReason.setText(strReason);
	
		// With a trip name the text is the localized label, a colon and the name; without one it
		// is empty.
		String strTrip = friend.getTripName();
		if (strTrip != null) {
			strTrip = activity.getText(R.string.tab_xincheng) + ":" + strTrip;
		} else {
			strTrip = "";
		}
		// The signature view doubles as the trip line: visible with text when a trip name exists,
		// otherwise GONE so it takes no space.
		if (strTrip.length() > 0) {
			holder.txtSign.setVisibility(View.VISIBLE);
			holder.txtSign.setText(strTrip);
		} else {
			holder.txtSign.setVisibility(View.GONE);
		}

		if (opFlag) {
			holder.btnAccept.setVisibility(View.VISIBLE);
			holder.btnRefuse.setVisibility(View.VISIBLE);
		} else {
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnRefuse.setVisibility(View.GONE);
		}
		
		return rowView;
	}
}
