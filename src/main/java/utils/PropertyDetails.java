/*
 * Holds one property with its address, who added it, a timestamp, coordinates, distance and
 * rating. Text fields default to empty strings and numbers to zero, so the no-argument constructor
 * gives a blank record; Data.selectedProperty starts out this way.
 */
package utils;

public class PropertyDetails {

	public String apartment_id = "", building_name = "", cat = "", sub_cat = "", flat_no = "", street_name = "", area = "",
			city = "", state = "", zip = "", added_by = "", stamp = "";
	public double lat = 0, lng = 0, dist = 0;
	public String apt_rating = "", country = "";

	public PropertyDetails() {

	}

	/**
	 * Parameter order follows the field declarations: twelve strings, then lat, lng and dist, then
	 * apt_rating and country; a null string argument replaces the empty default.
	 */
	public PropertyDetails(String apartment_id, String building_name, String cat, String sub_cat, String flat_no,
			String street_name, String area, String city, String state, String zip, String added_by, String stamp,
			double lat, double lng, double dist, String apt_rating, String country) {
		super();
		this.apartment_id = apartment_id;
		this.building_name = building_name;
		this.cat = cat;
		this.sub_cat = sub_cat;
		this.flat_no = flat_no;
		this.street_name = street_name;
		this.area = area;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.added_by = added_by;
		this.stamp = stamp;
		this.lat = lat;
		this.lng = lng;
		this.dist = dist;
		this.apt_rating = apt_rating;
		this.country = country;
	}
}
