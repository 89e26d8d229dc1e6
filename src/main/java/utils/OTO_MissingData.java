/*
 * Holds one direct message with sender, receiver, houses, text, time and ids.
 */
package utils;

public class OTO_MissingData {
	public String id, from, to, from_llid, to_name, name, hid, to_hid,
			message, stamp, msg_id, index_id;
}
