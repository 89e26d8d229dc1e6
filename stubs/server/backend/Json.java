/* JSON writing for the replacement backend (see Backend.java). */
package backend;

import java.util.List;
import java.util.Map;

public class Json {

	/** An object from alternating keys and values; values: String, Number, Boolean, null, Map, List or Json.Raw. */
	public static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				sb.append(',');
			sb.append(str(String.valueOf(kv[i]))).append(':').append(value(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	public static String arr(List<?> items) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(value(items.get(i)));
		}
		return sb.append(']').toString();
	}

	/** Already written JSON, put in as it is. */
	public static class Raw {
		final String json;

		public Raw(String json) {
			this.json = json;
		}
	}

	@SuppressWarnings("unchecked")
	static String value(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Raw)
			return ((Raw) v).json;
		if (v instanceof Number || v instanceof Boolean)
			return String.valueOf(v);
		if (v instanceof Map) {
			Map<String, Object> m = (Map<String, Object>) v;
			Object[] kv = new Object[m.size() * 2];
			int i = 0;
			for (Map.Entry<String, Object> e : m.entrySet()) {
				kv[i++] = e.getKey();
				kv[i++] = e.getValue();
			}
			return obj(kv);
		}
		if (v instanceof List)
			return arr((List<?>) v);
		return str(String.valueOf(v));
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
