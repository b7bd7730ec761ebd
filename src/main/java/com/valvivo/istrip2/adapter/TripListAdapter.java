/*
 * Turns a list of Trip objects into rows showing the creator's avatar, up to two trip photos, the
 * route, the name, the creation and travel dates, the send type and three counter buttons. A
 * TripListView built once per inflated row holds the child views and is kept as the row's tag.
 * Every image view is tagged with its current URL so loader callbacks can find it through the
 * ListView. Button taps pass the row position back to the hosting activity. That activity is cast
 * to TripList when isOneself is true and to TripListByUserID otherwise, so the constructor flag
 * must match the activity that creates the adapter.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.istrip2.R;
import com.valvivo.istrip2.TripList;
import com.valvivo.istrip2.TripListByUserID;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.model.TripListView;
import com.valvivo.istrip2.util.EncryptUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class TripListAdapter extends ArrayAdapter<Trip> {

	private Activity newActivity;

	private ListView listView;
	// 行程照片
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Drawable defaultImage;
	private Drawable noImage;

	/**
	 * Besides marking own trips, this decides which activity type the click handlers cast to.
	 */
	private boolean isOneself = false; // 是否为自己的行程

	public TripListAdapter(Activity activity, List<Trip> trip, ListView listView, boolean isSelf) {
		super(activity, 0, trip);
		this.listView = listView;
		newActivity = activity;
		this.isOneself = isSelf;

		// noImage fills a photo slot whose URL is missing, while defaultImage stands in until the
		// loader supplies a real image.
		noImage = activity.getResources().getDrawable(R.drawable.traveling);

		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);

		asyncImageLoader = new AsyncImageLoaderForTripList();
		try {
			// 旧版本系统通过反射替换快速滚动条的图标
			if (Integer.valueOf(Build.VERSION.SDK).intValue() <= 7) {

				// The private field chain is AbsListView.mFastScroller and then mThumbDrawable
				// inside the scroller object; the second lookup uses the first field's declared
				// type.
				Field f = AbsListView.class.getDeclaredField("mFastScroller");
				f.setAccessible(true);
				Object o = f.get(listView);
				f = f.getType().getDeclaredField("mThumbDrawable");
				f.setAccessible(true);

				Drawable drawable = (Drawable) f.get(o);
				Drawable drawable1 = activity.getResources().getDrawable(R.drawable.scroll_icon);
				f.set(o, drawable1);
			}
		} catch (Exception e) {
			// Any reflection failure, such as an absent field or a null scroller, is only logged,
			// so construction still completes with the stock thumb.
			Log.e("listview scroll", String.valueOf(e.getMessage()));
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// ArrayAdapter's getContext returns the activity passed to the constructor, so this cast
		// holds.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		TripListView tripListView = null;
		// TripListView resolves the child views once per inflated row; recycled rows fetch it back
		// from the tag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.triplist_listitem_layout, null);

			tripListView = new TripListView(rowView);

			rowView.setTag(tripListView);
		}
		else {
			tripListView = (TripListView) rowView.getTag();
		}

		final Trip trip = getItem(position);

		String userImgUrl = trip.getUserImgUrl();

		ImageView userImageView = tripListView.getImgUser();
		@SuppressWarnings("unused")
		Drawable userCache = null;
		if (userCache != null) {
			userImageView.setImageDrawable(userCache);
			userImageView.setTag(userImgUrl);
		}
		else {
			// The tag must be in place before loadDrawable so the callback's findViewWithTag can
			// reach this view by URL.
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

			// A null return shows defaultImage until imageLoaded swaps in the real picture.
			if (userImage == null) {
				userImageView.setImageDrawable(defaultImage);
			}
			else {
				userImageView.setImageDrawable(userImage);
			}
		}

		String img1Url = trip.getUrl1();
		ImageView img1 = tripListView.getImg1();
		// A photo is requested only for a non-null, non-empty URL; otherwise the slot shows
		// noImage.
		if ((img1Url != null) && (img1Url.length() > 0)) {

			@SuppressWarnings("unused")
			Drawable img1Cache = null;
			if (img1Cache != null) {
				img1.setImageDrawable(img1Cache);
				img1.setTag(img1Url);
			}
			else {
				img1.setTag(img1Url);
				Drawable imgTravel1 = asyncImageLoader.loadDrawable(img1Url, false, activity,
						new AsyncImageLoaderForTripList.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String img1Url) {
								ImageView imageViewByTag1 = (ImageView) listView.findViewWithTag(img1Url);
								if (imageViewByTag1 != null) {
									imageViewByTag1.setImageDrawable(imageDrawable);
								}
							}
						});

				if (imgTravel1 == null) {
					img1.setImageDrawable(defaultImage);
				}
				else {
					img1.setImageDrawable(imgTravel1);
				}
			}
		}
		else {
			// Retagging with "noImage" keeps a late callback for the URL this recycled view showed
			// before from overwriting the placeholder.
			img1.setTag("noImage");
			img1.setImageDrawable(noImage);
		}

		String img2Url = trip.getUrl2();
		ImageView img2 = tripListView.getImg2();
		if ((img2Url != null) && (img2Url.length() > 0)) {

			@SuppressWarnings("unused")
			Drawable img2Cache = null;
			if (img2Cache != null) {
				img2.setImageDrawable(img2Cache);
				img2.setTag(img1Url);
			}
			else {
				img2.setTag(img2Url);
				Drawable imgTravel2 = asyncImageLoader.loadDrawable(img2Url, false, activity,
						new AsyncImageLoaderForTripList.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String img2Url) {
								ImageView imageViewByTag2 = (ImageView) listView.findViewWithTag(img2Url);
								if (imageViewByTag2 != null) {
									imageViewByTag2.setImageDrawable(imageDrawable);
								}
							}
						});

				if (imgTravel2 == null) {
					img2.setImageDrawable(defaultImage);
				}
				else {
					img2.setImageDrawable(imgTravel2);
				}
			}
		}
		else {
			img2.setTag("noImage");
			img2.setImageDrawable(noImage);
		}
		LinearLayout linBgImage = tripListView.getLinImagBg();
		// The photo strip is hidden entirely when the trip reports zero images, whatever the URLs
		// above held.
		if (trip.getImageCount() > 0) {
			linBgImage.setVisibility(View.VISIBLE);
		}
		else {
			linBgImage.setVisibility(View.GONE);
		}

		TextView txtCreateNickName = tripListView.getTxtCreateNick();
		txtCreateNickName.setText(trip.getUserNickName());

		TextView txtAddress = tripListView.getTxtAddress();
		String Departure = trip.getDeparture();
		String Destination = trip.getDestination();
		String address = "";
		// The route appears only when both ends are known, for example "Shanghai>Hangzhou"; if
		// either is null the text is empty.
		if ((Departure != null) && (Destination != null)) {
			address = Departure + ">" + Destination;
		}
		txtAddress.setText(address);

		TextView txtTripName = tripListView.getTxtTripName();
		txtTripName.setText(trip.getTripName());

		TextView txtCreateTime = tripListView.getTxtCreateTime();
		Date creatTime = trip.getCreateTime();
		String strCreateTime = EncryptUtil.listFormatDate(creatTime, "");
		txtCreateTime.setText(strCreateTime);

		TextView txtTime = tripListView.getTxtTime();
		Date startTime = trip.getStartTime();
		Date endTime = trip.getEndTime();

		String formatDate = "";
		// A date is printed only when its string form is non-empty: both give "start--end", only a
		// start gives "start", and only an end gives "--end".
		if ((trip.getStrStartTime() != null) && (trip.getStrStartTime().length() > 0)) {
			formatDate = EncryptUtil.StringToDateForTrip(startTime);
		}
		if ((trip.getStrEndTime() != null) && (trip.getStrEndTime().length() > 0)) {
			formatDate = formatDate + "--" + EncryptUtil.StringToDateForTrip(endTime);
		}

		txtTime.setText(formatDate);

		TextView txtSendtype = tripListView.getTxtSendType();

		String sendtypeTitle = newActivity.getText(R.string.common_sendtype_title).toString();
		// The localized title is used as a format pattern into which the send type is substituted.
		sendtypeTitle = String.format(sendtypeTitle, trip.getSendType());

		txtSendtype.setText(sendtypeTitle);

		Button btnTravels = tripListView.getBtnTravels();
		String travels = activity.getText(R.string.tab_youji).toString();
		// Counts arrive as strings and are compared with "0": a travel count of "5" makes the
		// button read the label followed by "(5)", while "0" leaves the bare label. Members and
		// comments follow the same rule, and each count must be non-null.
		if (!trip.getTravelCounts().equals("0")) {
			travels += "(" + trip.getTravelCounts() + ")";
		}
		btnTravels.setText(travels);

		Button btnMemberCount = tripListView.getBtnMemberCount();
		String member = activity.getText(R.string.common_member_count).toString();
		if (!trip.getMemberCount().equals("0")) {
			member += "(" + trip.getMemberCount() + ")";
		}
		btnMemberCount.setText(member);

		Button btnComments = tripListView.getBtnComments();
		String comments = activity.getText(R.string.common_comments).toString();
		if (!trip.getComments().equals("0")) {
			comments += "(" + trip.getComments() + ")";
		}
		btnComments.setText(comments);

		// Each listener captures this bind's position and is replaced on every call, so recycled
		// rows report the trip they now show.
		final int arg = position;
		btnComments.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// isOneself picks the cast target; a host activity of the other type would throw
				// ClassCastException on click.
				if (isOneself) {
					((TripList) newActivity).getCommentsByTrip(arg);
				}
				else {
					((TripListByUserID) newActivity).getCommentsByTrip(arg);
				}
			}

		});

		btnMemberCount.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (isOneself) {
					((TripList) newActivity).getMemberByTrip(arg);
				}
				else {
					((TripListByUserID) newActivity).getMemberByTrip(arg);
				}

			}
		});

		btnTravels.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isOneself) {
					((TripList) newActivity).getTravelByTripID(arg);
				}
				else {
					((TripListByUserID) newActivity).getTravelByTripID(arg);
				}

			}
		});
		return rowView;
	}
}
