/*
 * Shows TripComments as list rows with creator nickname, send type, creation time, and content
 * rendered through a TripTextView with the TripSite face map. Rows are recycled through a
 * ViewHolder stored in the view tag. A delete button, visible only when the constructor flag is
 * true, passes the row position to the hosting TripCommentList activity.
 */
package com.valvivo.istrip2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teldetix.interfaces.TripSite;
import com.teldetix.interfaces.TripTextView;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.TripCommentList;
import com.valvivo.istrip2.model.TripComments;

import java.util.List;

public class TripCommentsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TripComments> data;
	private Activity newActivity;
    private boolean opFlag=false;
	
	public TripCommentsAdapter(Context context,
			List<TripComments> listComments, boolean isFlag) {
		mInflater = LayoutInflater.from(context);
		// The context must be an Activity, or the cast fails here. Clicks further cast it to
		// TripCommentList.
		newActivity=(Activity) context;
		data=listComments;
		opFlag=isFlag;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the comment. getView reads the list directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only when no recycled row is given is the layout inflated and its views looked up into a
		// ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.commentslist_listitem_layout, null);

			holder = new ViewHolder();
			holder.txtContent = (TripTextView) convertView
					.findViewById(R.id.commentslist_listitem_content);
			holder.txtCreateName = (TextView) convertView
					.findViewById(R.id.commentslist_listitem_create_name);
			holder.txtSendType = (TextView) convertView
					.findViewById(R.id.commentslist_listitem_sendtype);
			holder.txtCreateTime = (TextView) convertView
					.findViewById(R.id.commentslist_listitem_create_time);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.commentslist_listitem_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TripComments comm = data.get(position);
		// A null entry leaves whatever texts the row showed before.
		if (comm != null) {
			TripSite site=new TripSite();
			holder.txtCreateName.setText((comm.getCreatNickName()));
			holder.txtContent.setText(comm.getContent(),site.getFaceMap());
			holder.txtSendType.setText(comm.getSendType());
			holder.txtCreateTime.setText(comm.getFormatDate());
		}	
		// Checked on every bind so a recycled row gets this adapter's visibility.
		if (opFlag) {
			holder.btnDelete.setVisibility(Button.VISIBLE);
		}else {
			holder.btnDelete.setVisibility(Button.GONE);
		}		
		// A new listener each bind hands this row's position to delCommentsByID, so a recycled row
		// never keeps the position it held before.
		final int arg = position;	
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				((TripCommentList) newActivity).delCommentsByID(arg);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TripTextView txtContent;
		TextView txtCreateName;
		TextView txtSendType;
		TextView txtCreateTime;
		Button btnDelete;
	}
}
