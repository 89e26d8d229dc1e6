/*
 * Holds a house's address, owner and category fields, all null until set.
 */
package utils;

public class HouseAddFields {
    public String doorNo, blockName, bldng_name, ownerName, houseMobNo, street_name, city,
                    state, zip, country, lat, lng, flat_no, sub_cat, area, cat;
}
