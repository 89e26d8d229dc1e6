/*
 * Holds one direct chat message between two users, with names, ids and direction.
 */
package utils;

public class OTO_ChatData {

	public String

	id, from_user_id, to_user_id, chat_message, message_id, to_or_from, stamp, flat_no, from_name, to_name,
			message_index;

}
