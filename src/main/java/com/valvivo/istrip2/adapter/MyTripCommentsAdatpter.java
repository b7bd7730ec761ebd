/*
 * Binds TripComments entries to rows of a ListView, recycling rows through a ViewHolder stored in
 * each row's tag. A row shows the commenter's avatar, nickname, time, send type, content, and a
 * "from" line made of a string resource and the trip title. Avatars are fetched through
 * AsyncImageLoaderForTripList, and the ImageView is tagged with its URL so the callback can locate
 * matching visible rows in the ListView passed in. Delete clicks go to the hosting activity, which
 * must be a MyTripCommentsList.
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

import com.teldetix.interfaces.TripSite;
import com.teldetix.interfaces.TripTextView;
import com.valvivo.istrip2.MyTripCommentsList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.TripComments;

import java.util.HashMap;
import java.util.List;

public class MyTripCommentsAdatpter extends ArrayAdapter<TripComments> {
    
    private Activity activity;
	/**
	 * Its current children are searched by the image callback, so it must be the list this adapter
	 * backs.
	 */
	private ListView listView;
	private Drawable defaultImage;
    private AsyncImageLoaderForTripList asyncImageLoader;
    /**
     * Avatar drawables keyed by URL. A hit is shown at once without calling the loader.
     */
    private HashMap<String, Drawable> map = new HashMap<String, Drawable>();

    
	public MyTripCommentsAdatpter(Activity activity,
			List<TripComments> listComments,ListView lvComments) {
		
		// ArrayAdapter's resource id is 0 because getView supplies its own layout.
		super(activity, 0, listComments);
		
		this.activity = activity;
		this.listView = lvComments;
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// Without a recycled row, the layout is inflated and its views are found once and kept in
		// a ViewHolder tag. A recycled row reuses that holder.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView=inflater.inflate(R.layout.my_comments_listitem_layout, null);
			holder = new ViewHolder();
			holder.userView = (ImageView) rowView
					.findViewById(R.id.mycommentslist_item_user_image);
			holder.txtNickName = (TextView) rowView
					.findViewById(R.id.mycommentslist_listitem_name);
			holder.txtContent = (TripTextView) rowView
					.findViewById(R.id.mycommentslist_listitem_content);
			holder.txtTime = (TextView) rowView
					.findViewById(R.id.mycommentslist_listitem_time);
			holder.txtSendtype = (TextView) rowView
					.findViewById(R.id.mycommentslist_listitem_sendtype);
			// The "from" view is handled as a plain TextView here, so it gets no face map when its
			// text is set.
			holder.txtComeFrom = (TextView) rowView
					.findViewById(R.id.mycommentslist_listitem_comefrom);
			holder.btnDelete = (Button) rowView
					.findViewById(R.id.mycommentslist_listitem_delete);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		TripComments tc = getItem(position);
		
		String userImgUrl = tc.getUserImageUrl();
		ImageView userImageView = holder.userView;
        Drawable userCache = map.get(userImgUrl);
        if(userCache != null){
            userImageView.setImageDrawable(userCache);
            userImageView.setTag(userImgUrl);
        }
        else{
            // Tagging before the load lets the callback match this view by URL. Retagging a
            // recycled row also stops a late image for its previous URL from landing on it.
            userImageView.setTag(userImgUrl);
            Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,false,activity,
                    new AsyncImageLoaderForTripList.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, String userImgUrl) {
                            // Only rows currently attached to the list are searched. Every visible
                            // avatar tagged with this URL is updated, and views that scrolled off
                            // are skipped.
                            for (int i = 0; i < listView.getChildCount(); i++) {
                                ImageView imageViewByTag = (ImageView) listView.getChildAt(i).findViewWithTag(userImgUrl);
                                if (imageViewByTag != null) {
                                    imageViewByTag.setImageDrawable(imageDrawable);
                                }
                            }
                        }
                    });
            // A drawable returned immediately is shown. On null the default image stays until the
            // callback sets the real one.
            if(userImage== null)
                userImageView.setImageDrawable(defaultImage);
            else
                userImageView.setImageDrawable(userImage);
        }
        // The trip title is appended after a space only when it is non-null. For example, label L
        // and title "Hike" give "L Hike".
        String comfrom = activity.getText(R.string.common_mytrip_comments_title_comefrom).toString();
        if (tc.getTripTitle()!=null) {
            comfrom += " "+ tc.getTripTitle();
        }                        
        // The row position, not a field of the comment, is passed to delCommentsByID. Casting the
        // activity requires it to be a MyTripCommentsList when clicked.
        final int arg=position;            
        // Replaced on each bind so recycled rows carry the current position.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				((MyTripCommentsList) activity).delCommentsByID(arg);							
			}
		});
        TripSite site=new TripSite();
        holder.txtComeFrom.setText(comfrom);
		holder.txtContent.setText(tc.getContent(),site.getFaceMap());
		holder.txtNickName.setText(tc.getCreatNickName());
		holder.txtTime.setText(tc.getFormatDate());
		holder.txtSendtype.setText(tc.getSendType());
		return rowView;
	}

	/**
	 * Holds a row's child views. One instance is stored per row tag.
	 */
	static class ViewHolder {
		ImageView userView;			
		TextView txtTime;
		TripTextView txtContent;	
		TextView txtNickName;		
		TextView txtSendtype;
		TextView txtComeFrom;	
		Button btnDelete;
	}

}
