/*
 * Checks the start, login, registration, recommended-user and main-tab screens under Robolectric
 * against the test server, whose Store holds the users. Tests create users there, type into fields
 * and click buttons. They then read the result from the activity's next started intent, the latest
 * toast or dialog, the Store, or the account the app saved locally. next() takes one queued start
 * per call, so each test reads the starts in the order the screen made them.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.UserSerializable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Store;

/** The start, logging in, registering, following recommended users, the main tabs. */
public class LoginTest extends AppTestBase {
	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static welcome splash() {
		welcome w = launch(welcome.class).get();
		// Advances the main looper's clock by three seconds, so any work the welcome screen
		// scheduled within that time runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return w;
	}

	@Test
	public void startOpensLoginFirstAndTheMainTabsOnceLoggedIn() {
		// Before any login, the splash sends the user to login and closes itself.
		welcome w = splash();
		assertEquals(login.class.getName(), next(w));
		assertTrue(w.isFinishing());
		signIn(newUser("secret1"), "secret1");
		assertEquals(MainActivity.class.getName(), next(splash()));
	}

	@Test
	public void startWithoutNetworkSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, CommonMethod.CheckNetwork would report no network; the
		// splash is expected to toast and close without starting anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		welcome w = splash();
		assertEquals(w.getString(R.string.common_no_net), toast());
		assertNull(next(w));
		assertTrue(w.isFinishing());
	}

	/**
	 * Submits the form without waiting; callers wait for the result they expect.
	 */
	private static login tryLogin(String account, String pwd) {
		login a = launch(login.class).get();
		type(a, R.id.login_edit_account, account);
		type(a, R.id.login_edit_pwd, pwd);
		click(a, R.id.login_btn_login);
		return a;
	}

	@Test
	public void loginByEmailStoresTheAccountAndOpensTheMainTabs() {
		Store.User u = newUser("secret1");
		login a = tryLogin(u.email, "secret1");
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), next(a));
		// The locally saved account carries the user's id, with the typed email as the login id.
		assertEquals(u.id, account().getUserId());
		assertEquals(u.email, account().getLoginId());
	}

	@Test
	public void loginErrorsShowTheirToastOrDialog() {
		Store.User u = newUser("secret1");
		// The cases are a name no user has, an email no user has, and a real user with a wrong
		// password, each paired with the name of the expected error string.
		String[][] cases = { { "nobody", "secret1", "login_Account_error" }, { "no@mail.com", "secret1", "login_email_error" },
				{ u.loginName, "wrong99", "login_password_error" } };
		for (String[] c : cases) {
			login a = tryLogin(c[0], c[1]);
			// Resolves the string resource by name at run time, which lets the cases list names.
			int id = a.getResources().getIdentifier(c[2], "string", a.getPackageName());
			waitFor(() -> a.getString(id).equals(toast()));
			assertNull(next(a));
		}
		// An empty account is rejected before any request, so the dialog is already showing
		// without a wait.
		login a = tryLogin("", "secret1");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.register_name_isnotempty), shadowOf(d).getMessage().toString());
		assertEquals(a.getString(R.string.common_dialog_confirm), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void registerTakesTheAreaFromTheLocationAndRecommendsUsers() {
		Store.User other = newUser("secret1");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Supplies an enabled GPS provider with a last known fix; the area the app derives from it
		// is read through Register's logonArea field.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.39);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Register r = launch(Register.class).get();
		waitFor(() -> "北京".equals(ReflectionHelpers.getField(r, "logonArea")));
		String name = "reg" + System.nanoTime() % 100000;
		type(r, R.id.register_edit_name, name);
		// A three-letter password is turned down with the length dialog, while six letters pass.
		type(r, R.id.register_edit_pwd, "abc");
		type(r, R.id.register_confirm_pwd, "abc");
		type(r, R.id.register_edit_email, name + "@mail.com");
		click(r, R.id.register_btn_register);
		assertEquals(r.getString(R.string.register_pwd_length), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		type(r, R.id.register_edit_pwd, "abcdef");
		type(r, R.id.register_confirm_pwd, "abcdef");
		click(r, R.id.register_btn_register);
		waitFor(r::isFinishing);
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(CommendUser.class.getName(), i.getComponent().getClassName());
		Store.User u = server.store.byLogin(name);
		assertEquals("北京", u.cityName);
		assertEquals(u.id, account().getUserId());
		// The recommended users arrive as a UserSerializable extra named userlist and include the
		// user created first.
		ArrayList<AccountInfo> recommended = ((UserSerializable) i.getExtras().getSerializable("userlist")).getListUser();
		assertTrue(recommended.stream().anyMatch(a -> a.getUserId() == other.id));
	}

	/**
	 * Opens CommendUser with the same userlist extra that registration sends; each AccountInfo
	 * carries only an id and a nickname.
	 */
	private static CommendUser commend(Store.User... users) {
		ArrayList<AccountInfo> list = new ArrayList<>();
		for (Store.User u : users) {
			AccountInfo a = new AccountInfo();
			a.setUserId(u.id);
			a.setNickName(u.nickName);
			list.add(a);
		}
		UserSerializable data = new UserSerializable();
		data.setListUser(list);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommendUser.class).putExtra("userlist", data);
		return Robolectric.buildActivity(CommendUser.class, i).setup().get();
	}

	@Test
	public void followingRecommendedUsers() {
		Store.User me = newUser("secret1"), a = newUser("x12345"), b = newUser("x12345");
		signIn(me, "secret1");
		CommendUser none = commend(a, b);
		// Next with nothing selected goes straight to the main tabs.
		click(none, R.id.commenduser_btn_next);
		assertEquals(MainActivity.class.getName(), next(none));
		CommendUser c = commend(a, b);
		click(c, R.id.commenduser_btn_all);
		click(c, R.id.commenduser_btn_next);
		waitFor(c::isFinishing);
		assertEquals(MainActivity.class.getName(), next(c));
		// Select-all followed by next follows both users, in list order.
		assertEquals(Arrays.asList(a.id, b.id), new ArrayList<>(me.following));
	}

	@Test
	public void mainTabsHelpOnceAndBackAsksToExit() {
		signIn(newUser("secret1"), "secret1");
		// Clearing LOGIN drops the isFirstLogin flag that signIn set, so the main tabs open help
		// again.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit().clear().commit();
		MainActivity m = launch(MainActivity.class).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HelpActivity.class.getName(), next(m));
		launch(HelpActivity.class);
		MainActivity again = launch(MainActivity.class).get();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's TabHost keeps each tab's spec: its content intent and indicator view
		android.widget.TabHost host = (android.widget.TabHost) again.findViewById(R.id.tabhost);
		// Tab tags don't follow screen order: the third tab, tagged five tab, holds FansList.
		String[] tabs = { "first tab", "second tab", "five tab", "third tab", "four tab" };
		Class<?>[] screens = { TripList.class, TravelList.class, FansList.class, MainUserTab.class, PersonalSet.class };
		for (int t = 0; t < tabs.length; t++) {
			Intent content = shadowOf(shadowOf(host).getSpecByTag(tabs[t])).getContentAsIntent();
			assertEquals(screens[t].getName(), content.getComponent().getClassName());
		}
		// Drains any start left from the launch, so the next check sees only the one from the tab
		// icon.
		next(again);
		// The five tab indicator has its own photo icon, which starts TravelWriteByTab.
		shadowOf(shadowOf(host).getSpecByTag("five tab")).getIndicatorAsView().findViewById(R.id.tab_photo_icon).performClick();
		assertEquals(TravelWriteByTab.class.getName(), next(again));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(again.getString(R.string.common_dialog_confirmcontent), shadowOf(d).getMessage().toString());
		// The negative button dismisses the dialog and keeps the main tabs open.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!d.isShowing() && !again.isFinishing());
	}
}
