/*
 * Holds one handyman's name, phone number and category as text.
 */
package utils;

public class HandymenDetails {
    public String name, number, category;
}
