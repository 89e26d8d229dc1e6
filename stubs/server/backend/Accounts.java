/*
 * Accounts part of the replacement backend (see Backend.java): sign-up, sign-in, password
 * reset and change, profile read and update, the residence edit and the push-id registration
 * (alpha.php). It also builds the signed-in profile reply that the home routes (Homes.java)
 * answer with too, as the app reads all of them with MyJsonParser.parseSignIn.
 * Own table:
 *   devices: one push registration: id, regId, uid, devId, imei, manuf, model, os, stamp
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Accounts {

	static void register(final Backend b) {
		final Store s = b.store;

		b.route("user/signup/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String email = val(p, "userEmail");
				String password = val(p, "userPsswd");
				if (email.isEmpty() || !email.contains("@") || password.isEmpty())
					return Json.obj("type", 0, "message", "Please give a valid email and a password");
				if (userByEmail(s, email) != null)
					return Json.obj("type", 0, "message", "This email is already registered");
				String first = val(p, "firstName");
				String name = val(p, "userName");
				if (name.isEmpty())
					name = first;
				Map<String, Object> u = s.insert("users", "email", email, "password", password, "userName", name,
						"firstName", first.isEmpty() ? name : first, "mob_no", val(p, "userMobNo"), "dob",
						val(p, "userDoB"), "gender", val(p, "userGender"), "hid", "0", "llid", "0");
				device(s, p, u);
				return Json.obj("type", 1, "userid", Long.parseLong(id(u)), "userName", u.get("userName"), "message",
						"Your account was created");
			}
		});

		b.route("user/signin/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = userByEmail(s, val(p, "userEmail"));
				if (u == null || !String.valueOf(u.get("password")).equals(val(p, "userPsswd")))
					return Json.obj("type", 0, "message", "Wrong email or password");
				device(s, p, u);
				return profile(s, u);
			}
		});

		b.route("user/reset/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String email = val(p, "userEmail");
				Map<String, Object> u = userByEmail(s, email);
				if (u == null)
					return Json.obj("type", 0, "message", "No account is registered with " + email);
				return Json.obj("type", 1, "message", "Instructions to reset your password were sent to " + u.get("email"));
			}
		});

		// Push-id registration from com.quasatia.ServerUtilities: action register|unregister, regId, userId, device.
		b.route("alpha.php", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String regId = val(p, "regId");
				if (regId.isEmpty())
					return Json.obj("type", 0, "message", "No regId given");
				if ("unregister".equals(val(p, "action"))) {
					int n = 0;
					for (Map<String, Object> d : s.find("devices", "regId", regId)) {
						s.table("devices").remove(d);
						n++;
					}
					return Json.obj("type", 1, "message", n + " registration(s) removed");
				}
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				p.put("userParseID", regId);
				Map<String, Object> d = device(s, p, u);
				return Json.obj("type", 1, "message", "Device registered", "id", id(d));
			}
		});

		b.route("user/my_profile/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				Map<String, Object> h = s.one("houses", "id", u.get("hid"));
				return Json.obj("type", 1, "profile", list(map("building_name", h == null ? null : h.get("building_name"),
						"name", u.get("userName"), "firstName", u.get("firstName"), "email", u.get("email"), "hid",
						u.get("hid"), "llid", u.get("llid"), "mob_no", u.get("mob_no"), "lat",
						h == null ? 0.0 : num(h.get("lat")), "lng", h == null ? 0.0 : num(h.get("lng")))));
			}
		});

		b.route("data/update_prof/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				String email = val(p, "userEmail");
				if (!email.isEmpty()) {
					Map<String, Object> other = userByEmail(s, email);
					if (other != null && other != u)
						return Json.obj("type", 0, "message", "This email is already registered");
					u.put("email", email);
				}
				set(u, "userName", val(p, "userName"));
				set(u, "firstName", val(p, "firstName"));
				set(u, "mob_no", val(p, "userMobNo"));
				set(u, "dob", val(p, "userDoB"));
				set(u, "gender", val(p, "userGender"));
				return Json.obj("type", 1, "message", "Your profile was updated");
			}
		});

		b.route("data/change_psswd_mob", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				if (!String.valueOf(u.get("password")).equals(val(p, "user_OldPass")))
					return Json.obj("type", 0, "message", "The old password is wrong");
				if (val(p, "user_NewPass").isEmpty())
					return Json.obj("type", 0, "message", "The new password is empty");
				u.put("password", val(p, "user_NewPass"));
				return Json.obj("type", 1, "message", "Your password was changed");
			}
		});

		b.route("data/edit_owner/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> o = residence(s, val(p, "userId"), val(p, "llId"), val(p, "houseId"));
				if (o == null)
					return Json.obj("type", 0, "message", "This residence is not yours");
				o.put("door_no", val(p, "doorNo"));
				o.put("block_name", val(p, "blockName"));
				set(o, "owner_name", val(p, "ownerName"));
				set(o, "owner_mob", val(p, "houseMobNo"));
				set(o, "usertype", val(p, "userType"));
				return Json.obj("type", 1, "message", "Your residence was updated", "llid", id(o));
			}
		});
	}

	/**
	 * The signed-in reply that MyJsonParser.parseSignIn reads: the user, the current home
	 * (hid/llid, "0" when none) and, once the user has homes, all of them under "apt".
	 */
	static String profile(Store s, Map<String, Object> u) {
		Map<String, Object> o = s.one("owners", "id", u.get("llid"));
		Map<String, Object> h = o == null ? null : s.one("houses", "id", o.get("hid"));
		List<Object> apt = new ArrayList<Object>();
		for (Map<String, Object> r : s.find("owners", "uid", id(u))) {
			Map<String, Object> rh = s.one("houses", "id", r.get("hid"));
			if (rh == null)
				continue;
			apt.add(map("area", rh.get("area"), "block_name", r.get("block_name"), "building_name",
					rh.get("building_name"), "cat", rh.get("cat"), "city", rh.get("city"), "country", rh.get("country"),
					"door_no", r.get("door_no"), "flat_no", rh.get("flat_no"), "lat", rh.get("lat"), "lng",
					rh.get("lng"), "hid", id(rh), "llid", id(r), "state", rh.get("state"), "status", r.get("usertype"),
					"street_name", rh.get("street_name"), "sub_cat", rh.get("sub_cat"), "zip", rh.get("zip"),
					"usertype", r.get("usertype")));
		}
		// JSON null in the home fields when the user has no home
		Map<String, Object> m = map("type", 1, "userid", Long.parseLong(id(u)), "userName", u.get("userName"),
				"mob_no", u.get("mob_no"), "hid", h == null ? null : id(h), "llid", h == null ? null : id(o),
				"flat_no", h == null ? null : h.get("flat_no"), "building_name", h == null ? null : h.get("building_name"),
				"door_no", h == null ? null : o.get("door_no"), "firstName", u.get("firstName"), "block_name",
				h == null ? null : o.get("block_name"), "dob", u.get("dob"), "gender", u.get("gender"), "cat",
				h == null ? null : h.get("cat"), "status", h == null ? null : o.get("usertype"), "owner_name",
				h == null ? null : o.get("owner_name"), "owner_mob", h == null ? null : o.get("owner_mob"), "email",
				u.get("email"));
		if (!apt.isEmpty())
			m.put("apt", apt);
		return Json.value(m);
	}

	/** The user's residence row: by llid when given and the user's, else the user's row in the house. */
	static Map<String, Object> residence(Store s, String uid, String llid, String hid) {
		Map<String, Object> o = s.one("owners", "id", llid);
		if (o != null && uid.equals(String.valueOf(o.get("uid"))))
			return o;
		for (Map<String, Object> r : s.find("owners", "uid", uid))
			if (hid.equals(String.valueOf(r.get("hid"))))
				return r;
		return null;
	}

	static Map<String, Object> userByEmail(Store s, String email) {
		for (Map<String, Object> u : s.table("users"))
			if (String.valueOf(u.get("email")).equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	/** Keeps the push id (userParseID) of the device (userDevId) against the user; null when neither is given. */
	static Map<String, Object> device(Store s, Map<String, String> p, Map<String, Object> u) {
		String regId = val(p, "userParseID");
		String devId = val(p, "userDevId");
		if (regId.isEmpty() && devId.isEmpty())
			return null;
		Map<String, Object> d = null;
		if (!devId.isEmpty())
			d = s.one("devices", "devId", devId);
		if (d == null && !regId.isEmpty())
			d = s.one("devices", "regId", regId);
		if (d == null)
			d = s.insert("devices", "devId", devId);
		if (!regId.isEmpty())
			d.put("regId", regId);
		if (u != null)
			d.put("uid", id(u));
		d.put("imei", val(p, "userIMEI"));
		d.put("manuf", val(p, "userManuf"));
		d.put("model", val(p, "userModel"));
		d.put("os", val(p, "userOS"));
		d.put("stamp", Store.stamp());
		return d;
	}

	// Small helpers shared with Homes.

	/** A form value, trimmed; "" when absent or sent as the text "null". */
	static String val(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.trim().equals("null") ? "" : v.trim();
	}

	static String id(Map<String, Object> row) {
		return String.valueOf(row.get("id"));
	}

	/** Puts the value only when one was given. */
	static void set(Map<String, Object> row, String k, String v) {
		if (!v.isEmpty())
			row.put(k, v);
	}

	static double num(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : items)
			l.add(o);
		return l;
	}
}
