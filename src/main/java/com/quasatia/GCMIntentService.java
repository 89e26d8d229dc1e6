package com.quasatia;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import database.ChatApartmentTopicPeople;
import database.ChatPeople;
import database.ChatZipPeople;
import database.ChatZipTopicPeople;
import database.DBOperation;
import database.DBOperationNotice;
import database.DBOperationOTO;
import database.DBOperationOneToGroup;
import database.DBOperationZipChat;
import database.NoticePeople;
import database.OTO_People;
import database.OneToGroupPeople;

import fragments.ChatInAptChatTopics;
import fragments.ChatInZip;
import fragments.ChatInzipTopics;
import fragments.FragFour;
import fragments.FragThree;
import fragments.FragTwo;
import fragments.NoticeBoard;
import fragments.OTO_Chat;
import fragments.OTO_Chat_Window;
import fragments.OneToGroupChatFrag;
import fragments.PMITMessagesFrag;
import fragments.PMITTopics;
import fragments.WishFrag;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import utils.Data;
import utils.MyPreferences;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	String chat_id;
	String topic_id, message_id, chat_type, type, msg_type, xhid, uid, userName, house_id, message, chatnumber,
			door_no, stamp, topic;
	String topicId = "";
	

	Context cont;
	DBOperation dbOperation;
	DBOperationNotice dbOperationNotice;
	DBOperationOneToGroup dbOperationOneToGroup;
	DBOperationOTO dbOperationOTO;
	DBOperationZipChat dbOperationZipchat;
	
	long id;
	long idOTO;
	long idOTG;
	ChatPeople curChatObjApartment;
	long idn;
	/**
	 * The sender id given here is the one the GCM library registers for.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	public static final int NOTIFICATION_ID = 1;
	MyPreferences mypref;
	String OTG_TITLE = "";
	public static final Object CURRENTACTIVIYLOCK = new Object();
	public static Activity currentActivity = null;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		ServerUtilities.register(context, registrationId);
	}

	/**
	 * This overload is not an override. It posts a notification per GCM message type, and ignores
	 * other types and an empty bundle.
	 */
	protected void onRegistered(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; message types not handled
			 * here are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: ", extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: ", extras.toString());

				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				sendNotification("Received Message : ", extras.getString("message"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, registrationId);
	}

	/**
	 * This only logs whether the keyguard is showing. Nothing is returned.
	 */
	private void isScreenLocked(Context appContext) {
		KeyguardManager myKM = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode()) {
			Log.e("ACTIVITY", "LOCKED!!!!!!!!");
		} else {
			Log.e("ACTIVITY", "NOT LOCKED!!!!!!!!");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		mypref = new MyPreferences(GCMIntentService.this);

		cont = context;
		// Pushes are handled only while a user is signed in, meaning a non-zero user id and a
		// stored house id. Otherwise the whole message is dropped, and no database write,
		// notification or widget refresh happens.
		if (mypref.getUSERID() != 0 && mypref.getHOUSEID() != null) {
			dbOperation = new DBOperation(this);

			dbOperationNotice = new DBOperationNotice(this);
			dbOperationOneToGroup = new DBOperationOneToGroup(this);
			dbOperationZipchat = new DBOperationZipChat(this);
			dbOperationOTO = new DBOperationOTO(this);

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				Iterator<String> it = keys.iterator();
				Log.e("LOGGER", "Dumping Intent start");
				while (it.hasNext()) {
					String key = it.next();
					Log.e("LOGGER", "[" + key + "=" + bundle.get(key) + "]");
				}
				Log.e("LOGGER", "Dumping Intent end");
			}

			message = intent.getExtras().getString("message");

			uid = intent.getExtras().getString("uid");
			userName = intent.getExtras().getString("userName");

			chat_type = intent.getExtras().getString("chat_type");
			msg_type = intent.getExtras().getString("msg_type");
			house_id = intent.getExtras().getString("group");
			xhid = intent.getExtras().getString("xhid");
			chat_id = intent.getExtras().getString("chat");
			stamp = intent.getExtras().getString("stamp");
			door_no = intent.getExtras().getString("door_no");
			
			type = intent.getExtras().getString("type");
			// //////////////////////////////////////Notice ///////////////////////////////////
			if (intent.getExtras().containsKey("type")) {
				if (!uid.equalsIgnoreCase("" + mypref.getUSERID()) && !uid.equals(null)) {
					String username = "";
					String notice = "";
					try {
						username = URLDecoder.decode(intent.getExtras().getString("userName"), "UTF-8");
						notice = URLDecoder.decode(message, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					NoticePeople curChatObj = addToNotice(username, notice, "Received", stamp, door_no,
							intent.getExtras().getString("msg_id"), intent.getExtras().getString("index_id"), uid);
					addToDBNotice(curChatObj);

					// The notice row is stored for any house. Only notices for the current house
					// raise the unread counter and reach the UI or the notification.
					if (mypref.getHOUSEID().equals(house_id)) {

						mypref.setNOTICE_UNREAD(mypref.getNOTICE_UNREAD() + 1);
						if (FragTwo.handler != null) {
							FragTwo.handler.sendMessage(new Message());
						}

						// currentActivity is shared with the UI and read only under this lock. A
						// non-null value means the app is in front, so only in-app handlers are
						// poked. Null means the app is in the background, so a notification or
						// chat head is shown. An activity whose class is not exactly BaseActivity
						// (a subclass counts as not) gets neither.
						synchronized (CURRENTACTIVIYLOCK) {
							if (currentActivity != null) {
								if (currentActivity.getClass() == BaseActivity.class) {
									BaseActivity act = (BaseActivity) currentActivity;
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isScreenLocked(GCMIntentService.this);
											if (!uid.equalsIgnoreCase("" + mypref.getUSERID()) && !uid.equals(null)) {
												mypref.setNOTICECOUNT(1);

												if (mypref.getNOTICE_STATUS() == 1) {
													mypref.setNOTICE_UNREAD(0);
													if (NoticeBoard.handler != null) {
														NoticeBoard.handler.sendMessage(new Message());
													}

												} else if (FragTwo.handler != null) {
													FragTwo.handler.sendMessage(new Message());
												}
											}
										}
									});
								}
							} else {
								// send notification
								mypref.setTopicIdRecieved(intent.getExtras().getString("type"));// notice id
								mypref.setNOTICECOUNT(0);
								// Each kind of push leaves its own code in NoticeRecieved: notice
								// 2, building 1, help 4, neighbour 8, one_to_one 6, and new topics
								// 11 (neighbour), 12 (building) and 13 (help). Anything that reads
								// this preference relies on these codes staying distinct.
								mypref.setNoticeRecieved("2");
								if (mypref.getNOTIFICATION()) {
									// IS_APP_ON other than 1 starts the floating chat head, and 1
									// posts a system notification instead. The one_to_one branch
									// tests "== 0", so there any value other than 0 and 1 goes to
									// the system notification.
									if (mypref.getIS_APP_ON() != 1) {
										Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
										i.putExtra("chat_type", "notice");
										i.putExtra("type", "msg");
										i.putExtra("name", intent.getExtras().getString("userName"));
										i.putExtra("message", message);
										startService(i);
									} else
										sendNotification("Notice board : " + username, notice);
								}
							}
						}

					}

				}

			}
			// ///////////////////////////////// For Apartment ///////////////////////////////////////
			else if (chat_type.equalsIgnoreCase("building")) {
				if (context == null)
					Log.e("LOGGER", "CON IS NULL  lllll");

				String name = "";
				String topic = "";
				String messagenow = "";

				if (!uid.equalsIgnoreCase("" + mypref.getUSERID()) && !uid.equals(null)) {

					topicId = intent.getExtras().getString("topic_id");
					try {
						name = URLDecoder.decode(intent.getExtras().getString("firstName"), "UTF-8");
						topic = URLDecoder.decode(intent.getExtras().getString("topic"), "UTF-8");
						messagenow = URLDecoder.decode(message, "UTF-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Messages are de-duplicated on the pair (msg_id, topic_id). A repeat skips
					// storage and the count update, but the unread counter and UI refresh below
					// still run for it.
					if (!dbOperation.cheDbData(intent.getExtras().getString("msg_id"),
							intent.getExtras().getString("topic_id"))) {
						// Only the last cursor row is kept. No row leaves both values at 0, so a
						// first message stores count 1 and unread 1. A row of (5, 2) becomes count
						// 6 and unread 3 after the increments.
						long count = 0;
						long unreadCount = 0;
						Cursor cur = dbOperation.getMsgCountOnTopic(intent.getExtras().getString("topic_id"));
						if (cur.moveToFirst()) {
							do {
								count = cur.getLong(0);
								unreadCount = cur.getLong(1);
								Log.e("LOGGER", "count ->>>>--- " + count + " --- " + unreadCount);
							} while (cur.moveToNext());
						}
						count = count + 1;
						unreadCount = unreadCount + 1;

						Cursor cur1 = dbOperation.getTopicIdTopicTable();
						boolean topicAvail = false;
						if (cur1.moveToFirst()) {
							do {
								// This is a linear scan of every stored topic id. A match means
								// the topic row already exists and only its counters are
								// rewritten. No match inserts a new topic row built from the push.
								if (cur1.getString(0).equals(topicId)) {
									topicAvail = true;
								}
							} while (cur1.moveToNext());
						}
						if (!topicAvail) {
							ChatApartmentTopicPeople top = addToDBTopic(intent.getExtras().getString("house_id"),
									intent.getExtras().getString("uid"), intent.getExtras().getString("firstName"),
									intent.getExtras().getString("stamp"), intent.getExtras().getString("topic"),
									intent.getExtras().getString("topic_id"), unreadCount + "",
									intent.getExtras().getString("door_no"),
									intent.getExtras().getString("block_name"), count + "");
							addToDBTopicNow(top);
						} else {
							dbOperation.updateUnreadCount(topicId, unreadCount + "", count + "");
						}

						curChatObjApartment = addToChat(name, messagenow, "Received", topic,
								intent.getExtras().getString("topic_id"), intent.getExtras().getString("msg_id"),
								intent.getExtras().getString("stamp"));
						addToDB(curChatObjApartment);
					}

					// The counter goes up for every building push from another user, including
					// duplicates skipped above.
					mypref.setAPT_CHAT_UNREAD(mypref.getAPT_CHAT_UNREAD() + 1);
					if (FragThree.handler != null)
						FragThree.handler.sendMessage(new Message());

					synchronized (CURRENTACTIVIYLOCK) {
						if (currentActivity != null) {
							if (currentActivity.getClass() == BaseActivity.class) {
								BaseActivity act = (BaseActivity) currentActivity;
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mypref.getAPARTMENT_CHAT_STATUS() == 1) {
											mypref.setAPT_CHAT_UNREAD(0);
											
											// topicId must be numeric here, because Long.parseLong
											// throws otherwise. The messages are marked read only
											// when the open topic is this one.
											if (mypref.getBUILDING_CHAT_TOPIC_ID() == Long.parseLong(topicId)) {
												if (ChatInApartment.handler != null) {
													dbOperation.updateUnread(topicId);
													ChatInApartment.handler.sendMessage(new Message());
												}
											}
										} else {
											if (FragThree.handler != null)
												FragThree.handler.sendMessage(new Message());
											if (ChatInAptChatTopics.handler != null)
												ChatInAptChatTopics.handler.sendMessage(new Message());
										}

									}
								});
							}
						} else {
							mypref.setTopicIdRecieved(intent.getExtras().getString("topic_id"));
							mypref.setNoticeRecieved("1");
							mypref.setTOPIC(intent.getExtras().getString("topic"));
							mypref.setTOPIC_ID(intent.getExtras().getString("topic_id"));
							mypref.setCREATOR_BLOCK(intent.getExtras().getString("crt_block_name"));
							mypref.setCREATOR_DOOR_NO(intent.getExtras().getString("crt_door_no"));
							mypref.setCREATOR_NAME(intent.getExtras().getString("crt_name"));
							mypref.setCREATOR_STAMP(intent.getExtras().getString("crt_stamp"));
							// The chat status is cleared so that, after a background notification,
							// the apartment chat is not treated as open.
							mypref.setAPARTMENT_CHAT_STATUS(0);
							if (mypref.getNOTIFICATION()) {
								if (mypref.getIS_APP_ON() != 1) {
									Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
									i.putExtra("chat_type", "building");
									i.putExtra("type", "msg");
									i.putExtra("name", intent.getExtras().getString("firstName"));
									i.putExtra("message", message);
									startService(i);
								} else
									sendNotification(name, messagenow);
							}
						}
					}
				}

			}

			// /////////////////////////// One to Group Chat //////////////////////////////////
			else if (chat_type.equalsIgnoreCase("one_to_group")) {

				dbOperationOneToGroup.open();
				// These static fields are read later by sendNotificationOneToGroup and by other
				// screens, so they are set before any early exit.
				Data.OTG_ApartmentId = house_id;
				Data.OTG_ReceveId = uid;
				Data.OTG_Recievied_From_Apartment = xhid;

				// The presence of "chat" is tested, but the id itself is read from "chatid".
				if (intent.getExtras().containsKey("chat")) {
					Data.OTG_ChatId = intent.getExtras().getString("chatid");

					if (!uid.equalsIgnoreCase("" + mypref.getUSERID())) {
						String name = "";
						String messagenow = "";
						try {
							name = URLDecoder.decode(userName, "UTF-8");
							messagenow = URLDecoder.decode(message, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						OneToGroupPeople curChatObj = addToOneToGroup(name, messagenow, "Received", Data.OTG_ChatId);

						addToDBOneToGroup(curChatObj);

						synchronized (CURRENTACTIVIYLOCK) {
							if (currentActivity != null) {
								if (currentActivity.getClass() == BaseActivity.class) {
									BaseActivity act = (BaseActivity) currentActivity;
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (OneToGroupChatFrag.handler != null)
												OneToGroupChatFrag.handler.sendMessage(new Message());
										}
									});
								}
							} 
							// Unlike the other branches, this notification is posted whether or
							// not an activity is in front, as long as notifications are enabled.
							if (mypref.getNOTIFICATION()) {
								sendNotificationOneToGroup(messagenow);
							}
						}

					}

				} else {
					// A group push without a "chat" key always notifies, with no sender check and
					// no NOTIFICATION preference check.
					sendNotificationOneToGroup(message);
				}
			}
			// ///////////////////////Help///////////////////////////////
			else if (chat_type.equalsIgnoreCase("help")) {
				// Every help push raises the help unread counter, including the sender's own.
				mypref.setUNREAD_COUNT_INHW(mypref.getUNREAD_COUNT_INHW() + 1);
				Log.e("ACTIVITY", "inhw count = " + mypref.getUNREAD_COUNT_INHW());

				synchronized (CURRENTACTIVIYLOCK) {
					if (currentActivity != null) {
						if (currentActivity.getClass() == BaseActivity.class) {
							BaseActivity act = (BaseActivity) currentActivity;
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (PMITMessagesFrag.handler != null)
										PMITMessagesFrag.handler.sendMessage(new Message());
								}
							});
						}
					} else {
						mypref.setTopicIdRecieved(intent.getExtras().getString("topic_id"));
						mypref.setNoticeRecieved("4");
						mypref.setTOPIC(intent.getExtras().getString("topic"));
						mypref.setTOPIC_ID(intent.getExtras().getString("topic_id"));
						mypref.setCREATOR_BLOCK(intent.getExtras().getString("crt_block_name"));
						mypref.setCREATOR_DOOR_NO(intent.getExtras().getString("crt_door_no"));
						mypref.setCREATOR_NAME(intent.getExtras().getString("crt_name"));
						mypref.setCREATOR_STAMP(intent.getExtras().getString("crt_stamp"));
						String name = "";
						String topic = "";
						String messagenow = "";
						try {
							name = URLDecoder.decode(intent.getExtras().getString("firstName"), "UTF-8");
							topic = URLDecoder.decode(intent.getExtras().getString("topic"), "UTF-8");
							messagenow = URLDecoder.decode(intent.getExtras().getString("message"), "UTF-8");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.e("LOGGER", "notice id =  " + mypref.getTopicIdRecieved() + "  type of message  =  "
								+ mypref.getNoticeRecieved());
						if (mypref.getNOTIFICATION()) {
							if (mypref.getIS_APP_ON() != 1) {
								Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
								i.putExtra("chat_type", "help");
								i.putExtra("type", "msg");
								i.putExtra("name", intent.getExtras().getString("firstName"));
								i.putExtra("message", message);
								startService(i);
							} else
								sendNotificationHelp(topic, name, messagenow);
						}
					}
				}

			}
			// /////////////////////////update from server////////////////
			else if (chat_type.equalsIgnoreCase("update")) {
				Log.e("LOGGER", "subtype = " + intent.getExtras().getString("sub_type"));

				// sub_type must be an integer string, or parseInt throws. Value 1 always shows the
				// update notice. Value 2 shows it only when the installed versionCode is lower
				// than "version", for example installed 12 against "13". Value 3 stores the text
				// and opens WishFrag from a notification. Other values are ignored.
				switch (Integer.parseInt(intent.getExtras().getString("sub_type"))) {
					case 1 :
						sendUpdateNotificationTopic(intent.getExtras().getString("text"), intent.getExtras().getString("title"),
								intent.getExtras().getString("url"));
						break;
					case 2 :
						PackageInfo pinfo;
						int versionCode = 0;
						try {
							pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
							versionCode = pinfo.versionCode;
							Log.e("LOGGER", "VERSON CODE = " + versionCode);
							if (versionCode < Integer.parseInt(intent.getExtras().getString("version"))) {
								sendUpdateNotificationTopic(intent.getExtras().getString("text"), intent.getExtras()
										.getString("title"), intent.getExtras().getString("url"));
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						break;
					case 3 :
						openDialogBox(intent.getExtras().getString("text"), intent.getExtras().getString("title"));
						break;
				}

			}

			// /////////////////Neighbourhood
			else if (chat_type.equalsIgnoreCase("neighbour")) {
				topic = intent.getExtras().getString("topic");
				topic_id = intent.getExtras().getString("topic_id");
				message_id = intent.getExtras().getString("msg_id");
				String name = "";
				String topicnow = "";
				String messagenow = "";
				String area = intent.getExtras().getString("area");
				String city = intent.getExtras().getString("city");
				String state = intent.getExtras().getString("state");
				String country = intent.getExtras().getString("country");

				if (!uid.equalsIgnoreCase("" + mypref.getUSERID())) {
					dbOperationZipchat.open();
					try {
						name = URLDecoder.decode(intent.getExtras().getString("firstName"), "UTF-8");
						topicnow = URLDecoder.decode(topic, "UTF-8");
						messagenow = URLDecoder.decode(message, "UTF-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (!dbOperationZipchat.cheDbData(message_id, topic_id)) {
						long count = 0;
						long unreadCount = 0;
						Cursor cur = dbOperationZipchat.getMsgCountOnTopic(intent.getExtras().getString("topic_id"));
						if (cur.moveToFirst()) {
							do {
								count = cur.getLong(0);
								unreadCount = cur.getLong(1);
								Log.e("LOGGER", "count ->>>>--- " + count + " --- " + unreadCount);
							} while (cur.moveToNext());
						}
						count = count + 1;
						unreadCount = unreadCount + 1;

						topicId = intent.getExtras().getString("topic_id");
						Cursor cur1 = dbOperationZipchat.getTopicIdTopicTable();
						boolean topicAvail = false;

						if (cur1.moveToFirst()) {
							do {
								if (cur1.getString(0).equals(topicId))
									topicAvail = true;
							} while (cur1.moveToNext());
						}
						if (!topicAvail) {
							ChatZipTopicPeople top = addToDBTopicZip(intent.getExtras().getString("house_id"),
									intent.getExtras().getString("uid"), intent.getExtras().getString("firstName"),
									intent.getExtras().getString("stamp"), intent.getExtras().getString("topic"),
									intent.getExtras().getString("topic_id"), unreadCount + "",
									intent.getExtras().getString("door_no"),
									intent.getExtras().getString("block_name"), count + "");
							addToDBTopicZipNow(top);
						} else {
							dbOperationZipchat.updateUnreadCount(topicId, unreadCount + "", count + "");
						}

						ChatZipPeople curChatObj = addToZip(name, messagenow, "Received", topicnow, topic_id,
								message_id, intent.getExtras().getString("c_msg_id"), "0",
								intent.getExtras().getString("stamp"));
						addToDBZip(curChatObj);
					}

					Log.e("LOGGER", "HERE I AM 7");
					// The area counter rises for every neighbour push from another user, even one
					// outside the stored locality.
					mypref.setAREA_UNREAD(mypref.getAREA_UNREAD() + 1);
					if (FragFour.handler != null)
						FragFour.handler.sendMessage(new Message());

					Log.e("LOGGER", "HERE I AM 8");
					Log.e("LOGGER", area + " " + mypref.getAREA() + " " + city + " " + mypref.getCITY() + " " + state
							+ " " + mypref.getSTATE() + " " + country + " " + mypref.getCOUNTRY());
					// The neighbour UI and notification fire only when area, city, state and
					// country all equal the stored ones. Each of the four extras must be present,
					// since equals is called on it.
					if (area.equals(mypref.getAREA()) && city.equals(mypref.getCITY())
							&& state.equals(mypref.getSTATE()) && country.equals(mypref.getCOUNTRY()))

					{

						Log.e("LOGGER", "HERE I AM 9");
						synchronized (CURRENTACTIVIYLOCK) {
							Log.e("LOGGER", "HERE I AM 10");
							if (currentActivity != null) {
								Log.e("LOGGER", "HERE I AM 11");
								if (currentActivity.getClass() == BaseActivity.class) {
									BaseActivity act = (BaseActivity) currentActivity;
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.e("LOGGER", "HERE I AM 12");
											if (mypref.getZIP_CHAT_STATUS() == 1) {
												mypref.setAREA_UNREAD(0);
												if (ChatInZip.handler != null) {
													// Only the open topic is marked read and refreshed.
													// Other topics keep their unread count.
													if(topic_id.equals(""+mypref.getZIP_CHAT_TOPICID())){
													dbOperationZipchat.updateUnread(topic_id);
													ChatInZip.handler.sendMessage(new Message());
													}else
														Log.e("LOGGER","Different userID Opened = "+mypref.getZIP_CHAT_TOPICID()+" - "+topic_id);
												}
											} else {
												if (FragFour.handler != null)
													FragFour.handler.sendMessage(new Message());
												if (ChatInzipTopics.handler != null)
													ChatInzipTopics.handler.sendMessage(new Message());
											}

										}
									});
								} else {
									Log.e("LOGGER", "HERE I AM 13");
								}
							} else {
								Log.e("LOGGER", "HERE I AM 14");
								mypref.setNoticeRecieved("8");
								Log.e("LOGGER", "************************************************** notice received = "
										+ mypref.getNoticeRecieved());
								mypref.setTOPIC(intent.getExtras().getString("topic"));
								mypref.setTOPIC_ID(intent.getExtras().getString("topic_id"));
								mypref.setCREATOR_NAME(intent.getExtras().getString("crt_name"));
								mypref.setCREATOR_STAMP(intent.getExtras().getString("crt_stamp"));
								mypref.setZIP_CHAT_STATUS(0);
								// send notification
								if (mypref.getNOTIFICATION()) {
									if (mypref.getIS_APP_ON() != 1) {
										Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
										i.putExtra("chat_type", "neighbour");
										i.putExtra("type", "msg");
										i.putExtra("name", intent.getExtras().getString("firstName"));
										i.putExtra("message", message);
										startService(i);
									} else
										sendNotificationNeighbour(messagenow, name);
								}
							}
						}
					}

				}
			}

			// ///////////////////////////////// FLAG ////////////////////////////////////////////
			else if (chat_type.equalsIgnoreCase("flag")) {

				if (intent.getExtras().getString("flag_type").equalsIgnoreCase("help")) {
					if (intent.getExtras().getString("flag").equalsIgnoreCase("topic")) {
						if (PMITTopics.handler1 != null)
							PMITTopics.handler1.sendMessage(new Message());

					} else {
						if (intent.getExtras().getString("flag").equalsIgnoreCase("message")) {
							if (PMITMessagesFrag.handler != null)
								PMITMessagesFrag.handler.sendMessage(new Message());
						}
					}
				}
				// Deletion runs for any flag of type "message", whatever flag_type is. The help
				// refresh above is separate.
				if (intent.getExtras().getString("flag").equalsIgnoreCase("message")) {

					dbOperationZipchat.open();
					// escape quotes so the id stays a single SQL literal
					String flagId = String.valueOf(intent.getExtras().getString("fid")).replace("'", "''");
					dbOperationZipchat.deleteTableData("intra_zip", "message_id = '" + flagId + "'");

				}
			}
			// ///////////////////newely added topic////////////////////////////
			else if (chat_type.equalsIgnoreCase("add_topic")) {
				if (intent.getExtras().getString("msg_type").equalsIgnoreCase("neighbour")) {
					// topic id, hid,time, name, uid, topic.
					if (!intent.getExtras().getString("uid").equalsIgnoreCase("" + mypref.getUSERID())) {
						ChatZipTopicPeople top = addToDBTopicZip(intent.getExtras().getString("hid"), intent.getExtras()
								.getString("uid"), intent.getExtras().getString("firstName"), intent.getExtras().getString(
								"stamp"), intent.getExtras().getString("topic"), intent.getExtras().getString("topic_id"), 0
								+ "", intent.getExtras().getString("door_no"), intent.getExtras().getString("block_name"), 0 + "");
						// A newly announced topic starts with count 0 and unread 0.
						addToDBTopicZipNow(top);
						mypref.setAREA_UNREAD(mypref.getAREA_UNREAD() + 1);
						if (FragFour.handler != null)
							FragFour.handler.sendMessage(new Message());

						synchronized (CURRENTACTIVIYLOCK) {
							if (currentActivity != null) {
								if (currentActivity.getClass() == BaseActivity.class) {
									BaseActivity act = (BaseActivity) currentActivity;
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (FragFour.handler != null)
												FragFour.handler.sendMessage(new Message());
											if (ChatInzipTopics.handler != null)
												ChatInzipTopics.handler.sendMessage(new Message());
										}
									});
								}
							} else {
								mypref.setNoticeRecieved("11");
								// Only topics from another user produce a notification.
								if (!intent.getExtras().getString("uid").equalsIgnoreCase("" + mypref.getUSERID())) {
									String name = "";
									String topicnow = "";
									try {
										name = URLDecoder.decode(intent.getExtras().getString("firstName"), "UTF-8");
										topicnow = URLDecoder.decode(intent.getExtras().getString("topic"), "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									if (mypref.getNOTIFICATION()) {
										// Notification is limited to topics from the user's own
										// house.
										if (mypref.getHOUSEID().equals(intent.getExtras().getString("hid"))) {
											if (mypref.getIS_APP_ON() != 1) {
												Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
												i.putExtra("chat_type", "neighbour");
												i.putExtra("type", "topic");
												i.putExtra("name", intent.getExtras().getString("firstName"));
												i.putExtra("message", intent.getExtras().getString("topic"));
												startService(i);
											} else
												sendNotificationTopic(topicnow, "Neighborhood Topic by " + name);
										}
									}
								}

							}
						}

					}
				} else if (intent.getExtras().getString("msg_type").equalsIgnoreCase("building")) {
					if (!intent.getExtras().getString("uid").equalsIgnoreCase("" + mypref.getUSERID())) {
						ChatApartmentTopicPeople top = addToDBTopic(intent.getExtras().getString("house_id"), intent
								.getExtras().getString("uid"), intent.getExtras().getString("firstName"), intent.getExtras()
								.getString("stamp"), intent.getExtras().getString("topic"), intent.getExtras().getString("topic_id"), 0
								+ "", intent.getExtras().getString("door_no"), intent.getExtras().getString("block_name"), 0 + "");
						addToDBTopicNow(top);
						mypref.setAPT_CHAT_UNREAD(mypref.getAPT_CHAT_UNREAD() + 1);
						if (FragThree.handler != null)
							FragThree.handler.sendMessage(new Message());

						synchronized (CURRENTACTIVIYLOCK) {
							if (currentActivity != null) {
								if (currentActivity.getClass() == BaseActivity.class) {
									BaseActivity act = (BaseActivity) currentActivity;
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (FragThree.handler != null)
												FragThree.handler.sendMessage(new Message());
											if (ChatInAptChatTopics.handler != null)
												ChatInAptChatTopics.handler.sendMessage(new Message());

										}
									});
								}
							} else {
								String name = "";
								String topicnow = "";
								String apartment = "";
								try {
									name = URLDecoder.decode(intent.getExtras().getString("firstName"), "UTF-8");
									topicnow = URLDecoder.decode(intent.getExtras().getString("topic"), "UTF-8");
									apartment = URLDecoder.decode(mypref.getAPARTMENTNAME(), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								mypref.setNoticeRecieved("12");
								if (!intent.getExtras().getString("uid").equalsIgnoreCase("" + mypref.getUSERID())) {
									if (mypref.getNOTIFICATION()) {
										if (mypref.getHOUSEID().equals(intent.getExtras().getString("house_id"))) {
											if (mypref.getIS_APP_ON() != 1) {
												Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
												i.putExtra("chat_type", "building");
												i.putExtra("type", "topic");
												i.putExtra("name", intent.getExtras().getString("firstName"));
												i.putExtra("message", intent.getExtras().getString("topic"));
												startService(i);
											} else{
												sendNotificationTopic(topicnow, apartment + " Topic by " + name);
											}
										}
									}
								}

							}
						}

					}
				} else if (intent.getExtras().getString("msg_type").equalsIgnoreCase("help")) {
					if (!intent.getExtras().getString("uid").equalsIgnoreCase("" + mypref.getUSERID())) {
						mypref.setUNREAD_COUNT_INHW(mypref.getUNREAD_COUNT_INHW() + 1);
						synchronized (CURRENTACTIVIYLOCK) {
							if (currentActivity != null) {
								if (currentActivity.getClass() == BaseActivity.class) {
									BaseActivity act = (BaseActivity) currentActivity;
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (PMITTopics.handler1 != null)
												PMITTopics.handler1.sendMessage(new Message());
										}
									});
								}
							} else {
								String name = "";
								String topicnow = "";
								try {
									name = URLDecoder.decode(intent.getExtras().getString("name"), "UTF-8");
									topicnow = URLDecoder.decode(intent.getExtras().getString("topic"), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								mypref.setNoticeRecieved("13");

								mypref.setPMIT_CITY(intent.getExtras().getString("city"));
								mypref.setPMIT_AREA(intent.getExtras().getString("area"));

								if (!intent.getExtras().getString("uid").equalsIgnoreCase("" + mypref.getUSERID())) {

									if (mypref.getNOTIFICATION()) {
										if (mypref.getIS_APP_ON() != 1) {
											Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
											i.putExtra("chat_type", "help");
											i.putExtra("type", "topic");
											i.putExtra("name", intent.getExtras().getString("name"));
											i.putExtra("message", intent.getExtras().getString("topic"));
											startService(i);
										} else
											sendNotificationTopic(topicnow, "Help Topic by " + name);
									}

								}

							}
						}

					}
				}
			}
			/////////////////////One to One///////////////
			else if (chat_type.equalsIgnoreCase("one_to_one")) {
				String fromUserName = intent.getExtras().getString("firstName");
				String toUserName = mypref.getUSERNAME();
				// These locals shadow the fields of the same name. sendNotification still reads
				// the field message set from the same "message" extra.
				String message = intent.getExtras().getString("message");
				String flatNo = intent.getExtras().getString("door_no");
				String msg_id = intent.getExtras().getString("msg_id");
				String msg_index = intent.getExtras().getString("index_id");
				String fromUserId = intent.getExtras().getString("uid");
				String stamp = intent.getExtras().getString("stamp");
				String toUserId = mypref.getUSERID() + "";
				String blockName = intent.getExtras().getString("block_name");
				String doorNo = intent.getExtras().getString("door_no");

				// These static fields expose the last one-to-one sender to other screens and are
				// set even for the user's own messages.
				Data.OneToOneMsg = intent.getExtras().getString("uid");
				Data.fname = intent.getExtras().getString("firstName");
				if (!uid.equalsIgnoreCase("" + mypref.getUSERID()) && !uid.equals(null)) {

					String fromname = "";
					String messagenow = "";
					String toname = "";
					try {
						fromname = URLDecoder.decode(fromUserName, "UTF-8");
						toname = URLDecoder.decode(toUserName, "UTF-8");
						messagenow = URLDecoder.decode(message, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					OTO_People curChatObj = addToOTO(fromname, toname, messagenow, "Received", flatNo, stamp, msg_id,
							msg_index, toUserId, fromUserId + "", "0", blockName, doorNo, "0");
					addToDB_OTO(curChatObj);

					synchronized (CURRENTACTIVIYLOCK) {
						if (currentActivity != null) {
							if (currentActivity.getClass() == BaseActivity.class) {
								BaseActivity act = (BaseActivity) currentActivity;
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (OTO_Chat.handler != null)
											OTO_Chat.handler.sendMessage(new Message());
										if (OTO_Chat_Window.handler != null) {
											// The open conversation is compared as a string
											// against the stored peer id. Only that peer's message
											// is marked read, by its index, and redrawn.
											if (fromUserId.equals(""+mypref.getOTO_TO_USERID())) {
												Log.e("LOGGER","Same userID Opened = "+mypref.getOTO_TO_USERID()+" - "+fromUserId);
												dbOperationOTO.updateForReadMsgId("OTO_NEW", msg_index);
												OTO_Chat_Window.handler.sendMessage(new Message());
											}
											else
												Log.e("LOGGER","Different userID Opened = "+mypref.getOTO_TO_USERID()+" - "+fromUserId);
											
										}
									}
								});
								// The count handler is sent from the service thread, not inside
								// runOnUiThread.
								if (BaseActivity.countHandler != null)
									BaseActivity.countHandler.sendMessage(new Message());
							}
						} else {
							mypref.setNoticeRecieved("6");

							if (mypref.getNOTIFICATION()) {
								if (mypref.getIS_APP_ON() == 0) {
									Intent i = new Intent(GCMIntentService.this, ChatHeadService.class);
									i.putExtra("chat_type", "one_to_one");
									i.putExtra("type", "msg");
									i.putExtra("name", intent.getExtras().getString("firstName"));
									i.putExtra("message", intent.getExtras().getString("message"));
									startService(i);
								} else
									sendNotification(fromname, messagenow);
							}

						}
					}
				}
			}

			// Widgets are refreshed after every handled push, even when no branch matched or the
			// message was skipped.
			updateWidgets();

		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Returning the base result keeps the library's own retry decision.
		return super.onRecoverableError(context, errorId);
	}

	void CreateAppUpdateNotication(Context context, String title, String pushId, String url, String text) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo)
				.setContentTitle(title).setAutoCancel(true).setContentIntent(contentIntent).setContentText(text);
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag pushId with id 2 keeps this notification apart from the id 1 notifications,
		// which replace each other.
		manager.notify(pushId, 2, mBuilder.build());
	}

	NotificationManager manager;

	Uri uri;

	@SuppressWarnings("deprecation")
	private void sendNotification(String name, String msg) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, BaseActivity.class);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.putExtra("message", message);
		resultIntent.putExtra("uid", uid);
		resultIntent.putExtra("topicId", "asdfasdfasdf");

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

		// sound

		try {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NotificationCompat.Builder mBuilder;

		if (new MyPreferences(this).getNOTIFICATION_SOUND()) {
			Log.e("LOGGER", "sound notice ::::::::::::::::::: ");
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("" + name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
					.setAutoCancel(true).setSound(uri);
			// Besides setting the sound on the notification, the same sound is played at once
			// through a Ringtone.
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
			r.play();

		} else {
			Log.e("LOGGER", "Sound not Notice :::::::::::::::::: ");
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("" + name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);

		}
		mBuilder.setContentIntent(contentIntent);
		// Every notification here uses NOTIFICATION_ID 1, so a new one replaces the previous one
		// instead of stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		mBuilder.setContentIntent(contentIntent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotificationOneToGroup(String msg) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, BaseActivity.class);
		Bundle bundle = new Bundle();

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		bundle.putString("message", message);
		bundle.putString("uid", uid);
		bundle.putString("houseId", house_id);
		resultIntent.putExtras(bundle);
		// A random request code gives each notification its own PendingIntent. FLAG_UPDATE_CURRENT
		// replaces the extras when codes happen to collide.
		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// sound
		try {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the user's own id equals the group's apartment id, the sender's name is the title.
		// Otherwise the apartment name is.
		if (("" + new MyPreferences(getApplicationContext()).getUSERID()).equalsIgnoreCase(Data.OTG_ApartmentId)) {
			OTG_TITLE = userName;
		} else {
			OTG_TITLE = new MyPreferences(getApplicationContext()).getAPARTMENTNAME();
		}
		NotificationCompat.Builder mBuilder;
		if (new MyPreferences(this).getNOTIFICATION_SOUND()) {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("" + OTG_TITLE)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true)
					.setSound(uri);
		} else {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("" + OTG_TITLE)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);
		}
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		mBuilder.setContentIntent(contentIntent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotificationHelp(String topic, String name, String msg) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, BaseActivity.class);
		Bundle bundle = new Bundle();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bundle.putString("message", message);
		bundle.putString("uid", uid);
		bundle.putString("houseId", house_id);
		resultIntent.putExtras(bundle);

		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// sound
		try {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationCompat.Builder mBuilder;
		if (new MyPreferences(this).getNOTIFICATION_SOUND()) {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("Help : " + name + " : " + topic)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true)
					.setSound(uri);
		} else {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("Help : " + name + " : " + topic)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);
		}
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		mBuilder.setContentIntent(contentIntent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotificationNeighbour(String msg, String name) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, BaseActivity.class);
		Bundle bundle = new Bundle();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bundle.putString("message", message);
		bundle.putString("uid", uid);
		bundle.putString("houseId", house_id);
		resultIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// sound
		try {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationCompat.Builder mBuilder;
		if (new MyPreferences(this).getNOTIFICATION_SOUND()) {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("" + name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true)
					.setSound(uri);
		} else {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle("" + name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);
		}
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		mBuilder.setContentIntent(contentIntent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotificationTopic(String msg, String name) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, BaseActivity.class);
		Bundle bundle = new Bundle();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.putExtras(bundle);

		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// sound
		try {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationCompat.Builder mBuilder;
		if (new MyPreferences(this).getNOTIFICATION_SOUND()) {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle(name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true)
					.setSound(uri);
		} else {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle(name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);
		}
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		mBuilder.setContentIntent(contentIntent);
	}

	@SuppressWarnings("deprecation")
	private void sendUpdateNotificationTopic(String msg, String name, String URL) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(Intent.ACTION_VIEW);
		// URL must be present, because the notification opens it directly with ACTION_VIEW.
		resultIntent.setData(Uri.parse(URL));
		Bundle bundle = new Bundle();
		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// sound
		try {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationCompat.Builder mBuilder;
		if (new MyPreferences(this).getNOTIFICATION_SOUND()) {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle(name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true)
					.setSound(uri);
		} else {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle(name)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);
		}
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		mBuilder.setContentIntent(contentIntent);
	}

	@SuppressWarnings("deprecation")
	private void openDialogBox(String text, String title) {
		// The text is saved first so that WishFrag can read it when the notification is opened.
		new MyPreferences(this).setNOTI_TEXT(text);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, WishFrag.class);
		Bundle bundle = new Bundle();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.putExtras(bundle);

		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// sound
		try {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationCompat.Builder mBuilder;
		if (new MyPreferences(this).getNOTIFICATION_SOUND()) {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(text).setAutoCancel(true)
					.setSound(uri);
		} else {
			mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(text).setAutoCancel(true);
		}
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		mBuilder.setContentIntent(contentIntent);
	}

	/**
	 * The database is opened and closed around each insert. The returned row id stays in id.
	 */
	void addToDB(ChatPeople curChatObj) {
		ChatPeople people = new ChatPeople();
		ContentValues values = new ContentValues();
		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getTOPIC(), curChatObj.getTOPIC());
		values.put(people.getTOPIC_ID(), curChatObj.getTOPIC_ID());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		values.put(people.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());
		dbOperation.open();
		id = dbOperation.insertTableData(people.getTableName(), values);
		dbOperation.close();

	}

	/**
	 * House id and user id come from the fields house_id and uid, not from parameters, so this
	 * must run after onMessage has filled them in.
	 */
	ChatPeople addToChat(String personName, String chatMessage, String toOrFrom, String topic, String topicId,
			String msg_id, String stamp) {
		ChatPeople curChatObj = new ChatPeople();
		curChatObj.setNAME(personName);
		curChatObj.setCHAT_MESSAGE(chatMessage);
		curChatObj.setCHAT_TO_FROM(toOrFrom);
		curChatObj.setHOUSE_ID(house_id);
		curChatObj.setTOPIC(topic);
		curChatObj.setTOPIC_ID(topicId);
		curChatObj.setUSER_ID("" + uid);
		curChatObj.setSTAMP(stamp);
		curChatObj.setMESSAGE_ID(msg_id);
		return curChatObj;
	}

	/**
	 * Sending ACTION_APPWIDGET_UPDATE with every widget id of MyWidgetProvider makes each widget
	 * redraw.
	 */
	private void updateWidgets() {
		Log.e("ACTIVITY", "update called");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, MyWidgetProvider.class));

		Intent intent = new Intent(this, MyWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
		sendBroadcast(intent);

	}

	/**
	 * The result is local time in 24-hour form. It is null if formatting throws.
	 */
	public static String getCurrentTimeStamp() {

		String currentTimeStamp = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			currentTimeStamp = dateFormat.format(new Date());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentTimeStamp;
	}

	void addToDBOneToGroup(OneToGroupPeople curChatObj) {

		OneToGroupPeople people = new OneToGroupPeople();
		ContentValues values = new ContentValues();
		values.put(people.getPERSON_NAME(), curChatObj.getPERSON_NAME());
		values.put(people.getPERSON_CHAT_MESSAGE(), curChatObj.getPERSON_CHAT_MESSAGE());
		values.put(people.getPERSON_CHAT_TO_FROM(), curChatObj.getPERSON_CHAT_TO_FROM());
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getPERSON_EMAIL(), "user@mail.example");
		values.put(people.getCHAT_ID(), curChatObj.getCHAT_ID());
		dbOperationOneToGroup.open();
		idOTG = dbOperationOneToGroup.insertTableData(people.getTableName(), values);
		dbOperationOneToGroup.close();

	}

	/**
	 * House id comes from the field house_id set by onMessage.
	 */
	OneToGroupPeople addToOneToGroup(String personName, String chatMessage, String toOrFrom, String chatid) {
		OneToGroupPeople curChatObj = new OneToGroupPeople();
		curChatObj.setPERSON_NAME(personName);
		curChatObj.setPERSON_CHAT_MESSAGE(chatMessage);
		curChatObj.setPERSON_CHAT_TO_FROM(toOrFrom);
		curChatObj.setHOUSE_ID(house_id);
		curChatObj.setCHAT_ID(chatid);
		curChatObj.setPERSON_EMAIL("user@mail.example");

		return curChatObj;
	}

	void addToDBZip(ChatZipPeople curChatObj) {
		Log.e("LOGGER", "HERE I AM 1  ---  " + curChatObj.getNAME());
		ChatZipPeople people = new ChatZipPeople();
		ContentValues values = new ContentValues();
		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
		values.put(people.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getTOPIC(), curChatObj.getTOPIC());
		values.put(people.getTOPIC_ID(), curChatObj.getTOPIC_ID());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		values.put(people.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());
		values.put(people.getMESSAGE_INDEX(), curChatObj.getMESSAGE_INDEX());
		Log.e("LOGGER", "HERE I AM 2");
		dbOperationZipchat.open();
		Log.e("LOGGER", "HERE I AM 3");
		idOTG = dbOperationZipchat.insertTableData(people.getTableName(), values);
		Log.e("LOGGER", "HERE I AM 4");
		dbOperationZipchat.close();
		Log.e("LOGGER", "HERE I AM 5");
	}

	/**
	 * User id comes from the field uid. readStatus is accepted but not stored.
	 */
	ChatZipPeople addToZip(String personName, String chatMessage, String toOrFrom, String topic, String topic_id,
			String messageId, String messageIndex, String readStatus, String stamp) {
		ChatZipPeople curChatObj = new ChatZipPeople();
		curChatObj.setNAME(personName);
		curChatObj.setCHAT_MESSAGE(chatMessage);
		curChatObj.setCHAT_TO_FROM(toOrFrom);
		curChatObj.setTOPIC(topic);
		curChatObj.setTOPIC_ID(topic_id);
		curChatObj.setUSER_ID(uid);
		curChatObj.setSTAMP(stamp);
		curChatObj.setMESSAGE_ID(messageId);
		curChatObj.setMESSAGE_INDEX(messageIndex);

		return curChatObj;
	}

	/**
	 * insertTableData returns -1 when the row was not inserted, which the log below distinguishes.
	 */
	public void addToDB_OTO(OTO_People curChatObj) {

		OTO_People people = new OTO_People();
		ContentValues values = new ContentValues();
		values.put(people.getFROM_NAME(), curChatObj.getFROM_NAME());
		values.put(people.getTO_NAME(), curChatObj.getTO_NAME());
		values.put(people.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
		values.put(people.getFLAT_NO(), curChatObj.getFLAT_NO());
		values.put(people.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());
		values.put(people.getMESSAGE_INDEX(), curChatObj.getMESSAGE_INDEX());
		values.put(people.getFROM_USER_ID(), curChatObj.getFROM_USER_ID());
		values.put(people.getTO_USER_ID(), curChatObj.getTO_USER_ID());
		values.put(people.getBLOCK_NAME(), curChatObj.getBLOCK_NAME());
		values.put(people.getDOOR_NO(), curChatObj.getDOOR_NO());
		values.put(people.getREAD_STATUS(), curChatObj.getREAD_STATUS());
		values.put(people.getVISIBLE(), curChatObj.getVISIBLE());
		dbOperationOTO.open();
		idOTO = dbOperationOTO.insertTableData(people.getTableName(), values);
		dbOperationOTO.close();
		if (idOTO != -1) {
			Log.e("LOGGER", "#############################Homefrag  Succesfully Inserted id   " + idOTO);
		} else
			Log.e("LOGGER", "#############################not inserted homefrag");

	}

	OTO_People addToOTO(String fromName, String toName, String chatMessage, String toOrFrom, String flatNo,
			String stamp, String msg_id, String msg_index, String toUID, String fromUID, String readStatus,
			String blockName, String doorNo, String visibility) {
		Log.e("LOGGER", "inserting : " + toName + ", " + chatMessage + ", " + toOrFrom + " , ");
		OTO_People curChatObj = new OTO_People();
		curChatObj.setFROM_NAME(fromName);
		curChatObj.setTO_NAME(toName);
		curChatObj.setCHAT_MESSAGE(chatMessage);
		curChatObj.setCHAT_TO_FROM(toOrFrom);
		curChatObj.setFLAT_NO(flatNo);
		curChatObj.setSTAMP(stamp);
		curChatObj.setFROM_USER_ID(fromUID);
		curChatObj.setMESSAGE_ID(msg_id);
		curChatObj.setMESSAGE_INDEX(msg_index);
		curChatObj.setTO_USER_ID(toUID);
		curChatObj.setREAD_STATUS(readStatus);
		curChatObj.setBLOCK_NAME(blockName);
		curChatObj.setDOOR_NO(doorNo);
		curChatObj.setVISIBLE(visibility);

		return curChatObj;
	}

	public void addToDBNotice(NoticePeople curChatObj) {
		NoticePeople people = new NoticePeople();
		ContentValues values = new ContentValues();
		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
		values.put(people.getFLAT_NO(), curChatObj.getFLAT_NO());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());
		values.put(people.getMESSAGE_INDEX(), curChatObj.getMESSAGE_INDEX());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		Log.e("TIMMER", "******************************** Index ------------" + curChatObj.getMESSAGE_INDEX());
		dbOperationNotice.open();
		idn = dbOperationNotice.insertTableData(people.getTableName(), values);
		dbOperationNotice.close();

	}

	/**
	 * House id comes from the field house_id.
	 */
	NoticePeople addToNotice(String personName, String chatMessage, String toOrFrom, String stamp, String door_no,
			String msg_id, String index_id, String user_id) {
		NoticePeople curChatObj = new NoticePeople();
		curChatObj.setNAME(personName);
		curChatObj.setCHAT_MESSAGE(chatMessage);
		curChatObj.setCHAT_TO_FROM(toOrFrom);
		curChatObj.setHOUSE_ID(house_id);
		curChatObj.setSTAMP(stamp);
		curChatObj.setFLAT_NO(door_no);
		curChatObj.setMESSAGE_ID(msg_id);
		curChatObj.setMESSAGE_INDEX(index_id);
		curChatObj.setUSER_ID(user_id);
		return curChatObj;
	}

	/**
	 * The row goes into the topic table named by ChatApartmentTopicPeople. The row id is kept in
	 * id, and -1 means nothing was inserted.
	 */
	public void addToDBTopicNow(ChatApartmentTopicPeople curChatObj) {
		ChatApartmentTopicPeople people = new ChatApartmentTopicPeople();
		ContentValues values = new ContentValues();
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getTOPIC(), curChatObj.getTOPIC());
		values.put(people.getTOPIC_ID(), curChatObj.getTOPIC_ID());
		values.put(people.getUNREAD_COUNT(), curChatObj.getUNREAD_COUNT());
		values.put(people.getDOOR_NO(), curChatObj.getDOOR_NO());
		values.put(people.getBLOCK_NAME(), curChatObj.getBLOCK_NAME());
		values.put(people.getCOUNT(), curChatObj.getCOUNT());

		dbOperation.open();
		id = dbOperation.insertTableData(people.getTABLE_TOPIC(), values);
		dbOperation.close();
		if (id != -1)
			Log.e("LOGGER", "Topic Apartment  Succesfully Inserted id   " + id);
	}

	/**
	 * Ids are concatenated with "" so a null argument is stored as the text "null".
	 */
	private ChatApartmentTopicPeople addToDBTopic(String houseId, String userId, String name, String stamp,
			String topic, String topicId, String unreadCount, String doorNo, String blockName, String count) {
		ChatApartmentTopicPeople curChatObj = new ChatApartmentTopicPeople();

		curChatObj.setHOUSE_ID("" + houseId);
		curChatObj.setUSER_ID("" + userId);
		curChatObj.setNAME(name);
		curChatObj.setSTAMP(stamp);
		curChatObj.setTOPIC(topic);
		curChatObj.setTOPIC_ID("" + topicId);
		curChatObj.setUNREAD_COUNT(unreadCount);
		curChatObj.setDOOR_NO(doorNo);
		curChatObj.setBLOCK_NAME(blockName);
		curChatObj.setCOUNT(count);

		return curChatObj;
	}

	/**
	 * The row goes through dbOperation into the table named by ChatZipTopicPeople.getTABLE_TOPIC.
	 */
	public void addToDBTopicZipNow(ChatZipTopicPeople curChatObj) {
		ChatZipTopicPeople people = new ChatZipTopicPeople();
		ContentValues values = new ContentValues();
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getTOPIC(), curChatObj.getTOPIC());
		values.put(people.getTOPIC_ID(), curChatObj.getTOPIC_ID());
		values.put(people.getUNREAD_COUNT(), curChatObj.getUNREAD_COUNT());
		values.put(people.getDOOR_NO(), curChatObj.getDOOR_NO());
		values.put(people.getBLOCK_NAME(), curChatObj.getBLOCK_NAME());
		values.put(people.getCOUNT(), curChatObj.getCOUNT());

		dbOperation.open();
		id = dbOperation.insertTableData(people.getTABLE_TOPIC(), values);
		dbOperation.close();
		if (id != -1)
			Log.e("LOGGER", "Topic Apartment  Succesfully Inserted id   " + id);
	}

	/**
	 * Ids are concatenated with "" so a null argument is stored as the text "null".
	 */
	private ChatZipTopicPeople addToDBTopicZip(String houseId, String userId, String name, String stamp, String topic,
			String topicId, String unreadCount, String doorNo, String blockName, String count) {
		ChatZipTopicPeople curChatObj = new ChatZipTopicPeople();

		curChatObj.setHOUSE_ID("" + houseId);
		curChatObj.setUSER_ID("" + userId);
		curChatObj.setNAME(name);
		curChatObj.setSTAMP(stamp);
		curChatObj.setTOPIC(topic);
		curChatObj.setTOPIC_ID("" + topicId);
		curChatObj.setUNREAD_COUNT(unreadCount);
		curChatObj.setDOOR_NO(doorNo);
		curChatObj.setBLOCK_NAME(blockName);
		curChatObj.setCOUNT(count);
		return curChatObj;
	}

}
