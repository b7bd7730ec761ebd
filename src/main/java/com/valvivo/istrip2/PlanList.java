/*
 * Shows the plans of one trip, given as a serialized Trip in the launching intent's extras, by
 * posting the login and trip id to the GetPlanInfoByTripID web method and parsing the XML reply
 * into TripPlan objects. The first load runs on a plain thread and reports an integer status to a
 * Handler on the UI thread. Pull-to-refresh sends the same request through an AsyncTask. Both
 * paths lock on the activity while they use the request fields inherited from BaseActivity. Status
 * 0 means success, 1 to 3 map to server messages, 4 is a loading failure, and any other value,
 * such as an HTTP status, is a network error.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TripPlanAdapter;
import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.model.TripPlan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlanList extends BaseActivity {
	private TripListView listPlan;
	private TripPlanAdapter adapter;
	private List<TripPlan> data;

	private Trip trip;

	private Button btnReturn;

	private int flag = 2;
	private boolean delPlan = false;
	/**
	 * Set by analyzeTripModel from the Result element and copied into the status after parsing; if
	 * a reply has no Result element, the value from the previous parse stays.
	 */
	private int iwebResult = 0;
	/**
	 * Request parameters shared by both loaders; SetParams overwrites the same three keys each
	 * time, so the map never grows.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_list_layout);
		// Base address of the service; each loader appends "/" and the method name.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";

		setView();
		setData();
	}

	public void setView() {
		listPlan = (TripListView) findViewById(R.id.plan_list);
		listPlan.setDividerHeight(0);

		listPlan.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				flag = 2;
				// Parameters are rebuilt so a refresh posts the current login values.
				SetParams();
				new GetDataTask().execute();
			}
		});

		btnReturn = (Button) findViewById(R.id.planlist_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras nothing loads. SetParams reads trip, so extras without a "trip" key make
		// bindData log the exception and start no request.
		if (bundle != null) {
			if (bundle.containsKey("trip")) {
				trip = (Trip) bundle.getSerializable("trip");
			}
			bindData();
		}
	}

	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("TripOid", String.valueOf(trip.getTripOID()));
	}

	public void getDataForListview(int flagResult) {
		if (data.size() == 0) {
			adapter = new TripPlanAdapter(this, data, delPlan);
			listPlan.setAdapter(adapter);
			Toast.makeText(this, R.string.tripplan_isempty, Toast.LENGTH_SHORT)
					.show();
		} else if (data.size() > 0) {
			adapter = new TripPlanAdapter(this, data, delPlan);
			listPlan.setAdapter(adapter);
			// A cache color hint of 0 is transparent.
			listPlan.setCacheColorHint(0);
		} else {
			Toast.makeText(this, R.string.tripplan_isempty, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The dialog is dismissed for every status, so a failed load also stops the spinner.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Example: a reply with HTTP 500 arrives as 500 and falls through to the network error
			// toast, while an empty 200 body arrives as 4.
			if (msg.getData().containsKey("isNetResult")) {
				iResult = msg.getData().getInt("isNetResult");
				if (iResult == 0) {
					getDataForListview(flag);
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(PlanList.this, title, Toast.LENGTH_SHORT)
							.show();
				} else if (iResult == 4) {
					Toast.makeText(PlanList.this,
							R.string.tripplan_loading_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(PlanList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void bindData() {
		try {
			proDialog = ProgressDialog.show(PlanList.this, getText(
					R.string.common_dialog_network).toString(), getText(
					R.string.common_dialog_waiting).toString(), true, true);
			// Parameters must be filled before the thread starts, because the thread posts the map
			// as it is.
			SetParams();

			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();
		} catch (Exception ex) {
			Log.e("comment", String.valueOf(ex.getMessage()));
		}
	}

	class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn = 0;
			// Shared with GetDataTask so the two loaders cannot interleave writes to METHOD_NAME,
			// callServerResult and httpStatusCode.
			synchronized (PlanList.this) {
			try {
				METHOD_NAME = "GetPlanInfoByTripID";
				String url = URL + "/" + METHOD_NAME;
				httpPostServer(url, map);
				if (httpStatusCode == 200) {
					// A 200 with an empty body is reported as 4, not as success.
					if (callServerResult.length() > 0) {
						data = parseTrip(callServerResult);
						iReturn = iwebResult;
					} else {
						iReturn = 4;
					}
				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				// Any failure, including XML or number parsing errors, is reported as 4.
				iReturn = 4;
			}
			}
			Message lkMessage = new Message();
			Bundle bData = new Bundle();
			bData.putInt("isNetResult", iReturn);
			lkMessage.setData(bData);
			// Sends the status to the UI thread, where the list is built from data.
			loginHandler.sendMessage(lkMessage);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Holds parsed plans until onPostExecute, so the list behind the adapter is only replaced
		 * on the UI thread.
		 */
		private List<TripPlan> newData;
		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at 4 so an interrupted request, whose catch sets nothing, is reported as a
			// failure.
			int iReturn = 4;
			synchronized (PlanList.this) {
			try {
				METHOD_NAME = "GetPlanInfoByTripID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				if (callServerResult.length() > 0
						&& httpStatusCode == 200) {
					newData = parseTrip(callServerResult);
					iReturn = iwebResult;
				} else {
					iReturn = httpStatusCode;
				}
			} catch (InterruptedException e) {

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				iReturn = 4;
			} catch (IOException e) {
				e.printStackTrace();
				iReturn = 4;
			} catch (Exception e) {
				e.printStackTrace();
				iReturn = 4;
			}
			}
			return iReturn;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The refresh indicator always stops. A failed refresh shows no toast and keeps the
			// old list.
			listPlan.onRefreshComplete();
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	/********************************************* ANALYZE XML *****************************************************************************/

	public List<TripPlan> parseTrip(String strXML)
			throws XmlPullParserException, IOException {
		InputStream inputStream = new ByteArrayInputStream(strXML.getBytes());
		List<TripPlan> planList = null;
		XmlPullParser pullParser = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		pullParser = factory.newPullParser();
		pullParser.setInput(inputStream, "UTF-8");

		// Skips the START_DOCUMENT event; each LstTripPlanNest start tag is handed to
		// analyzeTripModel, which reads up to that element's end tag.
		int eventType = pullParser.next();
		planList = new ArrayList<TripPlan>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (pullParser.getEventType() == XmlPullParser.START_TAG
					&& pullParser.getName().equals("LstTripPlanNest")) {
				analyzeTripModel(pullParser, planList);
			}
			eventType = pullParser.next();
		}
		return planList;
	}

	// 解析结果分析方法
	private int analyzeTripModel(XmlPullParser pullParser,
			List<TripPlan> planList) throws XmlPullParserException, IOException {
		// Returns 0 at the LstTripPlanNest end tag or -1 at the document end; parseTrip ignores
		// the value.
		int eventType = pullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (pullParser.getEventType() == XmlPullParser.START_TAG) {
				// Result must come before MdlTripPlan, because plans are only read once iwebResult
				// is 0.
				if (pullParser.getName().equals("Result")) {
					pullParser.next();
					iwebResult = Integer.parseInt(pullParser.getText());
				} else if (iwebResult == 0
						&& pullParser.getName().equals("MdlTripPlan")) {
					// Moves past the MdlTripPlan start tag; analyzePlanList then reads on until
					// the matching end tag.
					pullParser.next();
					analyzePlanList(pullParser, planList);
				}
			} else if (pullParser.getEventType() == XmlPullParser.END_TAG) {
				if (pullParser.getName().equals("LstTripPlanNest")) {
					return 0;
				}
			}
			eventType = pullParser.next();
		}
		return -1;

	}

	private int analyzePlanList(XmlPullParser pullParser,
			List<TripPlan> lstPlan) throws XmlPullParserException, IOException {
		int eventType = pullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// Each LstTripPlan element becomes one TripPlan. analyzeTripPlan stops at that
			// element's end tag, so this loop goes on to the next one.
			if (pullParser.getEventType() == XmlPullParser.START_TAG
					&& pullParser.getName().equals("LstTripPlan")) {
				pullParser.next();
				TripPlan tripPlan = new TripPlan();
				analyzeTripPlan(pullParser, tripPlan);
				lstPlan.add(tripPlan);

			} else if (pullParser.getEventType() == XmlPullParser.END_TAG) {
				if (pullParser.getName().equals("MdlTripPlan")) {
					return 0;
				}
			}
			eventType = pullParser.next();
		}
		return -1;

	}

	/**
	 * Maps child elements onto the plan. Unknown elements are skipped, and ADDRESS is stored as
	 * the city name. After next() an empty element sits on its end tag, where getText returns
	 * null.
	 */
	private int analyzeTripPlan(XmlPullParser pullParser, TripPlan plan)
			throws XmlPullParserException, IOException {
		int eventType = pullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (pullParser.getEventType() == XmlPullParser.START_TAG) {
				if (pullParser.getName().equals("PLANOID")) {
					pullParser.next();
					// Non-numeric or missing text throws NumberFormatException, which the loaders
					// report as status 4.
					plan.setPlanOid(Long.parseLong(pullParser.getText()));
				} else if (pullParser.getName().equals("TRIPOID")) {
					pullParser.next();
					plan.setTripOid(Long.parseLong(pullParser.getText()));
				} else if (pullParser.getName().equals("TRIPNAME")) {
					pullParser.next();
					plan.setTripName(pullParser.getText());
				} else if (pullParser.getName().equals("CONTENT")) {
					pullParser.next();
					plan.setContent(pullParser.getText());
				} else if (pullParser.getName().equals("PLANTIME")) {
					pullParser.next();
					plan.setPlanTime(pullParser.getText());
				} else if (pullParser.getName().equals("ADDRESS")) {
					pullParser.next();
					plan.setCityName(pullParser.getText());
				} else if (pullParser.getName().equals("PLANTYPENAME")) {
					pullParser.next();
					plan.setPlanTypeName(pullParser.getText());
				} else if (pullParser.getName().equals("TRANSPORTNAME")) {
					pullParser.next();
					plan.setTransportname(pullParser.getText());
				} else if (pullParser.getName().equals("NICKNAME")) {
					pullParser.next();
					plan.setNickName(pullParser.getText());
				} else if (pullParser.getName().equals("CREATETIME")) {
					pullParser.next();
					plan.setCreateTime(pullParser.getText());
				}
			} else if (pullParser.getEventType() == XmlPullParser.END_TAG) {
				// Ends at the plan's own end tag, so fields of the following LstTripPlan are not
				// read into this plan.
				if (pullParser.getName().equals("LstTripPlan")) {
					return 0;
				}
			}
			eventType = pullParser.next();
		}
		return -1;
	}

}
