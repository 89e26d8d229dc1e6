/*
 * Drives the handymen board through BaseActivity and the backend store. A signed-in user and a
 * neighbour of the same house are set up, and the neighbour's two plumbers are posted straight to
 * the backend before the dashboard tile opens HandymenFrag. The test checks the trade spinner and
 * rows, taps a row to start a phone call, and opens HandyAdd, where an incomplete form is refused
 * before a full one is accepted. It ends by checking the new row under its own trade and its owner
 * in the backend store.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.MyPreferences;

/** Job 4: the handymen of the neighbourhood by trade, a call from a row, and adding one. */
public class HandymenTest extends BoardsBase {

	@Test
	public void listsNeighboursHandymenByTradeCallsOneAndAddsAnother() throws Exception {
		MyPreferences me = signedIn("handyA@mail.example", "Tool Tower", 12.31, 76.61);
		// The plumber id comes from the backend store, so both handymen are filed under the trade
		// that the spinner selects first.
		String plumber = (String) backend.store().one("handy_categories", "name", "Plumber").get("id");
		String b = neighbour("handyB@mail.example", me.getHOUSEID(), "7");
		post("data/add_handy_man/", "userId", b, "handyName", "Ravi", "handyPhone", "9876500001", "handyCatId", plumber);
		post("data/add_handy_man/", "userId", b, "handyName", "Mohan", "handyPhone", "9876500003", "handyCatId", plumber);

		final BaseActivity base = dashboard();
		in(base, R.id.f4).getView().performClick();
		final HandymenFrag list = shown(base, HandymenFrag.class);
		final ListView lv = (ListView) list.getView().findViewById(R.id.list);
		// The rows come from a request, so the assertions wait until both are in the adapter.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		Spinner trades = (Spinner) list.getView().findViewById(R.id.spCategories);
		assertEquals("Plumber", trades.getSelectedItem());
		assertEquals(Arrays.asList("Ravi, 9876500001", "Mohan, 9876500003"), texts(lv, R.id.tv));

		// Tapping the second row must dial that row's number, which is read back from the activity
		// that was started.
		rows(lv).get(1).performClick();
		Intent call = shadowOf(base).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9876500003", call.getDataString());

		list.getView().findViewById(R.id.tvadd).performClick();
		HandyAdd add = shown(base, HandyAdd.class);
		((Spinner) add.getView().findViewById(R.id.sphandycat)).setSelection(1);
		((EditText) add.getView().findViewById(R.id.etName)).setText("Anil");
		// Only the trade and name are set here, so this first tap is refused with a toast.
		add.getView().findViewById(R.id.tvadd).performClick();
		assertEquals("Please enter all details", ShadowToast.getTextOfLatestToast());
		((EditText) add.getView().findViewById(R.id.etNumber)).setText("9876500002");
		add.getView().findViewById(R.id.tvadd).performClick();

		final HandymenFrag again = shown(base, HandymenFrag.class);
		assertEquals("Hadyman Added Successfully", ShadowToast.getTextOfLatestToast());
		final ListView lv2 = (ListView) again.getView().findViewById(R.id.list);
		// The list reloads on the first trade, which still holds the two plumbers; selecting index
		// 1 narrows it to the one electrician.
		waitFor(() -> lv2.getAdapter().getCount() == 2);
		final Spinner trades2 = (Spinner) again.getView().findViewById(R.id.spCategories);
		trades2.setSelection(1);
		waitFor(() -> lv2.getAdapter().getCount() == 1);
		assertEquals("Electrician", trades2.getSelectedItem());
		assertEquals(Collections.singletonList("Anil, 9876500002"), texts(lv2, R.id.tv));
		Map<String, Object> row = backend.store().one("handymen", "name", "Anil");
		// The handyman is stored under the signed-in user, not under the neighbour who posted the
		// plumbers.
		assertEquals(me.getUSERID() + "", row.get("uid"));
	}
}
