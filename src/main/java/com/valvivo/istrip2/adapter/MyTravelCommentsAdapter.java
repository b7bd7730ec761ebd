/*
 * Binds TravelComments entries to rows of a ListView, one row per comment, reusing row views
 * through a ViewHolder kept in each row's tag. Each row shows the commenter's avatar, nickname,
 * time, send type, comment text, and a "from" line built from a string resource plus the travel
 * content. Avatars go through AsyncImageLoaderForTripList. The ImageView is tagged with its URL so
 * the loader's callback can find matching rows among the children of the ListView given to the
 * constructor. The delete button calls back into the hosting activity, which must be a
 * MyTravelCommentsList.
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
import com.valvivo.istrip2.MyTravelCommentsList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.imagecontrol.AsyncImageLoaderForTripList;
import com.valvivo.istrip2.model.TravelComments;

import java.util.HashMap;
import java.util.List;

public class MyTravelCommentsAdapter extends ArrayAdapter<TravelComments> {
    
    private Activity activity;
	/**
	 * The list that shows these rows. The image callback walks its current children to place a
	 * downloaded avatar, so it has to be the same ListView this adapter is set on.
	 */
	private ListView listView;
	private Drawable defaultImage;
    private AsyncImageLoaderForTripList asyncImageLoader;
    /**
     * Looked up by avatar URL before any load starts. A hit sets the stored drawable directly and
     * skips the loader.
     */
    private HashMap<String, Drawable> map = new HashMap<String, Drawable>();
    
	public MyTravelCommentsAdapter(Activity activity,
			List<TravelComments> listComments,ListView lvComments) {
		
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default text binding.
		super(activity, 0, listComments);
		
		this.activity = activity;
		this.listView = lvComments;
		// Shown when the loader has no drawable to return right away, until the callback replaces
		// it.
		defaultImage = activity.getResources().getDrawable(R.drawable.default_img);
		asyncImageLoader = new AsyncImageLoaderForTripList();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are looked up once into a ViewHolder. Recycled rows read that holder back
		// from the tag and skip findViewById.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// Inflated with a null parent, so the root's layout params are not resolved against
			// the list.
			rowView = inflater.inflate(R.layout.my_comments_listitem_layout, null);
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
			holder.txtComeFrom = (TripTextView) rowView
					.findViewById(R.id.mycommentslist_listitem_comefrom);
			holder.btnDelete = (Button) rowView
					.findViewById(R.id.mycommentslist_listitem_delete);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		TravelComments comm = getItem(position);
		
		String userImgUrl = comm.getUserImgUrl();
		ImageView userImageView = holder.userView;
        Drawable userCache = map.get(userImgUrl);
        if(userCache != null){
            userImageView.setImageDrawable(userCache);
            userImageView.setTag(userImgUrl);
        }
        else{
            // The tag is set before loading so a later callback can find this ImageView by URL. On
            // a recycled row it also replaces the previous comment's URL, so a late image for that
            // old URL no longer lands here.
            userImageView.setTag(userImgUrl);
            Drawable userImage = asyncImageLoader.loadDrawable(userImgUrl,false,activity,
                    new AsyncImageLoaderForTripList.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, String userImgUrl) {
                            // This searches only views still in the list. A row that scrolled away
                            // or was rebound gives null and the image is dropped. Every visible
                            // row tagged with this URL is updated.
                            for (int i = 0; i < listView.getChildCount(); i++) {
                                ImageView imageViewByTag = (ImageView) listView.getChildAt(i).findViewWithTag(userImgUrl);
                                if (imageViewByTag != null) {
                                    imageViewByTag.setImageDrawable(imageDrawable);
                                }
                            }
                        }
                    });
            // A non-null drawable returned at once is shown directly. On null the default image is
            // shown and the callback is left to replace it.
            if(userImage == null)
                userImageView.setImageDrawable(defaultImage);
            else
                userImageView.setImageDrawable(userImage);
        }
        // The label gets a space and the travel content only when that content is non-null, so
        // label L with content "Lake" gives "L Lake", and null content leaves just L.
        String comfrom = activity.getText(R.string.common_mytravel_comments_title_comefrom).toString();
        if (comm.getTravelContent()!=null){
           comfrom += " "+  comm.getTravelContent();
        }                        
        // The listener hands the row position, not anything read from the comment, to
        // delCommentsByID. The activity must be a MyTravelCommentsList, otherwise the cast throws
        // ClassCastException on click.
        final int arg=position;            
        // A fresh listener is set on every bind, so a recycled row never keeps the position it had
        // before.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				((MyTravelCommentsList) activity ).delCommentsByID(arg);							
			}
		});
        TripSite site=new TripSite();
        // Both TripTextView fields receive the face map of a newly made TripSite along with their
        // text.
        holder.txtComeFrom.setText(comfrom,site.getFaceMap());
		holder.txtContent.setText(comm.getContent(),site.getFaceMap());
		holder.txtNickName.setText(comm.getCreatNickName());
		holder.txtTime.setText(comm.getFormatDate());
		holder.txtSendtype.setText(comm.getSendType());
		return rowView;
	}

	/**
	 * Caches one row's child views. One instance lives in each row's tag for as long as that row
	 * is recycled.
	 */
	static class ViewHolder {
		ImageView userView;			
		TextView txtTime;
		TripTextView txtContent;	
		TextView txtNickName;		
		TextView txtSendtype;
		TripTextView txtComeFrom;	
		Button btnDelete;
	}

}
