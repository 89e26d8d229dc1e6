/*
 * Drives the apartment and area rating screens inside BaseActivity and checks the rows that each
 * submission leaves in the backend store. Each test signs in a user with a home and builds
 * BaseActivity. It then reaches a rating screen, either from the top menu or, for a society the
 * user does not belong to, through the map marker's info window. openFromTopMenu, rate and
 * rateOffline all work on the base field and the big frame from ScreenCase, and rate expects the
 * rating screen to already be in the big frame. The edit tests show that a second rating from the
 * same user replaces that user's stored row instead of adding a new one.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import fragments.ApartmentInfo;
import fragments.GivApartmentRatingFrag;
import fragments.GiveAreaRatingFrag;
import fragments.TopMenu;
import utils.Data;
import utils.MyPreferences;

/** Jobs 7 and 8: rating the apartment and the area, adding then editing the user's own rating. */
public class RatingTest extends ScreenCase {

	/** Opens a rating screen from the top menu (entry rateSociety or rateArea) once its list has loaded. */
	void openFromTopMenu(int entry, Class<?> screen) throws Exception {
		open(R.id.tvAptNameTop, R.id.topmenu, TopMenu.class);
		open(entry, R.id.bigframe, screen);
		// Waits until the latest dialog has closed, so the stars and comment box are only touched
		// once the screen's own load has finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Picks stars, writes the comment and submits; waits for the apartment info screen. */
	void rate(int star, String comment) throws Exception {
		in(star).performClick();
		((EditText) in(R.id.etAddComments)).setText(comment);
		in(R.id.activaterate).performClick();
		// A successful submit is recognised by the big frame switching to ApartmentInfo, for the
		// area screen as well as the apartment screen.
		waitFor(() -> big() instanceof ApartmentInfo);
	}

	/** Picks stars and submits with the backend unreachable: the screen stays, as the list load left it. */
	void rateOffline(int star) throws Exception {
		// The fragment is captured before the click, so the final assertion proves that the very
		// same instance is still shown, not just another screen of the same class.
		Fragment screen = big();
		in(star).performClick();
		// The click runs while the backend is unreachable, and the second condition waits for the
		// request's dialog to close before the screen is compared.
		HomesTest.offline(() -> in(R.id.activaterate).performClick(),
				() -> !ShadowDialog.getLatestDialog().isShowing());
		assertSame(screen, big());
	}

	/**
	 * Returns every row of the table whose uid column equals the user's id written as a string.
	 * The read holds the store object's lock, as the other tests' readers do.
	 */
	List<Map<String, Object>> rows(String table, MyPreferences my) {
		synchronized (backend.store()) {
			return backend.store().find(table, "uid", "" + my.getUSERID());
		}
	}

	@Test
	public void apartmentRatingIsAddedThenEdited() throws Exception {
		MyPreferences my = signedIn("aptrater@mail.example", "Lily Court", 18.61, 73.71);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		openFromTopMenu(R.id.rateSociety, GivApartmentRatingFrag.class);
		// A failed offline attempt comes first, so the store is expected to hold only the later
		// online rating.
		rateOffline(R.id.star3);
		rate(R.id.star4, "Quiet and clean");
		// The apartment row carries the house id that the preferences hold for the signed-in user,
		// along with the chosen star count and the comment.
		Map<String, Object> r = rows("apt_ratings", my).get(0);
		assertEquals(my.getHOUSEID(), r.get("hid"));
		assertEquals(4, r.get("rate"));
		assertEquals("Quiet and clean", r.get("cmt"));

		openFromTopMenu(R.id.rateSociety, GivApartmentRatingFrag.class);
		// Reopening must preload the earlier comment. Waiting for that text ensures the edit
		// starts from the stored rating and not from an empty form.
		waitFor(() -> ((EditText) in(R.id.etAddComments)).getText().toString().equals("Quiet and clean"));
		rate(R.id.star2, "Noisy lately");
		// Exactly one row with rate 2 proves that the edit overwrote this user's row rather than
		// inserting a second one.
		assertEquals(1, rows("apt_ratings", my).size());
		assertEquals(2, rows("apt_ratings", my).get(0).get("rate"));
		assertEquals("Noisy lately", rows("apt_ratings", my).get(0).get("cmt"));
	}

	@Test
	public void areaRatingIsAddedThenEdited() throws Exception {
		MyPreferences my = signedIn("arearater@mail.example", "Iris Court", 18.62, 73.72);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		openFromTopMenu(R.id.rateArea, GiveAreaRatingFrag.class);
		rate(R.id.star5, "Green and safe");
		Map<String, Object> r = rows("area_ratings", my).get(0);
		// The area is stored by name; as SignInTest also asserts, a home made by signedIn carries
		// the area "Area 1".
		assertEquals("Area 1", r.get("area"));
		assertEquals(5, r.get("rate"));

		openFromTopMenu(R.id.rateArea, GiveAreaRatingFrag.class);
		waitFor(() -> ((EditText) in(R.id.etAddComments)).getText().toString().equals("Green and safe"));
		// The offline attempt leaves the edit screen in place, so the same star can then be
		// submitted with the backend reachable.
		rateOffline(R.id.star3);
		rate(R.id.star3, "Traffic got worse");
		assertEquals(1, rows("area_ratings", my).size());
		assertEquals(3, rows("area_ratings", my).get(0).get("rate"));
		assertEquals("Traffic got worse", rows("area_ratings", my).get(0).get("cmt"));
	}

	@Test
	public void outsiderCannotRateASocietyAndNoStarIsRefused() throws Exception {
		// Another user owns Tulip Court, so the outsider can find it on the map without being part
		// of it.
		signedIn("tulipowner@mail.example", "Tulip Court", 19.101, 72.901);
		MyPreferences my = signedIn("outsider@mail.example", "Own Place", 19.105, 72.905);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		LatLng tulip = new LatLng(19.101, 72.901);
		// The camera move is issued twice, each time only after base.mapinfo has cleared. The
		// markers are read only once Tulip Court appears in Data.propertyLocation.
		for (int i = 0; i < 2; i++) {
			waitFor(() -> !base.mapinfo);
			base.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tulip, 14));
		}
		waitFor(() -> !base.mapinfo && indexOf("Tulip Court") >= 0);
		// The position found in Data.propertyLocation is used as the index into
		// base.propertyMarkers, so both lists must share one order.
		base.propertyMarkers.get(indexOf("Tulip Court")).showInfoWindow();
		// Climbs from the apartment name view to the first ancestor that has a click listener, and
		// clicks it as a tap on the info window.
		View window = ((View) base.findViewById(R.id.aprtmentname).getParent());
		while (!window.hasOnClickListeners())
			window = (View) window.getParent();
		window.performClick();
		waitFor(() -> big() instanceof ApartmentInfo && big().getView() != null);
		in(R.id.llapartmentrating).performClick();
		waitFor(() -> big() instanceof GivApartmentRatingFrag && big().getView() != null);

		// Submitting with no star chosen must give the prompt toast and nothing more.
		in(R.id.activaterate).performClick();
		assertEquals("Please Give Rating and click again", ShadowToast.getTextOfLatestToast());
		in(R.id.star5).performClick();
		in(R.id.activaterate).performClick();
		assertEquals("You must be a part of the Society to rate it.", ShadowToast.getTextOfLatestToast());
		// After the membership refusal, the store must hold no apartment rating for the outsider.
		assertTrue(rows("apt_ratings", my).isEmpty());
	}

	/**
	 * Linear search by building name that returns -1 when the name is absent; the map wait above
	 * treats -1 as not loaded yet.
	 */
	static int indexOf(String name) {
		for (int i = 0; i < Data.propertyLocation.size(); i++)
			if (Data.propertyLocation.get(i).building_name.equals(name))
				return i;
		return -1;
	}
}
