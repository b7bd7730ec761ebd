/*
 * Shows a read-only text page: onCreate hides the title bar, loads the layout, makes the return
 * button finish the screen, then puts the "content" extra into the text view.
 */
package com.valvivo.istrip2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TripRemark extends Activity {
	
	private Button btnReturn;
	private TextView txtContent;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trip_remark_layout);
		this.setView();
		this.setData();
	}
	
	public void setView(){
		btnReturn = (Button)findViewById(R.id.tripremark_btn_return);
		txtContent = (TextView)findViewById(R.id.tripremark_content);
		btnReturn.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				TripRemark.this.finish();
			}
		});
	
	}
	
	public void setData(){
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// With no intent, no extras or no "content" key, the text view keeps whatever text
				// the layout gives it.
				if(bundle.containsKey("content")){
					String content = bundle.getString("content");
					txtContent.setText(content);
				}
			}
		}
	}

}
