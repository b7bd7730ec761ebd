/*
 * Shows recommended users in a GridView with avatar, nickname and a checkbox, keeping each
 * checkbox state in a list of Booleans that starts with every user selected. getCheckBoxesStatus
 * hands that list to the caller, whose index i matches item i, so the caller can read which users
 * are chosen. Each bind reassigns the checkbox's id to the position and installs a listener that
 * writes the new state back into the list by that id. Avatars load asynchronously and are matched
 * to views through an ImageView tag equal to the URL.
 */
package com.valvivo.istrip2.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class CommendUserAdapter extends ArrayAdapter<AccountInfo> {
	private AsyncImageLoaderForTripList asyncImageLoader;
	private Activity activity;
	private GridView listView;
	private Drawable defaultImage;
	/**
	 * One entry per position, true meaning checked; sized from the list given to the constructor.
	 */
	private List<Boolean> checkBoxesStatus;
	
	public CommendUserAdapter(Activity newActivity,
			List<AccountInfo> listUser, GridView listView) {
		super(newActivity, 0, listUser);
		activity = newActivity;
		this.listView = listView;
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
		int listsize = listUser.size();
		checkBoxesStatus = new ArrayList<Boolean>(listsize);
        // Every user starts out selected.
        for (int i = 0; i < listsize; ++i)
        	checkBoxesStatus.add(true);
	}
	
	static class ViewHolder{
		private ImageView userImageView;//头像
		private TextView txtNickName;//用户名
		private CheckBox chk;
	}
	
	/**
	 * Returns the adapter's own list, so the caller sees later checkbox changes as they happen.
	 */
	public List<Boolean> getCheckBoxesStatus() { 
        return checkBoxesStatus; 
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountInfo friend = this.getItem(position);
		
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.commenduser_gridview_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.userImageView = (ImageView)convertView.findViewById(R.id.grid_image);
			viewHolder.txtNickName = (TextView)convertView.findViewById(R.id.grid_nickname);	
			viewHolder.chk = (CheckBox)convertView.findViewById(R.id.grid_check);
            convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Boolean checkBoxStatus = (Boolean) checkBoxesStatus.get(position);
        // The view id holds the position so the listener can tell which entry to update; it is set
        // before setChecked, so if the previous listener fires it writes to this position the
        // value it already holds.
        viewHolder.chk.setId(position);
        viewHolder.chk.setChecked(checkBoxStatus);
        viewHolder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		
        		// Stores the new state at the position kept in the checkbox id, then redraws the
        		// grid.
        		checkBoxesStatus.set(buttonView.getId(), isChecked);
                notifyDataSetChanged(); 
        	}
        });
        viewHolder.txtNickName.setText(friend.getNickName());
        
        final String userImgUrl = friend.getImagPath();
		ImageView userImageView = viewHolder.userImageView;
        // Tagging with the URL lets the callback find this view; no cache is consulted here, so
        // the loader is called on every bind.
        userImageView.setTag(userImgUrl);
		Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,
				false, activity, new AsyncImageLoaderForTripList.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// Null means the image is still pending, so the placeholder is shown and also clears any
		// avatar left on a recycled cell.
		if (userImage == null) {
			userImageView.setImageDrawable(defaultImage);
		} else {
			userImageView.setImageDrawable(userImage);
		}
		return convertView;
	}
}
