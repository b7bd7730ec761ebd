/*
 * Binds AccountInfo records to rows of the fans list, each showing an avatar, nickname, bracketed
 * city, signature line and one of two buttons. getView reuses recycled rows through the ViewHolder
 * stored as the row tag. It takes the avatar from the map lookup or from
 * AsyncImageLoaderForTripList, with a default image as placeholder, and wires both buttons to the
 * host activity. opFlag, fixed at construction, sends clicks to FansList when 0 and to
 * MainFasnList otherwise, so the activity passed in must be of the matching type.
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

import com.valvivo.istrip2.FansList;
import com.valvivo.istrip2.MainFasnList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;

import java.util.HashMap;
import java.util.List;

public class FansListAdapter extends ArrayAdapter<AccountInfo> {
	/**
	 * Avatar drawables keyed by image URL; getView checks it before asking the loader, and a hit
	 * is shown without any load.
	 */
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Drawable defaultImage;
	private Activity activity;
	private ListView listView;
	/**
	 * 0 routes button clicks to FansList; any other value routes them to MainFasnList.
	 */
	private int opFlag = 0;

	public FansListAdapter(Activity newActivity,
			List<AccountInfo> lstFriend, ListView listView, int flag) {
		// Resource id 0 is passed because getView inflates its own layout instead of using
		// ArrayAdapter's default row view.
		super(newActivity, 0, lstFriend);
		this.activity = newActivity;
		this.listView = listView;
		defaultImage = activity.getResources().getDrawable(
				R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
		opFlag = flag;
	}

	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups; it is attached
	 * to the row with setTag.
	 */
	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtSign;
		TextView txtCityName;
		Button btnAdd;
		Button btnCancel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		// convertView is null only when the list has no recycled row to offer; the layout is then
		// inflated once and its holder built and attached.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.fanslist_item_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView.findViewById(R.id.fanslist_item_user_image);
			holder.txtNickName = (TextView) rowView.findViewById(R.id.fanslist_listitem_name);
			holder.txtCityName = (TextView) rowView.findViewById(R.id.fanslist_listitem_address);
			holder.txtSign = (TextView) rowView.findViewById(R.id.fanslist_listitem_sign);
			holder.btnAdd = (Button) rowView.findViewById(R.id.fanslist_listitem_add);
			holder.btnCancel = (Button) rowView.findViewById(R.id.fanslist_listitem_cancel);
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
			// The URL tag is set before loading so the callback can find this ImageView with
			// findViewWithTag. If the row has since been recycled for another URL, its tag no
			// longer matches and the late image is not put on it.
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
			// A null return means no image is ready yet, so the default image shows until the
			// callback replaces it.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);

			} else {
				userImageView.setImageDrawable(userImage);
			}
		}

		// Listeners are reassigned on every call, so a recycled row reports its current position
		// rather than the one it was built for.
		final int arg = position;
		
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The cast follows opFlag; any exception from the call, a failed cast
							// included, is caught and logged.
							if (opFlag == 0) {
								((FansList) activity).inviteFriendByID(arg);
							} else {
								((MainFasnList) activity).inviteFriendByID(arg);
							}
						} catch (Exception ex) {
							Log.e("adapter", "inviteFriendByID failed", ex);
						}
					}
				});

		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (opFlag == 0) {
							((FansList) activity).cancelFriendByID(arg);
						} else {
							((MainFasnList) activity).cancelFriendByID(arg);
						}
					}
				});

		holder.txtNickName.setText(friend.getNickName());

		// null becomes empty, empty stays empty, and any other name is bracketed, e.g. "Lyon"
		// shows as "(Lyon)".
		String cityName = friend.getCityName();
		if (cityName != null) {
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		} else {
			cityName = "";
		}

		holder.txtCityName.setText(cityName);

		// With a signature the text is the localized label, a colon and the signature; without one
		// the view is cleared so a recycled row keeps no old text.
		String sign = "";
		if (friend.getSign() != null) {
			sign = activity.getText(R.string.common_user_sign) + ":"
					+ friend.getSign();
		}
		holder.txtSign.setText(sign);

		// A null flag or "0" shows only the cancel button; any other value, e.g. "1", shows only
		// the add button. Both visibilities are set each time because a recycled row may carry the
		// opposite state.
		String atteationFlag = friend.getIfAttention();
		boolean attFlag = false;
		if (atteationFlag == null) {
			attFlag = true;
		} else {
			if (atteationFlag.equals("0")) {
				attFlag = true;
			}
		}
		if (attFlag) {
			holder.btnAdd.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
		} else {
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.btnCancel.setVisibility(View.GONE);
		}

		return rowView;
	}
}
