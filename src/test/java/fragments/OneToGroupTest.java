/*
 * Tests the chat between an outsider and another society's house. openChat finds the society's
 * index in Data.propertyLocation and uses the same index in BaseActivity's private propertyMarkers
 * list, reached by reflection, then clicks through the info window and ApartmentInfo to
 * OneToGroupChatFrag. posted waits until no thread of the chat fragment or its adapter is alive,
 * and otgMessages reads the chat and its decoded messages from the backend store. The tests cover
 * sending, a resident's pushed reply, a refused message resent after a new request, two quick
 * sends, an adapter whose list grows after it is shown, and the request screen across a rotation
 * and a failed request. They share static state in Data, such as BASE_URL, OTG_ApartmentId and
 * topicid.
 */
package fragments;

import static fragments.OneToOneTest.in;
import static fragments.OneToOneTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quasatia.AppTest;
import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import database.OneToGroupListAdapter;
import database.OneToGroupPeople;
import utils.Data;
import utils.MyPreferences;

/** Job 7: an outsider's chat with another society, opened from that society's info on the map. */
public class OneToGroupTest extends AppTest {

	/** Taps the society's marker, its info window, then the chat icon of its ApartmentInfo. */
	@SuppressWarnings("unchecked")
	static void openChat(final BaseActivity base, String society) throws Exception {
		// The scan assumes the society is listed; if it is not, get throws
		// IndexOutOfBoundsException.
		int i = 0;
		while (!Data.propertyLocation.get(i).building_name.equals(society))
			i++;
		// The lookup relies on the markers being kept in the same order as Data.propertyLocation,
		// so index i is that society's marker.
		Field f = BaseActivity.class.getDeclaredField("propertyMarkers");
		f.setAccessible(true);
		((List<Marker>) f.get(base)).get(i).showInfoWindow();
		((View) base.findViewById(R.id.aprtmentname).getParent()).performClick();
		waitFor(() -> in(base, R.id.bigframe) instanceof ApartmentInfo && in(base, R.id.bigframe).getView() != null);
		in(base, R.id.bigframe).getView().findViewById(R.id.otgchat).performClick();
		waitFor(() -> in(base, R.id.bigframe) instanceof OneToGroupChatFrag && in(base, R.id.bigframe).getView() != null);
	}

	/** Waits until no message post of the chat or its list is still running. */
	static void posted() throws Exception {
		// Threads are matched by class name, inner or anonymous classes of the two named classes
		// such as OneToGroupChatFrag$1; while any of them is alive a post is still running.
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.isAlive() && t.getClass().getName().matches("(fragments.OneToGroupChatFrag|database.OneToGroupListAdapter)\\$.*"))
					return false;
			return true;
		});
	}

	/** The chat the outsider has with the house, and its messages as the backend keeps them. */
	static List<String> otgMessages(String outsider, String house) throws Exception {
		List<String> out = new ArrayList<String>();
		// The chat and its messages are read together while holding the store's lock.
		synchronized (backend.store()) {
			Map<String, Object> c = backend.store().one("otg_chats", "uid", outsider);
			// The first element is the chat id only when the chat belongs to that house, and null
			// otherwise, so a comparison with the expected list fails.
			out.add(c.get("hid").equals(house) ? (String) c.get("id") : null);
			for (Map<String, Object> m : backend.store().find("otg_msgs", "chatid", c.get("id")))
				out.add(URLDecoder.decode((String) m.get("message"), "UTF-8"));
		}
		return out;
	}

	@Test
	public void outsiderChatsWithAnotherSocietyAndResendsWhatWasRefused() throws Exception {
		String res = "" + signedIn("otgres@otg.example", "Cedar Heights", 18.91, 74.11).getUSERID();
		// The resident's house id is read before the outsider signs in, because the second sign-in
		// replaces the saved preferences.
		String hid = new MyPreferences(RuntimeEnvironment.getApplication()).getHOUSEID();
		String me = "" + signedIn("otgout@otg.example", "Oak Villa", 18.95, 74.15).getUSERID();
		final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		waitFor(() -> !base.mapinfo);
		// the user moves the map over the other society; its marker comes with the houses near
		((SupportMapFragment) base.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.91, 74.11), 16));
		waitFor(() -> !base.mapinfo);
		openChat(base, "Cedar Heights");

		final View w = in(base, R.id.bigframe).getView();
		// An empty message is refused with a toast.
		OneToOneTest.send(base, "");
		assertEquals("Please enter the message..", ShadowToast.getTextOfLatestToast());
		for (String text : new String[] { "Hello Cedar", "Anyone home?" }) {
			OneToOneTest.send(base, text);
			// Waiting after each send keeps the two posts from overlapping, so they are stored in
			// order.
			posted();
		}
		waitFor(() -> rows(w, R.id.listView1, R.id.sent_or_received).equals(Arrays.asList("Sent to Oak Villa",
				"Sent to Oak Villa")));
		List<String> held = otgMessages(me, hid);
		String chat = held.get(0);
		assertEquals(Arrays.asList(chat, "Hello Cedar", "Anyone home?"), held);

		// a resident answers; the server pushes it to the outsider
		post(Data.ONE_TO_GROUP_CHAT, "userId", res, "houseId", hid, "receiveId", me, "message",
				URLEncoder.encode("Yes, we are", "UTF-8"), "userName", "otgres", "xhouseId", hid);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("chat_type", "one_to_group")
				.putExtra("uid", res).putExtra("group", hid).putExtra("xhid", hid).putExtra("chat", chat)
				.putExtra("chatid", chat).putExtra("userName", "otgres").putExtra("message",
						URLEncoder.encode("Yes, we are", "UTF-8"));
		// handleIntent runs the push at once, as a message the service received for this chat.
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

		// the resident leaves: the next message is refused and stays Pending, even after opening the chat again
		post(Data.OTG_DENY_REQUEST, "userId", res, "houseId", hid, "receiveId", me);
		BaseActivity.situation = 0;
		base.onBackPressed();
		openChat(base, "Cedar Heights");
		final View w2 = in(base, R.id.bigframe).getView();
		// Reopening rebuilds the list with both sent messages and the pushed reply.
		assertEquals(Arrays.asList("Hello Cedar", "Anyone home?", "Yes, we are"), rows(w2, R.id.listView1, R.id.person_name));
		assertEquals("Received from otgres", rows(w2, R.id.listView1, R.id.sent_or_received).get(2));
		OneToOneTest.send(base, "Please reply");
		posted();
		// After the deny, the fourth row stays Pending.
		assertEquals("Pending to Oak Villa", rows(w2, R.id.listView1, R.id.sent_or_received).get(3));

		// a new request reopens the chat; "Re Send" on the pending row then sends it
		post(Data.OTG_SEND_REQUEST, "userId", me, "houseId", hid, "topic", "Parking");
		final ListView list = (ListView) w2.findViewById(R.id.listView1);
		// The long click needs the fourth row's view, so the wait is for it to be laid out; the
		// child index is its position minus the first visible position.
		waitFor(() -> list.getLastVisiblePosition() == 3);
		list.getChildAt(3 - list.getFirstVisiblePosition()).performLongClick();
		// The positive button of the long-click dialog resends the pending row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		posted();
		waitFor(() -> "Sent to Oak Villa".equals(rows(w2, R.id.listView1, R.id.sent_or_received).get(3)));
		// The backend now holds all four messages after the chat id.
		assertEquals(Arrays.asList(chat, "Hello Cedar", "Anyone home?", "Yes, we are", "Please reply"),
				otgMessages(me, hid));
	}

	@Test
	public void twoMessagesSentBeforeTheFirstReplyAreBothSent() throws Exception {
		signedIn("otgres2@otg.example", "Pine Heights", 18.92, 74.12);
		String hid = new MyPreferences(RuntimeEnvironment.getApplication()).getHOUSEID();
		String me = "" + signedIn("otgout2@otg.example", "Fir Villa", 18.96, 74.16).getUSERID();
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		final BaseActivity base = c.get();
		// Setting OTG_ApartmentId lets showOTG_Chat open the chat directly, without the map.
		Data.OTG_ApartmentId = hid;
		base.showOTG_Chat();
		waitFor(() -> in(base, R.id.bigframe) instanceof OneToGroupChatFrag && in(base, R.id.bigframe).getView() != null);
		final View w = in(base, R.id.bigframe).getView();
		OneToOneTest.send(base, "One");
		// The second send starts before the first has finished, and both rows must still end as
		// Sent.
		OneToOneTest.send(base, "Two");
		posted();
		waitFor(() -> rows(w, R.id.listView1, R.id.sent_or_received).equals(Arrays.asList("Sent to Fir Villa",
				"Sent to Fir Villa")));
		// subList(1, 3) skips the chat id at index 0.
		assertEquals(Arrays.asList("One", "Two"), otgMessages(me, hid).subList(1, 3));

		// the app is closed and opened again; then a message of the chat comes while the notice board is in front
		c.pause().stop().destroy();
		NoticeBoardTest.openBoard(Robolectric.buildActivity(BaseActivity.class).setup().get());
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Keys and values alternate, and the loop steps by two to put each pair as an extra.
		String[] kv = { "chat_type", "one_to_group", "group", hid, "uid", "555", "xhid", hid, "chat", "1", "chatid",
				Data.OTG_ChatId, "userName", "Asha", "message", "Welcome" };
		for (int i = 0; i < kv.length; i += 2)
			push.putExtra(kv[i], kv[i + 1]);
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		// Nothing is asserted after the push: the test passes if handling it and the wait throw
		// nothing.
		waitFor(() -> true);
	}

	/** The chat list shown while empty, then growing after it was shown. */
	@Test
	public void chatListShownEmptyThenGrowing() throws Exception {
		android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		Data.OneToGroupPeople.clear();
		ListView lv = new ListView(act);
		lv.setAdapter(new OneToGroupListAdapter(act, Data.OneToGroupPeople));
		// Each pass adds a row, notifies the adapter and lays the list out again at 1080 by 2000.
		// At i = 2 a new adapter over the same list replaces the old one, so after four passes the
		// list must have four children.
		for (int i = 0; i < 4; i++) {
			if (i == 2)
				lv.setAdapter(new OneToGroupListAdapter(act, Data.OneToGroupPeople));
			OneToGroupPeople p = new OneToGroupPeople();
			p.setPERSON_NAME("Me");
			p.setPERSON_CHAT_MESSAGE("Message " + i);
			p.setPERSON_CHAT_TO_FROM("Sent");
			Data.OneToGroupPeople.add(p);
			((OneToGroupListAdapter) lv.getAdapter()).notifyDataSetChanged();
			lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 1080, 2000);
		}
		assertEquals(4, lv.getChildCount());
	}

	/**
	 * Types the topic, taps send and returns the newest dialog, which the tests watch close.
	 */
	static Dialog request(BaseActivity base, String topic) {
		View v = in(base, R.id.bigframe).getView();
		((EditText) v.findViewById(R.id.topicEditText)).setText(topic);
		v.findViewById(R.id.sendrequest).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The request screen shown on the society's house. */
	static OTG_Send_Request requestScreen(BaseActivity base, String hid) throws Exception {
		// The back-stack entry lets the test pop back to this screen later.
		base.getSupportFragmentManager().beginTransaction().replace(R.id.bigframe, new OTG_Send_Request(hid))
				.addToBackStack(null).commit();
		waitFor(() -> in(base, R.id.bigframe) instanceof OTG_Send_Request && in(base, R.id.bigframe).getView() != null);
		return (OTG_Send_Request) in(base, R.id.bigframe);
	}

	/** A request to talk with a society whose reply comes after a rotation; a request that opens the chat; a failed one after it. */
	@Test
	public void requestAnsweredAfterRotationThenSentThenFailing() throws Exception {
		signedIn("otgres3@otg.example", "Birch Heights", 18.93, 74.13);
		final String hid = new MyPreferences(RuntimeEnvironment.getApplication()).getHOUSEID();
		signedIn("otgout3@otg.example", "Elm Villa", 18.98, 74.18);
		Data.OTG_ApartmentId = hid;
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		requestScreen(c.get(), hid);
		String url = Data.BASE_URL;
		ServerSocket slow = holding();
		Socket answer = null;
		Data.BASE_URL = at(slow);
		try {
			final Dialog first = request(c.get(), "Parking");
			// Accepting the connection holds the first request open, and the URL is restored so
			// the rotated activity talks to the backend again.
			answer = slow.accept();
			Data.BASE_URL = url;
			final BaseActivity base = c.recreate().get();
			// The answer reaches the old request only after the recreate, and its dialog must
			// still close.
			reply(answer, "{\"type\":0}");
			waitFor(() -> !first.isShowing());

			OTG_Send_Request screen = requestScreen(base, hid);
			request(base, "Parking");
			waitFor(() -> in(base, R.id.bigframe) instanceof OneToGroupChatFrag);
			synchronized (backend.store()) {
				// The first answer was written by hand, so the backend keeps only the second
				// request.
				assertEquals(1, backend.store().find("otg_requests", "hid", hid).size());
			}
			String topicId = Data.topicid;

			// Pops the back stack until this request screen is on top again.
			while (in(base, R.id.bigframe) != screen)
				base.getSupportFragmentManager().popBackStackImmediate();
			Data.BASE_URL = nowhere();
			final Dialog failed = request(base, "Lift");
			waitFor(() -> !failed.isShowing());
			base.getSupportFragmentManager().executePendingTransactions();
			// A failed request leaves the request screen in place and keeps the topic id of the
			// earlier request.
			assertTrue(in(base, R.id.bigframe) == screen);
			assertEquals(topicId, Data.topicid);
		} finally {
			Data.BASE_URL = url;
			if (answer != null)
				answer.close();
			// Closing in finally releases the held connection and the socket even when an
			// assertion fails.
			slow.close();
		}
	}
}
