/*
 * Chats part of the replacement backend (see Backend.java): the building chat (topics of one
 * house), the neighbourhood chat (topics of the area/city/state/country of the user's current
 * house), one-to-one messages, the one-to-group requests and chats between a user and another
 * house, and the contact list of the residents of a house. The sync routes give back what the
 * device lacks: per topic (or, one-to-one, per user) the ids it lists as missing and every id
 * above the highest one it holds. Text the app sends URL-encoded is kept and returned as sent.
 * Own tables:
 *   building_topics: id, hid, uid, llid, subject, first_name, door_no, block_name, stamp
 *   building_msgs:   id, tid, hid, uid, llid, name, message, msg_id (per topic), c_msg_id (per house), door_no, block_name, stamp
 *   area_topics:     id, hid, uid, subject, name, door_no, block_name, area, city, state, country, stamp
 *   area_msgs:       id, tid, hid, uid, name, message, msg_id (per topic), c_msg_id (per area), stamp
 *   oto_msgs:        id, from, to, hid, from_llid, to_hid, name, to_name, message, msg_id (per pair), from_idx, to_idx (per user), stamp
 *   otg_requests:    a user's request to talk with another house: id, uid, xhid (the user's house), hid, topic, name, status (open|accepted|rejected), stamp
 *   otg_chats:       id, rid (request, "" when the chat began without one), uid (the requesting user), hid (the house), status (open|closed), stamp
 *   otg_msgs:        id, chatid, uid, xhid, name, message, stamp
 *   flags:           one user's flag or leave: id, kind (neighbour_topic|neighbour_msg|neighbour_left|help_topic|help_msg), ref, uid, stamp
 *   seqs:            counters: id, key, n
 */
package backend;

import static backend.Accounts.id;
import static backend.Accounts.list;
import static backend.Accounts.map;
import static backend.Accounts.val;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Chats {

	static void register(final Backend b) {
		final Store s = b.store;

		// ---------------------------------------------------------------- building chat

		b.route("chat/get_topic/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				String hid = val(p, "houseId");
				if (u == null || Accounts.residence(s, id(u), "", hid) == null)
					return Json.obj("type", 0, "message", "You are not a resident of this Society");
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> t : s.find("building_topics", "hid", hid))
					out.add(map("id", id(t), "hid", str(t, "hid"), "subject", str(t, "subject"), "stamp", str(t, "stamp"),
							"name", userName(s, str(t, "uid")), "door_no", str(t, "door_no"), "block_name",
							str(t, "block_name"), "count", "" + s.find("building_msgs", "tid", id(t)).size(), "uid",
							str(t, "uid")));
				if (out.isEmpty())
					return Json.obj("type", 0, "message", "No Topics Found !", "topics", out);
				return Json.obj("type", 1, "message", out.size() + " Topics Found", "topics", out);
			}
		});

		b.route("chat/add_topic/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				String hid = val(p, "houseId");
				Map<String, Object> o = u == null ? null : Accounts.residence(s, id(u), val(p, "llId"), hid);
				if (o == null || !hid.equals(str(o, "hid")))
					return Json.obj("type", 0, "message", "You are not a resident of this Society");
				if (val(p, "topic").isEmpty())
					return Json.obj("type", 0, "message", "Please enter a topic");
				Map<String, Object> t = s.insert("building_topics", "hid", hid, "uid", id(u), "llid", id(o), "subject",
						val(p, "topic"), "first_name", val(p, "firstName"), "door_no", str(o, "door_no"), "block_name",
						str(o, "block_name"), "stamp", Store.stamp());
				return Json.obj("type", 1, "message", "Topic added", "topic_id", id(t), "stamp", str(t, "stamp"));
			}
		});

		b.route("chat/building_topic_del/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> t = s.one("building_topics", "id", val(p, "topicId"));
				if (t == null)
					return Json.obj("type", 0, "message", "Unknown topic");
				if (!str(t, "uid").equals(val(p, "userId")))
					return Json.obj("type", 0, "message", "Only the creator can delete this topic");
				s.table("building_topics").remove(t);
				s.table("building_msgs").removeAll(s.find("building_msgs", "tid", id(t)));
				return Json.obj("type", 1, "message", "Topic deleted");
			}
		});

		b.route("chat/building/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> t = s.one("building_topics", "id", val(p, "topicId"));
				if (u == null || t == null)
					return Json.obj("type", 0, "success", 0, "message", "Unknown user or topic");
				Map<String, Object> o = Accounts.residence(s, id(u), val(p, "llId"), str(t, "hid"));
				if (o == null || !str(t, "hid").equals(str(o, "hid")))
					return Json.obj("type", 0, "success", 0, "message", "You are not a resident of this Society");
				if (val(p, "message").isEmpty())
					return Json.obj("type", 0, "success", 0, "message", "Empty message");
				Map<String, Object> m = s.insert("building_msgs", "tid", id(t), "hid", str(t, "hid"), "uid", id(u), "llid",
						id(o), "name", val(p, "userName"), "message", val(p, "message"), "msg_id",
						seq(s, "building_topic:" + id(t)), "c_msg_id", seq(s, "building_house:" + str(t, "hid")), "door_no",
						str(o, "door_no"), "block_name", str(o, "block_name"), "stamp", Store.stamp());
				return Json.obj("type", 1, "id", id(m), "msg_id", str(m, "msg_id"), "c_msg_id", str(m, "c_msg_id"),
						"stamp", str(m, "stamp"));
			}
		});

		b.route("sync/building/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String uid = val(p, "userId");
				List<Object> out = new ArrayList<Object>();
				List<String> topics = listed(p);
				for (Map<String, Object> t : s.find("building_topics", "hid", val(p, "houseId")))
					if (!topics.contains(id(t)))
						topics.add(id(t));
				for (int i = 0; i < topics.size(); i++) {
					Map<String, Object> t = s.one("building_topics", "id", topics.get(i));
					if (t == null || Accounts.residence(s, uid, "", str(t, "hid")) == null)
						continue;
					for (Map<String, Object> m : missing(s.find("building_msgs", "tid", id(t)), "msg_id",
							part(val(p, "msgIdMis"), "n", i), part(val(p, "msgIdMax"), ",", i)))
						out.add(map("id", id(m), "tid", id(t), "subject", str(t, "subject"), "hid", str(m, "hid"), "name",
								str(m, "name"), "llid", str(m, "llid"), "door_no", str(m, "door_no"), "block_name",
								str(m, "block_name"), "uid", str(m, "uid"), "message", str(m, "message"), "stamp",
								str(m, "stamp"), "msg_id", str(m, "msg_id"), "c_msg_id", str(m, "c_msg_id")));
				}
				if (out.isEmpty())
					return Json.obj("type", 1, "message", "No Missing Notice Found !");
				return Json.obj("type", 1, "message", out.size() + " Missing Messages Found", "messages", out);
			}
		});

		// ---------------------------------------------------------------- neighbourhood chat

		b.route("chat/neighbour_get_topic/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> h = home(s, u);
				if (h == null)
					return Json.obj("type", 0, "message", "Add your home to chat with your neighbours", "topics",
							list());
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> t : s.table("area_topics"))
					if (listsTopic(s, h, u, t))
						out.add(map("id", id(t), "uid", str(t, "uid"), "subject", str(t, "subject"), "name",
								str(t, "name"), "stamp", str(t, "stamp"), "count",
								"" + s.find("area_msgs", "tid", id(t)).size(), "door_no", str(t, "door_no"),
								"block_name", str(t, "block_name"), "hid", str(t, "hid")));
				if (out.isEmpty())
					return Json.obj("type", 0, "message", "No Topics Found !", "topics", out);
				return Json.obj("type", 1, "message", out.size() + " Topics Found", "topics", out);
			}
		});

		b.route("chat/neighbour_add_topic/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				Map<String, Object> o = Accounts.residence(s, id(u), "", val(p, "houseId"));
				if (o == null)
					o = s.one("owners", "id", u.get("llid"));
				Map<String, Object> h = o == null ? null : s.one("houses", "id", o.get("hid"));
				if (h == null)
					return Json.obj("type", 0, "message", "Add your home to chat with your neighbours");
				if (val(p, "topic").isEmpty())
					return Json.obj("type", 0, "message", "Please enter a topic");
				Map<String, Object> t = s.insert("area_topics", "hid", id(h), "uid", id(u), "subject", val(p, "topic"),
						"name", val(p, "firstName"), "door_no", str(o, "door_no"), "block_name", str(o, "block_name"),
						"area", str(h, "area"), "city", str(h, "city"), "state", str(h, "state"), "country",
						str(h, "country"), "stamp", Store.stamp());
				return Json.obj("type", 1, "message", "Topic added", "topic_id", id(t), "stamp", str(t, "stamp"));
			}
		});

		// The creator deletes the topic; anyone else leaves it and no longer gets it listed.
		b.route("chat/neighbour_leave_conv/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> t = s.one("area_topics", "id", val(p, "topicId"));
				if (u == null || t == null)
					return Json.obj("type", 0, "message", "Unknown user or topic");
				if (str(t, "uid").equals(id(u))) {
					s.table("area_topics").remove(t);
					s.table("area_msgs").removeAll(s.find("area_msgs", "tid", id(t)));
					return Json.obj("type", 1, "message", "Topic deleted");
				}
				flag(s, "neighbour_left", id(t), id(u));
				return Json.obj("type", 1, "message", "You left the conversation");
			}
		});

		b.route("flag/neighbour_topic/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> t = s.one("area_topics", "id", val(p, "topicId"));
				if (u == null || t == null)
					return Json.obj("type", 0, "message", "Unknown user or topic");
				flag(s, "neighbour_topic", id(t), id(u));
				return Json.obj("type", 1, "message", "Topic flagged", "flags",
						"" + flags(s, "neighbour_topic", id(t)));
			}
		});

		final Backend.Route oneToGroup = new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				String hid = val(p, "houseId");
				String outsider = val(p, "receiveId");
				Map<String, Object> h = s.one("houses", "id", hid);
				if (u == null || h == null || s.one("users", "id", outsider) == null)
					return Json.obj("type", 0, "success", 0, "chatid", -1, "message", "Unknown user or Society");
				boolean resident = Accounts.residence(s, id(u), "", hid) != null;
				if (!resident && !id(u).equals(outsider))
					return Json.obj("type", 0, "success", 0, "chatid", -1, "message", "This chat is not yours");
				Map<String, Object> c = s.one("otg_chats", "id", val(p, "chatId"));
				if (c == null || !str(c, "hid").equals(hid) || !str(c, "uid").equals(outsider))
					c = otgChat(s, outsider, hid);
				// The outsider's first message starts the chat, with or without a request before it.
				if (c == null) {
					if (!id(u).equals(outsider))
						return Json.obj("type", 0, "success", 0, "chatid", -1, "message", "No chat with this user yet");
					Map<String, Object> r = otgRequest(s, outsider, hid, false);
					c = s.insert("otg_chats", "rid", r == null ? "" : id(r), "uid", outsider, "hid", hid, "status",
							"open", "stamp", Store.stamp());
				}
				if ("closed".equals(str(c, "status")) || val(p, "message").isEmpty())
					return Json.obj("type", 0, "success", 0, "chatid", Integer.parseInt(id(c)), "message",
							"This chat is closed or the message empty");
				Map<String, Object> m = s.insert("otg_msgs", "chatid", id(c), "uid", id(u), "xhid", val(p, "xhouseId"),
						"name", val(p, "userName"), "message", val(p, "message"), "stamp", Store.stamp());
				return Json.obj("type", 1, "chatid", Integer.parseInt(id(c)), "id", id(m), "stamp", str(m, "stamp"));
			}
		};

		b.route("chat/neighbour/", new Backend.Route() {
			public String handle(Map<String, String> p) throws Exception {
				Map<String, Object> u = user(s, p);
				Map<String, Object> t = s.one("area_topics", "id", val(p, "topicId"));
				if (u == null || t == null)
					return Json.obj("type", 0, "success", 0, "message", "Unknown user or topic");
				Map<String, Object> h = home(s, u);
				if (!str(t, "uid").equals(id(u)) && (h == null || !sameArea(h, t)))
					return Json.obj("type", 0, "success", 0, "message", "This topic is not in your neighbourhood");
				if (val(p, "message").isEmpty())
					return Json.obj("type", 0, "success", 0, "message", "Empty message");
				Map<String, Object> m = s.insert("area_msgs", "tid", id(t), "hid", h == null ? "" : id(h), "uid", id(u),
						"name", val(p, "firstName"), "message", val(p, "message"), "msg_id", seq(s, "area_topic:" + id(t)),
						"c_msg_id", seq(s, "area:" + areaKey(t)), "stamp", Store.stamp());
				return Json.obj("type", 1, "id", id(m), "msg_id", str(m, "msg_id"), "c_msg_id", str(m, "c_msg_id"),
						"stamp", str(m, "stamp"));
			}
		});

		b.route("sync/neighbour/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> h = home(s, u);
				List<Object> out = new ArrayList<Object>();
				List<String> topics = listed(p);
				for (Map<String, Object> t : s.table("area_topics"))
					if (h != null && listsTopic(s, h, u, t) && !topics.contains(id(t)))
						topics.add(id(t));
				for (int i = 0; u != null && i < topics.size(); i++) {
					Map<String, Object> t = s.one("area_topics", "id", topics.get(i));
					if (t == null || (!str(t, "uid").equals(id(u)) && (h == null || !sameArea(h, t))))
						continue;
					for (Map<String, Object> m : missing(s.find("area_msgs", "tid", id(t)), "msg_id",
							part(val(p, "msgIdMis"), "n", i), part(val(p, "msgIdMax"), ",", i)))
						out.add(map("id", id(m), "tid", id(t), "flag", "" + flags(s, "neighbour_msg", id(m)), "subject",
								str(t, "subject"), "name", str(m, "name"), "uid", str(m, "uid"), "message",
								str(m, "message"), "stamp", str(m, "stamp"), "msg_id", str(m, "msg_id"), "c_msg_id",
								str(m, "c_msg_id"), "area", str(t, "area"), "city", str(t, "city"), "state",
								str(t, "state"), "country", str(t, "country")));
				}
				if (out.isEmpty())
					return Json.obj("type", 1, "message", "No Missing Message Found !");
				return Json.obj("type", 1, "message", out.size() + " Missing Messages Found", "messages", out);
			}
		});

		// msgId is the message's msg_id (its number in its topic), as the app keeps it; the newest
		// such message in a topic of the user's neighbourhood is the one flagged.
		b.route("flag/neighbour_msg/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> h = home(s, u);
				Map<String, Object> found = null;
				for (Map<String, Object> m : s.find("area_msgs", "msg_id", val(p, "msgId"))) {
					Map<String, Object> t = s.one("area_topics", "id", m.get("tid"));
					if (t != null && h != null && sameArea(h, t))
						found = m;
				}
				if (u == null || found == null)
					return Json.obj("type", 0, "message", "Unknown message");
				flag(s, "neighbour_msg", id(found), id(u));
				return Json.obj("type", 1, "message", "Message flagged", "id", id(found), "flags",
						"" + flags(s, "neighbour_msg", id(found)));
			}
		});

		// ---------------------------------------------------------------- one to one

		b.route("chat/one_to_one/", new Backend.Route() {
			public String handle(Map<String, String> p) throws Exception {
				Map<String, Object> u = user(s, p);
				Map<String, Object> to = s.one("users", "id", val(p, "toUserId"));
				if (u == null || to == null || id(u).equals(id(to)))
					return Json.obj("type", 0, "success", 0, "message", "Unknown receiver");
				if (val(p, "message").isEmpty())
					return Json.obj("type", 0, "success", 0, "message", "Empty message");
				String pair = Math.min(Long.parseLong(id(u)), Long.parseLong(id(to))) + "-"
						+ Math.max(Long.parseLong(id(u)), Long.parseLong(id(to)));
				Map<String, Object> m = s.insert("oto_msgs", "from", id(u), "to", id(to), "hid", val(p, "houseId"),
						"from_llid", val(p, "llId"), "to_hid", str(to, "hid"), "name", val(p, "userName"), "to_name",
						enc(str(to, "userName")), "message", val(p, "message"), "msg_id", seq(s, "oto_pair:" + pair),
						"from_idx", seq(s, "oto_user:" + id(u)), "to_idx", seq(s, "oto_user:" + id(to)), "stamp",
						Store.stamp());
				return Json.obj("type", 1, "id", id(m), "msg_id", str(m, "msg_id"), "index_id", str(m, "from_idx"),
						"stamp", str(m, "stamp"));
			}
		});

		// Each message has an index in the sender's and one in the receiver's sequence; each side
		// syncs by its own.
		b.route("sync/one_to_one/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				final String uid = val(p, "userId");
				List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : s.table("oto_msgs")) {
					if (uid.equals(str(m, "from")))
						mine.add(map("m", m, "idx", str(m, "from_idx")));
					else if (uid.equals(str(m, "to")))
						mine.add(map("m", m, "idx", str(m, "to_idx")));
				}
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> r : missing(mine, "idx", val(p, "msgIdMis"), val(p, "msgIdMax"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) r.get("m");
					out.add(map("id", id(m), "hid", str(m, "hid"), "name", str(m, "name"), "from", str(m, "from"), "to",
							str(m, "to"), "from_llid", str(m, "from_llid"), "to_hid", str(m, "to_hid"), "message",
							str(m, "message"), "stamp", str(m, "stamp"), "msg_id", str(m, "msg_id"), "index_id",
							str(r, "idx"), "to_name", str(m, "to_name")));
				}
				if (out.isEmpty())
					return Json.obj("type", 1, "message", "No Missing Message Found !");
				return Json.obj("type", 1, "message", out.size() + " Missing Messages Found", "messages", out);
			}
		});

		// ---------------------------------------------------------------- one to group

		b.route("chat/one_to_group/", oneToGroup);

		// A user asks to talk with a house he does not live in; a new request reopens an earlier chat.
		b.route("chat/one_to_group_broadcast/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				Map<String, Object> h = s.one("houses", "id", val(p, "houseId"));
				if (u == null || h == null)
					return Json.obj("type", 0, "message", "Unknown user or Society");
				if (Accounts.residence(s, id(u), "", id(h)) != null)
					return Json.obj("type", 0, "message", "You are a resident of this Society");
				if (val(p, "topic").trim().isEmpty())
					return Json.obj("type", 0, "message", "Please enter the topic");
				if (s.find("owners", "hid", id(h)).isEmpty())
					return Json.obj("type", 0, "message", "Nobody lives in this Society yet");
				Map<String, Object> r = s.insert("otg_requests", "uid", id(u), "xhid", str(u, "hid"), "hid", id(h),
						"topic", val(p, "topic"), "name", val(p, "userName"), "status", "open", "stamp", Store.stamp());
				Map<String, Object> c = otgChat(s, id(u), id(h));
				if (c != null)
					c.put("status", "open");
				return Json.obj("type", 1, "message", "Request sent to " + str(h, "building_name"), "topic_id", id(r));
			}
		});

		// A resident of the house (houseId) accepts the open request of the user receiveId.
		b.route("chat/one_to_group_accept", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				String hid = val(p, "houseId");
				String outsider = val(p, "receiveId");
				if (u == null || Accounts.residence(s, id(u), "", hid) == null)
					return Json.obj("type", 0, "message", "You are not a resident of this Society");
				Map<String, Object> r = otgRequest(s, outsider, hid, true);
				Map<String, Object> c = otgChat(s, outsider, hid);
				if (r == null && (c == null || "closed".equals(str(c, "status"))))
					return Json.obj("type", 0, "message", "No open request from this user");
				if (r != null)
					r.put("status", "accepted");
				if (c == null)
					c = s.insert("otg_chats", "rid", id(r), "uid", outsider, "hid", hid, "status", "open", "stamp",
							Store.stamp());
				return Json.obj("type", 1, "message", "Request accepted", "chatid", Integer.parseInt(id(c)));
			}
		});

		// A resident rejects the open request, or either side leaves the chat.
		b.route("chat/one_to_group_leave", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				String hid = val(p, "houseId");
				String outsider = val(p, "receiveId");
				if (u == null || (Accounts.residence(s, id(u), "", hid) == null && !id(u).equals(outsider)))
					return Json.obj("type", 0, "message", "This request is not yours");
				Map<String, Object> r = otgRequest(s, outsider, hid, true);
				Map<String, Object> c = otgChat(s, outsider, hid);
				// A rejected request closes the chat too, until a new request reopens it.
				if (r != null) {
					r.put("status", "rejected");
					if (c == null)
						c = s.insert("otg_chats", "rid", id(r), "uid", outsider, "hid", hid, "stamp", Store.stamp());
					c.put("status", "closed");
					return Json.obj("type", 1, "message", "Request rejected");
				}
				if (c == null || "closed".equals(str(c, "status")))
					return Json.obj("type", 0, "message", "No request or chat to leave");
				c.put("status", "closed");
				return Json.obj("type", 1, "message", "Chat closed", "chatid", Integer.parseInt(id(c)));
			}
		});

		// ---------------------------------------------------------------- contacts

		b.route("data/get_all_houses/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = user(s, p);
				String hid = val(p, "houseId");
				if (u == null || Accounts.residence(s, id(u), "", hid) == null)
					return Json.obj("type", 0, "message", "You are not a resident of this Society");
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> o : s.find("owners", "hid", hid)) {
					Map<String, Object> r = s.one("users", "id", o.get("uid"));
					if (r == null || id(r).equals(id(u)))
						continue;
					out.add(map("block_name", str(o, "block_name"), "door_no", str(o, "door_no"), "email",
							str(r, "email"), "first_name", str(r, "firstName"), "gender", str(r, "gender"), "id", id(o),
							"img_lnk", "", "mob_no", str(r, "mob_no"), "name", str(r, "userName"), "owners_mob_no",
							str(o, "owner_mob"), "owners_name", str(o, "owner_name"), "status", str(o, "usertype"),
							"uid", id(r)));
				}
				return Json.obj("type", 1, "message", out.size() + " Residents Found", "society", map("houses", out));
			}
		});
	}

	// ---------------------------------------------------------------- helpers, also used by Boards

	static Map<String, Object> user(Store s, Map<String, String> p) {
		return s.one("users", "id", val(p, "userId"));
	}

	/** The column as a string, "" when the row or the value is missing. */
	static String str(Map<String, Object> row, String k) {
		return row == null || row.get(k) == null ? "" : String.valueOf(row.get(k));
	}

	static String userName(Store s, String uid) {
		return str(s.one("users", "id", uid), "userName");
	}

	/** The user's current house, or null. */
	static Map<String, Object> home(Store s, Map<String, Object> u) {
		return u == null ? null : s.one("houses", "id", u.get("hid"));
	}

	/** Same area, city, state and country, ignoring case and outer blanks. */
	static boolean sameArea(Map<String, Object> a, Map<String, Object> b) {
		return areaKey(a).equals(areaKey(b));
	}

	static String areaKey(Map<String, Object> r) {
		return (str(r, "area").trim() + "|" + str(r, "city").trim() + "|" + str(r, "state").trim() + "|"
				+ str(r, "country").trim()).toLowerCase();
	}

	/** The next number of the named sequence, from 1. */
	static String seq(Store s, String key) {
		Map<String, Object> r = s.one("seqs", "key", key);
		if (r == null)
			r = s.insert("seqs", "key", key, "n", "0");
		String n = String.valueOf(Long.parseLong(str(r, "n")) + 1);
		r.put("n", n);
		return n;
	}

	/** The user's flag of that kind on ref is recorded once. */
	static void flag(Store s, String kind, String ref, String uid) {
		if (!flagged(s, kind, ref, uid))
			s.insert("flags", "kind", kind, "ref", ref, "uid", uid, "stamp", Store.stamp());
	}

	/** Whether the neighbourhood topic is one the user with home h sees: of the area, neither flagged nor left. */
	static boolean listsTopic(Store s, Map<String, Object> h, Map<String, Object> u, Map<String, Object> t) {
		return sameArea(h, t) && !flagged(s, "neighbour_topic", id(t), id(u)) && !flagged(s, "neighbour_left", id(t), id(u));
	}

	static boolean flagged(Store s, String kind, String ref, String uid) {
		for (Map<String, Object> f : s.find("flags", "ref", ref))
			if (kind.equals(str(f, "kind")) && uid.equals(str(f, "uid")))
				return true;
		return false;
	}

	static int flags(Store s, String kind, String ref) {
		int n = 0;
		for (Map<String, Object> f : s.find("flags", "ref", ref))
			if (kind.equals(str(f, "kind")))
				n++;
		return n;
	}

	/**
	 * The topics a sync lists, to which the caller adds the user's other topics: the device holds no
	 * message of those, so they come whole (no parts of msgIdMis and msgIdMax at their places).
	 */
	static List<String> listed(Map<String, String> p) {
		List<String> topics = new ArrayList<String>();
		for (String t : val(p, "topicId").split(","))
			topics.add(t.trim());
		return topics;
	}

	/** Element i of a list split by sep, "" when there is none. */
	static String part(String v, String sep, int i) {
		String[] parts = v.split(sep, -1);
		return i < parts.length ? parts[i].trim() : "";
	}

	/**
	 * The rows whose number in col is in the comma list mis or above max (0 when not a number),
	 * in that number's order.
	 */
	static List<Map<String, Object>> missing(List<Map<String, Object>> rows, final String col, String mis, String max) {
		Set<Long> wanted = new HashSet<Long>();
		for (String m : mis.split(","))
			if (m.trim().matches("\\d+"))
				wanted.add(Long.parseLong(m.trim()));
		long above = max.matches("\\d+") ? Long.parseLong(max) : 0;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			long n = Long.parseLong(str(r, col));
			if (n > above || wanted.contains(n))
				out.add(r);
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(Long.parseLong(str(a, col)), Long.parseLong(str(b, col)));
			}
		});
		return out;
	}

	/** URL-encoded, as the app sends names it decodes again. */
	static String enc(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return v;
		}
	}

	/** The newest request of the user to the house; with onlyOpen, the newest still open one. */
	static Map<String, Object> otgRequest(Store s, String uid, String hid, boolean onlyOpen) {
		Map<String, Object> found = null;
		for (Map<String, Object> r : s.find("otg_requests", "uid", uid))
			if (hid.equals(str(r, "hid")) && (!onlyOpen || "open".equals(str(r, "status")))
					&& !"rejected".equals(str(r, "status")))
				found = r;
		return found;
	}

	static Map<String, Object> otgChat(Store s, String uid, String hid) {
		for (Map<String, Object> c : s.find("otg_chats", "uid", uid))
			if (hid.equals(str(c, "hid")))
				return c;
		return null;
	}
}
