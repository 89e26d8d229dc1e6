/*
 * Tests the house markers that a camera move loads, a marker's info window, the ApartmentInfo page
 * with its star ratings, and joining a society from that page. openMap seeds a neighbour's society
 * 0.01 degrees north-east of the user's home, with an apartment rating of 4 and an area rating of
 * 2. It then signs the user in, opens BaseActivity and moves the camera onto the home. The marker
 * helper relies on Data.propertyLocation and base.propertyMarkers sharing indices. field reads
 * private state through reflection: a marker's icon resource, a form's chosen user type and the
 * map's marker list.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fragments.AddMultyApartment;
import fragments.ApartmentInfo;
import fragments.FragTwo;
import utils.Data;
import utils.MyPreferences;

/** Jobs 2 and 6: houses on the map, a marker's info window, ApartmentInfo and joining a society from it. */
public class MapTest extends AppTest {

	ActivityController<BaseActivity> controller;
	BaseActivity base;

	/** A neighbour's society (rated 4 for the apartment, 2 for the area) next to the user's own home; the map open. */
	void openMap(String me, String mine, double lat, double lng) throws Exception {
		// The neighbour's home is named after the user's with " Annex", which is how tests find
		// its marker.
		MyPreferences p = signedIn("n-" + me, mine + " Annex", lat + 0.01, lng + 0.01);
		String hid = p.getHOUSEID(), uid = "" + p.getUSERID();
		// The ratings are posted before the user signs in, so the neighbour's society already
		// carries them when the map loads.
		post("data/add_rating", "userId", uid, "houseId", hid, "AptRating", "4", "userCmt", "quiet");
		post("data/area_rating_post/", "userId", uid, "houseId", hid, "areaRating", "2", "userCmt", "far");
		signedIn(me, mine, lat, lng);
		base = (controller = Robolectric.buildActivity(BaseActivity.class).setup()).get();
		// Ready once f1 holds FragTwo and the activity has cleared mapinfo.
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.f1) instanceof FragTwo && !base.mapinfo);
		// Moving the camera onto the user's home loads the markers near it.
		moveTo(lat, lng);
	}

	void moveTo(double lat, double lng) throws Exception {
		base.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
		waitFor(() -> !base.mapinfo);
	}

	/**
	 * Scans the locations for the name and returns the marker at the same index; a missing name
	 * fails the test with an AssertionError.
	 */
	Marker marker(String name) {
		for (int i = 0; i < Data.propertyLocation.size(); i++)
			if (Data.propertyLocation.get(i).building_name.equals(name))
				return base.propertyMarkers.get(i);
		throw new AssertionError(name + " not on the map");
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField looks only at the class given, not its superclasses, so c must be the
		// class that declares the field; setAccessible allows private fields.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int icon(Marker m) throws Exception {
		// Reads the resource id inside the marker's private BitmapDescriptor icon, which tells
		// my_home apart from marker_icon.
		return (Integer) field(field(m, Marker.class, "icon"), com.google.android.gms.maps.model.BitmapDescriptor.class,
				"resourceId");
	}

	/** Shows the society's info window as a tap on its marker does and clicks it. */
	void openInfo(String name) throws Exception {
		marker(name).showInfoWindow();
		((View) base.findViewById(R.id.aprtmentname).getParent()).performClick();
		// A fragment that is still being removed does not count, so a leftover page cannot end the
		// wait.
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof ApartmentInfo
				&& !base.getSupportFragmentManager().findFragmentById(R.id.bigframe).isRemoving());
	}

	@Test
	public void aCameraMoveShowsTheHousesNearItAndAMarkerOpensApartmentInfo() throws Exception {
		openMap("map@mail.example", "Harbour View", -33.86, 151.20);
		// Two markers are expected: the user's home and the neighbour's annex.
		assertEquals(2, base.propertyMarkers.size());
		assertEquals(R.drawable.my_home, icon(marker("Harbour View")));
		assertEquals(R.drawable.marker_icon, icon(marker("Harbour View Annex")));

		moveTo(-33.8605, 151.2005); // a second search replaces the markers instead of adding to them
		// The map's own private marker list is counted, so markers left over from the first search
		// would show up here.
		assertEquals(2, ((List<?>) field(base.googleMap, base.googleMap.getClass(), "markers")).size());

		marker("Harbour View Annex").showInfoWindow();
		assertEquals("Apartment Name : Harbour View Annex",
				((TextView) base.findViewById(R.id.aprtmentname)).getText().toString());
		// The address text joins city and state with a newline.
		assertEquals("Address : Pune \nState : MH", ((TextView) base.findViewById(R.id.address)).getText().toString());
		// The info window's stars show the apartment rating of 4 posted in openMap.
		assertEquals(4f, ((RatingBar) base.findViewById(R.id.ratingland)).getRating(), 0f);
		openInfo("Harbour View Annex");
		waitFor(() -> ((TextView) base.findViewById(R.id.tvSocietyRating)) != null);
		assertEquals("Harbour View Annex", ((TextView) base.findViewById(R.id.tvSocietyRating)).getText().toString());
	}

	@Test
	public void apartmentInfoShowsTheStarsAndBelongMakesItTheUsersHome() throws Exception {
		openMap("info@mail.example", "Lake Side", -37.81, 144.96);
		openInfo("Lake Side Annex");
		final View page = base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView();
		// The apartment stars fill in later, so their count of 4 is waited for; the area count of
		// 2 is read once that is done.
		waitFor(() -> filled(page.findViewById(R.id.llapartmentrating)) == 4); // the building's own average
		assertEquals(2, filled(page.findViewById(R.id.llarea_rating))); // its area's average

		assertTrue(page.findViewById(R.id.belong).isShown()); // not the user's society
		page.findViewById(R.id.belong).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof AddMultyApartment);
		View form = base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView();
		assertEquals("Lake Side Annex", ((TextView) form.findViewById(R.id.tvBuildingName)).getText().toString());
		((Spinner) form.findViewById(R.id.typeowner)).setSelection(2); // Tenant
		((EditText) form.findViewById(R.id.etName)).setText("Lena Lord");
		form.findViewById(R.id.btSubmit).performClick();
		// Without a flat number the form refuses to submit.
		assertTrue(ShadowToast.showedToast("Please Enter All Fields...")); // no flat number yet
		((EditText) form.findViewById(R.id.etFlatNum)).setText("7");
		form.findViewById(R.id.btSubmit).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.f1) instanceof FragTwo);

		String annex = (String) backend.store().one("houses", "building_name", "Lake Side Annex").get("id");
		assertEquals(annex, new MyPreferences(base).getHOUSEID());
		java.util.Map<String, Object> me = backend.store().one("users", "email", "info@mail.example");
		assertEquals(annex, me.get("hid"));
		java.util.Map<String, Object> row = backend.store().one("owners", "id", me.get("llid"));
		// The owner row keeps the door number, the typed name and the tenant type.
		assertEquals("7", row.get("door_no"));
		assertEquals("Lena Lord", row.get("owner_name"));
		assertEquals("T", row.get("usertype"));
	}

	@Test
	public void joiningAsOwnerAfterPickingTenantSendsTheOwnersOwnDetailsAndTheVilla() throws Exception {
		openMap("bay@mail.example", "Bay View", -34.92, 138.60);
		// A second society beside the first, posted by the neighbour, which the next camera move
		// loads.
		post(Data.RATE1, "userId", "" + backend.store().one("users", "email", "n-bay@mail.example").get("id"),
				"bldng_name", "Bay View Court", "city", "Pune", "country", "India", "lat", "-34.925", "lng", "138.605");
		moveTo(-34.9205, 138.6005);
		openInfo("Bay View Annex");
		base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView().findViewById(R.id.belong).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof AddMultyApartment);
		final Fragment screen = base.getSupportFragmentManager().findFragmentById(R.id.bigframe);
		final View form = screen.getView();
		((Spinner) form.findViewById(R.id.typeowner)).setSelection(2); // Tenant
		// The spinner change takes effect later, so the private userType is polled, first for "T"
		// and then for "O".
		waitFor(() -> "T".equals(field(screen, AddMultyApartment.class, "userType")));
		((Spinner) form.findViewById(R.id.typeowner)).setSelection(1); // then Owner
		waitFor(() -> "O".equals(field(screen, AddMultyApartment.class, "userType")));
		form.findViewById(R.id.tvvilla).performClick();
		((EditText) form.findViewById(R.id.etFlatNum)).setText("8");
		// A failed submit with the backend unreachable must leave the not-added toast; the same
		// form then succeeds online.
		HomesTest.offline(() -> form.findViewById(R.id.btSubmit).performClick(),
				() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Apartment/Villa was not added. Please Try Again Later...", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.btSubmit).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.f1) instanceof FragTwo);

		java.util.Map<String, Object> me = backend.store().one("users", "email", "bay@mail.example");
		java.util.Map<String, Object> row = backend.store().one("owners", "id", me.get("llid"));
		assertEquals("O", row.get("usertype"));
		assertEquals("Villa", row.get("sub_cat"));
		// The owner row holds the user's own name.
		assertEquals("bay Test", row.get("owner_name"));

		openInfo("Bay View Court"); // the device turned while joining it
		base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView().findViewById(R.id.belong).performClick();
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.bigframe) instanceof AddMultyApartment);
		final View court = base.getSupportFragmentManager().findFragmentById(R.id.bigframe).getView();
		((EditText) court.findViewById(R.id.etFlatNum)).setText("9");
		// The join request is sent while the device turns; the progress dialog must close once the
		// request fails.
		android.app.Dialog progress = HomesTest.rotateWhilePosting(controller,
				() -> court.findViewById(R.id.btSubmit).performClick());
		base = controller.get();
		waitFor(() -> !progress.isShowing());
	}

	/** Counts the filled stars inside a rating box. */
	static int filled(View box) {
		// An ImageView counts 1 when its drawable came from star_selected50 and 0 otherwise. A
		// ViewGroup sums its children recursively, and any other view counts 0. For example, a box
		// holding four selected stars and one other image gives 4.
		if (box instanceof ImageView)
			return shadowOf(((ImageView) box).getDrawable()).getCreatedFromResId() == R.drawable.star_selected50 ? 1 : 0;
		int n = 0;
		if (box instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) box).getChildCount(); i++)
				n += filled(((ViewGroup) box).getChildAt(i));
		return n;
	}
}
