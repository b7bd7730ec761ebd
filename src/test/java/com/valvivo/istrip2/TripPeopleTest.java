/*
 * Tests the trip social screens: members, invites to the user's friends, the user's own invites,
 * applications, notices, trip comments and a trip's travels. Each test seeds `Store` maps through
 * the helpers, signs in, and opens a screen either by launching it or through `open(cls, trip)`,
 * which passes a model `Trip` in the "trip" extra. Rows are read through header-shifted positions
 * and counted without headers and footers. `confirm` idles the main looper after accepting a
 * dialog so that work posted by the click runs before the next `waitFor`.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.model.Trip;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

public class TripPeopleTest extends AppTestBase {
	private static final String PW = "pw5";

	@Test
	public void membersLoadMoreFollowUnfollowKickAndOpenProfile() {
		Store.User c = newUser(PW), m = newUser(PW);
		Store.Trip t = trip(c, m);
		for (int i = 0; i < 20; i++) {
			t.members.add(newUser(PW).id);
		}
		signIn(c, PW);
		TripMemberList a = open(TripMemberList.class, t);
		ListView l = a.findViewById(R.id.tripmember_listmember);
		waitFor(() -> rows(l) == 20);
		click(moreButton(l));
		waitFor(() -> rows(l) == 22);
		assertEquals(m.id, ((AccountInfo) item(l, 1)).getUserId());

		View row = row(l, 1);
		assertEquals(m.nickName, text(row, R.id.tripmember_listitem_name));
		// Row 0 is the creator's own row, because `trip` adds the creator first; it has no kick
		// button.
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.tripmember_listitem_btn_delete).getVisibility()); // own row
		click(row.findViewById(R.id.tripmember_listitem_btn_attention));
		confirm();
		waitFor(() -> c.following.contains(m.id));
		waitFor(() -> row(l, 1).findViewById(R.id.tripmember_listitem_btn_cancel).getVisibility() == View.VISIBLE);
		click(row(l, 1).findViewById(R.id.tripmember_listitem_btn_cancel));
		confirm();
		waitFor(() -> !c.following.contains(m.id));
		click(row(l, 1).findViewById(R.id.tripmember_listitem_btn_delete));
		confirm();
		waitFor(() -> !t.members.contains(m.id));
		waitFor(() -> str(a, R.string.tripcontent_kick_successful).equals(toast()));
		pull(l); // reloads the members, not another removal
		// After the kick, 21 members remain, and a fresh first page of 20 no longer has m at row
		// 1.
		waitFor(() -> rows(l) == 20 && ((AccountInfo) item(l, 1)).getUserId() != m.id);
		assertEquals(21, t.members.size());

		// Position 2 with one header is data row 1, which the extra checked below is compared
		// against.
		l.performItemClick(row(l, 1), 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalInformation.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(((AccountInfo) item(l, 1)).getUserId()), next.getStringExtra("userID"));
	}

	@Test
	public void inviteAFriendToTheTrip() {
		Store.User c = newUser(PW), f = newUser(PW), g = newUser(PW), stranger = newUser(PW);
		friends(c, f);
		friends(c, g);
		c.following.add(stranger.id);
		Store.Trip t = trip(c);
		invite(g, t, c);
		signIn(c, PW);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TripInvite.class).putExtra("tripOid", String.valueOf(t.id));
		TripInvite a = Robolectric.buildActivity(TripInvite.class, i).setup().get();
		ListView l = a.findViewById(R.id.friendinvite_listfriend);
		waitFor(() -> rows(l) == 2);
		// The order of the two friends is not fixed, so f's row is found by its id and g's is the
		// other one.
		int fRow = ((AccountInfo) item(l, 0)).getFriendOid() == f.id ? 0 : 1;
		// g already holds an invite to this trip, so its row shows the already-invited marker from
		// the start.
		assertEquals(View.VISIBLE, row(l, 1 - fRow).findViewById(R.id.tripinvite_listitem_btn_hasbeeninvite).getVisibility());
		click(row(l, fRow).findViewById(R.id.tripinvite_listitem_btn_addfriend));
		confirm();
		waitFor(() -> str(a, R.string.friendinvit_invite_successful).equals(toast()));
		assertEquals(2, server.store.invites.values().stream().filter(v -> v.targetId == t.id).count());
		assertEquals(View.VISIBLE, row(l, fRow).findViewById(R.id.tripinvite_listitem_btn_hasbeeninvite).getVisibility());
		friends(c, newUser(PW));
		pull(l); // reloads the friends, not another invite
		waitFor(() -> rows(l) == 3);
	}

	@Test
	public void myInvitesAcceptRefuseAndRefresh() {
		Store.User c = newUser(PW), me = newUser(PW);
		Store.Trip t1 = trip(c), t2 = trip(c), t3 = trip(c);
		Store.Comment i1 = invite(me, t1, c), i2 = invite(me, t2, c);
		invite(me, t3, c);
		signIn(me, PW);
		InviteList a = launch(InviteList.class).get(); // as My info and the notification start it
		ListView l = a.findViewById(R.id.friendinvitemanage_listfriend);
		waitFor(() -> rows(l) == 3);
		// Each row is labelled with the trip tab's string, a colon and the trip title.
		assertEquals(str(a, R.string.tab_xincheng) + ":" + t3.title, text(row(l, 0), R.id.invitelist_listitem_sign));
		click(row(l, 2).findViewById(R.id.invitelist_listitem_btn_accept));
		confirm();
		waitFor(() -> rows(l) == 2);
		assertTrue(t1.members.contains(me.id));
		// Both accepting and refusing remove the invite from the store; only accepting adds the
		// user to the trip.
		assertNull(server.store.invites.get(i1.id));
		click(row(l, 1).findViewById(R.id.invitelist_listitem_btn_refuse));
		confirm();
		waitFor(() -> rows(l) == 1);
		assertFalse(t2.members.contains(me.id));
		assertNull(server.store.invites.get(i2.id));
		invite(me, trip(c), c);
		pull(l); // reloads the invites, not another accept
		waitFor(() -> rows(l) == 2);
	}

	@Test
	public void creatorAcceptsAndRefusesApplications() {
		Store.User c = newUser(PW), x = newUser(PW), y = newUser(PW);
		Store.Trip t = trip(c);
		apply(x, t, "let me in");
		apply(y, t, "me too");
		signIn(c, PW);
		ApplyProcessList a = open(ApplyProcessList.class, t);
		ListView l = a.findViewById(R.id.friendinvitemanage_listfriend);
		waitFor(() -> rows(l) == 2);
		assertEquals("me too", text(row(l, 0), R.id.friendinvitemanage_listitem_reason));
		click(row(l, 0).findViewById(R.id.friendinvitemanage_listitem_btn_accept));
		confirm();
		waitFor(() -> rows(l) == 1);
		assertTrue(t.members.contains(y.id));
		click(row(l, 0).findViewById(R.id.friendinvitemanage_listitem_btn_refuse));
		confirm();
		waitFor(() -> rows(l) == 0);
		assertFalse(t.members.contains(x.id));
		assertTrue(server.store.applications.values().stream().noneMatch(v -> v.targetId == t.id));
	}

	@Test
	public void noticesLoadPullAndCreatorDeletes() {
		Store.User c = newUser(PW);
		Store.Trip t = trip(c);
		add(server.store.notices, c, t.id, "meet at 8");
		Store.Comment n2 = add(server.store.notices, c, t.id, "bring water");
		signIn(c, PW);
		PlacardList a = open(PlacardList.class, t);
		ListView l = a.findViewById(R.id.placard_list);
		waitFor(() -> rows(l) == 2);
		assertEquals("bring water", text(row(l, 0), R.id.placardlist_listitem_content));
		add(server.store.notices, c, t.id, "bus at 9");
		pull(l);
		waitFor(() -> rows(l) == 3);
		click(row(l, 1).findViewById(R.id.placardlist_listitem_btn_delete));
		confirm();
		waitFor(() -> rows(l) == 2);
		assertNull(server.store.notices.get(n2.id));
	}

	@Test
	public void tripCommentsMoreDeleteAndWriteWithFace() {
		Store.User c = newUser(PW), m = newUser(PW);
		Store.Trip t = trip(c, m);
		Store.Comment first = add(server.store.tripComments, m, t.id, "first");
		for (int i = 0; i < 20; i++) {
			add(server.store.tripComments, m, t.id, "comment " + i);
		}
		signIn(c, PW);
		TripCommentList a = open(TripCommentList.class, t);
		ListView l = a.findViewById(R.id.commentslist_listComments);
		waitFor(() -> rows(l) == 20);
		click(moreButton(l));
		waitFor(() -> rows(l) == 21);
		assertEquals("first", text(row(l, 20), R.id.commentslist_listitem_content));
		click(row(l, 20).findViewById(R.id.commentslist_listitem_delete));
		confirm();
		waitFor(() -> rows(l) == 20);
		assertNull(server.store.tripComments.get(first.id));

		click(a, R.id.commentslist_comments);
		TripCommentWrite w = Robolectric.buildActivity(TripCommentWrite.class, shadowOf(a).getNextStartedActivity()).setup().get();
		shadowOf(w).setCurrentFocus(w.findViewById(R.id.commentswrite_txt_Content)); // the field has the focus
		type(w, R.id.commentswrite_txt_Content, "nice trip");
		click(w, R.id.commentwrite_img_face);
		android.widget.GridView faces = w.findViewById(R.id.commentwrite_faceGrid);
		// Grid item 1 inserts the face text [鼓掌], which the list then shows as a single ImageSpan.
		faces.performItemClick(null, 1, 0);
		click(w, R.id.common_save);
		waitFor(w::isFinishing);
		pull(l);
		waitFor(() -> text(row(l, 0), R.id.commentslist_listitem_content).equals("nice trip[鼓掌]"));
		assertEquals(c.nickName, text(row(l, 0), R.id.commentslist_listitem_create_name));
		Spanned shown = (Spanned) ((TextView) row(l, 0).findViewById(R.id.commentslist_listitem_content)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length); // the face
	}

	@Test
	public void myTripCommentsLoadAndDelete() {
		Store.User c = newUser(PW), m = newUser(PW);
		Store.Trip mine = trip(c, m), other = trip(m);
		add(server.store.tripComments, m, mine.id, "on my trip");
		add(server.store.tripComments, c, other.id, "elsewhere");
		Store.Comment last = add(server.store.tripComments, m, mine.id, "again");
		signIn(c, PW);
		MyTripCommentsList a = launch(MyTripCommentsList.class).get();
		ListView l = a.findViewById(R.id.mycomments_listcomments);
		waitFor(() -> rows(l) == 2);
		assertEquals(m.nickName, text(row(l, 0), R.id.mycommentslist_listitem_name));
		assertTrue(text(row(l, 0), R.id.mycommentslist_listitem_comefrom).contains(mine.title));
		click(row(l, 0).findViewById(R.id.mycommentslist_listitem_delete));
		confirm();
		waitFor(() -> rows(l) == 1);
		assertNull(server.store.tripComments.get(last.id));
	}

	@Test
	public void aTripsTravelsMorePullOpenAndComments() {
		Store.User c = newUser(PW);
		Store.Trip t = trip(c);
		for (int i = 0; i < 21; i++) {
			Store.Travel v = new Store.Travel();
			v.id = server.store.nextId();
			v.authorId = c.id;
			v.tripId = t.id;
			v.content = "day " + i + " 你好";
			server.store.travels.put(v.id, v);
		}
		add(server.store.tripComments, c, t.id, "about the trip");
		signIn(c, PW);
		TripView a = open(TripView.class, t);
		ListView l = a.findViewById(R.id.tripview_listTravle);
		waitFor(() -> rows(l) == 20);
		assertEquals("day 20 你好", ((Travel) item(l, 0)).getContent());
		click(moreButton(l));
		waitFor(() -> rows(l) == 21);
		pull(l);
		waitFor(() -> rows(l) == 20);
		// The opened TravelView gets the clicked row's `Travel` as a Serializable "travel" extra
		// with the same id.
		l.performItemClick(row(l, 0), 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TravelView.class.getName(), next.getComponent().getClassName());
		assertEquals(((Travel) item(l, 0)).getTravelID(), ((Travel) next.getSerializableExtra("travel")).getTravelID());

		click(a, R.id.tripview_btn_comments);
		TripCommentList cl = Robolectric.buildActivity(TripCommentList.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView cll = cl.findViewById(R.id.commentslist_listComments);
		waitFor(() -> rows(cll) == 1);
		assertEquals("about the trip", text(row(cll, 0), R.id.commentslist_listitem_content));
	}

	@Test
	public void accountAndTripRulesShowTheirMessages() {
		Store.User c = newUser(PW), f = newUser(PW), m = newUser(PW);
		friends(c, f);
		Store.Trip t = trip(c, m, f), full = trip(c);
		// A limit of "1" is already reached by the creator alone, so accepting this invite fails
		// with the trip-full message and m is not added.
		full.limitCount = "1";
		// a member who isn't the creator sees no accept/refuse, delete or kick buttons
		apply(newUser(PW), t, "");
		signIn(m, PW);
		ApplyProcessList ap = open(ApplyProcessList.class, t);
		ListView al = ap.findViewById(R.id.friendinvitemanage_listfriend);
		waitFor(() -> rows(al) == 1);
		assertEquals(View.GONE, row(al, 0).findViewById(R.id.friendinvitemanage_listitem_btn_accept).getVisibility());
		TripMemberList ml = open(TripMemberList.class, t);
		ListView mll = ml.findViewById(R.id.tripmember_listmember);
		waitFor(() -> rows(mll) == 3);
		assertEquals(View.GONE, row(mll, 0).findViewById(R.id.tripmember_listitem_btn_delete).getVisibility());
		// an invite to a full trip is dropped with its message
		invite(m, full, c);
		InviteList il = launch(InviteList.class).get();
		ListView ill = il.findViewById(R.id.friendinvitemanage_listfriend);
		waitFor(() -> rows(ill) == 1);
		click(row(ill, 0).findViewById(R.id.invitelist_listitem_btn_accept));
		confirm();
		waitFor(() -> str(il, R.string.friendinvitemanage_trip_full).equals(toast()));
		assertFalse(full.members.contains(m.id));
		// inviting a friend who is already a member
		signIn(c, PW);
		TripInvite ti = Robolectric.buildActivity(TripInvite.class,
				new Intent(RuntimeEnvironment.getApplication(), TripInvite.class).putExtra("tripOid", String.valueOf(t.id))).setup().get();
		ListView tl = ti.findViewById(R.id.friendinvite_listfriend);
		// f is c's only friend and is already in t, so the one row's invite is answered with the
		// is-member message.
		waitFor(() -> rows(tl) == 1);
		click(row(tl, 0).findViewById(R.id.tripinvite_listitem_btn_addfriend));
		confirm();
		waitFor(() -> str(ti, R.string.tripinvite_ismember).equals(toast()));
		// an account locked meanwhile: following shows the account's message and closes the list
		TripMemberList cl = open(TripMemberList.class, t);
		ListView cll = cl.findViewById(R.id.tripmember_listmember);
		waitFor(() -> rows(cll) == 3);
		// Locking c on the store's side after the list has loaded makes the next follow fail. The
		// screen then shows the locked-account message and finishes; the flag is cleared again
		// afterwards.
		c.locked = true;
		click(row(cll, 1).findViewById(R.id.tripmember_listitem_btn_attention));
		confirm();
		waitFor(cl::isFinishing);
		assertEquals(str(cl, R.string.common_user_islocked), toast());
		c.locked = false;
	}

	/**
	 * The creator is always the first member, followed by the given users in order. Titles are
	 * "trip " plus the id, so each one is distinct.
	 */
	private static Store.Trip trip(Store.User creator, Store.User... members) {
		Store.Trip t = new Store.Trip();
		t.id = server.store.nextId();
		t.creatorId = creator.id;
		t.title = "trip " + t.id;
		t.members.add(creator.id);
		for (Store.User m : members) {
			t.members.add(m.id);
		}
		server.store.trips.put(t.id, t);
		return t;
	}

	/**
	 * Adds a `Comment` record to any of the store's comment-shaped maps (comments, notices,
	 * invites, applications), keyed by a fresh `nextId`.
	 */
	private static Store.Comment add(Map<Long, Store.Comment> to, Store.User author, long target, String text) {
		Store.Comment c = new Store.Comment();
		c.id = server.store.nextId();
		c.authorId = author.id;
		c.targetId = target;
		c.content = text;
		c.sendType = "Android";
		to.put(c.id, c);
		return c;
	}

	/**
	 * The invite's author is the inviting user, `userId` is the invited user, and the target is
	 * the trip.
	 */
	private static Store.Comment invite(Store.User to, Store.Trip t, Store.User by) {
		Store.Comment c = add(server.store.invites, by, t.id, "come along");
		c.userId = to.id;
		return c;
	}

	private static void apply(Store.User u, Store.Trip t, String reason) {
		add(server.store.applications, u, t.id, reason);
	}

	/**
	 * "Friends" means each user follows the other; a one-way follow does not count.
	 */
	private static void friends(Store.User a, Store.User b) {
		a.following.add(b.id);
		b.following.add(a.id);
	}

	/** Opens a trip screen as the trip's page does: the trip in the "trip" extra. */
	private static <T extends Activity> T open(Class<T> cls, Store.Trip t) {
		Trip trip = new Trip();
		trip.setTripOID(t.id);
		trip.setTripName(t.title);
		trip.setCreatUserID(String.valueOf(t.creatorId));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("trip", trip);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Subtracts headers and footers so the "More" footer is not counted as a row; returns 0 before
	 * an adapter is set.
	 */
	private static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static Object item(ListView l, int i) {
		return l.getAdapter().getItem(i + l.getHeaderViewsCount());
	}

	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The "More" button of the list's footer. */
	private static View moreButton(ListView l) {
		// The footer is the adapter's last position, and the button is the third child of the
		// footer's first child, so this depends on the footer layout.
		View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		return ((android.view.ViewGroup) ((android.view.ViewGroup) footer).getChildAt(0)).getChildAt(2);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the dialog click before the caller starts
		// polling.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
