/*
 * Stand-in back end (see StandInServer): friends (issue 7): PersonServ's friends, attention,
 * fans, search, and following one user (AttentionOne, CancelAttentionOne).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Friends {
	private final Store store;
	/** Each follow's id ("follower>followed"), handed out as FriendRefenceID: newer follows have larger ids. */
	private final Map<String, Long> refs = new HashMap<>();

	Friends(StandInServer s) {
		store = s.store;
		// 0 done, 1-3 account errors, 4 already (not) following, 5 oneself, 7 no such user
		s.on("PersonServ", "AttentionOne", f -> {
			Store.User u = store.auth(f);
			Store.User o = store.byId(f.num("OneUserID", -1));
			int r;
			synchronized (store) {
				r = u == null ? store.check(f) : o == null ? 7 : o == u ? 5 : u.following.add(o.id) ? 0 : 4;
				if (r == 0) {
					refs.put(u.id + ">" + o.id, store.nextId());
				}
			}
			return StandInServer.result("LstResult", r);
		});
		s.on("PersonServ", "CancelAttentionOne", f -> {
			Store.User u = store.auth(f);
			Store.User o = store.byId(f.num("FriendsOID", -1));
			synchronized (store) {
				return StandInServer.result("LstResult",
						u == null ? store.check(f) : o == null ? 7 : o == u ? 5 : u.following.remove(o.id) ? 0 : 4);
			}
		});
		// InfoType 0: who follows UserID, 1: whom UserID follows, 2: mutual follows; newest first,
		// Flag 1 goes on after ReferenceID (the FriendRefenceID of the last row shown)
		s.onSignedIn("PersonServ", "GetFriendsUserInfo", "LstFriendsNest", (f, u) -> {
			Store.User t = store.byId(f.num("UserID", -1));
			long type = f.num("InfoType", 2), after = f.num("Flag", 2) == 1 ? f.num("ReferenceID", 0) : Long.MAX_VALUE;
			List<long[]> rows = new ArrayList<>();
			synchronized (store) {
				for (Store.User o : t == null ? List.<Store.User>of() : store.users.values()) {
					boolean fan = o.following.contains(t.id), followed = t.following.contains(o.id);
					long ref = type == 0 ? (fan ? ref(o, t) : 0) : type == 1 ? (followed ? ref(t, o) : 0)
							: fan && followed ? Math.max(ref(o, t), ref(t, o)) : 0;
					if (ref > 0 && ref < after) {
						rows.add(new long[] { ref, o.id });
					}
				}
			}
			rows.sort((a, b) -> Long.compare(b[0], a[0]));
			StandInServer.Xml x = new StandInServer.Xml("LstFriendsNest").el("Result", 0).open("MdlFriend");
			for (long[] row : rows.subList(0, (int) Math.min(rows.size(), f.num("Pagesize", 20)))) {
				Store.User o = store.byId(row[1]);
				x.open("LstFriends").el("FriendID", o.id).el("FriendRefenceID", row[0]).el("NickName", o.nickName)
						.el("CityName", o.cityName).el("Sign", o.sign).el("UserImgPath", o.imgPath)
						.el("TripNum", o.tripCount).el("TravelNum", o.travelCount)
						.el("IfFriend", store.friends(u, o) ? 0 : 1).el("IfAttention", u.following.contains(o.id) ? 0 : 1)
						.close();
			}
			return x.toString();
		});
		// SearchFlag 0: by name, 1: by city; users by id, Flag 1 goes on after FriendID
		s.onSignedIn("PersonServ", "SearchUsers", "LstUserNest", (f, u) -> {
			String value = f.get("SearchValue").trim().toLowerCase();
			long after = f.num("Flag", 2) == 1 ? f.num("FriendID", 0) : 0, size = f.num("Pagesize", 20);
			StandInServer.Xml x = new StandInServer.Xml("LstUserNest").el("Result", 0).open("LlstUser");
			synchronized (store) {
				for (Store.User o : store.users.values()) {
					String in = f.num("SearchFlag", 0) == 0 ? o.nickName : o.cityName;
					if (size > 0 && o != u && o.id > after && in.toLowerCase().contains(value)) {
						size--;
						x.open("LstWebUser");
						store.userXml(x, o, store.friends(u, o) ? "0" : "1", u.following.contains(o.id) ? "0" : "1");
						x.close();
					}
				}
			}
			return x.toString();
		});
	}

	/** The id of a's follow of b, given out the first time it is asked for when no AttentionOne recorded it. */
	private long ref(Store.User a, Store.User b) {
		return refs.computeIfAbsent(a.id + ">" + b.id, k -> store.nextId());
	}
}
