/*
 * Robolectric tests of the profile, my-info, profile-editing and messaging screens, run against
 * users and data created in server.store. Each test signs one user in, then opens screens either
 * from hand-built intents or by following the intent a tap queued on the activity's shadow. Server
 * data is changed directly between steps (follows, locks, removed messages) to show that screens
 * read it again. Results are checked on screen, in server.store, and in the account record the app
 * keeps locally through MyDbAdapter. Loading and saving finish later than the click that starts
 * them, so most checks go through waitFor.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.MyDbAdapter;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

public class ProfilesTest extends AppTestBase {
	/**
	 * The one password that every user in these tests is created and signed in with.
	 */
	private static final String PWD = "secret8";

	@Test
	public void profileShowsTheUserFollowsAndOpensTheirLists() throws Exception {
		Store.User a = newUser(PWD), b = newUser(PWD);
		b.cityName = "杭州";
		b.sign = "on the road";
		b.following.add(a.id);
		Store.Travel t = new Store.Travel();
		t.id = server.store.nextId();
		t.authorId = b.id;
		server.store.travels.put(t.id, t);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		// A 64×48 PNG becomes b's avatar; the width check below shows that this downloaded bitmap
		// reached the view.
		b.imgPath = server.store.saveFile(png.toByteArray(), "png");
		signIn(a, PWD);
		// Clearing the list first means the closing at the end of the test concerns only the
		// profiles opened here.
		PreferencesUtil.activityList.clear();
		PersonalInformation first = profile(b);
		ImageView img = first.findViewById(R.id.personalinformation_imgview_logo);
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals("杭州", text(first, R.id.personalinformation_txt_citytitle));
		assertEquals("on the road", text(first, R.id.personalinformation_txt_signtitle));
		// b follows a (1), nobody follows b yet (0), and b wrote one travel (1).
		assertEquals("1", text(first, R.id.personalinformation_attention_count));
		assertEquals("0", text(first, R.id.personalinformation_fans_count));
		assertEquals("1", text(first, R.id.personalinformation_travel_count));
		View follow = first.findViewById(R.id.personalinformation_btn_invite);
		// Not following yet: the follow button shows and the message button is hidden.
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.personalinformation_btn_sendmessage).getVisibility());
		follow.performClick();
		confirm();
		// The button hides once the server has accepted the follow.
		waitFor(() -> follow.getVisibility() == View.GONE);
		assertEquals(str(first, R.string.common_op_successful), toast());
		assertTrue(a.following.contains(b.id));

		// a second profile on top: now friends, so a message can be sent
		PersonalInformation second = profile(b);
		// Now each follows the other: b has one fan, follow is hidden and messaging is offered.
		assertEquals("1", text(second, R.id.personalinformation_fans_count));
		assertEquals(View.GONE, second.findViewById(R.id.personalinformation_btn_invite).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.personalinformation_btn_sendmessage).getVisibility());
		int[] counts = {R.id.personalinformation_attention_count, R.id.personalinformation_fans_count,
				R.id.personalinformation_travel_count, R.id.personalinformation_trip_count};
		Class<?>[] lists = {AttentionList.class, FansList.class, TravelListByUserID.class, TripListByUserID.class};
		for (int i = 0; i < counts.length; i++) {
			((View) second.findViewById(counts[i]).getParent()).performClick();
			Intent in = next(second);
			assertEquals(lists[i].getName(), in.getComponent().getClassName());
			assertEquals(String.valueOf(b.id), in.getStringExtra("userID"));
		}
		click(second, R.id.personalinformation_btn_refresh_top);
		// The top refresh button finishes both profile screens, the earlier one included.
		assertTrue(first.isFinishing() && second.isFinishing());
	}

	@Test
	public void myInfoShowsTheStoredRecordRefreshesAndOpensItsRows() {
		Store.User a = newUser(PWD), b = newUser(PWD);
		signIn(a, PWD);
		MyInfoDetail info = myInfo();
		assertEquals(a.nickName, text(info, R.id.myinfo_txt_nickname));
		// The count starts from the saved account; after b follows a, refresh loads it from the
		// server, redraws it and writes it into the local account record.
		assertEquals("0", text(info, R.id.fans_count));
		b.following.add(a.id);
		click(info, R.id.myinfo_btn_refresh);
		waitFor(() -> "1".equals(text(info, R.id.fans_count)));
		assertEquals("1", stored().getFansCounts());
		int[] rows = {R.id.attention_count, R.id.fans_count, R.id.tvTravel_count, R.id.trip_count,
				R.id.myinfo_my_message_count, R.id.myinfo_txt_tripcomments_count,
				R.id.myinfo_txt_travelcomments_count, R.id.myinfo_txt_Process_count};
		Class<?>[] screens = {AttentionList.class, FansList.class, TravelListByUserID.class, TripListByUserID.class,
				MessageList.class, MyTripCommentsList.class, MyTravelCommentsList.class, InviteList.class};
		for (int i = 0; i < rows.length; i++) {
			((View) info.findViewById(rows[i]).getParent()).performClick();
			assertEquals(screens[i].getName(), next(info).getComponent().getClassName());
		}
	}

	@Test
	public void editMyInfoSavesItAndMyInfoAndTheListsRedraw() {
		Store.User a = newUser(PWD);
		a.sign = "before";
		signIn(a, PWD);
		// Started before editing so the test can check that these open lists redraw the nickname
		// after the save.
		TripList trips = launch(TripList.class).get();
		TravelList travels = launch(TravelList.class).get();
		MyInfoDetail info = myInfo();
		click(info, R.id.myinfo_detail_edit_btn);
		ModifyInfomation e = open(ModifyInfomation.class, next(info));
		// The form fills in after it loads; the email field matching is the sign that it has
		// loaded.
		waitFor(() -> a.email.equals(text(e, R.id.modify_myinfo_edt_email)));
		assertEquals(a.nickName, text(e, R.id.modify_myinfo_edt_nickname));
		assertEquals("before", text(e, R.id.modify_myinfo_edt_sign));
		String nick = "nick" + a.id;
		type(e, R.id.modify_myinfo_edt_nickname, nick);
		type(e, R.id.modify_myinfo_edt_sign, "after");
		((RadioButton) e.findViewById(R.id.modify_myinfo_rdb_male)).setChecked(true);
		click(e, R.id.modify_myinfo_btn_save);
		waitFor(e::isFinishing);
		assertEquals(str(e, R.string.myinfo_reset_complete), toast());
		assertEquals(nick, a.nickName);
		assertEquals("after", a.sign);
		// The sex saved on the server is the male label text itself.
		assertEquals(str(e, R.string.myinfo_reset_man), a.sex);
		assertEquals(nick, stored().getNickName());
		// The already open MyInfoDetail, TripList and TravelList show the new nickname without
		// being started again.
		waitFor(() -> nick.equals(text(info, R.id.myinfo_txt_nickname)));
		assertEquals("after", text(info, R.id.myinfo_txt_signtitle));
		assertEquals(nick, text(trips, R.id.triplist_txt_nicname));
		assertEquals(nick, text(travels, R.id.txtTravel));
	}

	@Test
	public void messagesLoadPageOnRefreshAndDelete() throws Exception {
		Store.User a = newUser(PWD), b = newUser(PWD);
		// 25 messages give a first page of 20 and a second page of 5, newest first, so m24 leads
		// and m0 comes last.
		for (int i = 0; i < 25; i++) {
			send(b, a, "m" + i);
		}
		signIn(a, PWD);
		MyInfoDetail info = myInfo();
		((View) info.findViewById(R.id.myinfo_my_message_count).getParent()).performClick();
		MessageList m = open(MessageList.class, next(info));
		waitFor(() -> rows(m).size() == 20);
		assertEquals("m24", rows(m).get(0));
		assertEquals(b.nickName, String.valueOf(((TextView) row(m, 0).findViewById(R.id.messagelist_listitem_create_name)).getText()));
		more(m);
		waitFor(() -> rows(m).size() == 25);
		assertEquals("m0", rows(m).get(24));
		// A third request for more finds nothing and says so in a toast.
		more(m);
		waitFor(() -> str(m, R.string.common_is_last_data).equals(toast()));
		send(b, a, "new [微笑]");
		adapter(m).getView(0, null, null).performClick(); // the pull-to-refresh header
		waitFor(() -> rows(m).get(0).equals("new [微笑]"));
		// Deleting the top row after confirming removes it on the server and leaves m24 on top
		// again.
		row(m, 0).findViewById(R.id.messagelist_listitem_btn_delete).performClick();
		confirm();
		waitFor(() -> str(m, R.string.message_delete_successful).equals(toast()));
		assertEquals("m24", rows(m).get(0));
		assertFalse(server.store.messages.values().stream().anyMatch(x -> x.content.startsWith("new")));
		// After a delete, refresh loads only the first page again, so 20 rows.
		adapter(m).getView(0, null, null).performClick(); // a refresh after a delete loads the inbox again
		waitFor(() -> rows(m).size() == 20);
		assertEquals("m24", rows(m).get(0));
	}

	@Test
	public void sendMessageWithAFaceFromAFriendsProfileReachesTheirInbox() {
		Store.User a = newUser(PWD), b = newUser(PWD);
		a.following.add(b.id);
		b.following.add(a.id);
		signIn(a, PWD);
		PersonalInformation p = profile(b);
		click(p, R.id.personalinformation_btn_sendmessage);
		SendMessage w = open(SendMessage.class, next(p));
		type(w, R.id.commentswrite_txt_Content, "hello ");
		// Focus is set on the content box by hand so the chosen face goes into that box.
		shadowOf(w).setCurrentFocus(w.findViewById(R.id.commentswrite_txt_Content)); // the box typed into
		click(w, R.id.commentwrite_img_face);
		GridView faces = w.findViewById(R.id.commentwrite_faceGrid);
		// The face at grid position 9 is expected to add the text code that ends the message
		// checked below.
		faces.performItemClick(null, 9, 9);
		click(w, R.id.common_save);
		waitFor(w::isFinishing);
		assertEquals(str(w, R.string.message_send_successful), toast());
		// Signing in as b switches the saved account, so MessageList loads b's inbox.
		signIn(b, PWD);
		// as the new-message notification opens it
		MessageList m = open(MessageList.class, new Intent(RuntimeEnvironment.getApplication(), MessageList.class));
		waitFor(() -> rows(m).size() == 1);
		assertEquals("hello [微笑]", rows(m).get(0));
	}

	@Test
	public void followTellsAlreadyFollowingAndAccountErrorsApart() {
		Store.User a = newUser(PWD), b = newUser(PWD);
		signIn(a, PWD);
		PersonalInformation p = profile(b);
		// The server now answers that a already follows b, which the screen shows as its own toast
		// while staying open.
		a.following.add(b.id); // followed meanwhile on another device
		click(p, R.id.personalinformation_btn_invite);
		confirm();
		waitFor(() -> str(p, R.string.attation_refrain).equals(toast()));
		assertFalse(p.isFinishing());
		// A locked account gives a different toast and closes the profile.
		a.locked = true;
		click(p, R.id.personalinformation_btn_invite);
		confirm();
		waitFor(p::isFinishing);
		assertEquals(str(p, R.string.common_user_islocked), toast());
	}

	@Test
	public void editRefusesAnEmailOrNicknameOfAnotherUser() {
		Store.User a = newUser(PWD), b = newUser(PWD);
		String nick = a.nickName;
		signIn(a, PWD);
		ModifyInfomation e = launch(ModifyInfomation.class).get();
		waitFor(() -> a.email.equals(text(e, R.id.modify_myinfo_edt_email)));
		type(e, R.id.modify_myinfo_edt_email, b.email);
		click(e, R.id.modify_myinfo_btn_save);
		// b's email is refused; the email is then set back so that the next save tests only the
		// nickname.
		waitFor(() -> str(e, R.string.myinfo_reset_emailisused).equals(toast()));
		type(e, R.id.modify_myinfo_edt_email, a.email);
		type(e, R.id.modify_myinfo_edt_nickname, b.nickName);
		click(e, R.id.modify_myinfo_btn_save);
		waitFor(() -> str(e, R.string.myinfo_reset_nicknameisused).equals(toast()));
		assertFalse(e.isFinishing());
		// A refused save changes neither the server's user nor the local account record.
		assertEquals(nick, a.nickName);
		assertEquals(nick, stored().getNickName());
	}

	@Test
	public void emptyInboxAndAMessageGoneMeanwhile() throws Exception {
		Store.User a = newUser(PWD), b = newUser(PWD);
		signIn(a, PWD);
		MessageList m = launch(MessageList.class).get();
		// An empty inbox is reported by toast.
		waitFor(() -> str(m, R.string.message_list_no_message).equals(toast()));
		send(b, a, "soon gone");
		click(m, R.id.messagelist_btn_Refresh);
		waitFor(() -> rows(m).size() == 1);
		// Removing a's messages on the server makes the delete fail, and the row stays in the
		// list.
		server.store.messages.values().removeIf(x -> x.toId == a.id);
		row(m, 0).findViewById(R.id.messagelist_listitem_btn_delete).performClick();
		confirm();
		waitFor(() -> str(m, R.string.message_delete_failed).equals(toast()));
		assertEquals(1, rows(m).size());
	}

	private static String text(Activity a, int id) {
		// String.valueOf turns the CharSequence into a String, so it compares with equals.
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static AccountInfo stored() {
		// Opens the app's local database, reads the current account record and closes the database
		// again, so each call sees what the app last saved.
		MyDbAdapter db = new MyDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		AccountInfo info = db.getCurrentLoginAccountInfo();
		db.close();
		return info;
	}

	/** A user's profile, opened the way the user rows open it. */
	private static PersonalInformation profile(Store.User u) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PersonalInformation.class)
				.putExtra("userID", String.valueOf(u.id)).putExtra("userImgUrl", u.imgPath);
		PersonalInformation p = open(PersonalInformation.class, in);
		// Waiting for the nickname makes sure the profile has loaded from the server before a test
		// reads it.
		waitFor(() -> u.nickName.equals(text(p, R.id.personalinformation_txt_nickname)));
		return p;
	}

	/** My info, from the More tab's item 1. */
	private static MyInfoDetail myInfo() {
		PersonalSet set = launch(PersonalSet.class).get();
		ListView list = set.findViewById(R.id.personalset_list);
		// getView builds row 1 directly rather than waiting for the list to lay it out; item 1
		// opens MyInfoDetail.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return open(MyInfoDetail.class, next(set));
	}

	/** A message posted to the stand-in by another client of the sender. */
	private static void send(Store.User from, Store.User to, String text) throws Exception {
		// Sends a form-encoded message straight to the server's SendMessage endpoint without going
		// through the app.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "PersonServ.asmx/SendMessage").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("LoginID=" + from.loginName + "&PWD=" + from.pwd + "&ToUserID=" + to.id + "&Content="
				+ URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		// Reading the response to the end makes the send finish before the method returns.
		c.getInputStream().readAllBytes();
	}

	private static ListAdapter adapter(MessageList m) {
		return ((ListView) m.findViewById(R.id.messagelist_listMessage)).getAdapter();
	}

	private static View row(MessageList m, int i) {
		// Adapter position 0 is the pull-to-refresh header, so data row i is at i + 1.
		return adapter(m).getView(i + 1, null, null);
	}

	private static List<String> rows(MessageList m) {
		List<String> out = new ArrayList<>();
		// Rows without a content TextView, such as the header and footer, are skipped; before the
		// list has an adapter the result is empty.
		for (int i = 0; adapter(m) != null && i < adapter(m).getCount(); i++) {
			TextView t = adapter(m).getView(i, null, null).findViewById(R.id.messagelist_listitem_content);
			if (t != null) {
				out.add(String.valueOf(t.getText()));
			}
		}
		return out;
	}

	/** Taps the list footer's "more" button. */
	private static void more(MessageList m) {
		ViewGroup footer = (ViewGroup) adapter(m).getView(adapter(m).getCount() - 1, null, null);
		((ViewGroup) footer.getChildAt(0)).getChildAt(2).performClick();
	}
}
