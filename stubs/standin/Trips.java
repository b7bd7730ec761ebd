/*
 * Stand-in back end (see StandInServer): trips (issue 4): TripServ's trip list, a user's trips, a trip's page, writing a trip.
 * Trips live in Store.trips (the creator is a member); their counts come from the shared records.
 * A trip's plans are made from its destinations when it is written: {PLANOID, PLANTIME, ADDRESS, CONTENT}.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class Trips {
	private final StandInServer server;
	private final Store store;

	Trips(StandInServer s) {
		server = s;
		store = s.store;
		s.on("TripServ", "GetTripInfo", f -> list(f, "TripOid", t -> true));
		s.on("TripServ", "GetTripInfoByUserID", f -> list(f, "TripOid", t -> t.members.contains(f.num("strUserID", -1))));
		s.on("TripServ", "GetSameTripInfoByTripID", f -> {
			Store.Trip ref = store.trips.get(f.num("TripOid", -1));
			if (store.auth(f) != null && ref == null) {
				return StandInServer.result("LstTripNest", 4);
			}
			return list(f, "TripOidForPage", t -> t != ref && t.creatorId != ref.creatorId
					&& !Collections.disjoint(cities(t.destination), cities(ref.destination)));
		});
		s.on("TripServ", "GetTripInfoByID", f -> {
			Store.User u = store.auth(f);
			synchronized (store) {
				Store.Trip t = store.trips.get(f.num("TripOid", -1));
				if (u == null || t == null || !visible(t, u)) {
					return StandInServer.result("LstTripNest", u == null ? store.check(f) : 4);
				}
				StandInServer.Xml x = new StandInServer.Xml("LstTripNest").el("Result", 0).open("MdlTrip").open("LstTrip");
				tripXml(x, t, u);
				return x.toString();
			}
		});
		s.on("TripServ", "GetPlanInfoByTripID", f -> {
			Store.User u = store.auth(f);
			synchronized (store) {
				Store.Trip t = store.trips.get(f.num("TripOid", -1));
				if (u == null || t == null) {
					return StandInServer.result("LstTripPlanNest", u == null ? store.check(f) : 4);
				}
				StandInServer.Xml x = new StandInServer.Xml("LstTripPlanNest").el("Result", 0).open("MdlTripPlan");
				for (String[] p : t.plans) {
					x.open("LstTripPlan").el("PLANOID", p[0]).el("TRIPOID", t.id).el("TRIPNAME", t.title).el("CONTENT", p[3])
							.el("PLANTIME", p[1]).el("ADDRESS", p[2]).el("NICKNAME", store.byId(t.creatorId).nickName)
							.el("CREATETIME", time(t.created)).close();
				}
				return x.toString();
			}
		});
		s.onSignedIn("TripServ", "AddTrip", "LstAddTrip", (f, u) -> {
			String title = f.get("Title").trim(), start = day(f.get("Starttime")), end = day(f.get("Endtime"));
			boolean shared = !f.get("Sharetype").equals("NoShare");
			long limit = shared ? f.num("limitCount", -1) : 0;
			if (title.isEmpty()) {
				return StandInServer.result("LstAddTrip", 7);
			}
			if (start == null || end == null || start.compareTo(end) > 0) {
				return StandInServer.result("LstAddTrip", 4);
			}
			if (shared && limit < 2) {
				return StandInServer.result("LstAddTrip", 6);
			}
			Store.Trip t = new Store.Trip();
			t.id = store.nextId();
			t.creatorId = u.id;
			t.title = title;
			t.startTime = start;
			t.endTime = end;
			t.departure = f.get("Departure").trim();
			t.destination = f.get("Destination").trim();
			t.shareType = shared ? "AllShare" : "NoShare";
			t.sendType = f.get("Sendtype");
			t.limitCount = String.valueOf(limit);
			t.remark = f.get("remark").trim();
			t.members.add(u.id);
			for (String city : cities(t.destination)) {
				t.plans.add(new String[] { String.valueOf(store.nextId()), start, city, title });
			}
			synchronized (store) {
				store.trips.put(t.id, t);
				u.tripCount++;
			}
			return new StandInServer.Xml("LstAddTrip").el("Result", 0).el("TripID", t.id).toString();
		});
		action("FavoriteTrip", 4, (f, u, t) -> {
			if (t.favoredBy.add(u.id)) {
				u.favoriteTripCount++;
			}
			return 0;
		});
		action("AttendTrip", 4, (f, u, t) -> {
			if (t.members.contains(u.id) || t.closed || t.shareType.equals("NoShare")) {
				return 7;
			}
			if (Long.parseLong(t.limitCount) <= t.members.size()) {
				return 5;
			}
			for (Store.Comment a : store.applications.values()) {
				if (a.targetId == t.id && a.authorId == u.id) {
					return 6;
				}
			}
			store.addComment(store.applications, u, t.id, f.get("Reason"), "");
			return 0;
		});
		action("AddNotice", 4, (f, u, t) -> {
			if (t.creatorId != u.id) {
				return 5;
			}
			store.addComment(store.notices, u, t.id, f.get("Content"), "");
			return 0;
		});
		action("TripCancelByID", 6, (f, u, t) -> {
			if (t.creatorId != u.id) {
				return 5;
			}
			if (isCurrent(u, t)) {
				return 4;
			}
			store.trips.remove(t.id);
			u.tripCount--;
			for (Store.User m : store.users.values()) {
				if (isCurrent(m, t)) {
					m.currTripOid = m.currTripName = "";
				}
			}
			return 0;
		});
		action("ExitTrip", 6, (f, u, t) -> {
			if (t.creatorId == u.id || !t.members.remove(u.id)) {
				return 6;
			}
			if (isCurrent(u, t)) {
				u.currTripOid = u.currTripName = "";
			}
			return 0;
		});
		action("SetCurrTripByTripID", 4, (f, u, t) -> {
			if (!t.members.contains(u.id)) {
				return 5;
			}
			u.currTripOid = String.valueOf(t.id);
			u.currTripName = t.title;
			return 0;
		});
	}

	private interface Action {
		int run(StandInServer.Form f, Store.User u, Store.Trip t);
	}

	/** An action on the trip TripOid by the caller, answering LstResult; gone is the code for a missing trip. */
	private void action(String name, int gone, Action a) {
		server.on("TripServ", name, f -> {
			Store.User u = store.auth(f);
			if (u == null) {
				return StandInServer.result("LstResult", store.check(f));
			}
			synchronized (store) {
				Store.Trip t = store.trips.get(f.num("TripOid", -1));
				return StandInServer.result("LstResult", t == null || !visible(t, u) ? gone : a.run(f, u, t));
			}
		});
	}

	/** A page of the trips the caller may see that match, newest first; Flag 1 continues after the cursor field. */
	private String list(StandInServer.Form f, String cursor, Predicate<Store.Trip> match) {
		Store.User u = store.auth(f);
		if (u == null) {
			return StandInServer.result("LstTripNest", store.check(f));
		}
		long after = f.num("Flag", 2) == 1 ? f.num(cursor, Long.MAX_VALUE) : Long.MAX_VALUE;
		long size = f.num("Pagesize", 10);
		StandInServer.Xml x = new StandInServer.Xml("LstTripNest").el("Result", 0).open("MdlTrip");
		synchronized (store) {
			List<Store.Trip> all = new ArrayList<>(store.trips.values());
			all.sort((a, b) -> Long.compare(b.id, a.id));
			for (Store.Trip t : all) {
				if (size > 0 && t.id < after && visible(t, u) && match.test(t)) {
					x.open("LstTrip");
					tripXml(x, t, u);
					x.close();
					size--;
				}
			}
		}
		return x.toString();
	}

	private static boolean visible(Store.Trip t, Store.User u) {
		return !t.shareType.equals("NoShare") || t.members.contains(u.id);
	}

	private static boolean isCurrent(Store.User u, Store.Trip t) {
		return u.currTripOid.equals(String.valueOf(t.id));
	}

	/** The fields of one LstTrip as the app's trip parsers read them; IFJOIN and ISDEFAULT are the viewer's. */
	private void tripXml(StandInServer.Xml x, Store.Trip t, Store.User viewer) {
		Store.User c = store.byId(t.creatorId);
		List<String> images = new ArrayList<>();
		for (Store.Travel v : store.travels.values()) {
			String url = v.smallPhotoUrl.isEmpty() ? v.photoUrl : v.smallPhotoUrl;
			if (v.tripId == t.id && !url.isEmpty()) {
				images.add(0, url);
			}
		}
		for (String url : new String[] { t.url2, t.url1 }) {
			if (!url.isEmpty() && !images.contains(url)) {
				images.add(0, url);
			}
		}
		x.el("OID", t.id).el("TITLE", t.title);
		opt(x, "PICTUREURL1", images.size() > 0 ? images.get(0) : "");
		opt(x, "PICTUREURL2", images.size() > 1 ? images.get(1) : "");
		opt(x, "UserImgUrl", c.imgPath);
		x.el("STARTIME", t.startTime).el("ENDTIME", t.endTime);
		opt(x, "DEPARTURENAME", t.departure);
		opt(x, "DESTINATION", t.destination);
		x.el("SHARETYPECODE", t.shareType).el("SENDTYPECODE", t.sendType.isEmpty() ? "Android" : t.sendType)
				.el("CREATEUSER", c.id).el("USERNICKNAME", c.nickName).el("CREATETIME", time(t.created))
				.el("COMMENTS", count(store.tripComments.values(), t)).el("TRAVELCOUNT", travels(t))
				.el("PLANCOUNT", t.plans.size()).el("ISDEFAULT", isCurrent(viewer, t) ? 0 : 1)
				.el("MEMBERCOUNT", t.members.size()).el("IFCLOSEED", t.closed ? 1 : 0)
				.el("INVITECOUNT", count(store.applications, t.id) + count(store.invites, t.id)).el("LIMITCOUNT", t.limitCount);
		opt(x, "REMARK", t.remark);
		x.el("IFJOIN", t.members.contains(viewer.id) ? 1 : 0).el("NOTICECOUNT", count(store.notices.values(), t))
				.el("IfImage", images.size());
	}

	private int travels(Store.Trip t) {
		int n = 0;
		for (Store.Travel v : store.travels.values()) {
			n += v.tripId == t.id ? 1 : 0;
		}
		return n;
	}

	private static int count(Iterable<Store.Comment> comments, Store.Trip t) {
		int n = 0;
		for (Store.Comment c : comments) {
			n += c.targetId == t.id ? 1 : 0;
		}
		return n;
	}

	/** An element the app reads as null when absent: left out rather than sent empty. */
	private static void opt(StandInServer.Xml x, String tag, String value) {
		if (value != null && !value.isEmpty()) {
			x.el(tag, value);
		}
	}

	/** The cities of a destination as PlanCity joins them. */
	private static List<String> cities(String destination) {
		List<String> list = new ArrayList<>(Arrays.asList(destination.trim().split("[,，\\s]+")));
		list.remove("");
		return list;
	}

	/** yyyy-M-d (as TripWrite sends it) as yyyy-MM-dd, or null. */
	private static String day(String s) {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
		in.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(s.trim()));
		} catch (ParseException e) {
			return null;
		}
	}

	private static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static long count(java.util.Map<Long, Store.Comment> m, long trip) {
		return m.values().stream().filter(c -> c.targetId == trip).count();
	}
}
