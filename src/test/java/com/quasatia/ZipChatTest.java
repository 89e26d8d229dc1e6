/*
 * Tests the area topic list and a topic's chat against the test backend, with two users who live
 * in one area. Static helpers post straight to the backend as the app does: home gives a user a
 * house in an area, neighbour signs a user up and gives them a home, and topic and say create
 * topics and messages. The user created last is the one signed in on the device, so the other
 * user's content shows up as someone else's. The tests open the topic list from the dashboard and
 * wait on base.loading and on backend tables. They force failures by pointing Data.BASE_URL at a
 * dead address, or at a held socket answered by hand, and always restore the URL in finally.
 */
package com.quasatia;

import static com.quasatia.AptChatTest.enc;
import static com.quasatia.AptChatTest.has;
import static com.quasatia.AptChatTest.open;
import static com.quasatia.AptChatTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fragments.AddTopicChatInZip;
import fragments.ChatInZip;
import fragments.ChatInzipTopics;
import utils.Data;
import utils.MyJsonParser;

/** Issue 5, jobs 3 and 4: the neighbourhood's topics and a topic's chat, two users of one area. */
public class ZipChatTest extends AppTest {

	/** Posts a new home of the user in that area, which becomes the user's current one; {house id, residence id}. */
	static String[] home(String uid, String area) throws Exception {
		// Posts a full home form to Data.RATE1; the answer's hid and llid are the new house and
		// residence ids. The area also names the building, so each area gets a house of its own.
		JSONObject j = new JSONObject(post(Data.RATE1, "userId", uid, "bldng_name", area + " House", "cat", "Apartment",
				"sub_cat", "Flat", "street_name", "Main", "area", area, "city", "Pune", "state", "MH", "country", "India",
				"zip", "411045", "lat", "18.56", "lng", "73.78", "ownerName", "O", "houseMobNo", "9", "doorNo", "4",
				"blockName", "C", "userType", "O"));
		return new String[] { j.getString("hid"), j.getString("llid") };
	}

	/** A user with a home in that area, signed in on this device: {user id, house id, residence id}. */
	static String[] neighbour(String email, String area) throws Exception {
		// Signed in with no building name and zero coordinates; only the user id is kept from the
		// result.
		String uid = "" + signedIn(email, null, 0, 0).getUSERID();
		String[] h = home(uid, area);
		// After the home exists, the user signs in again and the answer is parsed into the app's
		// stored sign-in data, so the device holds the user's current house.
		MyJsonParser.parseSignIn(post(Data.SIGN_IN, "userEmail", email, "userPsswd", "secret1"),
				RuntimeEnvironment.getApplication());
		return new String[] { uid, h[0], h[1] };
	}

	/**
	 * Creates a topic as user u, where u is {user id, house id, ...} as neighbour returns it.
	 * Subject and first name are URL-encoded with enc, as the app sends them, and the backend's
	 * topic_id is returned.
	 */
	static String topic(String[] u, String subject, String first) throws Exception {
		return new JSONObject(post(Data.ADDTOPIC_CHAT_IN_ZIP, "userId", u[0], "houseId", u[1], "topic", enc(subject),
				"firstName", enc(first))).getString("topic_id");
	}

	/** Posts a message as the app does; returns its id on the backend. */
	static String say(String[] u, String tid, String first, String text) throws Exception {
		return new JSONObject(post(Data.CHAT_ZIP, "userId", u[0], "houseId", u[1], "topicId", tid, "firstName",
				enc(first), "message", enc(text))).getString("id");
	}

	/**
	 * Clicks a button of the latest alert dialog, such as DialogInterface.BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE.
	 */
	static void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void topicsSyncAddFlagAndDelete() throws Exception {
		// b creates the topic first and a signs in last, so the device acts as a. On b's topic, a
		// sees a flag button but no delete button.
		String[] b = neighbour("zipb1@mail.example", "Baner Zip");
		String lights = topic(b, "Street lights", "Zipb One");
		String a = neighbour("zipa1@mail.example", "Baner Zip")[0];
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ListView list = open(base, R.id.f3, R.id.listViewcategory);
		waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Street lights"));
		View others = list.getChildAt(0);
		assertEquals(View.VISIBLE, others.findViewById(R.id.addflag).getVisibility());
		assertTrue(others.findViewById(R.id.delete).getVisibility() != View.VISIBLE);

		((EditText) base.findViewById(R.id.addtopicEditText)).setText("Road repair");
		base.findViewById(R.id.activatechat).performClick();
		// The new topic is shown at row 1 as soon as the click is made, before the post returns.
		// The wait then checks that the backend stored it form-encoded, with the space sent as a
		// plus.
		assertTrue(rows(list).get(1).contains("Road repair"));
		waitFor(() -> has("area_topics", "subject", "Road+repair") && !base.loading);

		// Confirming the flag on b's topic records a neighbour_topic flag by a and takes that
		// topic off the list, so a's own topic moves up to row 0.
		list.getChildAt(0).findViewById(R.id.addflag).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> has("flags", "kind", "neighbour_topic", "ref", lights, "uid", a) && rows(list).size() == 1);
		assertTrue(rows(list).get(0).contains("Road repair"));

		// a's own topic has a delete button; confirming it removes the topic from the backend and
		// leaves the list empty.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !has("area_topics", "subject", "Road+repair") && !base.loading);
		assertEquals(0, rows(list).size());
	}

	/**
	 * A Wi-Fi-only device adds a topic with a percent and a plus sign; a second add fails on the
	 * network; an add answered after the pending sync brought another topic; a sync that finds no
	 * topics; leaving the screen, or the add-topic screen, while a post runs.
	 */
	@Test
	public void topicsOnWifiOnlyFailedPostPendingSyncNoneLeftAndLeaving() throws Exception {
		String[] me = neighbour("zipt1@mail.example", "Hadapsar Zip");
		topic(me, "Street lights", "Zipt One");
		ActivityController<BaseActivity> ctl = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity base = ctl.get();
		ListView list = open(base, R.id.f3, R.id.listViewcategory);
		waitFor(() -> rows(list).size() == 1);

		// wifiOnly returns the mobile network's info, which is set back once the click has been
		// made, so the add starts while only Wi-Fi is connected.
		NetworkInfo mobile = wifiOnly();
		EditText box = (EditText) base.findViewById(R.id.addtopicEditText);
		// The percent and plus signs check the encoding both ways: the row shows the text as typed
		// followed by "|", and the backend holds its enc form.
		box.setText("50% off + more");
		base.findViewById(R.id.activatechat).performClick();
		Shadows.shadowOf((ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertTrue(rows(list).get(1).contains("50% off + more|"));
		waitFor(() -> has("area_topics", "subject", enc("50% off + more")) && !base.loading);

		String url = Data.BASE_URL;
		try {
			// With the backend unreachable, the failed add must leave the list at two rows and
			// keep the typed text in the box.
			Data.BASE_URL = nowhere();
			box.setText("Lift repair");
			base.findViewById(R.id.activatechat).performClick();
			waitFor(() -> !base.loading);
		} finally {
			Data.BASE_URL = url;
		}
		assertEquals(2, rows(list).size());
		assertEquals("Lift repair", box.getText().toString());

		// Market is posted directly, so the list's next sync brings a topic the device has not
		// seen. After the steps in inTurn, Data.ChatZipTopicPeople must hold Road repair under the
		// id the backend gave it, with its text decoded.
		topic(me, "Market", "Zipt One");
		inTurn(() -> {
			base.onBackPressed();
			open(base, R.id.f3, R.id.listViewcategory);
			((EditText) base.findViewById(R.id.addtopicEditText)).setText("Road repair");
			base.findViewById(R.id.activatechat).performClick();
			return null;
		});
		waitFor(() -> !base.loading);
		String road = "" + backend.store().one("area_topics", "subject", "Road+repair").get("id");
		assertTrue(Data.ChatZipTopicPeople.stream().anyMatch(t -> t.getTOPIC_ID().equals(road)
				&& Uri.decode(t.getTOPIC()).equals("Road repair")));

		// The table is copied before the loop, because each delete post changes that table. Only
		// this user's topics are deleted, with the user ids compared as strings.
		for (Map<String, Object> t : new ArrayList<Map<String, Object>>(AptChatTest.table("area_topics")))
			if (me[0].equals("" + t.get("uid")))
				post(Data.ZIP_DELETE_TOPIC, "userId", me[0], "topicId", "" + t.get("id"));
		base.onBackPressed();
		// With no topics left, opening the list shows the create-a-topic toast and an empty
		// adapter.
		ListView none = open(base, R.id.f3, R.id.listViewcategory);
		waitFor(() -> "No Topics Available to Chat. Create a Topic...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, none.getCount());

		// rotated while a post runs: on this screen, then on the add-topic screen
		ServerSocket slow = holding();
		try {
			Data.BASE_URL = at(slow);
			((EditText) base.findViewById(R.id.addtopicEditText)).setText("Bins");
			base.findViewById(R.id.activatechat).performClick();
			Socket c = slow.accept();
			Data.BASE_URL = url;
			BaseActivity turned = ctl.recreate().get();
			c.close();
			waitFor(() -> !base.loading);

			// Second rotation, on the add-topic screen of the recreated activity: the add is held,
			// the activity is recreated again, and only then is {"type":1} answered. The progress
			// dialog from before the rotation must close.
			turned.showAddtTopicChatZip();
			waitFor(() -> turned.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof AddTopicChatInZip
					&& turned.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
			View form = turned.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView();
			((EditText) form.findViewById(R.id.addtopicEditText)).setText("Bins");
			Data.BASE_URL = at(slow);
			form.findViewById(R.id.activatechat).performClick();
			c = slow.accept();
			Data.BASE_URL = url;
			Dialog progress = ShadowDialog.getLatestDialog();
			ctl.recreate();
			reply(c, "{\"type\":1}");
			waitFor(() -> !progress.isShowing());
			c.close();
		} finally {
			Data.BASE_URL = url;
			slow.close();
		}
	}

	@Test
	public void chatSendsSyncsFlagsAndResendsOrDeletesUnsent() throws Exception {
		String[] b = neighbour("zipb2@mail.example", "Aundh Zip");
		String fest = topic(b, "Festival", "Zipb Two");
		say(b, fest, "Zipb Two", "Stalls at noon");
		// The id of the second message is kept for the flag check below.
		String music = say(b, fest, "Zipb Two", "Music at six");
		String[] a = neighbour("zipa2@mail.example", "Aundh Zip");
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ListView topics = open(base, R.id.f3, R.id.listViewcategory);
		waitFor(() -> rows(topics).size() == 1);
		topics.getChildAt(0).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInZip
				&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
		ListView chat = (ListView) base.findViewById(R.id.listView1);
		assertEquals("Sub : Festival", ((TextView) base.findViewById(R.id.tvTopicName)).getText().toString());
		waitFor(() -> rows(chat).size() == 2 && !base.loading);
		assertTrue(rows(chat).get(0).contains("Stalls at noon") && rows(chat).get(1).contains("Music at six"));

		EditText box = (EditText) base.findViewById(R.id.editText_message);
		box.setText("Count me in");
		base.findViewById(R.id.send).performClick();
		// The sent message is appended after the two synced ones at index 2, stays Pending until
		// the post answers, and then becomes Sent. The backend stores it as msg_id 3, the next
		// after the two existing messages.
		assertEquals("Pending", Data.ChatZipPeoples.get(2).getCHAT_TO_FROM());
		waitFor(() -> "Sent".equals(Data.ChatZipPeoples.get(2).getCHAT_TO_FROM()));
		assertTrue(has("area_msgs", "tid", fest, "uid", a[0], "message", "Count+me+in", "msg_id", "3"));

		// The list's rows are read before its children are used; the returned list is not needed.
		rows(chat);
		// Row 1 is Music at six, so its flag must be recorded against that message's id.
		chat.getChildAt(1).findViewById(R.id.llflag).performClick();
		waitFor(() -> has("flags", "kind", "neighbour_msg", "uid", a[0], "ref", music));

		// The user's current home moves to another area on the server: the next two messages are refused.
		home(a[0], "Kothrud Zip");
		for (String m : new String[] { "First try", "Second try" }) {
			box.setText(m);
			base.findViewById(R.id.send).performClick();
		}
		waitFor(() -> ShadowLog.getLogsForTag("LOGGER").stream().filter(l -> l.msg.startsWith("working...")).count() == 2);
		assertEquals(5, rows(chat).size());
		assertEquals("Pending", Data.ChatZipPeoples.get(3).getCHAT_TO_FROM());
		assertEquals("Pending", Data.ChatZipPeoples.get(4).getCHAT_TO_FROM());
		post(Data.SELECT, "userId", a[0], "houseId", a[1], "landlordId", a[2], "userType", "O");

		// Long-clicking row 3 and confirming resends First try, which is stored as msg_id 4.
		// Long-clicking row 4 and choosing negative drops the unsent Second try, which leaves 4
		// rows.
		chat.getChildAt(3).performLongClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Sent".equals(Data.ChatZipPeoples.get(3).getCHAT_TO_FROM()));
		assertTrue(has("area_msgs", "tid", fest, "message", "First+try", "msg_id", "4"));
		rows(chat);
		chat.getChildAt(4).performLongClick();
		confirm(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> rows(chat).size() == 4);
		assertFalse(rows(chat).get(3).contains("Second try"));

		// a topic this device holds no message of, while it holds those of Festival
		say(b, topic(b, "Market", "Zipb Two"), "Zipb Two", "Open on Friday");
		base.onBackPressed();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInzipTopics
				&& rows((ListView) base.findViewById(R.id.listViewcategory)).size() == 2);
		ListView topics2 = (ListView) base.findViewById(R.id.listViewcategory);
		topics2.getChildAt(rows(topics2).get(0).contains("Market") ? 0 : 1).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInZip
				&& rows((ListView) base.findViewById(R.id.listView1)).size() == 1);
		assertTrue(rows((ListView) base.findViewById(R.id.listView1)).get(0).contains("Open on Friday"));
	}

	/** Two messages in a row are both sent; then a rotation, and one while the chat's sync runs. */
	@Test
	public void chatSendsTwoInARowAndSurvivesRotation() throws Exception {
		String[] b = neighbour("zipb3@mail.example", "Wakad Zip");
		String tid = topic(b, "Cycling", "Zipb Three");
		say(b, tid, "Zipb Three", "Ride at seven");
		neighbour("zipa3@mail.example", "Wakad Zip");
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		ListView topics = open(c.get(), R.id.f3, R.id.listViewcategory);
		waitFor(() -> rows(topics).size() == 1);
		topics.getChildAt(0).performClick();
		BaseActivity base = c.get();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInZip
				&& rows((ListView) base.findViewById(R.id.listView1)).size() == 1 && !base.loading);
		// The first send is held on the socket while the second goes to the real backend and is
		// stored first. Only then is the first answered, with id 90 and msg ids 9. Rows 1 and 2
		// must both end as Sent, next to the synced row 0.
		ServerSocket slow = holding();
		String url = Data.BASE_URL;
		try {
			Data.BASE_URL = at(slow);
			((EditText) base.findViewById(R.id.editText_message)).setText("Count me in");
			base.findViewById(R.id.send).performClick();
			Socket first = slow.accept();
			Data.BASE_URL = url;
			((EditText) base.findViewById(R.id.editText_message)).setText("Bringing two");
			base.findViewById(R.id.send).performClick();
			waitFor(() -> has("area_msgs", "tid", tid, "message", "Bringing+two"));
			reply(first, "{\"type\":1,\"id\":\"90\",\"msg_id\":\"9\",\"c_msg_id\":\"9\"}");
			waitFor(() -> Data.ChatZipPeoples.size() == 3 && "Sent".equals(Data.ChatZipPeoples.get(1).getCHAT_TO_FROM())
					&& "Sent".equals(Data.ChatZipPeoples.get(2).getCHAT_TO_FROM()));
		} finally {
			Data.BASE_URL = url;
			slow.close();
		}
		c.recreate(); // the chat is restored, then the dashboard shown

		// turned while the chat's sync runs, which brings a message the device lacks
		ListView again = open(c.get(), R.id.f3, R.id.listViewcategory);
		waitFor(() -> rows(again).size() == 1);
		// The chat's sync request is held, the activity is recreated, and only then does the sync
		// answer arrive, carrying a message the device lacks.
		ServerSocket held = holding();
		try {
			Data.BASE_URL = at(held);
			again.getChildAt(0).performClick();
			waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ChatInZip);
			Socket sync = held.accept();
			Data.BASE_URL = url;
			c.recreate();
			reply(sync, "{\"type\":1,\"message\":\"1\",\"messages\":[{\"id\":\"1\",\"tid\":\"" + tid
					+ "\",\"flag\":\"0\",\"subject\":\"Cycling\",\"name\":\"Zipb\",\"uid\":\"" + b[0]
					+ "\",\"message\":\"Late\",\"stamp\":\"2026-01-05 10:00:00\",\"msg_id\":\"70\",\"c_msg_id\":\"70\","
					+ "\"area\":\"A\",\"city\":\"C\",\"state\":\"S\",\"country\":\"I\"}]}");
			// There is no state to wait for: waitFor runs for two seconds of wall time, so the
			// late answer is handled after the recreate.
			long end = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			Data.BASE_URL = url;
			held.close();
		}
	}

	/** The chat list shown while empty, then scrolled on and back over rows it showed before. */
	@Test
	public void chatListShownEmptyAndScrolledBack() throws Exception {
		// A plain Activity hosts the adapter alone. The adapter is first set on an empty list,
		// then set again over 40 Pending rows.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Data.ChatZipPeoples.clear();
		ListView lv = new ListView(act);
		lv.setAdapter(new database.ChatZipListAdapter(act, Data.ChatZipPeoples));
		for (int i = 0; i < 40; i++) {
			database.ChatZipPeople p = new database.ChatZipPeople();
			p.setNAME("Zip");
			p.setCHAT_MESSAGE("Message " + i);
			p.setCHAT_TO_FROM("Pending");
			p.setUSER_ID("0");
			Data.ChatZipPeoples.add(p);
		}
		lv.setAdapter(new database.ChatZipListAdapter(act, Data.ChatZipPeoples));
		// Each selection is followed by an exact 1080x800 measure and a layout, so the scroll to
		// 12 and back to 3 reuses row views that were shown before. Every visible row must then
		// show the message for its own position.
		for (int top : new int[] { 0, 3, 0, 12, 3 }) {
			lv.setSelection(top);
			lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 1080, 800);
		}
		for (int i = 0; i < lv.getChildCount(); i++)
			assertEquals("Message " + (lv.getFirstVisiblePosition() + i),
					((TextView) lv.getChildAt(i).findViewById(R.id.person_name)).getText().toString());
	}
}
