/*
 * Boards part of the replacement backend (see Backend.java): the notice board of a house, the
 * help posts of an area (topics and their comments, flags), carpool trips with their matches,
 * and the handymen of a neighbourhood. Text the app sends URL-encoded is kept and returned as
 * sent. Helpers and the flags/seqs tables are those of Chats.java. Own tables:
 *   notices:          id, hid, uid, llid, name, door_no, block_name, msg, notice_id (per house), stamp
 *   help_topics:      id, uid, subject, name, user_name, area, city, state, country, zip, stamp
 *   help_msgs:        id, tid, uid, first_name, message, stamp
 *   carpools:         a user's latest trip: id, uid, hid, llid, place_name, street_name, area, city, state, country, zip, lat, lng, status, stamp
 *   handy_categories: id, name (the trades one can pick, filled at start)
 *   handymen:         id, cat_id, name, mob_no, uid, hid, area, city, state, country, stamp
 */
package backend;

import static backend.Accounts.id;
import static backend.Accounts.map;
import static backend.Accounts.num;
import static backend.Accounts.val;
import static backend.Chats.flag;
import static backend.Chats.flagged;
import static backend.Chats.flags;
import static backend.Chats.home;
import static backend.Chats.missing;
import static backend.Chats.part;
import static backend.Chats.sameArea;
import static backend.Chats.seq;
import static backend.Chats.str;
import static backend.Chats.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Boards {

	/** Trips whose start (home) and end (place) both lie within this many km of the caller's match. */
	static final double CARPOOL_KM = 10;

	static final String[] TRADES = { "Plumber", "Electrician", "Carpenter", "Painter", "Maid", "Cook", "Driver",
			"Laundry", "Mechanic", "Pest Control" };

	static void register(final Backend b) {
		final Store s = b.store;
		if (s.table("handy_categories").isEmpty())
			for (String t : TRADES)
				s.insert("handy_categories", "name", t);

		// ---------------------------------------------------------------- notices

		b.route("notice/send/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				String hid = val(p, "houseId");
				Map<String, Object> o = u == null ? null : Accounts.residence(s, id(u), val(p, "llId"), hid);
				if (o == null || !hid.equals(str(o, "hid")))
					return Json.obj("type", 0, "success", 0, "message", "You are not a resident of this Society");
				if (val(p, "message").isEmpty())
					return Json.obj("type", 0, "success", 0, "message", "Empty notice");
				String door = val(p, "doorNo").isEmpty() ? str(o, "door_no") : val(p, "doorNo");
				Map<String, Object> n = s.insert("notices", "hid", hid, "uid", id(u), "llid", id(o), "name",
						val(p, "userName"), "door_no", door, "block_name", str(o, "block_name"), "msg", val(p, "message"),
						"notice_id", seq(s, "notice_house:" + hid), "stamp", Store.stamp());
				return Json.obj("type", 1, "msg_id", id(n), "index_id", str(n, "notice_id"), "stamp", str(n, "stamp"));
			}
		});

		b.route("notice/notice_sync/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String uid = val(p, "userId");
				List<Object> out = new ArrayList<Object>();
				String[] houses = val(p, "houseId").split(",");
				for (int i = 0; i < houses.length; i++) {
					String hid = houses[i].trim();
					if (Accounts.residence(s, uid, "", hid) == null)
						continue;
					for (Map<String, Object> n : missing(s.find("notices", "hid", hid), "notice_id",
							part(val(p, "noticeMis"), "n", i), part(val(p, "noticeMax"), ",", i)))
						out.add(map("id", id(n), "hid", hid, "name", str(n, "name"), "llid", str(n, "llid"), "door_no",
								str(n, "door_no"), "block_name", str(n, "block_name"), "uid", str(n, "uid"), "msg",
								str(n, "msg"), "stamp", str(n, "stamp"), "notice_id", str(n, "notice_id"),
								"h_notice_id", str(n, "notice_id")));
				}
				if (out.isEmpty())
					return Json.obj("type", 1, "message", "No Missing Notice Found !");
				return Json.obj("type", 1, "message", out.size() + " Missing Notices Found", "notices", out);
			}
		});

		// ---------------------------------------------------------------- help posts

		// A post goes to an area where someone has a house.
		b.route("chat/help_add_topic/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				if (val(p, "topic").isEmpty())
					return Json.obj("type", 0, "message", "Please enter your post");
				boolean known = false;
				for (Map<String, Object> h : s.table("houses"))
					known |= !val(p, "area").isEmpty() && str(h, "area").trim().equalsIgnoreCase(val(p, "area"))
							&& str(h, "city").trim().equalsIgnoreCase(val(p, "city"));
				if (!known)
					return Json.obj("type", 0, "message", "Nobody lives in this area yet");
				Map<String, Object> t = s.insert("help_topics", "uid", id(u), "subject", val(p, "topic"), "name",
						val(p, "firstName"), "user_name", val(p, "userName"), "area", val(p, "area"), "city",
						val(p, "city"), "state", val(p, "state"), "country", val(p, "country"), "zip", val(p, "zip"),
						"stamp", Store.stamp());
				return Json.obj("type", 1, "message", "Posted", "topic_id", id(t), "stamp", str(t, "stamp"));
			}
		});

		b.route("chat/help_non_area/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String uid = val(p, "userId");
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : s.table("help_topics"))
					if (str(t, "area").trim().equalsIgnoreCase(val(p, "area"))
							&& str(t, "city").trim().equalsIgnoreCase(val(p, "city"))
							&& !flagged(s, "help_topic", id(t), uid))
						found.add(t);
				return topics(s, found);
			}
		});

		b.route("chat/help_non_area_my_topics/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				return topics(s, s.find("help_topics", "uid", val(p, "userId")));
			}
		});

		b.route("chat/help_non_area_get_msg/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> t = s.one("help_topics", "id", val(p, "topicId"));
				if (t == null)
					return Json.obj("type", 0, "message", "Unknown topic");
				List<Object> comments = new ArrayList<Object>();
				for (Map<String, Object> m : s.find("help_msgs", "tid", id(t)))
					comments.add(map("id", id(m), "tid", id(t), "first_name", str(m, "first_name"), "message",
							str(m, "message"), "stamp", str(m, "stamp"), "flag", "" + flags(s, "help_msg", id(m)), "uid",
							str(m, "uid")));
				return Json.obj("type", 1, "topic", Accounts.list(map("area", str(t, "area"), "city", str(t, "city"),
						"country", str(t, "country"), "id", id(t), "stamp", str(t, "stamp"), "subject",
						str(t, "subject"), "name", str(t, "name"), "zip", str(t, "zip"), "state", str(t, "state"), "uid",
						str(t, "uid"))), "comments", comments);
			}
		});

		b.route("chat/help/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> t = s.one("help_topics", "id", val(p, "topicId"));
				if (u == null || t == null)
					return Json.obj("type", 0, "message", "Unknown user or topic");
				if (val(p, "message").isEmpty())
					return Json.obj("type", 0, "message", "Empty message");
				Map<String, Object> m = s.insert("help_msgs", "tid", id(t), "uid", id(u), "first_name",
						val(p, "firstName"), "message", val(p, "message"), "stamp", Store.stamp());
				return Json.obj("type", 1, "message", "Sent", "id", id(m), "stamp", str(m, "stamp"));
			}
		});

		b.route("flag/help_topic/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> t = s.one("help_topics", "id", val(p, "topicId"));
				if (u == null || t == null)
					return Json.obj("type", 0, "message", "Unknown user or topic");
				flag(s, "help_topic", id(t), id(u));
				return Json.obj("type", 1, "message", "Topic flagged", "flags", "" + flags(s, "help_topic", id(t)));
			}
		});

		b.route("flag/help_msg/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> m = s.one("help_msgs", "id", val(p, "msgId"));
				if (u == null || m == null)
					return Json.obj("type", 0, "message", "Unknown user or message");
				flag(s, "help_msg", id(m), id(u));
				return Json.obj("type", 1, "message", "Message flagged", "flags", "" + flags(s, "help_msg", id(m)));
			}
		});

		// ---------------------------------------------------------------- carpool

		// Keeps the caller's trip (replacing an earlier one) and answers with the other users'
		// trips that start within CARPOOL_KM of the caller's home and end within CARPOOL_KM of
		// the caller's place, closest first (dist = both distances added, km).
		b.route("car_pool/post/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				if (val(p, "place").isEmpty())
					return Json.obj("type", 0, "message", "Please enter where you travel to");
				Map<String, Object> o = Accounts.residence(s, id(u), val(p, "landlordId"), val(p, "houseId"));
				String hid = o == null ? str(u, "hid") : str(o, "hid");
				s.table("carpools").removeAll(s.find("carpools", "uid", id(u)));
				final Map<String, Object> mine = s.insert("carpools", "uid", id(u), "hid", hid, "llid",
						o == null ? str(u, "llid") : id(o), "place_name", val(p, "place"), "street_name",
						val(p, "street_name"), "area", val(p, "area"), "city", val(p, "city"), "state", val(p, "state"),
						"country", val(p, "country"), "zip", val(p, "zip"), "lat", val(p, "lat"), "lng", val(p, "lng"),
						"status", "open", "stamp", Store.stamp());
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : s.table("carpools")) {
					if (t == mine)
						continue;
					double start = km(s.one("houses", "id", hid), s.one("houses", "id", t.get("hid")));
					double end = km(mine, t);
					if (end < 0 && str(mine, "area").trim().equalsIgnoreCase(str(t, "area").trim())
							&& str(mine, "city").trim().equalsIgnoreCase(str(t, "city").trim()))
						end = 0;
					if (start >= 0 && start <= CARPOOL_KM && end >= 0 && end <= CARPOOL_KM)
						found.add(map("t", t, "dist", Math.round((start + end) * 100) / 100.0));
				}
				Collections.sort(found, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Double.compare(num(a.get("dist")), num(b.get("dist")));
					}
				});
				if (found.isEmpty())
					return Json.obj("type", 0, "message", "No Matches found");
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> f : found) {
					@SuppressWarnings("unchecked")
					Map<String, Object> t = (Map<String, Object>) f.get("t");
					Map<String, Object> to = s.one("owners", "id", t.get("llid"));
					out.add(map("area", str(t, "area"), "block_name", str(to, "block_name"), "city", str(t, "city"),
							"country", str(t, "country"), "dist", str(f, "dist"), "door_no", str(to, "door_no"), "hid",
							str(t, "hid"), "id", id(t), "lat", str(t, "lat"), "llid", str(t, "llid"), "lng",
							str(t, "lng"), "name", Chats.userName(s, str(t, "uid")), "place_name", str(t, "place_name"),
							"stamp", str(t, "stamp"), "state", str(t, "state"), "status", str(t, "status"),
							"street_name", str(t, "street_name"), "uid", str(t, "uid"), "zip", str(t, "zip")));
				}
				return Json.obj("type", 1, "message", out.size() + " Matches found", "pool_data", out);
			}
		});

		// ---------------------------------------------------------------- handymen

		// The trades, and the handymen added in the user's neighbourhood (or by the user).
		b.route("data/handy_man/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				Map<String, Object> h = home(s, u);
				List<Object> cats = new ArrayList<Object>();
				for (Map<String, Object> c : s.table("handy_categories"))
					cats.add(map("id", id(c), "name", str(c, "name")));
				List<Object> details = new ArrayList<Object>();
				for (Map<String, Object> m : s.table("handymen"))
					if (id(u).equals(str(m, "uid")) || (h != null && sameArea(h, m)))
						details.add(map("category", str(s.one("handy_categories", "id", m.get("cat_id")), "name"), "name",
								str(m, "name"), "mob_no", str(m, "mob_no")));
				return Json.obj("type", 1, "message", details.size() + " Handymen Found", "categories", cats, "details",
						details);
			}
		});

		b.route("data/add_handy_man/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> c = s.one("handy_categories", "id", val(p, "handyCatId"));
				if (u == null || c == null)
					return Json.obj("type", 0, "message", "Unknown user or category");
				if (val(p, "handyName").isEmpty() || val(p, "handyPhone").isEmpty())
					return Json.obj("type", 0, "message", "Please enter all details");
				Map<String, Object> h = home(s, u);
				Map<String, Object> m = s.insert("handymen", "cat_id", id(c), "name", val(p, "handyName"), "mob_no",
						val(p, "handyPhone"), "uid", id(u), "hid", h == null ? "" : id(h), "area", str(h, "area"), "city",
						str(h, "city"), "state", str(h, "state"), "country", str(h, "country"), "stamp", Store.stamp());
				return Json.obj("type", 1, "message", str(c, "name") + " added", "id", id(m));
			}
		});
	}

	/** The parsepmitTopics reply for these help topics, newest first. */
	static String topics(Store s, List<Map<String, Object>> found) {
		if (found.isEmpty())
			return Json.obj("type", 1, "message", "No Topics Found !");
		List<Object> out = new ArrayList<Object>();
		for (int i = found.size() - 1; i >= 0; i--) {
			Map<String, Object> t = found.get(i);
			out.add(map("area", str(t, "area"), "city", str(t, "city"), "country", str(t, "country"), "id", id(t),
					"stamp", str(t, "stamp"), "subject", str(t, "subject"), "name", str(t, "name"), "zip",
					str(t, "zip"), "state", str(t, "state"), "uid", str(t, "uid"), "count",
					"" + s.find("help_msgs", "tid", id(t)).size()));
		}
		return Json.obj("type", 1, "message", out.size() + " Topics Found", "topics", out);
	}

	/** km between the lat/lng of two rows, -1 when either is missing or not a number. */
	static double km(Map<String, Object> a, Map<String, Object> b) {
		if (a == null || b == null || !Homes.isNum(str(a, "lat")) || !Homes.isNum(str(a, "lng"))
				|| !Homes.isNum(str(b, "lat")) || !Homes.isNum(str(b, "lng")))
			return -1;
		return Homes.km(num(a.get("lat")), num(a.get("lng")), num(b.get("lat")), num(b.get("lng")));
	}
}
