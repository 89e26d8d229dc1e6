/*
 * Holds one house record with user type, categories, address, coordinates, landlord id and status.
 */
package utils;

public class HouseDetails {
    public String userType, cat, sub_cat, hid, flat_no, door_no, block_name, building_name, street_name, area, city, state,
            zip, country, lat, lng, llid, status;
}
