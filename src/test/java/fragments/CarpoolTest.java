/*
 * Tests the carpool search screen, opened from the dashboard with the map centred on a given
 * point. Four searches are made: one with no match, one against a backend that never answers, one
 * that matches a neighbour's posted route and leads to a private chat, and one that checks the
 * typed area moves the map. The no-answer and matching searches also check that a 30-second
 * timeout closes a search still waiting and leaves a finished one alone. A Geocoder shadow
 * supplies fixed places for the last test.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.location.Address;
import android.location.Geocoder;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.Data;
import utils.MyPreferences;

/** Job 3: a carpool search from the menu, its matches, a chat with one, and a search with none. */
public class CarpoolTest extends BoardsBase {

	/**
	 * The neighbour's route is posted to the work point, and a search centred there is expected to
	 * match it; a search at 15.3, 80.1 is not.
	 */
	static final double HOME_LAT = 12.71, HOME_LNG = 77.01, WORK_LAT = 12.73, WORK_LNG = 77.03;

	/**
	 * Centres the map first, then clicks the carpool tile and waits for the Carpool screen to have
	 * its view in the big frame.
	 */
	static Carpool open(BaseActivity base, double lat, double lng) throws Exception {
		base.centerMapOnLocation(lat, lng);
		base.findViewById(R.id.rlCarpool).performClick();
		return shown(base, Carpool.class);
	}

	static void type(Carpool c, int id, String s) {
		((EditText) c.getView().findViewById(id)).setText(s);
	}

	@Test
	public void searchOpensTheMatchesAndAChatWithOneElseSaysNoMatches() throws Exception {
		MyPreferences me = signedIn("poolA@mail.example", "Lake View", HOME_LAT, HOME_LNG);
		// b lives in the user's house at door 12, so b's match row later reads "poolB Test(B 12)".
		String b = neighbour("poolB@mail.example", me.getHOUSEID(), "12");
		post("car_pool/post/", "userId", b, "houseId", me.getHOUSEID(), "place", "Tech Park", "area", "Whitefield",
				"city", "Pune", "lat", "" + WORK_LAT, "lng", "" + WORK_LNG);
		final BaseActivity base = dashboard();

		// far away: no one travels there
		final Carpool far = open(base, 15.3, 80.1);
		// With only the society name filled, the search gives the fill-all toast. Once all five
		// fields are filled, the screen closes with the no-matches toast and FragTwo in f1.
		type(far, R.id.societyname, "Harbour Office");
		far.getView().findViewById(R.id.llll).performClick();
		assertEquals("Please Enter All Fields...", ShadowToast.getTextOfLatestToast());
		type(far, R.id.area, "Port Area");
		type(far, R.id.city, "Chennai");
		type(far, R.id.state, "TN");
		type(far, R.id.country, "India");
		far.getView().findViewById(R.id.llll).performClick();
		waitFor(() -> !far.isAdded());
		assertEquals("No Matches found. We will inform you when we find a match.", ShadowToast.getTextOfLatestToast());
		assertTrue(in(base, R.id.f1) instanceof FragTwo);

		// a backend that does not answer: the search gives up after 30 s
		final Carpool mute = open(base, 15.3, 80.1);
		for (int id : new int[] { R.id.societyname, R.id.area, R.id.city, R.id.state, R.id.country })
			type(mute, id, "Port Area");
		// Against the silent socket, the dialog is still showing after 29 s. After 2 s more, which
		// passes 30 s in all, the dialog is gone, and exactly one toast, the no-matches one, has
		// been shown before the screen closes.
		ServerSocket silent = holding();
		String url = Data.BASE_URL;
		Data.BASE_URL = at(silent);
		int before = ShadowToast.shownToastCount();
		mute.getView().findViewById(R.id.llll).performClick();
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertTrue(mute.isAdded() && ShadowDialog.getLatestDialog().isShowing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Data.BASE_URL = url;
		silent.close();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before + 1, ShadowToast.shownToastCount());
		assertEquals("No Matches found. We will inform you when we find a match.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !mute.isAdded());

		// near the neighbour's office: the city comes from the houses nearby
		final Carpool near = open(base, WORK_LAT, WORK_LNG);
		// The screen fills in the city by itself; the test waits for Pune, taken from the houses
		// near the work point.
		final EditText city = (EditText) near.getView().findViewById(R.id.city);
		waitFor(() -> city.getText().toString().equals("Pune"));
		type(near, R.id.societyname, "Infotech Park");
		type(near, R.id.area, "Whitefield");
		CountDownLatch queue = busy(); // the search waits its turn while the map asks for the city again
		near.getView().findViewById(R.id.llll).performClick();
		// The empty Message has what 0, standing for the map asking for the city again. stepUntil
		// runs main-looper tasks until no what-0 message is left, and only then does the latch
		// free the queue, so the search can run.
		Carpool.handler.sendMessage(new Message());
		stepUntil(() -> !Carpool.handler.hasMessages(0));
		queue.countDown();
		CarpoolList list = shown(base, CarpoolList.class);
		ListView lv = (ListView) list.getView().findViewById(R.id.lvList);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("poolB Test(B 12)", text(rows(lv).get(0), R.id.tvNameFlat));
		assertEquals("Travels to Tech Park in Whitefield,Pune", text(rows(lv).get(0), R.id.details));
		// The user's own carpool is stored with the typed society name as its place name.
		Map<String, Object> mine = backend.store().one("carpools", "uid", "" + me.getUSERID());
		assertEquals("Infotech Park", mine.get("place_name"));

		// the 30 s search timeout must not undo the result
		int toasts = ShadowToast.shownToastCount();
		// After 31 s more, no toast is added and the list is still the screen shown.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(in(base, R.id.bigframe) == list);

		// Tapping the match opens a private chat; the sent text must be stored in oto_msgs from
		// the user to b.
		rows(lv).get(0).performClick();
		OTO_Chat_Window chat = shown(base, OTO_Chat_Window.class);
		((EditText) chat.getView().findViewById(R.id.editText_message)).setText("Share a ride tomorrow?");
		chat.getView().findViewById(R.id.send).performClick();
		waitFor(() -> !backend.store().find("oto_msgs", "to", b).isEmpty());
		List<Map<String, Object>> sent = backend.store().find("oto_msgs", "to", b);
		assertEquals("" + me.getUSERID(), sent.get(0).get("from"));
	}

	/** Two places named Twin Lakes, the better match first. */
	@Implements(Geocoder.class)
	public static class TwinLakes {
		/**
		 * Returns addresses at latitude 14.1 and then 16.2, but only for names starting with "Twin
		 * Lakes,", so the query made from the typed area must begin that way.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> out = new ArrayList<Address>();
			for (double lat : name.startsWith("Twin Lakes,") ? new double[] { 14.1, 16.2 } : new double[0]) {
				Address a = new Address(Locale.getDefault());
				a.setLatitude(lat);
				a.setLongitude(79.1);
				out.add(a);
			}
			return out;
		}
	}

	@Test
	@Config(shadows = TwinLakes.class)
	public void theTypedAreaCentresTheMapOnItsBestMatch() throws Exception {
		signedIn("poolC@mail.example", "Hill Side", 12.61, 76.91);
		final BaseActivity base = dashboard();
		type(open(base, 15.3, 80.1), R.id.area, "Twin Lakes");
		// Exact equality is used, since the shadow gives an exact 14.1 for the first, better
		// match.
		waitFor(() -> base.googleMap.getCameraPosition().target.latitude == 14.1);
	}
}
