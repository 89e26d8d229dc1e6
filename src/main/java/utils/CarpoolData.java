/*
 * Holds one carpool post; every field, even coordinates and distance, is text.
 */
package utils;

public class CarpoolData {
    public String id, uid, name, hid, zip, street_name, area, city, state, country, door_no, block_name, llid, stamp, status,
            lat, lng, dist, place_name;
}
