/*
 * Homes part of the replacement backend (see Backend.java): houses on the map and by name,
 * adding a house, joining, switching and leaving residences, the landlord list, places
 * (city/area) known from the stored houses, and the apartment and area ratings.
 * Distances are in km. Own tables:
 *   apt_ratings:  a resident's rating of a house: id, uid, hid, rate (1-5), cmt, stamp
 *   area_ratings: a user's rating of an area (area+city of the house it was given from): id, uid, hid, area, city, rate (1-5), cmt, stamp
 */
package backend;

import static backend.Accounts.id;
import static backend.Accounts.map;
import static backend.Accounts.num;
import static backend.Accounts.val;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Homes {

	static void register(final Backend b) {
		final Store s = b.store;

		b.route("data/search/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> h : near(s, p, 50)) {
					Double avg = average(s.find("apt_ratings", "hid", id(h)));
					out.add(map("id", id(h), "building_name", h.get("building_name"), "cat", h.get("cat"), "sub_cat",
							h.get("sub_cat"), "flat_no", h.get("flat_no"), "street_name", h.get("street_name"), "area",
							h.get("area"), "city", h.get("city"), "state", h.get("state"), "zip", h.get("zip"), "added_by",
							h.get("added_by"), "stamp", h.get("stamp"), "lat", num(h.get("lat")), "lng", num(h.get("lng")),
							"dist", h.get("dist"), "apt_rating", avg == null ? "null" : String.valueOf(avg), "country",
							h.get("country")));
				}
				return Json.obj("type", 1, "houses", out);
			}
		});

		b.route("data/apt_search/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String q = val(p, "houseName").toLowerCase();
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> h : s.table("houses"))
					if (!q.isEmpty() && String.valueOf(h.get("building_name")).toLowerCase().contains(q))
						out.add(map("apartment", h.get("building_name") + ", " + h.get("area") + ", " + h.get("city"),
								"id", id(h), "lat", h.get("lat"), "lng", h.get("lng"), "area", h.get("area"), "cat",
								h.get("cat"), "city", h.get("city"), "country", h.get("country"), "flat_no",
								h.get("flat_no"), "state", h.get("state"), "street_name", h.get("street_name"), "zip",
								h.get("zip"), "building_name", h.get("building_name")));
				if (out.isEmpty())
					return Json.obj("type", 0, "message", "No Society found by that name");
				return Json.obj("type", 1, "apartments", out);
			}
		});

		b.route("data/add_house/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				String name = val(p, "bldng_name");
				if (name.isEmpty() || !isNum(val(p, "lat")) || !isNum(val(p, "lng")))
					return Json.obj("type", 0, "message", "The house needs a name and a place on the map");
				Map<String, Object> h = s.insert("houses", "building_name", name, "cat", val(p, "cat"), "sub_cat",
						val(p, "sub_cat"), "flat_no", val(p, "flat_no"), "street_name", val(p, "street_name"), "area",
						val(p, "area"), "city", val(p, "city"), "state", val(p, "state"), "zip", val(p, "zip"),
						"country", val(p, "country"), "lat", val(p, "lat"), "lng", val(p, "lng"), "added_by", id(u),
						"stamp", Store.stamp());
				return moveIn(s, u, h, p);
			}
		});

		b.route("data/add_owner/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				Map<String, Object> h = s.one("houses", "id", val(p, "houseId"));
				if (h == null)
					return Json.obj("type", 0, "message", "Unknown Society");
				return moveIn(s, u, h, p);
			}
		});

		b.route("data/select/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				Map<String, Object> o = Accounts.residence(s, id(u), val(p, "landlordId"), val(p, "houseId"));
				if (o == null)
					return Json.obj("type", 0, "message", "This residence is not yours");
				Accounts.set(o, "usertype", val(p, "userType"));
				u.put("hid", String.valueOf(o.get("hid")));
				u.put("llid", id(o));
				return Accounts.profile(s, u);
			}
		});

		b.route("data/remove_house/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> u = s.one("users", "id", val(p, "userId"));
				if (u == null)
					return Json.obj("type", 0, "message", "Unknown user");
				Map<String, Object> o = Accounts.residence(s, id(u), val(p, "landlordId"), val(p, "houseId"));
				if (o == null)
					return Json.obj("type", 0, "message", "This residence is not yours");
				s.table("owners").remove(o);
				if (id(o).equals(String.valueOf(u.get("llid")))) {
					List<Map<String, Object>> left = s.find("owners", "uid", id(u));
					u.put("hid", left.isEmpty() ? "0" : String.valueOf(left.get(0).get("hid")));
					u.put("llid", left.isEmpty() ? "0" : id(left.get(0)));
				}
				return Accounts.profile(s, u);
			}
		});

		b.route("data/landlord_search/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> h = s.one("houses", "id", val(p, "houseId"));
				if (h == null)
					return Json.obj("type", 0, "message", "Unknown Society");
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> o : s.find("owners", "hid", id(h)))
					out.add(map("id", id(o), "hid", id(h), "name", o.get("owner_name"), "mob_no", o.get("owner_mob"),
							"door_no", o.get("door_no"), "block_name", o.get("block_name")));
				return Json.obj("type", 1, "landlord", out);
			}
		});

		// The place of the stored houses nearest the point, within rad km.
		b.route("chat/get_city/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> h : near(s, p, 5))
					out.add(map("id", id(h), "building_name", h.get("building_name"), "area", h.get("area"), "city",
							h.get("city"), "state", h.get("state"), "country", h.get("country"), "zip", h.get("zip"),
							"dist", h.get("dist")));
				if (out.isEmpty())
					return Json.obj("type", 0, "message", "No city found near this place");
				return Json.obj("type", 1, "houses", out);
			}
		});

		b.route("chat/get_area/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String q = val(p, "search").toLowerCase();
				String city = val(p, "city");
				Map<String, Object> found = new LinkedHashMap<String, Object>();
				for (Map<String, Object> h : s.table("houses")) {
					String area = String.valueOf(h.get("area"));
					String key = (area + "|" + h.get("city")).toLowerCase();
					if (area.toLowerCase().contains(q) && !area.isEmpty()
							&& (city.isEmpty() || city.equalsIgnoreCase(String.valueOf(h.get("city"))))
							&& !found.containsKey(key))
						found.put(key, map("area", area, "city", h.get("city"), "state", h.get("state"), "country",
								h.get("country"), "zip", h.get("zip")));
				}
				if (found.isEmpty())
					return Json.obj("type", 0, "message", "No area found");
				return Json.obj("type", 1, "area", new ArrayList<Object>(found.values()));
			}
		});

		b.route("data/search_all/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				String q = val(p, "city").toLowerCase();
				String state = val(p, "state");
				String country = val(p, "country");
				Map<String, Object> found = new LinkedHashMap<String, Object>();
				for (Map<String, Object> h : s.table("houses")) {
					String city = String.valueOf(h.get("city"));
					String key = (city + "|" + h.get("state") + "|" + h.get("country")).toLowerCase();
					if (!city.isEmpty() && city.toLowerCase().contains(q)
							&& (state.isEmpty() || state.equalsIgnoreCase(String.valueOf(h.get("state"))))
							&& (country.isEmpty() || country.equalsIgnoreCase(String.valueOf(h.get("country"))))
							&& !found.containsKey(key))
						found.put(key, map("city", city, "state", h.get("state"), "country", h.get("country")));
				}
				if (found.isEmpty())
					return Json.obj("type", 0, "message", "No city found");
				return Json.obj("type", 1, "result", new ArrayList<Object>(found.values()));
			}
		});

		Backend.Route addRating = new Backend.Route() {
			public String handle(Map<String, String> p) {
				return rate(s, p, "apt_ratings", "AptRating", false);
			}
		};
		b.route("data/add_rating", addRating);
		b.route("data/add_rating/", addRating);

		b.route("data/edit_rating/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				return rate(s, p, "apt_ratings", "AptRating", true);
			}
		});

		b.route("data/area_rating_post/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				return rate(s, p, "area_ratings", "areaRating", false);
			}
		});

		b.route("data/area_rating_edit/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				return rate(s, p, "area_ratings", "areaRating", true);
			}
		});

		b.route("data/apt_area_rating_get/", new Backend.Route() {
			public String handle(Map<String, String> p) {
				Map<String, Object> h = s.one("houses", "id", val(p, "houseId"));
				if (h == null)
					return Json.obj("type", 0, "message", "Unknown Society");
				List<Map<String, Object>> apt = s.find("apt_ratings", "hid", id(h));
				List<Map<String, Object>> area = areaRatings(s, h);
				List<Object> aptOut = new ArrayList<Object>();
				for (Map<String, Object> r : apt)
					aptOut.add(map("uid", r.get("uid"), "rid", id(r), "name", userName(s, r), "hid", r.get("hid"),
							"comment", r.get("cmt"), "added_date", r.get("stamp"), "apt_rate", r.get("rate")));
				List<Object> areaOut = new ArrayList<Object>();
				for (Map<String, Object> r : area)
					areaOut.add(map("rid", id(r), "uid", r.get("uid"), "name", userName(s, r), "hid", r.get("hid"),
							"rate", r.get("rate"), "cmt", r.get("cmt"), "stamp", r.get("stamp")));
				Double aptAvg = average(apt);
				Double areaAvg = average(area);
				return Json.obj("type", 1, "area", h.get("area"), "building_name", h.get("building_name"), "apt_rating",
						aptAvg == null ? "--" : aptAvg, "area_rating", areaAvg == null ? "--" : areaAvg, "area_comments",
						areaOut, "apt_comment", aptOut);
			}
		});
	}

	/**
	 * The user becomes a resident of the house (a new or the existing owners row, which keeps the
	 * form's sub_cat: Apartment or Villa) and it becomes the current home.
	 */
	static String moveIn(Store s, Map<String, Object> u, Map<String, Object> h, Map<String, String> p) {
		Map<String, Object> o = null;
		for (Map<String, Object> r : s.find("owners", "uid", id(u)))
			if (id(h).equals(String.valueOf(r.get("hid"))))
				o = r;
		if (o == null)
			o = s.insert("owners", "uid", id(u), "hid", id(h));
		o.put("door_no", val(p, "doorNo"));
		o.put("block_name", val(p, "blockName"));
		o.put("owner_name", val(p, "ownerName"));
		o.put("owner_mob", val(p, "houseMobNo"));
		o.put("usertype", val(p, "userType"));
		o.put("sub_cat", val(p, "sub_cat"));
		u.put("hid", id(h));
		u.put("llid", id(o));
		return Accounts.profile(s, u);
	}

	/**
	 * Adds (or, when the user already rated, replaces) or edits (cmtId, the user's own) a rating.
	 * Apartment ratings only from a resident of the house; area ratings go to the house's area.
	 */
	static String rate(Store s, Map<String, String> p, String table, String rateKey, boolean edit) {
		Map<String, Object> u = s.one("users", "id", val(p, "userId"));
		if (u == null)
			return Json.obj("type", 0, "message", "Unknown user");
		Map<String, Object> h = s.one("houses", "id", val(p, "houseId"));
		if (h == null)
			return Json.obj("type", 0, "message", "Unknown Society");
		int rate;
		try {
			rate = (int) Double.parseDouble(val(p, rateKey));
		} catch (NumberFormatException e) {
			rate = 0;
		}
		if (rate < 1 || rate > 5)
			return Json.obj("type", 0, "message", "Please give a rating of 1 to 5 stars");
		boolean apt = table.equals("apt_ratings");
		if (apt && Accounts.residence(s, id(u), "", id(h)) == null)
			return Json.obj("type", 0, "message", "You must be a part of the Society to rate it.");
		Map<String, Object> r = null;
		if (edit) {
			r = s.one(table, "id", val(p, "cmtId"));
			if (r == null || !id(u).equals(String.valueOf(r.get("uid")))
					|| apt && !id(h).equals(String.valueOf(r.get("hid"))))
				return Json.obj("type", 0, "message", "This rating is not yours");
		} else {
			for (Map<String, Object> old : apt ? s.find(table, "hid", id(h)) : areaRatings(s, h))
				if (id(u).equals(String.valueOf(old.get("uid"))))
					r = old;
			if (r == null && apt)
				r = s.insert(table, "uid", id(u), "hid", id(h));
			if (r == null)
				r = s.insert(table, "uid", id(u), "hid", id(h), "area", h.get("area"), "city", h.get("city"));
		}
		r.put("rate", rate);
		r.put("cmt", val(p, "userCmt"));
		r.put("stamp", Store.stamp());
		return Json.obj("type", 1, "message", apt ? "Thank you for rating " + h.get("building_name")
				: "Thank you for rating " + h.get("area"), "rid", id(r));
	}

	/** The area ratings for the area (and city) the house is in. */
	static List<Map<String, Object>> areaRatings(Store s, Map<String, Object> h) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : s.table("area_ratings"))
			if (String.valueOf(r.get("area")).equalsIgnoreCase(String.valueOf(h.get("area")))
					&& String.valueOf(r.get("city")).equalsIgnoreCase(String.valueOf(h.get("city"))))
				out.add(r);
		return out;
	}

	/** The mean of the rows' "rate", or null when there are none. */
	static Double average(List<Map<String, Object>> rows) {
		if (rows.isEmpty())
			return null;
		double sum = 0;
		for (Map<String, Object> r : rows)
			sum += num(r.get("rate"));
		return Math.round(sum / rows.size() * 10) / 10.0;
	}

	static String userName(Store s, Map<String, Object> row) {
		Map<String, Object> u = s.one("users", "id", row.get("uid"));
		return u == null ? "" : String.valueOf(u.get("userName"));
	}

	/**
	 * Houses within p's "dist" (or "rad") km of its lat/lng, nearest first, each a copy with "dist" (km) added.
	 */
	static List<Map<String, Object>> near(Store s, Map<String, String> p, double defaultKm) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (!isNum(val(p, "lat")) || !isNum(val(p, "lng")))
			return out;
		double lat = num(val(p, "lat")), lng = num(val(p, "lng"));
		String r = !val(p, "dist").isEmpty() ? val(p, "dist") : val(p, "rad");
		double km = isNum(r) ? num(r) : defaultKm;
		for (Map<String, Object> h : s.table("houses")) {
			double d = km(lat, lng, num(h.get("lat")), num(h.get("lng")));
			if (d <= km) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(h);
				c.put("dist", Math.round(d * 1000) / 1000.0);
				out.add(c);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(num(a.get("dist")), num(b.get("dist")));
			}
		});
		return out;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static boolean isNum(String v) {
		try {
			Double.parseDouble(v);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
