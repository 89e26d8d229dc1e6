/*
 * Holds one building chat message with topic, sender, house, text and ids.
 */
package utils;

public class MissingApartmentChat {
	public String id, tid, name, hid, door_no, block_name, llid, message, subject, stamp, msg_id, c_msg_id,uid;
}
