package com.valvivo.istrip2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;


import java.util.ArrayList;
import java.util.List;

/*
 * 选择目的城市：可选多个城市，以逗号分隔
 */
public class PlanCity extends BaseActivity {

	private static final int MAX_CITY = 10;
	private static final String SEPARATOR = ",";

	private EditText editAddress;
	private Button btnConfirm, btnClear, btnReturn;
	private ExpandableListView listCity;
	private List<List<String>> cityList = new ArrayList<List<String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_plan_city_layout);
		SetView();
	}

	public void SetView() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTravel);
		txtTitle.setText(R.string.tripwrite_city_title);
		editAddress = (EditText) findViewById(R.id.trip_city_address);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("address") != null) {
			editAddress.setText(bundle.getString("address"));
		}

		btnReturn = (Button) findViewById(R.id.btnWrite);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnClear = (Button) findViewById(R.id.trip_city_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editAddress.setText("");
			}
		});
		btnConfirm = (Button) findViewById(R.id.trip_city_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String address = editAddress.getText().toString().trim();
				if (address.length() == 0) {
					Toast.makeText(PlanCity.this, R.string.tripplan_no_city,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cityname", address);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		listCity = (ExpandableListView) findViewById(R.id.expandableListView);
		cityList = SingleCityAdd.showCities(this, listCity);
		listCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				addCity(SingleCityAdd.getCityName(cityList.get(groupPosition)
						.get(childPosition)));
				return true;
			}
		});
	}

	/**
	 * 追加城市到地址框，已有的不重复添加
	 */
	private void addCity(String city) {
		String address = editAddress.getText().toString().trim();
		if (address.length() == 0) {
			editAddress.setText(city);
			return;
		}
		String[] cities = address.split("[,，\\s]+");
		for (String item : cities) {
			if (item.equals(city)) {
				return;
			}
		}
		if (cities.length >= MAX_CITY) {
			Toast.makeText(this, R.string.tripwrite_city_full, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		editAddress.setText(address + SEPARATOR + city);
	}
}
