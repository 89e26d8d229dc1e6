package com.quasatia;

import static com.quasatia.AptChatTest.enc;
import static com.quasatia.AptChatTest.open;
import static com.quasatia.AptChatTest.rows;
import static com.quasatia.AptChatTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import utils.Data;
import utils.MyJsonParser;

/** Issue 5, jobs 3 and 4: the neighbourhood's topics and a topic's chat, two users of one area. */
public class ZipChatTest extends AppTest {

	/** Posts a new home of the user in that area, which becomes the user's current one; {house id, residence id}. */
	static String[] home(String uid, String area) throws Exception {
		JSONObject j = new JSONObject(post(Data.RATE1, "userId", uid, "bldng_name", area + " House", "cat", "Apartment",
				"sub_cat", "Flat", "street_name", "Main", "area", area, "city", "Pune", "state", "MH", "country", "India",
				"zip", "411045", "lat", "18.56", "lng", "73.78", "ownerName", "O", "houseMobNo", "9", "doorNo", "4",
				"blockName", "C", "userType", "O"));
		return new String[] { j.getString("hid"), j.getString("llid") };
	}

	/** A user with a home in that area, signed in on this device: {user id, house id, residence id}. */
	static String[] neighbour(String email, String area) throws Exception {
		String uid = "" + signedIn(email, null, 0, 0).getUSERID();
		String[] h = home(uid, area);
		MyJsonParser.parseSignIn(post(Data.SIGN_IN, "userEmail", email, "userPsswd", "secret1"),
				RuntimeEnvironment.getApplication());
		return new String[] { uid, h[0], h[1] };
	}

	static String topic(String[] u, String subject, String first) throws Exception {
		return new JSONObject(post(Data.ADDTOPIC_CHAT_IN_ZIP, "userId", u[0], "houseId", u[1], "topic", enc(subject),
				"firstName", enc(first))).getString("topic_id");
	}

	static void say(String[] u, String tid, String first, String text) throws Exception {
		post(Data.CHAT_ZIP, "userId", u[0], "houseId", u[1], "topicId", tid, "firstName", enc(first), "message", enc(text));
	}

	static void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** Whether the backend's table holds a row with these columns and values. */
	static boolean has(String table, String... kv) {
		for (Map<String, Object> r : table(table)) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2)
				all &= kv[i + 1].equals(r.get(kv[i]));
			if (all)
				return true;
		}
		return false;
	}

	@Test
	public void topicsSyncAddFlagAndDelete() throws Exception {
		String[] b = neighbour("zipb1@mail.example", "Baner");
		String lights = topic(b, "Street lights", "Zipb One");
		String a = neighbour("zipa1@mail.example", "Baner")[0];
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ListView list = open(base, R.id.f3, R.id.listViewcategory);
		waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains("Street lights"));
		View others = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, others.findViewById(R.id.addflag).getVisibility());
		assertTrue(others.findViewById(R.id.delete).getVisibility() != View.VISIBLE);

		((EditText) base.findViewById(R.id.addtopicEditText)).setText("Road repair");
		base.findViewById(R.id.activatechat).performClick();
		assertTrue(rows(list).get(1).contains("Road repair"));
		waitFor(() -> has("area_topics", "subject", "Road+repair") && !base.loading);

		list.getAdapter().getView(0, null, list).findViewById(R.id.addflag).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> has("flags", "kind", "neighbour_topic", "ref", lights, "uid", a) && rows(list).size() == 1);
		assertTrue(rows(list).get(0).contains("Road repair"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !has("area_topics", "subject", "Road+repair") && !base.loading);
		assertEquals(0, rows(list).size());
	}

	@Test
	public void chatSendsSyncsFlagsAndResendsOrDeletesUnsent() throws Exception {
		String[] b = neighbour("zipb2@mail.example", "Aundh");
		String fest = topic(b, "Festival", "Zipb Two");
		say(b, fest, "Zipb Two", "Stalls at noon");
		say(b, fest, "Zipb Two", "Music at six");
		String[] a = neighbour("zipa2@mail.example", "Aundh");
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ListView topics = open(base, R.id.f3, R.id.listViewcategory);
		waitFor(() -> rows(topics).size() == 1);
		topics.getChildAt(0).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof fragments.ChatInZip
				&& base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isResumed());
		ListView chat = (ListView) base.findViewById(R.id.listView1);
		assertEquals("Sub : Festival", ((TextView) base.findViewById(R.id.tvTopicName)).getText().toString());
		waitFor(() -> rows(chat).size() == 2 && !base.loading);
		assertTrue(rows(chat).get(0).contains("Stalls at noon") && rows(chat).get(1).contains("Music at six"));

		EditText box = (EditText) base.findViewById(R.id.editText_message);
		box.setText("Count me in");
		base.findViewById(R.id.send).performClick();
		assertEquals("Pending", Data.ChatZipPeoples.get(2).getCHAT_TO_FROM());
		waitFor(() -> "Sent".equals(Data.ChatZipPeoples.get(2).getCHAT_TO_FROM()));
		assertTrue(has("area_msgs", "tid", fest, "uid", a[0], "message", "Count+me+in", "msg_id", "3"));

		rows(chat);
		chat.getChildAt(1).findViewById(R.id.llflag).performClick();
		waitFor(() -> has("flags", "kind", "neighbour_msg", "uid", a[0]));
		String flagged = table("flags").stream().filter(f -> "neighbour_msg".equals(f.get("kind"))
				&& a[0].equals(f.get("uid"))).findFirst().get().get("ref").toString();
		assertTrue(has("area_msgs", "id", flagged, "message", "Music+at+six"));

		// The user's current home moves to another area on the server: the next two messages are refused.
		String[] away = home(a[0], "Kothrud");
		for (String m : new String[] { "First try", "Second try" }) {
			box.setText(m);
			base.findViewById(R.id.send).performClick();
		}
		Thread.sleep(500);
		waitFor(() -> rows(chat).size() == 5);
		assertEquals("Pending", Data.ChatZipPeoples.get(3).getCHAT_TO_FROM());
		assertEquals("Pending", Data.ChatZipPeoples.get(4).getCHAT_TO_FROM());
		post(Data.SELECT, "userId", a[0], "houseId", a[1], "landlordId", a[2], "userType", "O");

		chat.getChildAt(3).performLongClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Sent".equals(Data.ChatZipPeoples.get(3).getCHAT_TO_FROM()));
		assertTrue(has("area_msgs", "tid", fest, "message", "First+try", "msg_id", "4"));
		rows(chat);
		chat.getChildAt(4).performLongClick();
		confirm(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> rows(chat).size() == 4);
		assertFalse(rows(chat).get(3).contains("Second try"));
		assertTrue(away[0] != null);
	}
}
