/*
 * Stand-in back end (see StandInServer): the in-memory store of users, follows and the files
 * the app uploads. Each method group keeps its own data in its own class beside this one.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
	public static class User {
		public long id;
		public String loginName, email, pwd, nickName, realName = "", cityName = "", imgPath = "", sign = "", sex = "";
		public String lat = "", lng = "", currTripOid = "", currTripName = "";
		public int loginTimes, travelCount, tripCount, commentsCount, favoriteTripCount, favoriteTravelCount;
		/** Ids of the users this one follows. */
		public final Set<Long> following = new LinkedHashSet<>();
		public boolean locked, deleted;
	}

	/** A trip; its creator is a member too. Issue modules may add the fields they need. */
	public static class Trip {
		public long id, creatorId;
		public String title = "", departure = "", destination = "", startTime = "", endTime = "", remark = "";
		public String shareType = "", sendType = "", limitCount = "", url1 = "", url2 = "";
		public java.util.Date created = new java.util.Date();
		public boolean closed;
		public final Set<Long> members = new LinkedHashSet<>();
		public final Set<Long> favoredBy = new LinkedHashSet<>();
		public final List<String[]> plans = new ArrayList<>();
	}

	/** A travel note; photoUrl/smallPhotoUrl are files this stand-in serves. */
	public static class Travel {
		public long id, authorId, tripId;
		public String content = "", cityName = "", address = "", mapX = "", mapY = "", photoUrl = "", smallPhotoUrl = "";
		public String shareType = "", sendType = "";
		public java.util.Date created = new java.util.Date();
		public final Set<Long> favoredBy = new LinkedHashSet<>();
	}

	/** A comment on a trip or a travel (targetId), a trip's notice, or an application or invite to a trip. */
	public static class Comment {
		public long id, authorId, targetId;
		/** An invite's invitee. */
		public long userId;
		public String content = "", sendType = "";
		public java.util.Date created = new java.util.Date();
	}

	/** A private message (issue 8); read once its receiver has listed it. */
	public static class Message {
		public long id, fromId, toId;
		public String content = "";
		public java.util.Date created = new java.util.Date();
		public boolean read;
	}

	public final Map<Long, Message> messages = new LinkedHashMap<>();
	public final Map<Long, Trip> trips = new LinkedHashMap<>();
	public final Map<Long, Travel> travels = new LinkedHashMap<>();
	public final Map<Long, Comment> tripComments = new LinkedHashMap<>();
	public final Map<Long, Comment> travelComments = new LinkedHashMap<>();
	public final Map<Long, Comment> notices = new LinkedHashMap<>();
	/** Applications to join a trip (authorId applies) and invites (authorId invites userId). */
	public final Map<Long, Comment> applications = new LinkedHashMap<>(), invites = new LinkedHashMap<>();
	/** Feedback sent from the More tab (authorId, content, sendType). */
	public final List<Comment> feedback = new ArrayList<>();

	private final StandInServer server;
	public final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private long nextId = 1000;

	Store(StandInServer server) {
		this.server = server;
	}

	public synchronized long nextId() {
		return ++nextId;
	}

	public synchronized User addUser(String loginName, String email, String pwd) {
		User u = new User();
		u.id = nextId();
		u.loginName = loginName;
		u.nickName = loginName;
		u.email = email;
		u.pwd = pwd;
		users.put(u.id, u);
		return u;
	}

	/** The user whose login name or e-mail is the given LoginID, or null. */
	public synchronized User byLogin(String loginId) {
		for (User u : users.values()) {
			if (u.loginName.equalsIgnoreCase(loginId) || u.email.equalsIgnoreCase(loginId)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byId(long id) {
		return users.get(id);
	}

	/**
	 * The caller of an authenticated method (LoginID + PWD), or null; check(form) gives the
	 * result code the app reads through BaseActivity.getResultToInfo.
	 */
	public User auth(StandInServer.Form f) {
		User u = byLogin(f.get("LoginID"));
		return u != null && !u.locked && !u.deleted && u.pwd.equalsIgnoreCase(f.get("PWD")) ? u : null;
	}

	/** 0 when LoginID/PWD name a usable account; else 1 wrong password or record, 2 locked, 3 deleted. */
	public int check(StandInServer.Form f) {
		User u = byLogin(f.get("LoginID"));
		if (u == null || !u.pwd.equalsIgnoreCase(f.get("PWD"))) {
			return 1;
		}
		return u.deleted ? 3 : u.locked ? 2 : 0;
	}

	public synchronized List<User> followers(User u) {
		List<User> list = new ArrayList<>();
		for (User o : users.values()) {
			if (o.following.contains(u.id)) {
				list.add(o);
			}
		}
		return list;
	}

	/** Friends are mutual follows. */
	public boolean friends(User a, User b) {
		return a.following.contains(b.id) && b.following.contains(a.id);
	}

	/** Adds a comment (or notice, application, invite) by the user on the target to the given map. */
	public synchronized Comment addComment(Map<Long, Comment> to, User u, long target, String text, String sendType) {
		Comment c = new Comment();
		c.id = nextId();
		c.authorId = u.id;
		c.targetId = target;
		c.content = text;
		c.sendType = sendType;
		to.put(c.id, c);
		return c;
	}

	/** Keeps an uploaded file and returns the URL it is served at. */
	public synchronized String saveFile(byte[] data, String ext) {
		String name = "files/" + nextId() + "." + ext;
		files.put(name, data);
		return server.url() + name;
	}

	/** Keeps a file under the given path, e.g. the update site's apk/ISTRIP1.0.5.apk. */
	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	/**
	 * The user elements that Login, RegediterUser and the user lists carry. The app reads
	 * IfAttention "0" as "followed" (its button turns to Cancel) and "1" as not followed.
	 */
	public void userXml(StandInServer.Xml x, User u, String ifFriend, String ifAttention) {
		x.el("UserID", u.id).el("RealName", u.realName).el("CityName", u.cityName).el("UserImgPath", u.imgPath)
				.el("NickName", u.nickName).el("Sign", u.sign).el("Email", u.email)
				.el("TravelCounts", u.travelCount).el("TripCounts", u.tripCount).el("CommentsCounts", u.commentsCount)
				.el("IfFriend", ifFriend).el("FansCounts", followers(u).size()).el("AttentionCounts", u.following.size())
				.el("FavoriteTripCounts", u.favoriteTripCount).el("FavoriteTravelCounts", u.favoriteTravelCount)
				.el("IfAttention", ifAttention).el("Sex", u.sex).el("LoginTimes", u.loginTimes)
				.el("CurrTripOid", u.currTripOid).el("CurrTripName", u.currTripName);
	}
}
