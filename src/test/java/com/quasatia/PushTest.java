/*
 * Feeds push payloads to GCMIntentService through PushCase.push and checks what each kind of push
 * leaves behind. That can be rows in the local chat and notice tables, unread counters in
 * MyPreferences, the notification with id 1 with its title, text and sound, or the screen a tap on
 * it opens. Most tests set IS_APP_ON to 1 and push once with no screen open, then tap the
 * notification, wait for the target fragment and push again to see the open screen take the
 * message. Payload builders return keys and values in turn. Values use plus signs and percent
 * escapes, which the app decodes before storing or showing them.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import database.DBOperation;
import database.DBOperationNotice;
import database.DBOperationOTO;
import database.DBOperationOneToGroup;
import database.DBOperationZipChat;
import fragments.ChatInAptChatTopics;
import fragments.ChatInZip;
import fragments.NoticeBoard;
import fragments.OTO_Chat_Window;
import fragments.PMITMessagesFrag;
import fragments.PMITTopics;
import fragments.WishFrag;

/** Each kind of push, run by GCMIntentService with the app in the background and in front. */
public class PushTest extends PushCase {

	/**
	 * Each notification is expected to play the raw alert sound, addressed by resource id under
	 * the package name.
	 */
	private static final Uri SOUND = Uri.parse("android.resource://com.quasatia/" + R.raw.viber_alert);

	/**
	 * The id fills type, msg_id and index_id, so each call gives a distinct notice; group carries
	 * the house the notice belongs to.
	 */
	private String[] notice(String id, String uid, String hid, String text) {
		return new String[] { "type", id, "uid", uid, "userName", "Ravi+K", "message", text, "group", hid, "stamp",
				STAMP, "door_no", "7", "msg_id", id, "index_id", id };
	}

	/**
	 * Only the notification with id 1 is read, so each check sees whatever the latest notifying
	 * push put there.
	 */
	private void assertNotified(String title, String text) {
		Notification n = notification();
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SOUND, n.sound);
	}

	@Test
	public void noticeInBackgroundNotifiesItsTapOpensTheBoardWhereTheNextNoticeShows() throws Exception {
		my = signedIn("notice@push.example", "Notice Court", 18.50, 73.80);
		String hid = my.getHOUSEID();
		my.setIS_APP_ON(1);
		// A notice from the user's own id and one for another house neither raise NOTICE_UNREAD
		// nor notify. The other house's notice is still stored, as the count of 1 under 99999
		// shows.
		push(notice("1", "" + my.getUSERID(), hid, "My+own"));
		push(notice("2", "777", "99999", "Other+house"));
		assertEquals(0, my.getNOTICE_UNREAD());
		assertNull(notification());
		assertEquals(1, new DBOperationNotice(app).getDataFromTable("99999").getCount());

		// Only another user's notice for the user's own house is stored under hid, raises
		// NOTICE_UNREAD to 1 and notifies, with Ravi+K decoded to Ravi K.
		push(notice("3", "777", hid, "Water+cut+at+10"));
		assertEquals(1, new DBOperationNotice(app).getDataFromTable(hid).getCount());
		assertEquals(1, my.getNOTICE_UNREAD());
		assertNotified("Notice board : Ravi K", "Water cut at 10");

		// The notification's content intent, replayed into a new BaseActivity, has to land on
		// NoticeBoard.
		final NoticeBoard board = screen(tap(notification()).get(), NoticeBoard.class);
		assertShows(board.getView(), "Water cut at 10");
		// With the board showing, the next notice appears in its view and the counter is back at
		// 0.
		push(notice("4", "777", hid, "Lift+repair+today"));
		waitFor(() -> shown(board.getView()).contains("Lift repair today"));
		assertEquals(0, my.getNOTICE_UNREAD());
	}

	@Test
	public void screensOnceClosedLeavePushesToTheChatHead() throws Exception {
		my = signedIn("closed@push.example", "Closed Court", 18.55, 73.85);
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Two clicks on the menu toggle open and close the slide menu; once closed, it must not
		// take the push that follows.
		base.findViewById(R.id.ivMenu).performClick();
		waitFor(() -> true);
		base.findViewById(R.id.ivMenu).performClick();
		assertNoticeReachesTheChatHead("5");
		// Opening the area topic list and going back to the dashboard repeats the check for
		// another screen, and the help topics below repeat it once more.
		base.showTopic_ChatZip();
		waitFor(() -> true);
		base.showDashBoadr();
		assertNoticeReachesTheChatHead("6");
		base.showPMITTopics();
		waitFor(() -> true);
		base.showDashBoadr();
		assertNoticeReachesTheChatHead("7");
	}

	private void assertNoticeReachesTheChatHead(String id) throws Exception {
		waitFor(() -> true);
		push(notice(id, "777", my.getHOUSEID(), "Notice+" + id));
		// chatHead takes the next started service, so each check expects the push to start a
		// ChatHeadService whose label shows the decoded notice text.
		assertEquals("Notice " + id, ((TextView) chatHead().label).getText().toString());
	}

	/**
	 * The message id is passed apart from the text so one message can be pushed twice.
	 */
	private String[] building(String uid, String hid, String tid, String mid, String text) {
		return new String[] { "chat_type", "building", "uid", uid, "topic_id", tid, "msg_id", mid, "firstName", "Meena",
				"topic", "Lift+repair", "message", text, "house_id", hid, "group", hid, "stamp", STAMP, "door_no", "9",
				"block_name", "B", "crt_block_name", "B", "crt_door_no", "9", "crt_name", "Meena", "crt_stamp", STAMP };
	}

	@Test
	public void buildingMessageNotifiesItsTapOpensTheTopicChatWhereTheNextMessageShows() throws Exception {
		my = signedIn("building@push.example", "Tower One", 18.51, 73.81);
		String hid = my.getHOUSEID();
		String meena = user("meena@push.example", "Meena", hid);
		// The topic and the first message are created on the backend first, so the pushed topic_id
		// and msg_id are the backend's own ids.
		String tid = api("chat/add_topic/", "userId", meena, "houseId", hid, "topic", "Lift+repair").getString("topic_id");
		String m1 = api("chat/building/", "userId", meena, "topicId", tid, "userName", "Meena", "message", "Hello+all")
				.getString("msg_id");
		my.setIS_APP_ON(1);
		push(building(meena, hid, tid, m1, "Hello+all"));
		// Pushing the same msg_id twice must leave one row for the topic.
		push(building(meena, hid, tid, m1, "Hello+all"));
		assertEquals(1, new DBOperation(app).getDataFromTable(hid, tid).getCount());
		// Both the first and second columns of the first row of the topic's message counts must be
		// 1 after the duplicate push.
		Cursor counts = new DBOperation(app).getMsgCountOnTopic(tid);
		assertTrue(counts.moveToFirst());
		assertEquals(1, counts.getLong(0));
		assertEquals(1, counts.getLong(1));
		assertNotified("Meena", "Hello all");

		// The tap opens ChatInApartment on the pushed topic, whose subject is shown with the Sub :
		// prefix.
		final ChatInApartment chat = screen(tap(notification()).get(), ChatInApartment.class);
		assertShows(chat.getView(), "Sub : Lift repair");
		assertShows(chat.getView(), "Hello all");
		String m2 = api("chat/building/", "userId", meena, "topicId", tid, "userName", "Meena", "message", "Are+you+in")
				.getString("msg_id");
		push(building(meena, hid, tid, m2, "Are+you+in"));
		waitFor(() -> shown(chat.getView()).contains("Are you in"));
		// With the topic chat open, the building unread counter ends at 0.
		assertEquals(0, my.getAPT_CHAT_UNREAD());
	}

	/**
	 * topic_id, msg_id and c_msg_id are given separately so a test can use a topic from elsewhere
	 * or repeat a message.
	 */
	private String[] neighbour(String uid, String tid, String mid, String text, String area) {
		return new String[] { "chat_type", "neighbour", "uid", uid, "topic_id", tid, "msg_id", mid, "c_msg_id", mid,
				"topic", "Stray+dogs", "firstName", "Kiran", "message", text, "area", area, "city", "Pune", "state",
				"MH", "country", "India", "stamp", STAMP, "house_id", "1", "door_no", "9", "block_name", "B", "crt_name",
				"Kiran", "crt_stamp", STAMP };
	}

	@Test
	public void neighbourMessageOfTheAreaNotifiesItsTapOpensTheTopicChatWhereTheNextMessageShows() throws Exception {
		my = signedIn("zip@push.example", "Zip House", 18.52, 73.82);
		String kiran = user("kiran@push.example", "Kiran", my.getHOUSEID());
		String tid = api("chat/neighbour_add_topic/", "userId", kiran, "houseId", my.getHOUSEID(), "topic", "Stray+dogs",
				"firstName", "Kiran").getString("topic_id");
		String m1 = api("chat/neighbour/", "userId", kiran, "topicId", tid, "firstName", "Kiran", "message",
				"Seen+at+the+gate").getString("msg_id");
		my.setIS_APP_ON(1);
		// The topic id gets a 9 in front, so a tid of 57 becomes 957, and the area is not the
		// user's Area 1. AREA_UNREAD still rises to 1, but no notification is shown.
		push(neighbour("4242", "9" + tid, "1", "Far+away", "Other Area"));
		assertEquals(1, my.getAREA_UNREAD());
		assertNull(notification());

		// In the user's own area, two pushes with one msg_id store a single row and notify.
		push(neighbour(kiran, tid, m1, "Seen+at+the+gate", "Area 1"));
		push(neighbour(kiran, tid, m1, "Seen+at+the+gate", "Area 1"));
		assertEquals(1, new DBOperationZipChat(app).getDataFromTable(tid).getCount());
		assertNotified("Kiran", "Seen at the gate");

		final ChatInZip chat = screen(tap(notification()).get(), ChatInZip.class);
		assertShows(chat.getView(), "Sub : Stray dogs");
		assertShows(chat.getView(), "Seen at the gate");
		String m2 = api("chat/neighbour/", "userId", kiran, "topicId", tid, "firstName", "Kiran", "message",
				"Gone+now").getString("msg_id");
		push(neighbour(kiran, tid, m2, "Gone+now", "Area 1"));
		waitFor(() -> shown(chat.getView()).contains("Gone now"));
		// The open topic chat shows the next message and leaves AREA_UNREAD at 0.
		assertEquals(0, my.getAREA_UNREAD());
	}

	private String[] help(String uid, String tid, String text) {
		return new String[] { "chat_type", "help", "uid", uid, "topic_id", tid, "topic", "Need+a+plumber", "firstName",
				"Sita", "message", text, "crt_name", "Sita", "crt_block_name", "B", "crt_door_no", "9", "crt_stamp",
				STAMP };
	}

	@Test
	public void helpCommentNotifiesItsTapOpensThePostWhichTheNextCommentRefreshes() throws Exception {
		my = signedIn("help@push.example", "Help House", 18.54, 73.84);
		String sita = user("sita@push.example", "Sita", my.getHOUSEID());
		String tid = api("chat/help_add_topic/", "userId", sita, "topic", "Need+a+plumber", "firstName", "Sita", "area",
				"Area 1", "city", "Pune", "state", "MH", "country", "India").getString("topic_id");
		api("chat/help/", "userId", sita, "topicId", tid, "firstName", "Sita", "message", "Tap+leaks");
		my.setIS_APP_ON(1);
		push(help(sita, tid, "Tap+leaks"));
		// Help comments count in UNREAD_COUNT_INHW. The title joins Help, the sender and the topic
		// with spaced colons.
		assertEquals(1, my.getUNREAD_COUNT_INHW());
		assertNotified("Help : Sita : Need a plumber", "Tap leaks");

		final PMITMessagesFrag post = screen(tap(notification()).get(), PMITMessagesFrag.class);
		// Once the post is open, its comment shows after the wait, and the help counter is back to
		// 0.
		waitFor(() -> shown(post.getView()).contains("Tap leaks"));
		assertShows(post.getView(), "Need a plumber");
		assertEquals(0, my.getUNREAD_COUNT_INHW());
		// The next comment is posted to the backend before its push, and the open post then shows
		// it.
		api("chat/help/", "userId", sita, "topicId", tid, "firstName", "Sita", "message", "Fixed+now");
		push(help(sita, tid, "Fixed+now"));
		waitFor(() -> shown(post.getView()).contains("Fixed now"));
	}

	/**
	 * The index fills both msg_id and index_id, so each index is a separate message.
	 */
	private String[] oneToOne(String uid, String name, String index, String text) {
		return new String[] { "chat_type", "one_to_one", "uid", uid, "firstName", name, "message", text, "door_no", "5",
				"block_name", "C", "msg_id", index, "index_id", index, "stamp", STAMP };
	}

	@Test
	public void privateMessageNotifiesItsTapOpensTheChatWhichShowsTheNextWhileOthersRaiseTheBadge() throws Exception {
		my = signedIn("oto@push.example", "Oto Villa", 18.55, 73.85);
		my.setIS_APP_ON(1);
		// %3F decodes to a question mark in both the stored and the shown text.
		push(oneToOne("8001", "Arun", "1", "Are+you+home%3F"));
		assertEquals(1, new DBOperationOTO(app).getUnReadCount().getCount());
		assertNotified("Arun", "Are you home?");

		ActivityController<BaseActivity> c = tap(notification());
		final OTO_Chat_Window chat = screen(c.get(), OTO_Chat_Window.class);
		assertShows(chat.getView(), "Are you home?");
		// APT_CHAT_UNREAD is set to 3 only so the end can check that a private message leaves the
		// building counter alone.
		my.setAPT_CHAT_UNREAD(3);
		push(oneToOne("8001", "Arun", "2", "On+my+way"));
		waitFor(() -> shown(chat.getView()).contains("On my way"));
		// A message from another sender, Bela, stays out of Arun's open chat. Instead the
		// Unreadcount badge shows 1, and the building counter stays at 3.
		push(oneToOne("8002", "Bela", "3", "Hi+there"));
		final TextView badge = (TextView) c.get().findViewById(R.id.Unreadcount);
		waitFor(() -> badge.isShown() && badge.getText().toString().equals("1"));
		assertFalse(shown(chat.getView()).contains("Hi there"));
		assertEquals(3, my.getAPT_CHAT_UNREAD());
	}

	@Test
	public void groupMessageIsStoredForItsChatAndNotified() throws Exception {
		my = signedIn("group@push.example", "Group Hall", 18.56, 73.86);
		String hid = my.getHOUSEID();
		// The push from the user's own id is dropped. The one from uid 555 is stored under chatid
		// 12 with the sender name first and the message second, and it is notified under the
		// residence name.
		push("chat_type", "one_to_group", "group", hid, "uid", "" + my.getUSERID(), "xhid", "88", "chat", "1", "chatid",
				"12", "userName", "Me", "message", "Own+words");
		push("chat_type", "one_to_group", "group", hid, "uid", "555", "xhid", "88", "chat", "1", "chatid", "12",
				"userName", "Asha", "message", "Is+the+flat+free%3F");
		Cursor rows = new DBOperationOneToGroup(app).getDataFromTable("12");
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("Asha", rows.getString(0));
		assertEquals("Is the flat free?", rows.getString(1));
		assertNotified("Group Hall", "Is the flat free?");
	}

	@Test
	public void flaggedNeighbourMessageIsDeleted() throws Exception {
		my = signedIn("flag@push.example", "Flag House", 18.57, 73.87);
		// Two neighbour messages go into topic 900, and the flag push with fid 1 removes the
		// message pushed with id 1, leaving one row.
		push(neighbour("4343", "900", "1", "Spam", "Area 1"));
		push(neighbour("4343", "900", "2", "Fine", "Area 1"));
		push("chat_type", "flag", "flag_type", "neighbour", "flag", "message", "fid", "1");
		Cursor rows = new DBOperationZipChat(app).getDataFromTable("900");
		assertEquals(1, rows.getCount());
	}

	/**
	 * The house id goes under both hid and house_id, and the sender name under both firstName and
	 * name.
	 */
	private String[] addTopic(String type, String uid, String hid, String tid, String topic) {
		return new String[] { "chat_type", "add_topic", "msg_type", type, "uid", uid, "hid", hid, "house_id", hid,
				"firstName", "Kiran", "name", "Kiran", "stamp", STAMP, "topic", topic, "topic_id", tid, "door_no", "9",
				"block_name", "B", "city", "Pune", "area", "Area 1" };
	}

	@Test
	public void newTopicsOfOthersReachTheirListsOwnTopicsAreIgnored() throws Exception {
		my = signedIn("topics@push.example", "Topic Towers", 18.53, 73.83);
		String hid = my.getHOUSEID();
		String me = "" + my.getUSERID();
		my.setIS_APP_ON(1);
		// Topics added by the user's own id leave all three counters at 0. They store nothing in
		// the building or area topic tables and show no notification.
		push(addTopic("building", me, hid, "701", "Mine"));
		push(addTopic("neighbour", me, hid, "702", "Mine"));
		push(addTopic("help", me, hid, "703", "Mine"));
		assertEquals(0, my.getAPT_CHAT_UNREAD() + my.getAREA_UNREAD() + my.getUNREAD_COUNT_INHW());
		assertEquals(0, new DBOperation(app).getTopicIdTopicTable().getCount());
		assertEquals(0, new DBOperationZipChat(app).getTopicIdTopicTable().getCount());
		assertNull(notification());

		String kiran = user("kirant@push.example", "Kiran", hid);
		String t1 = api("chat/add_topic/", "userId", kiran, "houseId", hid, "topic", "Parking+rules").getString("topic_id");
		// Another user's building topic raises APT_CHAT_UNREAD to 1 and is notified with the
		// residence name and Topic by Kiran in the title.
		push(addTopic("building", kiran, hid, t1, "Parking+rules"));
		assertEquals(1, my.getAPT_CHAT_UNREAD());
		assertNotified("Topic Towers Topic by Kiran", "Parking rules");
		ActivityController<BaseActivity> c = tap(notification());
		// The open topic list must show the next building topic without another tap.
		final ChatInAptChatTopics topics = screen(c.get(), ChatInAptChatTopics.class);
		waitFor(() -> shown(topics.getView()).contains("Parking rules"));
		String t2 = api("chat/add_topic/", "userId", kiran, "houseId", hid, "topic", "Garden+party").getString("topic_id");
		push(addTopic("building", kiran, hid, t2, "Garden+party"));
		waitFor(() -> shown(topics.getView()).contains("Garden party"));
		// With that screen destroyed, the next pushes find no screen open and go to counters,
		// tables and the chat head.
		c.pause().stop().destroy();

		String t3 = api("chat/neighbour_add_topic/", "userId", kiran, "houseId", hid, "topic", "Stray+dogs", "firstName",
				"Kiran").getString("topic_id");
		push(addTopic("neighbour", kiran, hid, t3, "Stray+dogs"));
		assertEquals(1, my.getAREA_UNREAD());
		Cursor zip = new DBOperationZipChat(app).getTopicIdTopicTable();
		assertTrue(zip.moveToFirst());
		assertEquals(t3, zip.getString(0));
		// The area topic is stored with its id and shown with its decoded title on the chat head
		// the push started.
		assertEquals("Stray dogs", ((TextView) chatHead().label).getText().toString());
		String t4 = api("chat/help_add_topic/", "userId", kiran, "topic", "Need+a+plumber", "firstName", "Kiran", "area",
				"Area 1", "city", "Pune", "state", "MH", "country", "India").getString("topic_id");
		push(addTopic("help", kiran, hid, t4, "Need+a+plumber"));
		assertEquals(1, my.getUNREAD_COUNT_INHW());
		// Clicking the chat head started for the help topic starts an activity intent. That
		// intent, fed to a new BaseActivity, must open PMITTopics listing the new help topic.
		chatHead().chatHead.performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		final PMITTopics help = screen(Robolectric.buildActivity(BaseActivity.class, opened).setup().get(),
				PMITTopics.class);
		waitFor(() -> shown(help.getView()).contains("Need a plumber"));
	}

	@Test
	public void updatesNotifyByVersionAndAWishOpensItsScreenThenTheApp() throws Exception {
		// The user is signed in without a residence, so update pushes do not depend on a home.
		my = signedIn("update@push.example", null, 0, 0);
		// With sub_type 2, version 1 shows nothing while version 2 notifies.
		push("chat_type", "update", "sub_type", "2", "version", "1", "text", "Same version", "title", "Update", "url",
				"https://apps.example/quasatia");
		assertNull(notification());
		push("chat_type", "update", "sub_type", "2", "version", "2", "text", "Version 2 is out", "title", "Update",
				"url", "https://apps.example/quasatia");
		assertNotified("Update", "Version 2 is out");
		// The update notification's tap opens its url with ACTION_VIEW.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://apps.example/quasatia", open.getDataString());
		// Clearing notifications first makes the next check see only what sub_type 1 shows, which
		// notifies without any version.
		clearNotifications();
		push("chat_type", "update", "sub_type", "1", "text", "Please update", "title", "Update", "url",
				"https://apps.example/quasatia");
		assertNotified("Update", "Please update");

		// A sub_type 3 push is a greeting. Its tap intent builds WishFrag as an activity showing
		// the text; clicking clickmsg starts BaseActivity and finishes the wish screen.
		push("chat_type", "update", "sub_type", "3", "text", "Happy Diwali to all", "title", "Greetings");
		assertNotified("Greetings", "Happy Diwali to all");
		WishFrag wish = Robolectric
				.buildActivity(WishFrag.class, shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
		assertEquals("Happy Diwali to all", ((TextView) wish.findViewById(R.id.message)).getText().toString());
		wish.findViewById(R.id.clickmsg).performClick();
		assertEquals(BaseActivity.class.getName(), shadowOf(wish).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wish.isFinishing());
	}
}
