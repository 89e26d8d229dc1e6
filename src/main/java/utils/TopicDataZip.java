package utils;

/**
 * Holds one topic's strings as public fields; unlike TopicData, count has no default, and the
 * empty constructor leaves every field null.
 */
public class TopicDataZip {


	public String id, uid, subject, fname, stamp, count,door_no,block_name,hid;
	
	public TopicDataZip(String id,String uid, String subject,String fname,String stamp,String count,String door_no,String block_name,String hid) {
		super();
		this.id = id;
		this.uid=uid;
		this.subject = subject;
		this.fname = fname;
		this.stamp = stamp;
		this.count=count;
		this.door_no=door_no;
		this.block_name=block_name;
		this.hid=hid;
	}
	public TopicDataZip() {		
	}
}
