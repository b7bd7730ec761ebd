/*
 * Shows a list of TripPlan entries as rows with the content, the city and a labeled plan time,
 * plus a delete button that is visible only when the adapter was built with management rights. The
 * count and the rows are read directly from the list passed to the constructor, which must be
 * non-null. Rows are recycled through a ViewHolder stored in each view's tag.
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

import com.valvivo.istrip2.R;
import com.valvivo.istrip2.model.TripPlan;

import java.util.List;

public class TripPlanAdapter extends BaseAdapter {

	private List<TripPlan> data;
	private LayoutInflater mInflater;
	private boolean opFlag = false; 
	private Activity activity;

	/**
	 * context must be an Activity, since it is cast for localized string lookups.
	 */
	public TripPlanAdapter(Context context, List<TripPlan> lstPlan, boolean isOp) {
		activity = (Activity) context;
		mInflater = LayoutInflater.from(context);
		data = lstPlan;
		opFlag = isOp;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Child views are resolved only on inflation; recycled views reuse the holder in their
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trip_plan_add_listitem_layout,
					null);

			holder = new ViewHolder();

			holder.txtContent = (TextView) convertView
					.findViewById(R.id.tripplan_listitem_content);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.tripplan_listitem_address);
			holder.txtCreateTime = (TextView) convertView.findViewById(R.id.tripplan_listitem_time);

			holder.btnDelete = (Button) convertView.findViewById(R.id.tripplan_listitem_btn_delete);

			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		TripPlan plan = data.get(position);
		// A null entry binds nothing, so a recycled row keeps the text and button state of its
		// last item.
		if (plan != null) {
			String content = plan.getContent();
			holder.txtContent.setText(content);
			String address = plan.getCityName();
			holder.txtAddress.setText(address);
			// The time reads as the localized tripplan_time label directly followed by the plan
			// time, with no separator added.
			holder.txtCreateTime.setText(activity.getText(R.string.tripplan_time) + plan.getPlanTime());
			
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});

			//是否有权限进行“管理行程”操作
			if(!opFlag){
				// Visibility is set on every bind so a recycled row never keeps the previous
				// setting.
				holder.btnDelete.setVisibility(View.GONE);
			}else{
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtContent;
		TextView txtAddress;
		TextView txtCreateTime;

		Button btnDelete;
	}

}
