/*
 * Holds one topic's strings as public fields; count starts as "" instead of null, so after the
 * empty constructor it alone is not null.
 */
package utils;

public class TopicData {


	public String id, hid, subject, stamp, name,door,block,uid;
	public String count="";
	public TopicData() {		
	}
	public TopicData(String id,String hid, String subject,String stamp,String name,String door,String block,String count,String uid) {
		super();
		this.id = id;
		this.hid=hid;
		this.subject = subject;
		this.stamp = stamp;
		this.name = name;
		this.door=door;
		this.block=block;
		this.count=count;
		this.uid=uid;
	}

}
