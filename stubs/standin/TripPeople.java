/*
 * Stand-in back end (see StandInServer): a trip's people and talk (issue 5), all TripServ:
 * members (GetMemberList, KickOutFromTrip), invites (GetInviteFriendsList, InviteAdd, InviteList,
 * InviteManageByID), applications (ApplyList, ApplyManageByID), notices (GetNoticeList,
 * DelNoticeByID), trip comments (GetCommentsByTripID, AddCommentByTripID, DelCommentByCommentID,
 * GetTripCommentsByUserID) and a trip's travels (GetTravelInfoByTripID). Everything is read from
 * and written to the shared Store; an accepted invite or application makes a member.
 */
package standin;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import standin.StandInServer.Form;
import standin.StandInServer.Xml;

class TripPeople {
	private final Store store;

	TripPeople(StandInServer s) {
		store = s.store;
		// the trip's members in joining order; JoinOID is the last member's OID (its user id)
		on(s, "GetMemberList", "LstUserNest", (f, u) -> {
			Store.Trip t = store.trips.get(f.num("TripOid", -1));
			if (t == null) {
				return StandInServer.result("LstUserNest", 4);
			}
			List<Long> ids = new ArrayList<>(t.members);
			int at = ids.indexOf(f.num("JoinOID", 0));
			int from = f.num("Flag", 2) != 1 ? 0 : at < 0 ? ids.size() : at + 1;
			Xml x = new Xml("LstUserNest").el("Result", 0).open("LlstUser");
			for (Long id : ids.subList(from, Math.min(ids.size(), from + (int) f.num("Pagesize", 20)))) {
				Store.User m = store.byId(id);
				x.open("LstWebUser");
				store.userXml(x, m, "0", u.following.contains(id) ? "0" : "1");
				x.el("OID", id).close();
			}
			return x.toString();
		});
		// 0 removed, 4 no such trip or member, 5 not the creator, 6 the creator himself
		on(s, "KickOutFromTrip", "LstResult", (f, u) -> {
			Store.Trip t = store.trips.get(f.num("TripOid", -1));
			long out = f.num("OutUserID", -1);
			int r = t == null ? 4 : t.creatorId != u.id ? 5 : out == t.creatorId ? 6 : t.members.remove(out) ? 0 : 4;
			return StandInServer.result("LstResult", r);
		});
		// the caller's friends, IfInvite "0" when already invited to the trip
		on(s, "GetInviteFriendsList", "LstFriendsNest", (f, u) -> {
			long trip = f.num("TripOID", -1);
			List<Store.User> friends = new ArrayList<>();
			for (Store.User o : store.users.values()) {
				if (o != u && store.friends(u, o)) {
					friends.add(o);
				}
			}
			Xml x = new Xml("LstFriendsNest").el("Result", 0).open("MdlFriend");
			for (Store.User o : page(friends, f, "ReferenceID", o -> o.id)) {
				x.open("LstFriends").el("FriendID", o.id).el("FriendRefenceID", o.id).el("NickName", o.nickName)
						.el("CityName", o.cityName).el("Sign", o.sign).el("UserImgPath", o.imgPath)
						.el("TripNum", o.tripCount).el("TravelNum", o.travelCount).el("IfFriend", 0)
						.el("IfInvite", invite(trip, o.id) != null ? "0" : "1").close();
			}
			return x.toString();
		});
		// 0 invited, 4 already invited, 5 already a member, 6 no such trip or user
		on(s, "InviteAdd", "LstResult", (f, u) -> {
			Store.Trip t = store.trips.get(f.num("TripOID", -1));
			Store.User o = store.byId(f.num("InviteUserOID", -1));
			if (t == null || o == null) {
				return StandInServer.result("LstResult", 6);
			}
			if (t.members.contains(o.id) || invite(t.id, o.id) != null) {
				return StandInServer.result("LstResult", t.members.contains(o.id) ? 5 : 4);
			}
			Store.Comment c = store.addComment(store.invites, u, t.id, f.get("Reson"), "");
			c.userId = o.id;
			return StandInServer.result("LstResult", 0);
		});
		// the invites the caller received, newest first
		on(s, "InviteList", "LstInviteUserNest", (f, u) -> {
			Xml x = new Xml("LstInviteUserNest").el("Result", 0).open("LstUser");
			for (Store.Comment c : newest(store.invites.values(), c -> c.userId == u.id)) {
				joinXml(x.open("LstInviteUser"), c, store.byId(c.authorId), "INVITETIME").close();
			}
			return x.toString();
		});
		// Flag 0 accept, 1 refuse: 0 done, 4 trip gone, 5 no such invite, 8 trip full
		on(s, "InviteManageByID", "LstResult", (f, u) -> {
			Store.Comment c = store.invites.get(f.num("InviteOid", -1));
			if (c == null || c.userId != u.id) {
				return StandInServer.result("LstResult", 5);
			}
			return StandInServer.result("LstResult", join(store.invites, c, u.id, f.num("Flag", 1) == 0, 8));
		});
		// the trip's applications, newest first
		on(s, "ApplyList", "LstApplyUserNest", (f, u) -> {
			long trip = f.num("TripOid", -1);
			Xml x = new Xml("LstApplyUserNest").el("Result", 0).open("LstUser");
			for (Store.Comment c : newest(store.applications.values(), c -> c.targetId == trip)) {
				joinXml(x.open("LstApplyUser"), c, store.byId(c.authorId), "JOINTIME").close();
			}
			return x.toString();
		});
		// Flag 0 accept, 1 refuse (creator only): 0 done, 4 trip gone, 5 not the creator, 6 failed
		on(s, "ApplyManageByID", "LstResult", (f, u) -> {
			Store.Comment c = store.applications.get(f.num("ApplyOID", -1));
			Store.Trip t = c == null ? null : store.trips.get(c.targetId);
			if (t != null && t.creatorId != u.id) {
				return StandInServer.result("LstResult", 5);
			}
			int r = c == null ? 6 : join(store.applications, c, c.authorId, f.num("Flag", 1) == 0, 6);
			return StandInServer.result("LstResult", r);
		});
		on(s, "GetNoticeList", "LstNoticeNest", (f, u) -> {
			long trip = f.num("TripOid", -1);
			if (!store.trips.containsKey(trip)) {
				return StandInServer.result("LstNoticeNest", 4);
			}
			Xml x = new Xml("LstNoticeNest").el("Result", 0).open("LstNotices");
			for (Store.Comment c : page(newest(store.notices.values(), c -> c.targetId == trip), f, "NoticeID", c -> c.id)) {
				x.open("LstNotice").el("NOTICEID", c.id).el("TRIPOID", c.targetId).el("CONTENT", c.content)
						.el("CREATEUSERID", c.authorId).el("NICKNAME", store.byId(c.authorId).nickName)
						.el("CREATETIME", time(c.created)).close();
			}
			return x.toString();
		});
		// 0 deleted, 4 no such notice or not the trip's creator
		on(s, "DelNoticeByID", "LstResult", (f, u) -> {
			Store.Comment c = store.notices.get(f.num("NoticeID", -1));
			boolean may = c != null && (c.authorId == u.id || isCreator(u, c.targetId));
			return StandInServer.result("LstResult", may && store.notices.remove(c.id) != null ? 0 : 4);
		});
		on(s, "GetCommentsByTripID", "LstTripCommentsNest", (f, u) -> {
			long trip = f.num("TripOid", -1);
			if (!store.trips.containsKey(trip)) {
				return StandInServer.result("LstTripCommentsNest", 4);
			}
			return comments(page(newest(store.tripComments.values(), c -> c.targetId == trip), f, "CommentOid", c -> c.id), false);
		});
		// the comments on the caller's trips
		on(s, "GetTripCommentsByUserID", "LstTripCommentsNest", (f, u) -> comments(
				page(newest(store.tripComments.values(), c -> isCreator(u, c.targetId)), f, "CommentOid", c -> c.id), true));
		// 0 written, 4 no such trip, 5 empty
		on(s, "AddCommentByTripID", "LstResult", (f, u) -> {
			Store.Trip t = store.trips.get(f.num("TripOid", -1));
			String text = f.get("Content").trim();
			if (t == null || text.isEmpty()) {
				return StandInServer.result("LstResult", t == null ? 4 : 5);
			}
			store.addComment(store.tripComments, u, t.id, text, f.get("Sendtype"));
			return StandInServer.result("LstResult", 0);
		});
		// 0 deleted, 5 no such comment or neither its author nor the trip's creator
		on(s, "DelCommentByCommentID", "LstResult", (f, u) -> {
			Store.Comment c = store.tripComments.get(f.num("CommentOid", -1));
			boolean may = c != null && (c.authorId == u.id || isCreator(u, c.targetId));
			return StandInServer.result("LstResult", may && store.tripComments.remove(c.id) != null ? 0 : 5);
		});
		// the travels posted in a trip, newest first; Content is Base64 of the GB2312 text
		on(s, "GetTravelInfoByTripID", "LstTravelNest", (f, u) -> {
			Store.Trip t = store.trips.get(f.num("TripOid", -1));
			if (t == null) {
				return StandInServer.result("LstTravelNest", 4);
			}
			Xml x = new Xml("LstTravelNest").el("Result", 0).open("MdlTravel");
			for (Store.Travel v : page(newest(store.travels.values(), v -> v.tripId == t.id), f, "TravelOid", v -> v.id)) {
				Store.User a = store.byId(v.authorId);
				long comments = store.travelComments.values().stream().filter(c -> c.targetId == v.id).count();
				x.open("LstTravel").el("TravelID", v.id).el("CreateUserID", v.authorId).el("CreateUserNickName", a.nickName)
						.el("UserImgUrl", a.imgPath).el("CreateTime", time(v.created))
						.el("Content", Base64.getEncoder().encodeToString(v.content.getBytes(Charset.forName("GB2312"))))
						.el("MapX", v.mapX).el("MapY", v.mapY).el("TripID", t.id).el("TripName", t.title)
						.el("CityName", v.cityName).el("Address", v.address).el("SendType", v.sendType)
						.el("IfPicture", !v.photoUrl.isEmpty()).el("PictureUrl", v.photoUrl).el("Comments", comments)
						.el("SmallPictureUrl", v.smallPhotoUrl).el("ShareTypeCode", v.shareType).close();
			}
			return x.toString();
		});
	}

	/** Registers a TripServ method for signed-in callers, run under the store's lock. */
	private void on(StandInServer s, String name, String root, StandInServer.SignedIn m) {
		s.onSignedIn("TripServ", name, root, (f, u) -> {
			synchronized (store) {
				return m.call(f, u);
			}
		});
	}

	private static <T> List<T> newest(Collection<T> all, Predicate<T> which) {
		List<T> list = new ArrayList<>();
		for (T x : all) {
			if (which.test(x)) {
				list.add(0, x);
			}
		}
		return list;
	}

	/** One page in the list's order by descending id: Flag=1 goes on below the reference id. */
	private static <T> List<T> page(List<T> all, Form f, String refField, ToLongFunction<T> id) {
		all.sort(Comparator.comparingLong(id).reversed());
		long ref = f.num("Flag", 2) == 1 ? f.num(refField, 0) : Long.MAX_VALUE;
		List<T> out = new ArrayList<>();
		for (T x : all) {
			if (id.applyAsLong(x) < ref && out.size() < f.num("Pagesize", 20)) {
				out.add(x);
			}
		}
		return out;
	}

	private Store.Comment invite(long trip, long user) {
		for (Store.Comment c : store.invites.values()) {
			if (c.targetId == trip && c.userId == user) {
				return c;
			}
		}
		return null;
	}

	/** Settles an invite or application: accepted, the user becomes a member unless the trip is full. */
	private int join(java.util.Map<Long, Store.Comment> from, Store.Comment c, long user, boolean accept, int full) {
		Store.Trip t = store.trips.get(c.targetId);
		if (t == null) {
			from.remove(c.id);
			return 4;
		}
		if (accept) {
			int limit;
			try {
				limit = Integer.parseInt(t.limitCount.trim());
			} catch (NumberFormatException e) {
				limit = 0;
			}
			if (limit > 0 && t.members.size() >= limit) {
				return full;
			}
			t.members.add(user);
		}
		from.remove(c.id);
		return 0;
	}

	private boolean isCreator(Store.User u, long trip) {
		Store.Trip t = store.trips.get(trip);
		return t != null && t.creatorId == u.id;
	}

	/** An invite's or application's fields: the user is the inviter or the applicant. */
	private Xml joinXml(Xml x, Store.Comment c, Store.User o, String timeTag) {
		Store.Trip t = store.trips.get(c.targetId);
		return x.el("OID", c.id).el("USEROID", o.id).el("NICKNAME", o.nickName).el("CITYNAME", o.cityName)
				.el("USERIMGPATH", o.imgPath).el(timeTag, time(c.created)).el("SIGN", o.sign)
				.el("TRIPNAME", t == null ? "" : t.title).el("TRIPOID", c.targetId).el("READED", 0).el("REASON", c.content);
	}

	private String comments(List<Store.Comment> list, boolean withTrip) {
		Xml x = new Xml("LstTripCommentsNest").el("Result", 0).open("MdlTripComments");
		for (Store.Comment c : list) {
			Store.User a = store.byId(c.authorId);
			x.open("LstTripComments").el("CommentID", c.id).el("TripOID", c.targetId).el("Content", c.content)
					.el("SendType", c.sendType).el("CreateUserID", c.authorId).el("NickName", a.nickName)
					.el("CreateTime", time(c.created));
			if (withTrip) {
				x.el("UserImgPath", a.imgPath).el("TripTitle", store.trips.get(c.targetId).title);
			}
			x.close();
		}
		return x.toString();
	}

	private static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}
