/*
 * Holds one house row with ids, owner name, mobile number, door and block, each an empty string by
 * default. The child list and text2 stay unset until their setters run, and getChildren returns
 * the stored list itself.
 */
package utils;

import java.util.ArrayList;

public class HouseData {
    public String _id = "", hid = "", name = "", mob_no = "", door_no = "", block_name = "";

    public HouseData() {

    }

    /**
     * Copies the six arguments in declaration order; a null argument replaces the empty default.
     */
    public HouseData(String _id, String hid, String name, String mob_no, String door_no, String block_name) {
        super();
        this._id = _id;
        this.hid = hid;
        this.name = name;
        this.mob_no = mob_no;
        this.door_no = door_no;
        this.block_name = block_name;
    }

    private ArrayList<Child> children;

    public ArrayList<Child> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Child> children) {
        this.children = children;
    }

    String text1, text2;

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }
}
