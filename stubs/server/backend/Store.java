/*
 * The replacement backend's memory (see Backend.java): named tables of rows, each row a
 * map of column to value, each row's "id" given from that table's own counter.
 * Tables shared by every part:
 *   users:  id, email, password, userName, firstName, mob_no, dob, gender, hid (current home, "0" none), llid (current residence row, "0" none)
 *   houses: id, building_name, cat, sub_cat, flat_no, street_name, area, city, state, zip, country, lat, lng, added_by, stamp
 *   owners: one user's residence in one house: id (the app's llid), uid, hid, door_no, block_name, owner_name, owner_mob, usertype
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Store {

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new ArrayList<Map<String, Object>>());
		return t;
	}

	/** Adds a row from alternating columns and values; gives it the table's next "id" (as a string) unless one is given. */
	public Map<String, Object> insert(String table, Object... kv) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		Integer n = counters.get(table);
		n = n == null ? 1 : n + 1;
		counters.put(table, n);
		row.put("id", String.valueOf(n));
		for (int i = 0; i < kv.length; i += 2)
			row.put(String.valueOf(kv[i]), kv[i + 1]);
		table(table).add(row);
		return row;
	}

	/** Rows whose column equals the value, compared as strings. */
	public List<Map<String, Object>> find(String table, String column, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table))
			if (String.valueOf(row.get(column)).equals(String.valueOf(value)))
				out.add(row);
		return out;
	}

	public Map<String, Object> one(String table, String column, Object value) {
		List<Map<String, Object>> rows = find(table, column, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Now, as the app's stamps are written: "yyyy-MM-dd HH:mm:ss" in UTC. */
	public static String stamp() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
