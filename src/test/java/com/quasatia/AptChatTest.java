/*
 * Robolectric tests of the building's chat topics and of one topic's messages, driven through
 * BaseActivity against the loopback backend. Each test seeds users, homes, topics and messages
 * straight on the backend with post, signs the device in last as the user under test, then opens
 * screens with open and reads them back with rows and has. Data.BASE_URL is static and shared, so
 * tests that point it at a dead or silent address restore it in a finally block. The backend also
 * lives across tests, so each test uses its own emails and building.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fragments.AddTopicFrag;
import fragments.ChatInAptChatTopics;
import fragments.EmptyFrag;
import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

/** Issue 5, jobs 1 and 2: the building's topics and a topic's chat, two residents of one house. */
public class AptChatTest extends AppTest {

	/** A second user signed up who moves into the house hid, then signed in on this device. */
	static MyPreferences resident(String email, String hid) throws Exception {
		// A null building skips the home, so this user has none until the join below.
		MyPreferences p = signedIn(email, null, 0, 0);
		// Joins the existing house hid as a second resident with block B, door 7, unlike the
		// owner's A and 1.
		post(Data.ADD_OWNER, "userId", "" + p.getUSERID(), "houseId", hid, "ownerName", "Own", "houseMobNo", "98",
				"doorNo", "7", "blockName", "B", "userType", "T");
		// Signs in again after the join, so parseSignIn stores values from a reply that follows
		// it.
		MyJsonParser.parseSignIn(post(Data.SIGN_IN, "userEmail", email, "userPsswd", "secret1"),
				RuntimeEnvironment.getApplication());
		return p;
	}

	/** A user with a new home of that name: {user id, house id, residence id}, read before the device signs in as anyone else. */
	static String[] owner(String email, String building, double lat, double lng) throws Exception {
		MyPreferences p = signedIn(email, building, lat, lng);
		// Fixed order: index 0 is the user id, 1 the house id and 2 the LANDLORDID preference,
		// which the tests send as userId, houseId and llId.
		return new String[] { "" + p.getUSERID(), p.getHOUSEID(), p.getLANDLORDID() };
	}

	/**
	 * post encodes every value once more, so text the app itself sends encoded is encoded here
	 * first; stored subjects then take the app's form, such as "Lift+repair".
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The text of every TextView of each row the list shows once laid out, one string per row. */
	static List<String> rows(ListView lv) {
		// ListView builds row views only during layout, so without measure and layout
		// getChildCount would not reflect the adapter's current rows.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 20000);
		List<String> out = new ArrayList<String>();
		// Only rows that fit in the 20000 px height become children; the lists here hold a few
		// rows.
		for (int i = 0; i < lv.getChildCount(); i++)
			out.add(text(lv.getChildAt(i)));
		return out;
	}

	/**
	 * Walks depth first and ends each TextView's text with "|", so a row "Parking" with a name
	 * "aptt1" gives "Parking|aptt1|"; the bar lets a test match a whole text, as "50% off + more|"
	 * does. Buttons and EditTexts are TextViews, so their text counts too.
	 */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static List<Map<String, Object>> table(String name) {
		return backend.store().table(name);
	}

	/** Whether the backend's table holds a row with these columns and values. */
	static boolean has(String table, String... kv) {
		// kv must alternate names and values; each value is compared with equals against the
		// stored object. With no pairs, any row matches, so any non-empty table gives true.
		for (Map<String, Object> r : table(table)) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2)
				all &= kv[i + 1].equals(r.get(kv[i]));
			if (all)
				return true;
		}
		return false;
	}

	/** Clicks the dashboard tile in frame f once it shows; returns the list of the screen it opens. */
	static ListView open(BaseActivity base, int f, int list) throws Exception {
		// Also rules out null and the EmptyFrag placeholder, so the click lands on the real tile
		// only after it is resumed.
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(f) instanceof Fragment
				&& !(base.getSupportFragmentManager().findFragmentById(f) instanceof EmptyFrag)
				&& base.getSupportFragmentManager().findFragmentById(f).isResumed());
		base.getSupportFragmentManager().findFragmentById(f).getView().performClick();
		// Waits until bigframe holds the opened screen, resumed and with the list id in its view.
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed()
				&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView().findViewById(list) != null);
		return (ListView) base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView().findViewById(list);
	}

	@Test
	public void topicsSyncAddAndDeleteOwn() throws Exception {
		// The owner seeds a topic on the backend; the device then signs in as a resident, so that
		// topic is not the device user's.
		String[] b = owner("aptb1@mail.example", "Lotus Court", 18.51, 73.81);
		String hid = b[1];
		post(Data.ADDTOPIC, "userId", b[0], "houseId", hid, "llId", b[2], "topic",
				enc("Water supply"), "firstName", "aptb1");
		resident("apta1@mail.example", hid);
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ListView list = open(base, R.id.f2, R.id.listViewcategory);
		waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Water supply"));
		// The seeded topic belongs to the owner, so the resident sees no delete button on it.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());

		EditText topic = (EditText) base.findViewById(R.id.addtopicEditText);
		// An empty field only shows a toast.
		base.findViewById(R.id.activatechat).performClick();
		assertEquals("Please enter a topic name.", ShadowToast.getTextOfLatestToast());
		topic.setText("Lift repair");
		base.findViewById(R.id.activatechat).performClick();
		// The new row shows at index 1 at once, before the backend answers; the stored subject is
		// the encoded form.
		assertTrue(rows(list).get(1).contains("Lift repair"));
		waitFor(() -> has("building_topics", "subject", "Lift+repair", "hid", hid) && topic.getText().length() == 0);

		// Added elsewhere after the screen opened; only reopening it syncs this in.
		post(Data.ADDTOPIC, "userId", b[0], "houseId", hid, "llId", b[2], "topic",
				enc("Parking"), "firstName", "aptb1");
		base.onBackPressed();
		ListView again = open(base, R.id.f2, R.id.listViewcategory);
		waitFor(() -> rows(again).size() == 3);
		// Order after sync: the seeded topic, the device's own, then the one added elsewhere.
		assertTrue(rows(again).get(1).contains("Lift repair") && rows(again).get(2).contains("Parking"));

		// Row 1 is the device user's own topic, so its delete button works.
		again.getChildAt(1).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Topic Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(has("building_topics", "subject", "Lift+repair"));
		assertEquals(2, rows(again).size());
		assertFalse(rows(again).get(1).contains("Lift repair"));
	}

	/**
	 * A Wi-Fi-only device adds a topic with a percent and a plus sign; a delete and an add that
	 * fail on the network; an add and a delete while the reopened screen's sync is still pending;
	 * a sync that finds no topics; the add-topic screen's second post failing.
	 */
	@Test
	public void topicsOnWifiOnlyFailedPostsPendingSyncAndNoneLeft() throws Exception {
		// Here the device user owns the house and so every topic in it.
		MyPreferences me = signedIn("aptt1@mail.example", "Rose Court", 18.55, 73.85);
		String uid = "" + me.getUSERID(), hid = me.getHOUSEID(), ll = me.getLANDLORDID();
		post(Data.ADDTOPIC, "userId", uid, "houseId", hid, "llId", ll, "topic", enc("Parking"), "firstName", "aptt1");
		ActivityController<BaseActivity> ctl = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity base = ctl.get();
		ListView list = open(base, R.id.f2, R.id.listViewcategory);
		waitFor(() -> rows(list).size() == 1);

		// Only this add runs on a Wi-Fi-only device; the mobile network comes back right after the
		// click.
		NetworkInfo mobile = wifiOnly();
		EditText topic = (EditText) base.findViewById(R.id.addtopicEditText);
		topic.setText("50% off + more");
		base.findViewById(R.id.activatechat).performClick();
		Shadows.shadowOf((ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertTrue(rows(list).get(1).contains("50% off + more|"));
		// URLEncoder turns "50% off + more" into "50%25+off+%2B+more", the form the app stores.
		waitFor(() -> has("building_topics", "subject", enc("50% off + more")) && topic.getText().length() == 0);

		// Kept so the finally block can give every later step and test the real backend back.
		String url = Data.BASE_URL;
		try {
			// A refused connection fails both requests below at once.
			Data.BASE_URL = nowhere();
			// Lays the list out again so child 1 exists for the click.
			rows(list);
			list.getChildAt(1).findViewById(R.id.delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The latest dialog closing marks the failed request as done.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse("Topic Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(rows(list).get(1).contains("50% off + more"));
			topic.setText("Lift repair");
			base.findViewById(R.id.activatechat).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Data.BASE_URL = url;
		}
		// The failed add leaves no row: still Parking and the percent topic.
		assertEquals(2, rows(list).size());
		// The typed topic stays in the field after the failed add.
		assertEquals("Lift repair", topic.getText().toString());

		// the sync brings a topic added elsewhere before the add is answered; then a delete
		post(Data.ADDTOPIC, "userId", uid, "houseId", hid, "llId", ll, "topic", enc("Bins"), "firstName", "aptt1");
		// inTurn holds the AsyncTasks each step starts and runs them afterwards in start order, so
		// the reopened screen's sync is delivered before the add (step 0) or the delete (step 1)
		// it was pending against.
		for (final int step : new int[] { 0, 1 }) {
			inTurn(() -> {
				base.onBackPressed();
				ListView again = open(base, R.id.f2, R.id.listViewcategory);
				if (step == 0) {
					((EditText) base.findViewById(R.id.addtopicEditText)).setText("Lift repair");
					base.findViewById(R.id.activatechat).performClick();
				} else {
					assertTrue(rows(again).get(1).contains("50% off + more"));
					again.getChildAt(1).findViewById(R.id.delete).performClick();
					ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					// Lets the dialog's click handling run inside the step, so the delete's task
					// is held with the sync.
					ShadowLooper.idleMainLooper();
				}
				return null;
			});
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		String lift = "" + backend.store().one("building_topics", "subject", "Lift+repair").get("id");
		// The added topic carries the server's id and its decoded text even though a sync refilled
		// the list before the add was answered.
		assertTrue(Data.ChatApTopicPeople.stream().anyMatch(t -> t.getTOPIC_ID().equals(lift)
				&& Uri.decode(t.getTOPIC()).equals("Lift repair")));
		List<String> left = rows((ListView) base.findViewById(R.id.listViewcategory));
		assertEquals(3, left.size());
		// Three rows are left: Parking, Bins and Lift repair, without the deleted percent topic.
		assertTrue(left.get(0).contains("Parking") && !left.toString().contains("50% off"));

		// Iterates a copy, since each delete post removes rows from the table being read; hid is
		// compared as a string whatever type the column holds.
		for (Map<String, Object> t : new ArrayList<Map<String, Object>>(table("building_topics")))
			if (hid.equals("" + t.get("hid")))
				post(Data.CHAT_DELETE_TOPIC, "userId", uid, "topicId", "" + t.get("id"));
		base.onBackPressed();
		ListView none = open(base, R.id.f2, R.id.listViewcategory);
		// A sync that finds no topics shows this toast and leaves the list empty.
		waitFor(() -> "No Topics Available to Chat. Create a Topic...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, none.getCount());

		base.showAddtTopic();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof AddTopicFrag
				&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
		View form = base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView();
		((EditText) form.findViewById(R.id.addtopicEditText)).setText("Gym 50% off");
		form.findViewById(R.id.activatechat).performClick();
		waitFor(() -> "Topic was added successfully".equals(ShadowToast.getTextOfLatestToast()));
		// This screen stores spaces as %20, unlike the list screen's "+".
		assertTrue(has("building_topics", "subject", "Gym%2050%25%20off", "hid", hid));
		int toasts = ShadowToast.shownToastCount();
		try {
			Data.BASE_URL = nowhere();
			form.findViewById(R.id.activatechat).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Data.BASE_URL = url;
		}
		// The failed second post shows no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());

		// turned while the sync that finds no topics runs
		ServerSocket slow = holding();
		try {
			// The reopened screen's sync goes to the silent socket and waits there.
			Data.BASE_URL = at(slow);
			base.onBackPressed();
			open(base, R.id.f2, R.id.listViewcategory);
			Socket held = slow.accept();
			// Restored before the recreate, so requests of the recreated activity reach the
			// backend.
			Data.BASE_URL = url;
			ctl.recreate();
			// The old screen's sync is answered with no topics only after the rotation; the next
			// two seconds of looper work let that late reply be delivered.
			reply(held, "{\"type\":0}");
			long end = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			Data.BASE_URL = url;
			slow.close();
		}
	}

	@Test
	public void chatSendsPendingThenSentAndSyncsWhatTheDeviceLacks() throws Exception {
		String[] b = owner("aptb2@mail.example", "Palm Court", 18.52, 73.82);
		String hid = b[1];
		// The backend's reply gives the new topic's id.
		String tid = new JSONObject(post(Data.ADDTOPIC, "userId", b[0], "houseId", hid, "llId",
				b[2], "topic", enc("Garden"), "firstName", "aptb2")).getString("topic_id");
		for (String m : new String[] { "Hello neighbours", "Meeting on Sunday" })
			post(Data.APARTMENT_CHAT, "userId", b[0], "topicId", tid, "llId", b[2],
					"userName", enc("aptb2 Test"), "message", enc(m));
		resident("apta2@mail.example", hid);
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ListView topics = open(base, R.id.f2, R.id.listViewcategory);
		waitFor(() -> rows(topics).size() == 1);
		topics.getChildAt(0).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInApartment
				&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
		ListView chat = (ListView) base.findViewById(R.id.listView1);
		// The header shows the topic creator's name with block A and door 1, not the resident's
		// B-7.
		assertEquals("aptb2 Test ( A-1 )", ((TextView) base.findViewById(R.id.tvNameFlat)).getText().toString());
		waitFor(() -> rows(chat).size() == 2);
		assertTrue(rows(chat).get(0).contains("Hello neighbours") && rows(chat).get(1).contains("Meeting on Sunday"));

		base.findViewById(R.id.send).performClick();
		assertEquals("Please Enter a Message...", ShadowToast.getTextOfLatestToast());
		((EditText) base.findViewById(R.id.editText_message)).setText("See you there");
		base.findViewById(R.id.send).performClick();
		// A sent message is added at once, marked Pending, then turns Sent when the backend
		// answers.
		assertEquals("Pending", Data.ChatPeoples.get(2).getCHAT_TO_FROM());
		assertTrue(rows(chat).get(2).contains("See you there"));
		waitFor(() -> "Sent".equals(Data.ChatPeoples.get(2).getCHAT_TO_FROM()));
		// msg_id 3 follows the two seeded messages of this topic.
		assertTrue(has("building_msgs", "tid", tid, "message", "See+you+there", "msg_id", "3"));

		post(Data.APARTMENT_CHAT, "userId", b[0], "topicId", tid, "llId", b[2],
				"userName", enc("aptb2 Test"), "message", enc("Bring chairs"));
		base.onBackPressed();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInAptChatTopics
				&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
		ListView topics2 = (ListView) base.findViewById(R.id.listViewcategory);
		waitFor(() -> rows(topics2).size() == 1);
		topics2.getChildAt(0).performClick();
		// Reopening fetches only the message added elsewhere, and all four keep their order.
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInApartment
				&& rows((ListView) base.findViewById(R.id.listView1)).size() == 4);
		List<String> all = rows((ListView) base.findViewById(R.id.listView1));
		String[] want = { "Hello neighbours", "Meeting on Sunday", "See you there", "Bring chairs" };
		for (int i = 0; i < 4; i++)
			assertTrue(all.get(i), all.get(i).contains(want[i]));

		// a topic this device holds no message of, while it holds those of Garden
		String bins = new JSONObject(post(Data.ADDTOPIC, "userId", b[0], "houseId", hid, "llId", b[2], "topic",
				enc("Bins"), "firstName", "aptb2")).getString("topic_id");
		post(Data.APARTMENT_CHAT, "userId", b[0], "topicId", bins, "llId", b[2], "userName", enc("aptb2 Test"),
				"message", enc("Bins go out Monday"));
		base.onBackPressed();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInAptChatTopics
				&& rows((ListView) base.findViewById(R.id.listViewcategory)).size() == 2);
		ListView topics3 = (ListView) base.findViewById(R.id.listViewcategory);
		// The order of the two topics is not fixed, so the Bins row is looked up.
		topics3.getChildAt(rows(topics3).get(0).contains("Bins") ? 0 : 1).performClick();
		// Bins alone shows one message: the device's Garden messages neither stop the fetch nor
		// leak in.
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInApartment
				&& rows((ListView) base.findViewById(R.id.listView1)).size() == 1);
		assertTrue(rows((ListView) base.findViewById(R.id.listView1)).get(0).contains("Bins go out Monday"));
	}

	/** Slip: the header of a chat opened from a push showed the user's own block and door. */
	@Test
	public void chatOpenedFromAPushShowsTheCreatorsBlockAndDoor() throws Exception {
		String[] b = owner("aptb3@mail.example", "Fern Court", 18.53, 73.83);
		String tid = new JSONObject(post(Data.ADDTOPIC, "userId", b[0], "houseId", b[1],
				"llId", b[2], "topic", enc("Security"), "firstName", "aptb3")).getString("topic_id");
		// The reply's msg_id and stamp feed the push extras below.
		JSONObject sent = new JSONObject(post(Data.APARTMENT_CHAT, "userId", b[0], "topicId", tid,
				"llId", b[2], "userName", enc("aptb3 Test"), "message", enc("Gate is open")));
		resident("apta3@mail.example", b[1]);
		// The push is handled with no current activity set.
		GCMIntentService.currentActivity = null;
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The creator fields carry block A and door 1, the owner's values, while the device's
		// resident lives in B-7.
		String[] kv = { "chat_type", "building", "uid", b[0], "message", enc("Gate is open"),
				"firstName", enc("aptb3 Test"), "topic", enc("Security"), "topic_id", tid, "msg_id",
				sent.getString("msg_id"), "stamp", sent.getString("stamp"), "house_id", b[1], "door_no", "1",
				"block_name", "A", "crt_block_name", "A", "crt_door_no", "1", "crt_name", enc("aptb3 Test"),
				"crt_stamp", sent.getString("stamp") };
		for (int i = 0; i < kv.length; i += 2)
			push.putExtra(kv[i], kv[i + 1]);
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

		// Launching the activity after the push lands straight in that chat.
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInApartment
				&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
		assertEquals("aptb3 Test ( A-1 )", ((TextView) base.findViewById(R.id.tvNameFlat)).getText().toString());
		assertEquals("Sub : Security", ((TextView) base.findViewById(R.id.tvTopicName)).getText().toString());
		assertTrue(rows((ListView) base.findViewById(R.id.listView1)).get(0).contains("Gate is open"));
	}

	/** Two messages typed while the chat's first sync still runs, the second sent before the first is answered; then a rotation before the sync is answered. */
	@Test
	public void chatSendsWhatIsTypedDuringItsSyncTwoInARowAndSurvivesRotation() throws Exception {
		String[] b = owner("aptb4@mail.example", "Teak Court", 18.54, 73.84);
		String tid = new JSONObject(post(Data.ADDTOPIC, "userId", b[0], "houseId", b[1], "llId", b[2], "topic",
				enc("Lift"), "firstName", "aptb4")).getString("topic_id");
		resident("apta4@mail.example", b[1]);
		// The controller is kept for the recreate below.
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity base = c.get();
		ListView topics = open(base, R.id.f2, R.id.listViewcategory);
		waitFor(() -> rows(topics).size() == 1);
		ServerSocket silent = holding();
		Socket sync = null;
		String url = Data.BASE_URL;
		try {
			Data.BASE_URL = at(silent);
			topics.getChildAt(0).performClick();
			waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInApartment
					&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
			// The chat's sync request is held unanswered, so base.loading stays true.
			sync = silent.accept(); // left unanswered
			assertTrue(base.loading);
			((EditText) base.findViewById(R.id.editText_message)).setText("Lift is stuck");
			base.findViewById(R.id.send).performClick();
			// The first message also goes to the silent socket and waits there.
			Socket first = silent.accept();
			// The second message goes to the real backend and is stored before the first is
			// answered.
			Data.BASE_URL = url;
			((EditText) base.findViewById(R.id.editText_message)).setText("On floor 3");
			base.findViewById(R.id.send).performClick();
			waitFor(() -> has("building_msgs", "tid", tid, "message", "On+floor+3"));
			reply(first, "{\"type\":1,\"id\":\"90\",\"msg_id\":\"9\",\"c_msg_id\":\"9\",\"stamp\":\"2026-01-05 10:00:00\"}");
			// Both entries end up Sent, with no duplicate from the late reply.
			waitFor(() -> Data.ChatPeoples.size() == 2 && "Sent".equals(Data.ChatPeoples.get(0).getCHAT_TO_FROM())
					&& "Sent".equals(Data.ChatPeoples.get(1).getCHAT_TO_FROM()));
			c.recreate(); // turned while the sync runs: the chat is restored, then the dashboard shown
			reply(sync, "{\"type\":0}");
			long end = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			Data.BASE_URL = url;
			// sync stays null if accept timed out after 10 s.
			if (sync != null)
				sync.close();
			silent.close();
		}
	}
}
