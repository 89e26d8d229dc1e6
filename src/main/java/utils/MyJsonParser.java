/*
 * Turns server JSON responses into app state. Each parser reads a "type" status. When the status
 * is 1 (or the text "1"), it empties one or more static lists in Data and refills them from a
 * named array, or it writes user fields through MyPreferences. Most methods return 1 on success
 * and 0 on a non-1 status or a parse error. The error is caught and then printed, logged or
 * dropped. A key missing partway through an array stops the loop, so a list cleared before the
 * loop keeps only the entries read so far.
 */
package utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the empty constructor sets nothing up; an instance is needed only to call
 * getMessagesPmit.
 */
public class MyJsonParser {
	public MyJsonParser() {

	}

	/**
	 * Writes login status 1 before reading userid and userName. If either key is missing,
	 * preferences still report logged in while the method returns 0. The second setLoginstatus
	 * call writes the same value again.
	 */
	public static int parseSignup(String s, Context context) {
		
		try {
			MyPreferences myob = new MyPreferences(context);
			JSONObject jobj = new JSONObject(s);
			// getInt throws when "type" is missing or not numeric, and that lands in the catch,
			// giving 0.
			if (jobj.getInt("type") == 1) {
				
				myob.setLoginstatus(1);
				myob.setUSERID(jobj.getLong("userid"));
				myob.setUSERNAME(jobj.getString("userName"));
				myob.setLoginstatus(1);

				return 1;
			} else {
				return 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * On type 1, stores the signed-in user's profile fields in preferences and rebuilds
	 * Data.houseDetails from "apt". Preferences are written one key at a time. If a later key is
	 * missing, the earlier ones stay saved, login status is not set, and the method returns 0.
	 */
	public static int parseSignIn(String s, Context context) {		
		try {
		
			MyPreferences myob = new MyPreferences(context);
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				
				// Each setter below runs as soon as its key is read, so the order of these lines
				// decides which fields are already saved when a key is missing.
				myob.setUSERID(jobj.getLong("userid"));
				myob.setUSERNAME(jobj.getString("userName"));
				
				
				myob.setPHONE(jobj.getString("mob_no"));
				myob.setHOUSEID(jobj.getString("hid"));
				myob.setLANDLORDID(jobj.getString("llid"));
				myob.setFLAT_NO(jobj.getString("flat_no"));
				myob.setAPARTMENTNAME(jobj.getString("building_name"));
				myob.setBLOCK_NO(jobj.getString("door_no"));
				myob.setFIRST_NAME(jobj.getString("firstName"));
				myob.setBLOCK_NAME(jobj.getString("block_name"));
				myob.setDOB(jobj.getString("dob"));
				myob.setGENDER(jobj.getString("gender"));
				myob.setDOOR_NO(jobj.getString("door_no"));
				myob.setCATEGORY(jobj.getString("cat"));
				myob.setUSER_TYPE(jobj.getString("status"));
				
				myob.setOWNER_NAME(jobj.getString("owner_name"));
				myob.setOWNER_PHONE(jobj.getString("owner_mob"));
				
				// getHOUSEID reads back the value stored from "hid" a few lines above, so both
				// logged values should match.
				Log.e("LOGGER","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ "+myob.getHOUSEID()+" @@@@@@@@@@ "+jobj.getString("hid"));
				
				// Comes only after every profile key has been read, so any missing profile key
				// keeps login status unset.
				myob.setLoginstatus(1);
				
				// "apt" is optional. Without it, Data.houseDetails keeps its earlier contents and
				// AREA, CITY, STATE and COUNTRY are not updated.
				if(jobj.has("apt"))
				{
					HouseDetails house;
					Data.houseDetails.removeAll(Data.houseDetails);
					JSONArray jar=jobj.getJSONArray("apt");
					// A missing key in any house entry throws after the list was emptied. The
					// method then returns 0 even though login status is already 1 in preferences.
					for (int i = 0; i < jar.length(); i++) {
						house=new HouseDetails();
						JSONObject jo=jar.getJSONObject(i);
						house.area=jo.getString("area");
						house.block_name=jo.getString("block_name");
						house.building_name=jo.getString("building_name");
						house.cat=jo.getString("cat");
						house.city=jo.getString("city");
						house.country=jo.getString("country");
						house.door_no=jo.getString("door_no");
						house.flat_no=jo.getString("flat_no");
						house.lat=jo.getString("lat");
						house.lng=jo.getString("lng");
						house.hid=jo.getString("hid");
						house.llid=jo.getString("llid");
						house.state=jo.getString("state");
						house.status=jo.getString("status");
						house.street_name=jo.getString("street_name");
						house.sub_cat=jo.getString("sub_cat");
						house.zip=jo.getString("zip");
						house.userType=jo.getString("usertype");						
						Data.houseDetails.add(house);
					}
					// Store the location of the house the user is signed in to
					for (int i = 0; i < Data.houseDetails.size(); i++) {
						// Every entry whose hid matches overwrites the four location fields, so
						// with duplicate hids the last one wins. If none matches, the stored
						// location keeps its earlier values.
						if(myob.getHOUSEID().equals(Data.houseDetails.get(i).hid))
						{
							myob.setAREA(Data.houseDetails.get(i).area);
							myob.setCITY(Data.houseDetails.get(i).city);
							myob.setSTATE(Data.houseDetails.get(i).state);
							myob.setCOUNTRY(Data.houseDetails.get(i).country);
						}
					}
				
				}
				return 1;

			} else {
				return 0;

			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Catches every Exception, not only JSONException, so any failure during parsing yields 0.
	 */
	public static int parseContacts(String responseText) {
		try {

			JSONObject job = new JSONObject(responseText);
			if (job.getInt("type") == 1) {
				// Cleared before "society" is read, so a type-1 response without it leaves
				// Data.Contacts empty and returns 0.
				Data.Contacts.removeAll(Data.Contacts);
				JSONObject society = job.getJSONObject("society");
				JSONArray jar = society.getJSONArray("houses");
				for (int i = 0; i < jar.length(); i++) {

					ContactData contact = new ContactData();
					JSONObject jobj = jar.getJSONObject(i);
					contact.block_name = jobj.getString("block_name");
					contact.door_no = jobj.getString("door_no");
					contact.email = jobj.getString("email");
					contact.first_name = jobj.getString("first_name");
					contact.gender = jobj.getString("gender");
					contact.id = jobj.getString("id");
					contact.img_lnk = jobj.getString("img_lnk");
					contact.mob_no = jobj.getString("mob_no");
					contact.name = jobj.getString("name");
					contact.owners_mob_no = jobj.getString("owners_mob_no");
					contact.owners_name = jobj.getString("owners_name");
					contact.status = jobj.getString("status");
					contact.uid = jobj.getString("uid");
					Data.Contacts.add(contact);
				}

				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
		
	}

	/**
	 * Like parseSignup but stores only userid. Login status is written first, so a missing userid
	 * still leaves the user marked logged in while 0 is returned. Each setter call builds its own
	 * MyPreferences.
	 */
	public static int parseSignUp(String s, Context context) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				new MyPreferences(context).setLoginstatus(1);
				new MyPreferences(context).setUSERID(jobj.getLong("userid"));

				return 1;
			} else {
				return 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int parseTopicData(String s) {
		try {
			JSONObject jobb = new JSONObject(s);
			Log.e("LOGGER", "type topic   " + jobb.getInt("type"));
			// Both lists are emptied before the status check, so a response whose type is not 1
			// still clears Data.TopicData and Data.topicList.
			Data.TopicData.removeAll(Data.TopicData);
			Data.topicList.removeAll(Data.topicList);
			if (jobb.getInt("type") == 1) {
				JSONArray jarr = jobb.getJSONArray("topics");
				Log.e("LOGGER", "array length" + jarr.length());
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject job = jarr.getJSONObject(i);
					// Keeps Data.topicList parallel to Data.TopicData: index i of one holds the id
					// of entry i of the other.
					Data.topicList.add(job.getString("id"));
					Data.TopicData.add(new TopicData(job.getString("id"), job
							.getString("hid"), job.getString("subject"), job
							.getString("stamp"), job.getString("name"), job
							.getString("door_no"),job.getString("block_name"), job.getString("count"),
							job.getString("uid")));
					// get(i) returns the entry just added only because the list was emptied before
					// the loop.
					Log.e("LOGGER",
							"expand name---- = "
									+ Data.TopicData.get(i).subject);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {
		
		}
		// The empty catch above sends parse errors here with nothing logged.
		return 0;
	}
	
	
	/**
	 * For type 1, a "message" equal to the no-notices text, ignoring case, returns 1 with
	 * Data.MissingNotice emptied.
	 */
	public static int MissingNoticeData(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				
				Data.MissingNotice.removeAll(Data.MissingNotice);
				// getString throws if "message" is absent, so a type-1 response must include
				// "message" even when it also carries notices.
				if(jobj.getString("message").equalsIgnoreCase("No Missing Notice Found !")){
					return 1;
				}
				else{
				JSONArray jar=jobj.getJSONArray("notices");
				for (int i = 0; i < jar.length(); i++) {
				JSONObject jo=jar.getJSONObject(i);
				MissingNotice notice=new MissingNotice();
				notice.id=jo.getString("id");
				notice.hid=jo.getString("hid");
				notice.name=jo.getString("name");
				notice.llid=jo.getString("llid");
				notice.door_no=jo.getString("door_no");
				notice.block_name=jo.getString("block_name");
				notice.uid=jo.getString("uid");
				notice.msg=jo.getString("msg");
				notice.stamp=jo.getString("stamp");
				notice.notice_id=jo.getString("notice_id");
				notice.h_notice_id=jo.getString("h_notice_id");
				Log.e("LOGGER","user id --   -- - -"+notice.uid);
				Data.MissingNotice.add(notice);
				}
				return 1;
				}
			
			} else {
				return 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Follows the same flow as MissingNoticeData for one-to-one messages. Data.OTO_Missingdata is
	 * emptied before the sentinel check, so the "No Missing Message Found !" reply returns 1 with
	 * an empty list.
	 */
	public static int MissingOTO_Data(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				
				Data.OTO_Missingdata.removeAll(Data.OTO_Missingdata);
				if(jobj.getString("message").equalsIgnoreCase("No Missing Message Found !")){
					return 1;
				}
				else{
				JSONArray jar=jobj.getJSONArray("messages");
				for (int i = 0; i < jar.length(); i++) {
				JSONObject jo=jar.getJSONObject(i);
				OTO_MissingData message=new OTO_MissingData();
				message.id=jo.getString("id");
				message.hid=jo.getString("hid");
				message.name=jo.getString("name");
				message.from=jo.getString("from");
				message.to=jo.getString("to");
				message.from_llid=jo.getString("from_llid");
				message.to_hid=jo.getString("to_hid");
				message.message=jo.getString("message");
				message.stamp=jo.getString("stamp");
				message.msg_id=jo.getString("msg_id");
				message.index_id=jo.getString("index_id");
				message.to_name=jo.getString("to_name");
				Log.e("LOGGER","user id --   -- - -");
				Data.OTO_Missingdata.add(message);
				}
				return 1;
				}
			
			} else {
				return 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The list is cleared only after "messages" is found. Because of that, the sentinel reply at
	 * the next check returns 1 but leaves Data.MissingApartmentChat as it was.
	 */
	public static int MissingApratmentChatData(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				
				// Compares against the "No Missing Notice Found !" text, ignoring case.
				if(jobj.getString("message").equalsIgnoreCase("No Missing Notice Found !")){
					return 1;
				}
				else{
				JSONArray jar=jobj.getJSONArray("messages");
				// Clearing after getJSONArray means a missing "messages" key throws first, so the
				// previous contents survive.
				Data.MissingApartmentChat.removeAll(Data.MissingApartmentChat);
				for (int i = 0; i < jar.length(); i++) {
				JSONObject jo=jar.getJSONObject(i);
				MissingApartmentChat message=new MissingApartmentChat();
				message.id=jo.getString("id");
				message.tid=jo.getString("tid");
				message.subject=jo.getString("subject");
				message.hid=jo.getString("hid");
				message.name=jo.getString("name");
				message.llid=jo.getString("llid");
				message.door_no=jo.getString("door_no");
				message.block_name=jo.getString("block_name");
				message.uid=jo.getString("uid");
				message.message=jo.getString("message");
				message.stamp=jo.getString("stamp");
				message.msg_id=jo.getString("msg_id");
				message.c_msg_id=jo.getString("c_msg_id");
				Log.e("LOGGER","user id --   -- - -"+message.uid);
				Data.MissingApartmentChat.add(message);
				}
				return 1;
				}
			
			} else {
				return 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Same flow as MissingApratmentChatData: the "No Missing Message Found !" reply returns 1 and
	 * leaves Data.MissingZipChat unchanged. Otherwise the list is cleared only once "messages" is
	 * present.
	 */
	public static int MissingzipChatData(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				
				if(jobj.getString("message").equalsIgnoreCase("No Missing Message Found !")){
					return 1;
				}
				else{
				JSONArray jar=jobj.getJSONArray("messages");
				Data.MissingZipChat.removeAll(Data.MissingZipChat);
				for (int i = 0; i < jar.length(); i++) {
				JSONObject jo=jar.getJSONObject(i);
				MissingZipChat message=new MissingZipChat();
				message.id=jo.getString("id");
				message.tid=jo.getString("tid");
				message.flag=jo.getString("flag");
				message.subject=jo.getString("subject");
				message.name=jo.getString("name");
				message.uid=jo.getString("uid");
				message.message=jo.getString("message");
				message.stamp=jo.getString("stamp");
				message.msg_id=jo.getString("msg_id");
				message.c_msg_id=jo.getString("c_msg_id");
				message.area=jo.getString("area");
				message.city=jo.getString("city");
				message.state=jo.getString("state");
				message.country=jo.getString("country");
				
				Log.e("LOGGER","user id --   -- - -"+message.uid);
				Data.MissingZipChat.add(message);
				}
				return 1;
				}
			
			} else {
				return 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	
	/**
	 * For type 1, a "No Topics Found !" message returns 1 with Data.PMIT_posts emptied.
	 */
	public static int parsepmitTopics(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				
				Data.PMIT_posts.removeAll(Data.PMIT_posts);
				if(jobj.getString("message").equalsIgnoreCase("No Topics Found !")){
					return 1;
				}
				else{
				// A missing "topics" array here returns 0 with Data.PMIT_posts already emptied.
				JSONArray jar=jobj.getJSONArray("topics");
				PMITTopics topic;
				for (int i = 0; i < jar.length(); i++) {
				JSONObject jo=jar.getJSONObject(i);
				topic=new PMITTopics();
				topic.area=jo.getString("area");
				topic.city=jo.getString("city");
				topic.country=jo.getString("country");
				topic.id=jo.getString("id");
				topic.stamp=jo.getString("stamp");
				topic.subject=jo.getString("subject");
				topic.name=jo.getString("name");
				topic.zip=jo.getString("zip");
				topic.state=jo.getString("state");
				topic.uid=jo.getString("uid");
				topic.count=jo.getString("count");
				Log.e("LOGGER","user id --   -- - -"+topic.uid);
				Data.PMIT_posts.add(topic);
				}
				return 1;
				}
			
			} else {
				return 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Compares "type" as the text "1". A non-matching type returns 0 without clearing
	 * Data.aptsearchnames.
	 */
	public static int parseAreaSearch(String s,Context con) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getString("type").equals("1") ) {
				JSONArray jar=jobj.getJSONArray("area");
				Data.aptsearchnames.removeAll(Data.aptsearchnames);
				for (int i = 0; i < jar.length(); i++) {
					JSONObject jobj1=jar.getJSONObject(i);
					Data.aptsearchnames.add(jobj1.getString("area"));					
					// Data.area, city, state, country and zip are overwritten on every pass, so
					// afterwards they hold the last entry's values. For example, two entries leave
					// the second one's area. An empty array leaves them unchanged.
					Data.area=jobj1.getString("area");
					Data.city=jobj1.getString("city");
					Data.state=jobj1.getString("state");
					Data.country=jobj1.getString("country");
				    Data.zip=jobj1.getString("zip");
				    // The PMIT city and area preferences are also rewritten on each pass, so the
				    // last entry wins.
				    new MyPreferences(con).setPMIT_CITY(jobj1.getString("city"));
				    new MyPreferences(con).setPMIT_AREA(jobj1.getString("area"));
				}
				return 1;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * A type of 1 or more replaces the category lists. Only a type of exactly 1 also replaces the
	 * handyman details. For example, type 2 refreshes Data.handyCategories and
	 * Data.categoriesNames, keeps the old Data.handyDetails and still returns 1. Any exception is
	 * swallowed silently.
	 */
	public static int parseHandyMenList(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") >= 1) {
				Data.handyCategories.removeAll(Data.handyCategories);
				Data.categoriesNames.removeAll(Data.categoriesNames);
				JSONArray jar=jobj.getJSONArray("categories");				
				for (int i = 0; i < jar.length(); i++) {
				HandyMenCategories category=new HandyMenCategories();
				JSONObject job=jar.getJSONObject(i);
				category.cat_id=job.getString("id");
				category.cat_name=job.getString("name");
				// Keeps Data.categoriesNames parallel to Data.handyCategories, with one name per
				// category at the same index.
				Data.categoriesNames.add(category.cat_name);
				Data.handyCategories.add(category);
				}
				if (jobj.getInt("type") == 1) {
				JSONArray jardetails=jobj.getJSONArray("details");
				HandymenDetails handyman;
				Data.handyDetails.removeAll(Data.handyDetails);
				for (int i = 0; i < jardetails.length(); i++) {
					handyman=new HandymenDetails();
					JSONObject job=jardetails.getJSONObject(i);
					handyman.category=job.getString("category");
					handyman.name=job.getString("name");
					handyman.number=job.getString("mob_no");										
					Data.handyDetails.add(handyman);
					Log.e("LOGGER","<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< "+handyman.category);
					}
				return 1;
				}
				return 1;
			} else {
				
				
				return 0;
			}
		} catch (Exception e) {
			
		}

		return 0;
	}
	
	
	
	
	/**
	 * Expects a top-level array whose first element holds the status; the other elements are
	 * ignored. An empty array makes getJSONObject(0) throw, which returns 0.
	 */
	public static int parseEntry(String s) {
		try {
			JSONArray jarr = new JSONArray(s);
			JSONObject job = jarr.getJSONObject(0);
			Log.e("LOGGER", "search data status  " + job.getInt("type"));
			if (job.getInt("type") == 1) {
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return 0;
	}
	
	public static int parseEntryHouse(String s) {
		try {
			JSONArray jarr = new JSONArray(s);
			JSONObject  job = jarr.getJSONObject(0);
			if(job.getInt("type") == 1){
				// Data.entryId changes only on type 1, so any other response leaves the previous
				// id in place.
				Data.entryId = job.getLong("id");
				
				Log.e("LOGGER", ""+Data.entryId );
				return 1;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	

	public static int parsePropertyDetaisl(String s) {
		try {
			JSONObject jobb = new JSONObject(s);
			Log.e("LOGGER", "type property   " + jobb.getInt("type"));
			if (jobb.getInt("type") == 1) {
				JSONArray jarr = jobb.getJSONArray("houses");
				Data.propertyLocation.removeAll(Data.propertyLocation);
				Log.e("LOGGER", "array length "+jarr.length());
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject job = jarr.getJSONObject(i);
					// lat, lng and dist are read with getDouble. A value that is not a number
					// throws and returns 0, leaving the list partly filled.
					Data.propertyLocation.add(new PropertyDetails(job
							.getString("id"), job
							.getString("building_name"), job
							.getString("cat"), job.getString("sub_cat"), job
							.getString("flat_no"), job
							.getString("street_name"), job.getString("area"),job.getString("city"), job.getString("state"), 
							job.getString("zip"), job.getString("added_by"), job.getString("stamp"), job.getDouble("lat"), job.getDouble("lng"),
							job.getDouble("dist"),job.getString("apt_rating"),job.getString("country")));
					// get(i) refers to the entry just added because the list was emptied before
					// the loop.
					Log.e("LOGGER",
							"parcer lat = "
									+ Data.propertyLocation.get(i).building_name);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int parseHouseDetaisl(String s) {
		try {
			JSONObject jobb = new JSONObject(s);
			// Logs the whole raw response along with the status.
			Log.e("LOGGER", "type property   " + jobb.getInt("type")+" - "+s);
			if (jobb.getInt("type") == 1) {
				JSONArray jarr = jobb.getJSONArray("landlord");
				Data.houseData.removeAll(Data.houseData);
				Log.e("LOGGER", "array length"+jarr.length());
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject job = jarr.getJSONObject(i);
					
					Data.houseData.add(new HouseData(job
							.getString("id"), job
							.getString("hid"), job
							.getString("name"), job.getString("mob_no"), job
							.getString("door_no"), job
							.getString("block_name")));
					// get(i) matches the entry just added because Data.houseData was cleared
					// before the loop.
					Log.e("LOGGER",
							"expand name = "
									+ Data.houseData.get(i).block_name);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {
		
		}
		return 0;
	}
	
	/**
	 * Unlike parseTopicData, the lists are cleared only on type 1 and after "topics" is found, so
	 * other replies keep them intact.
	 */
	public static int parseTopicZipData(String s) {
		try {
			JSONObject jobb = new JSONObject(s);
			Log.e("LOGGER", "type topic   " + jobb.getInt("type"));
			if (jobb.getInt("type") == 1) {
				JSONArray jarr = jobb.getJSONArray("topics");
				Data.TopicDataZip.removeAll(Data.TopicDataZip);
				// Data.topicList is shared with parseTopicData, so it holds the ids from whichever
				// of the two parsers ran last.
				Data.topicList.removeAll(Data.topicList);
				Log.e("LOGGER", "array length" + jarr.length());
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject job = jarr.getJSONObject(i);
					Data.topicList.add(job.getString("id"));
					Data.TopicDataZip.add(new TopicDataZip(job.getString("id"),
							job.getString("uid"), job.getString("subject"),
							job.getString("name"), job.getString("stamp"), job
									.getString("count"),job.getString("door_no"), 
									job.getString("block_name"),job.getString("hid")));
					Log.e("LOGGER", "expand name---- = "
							+ Data.TopicDataZip.get(i).subject);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {

		}
		return 0;
	}
	
	public static int parseSearch(String s) {
		try {
			JSONArray jarr = new JSONArray(s);
			// The first element carries the status, the results follow it
			JSONObject job = jarr.getJSONObject(0);
			if (job.getInt("type") == 1) {
				Data.searchData.removeAll(Data.searchData);
				// Starts at 1 to skip the status element. For example, an array of four elements
				// yields three results, and an array holding only the status yields an empty list.
				for (int i = 1; i < jarr.length(); i++) {
					job = jarr.getJSONObject(i);
					SearchData result = new SearchData();
					result.id = job.getString("id");
					result.name = job.getString("name");
					result.mob_no = job.getString("mob_no");
					result.cat = job.getString("cat");
					result.sub_cat = job.getString("sub_cat");
					result.flat_no = job.getString("flat_no");
					result.building_name = job.getString("building_name");
					result.street_name = job.getString("street_name");
					result.area = job.getString("area");
					result.city = job.getString("city");
					result.state = job.getString("state");
					result.zip = job.getString("zip");
					Data.searchData.add(result);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	

	/**
	 * Uses the same layout as parseSearch: the status is in element 0 and rating rows follow.
	 * Fills Data.ratingData, the list that parseRatingData also replaces.
	 */
	public static int parseDataRating(String s) {
		try {
			JSONArray jarr = new JSONArray(s);
			JSONObject job = jarr.getJSONObject(0);
			if (job.getInt("type") == 1) {
				Data.ratingData.removeAll(Data.ratingData);
				for (int i = 1; i < jarr.length(); i++) {
					job = jarr.getJSONObject(i);
					RatingData rating = new RatingData();
					rating.name = job.getString("name");
					rating.cmt = job.getString("cmt");
					rating.stamp = job.getString("stamp");
					Log.e("LOGGER", "stamp  " + job.getString("stamp"));
					Data.ratingData.add(rating);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	public static int parseRatingDataNew(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getString("type").equals("1") ) {
				JSONArray jar=jobj.getJSONArray("area_comments");
				// Data.RatingApartmentName is set before either list is cleared, so it changes
				// even if a later key is missing.
				Data.RatingApartmentName=jobj.getString("area");
				Data.AreaRatingData.removeAll(Data.AreaRatingData);
				// Both lists are cleared up front. If "apt_comment" turns out to be missing, the
				// area list is full, the apartment list is empty and 0 is returned.
				Data.ApartmentRatingData.removeAll(Data.ApartmentRatingData);
				for (int i = 0; i < jar.length(); i++) {
					JSONObject job=jar.getJSONObject(i);
					AreaRatingData rating=new AreaRatingData();
					rating.id=job.getString("rid");
					rating.uid=job.getString("uid");
					rating.name=job.getString("name");
					rating.hid=job.getString("hid");
					// The rate is first read as text to catch the "--" placeholder, which becomes
					// 0. Anything else is read with getDouble, so "4.5" gives 4.5 and a
					// non-numeric value throws.
					if (job.getString("rate").equals("--")) {
						rating.rate=0;
					} else {
						rating.rate=job.getDouble("rate");
					}					
					rating.cmt=job.getString("cmt");
					rating.stamp=job.getString("stamp");
					Data.AreaRatingData.add(rating);
					Log.e("LOGGER","$$$$$$$   "+job.getString("name"));
					
				}
				
				JSONArray ja=jobj.getJSONArray("apt_comment");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job=ja.getJSONObject(i);
					ApartmentRatingData rating=new ApartmentRatingData();
					rating.uid=job.getString("uid");
					rating.id=job.getString("rid");
					rating.name=job.getString("name");
					rating.hid=job.getString("hid");
					rating.comment=job.getString("comment");
					rating.added_date=job.getString("added_date");
					// Same "--" handling as the area rate, applied to "apt_rate".
					if (job.getString("apt_rate").equals("--")) {
						rating.apt_rate=0;
					} else {
						rating.apt_rate=job.getDouble("apt_rate");
					}					
					
					Data.ApartmentRatingData.add(rating);
					Log.e("LOGGER","SSSSSSSS   "+job.getString("name"));
				}
				
				return 1;
				
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Fills two parallel lists, so index i of Data.aptsearchnames is the name of
	 * Data.aptSearchData entry i. Data.aptsearchnames is also refilled by parseAreaSearch and
	 * parseCitySearch, so it holds whichever search ran last.
	 */
	public static int parseAptSearch(String s) {
		try {
			Log.e("LOGGER", "Apt Data ===== "+s);
			JSONObject jobj = new JSONObject(s);
			if (jobj.getString("type").equals("1") ) {
				JSONArray jar=jobj.getJSONArray("apartments");
				Data.aptSearchData.removeAll(Data.aptSearchData);
				Data.aptsearchnames.removeAll(Data.aptsearchnames);
				for (int i = 0; i < jar.length(); i++) {
					JSONObject jobj1=jar.getJSONObject(i);
					AptSearchDetails apartment=new AptSearchDetails();
					apartment.aptName=jobj1.getString("apartment");
					apartment.id=jobj1.getString("id");
					apartment.lat=jobj1.getString("lat");
					apartment.lng=jobj1.getString("lng");
					apartment.area=jobj1.getString("area");
					apartment.cat=jobj1.getString("cat");
					apartment.city=jobj1.getString("city");
					apartment.country=jobj1.getString("country");
					apartment.flat_no=jobj1.getString("flat_no");
					apartment.state=jobj1.getString("state");
					apartment.street_name=jobj1.getString("street_name");
					apartment.zip=jobj1.getString("zip");
					apartment.building_name=jobj1.getString("building_name");
					Data.aptsearchnames.add(jobj1.getString("apartment"));					
					Data.aptSearchData.add(apartment);
				}
				return 1;
				
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return 0;
	}
	
	
	/**
	 * Returns nothing, so callers cannot tell success from failure. Everything comes from the
	 * first object of "rating", where comments, names and dates sit in three arrays matched by
	 * index.
	 */
	public static void parseRatingData(String s) {
		try {

			Log.e("LOGGER", "------------------------" + s);
			JSONArray jarr = new JSONObject(s).getJSONArray("rating");

			JSONObject jsob = jarr.getJSONObject(0);
			// These summary fields are written before any array is read, so they update even if a
			// later key is missing.
			Data.down = jsob.getString("down");
			Data.up = jsob.getString("up");
			Data.land_rate = jsob.getString("land_rating");
			Data.lord_rate = jsob.getString("owner_rating");
			Data.apartment_rate = jsob.getString("apt_rating");

			JSONArray comments = jsob.getJSONArray("comment");
			JSONArray names = jsob.getJSONArray("name");
			JSONArray dates = jsob.getJSONArray("added_date");

			Log.e("LOGGER", "Lord Rate  " + Data.apartment_rate + " type "
					+ Data.lord_rate);

			// The loop count comes from "total", not from the array lengths. With total 3 and only
			// two names, two entries are added and then getString throws, which the catch absorbs.
			// A total of 0 leaves Data.ratingData empty.
			Data.ratesize = jsob.getInt("total");
			Data.ratingData.removeAll(Data.ratingData);
			for (int i = 0; i < Data.ratesize; i++) {
				Log.e("LOGGER", "Comments " + i);
				RatingData rating = new RatingData();
				rating.name = names.getString(i);
				rating.cmt = comments.getString(i);
				rating.stamp = dates.getString(i);

				Data.ratingData.add(rating);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Replaces Data.commentsData with the entries of "my_ratings", storing every rate as text.
	 */
	public static int parseComments(String s) {
		try {
			JSONObject jobb = new JSONObject(s);
			Log.e("LOGGER", "type property   " + jobb.getInt("type"));
			if (jobb.getInt("type") == 1) {
				JSONArray jarr = jobb.getJSONArray("my_ratings");
				Data.commentsData.removeAll(Data.commentsData);
				Log.e("LOGGER", "array length" + jarr.length());
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject job = jarr.getJSONObject(i);
					CommentsData comment = new CommentsData();
					comment.building_name=job.getString("building_name");
					comment.cat=job.getString("cat");
					comment.sub_cat=job.getString("sub_cat");
					comment.flat_no=job.getString("flat_no");
					comment.door_no=job.getString("door_no");
					comment.block_name=job.getString("block_name");
					comment.street_name=job.getString("street_name");
					comment.area=job.getString("area");
					comment.city=job.getString("city");
					comment.state=job.getString("state");
					comment.country=job.getString("country");
					comment.zip=job.getString("zip");
					comment.lat=job.getString("lat");
					comment.lng=job.getString("lng");
					comment.llname=job.getString("llname");
					comment.llmob_no=job.getString("llmob_no");
					comment.llid=job.getString("llid");
					comment.land_rate=job.getString("land_rate");
					comment.lord_rate=job.getString("lord_rate");					
					comment.apt_rate=job.getString("apt_rate");					
					comment.up_down=job.getString("up_down");					
					comment.cmt=job.getString("cmt");					
					comment.stamp=job.getString("stamp");					
					Data.commentsData.add(comment);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Puts city names into Data.aptsearchnames, the same list that the area and apartment searches
	 * fill.
	 */
	public static int parseCitySearch(String s) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getString("type").equals("1") ) {
				JSONArray jar=jobj.getJSONArray("result");
				Data.aptsearchnames.removeAll(Data.aptsearchnames);
				for (int i = 0; i < jar.length(); i++) {
					JSONObject jobj1=jar.getJSONObject(i);
					Data.aptsearchnames.add(jobj1.getString("city"));					
				}
				return 1;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return 0;
	}
	
	
	
	/**
	 * The only instance method here. It writes into the existing Data.selectedPmitTopic object. If
	 * that object is null, the resulting NullPointerException is absorbed by the catch-all and 0
	 * is returned.
	 */
	public int getMessagesPmit(String s, Context con) {
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {				
				JSONArray jar=jobj.getJSONArray("topic");
				JSONObject jo=jar.getJSONObject(0);
				// Topic fields and the PMIT area preference are written before "comments" is read.
				// A missing comments array therefore updates the topic but keeps the old
				// Data.pmit_messages, because that list is cleared only after the array is found.
				Data.selectedPmitTopic.area=jo.getString("area");
				Data.selectedPmitTopic.city=jo.getString("city");
				Data.selectedPmitTopic.country=jo.getString("country");
				Data.selectedPmitTopic.id=jo.getString("id");
				Data.selectedPmitTopic.stamp=jo.getString("stamp");
				Data.selectedPmitTopic.subject=jo.getString("subject");
				Data.selectedPmitTopic.name=jo.getString("name");
				Data.selectedPmitTopic.zip=jo.getString("zip");
				Data.selectedPmitTopic.state=jo.getString("state");
				
				new MyPreferences(con).setPMIT_AREA(jo.getString("area"));
				
				JSONArray jar1=jobj.getJSONArray("comments");
				Data.pmit_messages.removeAll(Data.pmit_messages);
				for (int i = 0; i < jar1.length(); i++) {
					JSONObject jo1=jar1.getJSONObject(i);
					PMITMessages msgs=new PMITMessages();
					msgs.id=jo1.getString("id");
					msgs.tid=jo1.getString("tid");
					// The server's "first_name" key is stored in the fname field.
					msgs.fname=jo1.getString("first_name");
					msgs.message=jo1.getString("message");
					msgs.stamp=jo1.getString("stamp");
					msgs.flag=jo1.getString("flag");
					msgs.uid=jo1.getString("uid");
					Data.pmit_messages.add(msgs);					
				}
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {

		}
		return 0;
	}

	public static int parseCarpoolData(String s) {
		// Declared outside the loop, but each pass assigns a new object, so every list entry is
		// distinct.
		CarpoolData cpdata;
		try {
			JSONObject jobj = new JSONObject(s);
			if (jobj.getInt("type") == 1) {
				
				// Cleared before "pool_data" is read, so a type-1 reply without that array leaves
				// Data.carpools empty and returns 0.
				Data.carpools.removeAll(Data.carpools);
				JSONArray jar = jobj.getJSONArray("pool_data");
				for (int i = 0; i < jar.length(); i++) {
					JSONObject jo=jar.getJSONObject(i);
					cpdata=new CarpoolData();
					cpdata.area=jo.getString("area");
					cpdata.block_name=jo.getString("block_name");
					cpdata.city=jo.getString("city");
					cpdata.country=jo.getString("country");
					cpdata.dist=jo.getString("dist");
					cpdata.door_no=jo.getString("door_no");
					cpdata.hid=jo.getString("hid");
					cpdata.id=jo.getString("id");
					cpdata.lat=jo.getString("lat");
					cpdata.llid=jo.getString("llid");
					cpdata.lng=jo.getString("lng");
					cpdata.name=jo.getString("name");
					cpdata.place_name=jo.getString("place_name");
					cpdata.stamp=jo.getString("stamp");
					cpdata.state=jo.getString("state");
					cpdata.status=jo.getString("status");
					cpdata.street_name=jo.getString("street_name");
					cpdata.uid=jo.getString("uid");
					cpdata.zip=jo.getString("zip");
					
					Data.carpools.add(cpdata);
				}
				return 1;
			} else {
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
