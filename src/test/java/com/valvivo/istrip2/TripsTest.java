/*
 * Drives the trip screens end to end under Robolectric against the server's in-memory store. Each
 * test puts users and trips straight into server.store, launches an activity, waits for its rows
 * or toast, then checks the screen and the store. Helpers write trips through TripWrite, open a
 * trip's page by clicking it in its creator's list, and read list rows, toasts and started
 * intents. A started activity does not run until a test builds it from the intent next() hands
 * back, so next() must be called in the same order the clicks started them.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.istrip2.model.Trip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class TripsTest extends AppTestBase {
	@Test
	public void tripListLoadsPagesRefreshesCachesAndOpensRows() {
		Store.User u = signedIn();
		List<Store.Trip> mine = new ArrayList<>();
		// Twelve trips fill more than one page; the assertions show a page of ten rows, newest
		// first.
		for (int i = 0; i < 12; i++) {
			mine.add(trip(u, "list" + i, "x"));
		}
		TripList a = launch(TripList.class).get();
		ListView l = a.findViewById(R.id.triplist_listtrip);
		waitFor(() -> rows(l).size() == 10);
		// Row 0 is the last trip created, mine.get(11), so the list is newest first.
		assertEquals(mine.get(11).id, rows(l).get(0).getTripOID());
		more(l);
		waitFor(() -> rows(l).size() > 10);
		// The second page is appended below the first: list1 lands at row 10 and list0 at row 11.
		assertEquals("list1", rows(l).get(10).getTripName());
		Store.Trip fresh = trip(u, "fresh", "x");
		click(a, R.id.triplist_btn_refresh);
		// Refresh drops back to one page of ten, topped by the trip created after the first load.
		waitFor(() -> rows(l).size() == 10 && rows(l).get(0).getTripOID() == fresh.id);

		Store.Trip pulled = trip(u, "pulled", "x");
		// Read without waiting: "pulled" already exists, yet this list opens on "fresh", the first
		// row the earlier list loaded; only the header pull below brings "pulled" in.
		TripList b = launch(TripList.class).get();
		ListView lb = b.findViewById(R.id.triplist_listtrip);
		assertEquals(fresh.id, rows(lb).get(0).getTripOID());
		// Clicking the header view, position 0 of the list's adapter, starts a pull to refresh.
		header(lb).performClick();
		waitFor(() -> rows(lb).get(0).getTripOID() == pulled.id);
		// ListView position 1 is the first trip row, because the header takes position 0.
		lb.performItemClick(null, 1, 0);
		assertEquals(pulled.id, ((Trip) next(b, TripContent.class).getSerializableExtra("trip")).getTripOID());
		// A row view is built straight from the wrapped adapter so its count labels can be
		// clicked; each click must start its own screen, checked by next() in that order.
		View row = ((HeaderViewListAdapter) lb.getAdapter()).getWrappedAdapter().getView(0, null, lb);
		row.findViewById(R.id.triplist_item_travelcount).performClick();
		next(b, TripView.class);
		row.findViewById(R.id.triplist_item_membercount).performClick();
		next(b, TripMemberList.class);
		row.findViewById(R.id.triplist_item_commentscount).performClick();
		next(b, TripCommentList.class);
		click(b, R.id.triplist_write_trip);
		next(b, TripWrite.class);
	}

	@Test
	public void userTripsLoadPullAndPageWithoutOthersPrivateTrips() {
		Store.User v = newUser("pw");
		Store.Trip hidden = trip(v, "hidden", "x");
		// trip() stored this same object, so the change still makes the stored trip private.
		hidden.shareType = "NoShare";
		for (int i = 0; i < 11; i++) {
			trip(v, "v" + i, "x");
		}
		signedIn();
		// Of v's twelve trips the private one is hidden from another user, leaving eleven: ten on
		// the first page, then v0 alone at row 10.
		TripListByUserID a = userTrips(v);
		ListView l = a.findViewById(R.id.triplist_listtrip);
		assertEquals(v.nickName, text(a, R.id.triplist_txt_nicname));
		more(l);
		waitFor(() -> rows(l).size() == 11);
		assertEquals("v0", rows(l).get(10).getTripName());
		Store.Trip late = trip(v, "late", "x");
		header(l).performClick();
		waitFor(() -> rows(l).get(0).getTripOID() == late.id);
		l.performItemClick(null, 1, 0);
		assertEquals("late", ((Trip) next(a, TripContent.class).getSerializableExtra("trip")).getTripName());
	}

	@Test
	public void tripPageActsAsVisitorMemberAndCreator() {
		Store.User c = newUser("pw");
		Store.Trip t = trip(c, "page", "x");
		Store.User s = signedIn();
		// s is neither creator nor member, so the page acts for a visitor.
		TripContent p = page(t);
		assertEquals("page", text(p, R.id.tripcontent_txt_tripsubject));
		act(() -> click(p, R.id.tripcontent_btn_apply), R.string.tripcontent_apply_sucessful);
		assertTrue(server.store.applications.values().stream().anyMatch(a -> a.targetId == t.id && a.authorId == s.id));
		// A second apply by the same user gets the "apply again" toast.
		act(() -> click(p, R.id.tripcontent_btn_apply), R.string.tripcontent_apply_again);
		act(() -> click(p, R.id.tripcontent_btn_favorite), R.string.tripcontent_trip_Favorite_sucessful);
		assertTrue(t.favoredBy.contains(s.id));

		// Joining is done straight in the store; after refresh the count reads "2/", the creator
		// plus s.
		t.members.add(s.id);
		click(p, R.id.tripcontent_btn_refresh);
		waitFor(() -> text(p, R.id.tvMember_count).equals("2/"));
		// A new page for the same trip, loaded now that s is a member, shows the exit button.
		TripContent m = page(t);
		assertEquals(View.VISIBLE, m.findViewById(R.id.tripcontent_btn_exittrip).getVisibility());
		click(m, R.id.tripcontent_btn_setcurrenttrip);
		yes(R.string.tripplan_set_location_successful);
		// Setting the current trip is checked twice: on the server user and in the locally stored
		// account.
		assertEquals(String.valueOf(t.id), s.currTripOid);
		assertEquals(String.valueOf(t.id), account().getTripOid());
		click(m, R.id.tripcontent_btn_exittrip);
		yes(R.string.tripcontent_successful);
		assertTrue(m.isFinishing());
		assertFalse(t.members.contains(s.id));
		// Exiting the trip also clears the user's current trip on the server to the empty string.
		assertEquals("", s.currTripOid);

		// Signed in as the creator, every section row and button must start its screen.
		signIn(c, "pw");
		TripContent q = page(t);
		Object[][] rows = { { R.id.tvPlan, PlanList.class }, { R.id.tvTravel, TripView.class },
				{ R.id.tvComments, TripCommentList.class }, { R.id.tvMember, TripMemberList.class },
				{ R.id.tripcontent_txt_remark, TripRemark.class }, { R.id.common_placard_tilte, PlacardList.class },
				{ R.id.txtInviteProcess, ApplyProcessList.class } };
		// Each section label sits inside a clickable parent, so the click goes to getParent().
		for (Object[] r : rows) {
			((View) q.findViewById((Integer) r[0]).getParent()).performClick();
			next(q, (Class<?>) r[1]);
		}
		q.findViewById(R.id.triplist_item_user_image).performClick();
		assertEquals(String.valueOf(c.id), next(q, PersonalInformation.class).getStringExtra("userID"));
		click(q, R.id.tripcontent_btn_invite);
		assertEquals(String.valueOf(t.id), next(q, TripInvite.class).getStringExtra("tripOid"));
		click(q, R.id.tripcontent_btn_comments);
		next(q, TripCommentWrite.class);
		click(q, R.id.tripcontent_btn_commontrip);
		assertEquals(String.valueOf(t.id), next(q, CommonTrip.class).getStringExtra("tripID"));

		// The placard dialog's text field is filled before yes() presses its positive button.
		click(q, R.id.tripcontent_btn_placard);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_content)).setText("meet at 8");
		yes(R.string.common_placard_successful);
		assertEquals("meet at 8", server.store.notices.values().stream().filter(n -> n.targetId == t.id)
				.findFirst().get().content);
		click(q, R.id.tripcontent_btn_refresh);
		// After refresh the placard count shows the one notice just posted.
		waitFor(() -> text(q, R.id.txtplacard_count).equals("1"));
		click(q, R.id.tripcontent_btn_cancel);
		// Cancelling as creator removes the trip from the store.
		yes(R.string.tripcontent_cancel_trip_successful);
		assertFalse(server.store.trips.containsKey(t.id));
	}

	@Test
	public void tripWriteTakesCitiesDatesAndLimitAndTheListShowsTheTrip() {
		signedIn();
		TripList list = launch(TripList.class).get();
		click(list, R.id.triplist_write_trip);
		// The write screen is built from the intent the list started, so the list stays alive to
		// be refreshed at the end.
		TripWrite w = Robolectric.buildActivity(TripWrite.class, next(list, TripWrite.class)).setup().get();
		type(w, R.id.tripwrite_edit_subject, "written");
		click(w, R.id.tripwrite_btn_addcity_departure);
		// Child 0 of 山西省 becomes the departure; the final assertion shows it as 长治市.
		pickCities(w, SingleCityAdd.class, "山西省", 0);
		click(w, R.id.tripwrite_btn_addcity);
		// Children 0 and 1 of 陕西省 become the destination, stored comma-joined as "安康市,宝鸡市".
		pickCities(w, PlanCity.class, "陕西省", 0, 1);
		click(w, R.id.tripwrite_btn_setbegintime);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (2030, 4, 3) is stored as 2030-05-03.
		d.updateDate(2030, 4, 3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Typed unpadded as "2030-5-9", stored padded as 2030-05-09.
		type(w, R.id.tripwrite_edit_endtime, "2030-5-9");
		click(w, R.id.tripwrite_btn_selectcount);
		AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 3 of the limit dialog yields a limit of "5".
		shadowOf(limit).clickOnItem(3);
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(w, R.id.tripwrite_edit_limitcount).equals("5"));
		act(() -> click(w, R.id.tripwrite_btn_save), R.string.tripwrite_add_sucessful);
		assertTrue(w.isFinishing());
		Store.Trip t = newest();
		// The share type is "AllShare" because the privacy option was never touched.
		assertEquals("written|长治市|安康市,宝鸡市|2030-05-03|2030-05-09|5|AllShare", t.title + "|" + t.departure + "|"
				+ t.destination + "|" + t.startTime + "|" + t.endTime + "|" + t.limitCount + "|" + t.shareType);
		click(list, R.id.triplist_btn_refresh);
		waitFor(() -> !rows(list.findViewById(R.id.triplist_listtrip)).isEmpty()
				&& rows(list.findViewById(R.id.triplist_listtrip)).get(0).getTripOID() == t.id);
	}

	@Test
	public void chooseTripListsOwnTripsAndStoresTheChosenOne() {
		Store.User u = signedIn();
		trip(u, "own", "x");
		Store.Trip joined = trip(newUser("pw"), "joined", "x");
		joined.members.add(u.id);
		trip(newUser("pw"), "other", "x");
		ChooseTrip ch = launch(ChooseTrip.class).get();
		ListView l = ch.findViewById(R.id.same_trip_listview);
		// Only the user's own trip and the one they joined are listed; "other" is not.
		waitFor(() -> rows(l).size() == 2);
		// Position 0 is "joined", as the assertions below show; this list has no header offset.
		l.performItemClick(null, 0, 0);
		yes(R.string.tripplan_set_location_successful);
		assertTrue(ch.isFinishing());
		// Choosing finishes with RESULT_OK and stores the trip as current on the server and in the
		// account.
		assertEquals(Activity.RESULT_OK, shadowOf(ch).getResultCode());
		assertEquals(String.valueOf(joined.id), u.currTripOid);
		assertEquals("joined", account().getTripName());
	}

	@Test
	public void sameTripsAreOthersTripsToAnyOfItsCitiesAndOpenTheirCreators() {
		// A unique city keeps trips left by other tests from matching.
		String city = "c" + System.nanoTime();
		Store.User a = newUser("pw"), b = newUser("pw");
		// a's trips, including the reference trip, and "elsewhere" are left out, leaving b's
		// eleven trips to "y,city": ten, then one more.
		Store.Trip ref = trip(a, "ref", city);
		trip(a, "a's own", city);
		for (int i = 0; i < 11; i++) {
			trip(b, "b" + i, "y," + city);
		}
		trip(b, "elsewhere", "y");
		signedIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonTrip.class).putExtra("tripID",
				String.valueOf(ref.id)).putExtra("nickName", a.nickName);
		CommonTrip ct = Robolectric.buildActivity(CommonTrip.class, i).setup().get();
		ListView l = ct.findViewById(R.id.same_trip_listview);
		waitFor(() -> rows(l).size() == 10);
		more(l);
		waitFor(() -> rows(l).size() == 11);
		assertEquals("b0", rows(l).get(10).getTripName());
		// Clicking a row opens the trip creator's profile, not the trip.
		l.performItemClick(null, 0, 0);
		assertEquals(String.valueOf(b.id), next(ct, PersonalInformation.class).getStringExtra("userID"));
	}

	@Test
	public void planListShowsTheWrittenDestinationsAndReloadsOnPull() {
		signedIn();
		// Destinations are typed as one comma-separated string; the plan list shows one row per
		// city in that order.
		Store.Trip t = write("planned", "北京市,上海市", "5", false);
		TripContent p = page(t);
		((View) p.findViewById(R.id.tvPlan).getParent()).performClick();
		PlanList pl = Robolectric.buildActivity(PlanList.class, next(p, PlanList.class)).setup().get();
		ListView l = pl.findViewById(R.id.plan_list);
		waitFor(() -> plans(l).equals(List.of("北京市", "上海市")));
		header(l).performClick();
		// After the pull finishes the header shows its updated-at label, and the rows stay the
		// same.
		waitFor(() -> header(l).findViewById(R.id.pull_to_refresh_updated_at).getVisibility() == View.VISIBLE);
		assertEquals(List.of("北京市", "上海市"), plans(l));
	}

	@Test
	public void remarkShowsWhatWasWritten() {
		signedIn();
		TripContent p = page(write("remarked", "北京市", "5", false));
		((View) p.findViewById(R.id.tripcontent_txt_remark).getParent()).performClick();
		TripRemark r = Robolectric.buildActivity(TripRemark.class, next(p, TripRemark.class)).setup().get();
		// write() types "note on " plus the title as the remark.
		assertEquals("note on remarked", text(r, R.id.tripremark_content));
	}

	@Test
	public void writeRulesAndPrivateTrips() {
		Store.User u = signedIn();
		TripWrite w = launch(TripWrite.class).get();
		type(w, R.id.tripwrite_edit_subject, "nolimit");
		// Saving with no limit is refused with a toast and the screen stays open.
		act(() -> click(w, R.id.tripwrite_btn_save), R.string.tripwrite_add_limitcount_error);
		assertFalse(w.isFinishing());
		trip(u, "public", "x");
		// A private trip with an empty limit is accepted and stored with limit "0".
		Store.Trip own = write("secret", "北京市", "", true);
		assertEquals("NoShare|0", own.shareType + "|" + own.limitCount);
		// The creator sees their own private trip at the top of their list.
		assertEquals(own.id, rows(userTrips(u).findViewById(R.id.triplist_listtrip)).get(0).getTripOID());
		// A newly signed-in other user must not see it.
		signedIn();
		ListView l = userTrips(u).findViewById(R.id.triplist_listtrip);
		assertTrue(rows(l).stream().noneMatch(t -> t.getTripOID() == own.id));
	}

	@Test
	public void applyAndCancelRefusals() {
		Store.User c = newUser("pw");
		Store.Trip t = trip(c, "small", "x");
		t.limitCount = "2";
		signedIn();
		TripContent p = page(t);
		// Adding a member after the page loaded fills the limit of 2, and the apply click reports
		// it full.
		t.members.add(newUser("pw").id);
		act(() -> click(p, R.id.tripcontent_btn_apply), R.string.tripcontent_trip_status_full);
		server.store.trips.remove(t.id);
		// With the trip gone from the store, apply reports it deleted.
		act(() -> click(p, R.id.tripcontent_btn_apply), R.string.common_trip_deleted);

		Store.Trip cur = trip(c, "current", "x");
		// A trip that is its creator's current trip cannot be cancelled and stays in the store.
		c.currTripOid = String.valueOf(cur.id);
		signIn(c, "pw");
		TripContent q = page(cur);
		click(q, R.id.tripcontent_btn_cancel);
		yes(R.string.common_trip_isdefault_not_delete);
		assertTrue(server.store.trips.containsKey(cur.id));
	}

	// helpers

	private static Store.User signedIn() {
		// Each call makes a fresh user with password "pw" and signs in as them.
		Store.User u = newUser("pw");
		signIn(u, "pw");
		return u;
	}

	private static Store.Trip trip(Store.User by, String title, String dest) {
		// Puts a trip straight into the store with fixed dates and departure, public sharing and
		// limit "5"; the creator is its first member.
		Store.Trip t = new Store.Trip();
		t.id = server.store.nextId();
		t.creatorId = by.id;
		t.title = title;
		t.startTime = "2030-05-01";
		t.endTime = "2030-05-09";
		t.departure = "武汉市";
		t.destination = dest;
		t.shareType = "AllShare";
		t.limitCount = "5";
		t.members.add(by.id);
		// The map is filled under the store's lock, the same lock the server's handlers take.
		synchronized (server.store) {
			server.store.trips.put(t.id, t);
		}
		return t;
	}

	/** Writes a trip through TripWrite, typing its fields; returns what the stand-in stored. */
	private static Store.Trip write(String title, String dest, String limit, boolean privacy) {
		// The privacy option is clicked only when privacy is true; the limit may be typed empty.
		TripWrite w = launch(TripWrite.class).get();
		type(w, R.id.tripwrite_edit_subject, title);
		type(w, R.id.tripwrite_edit_destinations, dest);
		type(w, R.id.tripwrite_edit_limitcount, limit);
		type(w, R.id.tripplan_edit_remark, "note on " + title);
		if (privacy) {
			w.findViewById(R.id.tripwrite_opt_privacy).performClick();
		}
		act(() -> click(w, R.id.tripwrite_btn_save), R.string.tripwrite_add_sucessful);
		return newest();
	}

	private static Store.Trip newest() {
		synchronized (server.store) {
			// reduce((x, y) -> y) gives the last trip in the map's iteration order; get() throws
			// when there are no trips.
			return server.store.trips.values().stream().reduce((x, y) -> y).get();
		}
	}

	/** Opens the city picker that the writer started, picks children of a province and hands back its result. */
	private static void pickCities(Activity w, Class<? extends Activity> cls, String province, int... children) {
		// The picker is built from the intent the writer started, and its result intent is fed
		// back to the writer with receiveResult.
		Intent req = next(w, cls);
		Activity a = Robolectric.buildActivity(cls, req).setup().get();
		ExpandableListView l = a.findViewById(R.id.expandableListView);
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		int g = 0;
		// No bound: the province must be among the groups.
		while (!((Map<?, ?>) ad.getGroup(g)).get("name").toString().endsWith(province)) {
			g++;
		}
		l.expandGroup(g);
		for (int c : children) {
			// Child positions are turned into flat positions because item clicks count rows of the
			// expanded list.
			l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
		}
		// Only the multi-city picker needs confirm; the single-city one must finish on the child
		// click, as the assertion below requires.
		if (cls == PlanCity.class) {
			click(a, R.id.trip_city_confirm);
		}
		assertTrue(a.isFinishing());
		shadowOf(w).receiveResult(req, Activity.RESULT_OK, shadowOf(a).getResultIntent());
	}

	private static TripListByUserID userTrips(Store.User of) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TripListByUserID.class)
				.putExtra("userID", String.valueOf(of.id)).putExtra("nickName", of.nickName);
		TripListByUserID a = Robolectric.buildActivity(TripListByUserID.class, i).setup().get();
		ListView l = a.findViewById(R.id.triplist_listtrip);
		// More than one item means the header plus at least one trip row.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
		return a;
	}

	/** A trip's page, opened from its creator's trip list. */
	private static TripContent page(Store.Trip t) {
		// The row click uses i + 1 for the header; if t is not on the first page nothing is
		// clicked and next() fails.
		TripListByUserID a = userTrips(server.store.byId(t.creatorId));
		ListView l = a.findViewById(R.id.triplist_listtrip);
		List<Trip> rows = rows(l);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getTripOID() == t.id) {
				l.performItemClick(null, i + 1, 0);
			}
		}
		return Robolectric.buildActivity(TripContent.class, next(a, TripContent.class)).setup().get();
	}

	private static List<Trip> rows(ListView l) {
		List<Trip> list = new ArrayList<>();
		ListAdapter ad = l.getAdapter();
		// Only Trip items are kept, so the header is skipped; no adapter gives an empty list.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof Trip) {
				list.add((Trip) ad.getItem(i));
			}
		}
		return list;
	}

	/** The cities the plan rows show. */
	private static List<String> plans(ListView l) {
		List<String> list = new ArrayList<>();
		// Reads the city text of each wrapped row, so the header is not counted.
		ListAdapter ad = l.getAdapter() == null ? null : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			list.add(((TextView) ad.getView(i, null, l).findViewById(R.id.tripplan_listitem_address)).getText().toString());
		}
		return list;
	}

	private static View header(ListView l) {
		// Position 0 of the list's adapter is the pull-to-refresh header.
		return l.getAdapter().getView(0, null, l);
	}

	private static Intent next(Activity a, Class<?> cls) {
		// Takes the oldest started intent not yet taken and checks its target; fails when nothing
		// was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void act(Runnable r, int toast) {
		// Toasts are reset first so an earlier identical toast cannot satisfy the wait.
		ShadowToast.reset();
		r.run();
		String want = RuntimeEnvironment.getApplication().getString(toast);
		// Waits until the latest toast text equals the resource string.
		waitFor(() -> want.equals(toast()));
	}

	/** Confirms the latest dialog and waits for the toast that follows. */
	private static void yes(int toast) {
		act(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick(), toast);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
