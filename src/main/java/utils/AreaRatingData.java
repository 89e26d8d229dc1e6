/*
 * Holds one area rating with ids, timestamp, comment, name and a numeric rate.
 */
package utils;

public class AreaRatingData {
	public String id, stamp, hid, uid, cmt, name;
	public double rate;
}
