/*
 * Tests NoticeBoard against the backend store and the local notice table read through
 * DBOperationNotice. openBoard opens the board from the first dashboard tile and waits for loading
 * to end, lastStatus reads the status column of the last local row for a house, and postNotice
 * sends and confirms a text and returns as soon as its request has started. One test leaves a
 * notice Pending when the backend cannot be reached and destroys the activity while a post hangs.
 * The other syncs a neighbour's notices, posts one that goes from Pending to Sent, checks the
 * report flag, and reopens the board to see that nothing is doubled.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import database.DBOperationNotice;
import database.NoticeListAdapter;
import utils.Data;
import utils.MyPreferences;

/** Job 1: the notice board of the house: a member's notices synced, one posted, the report flag. */
public class NoticeBoardTest extends BoardsBase {

	static NoticeBoard openBoard(final BaseActivity base) throws Exception {
		in(base, R.id.f1).getView().performClick();
		final NoticeBoard board = shown(base, NoticeBoard.class);
		waitFor(() -> !base.loading);
		return board;
	}

	static String lastStatus(String hid) {
		// Column 3 holds the status text, "Sent" or "Pending" in these tests; moveToLast picks the
		// last row of that house.
		Cursor c = new DBOperationNotice(RuntimeEnvironment.getApplication()).getDataFromTable(hid);
		c.moveToLast();
		return c.getString(3);
	}

	/** Posts the text and runs the looper until its request has started. */
	static void postNotice(final NoticeBoard board, String text) throws Exception {
		((EditText) board.getView().findViewById(R.id.editText_notice)).setText(text);
		board.getView().findViewById(R.id.send_notice).performClick();
		yes();
		// Stepping only until loading turns on leaves the request running, so each caller decides
		// whether to wait for it or tear the activity down.
		stepUntil(() -> ((BaseActivity) board.getActivity()).loading);
	}

	@Test
	public void aNoticeNotSentStaysPendingAndTheBoardCanCloseWhilePosting() throws Exception {
		final String hid = signedIn("noticeC@mail.example", "Birch Court", 12.95, 77.25).getHOUSEID();
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		final BaseActivity base = controller.get();
		waitFor(() -> in(base, R.id.f1) != null && in(base, R.id.f1).getView() != null);
		Data.NoticePeoples.clear(); // a list shown while there is no notice yet
		// Attaching an adapter to the cleared shared list checks that an empty list can be shown.
		new ListView(base).setAdapter(new NoticeListAdapter(base, Data.NoticePeoples));

		NoticeBoard board = openBoard(base);
		postNotice(board, "Gate closes at 11");
		// The first notice reaches the backend, so its local row ends as Sent.
		waitFor(() -> "Sent".equals(lastStatus(hid)) && !base.loading);
		String url = Data.BASE_URL;
		ServerSocket silent = holding();
		try {
			Data.BASE_URL = nowhere();
			postNotice(board, "Gate opens at 6");
			afterTasks();
			// A notice that could not be sent keeps its local row as Pending.
			assertEquals("Pending", lastStatus(hid));

			Data.BASE_URL = at(silent);
			postNotice(board, "Garden party Sunday");
			// The post is left hanging on the silent socket; closing the socket after the destroy
			// ends it, and afterTasks runs its completion on a screen that is gone.
			controller.pause().stop().destroy();
			silent.close();
			afterTasks();
		} finally {
			Data.BASE_URL = url;
			silent.close();
		}
	}

	@Test
	public void syncsMembersNoticesAndPostsOnePendingThenSent() throws Exception {
		MyPreferences me = signedIn("noticeA@mail.example", "Maple Court", 12.91, 77.21);
		String hid = me.getHOUSEID();
		String b = neighbour("noticeB@mail.example", hid, "5");
		// Two notices from neighbour b are posted straight to the backend with encoded fields; the
		// board must list them in that order.
		for (String msg : new String[] { "Water cut on Friday", "Lift service at 10 am" })
			post(Data.NOTICE, "userId", b, "houseId", hid, "userName", URLEncoder.encode("noticeB Test", "UTF-8"),
					"message", URLEncoder.encode(msg, "UTF-8"), "doorNo", "5");

		final BaseActivity base = dashboard();
		NoticeBoard board = openBoard(base);
		final ListView lv = (ListView) board.getView().findViewById(R.id.listViewNotice);
		assertEquals(Arrays.asList("Water cut on Friday", "Lift service at 10 am"), texts(lv, R.id.person_name));
		// The name row shows the sender with their door number in brackets.
		assertEquals("noticeB Test(5)", text(rows(lv).get(0), R.id.tvNameFlat));

		board.getView().findViewById(R.id.send_notice).performClick();
		yes();
		// An empty notice is refused with this toast after the confirmation.
		waitFor(() -> "Please Enter the Notice".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) board.getView().findViewById(R.id.editText_notice)).setText("Parking painted Sunday");
		board.getView().findViewById(R.id.send_notice).performClick();
		yes();
		// stepUntil is used instead of waitFor so that the row is caught while it is still
		// Pending.
		stepUntil(() -> lv.getAdapter().getCount() == 3);
		View pending = rows(lv).get(2);
		assertEquals("Parking painted Sunday", text(pending, R.id.person_name));
		assertEquals("Pending to Maple Court", text(pending, R.id.sent_or_received));

		// the report flag shows on this row only
		assertEquals(View.GONE, rows(lv).get(0).findViewById(R.id.ivFlag).getVisibility());
		pending.findViewById(R.id.ivFlag).performClick();
		yes();
		// The flag starts an activity whose intent wraps the mail under EXTRA_INTENT; its body
		// ends with the notice after a newline.
		waitFor(() -> shadowOf(base).peekNextStartedActivity() != null);
		Intent mail = shadowOf(base).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@app-support.example", mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nParking painted Sunday"));

		// Once the post has gone through, the row shows the signed-in user with door 1.
		waitFor(() -> !text(rows(lv).get(2), R.id.sent_or_received).startsWith("Pending"));
		assertEquals("noticeA Test(1)", text(rows(lv).get(2), R.id.tvNameFlat));
		Cursor c = new DBOperationNotice(RuntimeEnvironment.getApplication()).getDataFromTable(hid);
		c.moveToLast();
		assertEquals("Sent", c.getString(3));
		assertEquals("3", c.getString(8));
		// The backend keeps the message encoded as it was posted, as the third notice of the
		// house.
		assertEquals("Parking+painted+Sunday", backend.store().find("notices", "hid", hid).get(2).get("msg"));

		// back on the dashboard and in again: nothing new, nothing doubled
		base.findViewById(R.id.rlShowHide).performClick();
		// The rlShowHide tap brings back the dashboard, and FragTwo must be in f1 with a view
		// before the board tile can be tapped again.
		waitFor(() -> in(base, R.id.f1) instanceof FragTwo && in(base, R.id.f1).getView() != null);
		board = openBoard(base);
		ListView again = (ListView) board.getView().findViewById(R.id.listViewNotice);
		// Reopening syncs again but keeps three rows, so synced notices are not added twice.
		assertEquals(3, again.getAdapter().getCount());
	}
}
