/*
 * Stand-in back end (see StandInServer): CommonServ's accounts: Login, RegediterUser and
 * AttentionRecommend (following the users recommended at sign-up).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

class Accounts {
	Accounts(StandInServer s) {
		Store store = s.store;
		s.on("CommonServ", "Login", f -> {
			String id = f.get("LoginID");
			Store.User u = store.byLogin(id);
			if (u == null) {
				return StandInServer.result("LstUserNest", id.contains("@") ? 2 : 1);
			}
			if (!u.pwd.equalsIgnoreCase(f.get("PWD"))) {
				return StandInServer.result("LstUserNest", 3);
			}
			u.loginTimes++;
			StandInServer.Xml x = new StandInServer.Xml("LstUserNest").el("Result", 0).open("LstUser");
			store.userXml(x, u, "0", "0");
			return x.toString();
		});
		s.on("CommonServ", "RegediterUser", f -> {
			String name = f.get("LoginID").trim(), email = f.get("Email").trim();
			Store.User u;
			List<Store.User> others;
			synchronized (store) {
				if (store.byLogin(name) != null) {
					return StandInServer.result("LstUserNest", 1);
				}
				if (store.byLogin(email) != null) {
					return StandInServer.result("LstUserNest", 2);
				}
				others = new ArrayList<>(store.users.values());
				u = store.addUser(name, email, f.get("PWD"));
			}
			if (!f.get("NickName").isEmpty()) {
				u.nickName = f.get("NickName");
			}
			u.cityName = f.get("LogonArea");
			u.lat = f.get("Lat");
			u.lng = f.get("Lng");
			StandInServer.Xml x = new StandInServer.Xml("LstUserNest").el("Result", 0).open("LstUser");
			store.userXml(x, u, "0", "0");
			x.close().open("LlstUser");
			// recommended: the newest users already there
			for (int i = others.size() - 1; i >= 0 && i >= others.size() - 9; i--) {
				x.open("LstWebUser");
				store.userXml(x, others.get(i), "0", "0");
				x.close();
			}
			return x.toString();
		});
		s.onSignedIn("CommonServ", "AttentionRecommend", "LstResult", (f, u) -> {
			for (String id : f.get("UserIDs").split(",")) {
				Store.User o = id.trim().isEmpty() ? null : store.byId(Long.parseLong(id.trim()));
				if (o != null && o != u) {
					u.following.add(o.id);
				}
			}
			return StandInServer.result("LstResult", 0);
		});
	}
}
