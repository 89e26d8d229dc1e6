/*
 * Holds one area chat message with topic, location, text, flag and ids.
 */
package utils;

public class MissingZipChat {
	public String uid, name, id, tid, area, city, state, country, subject, message, stamp, flag, msg_id,
			c_msg_id;
}
