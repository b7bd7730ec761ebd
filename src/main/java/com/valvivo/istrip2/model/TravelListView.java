/*
 * Wraps one inflated list-row View and hands out its child widgets on demand. On the first call,
 * each getter looks up its widget by id under baseView and caches it in a field, so repeated calls
 * skip findViewById. Each setter replaces the cached widget, and a later getter returns that
 * widget without searching; setting null makes the next getter search again.
 */
package com.valvivo.istrip2.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetix.interfaces.TripTextView;
import com.valvivo.istrip2.R;

/**
 * @Description: 游记列表类，进行资源文件的引用
 */
public class TravelListView {
	/**
	 * Every lookup searches under this view. If an id is absent, findViewById returns null,
	 * nothing is cached, and each later call searches again.
	 */
	private View baseView;

	private TextView txtSendType;
	private TextView txtCreateNick;
	private TextView txtCreateTime;
	private TextView txtAddress;
	private TextView txtTrip;
	/**
	 * getTxtContent casts the found view to TripTextView, so the view with that id must be of this
	 * type or the cast throws ClassCastException. The other getters cast to TextView or ImageView
	 * in the same way.
	 */
	private TripTextView txtContent;
	private ImageView imgUser;
	private ImageView imgPhoto;
	private ImageView imgComments;

	/**
	 * baseView is not checked; a null here makes the first getter call throw NullPointerException.
	 */
	public TravelListView(View baseView) {
		this.baseView = baseView;
	}

	public View getBaseView() {
		return baseView;
	}

	public ImageView getImgComments() {
		// For example, the first getImgComments call finds travellist_listitem_img_comments and
		// stores it; a second call sees a non-null field and returns it at once.
		if (imgComments == null) {
			imgComments = (ImageView) baseView
					.findViewById(R.id.travellist_listitem_img_comments);
		}
		return imgComments;
	}

	public void setImgComments(ImageView imgComments) {
		this.imgComments = imgComments;
	}

	public TextView getTxtSendType() {
		if (txtSendType == null) {
			txtSendType = (TextView) baseView
					.findViewById(R.id.travellist_listitem_sendtype);
		}
		return txtSendType;
	}

	public void setTxtSendType(TextView txtSendType) {
		this.txtSendType = txtSendType;
	}

	public TextView getTxtCreateNick() {
		if (txtCreateNick == null) {
			txtCreateNick = (TextView) baseView
					.findViewById(R.id.travellist_listitem_create_name);
		}
		return txtCreateNick;
	}

	public void setTxtCreateNick(TextView txtCreateNick) {
		this.txtCreateNick = txtCreateNick;
	}

	public TextView getTxtAddress() {
		if (txtAddress == null) {
			txtAddress = (TextView) baseView
					.findViewById(R.id.travellist_listitem_address);
		}
		return txtAddress;
	}

	public void setTxtAddress(TextView txtAddress) {
		this.txtAddress = txtAddress;
	}

	public TextView getTxtTrip() {
		if (txtTrip == null) {
			txtTrip = (TextView) baseView
					.findViewById(R.id.travellist_listitem_trip);
		}
		return txtTrip;
	}

	public void setTxtTrip(TextView txtTrip) {
		this.txtTrip = txtTrip;
	}

	public TripTextView getTxtContent() {
		if (txtContent == null) {
			txtContent = (TripTextView) baseView
					.findViewById(R.id.travellist_listitem_trave_content);
		}
		return txtContent;
	}

	public void setTxtContent(TripTextView txtContent) {
		this.txtContent = txtContent;
	}

	public TextView getTxtCreateTime() {
		if (txtCreateTime == null) {
			txtCreateTime = (TextView) baseView
					.findViewById(R.id.travellist_listitem_create_time);
		}
		return txtCreateTime;
	}

	public void setTxtCreateTime(TextView txtCreateTime) {
		this.txtCreateTime = txtCreateTime;
	}

	public ImageView getImgUser() {
		if (imgUser == null) {
			imgUser = (ImageView) baseView
					.findViewById(R.id.travellist_item_user_image);
		}
		return imgUser;
	}

	public void setImgUser(ImageView imgUser) {
		this.imgUser = imgUser;
	}

	public ImageView getImgPhoto() {
		if (imgPhoto == null) {
			imgPhoto = (ImageView) baseView
					.findViewById(R.id.travellist_item_photo);
		}
		return imgPhoto;
	}

	public void setImgPhoto(ImageView imgPhoto) {
		this.imgPhoto = imgPhoto;
	}
}
