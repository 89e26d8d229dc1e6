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
}
