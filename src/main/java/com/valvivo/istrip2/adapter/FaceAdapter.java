/*
 * Supplies emoticon images for a grid: the item count is the length of TripSite.faceNames, and
 * each position's name is mapped through TripSite's face map to a drawable name that is resolved
 * to a resource id at runtime.
 */
package com.valvivo.istrip2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldetix.interfaces.TripSite;
import com.valvivo.istrip2.R;

import java.util.Map;

public class FaceAdapter extends BaseAdapter{
	
	private Context context;
	private Map<String, String> faces;
	private String[] faceNames;
	
	public FaceAdapter(Context context) {
		super();
		this.context = context;
		faceNames = TripSite.faceNames;
		TripSite site = new TripSite();
		faces = site.getFaceMap();
	}
	
	@Override
	public int getCount() {
		// A null name array gives an empty grid instead of an exception.
		return faceNames == null ? 0 : faceNames.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as the item; callers use it as an index into faceNames.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = null;
		if (convertView == null){
			convertView = View.inflate(context, R.layout.face_item_layout, null);
			iv = (ImageView) convertView.findViewById(R.id.face_item_imag);
			// The ImageView itself is the tag, since it is the only child view that needs binding.
			convertView.setTag(iv);
		}else{
			iv = (ImageView) convertView.getTag();
		}
		// Builds a fully qualified name of the form package:drawable/name from the face map entry
		// for this position's name.
		String sourceName=context.getPackageName()+":drawable/"+faces.get(faceNames[position]);
		// Resolves the name to a resource id at runtime; getIdentifier returns 0 when no drawable
		// by that name exists.
		int id=context.getResources().getIdentifier(sourceName, null, null);
		iv.setImageResource(id);
		return convertView;
	}

}
