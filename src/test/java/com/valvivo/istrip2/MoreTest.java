/*
 * Robolectric tests of the More tab, opened from a signed-in main screen: where each list row
 * leads, the reminder settings and the alarm they drive, feedback, the about screen, logout, cache
 * clearing, update checks and the notifications the polling service posts. Each test signs in with
 * inherited helpers, starts MainActivity from the intent the login screen queued, and builds
 * PersonalSet from the tab host's content intent. Rows are tapped by position, and any screen a
 * tap starts is read back from the application shadow's queue of started activities, so each
 * next() call takes one entry in order. Server data is put straight into server.store before the
 * screens or the service read it.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvivo.istrip2.data.SetData;
import com.valvivo.istrip2.notification.NotificationService;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Store;

public class MoreTest extends AppTestBase {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in: the login screen opens the main screen, which sets the reminder alarm. */
	private static MainActivity main(Store.User u) {
		// signIn is relied on to leave the login screen's start of MainActivity in the queue, so
		// next() hands over the same intent the app built.
		signIn(u, "secret1");
		return Robolectric.buildActivity(MainActivity.class, next()).setup().get();
	}

	/** The More tab, started with the intent the main screen gives its fifth tab. */
	private static PersonalSet moreTab(MainActivity main) {
		TabHost tabs = main.findViewById(R.id.tabhost);
		// The tab is looked up by its tag through the TabHost shadow, and its content intent is
		// built into a PersonalSet activity of its own.
		Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("four tab")).getContentAsIntent();
		return Robolectric.buildActivity(PersonalSet.class, tab).setup().get();
	}

	private static Intent next() {
		// Takes the oldest recorded activity start, or null when none is queued; tests use that
		// null to show a tap started no screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent tap(PersonalSet more, int position) {
		ListView list = more.findViewById(R.id.personalset_list);
		// The position is passed as both the row index and the item id, so the list's listener
		// sees the same number either way.
		list.performItemClick(list.getChildAt(position), position, position);
		return next();
	}

	private static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	private static void confirm() {
		// -1 is DialogInterface.BUTTON_POSITIVE; idling the main looper afterwards runs whatever
		// the click's listener posted before the test checks results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static NotificationManager nm() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notices() {
		return shadowOf(nm());
	}

	/** The alarm goes off: its broadcast starts the service, which polls the counts. */
	private static void poll(ScheduledAlarm alarm) throws Exception {
		// The alarm's PendingIntent is fired as the system would fire it, and idling delivers its
		// broadcast.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric doesn't run a started service by itself, so the service is built from the
		// captured intent and driven through onCreate and onStartCommand with flags 0 and start id
		// 1.
		Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
	}

	private static void comment(Map<Long, Store.Comment> comments, long author, long target) {
		Store.Comment c = new Store.Comment();
		// Ids come from the store's one counter, which trips, travels and messages also draw on.
		c.id = server.store.nextId();
		c.authorId = author;
		c.targetId = target;
		comments.put(c.id, c);
	}

	private static Store.Trip trip(long creator) {
		Store.Trip t = new Store.Trip();
		t.id = server.store.nextId();
		t.creatorId = creator;
		server.store.trips.put(t.id, t);
		return t;
	}

	/**
	 * An invite is stored as a Comment: the inviter is the author, the target is a new trip
	 * created by the inviter on each call, and userId is the invitee.
	 */
	private static void invite(Store.User from, Store.User to) {
		Store.Comment c = new Store.Comment();
		c.id = server.store.nextId();
		c.authorId = from.id;
		c.targetId = trip(from.id).id;
		c.userId = to.id;
		server.store.invites.put(c.id, c);
	}

	private static void message(Store.User from, Store.User to) {
		Store.Message m = new Store.Message();
		m.id = server.store.nextId();
		m.fromId = from.id;
		m.toId = to.id;
		server.store.messages.put(m.id, m);
	}

	@Test
	public void moreTabOpensEachItem() {
		// Rows 0 to 3 open these four screens in order; rows 4 (logout) and 5 (clear cache) only
		// open dialogs, so row 6 is checked on its own for CheckUpdate.
		PersonalSet more = moreTab(main(newUser("secret1")));
		Class<?>[] screens = { SetPreference.class, MyInfoDetail.class, FeedBack.class, About.class };
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), screen(tap(more, i)));
		}
		assertEquals(CheckUpdate.class.getName(), screen(tap(more, 6)));
	}

	@Test
	public void settingsStoreRemindersUnderTheKeysTheAppReads() {
		MainActivity main = main(newUser("secret1"));
		SetPreference set = Robolectric.buildActivity(SetPreference.class, tap(moreTab(main), 0)).setup().get();
		((ListPreference) set.findPreference("remind_time")).performClick(set.getPreferenceScreen());
		// Picks the third entry of the interval list; its stored value is checked as "2" below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		// the list closes its dialog through a post to the dialog's window, which Robolectric doesn't lay out
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Runs the work the dismissal and the list click posted, so the preference value is saved
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBoxPreference) set.findPreference("checkbox_tripcomments")).performClick(set.getPreferenceScreen());
		((CheckBoxPreference) set.findPreference("checkbox_fans")).performClick(set.getPreferenceScreen());
		// A new SetData reads back what the preference clicks wrote.
		SetData data = new SetData(app());
		assertEquals("2", data.getRefreshTime());
		// A click toggles a CheckBoxPreference: trip comments go from off to on and fans from on
		// to off, while the other flags keep their default of true.
		assertTrue(data.isTripComments());
		assertFalse(data.isFans());
		assertTrue(data.isNotification() && data.isMessage() && data.isTravelComments() && data.isTripInvite());
		// the main screen reads the interval as a position in entryvalues_values: 30 minutes
		Robolectric.buildActivity(MainActivity.class).setup();
		// Worked: 30 × 60,000 = 1,800,000 ms, compared with the repeat interval of the newly set
		// alarm.
		assertEquals(30 * 60000L, alarms().peekNextScheduledAlarm().interval);
		((CheckBoxPreference) set.findPreference("checkbox_remind")).performClick(set.getPreferenceScreen());
		// Turning the main reminder switch off clears the notification flag and also disables the
		// interval list.
		assertFalse(data.isNotification());
		assertFalse(set.findPreference("remind_time").isEnabled());
	}

	@Test
	public void withRemindersOffTheMainScreenSetsNoAlarm() {
		// Written before sign-in so MainActivity finds reminders off when it starts; commit()
		// writes at once, so the value is there before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("checkbox_remind", false).commit();
		main(newUser("secret1"));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void feedbackIsSentAndStoredButNotEmpty() {
		Store.User u = newUser("secret1");
		FeedBack a = Robolectric.buildActivity(FeedBack.class, tap(moreTab(main(u)), 2)).setup().get();
		// Content of spaces only counts as empty: the dialog shows the empty-content message and
		// the screen stays open.
		type(a, R.id.commentswrite_txt_Content, "   ");
		click(a, R.id.common_save);
		assertEquals(str(a, R.string.FeedBack_content_isempty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());
		type(a, R.id.commentswrite_txt_Content, " More maps, please ");
		click(a, R.id.common_save);
		// waitFor repeats the check until the send has finished and the screen is closing.
		waitFor(a::isFinishing);
		assertEquals(str(a, R.string.FeedBack_successful), toast());
		Store.Comment sent = null;
		// Exactly one feedback entry by this user must exist: a second one fails assertNull, and
		// if there is none, sent stays null and the next line fails.
		for (Store.Comment c : server.store.feedback) {
			if (c.authorId == u.id) {
				assertNull(sent);
				sent = c;
			}
		}
		// The surrounding spaces typed above are gone from the stored content.
		assertEquals("More maps, please", sent.content);
		assertEquals("Android", sent.sendType);
	}

	@Test
	public void aboutShowsTheLogoAndReturns() {
		About a = Robolectric.buildActivity(About.class, tap(moreTab(main(newUser("secret1"))), 3)).setup().get();
		ImageView logo = a.findViewById(R.id.about_istrip_logo);
		// The drawable shadow records which resource the background was inflated from.
		assertEquals(R.drawable.logo_welcome, shadowOf(logo.getBackground()).getCreatedFromResId());
		click(a, R.id.about_btn_return);
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutStopsRemindersDeletesTheAccountAndOpensLogin() {
		MainActivity main = main(newUser("secret1"));
		// The main screen set the reminder alarm during setup; a fans notification is posted by
		// hand so logout has one to cancel.
		assertFalse(alarms().getScheduledAlarms().isEmpty());
		nm().notify(NotificationService.FANS_NOTIFY, new Notification());
		PersonalSet more = moreTab(main);
		// The logout row starts nothing until its confirmation dialog is accepted.
		assertNull(tap(more, 4));
		confirm();
		// After confirming, the alarm is gone, the notifications are cleared, no account is stored
		// and login is opened.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, notices().size());
		assertNull(account());
		assertEquals(login.class.getName(), screen(next()));
		assertTrue(more.isFinishing());
	}

	@Test
	public void clearCacheDeletesTheCachedImages() throws Exception {
		// Marks external storage as mounted so the cache folder under it is used; the two files
		// give the clear action something to delete.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(PreferencesUtil.IMAGECACHE);
		dir.mkdirs();
		Files.write(new File(dir, "a.jpg").toPath(), new byte[] { 1 });
		Files.write(new File(dir, "b.jpg").toPath(), new byte[] { 2 });
		PersonalSet more = moreTab(main(newUser("secret1")));
		// Row 5 opens a confirmation dialog, not a screen, so the returned intent is not used.
		tap(more, 5);
		confirm();
		waitFor(() -> str(more, R.string.common_clear_cache_sucessfull).equals(toast()));
		// The folder itself stays; only its contents are removed.
		assertEquals(0, dir.listFiles().length);
	}

	@Test
	public void newItemsAreToldByNotificationsThatOpenTheirLists() throws Exception {
		Store.User u = newUser("secret1"), o = newUser("secret1");
		// Seeding under the store's lock keeps server threads answering requests from reading the
		// maps while they change: o follows u, sends a message, comments on u's trip and travel,
		// and invites u.
		synchronized (server.store) {
			o.following.add(u.id);
			message(o, u);
			comment(server.store.tripComments, o.id, trip(u.id).id);
			Store.Travel travel = new Store.Travel();
			travel.id = server.store.nextId();
			travel.authorId = u.id;
			server.store.travels.put(travel.id, travel);
			comment(server.store.travelComments, o.id, travel.id);
			invite(o, u);
		}
		main(u);
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// With default settings the alarm repeats every 5 minutes: 5 × 60,000 = 300,000 ms.
		assertEquals(5 * 60000L, alarm.interval);
		poll(alarm);
		// The invite notification showing up is the signal that this poll's notifications have
		// been posted.
		waitFor(() -> notices().getNotification(NotificationService.TRIP_INVITE_NOTIFY) != null);
		// trip comments are off by default
		assertNull(notices().getNotification(NotificationService.TRIP_COMMENTS_NOTIFY));
		int[] ids = { NotificationService.MESSAGE_NOTIFY, NotificationService.FANS_NOTIFY,
				NotificationService.TRAVEL_COMMENTS_NOTIFY, NotificationService.TRIP_INVITE_NOTIFY };
		Class<?>[] lists = { MessageList.class, FansList.class, MyTravelCommentsList.class, InviteList.class };
		for (int i = 0; i < ids.length; i++) {
			Notification n = notices().getNotification(ids[i]);
			// Each kind had exactly one new item, so each notification's number is 1.
			assertEquals(1, n.number);
			// Sending the content intent stands for the user's tap; idling records the screen it
			// starts, which next() then takes.
			n.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = next();
			assertEquals(lists[i].getName(), screen(opened));
			if (lists[i] == FansList.class) {
				// FansList is opened for the signed-in user's own id, passed as a string extra.
				assertEquals(String.valueOf(u.id), opened.getStringExtra("userID"));
			}
		}
		// notify_message_title is a format string whose placeholder gets the count as text.
		assertEquals(String.format(app().getString(R.string.notify_message_title), "1"),
				shadowOf(notices().getNotification(NotificationService.MESSAGE_NOTIFY)).getContentText().toString());
		// the next poll tells only what came since
		nm().cancelAll();
		message(o, u);
		message(o, u);
		invite(o, u);
		poll(alarm);
		waitFor(() -> notices().getNotification(NotificationService.TRIP_INVITE_NOTIFY) != null);
		// Two messages since the last poll give number 2; the fan and the travel comment were
		// already reported, so they bring no new notification.
		assertEquals(2, notices().getNotification(NotificationService.MESSAGE_NOTIFY).number);
		assertNull(notices().getNotification(NotificationService.FANS_NOTIFY));
		assertNull(notices().getNotification(NotificationService.TRAVEL_COMMENTS_NOTIFY));
	}

	@Test
	public void checkUpdateWithNewerVersionDownloadsTheApkButRefusesAnUnsignedOne() throws Exception {
		// Robolectric's installed package has no signatures, so hasMatchingSignature can't pass here:
		// the app then says so instead of opening the installer.
		server.latestVersion = 2;
		byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
		// Put at the path the app is expected to fetch for version 2; the saved copy is compared
		// byte for byte below.
		server.store.putFile("apk/ISTRIP1.0.5.apk", apk);
		PersonalSet more = moreTab(main(newUser("secret1")));
		CheckUpdate a = Robolectric.buildActivity(CheckUpdate.class, tap(more, 6)).setup().get();
		// The check runs behind a ProgressDialog; once the newest dialog is of another kind, the
		// result dialog is showing.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(str(a, R.string.common_checkupdate_findnewversion),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		waitFor(() -> "网络异常".equals(toast()));
		// The download is saved under external storage; no installer screen is started and the
		// update screen finishes.
		File got = new File(Environment.getExternalStorageDirectory(), "update/ISTRIP.apk");
		assertTrue(Arrays.equals(apk, Files.readAllBytes(got.toPath())));
		assertNull(next());
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkUpdateWithTheSameVersionSaysSo() {
		// The server reports the same version the app has, so the screen only shows the no-update
		// toast and finishes.
		server.latestVersion = 1;
		CheckUpdate a = launch(CheckUpdate.class).get();
		waitFor(a::isFinishing);
		assertEquals(str(a, R.string.common_checkupdate_noupdate), toast());
	}
}
