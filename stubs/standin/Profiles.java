/*
 * Stand-in back end (see StandInServer): profiles (issue 8): CommonServ's GetUserInfoByLoginID (a
 * user as the caller sees them), PersonServ's UpdateUserInfoByID (editing my info) and the private
 * messages (GetMessages, DelMessage, SendMessage), kept in Store.messages.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class Profiles {
	Profiles(StandInServer s) {
		Store store = s.store;
		// IfFriend and IfAttention are "0" when the caller is a friend / follows the user; travels and trips are counted from the store
		s.on("CommonServ", "GetUserInfoByLoginID", f -> {
			Store.User u = store.auth(f);
			Store.User o = store.byId(f.num("UserOID", -1));
			if (u == null || o == null) {
				return StandInServer.result("LstUserNest", u == null ? store.check(f) : 4);
			}
			synchronized (store) {
				o.travelCount = (int) store.travels.values().stream().filter(t -> t.authorId == o.id).count();
				o.tripCount = (int) store.trips.values().stream()
						.filter(t -> t.creatorId == o.id || t.members.contains(o.id)).count();
			}
			StandInServer.Xml x = new StandInServer.Xml("LstUserNest").el("Result", 0).open("LstUser");
			store.userXml(x, o, store.friends(u, o) ? "0" : "1", u.following.contains(o.id) ? "0" : "1");
			return x.toString();
		});
		// 0 saved, 1-3 account errors, 4 e-mail used by another user, 5 nickname used by another user
		s.onSignedIn("PersonServ", "UpdateUserInfoByID", "LstResult", (f, u) -> {
			String nick = f.get("nickname").trim(), email = f.get("email").trim();
			synchronized (store) {
				for (Store.User o : store.users.values()) {
					if (o != u && (o.email.equalsIgnoreCase(email) || o.loginName.equalsIgnoreCase(email))) {
						return StandInServer.result("LstResult", 4);
					}
					if (o != u && o.nickName.equals(nick)) {
						return StandInServer.result("LstResult", 5);
					}
				}
				u.nickName = nick;
				u.email = email;
				u.sign = f.get("sign").trim();
				u.sex = f.get("sex");
				if (!f.get("city").isEmpty()) {
					u.cityName = f.get("city");
				}
			}
			return StandInServer.result("LstResult", 0);
		});
		// the caller's inbox, newest first; Flag 1 pages on below MessageID, Flag 2 is the newest page
		s.onSignedIn("PersonServ", "GetMessages", "LstMessageNest", (f, u) -> {
			long below = f.num("Flag", 2) == 1 ? f.num("MessageID", Long.MAX_VALUE) : Long.MAX_VALUE;
			long size = f.num("Pagesize", 20);
			List<Store.Message> page = new ArrayList<>();
			synchronized (store) {
				List<Store.Message> all = new ArrayList<>(store.messages.values());
				for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
					if (all.get(i).toId == u.id && all.get(i).id < below) {
						page.add(all.get(i));
					}
				}
			}
			StandInServer.Xml x = new StandInServer.Xml("LstMessageNest").el("Result", 0);
			if (!page.isEmpty()) {
				x.open("MdlMessages");
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (Store.Message m : page) {
					Store.User from = store.byId(m.fromId);
					// the app reads IsRead "0" as read
					x.open("LstMessages").el("MessageID", m.id).el("SendUserID", m.fromId)
							.el("SendUserNickName", from == null ? "" : from.nickName).el("Message", m.content)
							.el("SendTime", time.format(m.created)).el("IsRead", m.read ? 0 : 1).close();
					m.read = true;
				}
				x.close();
			}
			return x.toString();
		});
		// 0 deleted, 1-3 account errors, 4 no such message in the caller's inbox
		s.onSignedIn("PersonServ", "DelMessage", "LstResult", (f, u) -> {
			synchronized (store) {
				Store.Message m = store.messages.get(f.num("MessageID", -1));
				if (m == null || m.toId != u.id || m.fromId != f.num("FromUserID", -1)) {
					return StandInServer.result("LstResult", 4);
				}
				store.messages.remove(m.id);
			}
			return StandInServer.result("LstResult", 0);
		});
		// 0 sent, 1-3 account errors, 4 no such receiver, oneself or no text
		s.onSignedIn("PersonServ", "SendMessage", "LstResult", (f, u) -> {
			Store.User to = store.byId(f.num("ToUserID", -1));
			String content = f.get("Content").trim();
			if (to == null || to == u || content.isEmpty()) {
				return StandInServer.result("LstResult", 4);
			}
			Store.Message m = new Store.Message();
			m.fromId = u.id;
			m.toId = to.id;
			m.content = content;
			synchronized (store) {
				m.id = store.nextId();
				store.messages.put(m.id, m);
			}
			return StandInServer.result("LstResult", 0);
		});
	}
}
