/*
 * Tests the dashboard that BaseActivity builds for a signed-in user, and the search prompt it
 * shows to a user without a home. The dashboard has six tile frames (f1 to f6), with unread badges
 * fed by MyPreferences counters. Each tile's info icon opens a ToolTip page in bigframe, and that
 * page's title appears in the search frame. The static helpers look up a fragment by its container
 * id and read text from a view inside it. waitFor is used before any frame that fills in later is
 * read.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import fragments.FragFive;
import fragments.FragOne;
import fragments.FragSix;
import fragments.FragThree;
import fragments.SearchBarFrag;
import fragments.SearchHintFrag;
import fragments.ToolTip;
import utils.MyPreferences;

/** Job 1: the dashboard tiles with their badges and info pages; the search prompt without a home. */
public class DashboardTest extends AppTest {

	/**
	 * Returns null when nothing sits in that container.
	 */
	static Fragment in(BaseActivity base, int frame) {
		return base.getSupportFragmentManager().findFragmentById(frame);
	}

	/**
	 * Assumes the frame holds a fragment with a created view, and that the id names a TextView
	 * inside it; otherwise the lookup or the cast throws.
	 */
	static String text(BaseActivity base, int frame, int view) {
		return ((TextView) in(base, frame).getView().findViewById(view)).getText().toString();
	}

	@Test
	public void tilesShowTheirBadgesAndEachInfoIconOpensItsOwnPage() throws Exception {
		MyPreferences prefs = signedIn("tiles@mail.example", "Tulip Court", 18.53, 73.86);
		// Notice unread 3, apartment chat unread 2 and area unread 0 feed the badges checked below
		// on f1, f2 and f3.
		prefs.setNOTICE_UNREAD(3);
		prefs.setAPT_CHAT_UNREAD(2);
		prefs.setAREA_UNREAD(0);
		// The owner row's door number is changed while holding the store object's monitor, so the
		// edit does not interleave with other code synchronised on the same store.
		synchronized (backend.store()) { // moved since the sign-in
			backend.store().one("owners", "id", prefs.getLANDLORDID()).put("door_no", "12");
		}
		final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		waitFor(() -> in(base, R.id.f6) instanceof FragSix);
		waitFor(() -> "12".equals(prefs.getDOOR_NO())); // the dashboard's own sign-in refreshed the profile
		assertTrue(in(base, R.id.f2) instanceof FragThree);
		assertTrue(in(base, R.id.f4) instanceof FragFive);
		assertTrue(in(base, R.id.f5) instanceof FragOne);
		assertEquals("3", text(base, R.id.f1, R.id.tvUnreadCount));
		assertEquals("2", text(base, R.id.f2, R.id.tvUnreadCount));
		// A count of zero leaves the badge text empty rather than showing "0".
		assertEquals("", text(base, R.id.f3, R.id.tvUnreadCount));
		assertEquals("DEALS & DISCOUNTS", text(base, R.id.f5, R.id.text));

		// tile frame -> the title of the info page its icon opens
		int[] frames = { R.id.f1, R.id.f2, R.id.f3, R.id.f4, R.id.f5, R.id.f6 };
		// The titles are kept in the same order as the frames, so titles[i] is the page expected
		// from frames[i].
		String[] titles = { "Notice Board", "Chat with Society", "Chat With Zip", "Handymen", "Deals & Discounts",
				"Rent/Sell" };
		for (int i = 0; i < frames.length; i++) {
			final int frame = frames[i];
			// Each tile's view is waited for separately, because the frames do not all hold a
			// created view with an info icon at the same moment.
			waitFor(() -> in(base, frame) != null && in(base, frame).getView() != null
					&& in(base, frame).getView().findViewById(R.id.ivTooltip) != null);
			in(base, frame).getView().findViewById(R.id.ivTooltip).performClick();
			waitFor(() -> in(base, R.id.bigframe) instanceof ToolTip && in(base, R.id.bigframe).getView() != null);
			assertEquals(titles[i], text(base, R.id.searchFrame, R.id.tvAptName));
			// The static situation flag is reset to 0 before every back press, so each round
			// closes its info page from the same state.
			BaseActivity.situation = 0;
			base.onBackPressed();
		}
	}

	@Test
	public void anInfoPageSurvivesATurnOfTheDevice() throws Exception {
		signedIn("tipper@mail.example", "Tip Court", 18.54, 73.87);
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		waitFor(() -> in(c.get(), R.id.f5) != null && in(c.get(), R.id.f5).getView() != null);
		in(c.get(), R.id.f5).getView().findViewById(R.id.ivTooltip).performClick();
		waitFor(() -> in(c.get(), R.id.bigframe) instanceof ToolTip);
		// Recreating with the ToolTip page open carries no assertion; the test passes when the
		// recreate completes without throwing.
		c.recreate();
	}

	@Test
	public void withNoHomeTheSearchBarAndHintAskForOne() throws Exception {
		// A null home name and 0, 0 coordinates sign in a user who has no home.
		signedIn("nohome@mail.example", null, 0, 0);
		final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		waitFor(() -> in(base, R.id.bigframe) instanceof SearchHintFrag);
		assertTrue(in(base, R.id.searchFrame) instanceof SearchBarFrag);
		// No dashboard tile is created for a user without a home.
		assertTrue(in(base, R.id.f1) == null);
		assertTrue(ShadowToast.showedToast("You must add your apartment/house to proceed"));
	}
}
