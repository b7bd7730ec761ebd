/*
 * Drives the travel-note screens under Robolectric against an in-process server whose `Store` maps
 * are seeded directly and then checked after each UI action. Each test seeds users, trips, travels
 * or comments with the static helpers, signs in, launches an activity and polls with `waitFor`
 * until the asynchronous load shows up in the list. List rows are read through the wrapped
 * adapter, so indexes count data rows only. A screen that the one under test starts is taken from
 * its next started Intent, checked for class, and then built from that Intent by `open`. The
 * helpers here hold `server.store`'s monitor while they write to or read from its maps.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldetix.interfaces.TripSite;
import com.valvivo.istrip2.util.MyDbAdapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

public class TravelsTest extends AppTestBase {
	/**
	 * Picking grid item 0 in the face picker appends this name to the text, so expected contents
	 * are built as text plus `FACE`.
	 */
	private static final String FACE = TripSite.faceNames[0];

	@Test
	public void feedIsLoadedPagedPulledCachedAndOpensTravelAndWriter() {
		Store.User a = newUser("pw"), me = newUser("pw");
		for (int i = 1; i <= 21; i++) {
			travel(a, "游记" + i + FACE, "AllShare");
		}
		signIn(me, "pw");
		TravelList l = launch(TravelList.class).get();
		ListView list = l.findViewById(R.id.travellist_listTravle);
		waitFor(() -> count(list) == 20);
		assertEquals("游记21" + FACE, text(list, 0, R.id.travellist_listitem_trave_content));
		more(list);
		waitFor(() -> count(list) > 20);
		assertEquals("游记1" + FACE, text(list, 20, R.id.travellist_listitem_trave_content));
		travel(a, "新的", "AllShare");
		pull(list);
		waitFor(() -> count(list) == 20 && "新的".equals(text(list, 0, R.id.travellist_listitem_trave_content)));
		// Click positions count one ahead of data rows, as in `openNewest`: after the pull,
		// position 1 is 新的, so position 2 opens 游记21.
		list.performItemClick(null, 2, 2);
		TravelView v = open(l, TravelView.class);
		assertEquals("游记21" + FACE, shown(v, R.id.travelview_txt_view));
		click(l, R.id.btnWrite);
		assertEquals(TravelWrite.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		// a second start shows the stored first page; refresh asks again
		travel(a, "后来的", "AllShare");
		// 后来的 was added before this launch, yet row 0 is still 新的, which was the top of the last
		// page loaded.
		TravelList again = launch(TravelList.class).get();
		ListView list2 = again.findViewById(R.id.travellist_listTravle);
		assertEquals("新的", text(list2, 0, R.id.travellist_listitem_trave_content));
		click(again, R.id.travellist_btn_Refresh);
		waitFor(() -> "后来的".equals(text(list2, 0, R.id.travellist_listitem_trave_content)));
	}

	@Test
	public void usersTravelsAreLoadedPagedPulledAndOpen() {
		Store.User a = newUser("pw"), me = newUser("pw");
		Store.Trip trip = trip(a, "杭州三日游");
		for (int i = 1; i <= 21; i++) {
			travel(a, "第" + i + "篇", "AllShare").tripId = trip.id;
		}
		signIn(me, "pw");
		TravelListByUserID l = Robolectric.buildActivity(TravelListByUserID.class, new Intent(RuntimeEnvironment.getApplication(),
				TravelListByUserID.class).putExtra("userID", String.valueOf(a.id)).putExtra("nickName", a.nickName)).setup().get();
		ListView list = l.findViewById(R.id.travellist_listTravle);
		waitFor(() -> count(list) == 20);
		assertEquals("第21篇", text(list, 0, R.id.travellist_listitem_trave_content));
		assertTrue(text(list, 0, R.id.travellist_listitem_trip).endsWith("杭州三日游"));
		more(list);
		waitFor(() -> count(list) == 21);
		travel(a, "第22篇", "AllShare");
		pull(list);
		waitFor(() -> "第22篇".equals(text(list, 0, R.id.travellist_listitem_trave_content)));
		// 22 travels now exist, but the refresh keeps only one page of 20.
		assertEquals(20, count(list));
		list.performItemClick(null, 1, 1);
		assertEquals("第22篇", shown(open(l, TravelView.class), R.id.travelview_txt_view));
	}

	@Test
	public void travelPageShowsTextPhotoAndRefreshesOpensProfileAndZoom() throws Exception {
		Store.User a = newUser("pw");
		Store.Travel t = travel(a, "西湖[微笑]", "AllShare");
		t.address = "浙江省杭州市西湖区";
		t.tripId = trip(a, "江南行").id;
		t.photoUrl = server.store.saveFile(jpeg(800, 600), "jpg");
		t.smallPhotoUrl = server.store.saveFile(jpeg(320, 240), "jpg");
		signIn(a, "pw");
		TravelView v = openNewest();
		assertTrue(shown(v, R.id.travelview_txt_address).endsWith("浙江省杭州市西湖区"));
		assertTrue(shown(v, R.id.travelview_txt_tripname).endsWith("江南行"));
		ImageView photo = v.findViewById(R.id.trivelview_img_photo);
		waitFor(() -> photo.getDrawable() != null);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// Editing the stored travel directly shows that the refresh button fetches the content
		// again instead of reusing the Intent's copy.
		t.content = "改过了";
		click(v, R.id.travelview_refresh);
		waitFor(() -> "改过了".equals(shown(v, R.id.travelview_txt_view)));
		click(v, R.id.travelview_imgview_logo);
		assertEquals(String.valueOf(a.id), shadowOf(v).getNextStartedActivity().getStringExtra("userID"));
		photo.performClick();
		// Storage is marked mounted before the zoom screen is created, because the download later
		// in this test expects the success toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageZoom z = open(v, ImageZoom.class);
		waitFor(() -> ((ImageView) z.findViewById(R.id.imagezoom_imagzoom_pic)).getDrawable() != null);
		ViewGroup zoom = z.findViewById(R.id.imagezoom_zoomCtrl);
		// The zoom buttons are found by their resource entry names, since their ids are not ids
		// from the app's R class.
		View in = null, out = null;
		for (int i = 0; i < zoom.getChildCount(); i++) {
			String name = z.getResources().getResourceEntryName(zoom.getChildAt(i).getId());
			in = name.equals("zoomIn") ? zoom.getChildAt(i) : in;
			out = name.equals("zoomOut") ? zoom.getChildAt(i) : out;
		}
		// At the starting scale, zoom-out is disabled; one zoom-in enables it.
		assertFalse(out.isEnabled());
		in.performClick();
		assertTrue(out.isEnabled());
		click(z, R.id.imagezoom_btn_down);
		assertEquals(str(z, R.string.common_op_successful), toast());
		click(z, R.id.imagezoom_btn_return);
		assertTrue(z.isFinishing());
	}

	@Test
	public void writingATravelSendsTextFacesPhotoAddressAndChosenTrip() throws Exception {
		Store.User me = newUser("pw");
		Store.Trip trip = trip(me, "三亚之旅");
		signIn(me, "pw");
		ActivityController<TravelWrite> c = Robolectric.buildActivity(TravelWrite.class);
		// The LocationManager is taken from the not-yet-created activity so that GPS is enabled
		// before `onCreate` looks for providers.
		LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TravelWrite w = c.setup().get();
		// the photo menu opens first: take a picture
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		takePhoto(w);
		// A GPS fix at 30.27, 120.16 with the current time; the location field is expected to
		// resolve it to 杭州, and `mapX` later stores the latitude as "30.27".
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		waitFor(() -> shown(w, R.id.travelwrite_edit_location).contains("杭州"));
		// ChooseTrip sets the current trip in the account store, then returns
		click(w, R.id.travelwrite_btn_trip);
		Intent choose = shadowOf(w).getNextStartedActivity();
		assertEquals(ChooseTrip.class.getName(), choose.getComponent().getClassName());
		// Before the result is delivered, the activity is paused and stopped, the current trip is
		// written through `MyDbAdapter`, and the activity is restarted. It then receives RESULT_OK
		// and resumes, which reproduces the order in which the writer would meet a returning
		// chooser.
		c.pause().stop();
		MyDbAdapter db = new MyDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.updateCurrentTrip(String.valueOf(trip.id), trip.title);
		db.close();
		c.restart();
		shadowOf(w).receiveResult(choose, Activity.RESULT_OK, null);
		c.resume();
		assertEquals("三亚之旅", shown(w, R.id.travelwrite_edit_trip));
		type(w, R.id.travelwrite_edit_Content, "海边");
		face(w, R.id.travelwrite_edit_Content, R.id.travelwrite_img_face, R.id.travelwrite_faceGrid);
		// Tapping the privacy option makes the travel private, so it is sent with shareType
		// "NoShare".
		click(w, R.id.travelwrite_opt_privacy);
		click(w, R.id.travelwrite_btn_send);
		waitFor(w::isFinishing);
		assertEquals(str(w, R.string.travelwrite_sucessful), toast());
		Store.Travel t = newestOf(me);
		assertEquals("海边" + FACE, t.content);
		assertEquals(trip.id, t.tripId);
		assertEquals("杭州", t.cityName);
		assertEquals("30.27", t.mapX);
		assertEquals("NoShare", t.shareType);
		assertShowsWithPhoto(t);
	}

	@Test
	public void writerTakesAPictureFromTheGallery() throws Exception {
		Store.User me = newUser("pw");
		signIn(me, "pw");
		TravelWrite w = launch(TravelWrite.class).get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File f = new File(w.getCacheDir(), "pick.jpg");
		Files.write(f.toPath(), jpeg(640, 480));
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		type(w, R.id.travelwrite_edit_Content, "相册");
		click(w, R.id.travelwrite_btn_send);
		waitFor(w::isFinishing);
		assertShowsWithPhoto(newestOf(me));
	}

	@Test
	public void photoTabSendsCameraPictureWithTheCurrentTrip() throws Exception {
		Store.User me = newUser("pw");
		Store.Trip trip = trip(me, "云南");
		me.currTripOid = String.valueOf(trip.id);
		me.currTripName = trip.title;
		signIn(me, "pw");
		TravelWriteByTab w = launch(TravelWriteByTab.class).get();
		// The tab writer starts the camera as soon as it is launched, so the first started Intent
		// is already the capture request.
		takePhoto(w);
		type(w, R.id.travelwrite_edit_Content, "洱海");
		click(w, R.id.travelwrite_btn_Photo); // a second photo, cancelled, keeps the entry
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(w.isFinishing());
		click(w, R.id.travelwrite_btn_send);
		waitFor(w::isFinishing);
		Store.Travel t = newestOf(me);
		assertEquals("洱海", t.content);
		assertEquals(trip.id, t.tripId);
		assertShowsWithPhoto(t);
	}

	@Test
	public void travelCommentsAreListedPagedDeletedByTheAuthorAndWritten() {
		Store.User a = newUser("pw"), b = newUser("pw");
		Store.Travel t = travel(a, "看日出", "AllShare");
		for (int i = 1; i <= 21; i++) {
			comment(b, t, "评论" + i);
		}
		signIn(a, "pw");
		TravelView v = openNewest();
		assertEquals(str(v, R.string.common_msg) + "(21)", shown(v, R.id.travelview_btn_viewcomments));
		click(v, R.id.travelview_btn_viewcomments);
		CommentsList cl = open(v, CommentsList.class);
		ListView list = cl.findViewById(R.id.commentslist_listComments);
		waitFor(() -> count(list) == 20);
		assertEquals("评论21", text(list, 0, R.id.commentslist_listitem_content));
		more(list);
		waitFor(() -> count(list) == 21);
		pull(list);
		waitFor(() -> count(list) == 20);
		row(list, 0).findViewById(R.id.commentslist_listitem_delete).performClick();
		confirm();
		waitFor(() -> count(list) == 19);
		// 21 stored comments, less the one deleted, leaves 20 in the store, even though the list
		// shows 19 rows of its 20-row page.
		assertEquals(20, comments(t));
		click(v, R.id.tvWriteMsg);
		CommentsWrite w = open(v, CommentsWrite.class);
		type(w, R.id.commentswrite_txt_Content, "真美");
		face(w, R.id.commentswrite_txt_Content, R.id.commentwrite_img_face, R.id.commentwrite_faceGrid);
		click(w, R.id.common_save);
		waitFor(w::isFinishing);
		assertEquals(str(w, R.string.comments_write_successful), toast());
		pull(list);
		waitFor(() -> ("真美" + FACE).equals(text(list, 0, R.id.commentslist_listitem_content)));
	}

	@Test
	public void myTravelsCommentsAreListedAndDeleted() {
		Store.User a = newUser("pw"), b = newUser("pw");
		Store.Travel t = travel(a, "古镇", "AllShare");
		comment(b, t, "好看");
		comment(a, travel(b, "别人的", "AllShare"), "不是我的游记");
		signIn(a, "pw");
		MyTravelCommentsList m = launch(MyTravelCommentsList.class).get();
		ListView list = m.findViewById(R.id.mycomments_listcomments);
		waitFor(() -> count(list) == 1);
		assertEquals("好看", text(list, 0, R.id.mycommentslist_listitem_content));
		assertTrue(text(list, 0, R.id.mycommentslist_listitem_comefrom).endsWith("古镇"));
		row(list, 0).findViewById(R.id.mycommentslist_listitem_delete).performClick();
		confirm();
		waitFor(() -> count(list) == 0);
		assertEquals(0, comments(t));
	}

	@Test
	public void privacyDeletingAndFavouritingFollowTheRules() {
		Store.User a = newUser("pw"), b = newUser("pw");
		Store.Travel pub = travel(a, "公开", "AllShare");
		travel(a, "私密", "NoShare");
		signIn(b, "pw");
		// someone else's private travel is in neither list; only the author may delete
		TravelView v = openNewest();
		assertEquals("公开", shown(v, R.id.travelview_txt_view));
		click(v, R.id.travelview_delete);
		confirm();
		waitFor(v::isFinishing);
		assertEquals(str(v, R.string.travelview_delete_failed), toast());
		// A refused delete finishes the page with the failure toast and leaves the travel in the
		// store.
		assertTrue(server.store.travels.containsKey(pub.id));
		TravelView fav = openNewest();
		click(fav, R.id.travelview_btn_favorite);
		waitFor(fav::isFinishing);
		assertEquals(str(fav, R.string.travelview_favorite_successful), toast());
		assertEquals(1, b.favoriteTravelCount);
		// b has written no travels, so this list reports that with a toast rather than showing
		// rows.
		TravelListByUserID none = Robolectric.buildActivity(TravelListByUserID.class, new Intent(RuntimeEnvironment.getApplication(),
				TravelListByUserID.class).putExtra("userID", String.valueOf(b.id))).setup().get();
		waitFor(() -> str(none, R.string.common_user_notravel).equals(toast()));
		// the author deletes it; its page then reports it gone
		signIn(a, "pw");
		TravelView own = openNewest();
		assertEquals("私密", shown(own, R.id.travelview_txt_view));
		// A second page is opened on the same travel before the delete. Refreshing it afterwards
		// shows how a page reacts when its travel has been removed.
		TravelView stale = openNewest();
		click(own, R.id.travelview_delete);
		confirm();
		waitFor(own::isFinishing);
		assertEquals(str(own, R.string.travelview_delete_sucessful), toast());
		click(stale, R.id.travelview_btn_refresh_top);
		waitFor(stale::isFinishing);
		assertTrue(ShadowToast.showedToast(str(stale, R.string.travellist_delete)));
	}

	/**
	 * Ids come from `nextId` under the store lock, so travels added later get larger ids than
	 * earlier ones.
	 */
	private static Store.Travel travel(Store.User a, String text, String share) {
		Store.Travel t = new Store.Travel();
		t.authorId = a.id;
		t.content = text;
		t.shareType = share;
		t.sendType = "Android";
		synchronized (server.store) {
			t.id = server.store.nextId();
			server.store.travels.put(t.id, t);
		}
		return t;
	}

	private static Store.Trip trip(Store.User u, String title) {
		Store.Trip t = new Store.Trip();
		t.creatorId = u.id;
		t.title = title;
		synchronized (server.store) {
			t.id = server.store.nextId();
			server.store.trips.put(t.id, t);
		}
		return t;
	}

	private static void comment(Store.User u, Store.Travel t, String text) {
		Store.Comment c = new Store.Comment();
		c.authorId = u.id;
		c.targetId = t.id;
		c.content = text;
		synchronized (server.store) {
			c.id = server.store.nextId();
			server.store.travelComments.put(c.id, c);
		}
	}

	/**
	 * Counts comments whose target is the given travel, reading the store under its lock.
	 */
	private static long comments(Store.Travel t) {
		synchronized (server.store) {
			return server.store.travelComments.values().stream().filter(c -> c.targetId == t.id).count();
		}
	}

	/**
	 * Takes the last matching travel in the iteration order of `travels`; `get()` throws
	 * NoSuchElementException if the user has none.
	 */
	private static Store.Travel newestOf(Store.User u) {
		synchronized (server.store) {
			return server.store.travels.values().stream().filter(t -> t.authorId == u.id).reduce((x, y) -> y).get();
		}
	}

	/**
	 * Encodes a blank RGB image of the given size as JPEG. Only the size varies; the bytes just
	 * need to decode as an image.
	 */
	private static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", b);
		return b.toByteArray();
	}

	/** The camera writes its picture where the app asked, and reports success. */
	private static void takePhoto(Activity w) throws Exception {
		Intent cam = shadowOf(w).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), jpeg(1200, 900));
		shadowOf(w).receiveResult(cam, Activity.RESULT_OK, null);
	}

	/** The stand-in kept a readable photo, and the feed's newest row opens a page showing it. */
	private static void assertShowsWithPhoto(Store.Travel t) throws Exception {
		String path = t.photoUrl.substring(server.url().length());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(server.store.file(path))));
		TravelView v = openNewest();
		assertEquals(t.content, shown(v, R.id.travelview_txt_view));
		waitFor(() -> ((ImageView) v.findViewById(R.id.trivelview_img_photo)).getDrawable() != null);
	}

	/** In the text box (the focus stays where the user typed), a face from the grid. */
	private static void face(Activity a, int text, int button, int grid) {
		View box = a.findViewById(text);
		box.requestFocus();
		shadowOf(a).setCurrentFocus(box); // Robolectric's Activity keeps its own focus record
		click(a, button);
		((GridView) a.findViewById(grid)).performItemClick(null, 0, 0);
	}

	/**
	 * Launches a fresh feed each time, waits for the first row, and clicks position 1, which opens
	 * the top data row.
	 */
	private static TravelView openNewest() {
		TravelList l = launch(TravelList.class).get();
		ListView list = l.findViewById(R.id.travellist_listTravle);
		waitFor(() -> count(list) > 0);
		list.performItemClick(null, 1, 1);
		return open(l, TravelView.class);
	}

	/**
	 * Consumes the next started Intent and fails with both class names if navigation went to a
	 * different screen. It then builds and sets up the target from that same Intent, so its extras
	 * reach the new activity.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Presses the positive button of the most recent dialog, so it must be called right after the
	 * action that shows the confirmation.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Unwraps a `HeaderViewListAdapter` so that counts and positions leave out header and footer
	 * views such as the "more" footer.
	 */
	private static ListAdapter rows(ListView l) {
		ListAdapter a = l.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Returns 0 until an adapter is set, so `waitFor` can poll before the first load has finished.
	 */
	private static int count(ListView l) {
		return rows(l) == null ? 0 : rows(l).getCount();
	}

	/**
	 * Builds a new row view for data index `i` with no view to reuse, reflecting the adapter's
	 * current data.
	 */
	private static View row(ListView l, int i) {
		return rows(l).getView(i, null, l);
	}

	private static String text(ListView l, int i, int id) {
		return ((TextView) row(l, i).findViewById(id)).getText().toString();
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
