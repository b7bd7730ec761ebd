/*
 * Stand-in back end (see StandInServer): friends (issue 7): PersonServ's friends, attention,
 * fans, search, and following one user (AttentionOne, CancelAttentionOne).
 */
package standin;

class Friends {
	Friends(StandInServer s) {
		Store store = s.store;
		// 0 done, 1-3 account errors, 4 already (not) following, 5 oneself, 7 no such user
		s.on("PersonServ", "AttentionOne", f -> {
			Store.User u = store.auth(f);
			Store.User o = store.byId(f.num("OneUserID", -1));
			int r = u == null ? store.check(f) : o == null ? 7 : o == u ? 5 : u.following.add(o.id) ? 0 : 4;
			return StandInServer.result("LstResult", r);
		});
		s.on("PersonServ", "CancelAttentionOne", f -> {
			Store.User u = store.auth(f);
			Store.User o = store.byId(f.num("FriendsOID", -1));
			int r = u == null ? store.check(f) : o == null ? 7 : o == u ? 5 : u.following.remove(o.id) ? 0 : 4;
			return StandInServer.result("LstResult", r);
		});
	}
}
