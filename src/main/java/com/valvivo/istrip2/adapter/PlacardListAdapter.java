/*
 * Shows TripComments as placard rows with the creator's nickname, content and creation time, plus
 * a delete button. The button is visible only when the constructor's flag is true. Rows are
 * recycled through a ViewHolder kept in the view tag, and a delete click asks the hosting
 * PlacardList activity to remove the entry at that row's position.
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

import com.valvivo.istrip2.PlacardList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.model.TripComments;

import java.util.List;

public class PlacardListAdapter extends BaseAdapter {

	private List<TripComments> data;
	private LayoutInflater mInflater;
	private boolean opFlag;//可操作标志
	private Activity activity;

	public PlacardListAdapter(Context context, List<TripComments> listComments,
			boolean bFlag) {
		// The context is cast to Activity at construction, so any other context fails here. Delete
		// clicks further require it to be a PlacardList.
		activity=(Activity) context;		
		mInflater = LayoutInflater.from(activity);
		data = listComments;
		opFlag = bFlag;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the TripComments. getView reads the list directly
	 * instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.placardlist_item_layout,
					null);

			holder = new ViewHolder();
			holder.txtContent = (TextView) convertView
					.findViewById(R.id.placardlist_listitem_content);
			holder.txtCreateName = (TextView) convertView
					.findViewById(R.id.placardlist_listitem_create_name);
			holder.txtCreateTime = (TextView) convertView
					.findViewById(R.id.placardlist_listitem_create_time);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.placardlist_listitem_btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int arg = position;
		// A new listener on every bind keeps a recycled row's button tied to its current position.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				((PlacardList) activity).delPlacardByID(arg);							
			}
		});
		// Checked on each bind so recycled rows get the right visibility too.
		if (opFlag) {
			holder.btnDelete.setVisibility(Button.VISIBLE);
		} else {
			holder.btnDelete.setVisibility(Button.GONE);
		}
		TripComments comm = data.get(position);
		// A null entry leaves the texts the recycled row already had, or the layout's own texts on
		// a new row.
		if (comm != null) {
			holder.txtCreateName.setText(comm.getCreatNickName());
			holder.txtContent.setText(comm.getContent());
			holder.txtCreateTime.setText(comm.getFormatDate());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtContent;
		TextView txtCreateName;
		TextView txtCreateTime;
		Button btnDelete;
	}

}
