/*
 * Wraps one inflated trip-list row View and hands out its widgets: text fields, a user image and
 * two photo images, three count buttons and a LinearLayout. On first use, each getter finds its
 * widget by id under baseView and caches it in a field, so later calls skip the search. Each
 * setter swaps the cached widget, whatever its parameter is called, and the next getter returns it
 * directly; setting null makes the next getter search again. The only constructor takes the row
 * view and sets nothing else.
 */
package com.valvivo.istrip2.model;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivo.istrip2.R;

/**
 * @FileName: istrip2-TripListView.java
 * @Description: 布局容器类
 */
public class TripListView {
	/**
	 * This view is the root of every lookup. It is not null-checked, so a null row view makes the
	 * first getter throw NullPointerException.
	 */
	private View baseView;
	private TextView txtSendType;
	private TextView txtTripName;
	private TextView txtCreateNick;
	private TextView txtTime;
	private TextView txtAddress;
	private TextView txtCreateTime;
	private ImageView imgUser;
	private ImageView img1;
	private Button btnMemberCount;
	private Button btnComments;
	private LinearLayout linImagBg;
	private Button btnTravels;
	private ImageView img2;

	public LinearLayout getLinImagBg() {
		if (linImagBg == null) {
			// Casts to LinearLayout, so the view with id triplist_lin_img must be a LinearLayout
			// or a subclass, or the cast throws ClassCastException. The Button and ImageView
			// getters below follow the same rule for their ids.
			linImagBg = (LinearLayout) baseView
					.findViewById(R.id.triplist_lin_img);
		}
		return linImagBg;
	}

	public void setLinImagBg(LinearLayout linImagBg) {
		this.linImagBg = linImagBg;
	}

	public TextView getTxtSendType() {
		if (txtSendType == null) {
			txtSendType = (TextView) baseView
					.findViewById(R.id.triplist_listitem_fromwhere);
		}
		return txtSendType;
	}

	public void setTxtSendType(TextView txtSendType) {
		this.txtSendType = txtSendType;
	}

	public TextView getTxtCreateNick() {
		if (txtCreateNick == null) {
			txtCreateNick = (TextView) baseView
					.findViewById(R.id.tripllist_listitem_create_name);
		}
		return txtCreateNick;
	}

	public void setTxtCreateNick(TextView txtCreateNick) {
		this.txtCreateNick = txtCreateNick;
	}

	public TextView getTxtAddress() {
		if (txtAddress == null) {
			txtAddress = (TextView) baseView
					.findViewById(R.id.triplist_listitem_address);
		}
		return txtAddress;
	}

	public void setTxtAddress(TextView txtAddress) {
		this.txtAddress = txtAddress;
	}

	public TextView getTxtTripName() {
		if (txtTripName == null) {
			txtTripName = (TextView) baseView
					.findViewById(R.id.triplist_listitem_trip);
		}
		return txtTripName;
	}

	/**
	 * The parameter is named txtContent, but it is stored as the trip-name field that
	 * getTxtTripName returns.
	 */
	public void setTxtTripName(TextView txtContent) {
		this.txtTripName = txtContent;
	}

	public TextView getTxtCreateTime() {
		if (txtCreateTime == null) {
			txtCreateTime = (TextView) baseView
					.findViewById(R.id.triplist_listitem_create_time);
		}
		return txtCreateTime;
	}

	public void setTxtCreateTime(TextView txtCreateTime) {
		this.txtCreateTime = txtCreateTime;
	}

	public TextView getTxtTime() {
		if (txtTime == null) {
			txtTime = (TextView) baseView
					.findViewById(R.id.triplist_listitem_time);
		}
		return txtTime;
	}

	public void setTxtTime(TextView txtTime) {
		this.txtTime = txtTime;
	}

	public ImageView getImgUser() {
		if (imgUser == null) {
			imgUser = (ImageView) baseView
					.findViewById(R.id.triplist_item_user_image);
		}
		return imgUser;
	}

	public void setImgUser(ImageView imgUser) {
		this.imgUser = imgUser;
	}

	public ImageView getImg1() {
		if (img1 == null) {
			// If the id is missing from the row, findViewById returns null, the field stays null,
			// and each call searches again.
			img1 = (ImageView) baseView.findViewById(R.id.triplist_item_img1);
		}
		return img1;
	}

	public void setImg1(ImageView img1) {
		this.img1 = img1;
	}

	public ImageView getImg2() {
		if (img2 == null) {
			img2 = (ImageView) baseView.findViewById(R.id.triplist_item_img2);
		}
		return img2;
	}

	public void setImg2(ImageView img2) {
		this.img2 = img2;
	}

	public Button getBtnTravels() {
		if (btnTravels == null) {
			btnTravels = (Button) baseView
					.findViewById(R.id.triplist_item_travelcount);
		}
		return btnTravels;
	}

	public void setBtnTravels(Button btnTavels) {
		this.btnTravels = btnTavels;
	}

	public Button getBtnMemberCount() {
		if (btnMemberCount == null) {
			btnMemberCount = (Button) baseView
					.findViewById(R.id.triplist_item_membercount);
		}
		return btnMemberCount;
	}

	/**
	 * Stores into btnMemberCount even though the parameter is named btnPlans, so getBtnMemberCount
	 * returns it.
	 */
	public void setBtnMemberCount(Button btnPlans) {
		this.btnMemberCount = btnPlans;
	}

	public Button getBtnComments() {
		if (btnComments == null) {
			btnComments = (Button) baseView
					.findViewById(R.id.triplist_item_commentscount);
		}
		return btnComments;
	}

	public void setBtnComments(Button btnComments) {
		this.btnComments = btnComments;
	}

	public TripListView(View baseView) {
		this.baseView = baseView;
	}
}
