/*
 * Holds one category as a public id and name string, unchecked.
 */
package utils;

public class HandyMenCategories {

	public String cat_id;
	public String cat_name;
}
