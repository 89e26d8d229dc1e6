/*
 * Holds one help topic with its count, subject, location and poster.
 */
package utils;

public class PMITTopics {
	public String id, count, subject, stamp, zip, area, city, country, state, name, uid;
}
