/*
 * Holds one notice with sender, house, landlord id, message and time.
 */
package utils;

public class MissingNotice {
	public String id, notice_id, h_notice_id, uid, hid, name, door_no, block_name, llid, msg, stamp;
}
