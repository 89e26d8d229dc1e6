/*
 * Holds one searched property with its address, landlord details, three ratings, a vote value and
 * a comment, all as strings. The full constructor copies each argument into its field; the empty
 * constructor leaves all of them null. A list of Child entries and a text2 value can be attached
 * later through setters.
 */
package utils;

import java.util.ArrayList;

public class CommentsData {

    public String building_name, cat, sub_cat, flat_no, door_no, block_name, street_name, area, city, state, country, zip,
            lat, lng, llname, llmob_no, llid, stamp;
    public String land_rate, lord_rate, apt_rate, up_down, cmt;

    /**
     * Null until setChildren runs; getChildren hands back this same list, not a copy.
     */
    private ArrayList<Child> children;

    /**
     * Arguments are positional and stamp comes last, after cmt, even though the field is declared
     * with the address group.
     */
    public CommentsData(String building_name, String cat, String sub_cat, String flat_no, String door_no, String block_name,
                        String street_name, String area, String city, String state, String country, String zip, String lat,
                        String lng, String llname, String llmob_no, String llid, String land_rate, String lord_rate,
                        String apt_rate, String up_down, String cmt, String stamp) {
        super();
        this.building_name = building_name;
        this.cat = cat;
        this.sub_cat = sub_cat;
        this.flat_no = flat_no;
        this.door_no = door_no;
        this.block_name = block_name;
        this.street_name = street_name;
        this.area = area;
        this.city = city;
        this.state = state;
        this.country = country;
        this.zip = zip;
        this.lat = lat;
        this.lng = lng;
        this.llname = llname;
        this.llmob_no = llmob_no;
        this.llid = llid;
        this.land_rate = land_rate;
        this.lord_rate = lord_rate;
        this.apt_rate = apt_rate;
        this.up_down = up_down;
        this.cmt = cmt;
        this.stamp = stamp;
    }

    /**
     * Leaves every field null; Data.selectedComments starts as an object built this way.
     */
    public CommentsData() {

    }

    /**
     * text1 has no accessor here; text2 is read and written only through getText2 and setText2.
     */
    String text1, text2;

    public ArrayList<Child> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Child> children) {
        this.children = children;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

}
