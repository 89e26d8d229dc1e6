/*
 * Drives BaseActivity under Robolectric through the one-to-one inbox and a conversation, while a
 * second user's messages reach the backend through post calls and, for some of them, simulated
 * push intents handled by GCMIntentService. The helpers locate the fragment in a frame, read list
 * rows by building each one from the adapter, post a message and return the record the backend
 * stored, and type and send a reply. Checks cover row text, the unread count, send state, the
 * backend's last record and the local DBOperationOTO row count, so each step must wait for the
 * earlier screen before acting. The backend store is always read under its own lock. The last test
 * runs OTO_People's topic-table SQL in an in-memory database.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatia.AppTest;
import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import database.DBOperationOTO;
import database.OTO_People;
import utils.Data;

/** Job 5: the one-to-one inbox and a conversation, with a second user writing through the backend. */
public class OneToOneTest extends AppTest {

	/**
	 * Returns whatever fragment the container holds now, possibly null or a fragment of another
	 * type, which is why the waits test instanceof first.
	 */
	static Fragment in(BaseActivity base, int frame) {
		return base.getSupportFragmentManager().findFragmentById(frame);
	}

	/** The texts the list's rows show in the view with that id. */
	static List<String> rows(View root, int list, int view) {
		ListView lv = (ListView) root.findViewById(list);
		List<String> out = new ArrayList<String>();
		// The adapter is checked on every pass, so a list that has no adapter yet gives an empty
		// list instead of throwing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) row(root, list, i).findViewById(view)).getText().toString());
		return out;
	}

	static View row(View root, int list, int i) {
		ListView lv = (ListView) root.findViewById(list);
		// Passing null as convertView makes the adapter build a fresh row each call; that row is
		// not attached to the ListView, so a click on it reaches only listeners the adapter sets
		// on the row itself.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The other user's message as the app sends it (text URL-encoded), kept by the backend. */
	static Map<String, Object> say(long from, long to, String text) throws Exception {
		// The text and user name are URL-encoded the way the app sends them, so the stored message
		// stays encoded and later assertions decode it.
		post(Data.OTO_CHAT, "userId", "" + from, "toUserId", "" + to, "message", URLEncoder.encode(text, "UTF-8"),
				"userName", URLEncoder.encode("otob Test", "UTF-8"), "houseId", "0");
		// Taking the last oto_msgs record as the message just posted holds only while nothing else
		// writes to the store in between.
		synchronized (backend.store()) {
			List<Map<String, Object>> all = backend.store().table("oto_msgs");
			return all.get(all.size() - 1);
		}
	}

	static boolean finished(Object task) {
		// Throws ClassCastException if the field holds anything other than an AsyncTask.
		return ((AsyncTask<?, ?, ?>) task).getStatus() == AsyncTask.Status.FINISHED;
	}

	static void send(BaseActivity base, String text) {
		// Valid only once the conversation fragment is in bigframe, since that fragment's view
		// holds editText_message and send.
		View w = in(base, R.id.bigframe).getView();
		((EditText) w.findViewById(R.id.editText_message)).setText(text);
		w.findViewById(R.id.send).performClick();
	}

	@Test
	public void inboxSyncsCountsUnreadOpensAConversationAndDeletesIt() throws Exception {
		final long b = signedIn("otob@oto.example", "Birch Court", 18.52, 73.85).getUSERID();
		// a is signed in last and is the app's user: the reply sent below is stored from a to b.
		final long a = signedIn("otoa@oto.example", "Ash Court", 18.52, 73.85).getUSERID();
		say(b, a, "Hello A");
		say(b, a, "Are you there?");

		final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		base.findViewById(R.id.ivMenu).performClick();
		waitFor(() -> in(base, R.id.slideInMenu) instanceof SliderMenu && in(base, R.id.slideInMenu).getView() != null);
		in(base, R.id.slideInMenu).getView().findViewById(R.id.inbox).performClick();
		waitFor(() -> in(base, R.id.bigframe) instanceof OTO_Chat
				&& rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.tvNameFlat).size() == 1);
		assertEquals("otob Test", rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.tvNameFlat).get(0));
		// The two messages fetched when the inbox opens show no unread count.
		assertEquals(View.GONE, row(in(base, R.id.bigframe).getView(), R.id.listViewcategory, 0).findViewById(R.id.count)
				.getVisibility());

		// a third message comes as the server's push while the inbox is open: it is counted unread
		Map<String, Object> m = say(b, a, "Still there?");
		// The extras copy the stored record (msg_id, to_idx as index_id, stamp), so the app sees
		// the same message the backend holds, and handleIntent runs the service on this thread.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("chat_type", "one_to_one")
				.putExtra("uid", "" + b).putExtra("firstName", "otob").putExtra("message", (String) m.get("message"))
				.putExtra("msg_id", (String) m.get("msg_id")).putExtra("index_id", (String) m.get("to_idx"))
				.putExtra("stamp", (String) m.get("stamp")).putExtra("door_no", "1").putExtra("block_name", "A");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		waitFor(() -> "1".equals(rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.count).get(0)));

		row(in(base, R.id.bigframe).getView(), R.id.listViewcategory, 0).performClick();
		waitFor(() -> in(base, R.id.bigframe) instanceof OTO_Chat_Window && in(base, R.id.bigframe).getView() != null);
		View w = in(base, R.id.bigframe).getView();
		// The conversation lists all three messages in order: two synced and one pushed.
		assertEquals(Arrays.asList("Hello A", "Are you there?", "Still there?"), rows(w, R.id.listView1, R.id.person_name));
		assertTrue(rows(w, R.id.listView1, R.id.sent_or_received).get(2).startsWith("Received from otob"));

		// A whitespace-only text is refused with a toast and nothing is sent.
		send(base, "   ");
		assertEquals("Please enter the message..", ShadowToast.getTextOfLatestToast());
		send(base, "Hi B");
		// Right after the click the row reads Pending; it changes to Sent only once the backend
		// has answered.
		assertEquals("Pending to otob", rows(w, R.id.listView1, R.id.sent_or_received).get(3));
		waitFor(() -> rows(w, R.id.listView1, R.id.sent_or_received).get(3).startsWith("Sent to otob"));
		Map<String, Object> sent;
		synchronized (backend.store()) {
			List<Map<String, Object>> all = backend.store().table("oto_msgs");
			sent = all.get(all.size() - 1);
		}
		assertEquals("" + a, sent.get("from"));
		assertEquals("" + b, sent.get("to"));
		// The backend keeps the text encoded, so it is decoded before comparing.
		assertEquals("Hi B", URLDecoder.decode((String) sent.get("message"), "UTF-8"));

		// a message whose push never came is fetched by the next sync, once, from the gap it leaves
		say(b, a, "Missed one");
		send(base, "Bye");
		waitFor(() -> rows(w, R.id.listView1, R.id.sent_or_received).get(4).startsWith("Sent to"));
		// Two passes back to the inbox, with the conversation opened in between. Local rows: Hello
		// A, Are you there?, Still there?, Hi B, Missed one, Bye = 6. The second pass still finds
		// 6, so the missed message is not fetched twice.
		for (int open = 0; open < 2; open++) {
			base.onBackPressed();
			waitFor(() -> in(base, R.id.bigframe) instanceof OTO_Chat && finished(((OTO_Chat) in(base, R.id.bigframe)).syncer));
			waitFor(() -> rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.tvNameFlat).size() == 1);
			assertEquals(6, new DBOperationOTO(RuntimeEnvironment.getApplication()).getDataFromTable("" + b).getCount());
			if (open == 0) {
				row(in(base, R.id.bigframe).getView(), R.id.listViewcategory, 0).performClick();
				waitFor(() -> in(base, R.id.bigframe) instanceof OTO_Chat_Window
						&& rows(in(base, R.id.bigframe).getView(), R.id.listView1, R.id.person_name).contains("Missed one"));
			}
		}
		assertEquals(View.GONE, row(in(base, R.id.bigframe).getView(), R.id.listViewcategory, 0).findViewById(R.id.count)
				.getVisibility());

		row(in(base, R.id.bigframe).getView(), R.id.listViewcategory, 0).findViewById(R.id.delete).performClick();
		// Delete asks for confirmation, and only the positive button removes the conversation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.tvNameFlat).isEmpty());
		assertEquals(0, new DBOperationOTO(RuntimeEnvironment.getApplication()).getDataFromTable("" + b).getCount());
	}

	/** Back from a conversation to the same inbox: it syncs again, and fetches nothing twice. */
	@Test
	public void inboxBackFromTheStackSyncsAgainFetchingNothingTwice() throws Exception {
		final long b = signedIn("otob3@oto.example", "Birch Court", 18.52, 73.85).getUSERID();
		final long a = signedIn("otoa3@oto.example", "Ash Court", 18.52, 73.85).getUSERID();
		say(b, a, "Missed");
		// Missed is stored with no push and Pushed arrives by push, so after the inbox sync 2
		// local rows mean each was stored once.
		Map<String, Object> m = say(b, a, "Pushed");
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("chat_type", "one_to_one").putExtra("uid", "" + b).putExtra("firstName", "otob")
				.putExtra("message", (String) m.get("message")).putExtra("msg_id", (String) m.get("msg_id"))
				.putExtra("index_id", (String) m.get("to_idx")).putExtra("stamp", (String) m.get("stamp"))
				.putExtra("door_no", "1").putExtra("block_name", "A")).create().handleIntent();
		final BaseActivity base = ContactsTest.menuItem(R.id.inbox);
		waitFor(() -> in(base, R.id.bigframe) instanceof OTO_Chat && finished(((OTO_Chat) in(base, R.id.bigframe)).syncer));
		final OTO_Chat inbox = (OTO_Chat) in(base, R.id.bigframe);
		assertEquals(2, new DBOperationOTO(RuntimeEnvironment.getApplication()).getDataFromTable("" + b).getCount());
		waitFor(() -> rows(inbox.getView(), R.id.listViewcategory, R.id.tvNameFlat).size() == 1);
		row(inbox.getView(), R.id.listViewcategory, 0).performClick();
		waitFor(() -> in(base, R.id.bigframe) instanceof OTO_Chat_Window && in(base, R.id.bigframe).getView() != null);
		// Pops the back stack until the same inbox instance is on top again, so its syncer must
		// run again on that object.
		while (in(base, R.id.bigframe) != inbox)
			base.getSupportFragmentManager().popBackStackImmediate();
		waitFor(() -> finished(inbox.syncer));
		assertEquals(2, new DBOperationOTO(RuntimeEnvironment.getApplication()).getDataFromTable("" + b).getCount());
	}

	@Test
	public void topicTableQueryCreatesTheTable() {
		// A null path gives an in-memory database, so the test leaves no file behind.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL(new OTO_People().getDataBaseTopicQuery());
		// One matching sqlite_master entry means the query created the table topic_intra_building.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'topic_intra_building'"));
	}
}
