/*
 * Shows the friends area as a segmented bar of three buttons over one container: each button marks
 * itself selected and the other two normal, then swaps in the decor view of a child activity
 * started under its own id (Module1, Module2, Module3) by the local activity manager. A fourth
 * button opens the invite screen as a separate activity and takes no part in the selection look.
 */
package com.valvivo.istrip2;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainUserTab extends ActivityGroup{
	
	private Button  btnFriend,btnInvite,btnAttend,btnFans;
	private LinearLayout container=null;
	
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mainuser_layout);
		setView();
	}
	
	public void setView(){
		//找到界面相应制件控件
		btnInvite=(Button)findViewById(R.id.friendlist_btn_invite);
		btnFriend=(Button)findViewById(R.id.mainuser_btn_friend);
		btnAttend=(Button)findViewById(R.id.mainuser_btnAttention);
		btnFans=(Button)findViewById(R.id.mainuser_btn_fans);
		
		// Starts with the user button selected, matching the Module1 view added below.
		btnFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_left_selected));
		//“结伴邀请”点击事件
		btnInvite.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent=new Intent(MainUserTab.this,FriendInvite.class);
				startActivity(intent);
			}
		});
		//下面显示用户名单
	     container=(LinearLayout)findViewById(R.id.containerBody);
	     // Clearing first keeps only one child view in the container at a time.
	     container.removeAllViews();
	     container.addView(getLocalActivityManager().startActivity(
				"Module1", new Intent(this,FriendList.class)).getDecorView());
		
     
		//“用户”点击事件
		btnFriend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				btnFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_left_selected));
				btnFans.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_right_normal));
				btnAttend.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_middle_normal));
				// Re-fetches the same container view that setView already stored.
				container=(LinearLayout)findViewById(R.id.containerBody);
			     container.removeAllViews();
			     container.addView(getLocalActivityManager().startActivity(
						"Module1", new Intent(MainUserTab.this,FriendList.class)).getDecorView());
			}
		});
		
		//“关注”点击事件
		btnAttend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				btnFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_left_normal));
				btnFans.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_right_normal));
				btnAttend.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_middle_selected));
				// Same swap as the user button, but loads MainAttendation under Module2.
				container.removeAllViews();
				container.addView(getLocalActivityManager().startActivity("Module2",
						 new Intent(MainUserTab.this,MainAttendation.class)).getDecorView());
			}
		});
		
		//“粉丝”点击事件
		btnFans.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				btnFriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_left_normal));
				btnFans.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_right_selected));	
				btnAttend.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_button_group_middle_normal));
			    container.removeAllViews();
			    container.addView(getLocalActivityManager().startActivity("Module3",
			    		new Intent(MainUserTab.this,MainFasnList.class)).getDecorView());
			}
		});
	}
			
	/**
	 * Every key is reported unhandled and super.onKeyDown is not called, so this group itself
	 * takes no key action.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event){
				return false;
			}
}
