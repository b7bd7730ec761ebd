/*
 * Shows SatistyMessage entries as rows with sender nickname, send time, content and a delete
 * button, using the list handed to the constructor directly as its data. getView reuses rows
 * through the ViewHolder in the row tag and renders content in a TripTextView together with the
 * face map of a new TripSite. Delete clicks call deleteMessageByID on the context, which must be a
 * MessageList. getCount, getItem and getItemId all work from positions in that list.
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
import com.valvivo.istrip2.MessageList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.model.SatistyMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<SatistyMessage> data;
	private LayoutInflater mInflater;
	private Activity activity;
	private boolean opFlag = false;
	
	/**
	 * The context is cast to Activity here and to MessageList on delete, so it must be both.
	 */
	public MessageAdapter(Context context, List<SatistyMessage> lstMessage, boolean isOp) {
		activity = (Activity) context;
		this.mInflater = LayoutInflater.from(context);
		data = lstMessage;
		opFlag = isOp;
	}

	/**
	 * Child views of one row, found once and kept in the row tag.
	 */
	static class ViewHolder {
		TextView txtNickName;
		TextView txtCreateTime;
		TripTextView txtContent;
		Button btnDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		// A null convertView means no recycled row, so the layout is inflated and the holder
		// built; otherwise the holder comes from the tag.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.messagelist_listitem_layout, null);
			holder = new ViewHolder();
			holder.txtNickName = (TextView) rowView.findViewById(R.id.messagelist_listitem_create_name);
			holder.txtCreateTime = (TextView) rowView.findViewById(R.id.messagelist_listitem_create_time);
			holder.txtContent = (TripTextView) rowView.findViewById(R.id.messagelist_listitem_content);
			holder.btnDelete = (Button) rowView.findViewById(R.id.messagelist_listitem_btn_delete );
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Only a non-null message fills the three text views; the delete button is bound either
		// way.
		SatistyMessage mes = data.get(position);
		if (mes != null) {
			TripSite site = new TripSite();
			
			holder.txtNickName.setText(mes.getSendUserNickName());
			holder.txtCreateTime.setText(mes.getSendTime());
			holder.txtContent.setText(mes.getContent(), site.getFaceMap());
		}
		
		// Rebound on each call so a recycled row deletes the message at its current position.
		final int arg = position;	 
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				((MessageList)activity).deleteMessageByID(arg);
			}
		});			
		
		return rowView;
	}

	/**
	 * Returns the position index itself, boxed as an Integer, not the message at that index.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	/**
	 * The id is the position, e.g. row 2 has id 2.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * The row count follows the size of the shared list.
	 */
	public int getCount() {
		return data.size();
	}
}
