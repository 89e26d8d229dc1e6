/*
 * Holds one contact row; every field starts as an empty string rather than null.
 */
package utils;

public class ContactData {
    public String id = "", owners_name = "", owners_mob_no = "", door_no = "", block_name = "", uid = "", name = "", first_name = "",
            mob_no = "", email = "", gender = "", img_lnk = "", status = "";
}
