/*
 * Exercises the help-post screens against the backend store. The static helpers seed data: house
 * gives a user a home in a Pune area, topic posts an encoded subject the way the app posts it and
 * returns its id, flagged searches the stored flags, and myPosts starts BaseActivity with the
 * extra that leads to the user's own posts. The first test walks through area choice, topics, a
 * new post, flags and replies. Several of its steps are repeated with Data.BASE_URL pointing where
 * no request can succeed, and the URL is restored in finally blocks so later requests reach the
 * backend again. The other tests check that the own-posts list of a user with no posts stays
 * empty, and that screens torn down while their requests hang do not fail.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.Data;
import utils.MyPreferences;

/** Job 2: help posts of an area: choosing it, its topics, a new post, replies, flags and the user's own posts. */
public class HelpPostsTest extends BoardsBase {

	/**
	 * UTF-8 form encoding turns "Need a plumber" into "Need+a+plumber", the form the backend
	 * stores.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A home of that user in that area of Pune. */
	static void house(String uid, String building, String area, double lat, double lng) throws Exception {
		// All homes share city, state and zip, so only the area and the coordinates tell users
		// apart; the area string is what the area search matches later.
		post("data/add_house/", "userId", uid, "bldng_name", building, "area", area, "city", "Pune", "state", "MH",
				"country", "India", "zip", "411007", "lat", "" + lat, "lng", "" + lng, "doorNo", "3", "userType", "1");
	}

	/** A help topic posted by that user as the app posts it; gives its id. */
	static String topic(String uid, String area, String subject) throws Exception {
		// The JSON reply carries the new id under topic_id; a reply without that key makes
		// getString throw, which fails the test at setup.
		return new JSONObject(post("chat/help_add_topic/", "userId", uid, "topic", enc(subject), "area", area, "city",
				"Pune", "state", "MH", "country", "India", "zip", "411007", "userName", "x", "firstName", "helpB"))
				.getString("topic_id");
	}

	/**
	 * Returns true only for a flag on that ref with the given kind raised by that user; user ids
	 * are compared as text, so the numeric id is turned into a string first.
	 */
	static boolean flagged(String kind, String ref, MyPreferences by) {
		for (java.util.Map<String, Object> f : backend.store().find("flags", "ref", ref))
			if (kind.equals(f.get("kind")) && ("" + by.getUSERID()).equals(f.get("uid")))
				return true;
		return false;
	}

	static BaseActivity myPosts() throws Exception {
		// The TypeClick extra "inhw" is what makes BaseActivity show PMITMyPosts on start in the
		// tests below.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("TypeClick", "inhw");
		return Robolectric.buildActivity(BaseActivity.class, push).setup().get();
	}

	@Test
	public void choosesAnAreaPostsRepliesFlagsAndListsOwnPosts() throws Exception {
		final MyPreferences me = signedIn("helpA@mail.example", "Hill Crest", 13.41, 75.51);
		String b = signUp("helpB@mail.example"), c = signUp("helpC@mail.example");
		house(b, "Mahalunge Towers", "Mahalunge", 13.45, 75.55);
		house(c, "Gaon Heights", "Mahalunge Gaon", 13.47, 75.57);
		final String plumber = topic(b, "Mahalunge", "Need a plumber");
		final String cat = topic(b, "Mahalunge", "Lost a grey cat");
		post("chat/help/", "userId", c, "topicId", plumber, "message", enc("Call Ravi"), "firstName", "helpC");

		BaseActivity base = dashboard();
		base.centerMapOnLocation(-40.5, 170.1); // no house near the map's centre: the city is left to choose
		base.showNeedHelpAreaSelect(); // no view of the app opens this screen
		final NeedHelpAreaSelect select = shown(base, NeedHelpAreaSelect.class);
		// The change link reads "( Select City )" while no city is chosen, so the wait ends once
		// the screen has given up on finding a nearby house.
		waitFor(() -> text(select.getView(), R.id.tvChange).equals("( Select City )"));
		select.getView().findViewById(R.id.activatechat).performClick();
		// Activating with no city gives this toast and opens the city dialog that is read next.
		assertEquals("Please select your city", ShadowToast.getTextOfLatestToast());
		Dialog cityDialog = ShadowDialog.getLatestDialog();
		final AutoCompleteTextView city = (AutoCompleteTextView) cityDialog.findViewById(R.id.atvcity);
		city.setText("Pune");
		// Select is pressed only once the suggestions list Pune first.
		waitFor(() -> city.getAdapter().getCount() > 0 && "Pune".equals(city.getAdapter().getItem(0)));
		cityDialog.findViewById(R.id.select).performClick();
		assertEquals("Pune", text(select.getView(), R.id.tvCity));
		// chosen again before the suggestions come: they open no list on the closed dialog
		select.getView().findViewById(R.id.tvChange).performClick();
		Dialog cityAgain = ShadowDialog.getLatestDialog();
		final AutoCompleteTextView city2 = (AutoCompleteTextView) cityAgain.findViewById(R.id.atvcity);
		city2.setText("Pune");
		cityAgain.findViewById(R.id.select).performClick();
		// The suggestions arrive after the dialog has closed, which is exactly the case the popup
		// check covers.
		waitFor(() -> city2.getAdapter().getCount() > 0);
		assertFalse(city2.isPopupShowing());
		final AutoCompleteTextView area = (AutoCompleteTextView) select.getView().findViewById(R.id.atv);
		area.setText("Mahalunge");
		// Both seeded areas match "Mahalunge", and the longer name comes second.
		waitFor(() -> area.getAdapter().getCount() == 2);
		assertEquals("Mahalunge Gaon", area.getAdapter().getItem(1));
		String url = Data.BASE_URL;
		try { // a search that fails opens no earlier suggestions
			Data.BASE_URL = nowhere();
			area.setText("Pirangut Road");
			// afterTasks lets the failed search finish before the popup is checked.
			afterTasks();
		} finally {
			Data.BASE_URL = url;
		}
		assertFalse(area.isPopupShowing());
		area.setText("Mahalunge");
		select.getView().findViewById(R.id.activatechat).performClick();

		PMITTopics topics = shown(base, PMITTopics.class);
		final ListView lv = (ListView) topics.getView().findViewById(R.id.list);
		// The newest topic is listed first, and the counts give replies per topic: helpC's one
		// reply sits on the plumber topic.
		assertEquals(Arrays.asList("Lost a grey cat", "Need a plumber"), texts(lv, R.id.tvTopicName));
		assertEquals(Arrays.asList("0", "1"), texts(lv, R.id.tvTextCounts));

		((EditText) topics.getView().findViewById(R.id.atv)).setText("Any good tutors nearby?");
		CountDownLatch queue = busy(); // the post waits its turn while a push reloads the list
		topics.getView().findViewById(R.id.ivadd).performClick();
		// The empty message on handler1 triggers the reload. The latch is released only after the
		// handler has taken that message, so the reload runs while the post is still queued.
		PMITTopics.handler1.sendMessage(new Message());
		stepUntil(() -> !PMITTopics.handler1.hasMessages(0));
		queue.countDown();
		// Three rows with loading off means the post landed and the list reloaded after it.
		waitFor(() -> lv.getAdapter().getCount() == 3 && !base.loading);
		assertEquals("Any good tutors nearby?", text(rows(lv).get(0), R.id.tvTopicName));
		try { // a post that cannot be sent stays in the box
			Data.BASE_URL = nowhere();
			((EditText) topics.getView().findViewById(R.id.atv)).setText("Lost an umbrella");
			topics.getView().findViewById(R.id.ivadd).performClick();
			afterTasks();
		} finally {
			Data.BASE_URL = url;
		}
		assertEquals("Lost an umbrella", text(topics.getView(), R.id.atv));
		// The stored topic of this user carries the area chosen on the select screen; the unsent
		// umbrella post is not required here.
		assertEquals("Mahalunge", backend.store().one("help_topics", "uid", "" + me.getUSERID()).get("area"));

		// Row 0 is the user's own post, so it has no flag; row 1 is the cat topic by helpB, which
		// is flagged after confirming.
		assertEquals(View.GONE, rows(lv).get(0).findViewById(R.id.addflag).getVisibility());
		rows(lv).get(1).findViewById(R.id.addflag).performClick();
		yes();
		waitFor(() -> flagged("help_topic", cat, me) && !base.loading);

		// The third row is the plumber topic, whose thread holds helpC's reply.
		rows(lv).get(2).performClick();
		PMITMessagesFrag thread = shown(base, PMITMessagesFrag.class);
		assertEquals("Sub : Need a plumber", text(thread.getView(), R.id.tvTopic));
		final ListView replies = (ListView) thread.getView().findViewById(R.id.list);
		assertEquals(Collections.singletonList("Call Ravi"), texts(replies, R.id.person_name));
		((EditText) thread.getView().findViewById(R.id.etMessage)).setText("Try the one on 5th street");
		thread.getView().findViewById(R.id.tvSend).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 2 && !base.loading);
		assertEquals("Try the one on 5th street", text(rows(replies).get(1), R.id.person_name));
		try { // a reply that cannot be sent stays in the box
			Data.BASE_URL = nowhere();
			((EditText) thread.getView().findViewById(R.id.etMessage)).setText("Or the hardware shop");
			thread.getView().findViewById(R.id.tvSend).performClick();
			afterTasks();
		} finally {
			Data.BASE_URL = url;
		}
		assertEquals("Or the hardware shop", text(thread.getView(), R.id.etMessage));
		queue = busy(); // sent again while a push reloads the thread
		thread.getView().findViewById(R.id.tvSend).performClick();
		// As with the topics, the empty message on the thread's handler triggers the reload, and
		// the latch is held until the handler has taken it.
		PMITMessagesFrag.handler.sendMessage(new Message());
		stepUntil(() -> !PMITMessagesFrag.handler.hasMessages(0));
		queue.countDown();
		waitFor(() -> replies.getAdapter().getCount() == 3 && !base.loading);
		// The user's own reply hides its flag, while row 0, helpC's reply, can be flagged without
		// a confirmation.
		assertEquals(View.GONE, rows(replies).get(1).findViewById(R.id.llflag).getVisibility());
		rows(replies).get(0).findViewById(R.id.llflag).performClick();
		// The flag refers to the message id, so the id is looked up by helpC's user id.
		final String ravi = (String) backend.store().one("help_msgs", "uid", c).get("id");
		waitFor(() -> flagged("help_msg", ravi, me));

		// A fresh activity lists only the topic this user posted, and the thread of that topic has
		// no replies.
		BaseActivity again = myPosts();
		PMITMyPosts mine = shown(again, PMITMyPosts.class);
		ListView own = (ListView) mine.getView().findViewById(R.id.list);
		assertEquals(Collections.singletonList("Any good tutors nearby?"), texts(own, R.id.tvTopicName));
		rows(own).get(0).performClick();
		PMITMessagesFrag ownThread = shown(again, PMITMessagesFrag.class);
		assertEquals("Sub : Any good tutors nearby?", text(ownThread.getView(), R.id.tvTopic));
		assertTrue(((ListView) ownThread.getView().findViewById(R.id.list)).getAdapter().isEmpty());
	}

	@Test
	public void myPostsOfAUserWithNoneShowNoOneElsesPosts() throws Exception {
		MyPreferences me = signedIn("helpD@mail.example", "Fern House", 13.61, 75.71);
		String e = signUp("helpE@mail.example");
		house(e, "Pirangut Point", "Pirangut", 13.65, 75.75);
		topic(e, "Pirangut", "Book swap on Sunday");
		// as GCMIntentService leaves them for a tap on a new help post in Pirangut
		me.setNoticeRecieved("13");
		me.setPMIT_AREA("Pirangut");
		me.setPMIT_CITY("Pune");
		// With those preferences set, a plain start opens PMITTopics for Pirangut and loads
		// helpE's topic before the own-posts screen is opened.
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		final ListView lv = (ListView) shown(base, PMITTopics.class).getView().findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 1);

		BaseActivity again = myPosts();
		PMITMyPosts mine = shown(again, PMITMyPosts.class);
		// The topics loaded for the area must not show up as this user's posts.
		assertTrue(((ListView) mine.getView().findViewById(R.id.list)).getAdapter().isEmpty());
	}

	@Test
	public void helpScreensClosedWhileTheirRequestsRunDoNotFail() throws Exception {
		MyPreferences me = signedIn("helpF@mail.example", "Oak House", 13.81, 75.91);
		house(me.getUSERID() + "", "Lavale Nest", "Lavale", 13.85, 75.95);
		topic(me.getUSERID() + "", "Lavale", "Bicycle for sale");
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity base = controller.get();
		me.setPMIT_AREA("Lavale");
		me.setPMIT_CITY("Pune");
		me.setNoticeRecieved("13");
		base.showPMITTopics();
		final ListView lv = (ListView) shown(base, PMITTopics.class).getView().findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The first loads run against the working backend and are drained before any request is
		// made to hang.
		afterTasks();

		String url = Data.BASE_URL;
		ServerSocket silent = holding();
		try { // each request waits until the activity is gone
			Data.BASE_URL = at(silent);
			base.showMyPMITTopics();
			rows((ListView) shown(base, PMITMyPosts.class).getView().findViewById(R.id.list)).get(0).performClick();
			me.setNoticeRecieved("13");
			base.showPMITTopics();
			shown(base, PMITTopics.class);
			me.setNoticeRecieved("4"); // as GCMIntentService leaves it for a tap on a reply
			me.setCREATOR_NAME("helpF");
			me.setTOPIC("Bicycle+for+sale");
			me.setCREATOR_STAMP("2026-12-01 10:00:00");
			base.showPMITMessagesFrag();
			shown(base, PMITMessagesFrag.class);
			base.showNeedHelpAreaSelect();
			NeedHelpAreaSelect select = shown(base, NeedHelpAreaSelect.class);
			((TextView) select.getView().findViewById(R.id.tvCity)).setText("Pune");
			select.getView().findViewById(R.id.activatechat).performClick();
			// The activity is destroyed while its requests wait on the silent socket. Closing the
			// socket then ends them after their screens are gone, and afterTasks runs what
			// follows; the test passes if nothing throws.
			controller.pause().stop().destroy();
			// Any request made from here on fails at once instead of reaching the closed socket.
			Data.BASE_URL = nowhere();
			silent.close();
			afterTasks();
		} finally {
			Data.BASE_URL = url;
			silent.close();
		}
	}
}
