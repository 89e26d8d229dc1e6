/*
 * Drives the sign-up form of MainActivity. form builds the activity and fills every field, always
 * with "Rao" as the last name, without submitting. user reads the users row for an email while
 * holding the store's lock. One test follows a valid sign-up through to BaseActivity and checks
 * the stored account, the preferences and the device row. The other runs three invalid forms and
 * checks that each is refused by a toast and that no account appears.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import utils.MyPreferences;

public class SignUpTest extends AppTest {

	private MainActivity form(String first, String email, String password, String retype) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etFName)).setText(first);
		((EditText) a.findViewById(R.id.etLName)).setText("Rao");
		((EditText) a.findViewById(R.id.etEmail)).setText(email);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		((EditText) a.findViewById(R.id.etRePassword)).setText(retype);
		return a;
	}

	private static Map<String, Object> user(String email) {
		synchronized (backend.store()) {
			return backend.store().one("users", "email", email);
		}
	}

	@Test
	public void signUpCreatesTheAccountAndOpensBaseActivity() throws Exception {
		MainActivity a = form("Asha", "asha@signup.example", "pass123", "pass123");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the push registration is done
		// Choosing male is what makes the stored gender "M".
		a.findViewById(R.id.llMale).performClick();
		a.findViewById(R.id.llSignUp).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("Your Account Created Successfully...", ShadowToast.getTextOfLatestToast());
		assertEquals(BaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> u = user("asha@signup.example");
		assertEquals("pass123", u.get("password"));
		// The stored userName joins the first and last name with a space: "Asha" and "Rao" give
		// "Asha Rao".
		assertEquals("Asha Rao", u.get("userName"));
		assertEquals("M", u.get("gender"));
		MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
		assertEquals(1L, prefs.getLoginstatus());
		assertEquals(Long.parseLong((String) u.get("id")), prefs.getUSERID());
		// The preferences hold a non-empty GCM id, and the backend's device row for that id
		// belongs to the new user.
		assertFalse(prefs.getGCMID().isEmpty());
		synchronized (backend.store()) {
			assertEquals(u.get("id"), backend.store().one("devices", "regId", prefs.getGCMID()).get("uid"));
		}
	}

	@Test
	public void signUpChecksItsFieldsAndSendsNothing() throws Exception {
		// Each case lists first name, password, retyped password and the expected toast. The cases
		// are an empty first name, the three-letter "abc" (too short) and "pass123" against
		// "pass124" (mismatch).
		String[][] cases = { { "", "pass123", "pass123", "Please enter all mandatory fields" },
				{ "Bela", "abc", "abc", "Password length should be more than three characters " },
				{ "Bela", "pass123", "pass124", "Password does not match" } };
		for (String[] c : cases) {
			MainActivity a = form(c[0], "bela@signup.example", c[1], c[2]);
			a.findViewById(R.id.llSignUp).performClick();
			waitFor(() -> true);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertNull(new MyPreferences(a).getMAILID()); // SignUpTask never began
		}
		// After all three refusals, the backend has no users row for the email.
		assertNull(user("bela@signup.example"));
	}
}
