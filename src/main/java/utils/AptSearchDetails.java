/*
 * Holds one apartment search result; text fields start empty and dist at zero, so a fresh object
 * has no null fields.
 */
package utils;

public class AptSearchDetails {
	public String id = "", aptName = "", lat = "", lng = "", cat = "", sub_cat = "", flat_no = "", street_name = "", area = "",
			city = "", state = "", zip = "", stamp = "";
	public double dist = 0;
	public String apt_rating = "", country = "", building_name = "";
}
