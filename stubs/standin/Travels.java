/*
 * Stand-in back end (see StandInServer): travel notes (issue 6): TravelServ's feed, a user's travels, a travel's page, photos, comments.
 * Photos arrive Base64 in TravelInsert; the bytes are kept and served at PictureUrl, a scaled copy at SmallPictureUrl.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import javax.imageio.ImageIO;

class Travels {
	private final Store store;
	private String defaultAvatar;

	Travels(StandInServer s) {
		store = s.store;
		s.on("TravelServ", "GetTravelInfo", f -> travelList(f, t -> true, false));
		s.on("TravelServ", "GetTravelByUserID", f -> travelList(f, t -> t.authorId == f.num("strUserID", -1), true));
		s.onSignedIn("TravelServ", "GetTravelByID", "LstTravelNest", (f, u) -> {
			Store.Travel t = visible(u, f.num("TravelOid", 0));
			if (t == null) {
				return StandInServer.result("LstTravelNest", 5);
			}
			StandInServer.Xml x = new StandInServer.Xml("LstTravelNest").el("Result", 0).open("MdlTravel");
			synchronized (store) {
				travelXml(x, t, false);
			}
			return x.toString();
		});
		s.onSignedIn("TravelServ", "DelTravelByID", "LstResult", (f, u) -> {
			synchronized (store) {
				Store.Travel t = store.travels.get(f.num("TravelOid", 0));
				if (t == null || t.authorId != u.id) {
					return StandInServer.result("LstResult", 5);
				}
				store.travels.remove(t.id);
				store.travelComments.values().removeIf(c -> c.targetId == t.id);
				u.travelCount--;
			}
			return StandInServer.result("LstResult", 0);
		});
		s.onSignedIn("TravelServ", "FavoriteTravel", "LstResult", (f, u) -> {
			Store.Travel t = visible(u, f.num("TravelOid", 0));
			if (t == null) {
				return StandInServer.result("LstResult", 4);
			}
			if (t.favoredBy.add(u.id)) {
				u.favoriteTravelCount++;
			}
			return StandInServer.result("LstResult", 0);
		});
		s.onSignedIn("TravelServ", "TravelInsert", "LstResult", (f, u) -> {
			if (f.get("content").trim().isEmpty()) {
				return StandInServer.result("LstResult", 4);
			}
			Store.Travel t = new Store.Travel();
			t.authorId = u.id;
			t.content = f.get("content");
			t.mapX = f.get("mapx");
			t.mapY = f.get("mapy");
			t.cityName = f.get("city");
			t.address = f.get("address");
			t.sendType = f.get("sendtype");
			t.shareType = f.get("sharetype").isEmpty() ? "AllShare" : f.get("sharetype");
			String img = f.get("imgbase64").trim();
			if (!img.isEmpty()) {
				byte[] photo = Base64.getMimeDecoder().decode(img);
				t.photoUrl = store.saveFile(photo, "jpg");
				t.smallPhotoUrl = store.saveFile(scaled(photo, 320), "jpg");
			}
			synchronized (store) {
				if (store.trips.containsKey(f.num("tripID", 0))) {
					t.tripId = f.num("tripID", 0);
				}
				t.id = store.nextId();
				store.travels.put(t.id, t);
				u.travelCount++;
			}
			return StandInServer.result("LstResult", 0);
		});
		s.on("TravelServ", "GetCommentsByTravelID", f -> {
			long travel = f.num("TravelOid", 0);
			return commentList(f, c -> c.targetId == travel, false);
		});
		s.on("TravelServ", "GetCommentsByUserID", f -> {
			Store.User u = store.auth(f);
			return commentList(f, c -> {
				Store.Travel t = store.travels.get(c.targetId);
				return t != null && u != null && t.authorId == u.id;
			}, true);
		});
		s.onSignedIn("TravelServ", "AddCommentByTravelID", "LstResult", (f, u) -> {
			if (f.get("Content").trim().isEmpty()) {
				return StandInServer.result("LstResult", 4);
			}
			Store.Travel t = visible(u, f.num("TravelID", 0));
			if (t == null) {
				return StandInServer.result("LstResult", 5);
			}
			store.addComment(store.travelComments, u, t.id, f.get("Content").trim(), f.get("Sendtype"));
			return StandInServer.result("LstResult", 0);
		});
		s.onSignedIn("TravelServ", "DelCommentByCommentID", "LstResult", (f, u) -> {
			synchronized (store) {
				Store.Comment c = store.travelComments.get(f.num("CommentID", 0));
				Store.Travel t = c == null ? null : store.travels.get(c.targetId);
				// the travel's author (CommentsList shows the buttons to that user only) or the comment's
				if (c == null || c.authorId != u.id && (t == null || t.authorId != u.id)) {
					return StandInServer.result("LstResult", 5);
				}
				store.travelComments.remove(c.id);
			}
			return StandInServer.result("LstResult", 0);
		});
	}

	/** The travel if the user may see it: public, the user's own, or shared with friends and the user is one. */
	private Store.Travel visible(Store.User u, long id) {
		synchronized (store) {
			Store.Travel t = store.travels.get(id);
			return t == null || canSee(u, t) ? t : null;
		}
	}

	private boolean canSee(Store.User u, Store.Travel t) {
		Store.User a = store.byId(t.authorId);
		return t.authorId == u.id || t.shareType.equals("AllShare")
				|| t.shareType.equals("FriendsShare") && a != null && store.friends(u, a);
	}

	/** One page, newest first: Flag 1 gives the items older than the cursor, Flag 2 the first page. */
	private <T> List<T> page(StandInServer.Form f, Collection<T> all, String cursor, ToLongFunction<T> id) {
		List<T> out = new ArrayList<>();
		long before = f.num("Flag", 2) == 1 ? f.num(cursor, 0) : Long.MAX_VALUE;
		List<T> list = new ArrayList<>(all);
		for (int i = list.size() - 1; i >= 0 && out.size() < f.num("Pagesize", 20); i--) {
			if (id.applyAsLong(list.get(i)) < before) {
				out.add(list.get(i));
			}
		}
		return out;
	}

	private String travelList(StandInServer.Form f, Predicate<Store.Travel> which, boolean b64) {
		Store.User u = store.auth(f);
		if (u == null) {
			return StandInServer.result("LstTravelNest", store.check(f));
		}
		StandInServer.Xml x = new StandInServer.Xml("LstTravelNest").el("Result", 0).open("MdlTravel");
		synchronized (store) {
			List<Store.Travel> all = new ArrayList<>();
			for (Store.Travel t : store.travels.values()) {
				if (which.test(t) && canSee(u, t)) {
					all.add(t);
				}
			}
			for (Store.Travel t : page(f, all, "TravelOid", t -> t.id)) {
				travelXml(x, t, b64);
			}
		}
		return x.toString();
	}

	private void travelXml(StandInServer.Xml x, Store.Travel t, boolean b64) {
		Store.User a = store.byId(t.authorId);
		Store.Trip trip = store.trips.get(t.tripId);
		long comments = store.travelComments.values().stream().filter(c -> c.targetId == t.id).count();
		x.open("LstTravel").el("TravelID", t.id).el("CreateUserID", t.authorId).el("CreateUserNickName", a == null ? "" : a.nickName)
				.el("UserImgUrl", avatar(a)).el("CreateTime", time(t.created)).el("Content", b64 ? gb(t.content) : t.content)
				.el("MapX", t.mapX).el("MapY", t.mapY).el("TripID", trip == null ? 0 : t.tripId)
				.el("TripName", trip == null ? "" : b64 ? gb(trip.title) : trip.title).el("CityName", t.cityName)
				.el("Address", t.address).el("SendType", t.sendType).el("IfPicture", !t.photoUrl.isEmpty())
				.el("PictureUrl", t.photoUrl).el("SmallPictureUrl", t.smallPhotoUrl).el("Comments", comments)
				.el("ShareTypeCode", t.shareType).close();
	}

	private String commentList(StandInServer.Form f, Predicate<Store.Comment> which, boolean travelContent) {
		Store.User u = store.auth(f);
		if (u == null) {
			return StandInServer.result("LstTravelCommentsNest", store.check(f));
		}
		StandInServer.Xml x = new StandInServer.Xml("LstTravelCommentsNest").el("Result", 0).open("LstComment");
		synchronized (store) {
			List<Store.Comment> all = new ArrayList<>();
			for (Store.Comment c : store.travelComments.values()) {
				if (which.test(c)) {
					all.add(c);
				}
			}
			for (Store.Comment c : page(f, all, "CommentsID", c -> c.id)) {
				Store.User a = store.byId(c.authorId);
				x.open("LstTravelComments").el("CommentID", c.id).el("TravelID", c.targetId).el("Content", c.content)
						.el("SendType", c.sendType).el("CreateUserNickName", a == null ? "" : a.nickName)
						.el("CreateTime", time(c.created)).el("CreateUserID", c.authorId).el("UserImgUrl", avatar(a))
						.el("UserLoginID", a == null ? "" : a.loginName);
				if (travelContent) {
					x.el("TravelContent", store.travels.get(c.targetId).content);
				}
				x.close();
			}
		}
		return x.toString();
	}

	static String time(java.util.Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** GetTravelByUserID's texts: Base64 of the GB2312 bytes, as its parser decodes them. */
	private static String gb(String s) {
		return s.isEmpty() ? "" : Base64.getEncoder().encodeToString(s.getBytes(Charset.forName("GB2312")));
	}

	/** The user's picture, or a plain one this stand-in serves: the app needs a URL for every avatar. */
	private String avatar(Store.User a) {
		if (a != null && !a.imgPath.isEmpty()) {
			return a.imgPath;
		}
		synchronized (store) {
			if (defaultAvatar == null) {
				defaultAvatar = store.saveFile(scaled(null, 48), "png");
			}
			return defaultAvatar;
		}
	}

	/** The photo scaled to at most max pixels wide (as JPEG), or a plain square when photo is null; unreadable bytes stay as sent. */
	private static byte[] scaled(byte[] photo, int max) {
		try {
			BufferedImage src = photo == null ? new BufferedImage(max, max, BufferedImage.TYPE_INT_RGB)
					: ImageIO.read(new java.io.ByteArrayInputStream(photo));
			if (src == null || photo != null && src.getWidth() <= max) {
				return photo;
			}
			int w = Math.min(max, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			out.getGraphics().drawImage(src.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(out, photo == null ? "png" : "jpg", b);
			return b.toByteArray();
		} catch (Exception e) {
			return photo;
		}
	}
}
