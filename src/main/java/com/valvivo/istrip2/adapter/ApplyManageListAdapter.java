/*
 * Binds each AccountInfo in the list to a row showing avatar, nickname, bracketed city, formatted
 * invite time, reason and an optional sign, plus accept and refuse buttons. Rows are recycled
 * through a ViewHolder kept as the row's tag, so child lookups happen only when a row is first
 * inflated. The avatar is requested from AsyncImageLoaderForTripList; until it arrives the default
 * image is shown, and the loader's callback later finds the ImageView by its URL tag inside the
 * ListView. Button clicks call inviteProcess on the host activity, which must be an
 * ApplyProcessList, passing the row position and 1 for refuse or 0 for accept. The opFlag given at
 * construction shows or hides both buttons on every row.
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

import com.valvivo.istrip2.ApplyProcessList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.EncryptUtil;

import java.util.HashMap;
import java.util.List;

public class ApplyManageListAdapter extends ArrayAdapter<AccountInfo> {
	/**
	 * Drawables keyed by avatar URL; getView checks it first, and a hit skips the loader for that
	 * row.
	 */
	private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Activity activity;
	private ListView listView;
	/**
	 * True shows the accept and refuse buttons on every row, false hides them on every row.
	 */
	private boolean opFlag;
	private Drawable defaultImage;

	public ApplyManageListAdapter(Activity newActivity,
			List<AccountInfo> lstFriend, ListView listView, boolean bFlag) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// ArrayAdapter default.
		super(newActivity, 0, lstFriend);
		activity = newActivity;
		opFlag = bFlag;
		this.listView = listView;
		// Loaded once and reused as the placeholder whenever an avatar is not yet available.
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
	}

	/**
	 * Caches a row's child views; stored with setTag so a recycled row can skip findViewById.
	 */
	static class ViewHolder {
		ImageView userView;
		TextView txtNickName;
		TextView txtCityName;
		TextView txtSign;
		TextView txtInviteTime;
		TextView txtReason;
		Button btnRefuse;
		Button btnAccept;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder is built.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.applymanage_list_item_layout,
					null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView
					.findViewById(R.id.friendinvitemanage_item_user_image);
			holder.txtNickName = (TextView) rowView
					.findViewById(R.id.friendinvitemanage_listitem_name);
			holder.txtCityName = (TextView) rowView
					.findViewById(R.id.friendinvitemanage_listitem_address);
			holder.txtSign = (TextView) rowView
					.findViewById(R.id.friendinvitemanage_listitem_sign);
			holder.txtInviteTime = (TextView) rowView
					.findViewById(R.id.friendinvitemanage_listitem_invitetime);
			holder.txtReason = (TextView) rowView
					.findViewById(R.id.friendinvitemanage_listitem_reason);
			holder.btnRefuse = (Button) rowView
					.findViewById(R.id.friendinvitemanage_listitem_btn_refuse);
			holder.btnAccept = (Button) rowView
					.findViewById(R.id.friendinvitemanage_listitem_btn_accept);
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
			// The URL is set as the tag before loading so the callback's findViewWithTag can
			// locate this view; a recycled row gets the new URL, so a late callback for its
			// previous URL no longer matches it.
			userImageView.setTag(userImgUrl);
			Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,
					false, activity, new AsyncImageLoaderForTripList.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Searches the whole ListView for a view tagged with the loaded URL;
							// null means that row scrolled away or now shows another URL, and
							// nothing is set.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A null result means the image is not ready yet; the placeholder also overwrites any
			// avatar left on a recycled row.
			if (userImage == null) {
				userImageView
						.setImageDrawable(defaultImage);
			} else {
				userImageView.setImageDrawable(userImage);
			}
		}

		// Listeners are replaced on every bind, so a recycled row always reports the position it
		// currently shows.
		final int arg = position;
		// Refuse passes 1 to inviteProcess.
		holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ApplyProcessList) activity).inviteProcess(arg, 1);
			}
		});

		// Accept passes 0 to inviteProcess.
		holder.btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ApplyProcessList) activity).inviteProcess(arg, 0);
			}
		});

		holder.txtNickName.setText(friend.getNickName());
		String strDate = friend.getInviteTime();
		holder.txtInviteTime
				.setText(EncryptUtil.StringDateFormat(strDate));

		String cityName = friend.getCityName();
		String txtTemp = "";
		// A non-empty city is wrapped, so "Paris" becomes "(Paris)"; an empty city stays empty and
		// null becomes "".
		if (cityName != null) {
			if (cityName.length() > 0) {
				cityName = "(" + cityName + ")";
			}
		} else {
			cityName = "";
		}
		holder.txtCityName.setText(cityName);

		txtTemp = friend.getReason();
		// Null is turned into "" so the row never keeps the reason text from the item it showed
		// before.
		if (txtTemp == null) {
			txtTemp = "";
		}
		holder.txtReason.setText(txtTemp);

		// The sign is prefixed with the localized label and a colon; an empty but non-null sign
		// still gives a non-empty string, so the view stays visible.
		if (friend.getSign() != null) {
			txtTemp = activity.getText(R.string.common_user_sign) + ":"
					+ friend.getSign();
		} else {
			txtTemp = "";
		}
		if (txtTemp.length() > 0) {
			holder.txtSign.setVisibility(View.VISIBLE);
			holder.txtSign.setText(txtTemp);
		} else {
			holder.txtSign.setVisibility(View.GONE);
		}
		
		// Visibility is set on every bind so a recycled row reflects opFlag.
		if(opFlag){
			holder.btnAccept.setVisibility(View.VISIBLE);
			holder.btnRefuse.setVisibility(View.VISIBLE);
		}else{
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnRefuse.setVisibility(View.GONE);
		}
		return rowView;
	}
}
