/*
 * Tests searching for a society by name, joining one, adding a new society and adding an
 * independent house through BaseActivity's search bar, result list and forms. After each submit,
 * the rows the backend store holds are checked. start signs in a neighbour who owns a society and
 * then the user under test, and opens BaseActivity; signInAgain runs a full logout and sign-in
 * cycle. offline and rotateWhilePosting temporarily repoint the static Data.BASE_URL, either to a
 * closed port or to a local socket that never answers, to cover failed requests and a device turn
 * while a request waits. Both restore the URL in a finally block. Most steps are followed by
 * waitFor, because fragments, dialogs and toasts appear later.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import fragments.AddIndependentHouse;
import fragments.FragTwo;
import fragments.MultiDirectaAddApt;
import fragments.NewSociety;
import fragments.NewSocietyAdd;
import fragments.SearchBarFrag;
import fragments.SearchHintFrag;
import fragments.SearchResultFrag;
import fragments.SliderMenu;
import utils.Data;
import utils.MyPreferences;

/** Jobs 3, 4 and 5: search a society by name, add a new society, add an independent house. */
public class HomesTest extends AppTest {

	/**
	 * Both are replaced after a recreate or a fresh sign-in, so tests reassign base from the
	 * controller afterwards; holding an old base would act on a destroyed activity.
	 */
	ActivityController<BaseActivity> controller;
	BaseActivity base;

	/** A society of another user at lat/lng; this user signed in (with a home when mine is given), BaseActivity open. */
	void start(String me, String mine, String theirs, double lat, double lng) throws Exception {
		// The neighbour's email is the user's with an "n-" prefix, so tests can find that account
		// again through user("n-" + email).
		signedIn("n-" + me, theirs, lat, lng);
		// The user is placed half a degree lower in both latitude and longitude than the
		// neighbour's society.
		signedIn(me, mine, lat - 0.5, lng - 0.5);
		base = (controller = Robolectric.buildActivity(BaseActivity.class).setup()).get();
		// Ready once the search frame exists and the activity has cleared its mapinfo flag.
		waitFor(() -> in(R.id.searchFrame) != null && !base.mapinfo);
	}

	/** Logs out through the slide menu, signs in through SignIn and opens the BaseActivity it starts, up to its map search. */
	void signInAgain(String email) throws Exception {
		base.findViewById(R.id.ivMenu).performClick();
		waitFor(() -> in(R.id.slideInMenu) instanceof SliderMenu && in(R.id.slideInMenu).getView() != null);
		base.findViewById(R.id.logout).performClick();
		// Confirms the logout dialog through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> base.isFinishing());
		// finish() alone does not advance the lifecycle under Robolectric, so the controller is
		// driven to destroy by hand before the next activity is built.
		controller.pause().stop().destroy(); // as the system does after finish()
		// SignIn is built from the intent the logging-out activity started.
		SignIn signIn = Robolectric.buildActivity(SignIn.class, shadowOf(base).getNextStartedActivity()).setup().get();
		((TextView) signIn.findViewById(R.id.etEmail)).setText(email);
		((TextView) signIn.findViewById(R.id.etPassword)).setText("secret1");
		signIn.findViewById(R.id.llSignIn).performClick();
		waitFor(() -> signIn.isFinishing());
		// The new BaseActivity comes from the intent SignIn started; controller and base both
		// switch to it, so later helpers act on the new instance.
		base = (controller = Robolectric.buildActivity(BaseActivity.class, shadowOf(signIn).getNextStartedActivity()).setup()).get();
		waitFor(() -> in(R.id.searchFrame) != null && !base.mapinfo);
	}

	Fragment in(int frame) {
		return base.getSupportFragmentManager().findFragmentById(frame);
	}

	/**
	 * Waits until bigframe holds a fragment of the given type with a created view, then returns
	 * that view; a fragment still without its view is not accepted.
	 */
	View page(final Class<?> type) throws Exception {
		waitFor(() -> type.isInstance(in(R.id.bigframe)) && in(R.id.bigframe).getView() != null);
		return in(R.id.bigframe).getView();
	}

	void moveTo(double lat, double lng) throws Exception {
		// Zoom level 14 is used for every move; the wait ends when the activity clears mapinfo
		// after the camera change.
		base.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
		waitFor(() -> !base.mapinfo);
	}

	/** Types the name into the search bar and waits for the reply (its toast or its results). */
	ListView search(String name) throws Exception {
		AutoCompleteTextView atv = (AutoCompleteTextView) in(R.id.searchFrame).getView().findViewById(R.id.atv);
		// The toast count is taken before typing, so any toast after it counts as this search's
		// reply.
		final int toasts = ShadowToast.shownToastCount();
		atv.requestFocus();
		atv.setText(name);
		// Typing puts SearchResultFrag into bigframe, and page waits for it.
		final ListView list = (ListView) page(SearchResultFrag.class).findViewById(R.id.lvSearchResult);
		// && binds tighter than ||, so the search is done on a new toast, or once the first result
		// starts with the typed name; results left from an earlier search therefore do not end the
		// wait.
		waitFor(() -> ShadowToast.shownToastCount() > toasts
				|| list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0).toString().startsWith(name));
		return list;
	}

	void pick(ListView list, int pos) {
		// Builds the row view from the adapter and clicks it with position and id both set to pos,
		// as a real tap on that row would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Runs the step with the backend unreachable (a closed port) until its request is done. */
	static void offline(Callable<?> step, Callable<Boolean> done) throws Exception {
		// Data.BASE_URL is static and shared by every request, so the old value is kept here and
		// put back in the finally block even if the step or the wait throws.
		String url = Data.BASE_URL;
		Data.BASE_URL = nowhere();
		try {
			// The done check decides when the failed request has finished; the step alone may
			// return before the request completes.
			step.call();
			waitFor(done);
		} finally {
			Data.BASE_URL = url;
		}
	}

	/**
	 * Runs the step with the backend silent, turns the device while its request waits (the activity is made anew),
	 * then lets the request fail; returns the step's dialog, if it showed one.
	 */
	static Dialog rotateWhilePosting(ActivityController<BaseActivity> controller, Callable<?> step) throws Exception {
		// Port 0 picks a free port; the socket listens only on loopback with a backlog of 50.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// accept gives up after 5000 ms with a SocketTimeoutException, so a step that never sends
		// a request fails the test instead of hanging it.
		silent.setSoTimeout(5000);
		String url = Data.BASE_URL;
		Data.BASE_URL = at(silent);
		Socket request;
		try {
			step.call();
			// The step's request connects here and gets no reply; the URL is restored right after,
			// so later requests go to the real backend.
			request = silent.accept();
		} finally {
			Data.BASE_URL = url;
		}
		// Read before the recreate; it may be null, or an older dialog, if the step showed none.
		Dialog shown = ShadowDialog.getLatestDialog();
		controller.recreate();
		// Closing the accepted connection only after the recreate makes the pending request fail
		// while the new activity is in place.
		request.close();
		silent.close();
		return shown;
	}

	Map<String, Object> house(String name) {
		// Returns the first row whose column holds that value in the backend store's table.
		return backend.store().one("houses", "building_name", name);
	}

	Map<String, Object> user(String email) {
		return backend.store().one("users", "email", email);
	}

	@Test
	public void searchByNameFindsSocietiesAndPickingOneCentresTheMapOnIt() throws Exception {
		start("find@mail.example", "Birch Home", "Maple Residency", 51.50, -0.12);
		// A name that matches nothing gives the not-found toast instead of results.
		search("Qwzx Nowhere");
		assertEquals("Your Society not found. Please Add Your Society...", ShadowToast.getTextOfLatestToast());

		// A second society posted by the neighbour, so "Maple Resid" then matches two entries.
		post(Data.RATE1, "userId", "" + user("n-find@mail.example").get("id"), "bldng_name", "Maple Residency Two",
				"city", "London", "lat", "51.52", "lng", "-0.10");
		ListView list = search("Maple Resid");
		assertEquals(2, list.getAdapter().getCount());
		// Each result reads "name, area, city".
		assertEquals("Maple Residency, Area 1, Pune", list.getAdapter().getItem(0));
		// search already waits for the reply, so the done check is simply true.
		offline(() -> search("Maple Residency Two"), () -> true); // not the last search's results again
		assertEquals("Your Society not found. Please Add Your Society...", ShadowToast.getTextOfLatestToast());
		pick(list, 0);
		waitFor(() -> base.findViewById(R.id.aprtmentname) != null);
		assertEquals("Apartment Name : Maple Residency",
				((TextView) base.findViewById(R.id.aprtmentname)).getText().toString());
		// The camera must land on the society's stored position, within 1e-9 degrees.
		assertEquals(51.50, base.googleMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-0.12, base.googleMap.getCameraPosition().target.longitude, 1e-9);

		final Fragment bar = in(R.id.searchFrame); // turned while a search that finds nothing runs
		rotateWhilePosting(controller, () -> {
			((AutoCompleteTextView) bar.getView().findViewById(R.id.atv)).setText("Qwzx Again");
			return null;
		});
		base = controller.get();
		// The search bar fragment from before the recreate is read through reflection, and its
		// address search task is waited on until it finishes after the connection is dropped.
		waitFor(() -> ((AsyncTask<?, ?, ?>) MapTest.field(bar, SearchBarFrag.class, "addressSearcher"))
				.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void withNoHomePickingASearchResultJoinsThatSociety() throws Exception {
		start("join@mail.example", null, "Elm Gardens", 40.71, -74.00);
		// With no home, picking a result opens MultiDirectaAddApt filled with that society's name
		// and city.
		pick(search("Elm Gard"), 0);
		View form = page(MultiDirectaAddApt.class);
		assertEquals("Elm Gardens", ((TextView) form.findViewById(R.id.tvBuildingName)).getText().toString());
		assertEquals("Pune", ((EditText) form.findViewById(R.id.etCity)).getText().toString());
		((EditText) form.findViewById(R.id.etFlatNum)).setText("21");
		// The first submit is sent while the device turns; the returned progress dialog must close
		// after the request fails.
		Dialog progress = rotateWhilePosting(controller, () -> form.findViewById(R.id.btSubmit).performClick());
		base = controller.get();
		waitFor(() -> !progress.isShowing());

		pick(search("Elm Gard"), 0);
		final View again = page(MultiDirectaAddApt.class);
		((Spinner) again.findViewById(R.id.typeowner)).setSelection(2); // Tenant
		// The spinner change takes effect later, so the form's private userType is polled through
		// reflection, first for "T" and then for "O".
		waitFor(() -> "T".equals(MapTest.field(in(R.id.bigframe), MultiDirectaAddApt.class, "userType")));
		((Spinner) again.findViewById(R.id.typeowner)).setSelection(1); // then Owner
		waitFor(() -> "O".equals(MapTest.field(in(R.id.bigframe), MultiDirectaAddApt.class, "userType")));
		// Marks the home as a villa, which the owner row is expected to store as sub_cat "Villa".
		again.findViewById(R.id.tvvilla).performClick();
		((EditText) again.findViewById(R.id.etFlatNum)).setText("21");
		// The failed attempt is done once the latest dialog is no longer showing, and it must
		// leave the not-added toast.
		offline(() -> again.findViewById(R.id.btSubmit).performClick(),
				() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Apartment/Villa was not added. Please Try Again Later...", ShadowToast.getTextOfLatestToast());
		// The same form is submitted again with the backend reachable, and this time the user's
		// home becomes that society.
		again.findViewById(R.id.btSubmit).performClick();
		waitFor(() -> in(R.id.f1) instanceof FragTwo);

		String elm = (String) house("Elm Gardens").get("id");
		// The user's hid and the house id in preferences both point to the joined society.
		assertEquals(elm, user("join@mail.example").get("hid"));
		Map<String, Object> row = backend.store().one("owners", "id", user("join@mail.example").get("llid"));
		assertEquals("O", row.get("usertype"));
		assertEquals("Villa", row.get("sub_cat"));
		assertEquals("join Test", row.get("owner_name")); // the owner's own name, not the landlord placeholder
		assertEquals(elm, new MyPreferences(base).getHOUSEID());
		assertEquals("Elm Gardens", ((TextView) base.findViewById(R.id.tvAptNameTop)).getText().toString());
	}

	@Test
	public void theResultsAddButtonAddsANewSocietyThatTheMapThenShows() throws Exception {
		start("new@mail.example", null, "Oak Towers", 35.68, 139.69);
		moveTo(35.69, 139.70);
		search("Cedar Park");
		// The results page's add button opens the NewSociety form.
		page(SearchResultFrag.class).findViewById(R.id.tvAdd).performClick();
		final View form = page(NewSociety.class);
		// The city field fills in after the form opens, so its value is waited for before the
		// state is read.
		waitFor(() -> ((EditText) form.findViewById(R.id.city)).getText().toString().equals("Pune"));
		assertEquals("MH", ((EditText) form.findViewById(R.id.state)).getText().toString());
		post(Data.RATE1, "userId", "" + user("n-new@mail.example").get("id"), "bldng_name", "Kyoto Court", "city",
				"Kyoto", "state", "KY", "country", "Japan", "lat", "35.01", "lng", "135.77");
		// The city field follows the camera: Kyoto near the posted society, and Pune again back at
		// the starting point.
		moveTo(35.01, 135.77); // far enough for a new city lookup
		waitFor(() -> ((EditText) form.findViewById(R.id.city)).getText().toString().equals("Kyoto"));
		moveTo(35.69, 139.70);
		waitFor(() -> ((EditText) form.findViewById(R.id.city)).getText().toString().equals("Pune"));
		((EditText) form.findViewById(R.id.societyname)).setText("Cedar Park");
		((EditText) form.findViewById(R.id.area)).setText("Area 9");
		((EditText) form.findViewById(R.id.postal)).setText("411009");
		// llll sends the society form on to NewSocietyAdd.
		form.findViewById(R.id.llll).performClick();

		View add = page(NewSocietyAdd.class);
		assertEquals("Cedar Park", ((TextView) add.findViewById(R.id.tvBuildingName)).getText().toString());
		((Spinner) add.findViewById(R.id.typeowner)).setSelection(1); // Owner
		((EditText) add.findViewById(R.id.etFlatNum)).setText("5");
		((EditText) add.findViewById(R.id.etStreet)).setText("Hill Road");
		add.findViewById(R.id.btSubmit).performClick();
		waitFor(() -> in(R.id.f1) instanceof FragTwo);

		Map<String, Object> cedar = house("Cedar Park");
		assertEquals(cedar.get("id"), user("new@mail.example").get("hid"));
		assertEquals("Area 9", cedar.get("area"));
		assertEquals("Hill Road", cedar.get("street_name"));
		assertEquals("Pune", cedar.get("city"));
		// The stored coordinates are strings and must lie within 0.05 degrees of where the camera
		// stood.
		assertEquals(35.69, Double.parseDouble((String) cedar.get("lat")), 0.05);
		assertEquals(139.70, Double.parseDouble((String) cedar.get("lng")), 0.05);

		// A small move reloads the markers; Data.propertyLocation and base.propertyMarkers share
		// indices, so the loop's index finds the new society's marker.
		moveTo(35.695, 139.705);
		int i = 0;
		// The loop throws IndexOutOfBoundsException if Cedar Park is not among the loaded
		// locations.
		while (!Data.propertyLocation.get(i).building_name.equals("Cedar Park"))
			i++;
		assertEquals(R.drawable.my_home, MapTest.icon(base.propertyMarkers.get(i)));
		signInAgain("new@mail.example"); // the form's handler went with it
	}

	@Test
	public void theHintsAddButtonAddsAnIndependentHouse() throws Exception {
		start("villa@mail.example", null, "Pine Court", -22.90, -43.17);
		moveTo(-22.91, -43.18);
		// The hint page's add button opens AddIndependentHouse.
		page(SearchHintFrag.class).findViewById(R.id.addIndependantHouse).performClick();
		final View form = page(AddIndependentHouse.class);
		// The country field fills in after the form opens, so it is waited for; it then follows
		// the camera to Brazil and back.
		waitFor(() -> ((EditText) form.findViewById(R.id.etCountry)).getText().toString().equals("India"));
		post(Data.RATE1, "userId", "" + user("n-villa@mail.example").get("id"), "bldng_name", "Sao Court", "city",
				"Sao Paulo", "country", "Brazil", "lat", "-23.55", "lng", "-46.63");
		moveTo(-23.55, -46.63); // far enough for a new city lookup
		waitFor(() -> ((EditText) form.findViewById(R.id.etCountry)).getText().toString().equals("Brazil"));
		moveTo(-22.91, -43.18);
		waitFor(() -> ((EditText) form.findViewById(R.id.etCountry)).getText().toString().equals("India"));
		((EditText) form.findViewById(R.id.etStreet)).setText("Beach Road");
		((EditText) form.findViewById(R.id.etBuildingName)).setText("Villa Rosa");
		((EditText) form.findViewById(R.id.etArea)).setText("Area 5");
		form.findViewById(R.id.btSubmit).performClick();
		// Without a zip code the submit is refused with a toast and no request is sent.
		assertTrue(ShadowToast.showedToast("Please Enter All Fields...")); // no zip yet
		((EditText) form.findViewById(R.id.etZip)).setText("411005");
		form.findViewById(R.id.btSubmit).performClick();
		waitFor(() -> in(R.id.f1) instanceof FragTwo);

		Map<String, Object> villa = house("Villa Rosa");
		assertEquals(villa.get("id"), user("villa@mail.example").get("hid"));
		assertEquals("Independent", villa.get("cat"));
		assertEquals("411005", villa.get("zip"));
		assertEquals("Beach Road", villa.get("street_name"));
		// The latitude is stored as the text "-22.91", the camera position at submit time.
		assertEquals("-22.91", villa.get("lat"));
		assertEquals(villa.get("id"), new MyPreferences(base).getHOUSEID());
	}
}
