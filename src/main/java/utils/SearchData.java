/*
 * Holds one search result's contact and address strings, set together by the twelve-argument
 * constructor; the Child list and text2 are reached through accessors, and the empty constructor
 * leaves every field null.
 */
package utils;

import java.util.ArrayList;

public class SearchData {
	public String id, name, mob_no, cat, sub_cat, flat_no, building_name,
			street_name, area, city, state, zip;
	private ArrayList<Child> children;
	String text1, text2;

	/**
	 * Arguments map to fields only by position, so swapping two adjacent strings compiles but
	 * fills the wrong fields.
	 */
	public SearchData(String id, String name, String mob_no, String cat,
			String sub_cat, String flat_no, String building_name,
			String street_name, String area, String city, String state,
			String zip) {
		super();
		this.id = id;
		this.name = name;
		this.mob_no = mob_no;
		this.cat = cat;
		this.sub_cat = sub_cat;
		this.flat_no = flat_no;
		this.building_name = building_name;
		this.street_name = street_name;
		this.area = area;
		this.city = city;
		this.state = state;
		this.zip = zip;
	}

	public SearchData() {
	}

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
