/*
 * An empty public class in utils, declaring no fields or methods.
 */
package utils;

public class Child {

}
