/*
 * Drives the friend screens under Robolectric against a test server whose Store holds the users
 * and the IDs each one follows. Tests set follows directly on that Store, open a screen, wait for
 * background loads to reach the list adapter, tap rows and buttons, and then check both the rows
 * and the Store. The tests expect pages of 20 rows, so several of them create 21 users to reach a
 * second page. The row helpers unwrap the header adapter, so row 0 is the first data row.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Store;

public class FriendsTest extends AppTestBase {
	private static final String PW = "secret1";

	/**
	 * The tab hosts its lists through LocalActivityManager: under Robolectric that needs the
	 * sandbox check off, and the shadow's getParent() told the real parent before onCreate.
	 */
	@Before
	public void activityGroups() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Flags reads its values through this static field, so replacing it puts the fake in
		// force.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// A dynamic proxy implements the whole callback interface. Every call other than
		// onActivityPreCreated does nothing, and returning null is fine because all of the
		// callbacks return void.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy
				.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (p, m, args) -> {
					if (m.getName().equals("onActivityPreCreated")) {
						// Copies the activity's own mParent field into the shadow, so getParent()
						// sees the tab that hosts it.
						shadowOf((Activity) args[0]).setParent(ReflectionHelpers.getField(args[0], "mParent"));
					}
					return null;
				}));
	}

	/**
	 * The follows give each list a known size. Me and friend follow each other, so Friends shows
	 * one row. Me follows friend and idol, so Followed shows two. Friend and fan follow me, so
	 * Fans shows two.
	 */
	@Test
	public void friendsTabSwitchesBetweenItsListsAndOpensTheSearch() {
		Store.User me = signedIn(), friend = newUser(PW), fan = newUser(PW), idol = newUser(PW);
		follow(me, friend, idol);
		follow(friend, me);
		follow(fan, me);
		MainUserTab tab = launch(MainUserTab.class).get();
		ListView friends = list(tab, "Module1", R.id.friendlist_listfriend);
		waitFor(() -> rows(friends) == 1);
		assertEquals(friend.nickName, text(row(friends, 0), R.id.friendlist_listitem_name));
		click(tab, R.id.mainuser_btnAttention);
		ListView followed = list(tab, "Module2", R.id.mainfans_listfans);
		waitFor(() -> rows(followed) == 2);
		click(tab, R.id.mainuser_btn_fans);
		ListView fans = list(tab, "Module3", R.id.mainfans_listfans);
		waitFor(() -> rows(fans) == 2);
		assertTrue(tab.getLocalActivityManager().getActivity("Module3") instanceof MainFasnList);
		click(tab, R.id.mainuser_btn_friend);
		assertEquals(tab.getLocalActivityManager().getActivity("Module1").getWindow().getDecorView(),
				((ViewGroup) tab.findViewById(R.id.containerBody)).getChildAt(0));
		click(tab, R.id.friendlist_btn_invite);
		assertEquals(FriendInvite.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * Twenty-one mutual follows give one full page of 20 and a second page of one.
	 */
	@Test
	public void friendListLoadsPagesDeletesRefreshesKeepsItsCacheAndOpensProfiles() {
		Store.User me = signedIn();
		Store.User[] others = users(21, "pal");
		follow(me, others);
		for (Store.User o : others) {
			follow(o, me);
		}
		MainUserTab tab = launch(MainUserTab.class).get();
		ListView lv = list(tab, "Module1", R.id.friendlist_listfriend);
		waitFor(() -> rows(lv) == 20);
		more(lv);
		waitFor(() -> rows(lv) == 21);
		String gone = text(row(lv, 0), R.id.friendlist_listitem_name);
		// Deleting unfollows the friend on the server, so the row goes and me.following drops from
		// 21 to 20.
		row(lv, 0).findViewById(R.id.friendlist_listitem_btn_delete).performClick();
		confirm(R.string.common_op_successful);
		assertEquals(20, rows(lv));
		assertEquals(20, me.following.size());
		// the pull after an unfollow still reloads the friends
		others[0].following.clear();
		pull(lv);
		waitFor(() -> rows(lv) == 19);
		for (int i = 0; i < 19; i++) {
			assertFalse(gone.equals(text(row(lv, i), R.id.friendlist_listitem_name)));
		}
		// a new start shows the cached list; refresh loads the stand-in's
		follow(others[0], me);
		// There is no wait before the check: a fresh tab shows the saved list of 19 at once, and
		// only the refresh button fetches the server's 20.
		MainUserTab again = launch(MainUserTab.class).get();
		ListView cached = list(again, "Module1", R.id.friendlist_listfriend);
		assertEquals(19, rows(cached));
		click(again.getLocalActivityManager().getActivity("Module1"), R.id.friendlist_listview_refresh);
		waitFor(() -> rows(cached) == 20);
		// ListView position 1 is data row 0, because the pull-to-refresh header sits at position
		// 0.
		cached.performItemClick(row(cached, 0), 1, 0);
		Intent profile = started();
		assertEquals(PersonalInformation.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(item(cached, 0).getFriendOid()), profile.getStringExtra("userID"));
	}

	@Test
	public void findUsersByNameAndCityPageAndFollowAndUnfollow() {
		Store.User me = signedIn();
		// The unique prefix means only these users match the search; their nicknames run from
		// prefix plus 'a' to prefix plus 'u'.
		Store.User[] found = users(21, "seek" + System.nanoTime());
		found[3].cityName = "Town" + found[3].id;
		FriendInvite a = launch(FriendInvite.class).get();
		ListView lv = a.findViewById(R.id.friendinvite_listfriend);
		// Dropping the last letter leaves the shared prefix (seek123a becomes seek123), so all 21
		// users match.
		type(a, R.id.friendinvite_edit_name, found[0].nickName.substring(0, found[0].nickName.length() - 1));
		click(a, R.id.friendinvite_btn_search);
		waitFor(() -> rows(lv) == 20);
		more(lv);
		waitFor(() -> rows(lv) == 21);
		// Cleared so that the wait below passes only on a toast shown by the third page request.
		ShadowToast.reset();
		more(lv);
		// A third page request finds no more users and shows the last-data toast instead of adding
		// rows.
		waitFor(() -> str(a, R.string.common_is_last_data).equals(toast()));
		assertEquals(found[0].nickName, text(row(lv, 0), R.id.friendinvite_listitem_name));
		// row() asks the adapter for a new view on each call, so the visibility it reads reflects
		// the item's current state.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.friendinvite_listitem_btn_addfriend).getVisibility());
		row(lv, 0).findViewById(R.id.friendinvite_listitem_btn_addfriend).performClick();
		confirm(R.string.common_op_successful);
		assertTrue(me.following.contains(found[0].id));
		row(lv, 0).findViewById(R.id.friendinvitelist_listitem_cancel).performClick();
		confirm(R.string.common_op_successful);
		assertFalse(me.following.contains(found[0].id));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.friendinvite_listitem_btn_addfriend).getVisibility());
		// Selects the address option; only found[3] has this city name, so one row comes back.
		a.findViewById(R.id.friendinvite_rdo_address).performClick();
		type(a, R.id.friendinvite_edit_name, found[3].cityName);
		click(a, R.id.friendinvite_btn_search);
		waitFor(() -> rows(lv) == 1);
		assertEquals(found[3].id, item(lv, 0).getFriendOid());
	}

	/**
	 * Me follows 21 idols, so the Followed tab pages 20 and then 21. Unfollowing and refollowing
	 * row 0 exercises both buttons.
	 */
	@Test
	public void followedUsersInTheTabAndFromAProfile() {
		Store.User me = signedIn(), other = newUser(PW);
		Store.User[] idols = users(21, "idol");
		follow(me, idols);
		MainUserTab tab = launch(MainUserTab.class).get();
		click(tab, R.id.mainuser_btnAttention);
		ListView lv = list(tab, "Module2", R.id.mainfans_listfans);
		waitFor(() -> rows(lv) == 20);
		more(lv);
		waitFor(() -> rows(lv) == 21);
		long id = item(lv, 0).getFriendOid();
		row(lv, 0).findViewById(R.id.fanslist_listitem_cancel).performClick();
		confirm(R.string.common_op_successful);
		assertFalse(me.following.contains(id));
		row(lv, 0).findViewById(R.id.fanslist_listitem_add).performClick();
		confirm(R.string.common_op_successful);
		assertTrue(me.following.contains(id));
		pull(lv);
		waitFor(() -> rows(lv) == 20);
		// someone else's followed users, with my follow state on each row
		follow(other, idols[0], me);
		AttentionList a = profileList(AttentionList.class, other);
		ListView al = a.findViewById(R.id.attentionlist_listfans);
		waitFor(() -> rows(al) == 2);
		// indexOf only works for two-row lists: it returns 0 if row 0 is that user and 1
		// otherwise, and 1 - idol then picks the other row, which is me.
		int idol = indexOf(al, idols[0]);
		assertEquals(View.VISIBLE, row(al, 1 - idol).findViewById(R.id.fanslist_listitem_add).getVisibility());
		assertEquals(View.VISIBLE, row(al, idol).findViewById(R.id.fanslist_listitem_cancel).getVisibility());
		row(al, idol).findViewById(R.id.fanslist_listitem_cancel).performClick();
		confirm(R.string.common_op_successful);
		assertFalse(me.following.contains(idols[0].id));
		pull(al);
		// Waits until the reloaded list carries the row for idols[0] with the "1" flag.
		waitFor(() -> rows(al) == 2 && "1".equals(item(al, indexOf(al, idols[0])).getIfAttention()));
	}

	/**
	 * Twenty-one fans give a page of 20 plus one; following a fan back switches that row to the
	 * cancel button.
	 */
	@Test
	public void fansInTheTabAndFromAProfileAreFollowedBack() {
		Store.User me = signedIn();
		Store.User[] fans = users(21, "fan");
		for (Store.User f : fans) {
			follow(f, me);
		}
		MainUserTab tab = launch(MainUserTab.class).get();
		click(tab, R.id.mainuser_btn_fans);
		ListView lv = list(tab, "Module3", R.id.mainfans_listfans);
		waitFor(() -> rows(lv) == 20);
		more(lv);
		waitFor(() -> rows(lv) == 21);
		long id = item(lv, 0).getFriendOid();
		row(lv, 0).findViewById(R.id.fanslist_listitem_add).performClick();
		confirm(R.string.common_op_successful);
		assertTrue(me.following.contains(id));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.fanslist_listitem_cancel).getVisibility());
		pull(lv);
		waitFor(() -> rows(lv) == 20);
		FansList f = profileList(FansList.class, me);
		ListView fl = f.findViewById(R.id.fanslist_listfans);
		waitFor(() -> rows(fl) == 20);
		// Picks a fan not yet followed: if row 0 is the one just followed back, take row 1.
		int i = item(fl, 0).getFriendOid() == id ? 1 : 0;
		row(fl, i).findViewById(R.id.fanslist_listitem_add).performClick();
		confirm(R.string.common_op_successful);
		assertTrue(me.following.contains(item(fl, i).getFriendOid()));
		// Two fans stop following me, so the reload has 21 - 2 = 19 rows.
		fans[0].following.clear();
		fans[1].following.clear();
		pull(fl);
		waitFor(() -> rows(fl) == 19);
	}

	/**
	 * Each server refusal maps to its own toast: following yourself gives attation_oneself, and
	 * following someone already followed gives attation_refrain.
	 */
	@Test
	public void followResultsEmptyReloadsAndAccountErrors() {
		Store.User me = signedIn(), other = newUser(PW), third = newUser(PW);
		follow(other, me, third);
		AttentionList a = profileList(AttentionList.class, other);
		ListView al = a.findViewById(R.id.attentionlist_listfans);
		waitFor(() -> rows(al) == 2);
		int mine = indexOf(al, me);
		row(al, mine).findViewById(R.id.fanslist_listitem_add).performClick();
		confirm(R.string.attation_oneself);
		follow(me, third);
		row(al, 1 - mine).findViewById(R.id.fanslist_listitem_add).performClick();
		confirm(R.string.attation_refrain);
		// a friend already unfollowed elsewhere
		follow(third, me);
		MainUserTab tab = launch(MainUserTab.class).get();
		ListView friends = list(tab, "Module1", R.id.friendlist_listfriend);
		waitFor(() -> rows(friends) == 1);
		// Clears me's follows on the server without the app knowing, so the delete finds nothing
		// to undo and gets attation_refrain.
		me.following.clear();
		row(friends, 0).findViewById(R.id.friendlist_listitem_btn_delete).performClick();
		confirm(R.string.attation_refrain);
		// a reload with no rows empties the list
		FansList f = profileList(FansList.class, me);
		ListView fl = f.findViewById(R.id.fanslist_listfans);
		waitFor(() -> rows(fl) == 2);
		other.following.clear();
		third.following.clear();
		ShadowToast.reset();
		pull(fl);
		// Both fans have stopped following, so the reload returns no rows; the list empties to 0
		// and the empty-search toast shows.
		waitFor(() -> rows(fl) == 0);
		assertEquals(str(f, R.string.friendinvit_search_isempty), toast());
		// a password changed elsewhere
		me.pwd = "0";
		AttentionList stale = profileList(AttentionList.class, other);
		waitFor(stale::isFinishing);
		assertEquals(str(stale, R.string.common_password_recorder_error), toast());
	}

	private static Store.User signedIn() {
		Store.User u = newUser(PW);
		signIn(u, PW);
		return u;
	}

	/**
	 * Each user gets nick plus a letter counted up from 'a', so n must stay at most 26 to keep to
	 * letters; 21 users end at 'u'.
	 */
	private static Store.User[] users(int n, String nick) {
		Store.User[] list = new Store.User[n];
		for (int i = 0; i < n; i++) {
			list[i] = newUser(PW);
			list[i].nickName = nick + (char) ('a' + i);
		}
		return list;
	}

	/**
	 * Writes follows straight into the server's Store; the app learns of them only on its next
	 * load.
	 */
	private static void follow(Store.User u, Store.User... others) {
		for (Store.User o : others) {
			u.following.add(o.id);
		}
	}

	/** A list screen opened from a profile, as PersonalInformation opens it. */
	private static <T extends Activity> T profileList(Class<T> cls, Store.User whose) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("userID", String.valueOf(whose.id));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ListView list(MainUserTab tab, String module, int id) {
		return tab.getLocalActivityManager().getActivity(module).findViewById(id);
	}

	private static ListAdapter rowsAdapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwraps the HeaderViewListAdapter so that counts and indexes skip the refresh header and
		// the more footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView lv) {
		// Returns -1 while no adapter is set, so a wait for 0 rows can't pass before the list has
		// loaded.
		return rowsAdapter(lv) == null ? -1 : rowsAdapter(lv).getCount();
	}

	private static com.valvivo.istrip2.model.AccountInfo item(ListView lv, int i) {
		return (com.valvivo.istrip2.model.AccountInfo) rowsAdapter(lv).getItem(i);
	}

	private static int indexOf(ListView lv, Store.User u) {
		return item(lv, 0).getFriendOid() == u.id ? 0 : 1;
	}

	private static View row(ListView lv, int i) {
		return rowsAdapter(lv).getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Confirms the open dialog and waits for the result's toast. */
	private static void confirm(int toast) {
		// Reset first, so an earlier toast with the same text can't end the wait early.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String want = RuntimeEnvironment.getApplication().getString(toast);
		waitFor(() -> want.equals(toast()));
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
