/*
 * Stand-in back end (see StandInServer): the More tab and notifications (issue 9): feedback, the new-item counts.
 * The update site (apk/version.txt, apk/ISTRIP1.0.5.apk) is StandInServer.latestVersion and Store.putFile.
 */
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class More {
	/** Per kind and user, the ids already told at the last poll. */
	private final Map<String, Set<Long>> told = new HashMap<>();

	More(StandInServer s) {
		Store store = s.store;
		s.onSignedIn("CommonServ", "FeedBack", "LstResult", (f, u) -> {
			if (f.get("Content").trim().isEmpty()) {
				return StandInServer.result("LstResult", 6);
			}
			Store.Comment c = new Store.Comment();
			c.id = store.nextId();
			c.authorId = u.id;
			c.content = f.get("Content").trim();
			c.sendType = f.get("Sendtype");
			synchronized (store) {
				store.feedback.add(c);
			}
			return StandInServer.result("LstResult", 0);
		});
		// Result is the count itself, so a failed login answers 0.
		count(s, "PersonServ", "GetNewMessageCounts", u -> {
			Set<Long> ids = new HashSet<>();
			for (Store.Message m : store.messages.values()) {
				if (m.toId == u.id) {
					ids.add(m.id);
				}
			}
			return ids;
		});
		count(s, "CommonServ", "GetNewFansCounts", u -> {
			Set<Long> ids = new HashSet<>();
			for (Store.User o : store.followers(u)) {
				ids.add(o.id);
			}
			return ids;
		});
		count(s, "CommonServ", "GetNewTravelCommentsCounts", u -> {
			Set<Long> ids = new HashSet<>();
			for (Store.Comment c : store.travelComments.values()) {
				Store.Travel t = store.travels.get(c.targetId);
				if (t != null && t.authorId == u.id && c.authorId != u.id) {
					ids.add(c.id);
				}
			}
			return ids;
		});
		count(s, "CommonServ", "GetNewTripCommentsCounts", u -> {
			Set<Long> ids = new HashSet<>();
			for (Store.Comment c : store.tripComments.values()) {
				Store.Trip t = store.trips.get(c.targetId);
				if (t != null && t.creatorId == u.id && c.authorId != u.id) {
					ids.add(c.id);
				}
			}
			return ids;
		});
		count(s, "CommonServ", "GetTripInviteCounts", u -> {
			Set<Long> ids = new HashSet<>();
			for (Store.Comment c : store.invites.values()) {
				if (c.userId == u.id) {
					ids.add(c.id);
				}
			}
			return ids;
		});
	}

	/** A count method: how many of the user's current ids weren't there at the last poll. */
	private void count(StandInServer s, String service, String name, Function<Store.User, Set<Long>> current) {
		s.on(service, name, f -> {
			Store.User u = s.store.auth(f);
			if (u == null) {
				return StandInServer.result("LstResult", 0);
			}
			Set<Long> now;
			synchronized (s.store) {
				now = current.apply(u);
			}
			synchronized (told) {
				Set<Long> before = told.put(name + ":" + u.id, now);
				int n = 0;
				for (Long id : now) {
					if (before == null || !before.contains(id)) {
						n++;
					}
				}
				return StandInServer.result("LstResult", n);
			}
		});
	}
}
