/*
 * Drives BaseActivity under Robolectric for a signed-in user and checks four things: the share
 * intent, the slide menu, the top menu and the guard for a user with no residence. Each test
 * builds a fresh activity into the inherited base field. The entry helper chains two open calls
 * and then waits for the menu frame to fall back to EmptyFrag. So every menu test relies on a
 * toggle click swapping the menu frame between its menu fragment and EmptyFrag.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import fragments.Carpool;
import fragments.EmptyFrag;
import fragments.GivApartmentRatingFrag;
import fragments.GiveAreaRatingFrag;
import fragments.OTO_Chat;
import fragments.ProfileFrag;
import fragments.ResidenceListFrag;
import fragments.SliderMenu;
import fragments.SocietyContacts;
import fragments.TopMenu;
import utils.MyPreferences;

/** Jobs 12 and 13: sharing the app, and the slide and top menus with their entries. */
public class MenuTest extends ScreenCase {

	/** Opens the menu with its toggle, clicks the entry and waits for its screen with the menu closed. */
	void entry(int toggle, int menuFrame, Class<?> menu, int entry, Class<?> screen) throws Exception {
		// The toggle must put the menu fragment in its frame first, because the entry view clicked
		// next is looked up after the menu is shown.
		open(toggle, menuFrame, menu);
		open(entry, R.id.bigframe, screen);
		// Picking an entry must also close the menu. Waiting for EmptyFrag checks that, and it
		// leaves the next entry call starting from a closed menu, where one toggle click opens it
		// again.
		waitFor(() -> frame(menuFrame) instanceof EmptyFrag);
	}

	@Test
	public void shareSendsTheAppLinkAsText() throws Exception {
		signedIn("sharer@mail.example", "Fir Court", 18.95, 73.65);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		base.findViewById(R.id.rlshare).performClick();
		// The share click is only visible as the next activity start Robolectric recorded.
		// ACTION_SEND as its action shows the intent is started directly, not wrapped in a
		// chooser.
		Intent send = shadowOf(base).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Try QuasaTia", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the tail of the text is fixed, so any wording before the store link passes.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.quasatia"));
	}

	@Test
	public void slideMenuOpensClosesAndOpensEachScreenThenLogsOut() throws Exception {
		MyPreferences my = signedIn("slider@mail.example", "Pine Court", 18.96, 73.66);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Two clicks on the same toggle show the menu and then swap it back for EmptyFrag; this is
		// the open and close cycle the test name refers to.
		open(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class);
		open(R.id.ivMenu, R.id.slideInMenu, EmptyFrag.class);
		entry(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class, R.id.inbox, OTO_Chat.class);
		entry(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class, R.id.carpool, Carpool.class);
		entry(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class, R.id.contacts, SocietyContacts.class);
		entry(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class, R.id.profile, ProfileFrag.class);

		// The menu is reopened because the logout view is only looked up once the slider menu is
		// shown.
		open(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class);
		base.findViewById(R.id.logout).performClick();
		// Logout asks for confirmation first, and clicking the positive button of the latest
		// dialog confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The activity finishes itself after starting SignIn, which the next line reads from the
		// recorded starts.
		waitFor(() -> base.isFinishing());
		assertEquals(SignIn.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
		// Logging out clears the house id and sets the login status to 0 in the same preferences
		// object the test signed in with.
		assertNull(my.getHOUSEID());
		assertEquals(0, my.getLoginstatus());
	}

	@Test
	public void topMenuOpensClosesAndOpensEachScreen() throws Exception {
		signedIn("topper@mail.example", "Teak Court", 18.97, 73.67);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		open(R.id.tvAptNameTop, R.id.topmenu, TopMenu.class);
		// Both labels are built from the stored residence: its name here, Teak Court, and its
		// area, Area 1.
		assertEquals("View/Rate Teak Court", ((TextView) base.findViewById(R.id.rateSociety)).getText().toString());
		assertEquals("View/Rate Area 1", ((TextView) base.findViewById(R.id.rateArea)).getText().toString());
		open(R.id.tvAptNameTop, R.id.topmenu, EmptyFrag.class);
		entry(R.id.tvAptNameTop, R.id.topmenu, TopMenu.class, R.id.tvChangeHouse, ResidenceListFrag.class);
		entry(R.id.tvAptNameTop, R.id.topmenu, TopMenu.class, R.id.rateSociety, GivApartmentRatingFrag.class);
		entry(R.id.tvAptNameTop, R.id.topmenu, TopMenu.class, R.id.rateArea, GiveAreaRatingFrag.class);
	}

	@Test
	public void withoutAHomeTheSlideMenuAsksForOne() throws Exception {
		// A null residence name with zero coordinates signs the user in without a home, which the
		// guarded entries check for.
		signedIn("homeless@mail.example", null, 0, 0);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		open(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class);
		for (int entry : new int[] { R.id.inbox, R.id.carpool, R.id.contacts }) {
			// Resetting the toast shadow on each round makes the asserted text come from this
			// entry's click, not from an earlier one.
			ShadowToast.reset();
			base.findViewById(entry).performClick();
			assertEquals("Please add a Residence", ShadowToast.getTextOfLatestToast());
		}
		// Once pending work has run, the slider must still be in its frame: a guarded entry shows
		// its toast without opening a screen or closing the menu.
		waitFor(() -> true);
		assertTrue(frame(R.id.slideInMenu) instanceof SliderMenu);
	}
}
