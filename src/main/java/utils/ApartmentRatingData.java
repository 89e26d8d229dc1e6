/*
 * Holds one apartment rating: ids, date, name, comment and a numeric rate.
 */
package utils;

public class ApartmentRatingData {
	public String id, uid, hid, added_date, name, comment;
	public double apt_rate;
}
