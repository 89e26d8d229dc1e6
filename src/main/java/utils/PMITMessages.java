/*
 * Holds one message under a help topic, plus that topic's poster and time.
 */
package utils;

public class PMITMessages {
	public String tid, id, uid, message, stamp, flag, fname, topicpostedby, topicpostedtime;
}
