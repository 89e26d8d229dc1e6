/*
 * Plain holder for a rating's name, cmt and stamp strings, with a Child list and a text2 value
 * behind accessors; the empty constructor leaves all fields null.
 */
package utils;

import java.util.ArrayList;

public class RatingData {

	public String name,cmt, stamp;

	private ArrayList<Child> children;
	String text1,text2;
	public RatingData(String name,String cmt, String stamp) {
		super();
		this.name = name;
		this.cmt = cmt;
		this.stamp=stamp;
	}
	public RatingData() {		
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
