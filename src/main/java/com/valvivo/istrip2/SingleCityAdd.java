package com.valvivo.istrip2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.valvivo.istrip2.util.MyDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 选择出发城市：省份展开后点击城市，返回城市名称
 */
public class SingleCityAdd extends BaseActivity {

	private ExpandableListView listCity;
	private List<List<String>> cityList = new ArrayList<List<String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlecity_layout);
		SetView();
	}

	public void SetView() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTravel);
		txtTitle.setText(R.string.common_city_select);
		Button btnReturn = (Button) findViewById(R.id.btnWrite);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listCity = (ExpandableListView) findViewById(R.id.expandableListView);
		cityList = showCities(this, listCity);
		listCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String city = cityList.get(groupPosition).get(childPosition);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cityname", getCityName(city));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				return true;
			}
		});
	}

	/**
	 * 从城市表读出省份及其城市，显示在列表中，返回各省的城市
	 */
	static List<List<String>> showCities(Activity activity, ExpandableListView list) {
		List<String> provinceList = new ArrayList<String>();
		List<List<String>> cityList = new ArrayList<List<String>>();
		MyDbAdapter adapter = null;
		try {
			adapter = new MyDbAdapter(activity);
			adapter.open();
			provinceList = adapter.getListProvince();
			cityList = adapter.getListCity();
		} catch (Exception e) {
			Log.e("database", "" + e.getMessage());
		} finally {
			if (adapter != null)
				adapter.close();
		}
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		int count = Math.min(provinceList.size(), cityList.size());
		for (int i = 0; i < count; i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("name", provinceList.get(i));
			groupData.add(group);
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (String city : cityList.get(i)) {
				Map<String, String> child = new HashMap<String, String>();
				child.put("name", city);
				children.add(child);
			}
			childData.add(children);
		}
		list.setAdapter(new SimpleExpandableListAdapter(activity, groupData,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 },
				childData, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
		return cityList;
	}

	/**
	 * 去掉列表中的首字母前缀，如 "W-武汉市" 返回 "武汉市"
	 */
	public static String getCityName(String city) {
		return city.substring(city.indexOf("-") + 1);
	}
}
