/*
 * Exercises the residence list reached from the top menu. Choosing a row makes that home current
 * in the preferences, in the backend's users row and in the top bar. The delete button refuses the
 * current home, but removes another home after the dialog is confirmed. residences reopens the
 * list each time and fills in its child views, and label reads a row's apartment text. Signing the
 * same email in twice gives one user who owns two homes.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import fragments.DialogFragMessage;
import fragments.ResidenceListFrag;
import fragments.TopMenu;
import utils.MyPreferences;

/** Job 9: the top menu's residence list switches the current home and removes another. */
public class ResidenceTest extends ScreenCase {

	/** The rows of the residence list, opened from the top menu. */
	ListView residences() throws Exception {
		open(R.id.tvAptNameTop, R.id.topmenu, TopMenu.class);
		base.findViewById(R.id.tvChangeHouse).performClick();
		waitFor(() -> big() instanceof ResidenceListFrag && big().getView() != null);
		ListView list = (ListView) in(R.id.listHouse);
		// Laying out the adapter's rows is what makes getChildAt return row views; before it, the
		// ListView has no children to click.
		shadowOf(list).populateItems();
		return list;
	}

	String label(ListView list, int row) {
		// A row's text has the form "name ,A, 1", as the assertions below expect.
		return ((TextView) list.getChildAt(row).findViewById(R.id.tvApartmentName)).getText().toString();
	}

	@Test
	public void switchesToAnotherHomeAndRemovesOne() throws Exception {
		signedIn("mover@mail.example", "Elm House", 18.70, 73.80);
		// The second sign-in adds Oak House to the same user and makes it current, so Elm House in
		// row 0 is a home the user can switch to.
		MyPreferences my = signedIn("mover@mail.example", "Oak House", 18.71, 73.81);
		// The users row is fetched once, and its hid and id are read again after the switch and
		// the delete without another lookup.
		Map<String, Object> user = backend.store().one("users", "id", "" + my.getUSERID());
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();

		ListView list = residences();
		assertEquals(2, list.getChildCount());
		assertEquals("Elm House ,A, 1", label(list, 0));
		// Tapping Elm House shows a message screen. The preferences' house id, the users row and
		// the top bar name must then all point to Elm House.
		list.getChildAt(0).performClick();
		waitFor(() -> big() instanceof DialogFragMessage && big().getView() != null);
		assertEquals("Your residence is now set to Elm House",
				((TextView) in(R.id.message)).getText().toString());
		String elm = my.getHOUSEID();
		assertEquals(elm, user.get("hid"));
		assertEquals("Elm House", ((TextView) base.findViewById(R.id.tvAptNameTop)).getText().toString());

		ListView rows = residences();
		// Row 0 is now the current home, so its delete is refused by a toast. Row 1's delete asks
		// for confirmation first.
		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals("Can not Delete Current Residence...", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(1).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until a single owners row remains for this user, which must be the Elm House one.
		waitFor(() -> backend.store().find("owners", "uid", user.get("id")).size() == 1);
		assertEquals(elm, backend.store().find("owners", "uid", user.get("id")).get(0).get("hid"));
		// The rows are laid out again on every poll, so the child count reflects the adapter after
		// the delete's reply.
		waitFor(() -> {
			shadowOf(rows).populateItems();
			return rows.getChildCount() == 1;
		});
		assertEquals("Elm House ,A, 1", label(rows, 0));
		// With the backend unreachable, tapping the remaining row must leave the list screen
		// showing. This proves the earlier delete reply does not open a message screen a second
		// time.
		HomesTest.offline(() -> rows.getChildAt(0).performClick(), // not the delete's reply again
				() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(big() instanceof ResidenceListFrag);
	}
}
