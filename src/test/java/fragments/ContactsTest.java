/*
 * Checks the society contacts screen opened from the slide-in menu. Three users are set up: cnbr
 * in Elm Court, cfar in another building at the same coordinates, and cme added as an owner in
 * cnbr's house and signed in last, so the device acts as cme. The list must show only cnbr;
 * tapping cnbr opens a private chat, and a sent message must reach the backend addressed to cnbr.
 * A user with no residence gets a toast instead of the contacts screen.
 */
package fragments;

import static fragments.OneToOneTest.in;
import static fragments.OneToOneTest.row;
import static fragments.OneToOneTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.quasatia.AppTest;
import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.Data;

/** Job 6: the society's contacts, and a private chat started from one of them. */
public class ContactsTest extends AppTest {

	/**
	 * Builds a BaseActivity, opens the menu, waits for the SliderMenu and its view, and clicks the
	 * item. It returns without waiting for the item's result.
	 */
	static BaseActivity menuItem(int item) throws Exception {
		final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		base.findViewById(R.id.ivMenu).performClick();
		waitFor(() -> in(base, R.id.slideInMenu) instanceof SliderMenu && in(base, R.id.slideInMenu).getView() != null);
		in(base, R.id.slideInMenu).getView().findViewById(item).performClick();
		return base;
	}

	@Test
	public void neighboursAreListedAndTappingOneOpensAChatWithThem() throws Exception {
		String house = signedIn("cnbr@con.example", "Elm Court", 18.52, 73.85).getHOUSEID();
		// cfar is at the same coordinates but in another building, and must not be listed.
		signedIn("cfar@con.example", "Far Court", 18.52, 73.85);
		final long me = signedIn("cme@con.example", null, 0, 0).getUSERID();
		post(Data.ADD_OWNER, "userId", "" + me, "houseId", house, "doorNo", "7", "blockName", "B", "ownerName", "cme",
				"houseMobNo", "98", "userType", "1");
		// Signing in again after the owner post gives the device's stored sign-in the house just
		// joined.
		signedIn("cme@con.example", null, 0, 0);

		final BaseActivity base = menuItem(R.id.contacts);
		waitFor(() -> in(base, R.id.bigframe) instanceof SocietyContacts
				&& !rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.tvNameFlat).isEmpty());
		assertEquals(Arrays.asList("cnbr Test"), rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.tvNameFlat));
		// cnbr's details are this exact string, including the leading space.
		assertEquals(" (A - 1)", rows(in(base, R.id.bigframe).getView(), R.id.listViewcategory, R.id.details).get(0));

		row(in(base, R.id.bigframe).getView(), R.id.listViewcategory, 0).performClick();
		waitFor(() -> in(base, R.id.bigframe) instanceof OTO_Chat_Window && in(base, R.id.bigframe).getView() != null);
		assertEquals("Private Chat With cnbr Test",
				((TextView) in(base, R.id.searchFrame).getView().findViewById(R.id.tvAptName)).getText().toString());
		OneToOneTest.send(base, "Hello neighbour");
		waitFor(() -> rows(in(base, R.id.bigframe).getView(), R.id.listView1, R.id.sent_or_received).get(0)
				.startsWith("Sent to cnbr Test"));
		// The table is read while holding the store's monitor; its last row is the message just
		// sent.
		synchronized (backend.store()) {
			List<Map<String, Object>> all = backend.store().table("oto_msgs");
			Map<String, Object> m = all.get(all.size() - 1);
			assertEquals(backend.store().one("users", "email", "cnbr@con.example").get("id"), m.get("to"));
			// The message is stored URL-encoded, so it is decoded before it is compared.
			assertEquals("Hello neighbour", URLDecoder.decode((String) m.get("message"), "UTF-8"));
		}
	}

	@Test
	public void withoutAResidenceContactsAskForOne() throws Exception {
		signedIn("cnone@con.example", null, 0, 0);
		BaseActivity base = menuItem(R.id.contacts);
		// The toast is already shown right after the menu click, with no wait, and the contacts
		// screen is not opened.
		assertEquals("Please add a Residence", ShadowToast.getTextOfLatestToast());
		assertTrue(!(in(base, R.id.bigframe) instanceof SocietyContacts));
	}
}
