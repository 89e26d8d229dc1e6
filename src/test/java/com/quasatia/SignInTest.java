/*
 * Drives SignIn against the backend and checks what a sign-in leaves in MyPreferences and in the
 * backend store. signIn builds the activity and fills its two fields without clicking, so each
 * test decides when the request starts. opensBase waits for SignIn to finish and checks that
 * BaseActivity was started. Accounts come either from signedIn or from a direct post to
 * user/signup/. The push tests follow a registration id from the device row to the user row.
 * MyJsonParser.parseSignIn is also called directly on a reply that lacks the profile.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import utils.MyJsonParser;
import utils.MyPreferences;

public class SignInTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SignIn signIn(String email, String password) {
		SignIn a = Robolectric.buildActivity(SignIn.class).setup().get();
		((EditText) a.findViewById(R.id.etEmail)).setText(email);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		return a;
	}

	/**
	 * Looks up a single row by a column value while holding the store object's lock, as the other
	 * readers in these tests do.
	 */
	private static Map<String, Object> row(String table, String column, Object value) {
		synchronized (backend.store()) {
			return backend.store().one(table, column, value);
		}
	}

	private void opensBase(SignIn a) throws Exception {
		waitFor(() -> a.isFinishing());
		assertEquals(BaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInStoresTheProfileWithItsHomeAndOpensBaseActivity() throws Exception {
		signedIn("chitra@signin.example", "Lotus Towers", 18.51, 73.81);
		// Clearing the preferences after signedIn means every field asserted below can only have
		// been written by this form's sign-in.
		new MyPreferences(app).ClearPreferences();
		SignIn a = signIn("chitra@signin.example", "secret1");
		a.findViewById(R.id.llSignIn).performClick();
		opensBase(a);
		MyPreferences prefs = new MyPreferences(app);
		Map<String, Object> u = row("users", "email", "chitra@signin.example");
		// The users row keeps its id as a string, while the preferences hold it as a long, so the
		// id is parsed before comparing.
		assertEquals(Long.parseLong((String) u.get("id")), prefs.getUSERID());
		assertEquals("Lotus Towers", prefs.getAPARTMENTNAME());
		assertEquals(row("houses", "building_name", "Lotus Towers").get("id"), prefs.getHOUSEID());
		assertEquals("Area 1", prefs.getAREA());
		assertEquals(1L, prefs.getLoginstatus());
	}

	@Test
	public void aSignInReplyWithoutTheProfileSignsNoOneIn() throws Exception {
		// A reply of type 1 carrying only userid and userName must return 0 and leave the login
		// status at 0.
		assertEquals(0, MyJsonParser.parseSignIn("{\"type\":1,\"userid\":7,\"userName\":\"Ira Test\"}", app));
		assertEquals(0L, new MyPreferences(app).getLoginstatus());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		post("user/signup/", "userName", "Dev Test", "firstName", "Dev", "userEmail", "dev@signin.example",
				"userPsswd", "secret1");
		SignIn a = signIn("dev@signin.example", "secret2");
		a.findViewById(R.id.llSignIn).performClick();
		// The reply arrives asynchronously, so the test waits for any toast before checking it.
		// The activity must then stay open and signed out.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Please enter correct Email and Password", ShadowToast.getTextOfLatestToast());
		assertEquals(0L, new MyPreferences(app).getLoginstatus());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void nextStartSignsInWithTheStoredAccount() throws Exception {
		MyPreferences prefs = signedIn("esha@signin.example", null, 0, 0);
		// The user name is overwritten with "stale", so reading "esha Test" afterwards proves the
		// automatic sign-in fetched it from the backend again.
		prefs.setUSERNAME("stale");
		// a Wi-Fi-only device: no mobile network at all
		wifiOnly();
		// Nothing is typed or clicked: the stored account alone, on a Wi-Fi-only device, must take
		// SignIn on to BaseActivity.
		SignIn a = Robolectric.buildActivity(SignIn.class).setup().get();
		opensBase(a);
		assertEquals("esha Test", new MyPreferences(app).getUSERNAME());
	}

	@Test
	public void forgotPasswordShowsTheServersMessageOrAsksForTheEmail() throws Exception {
		post("user/signup/", "userName", "Farah Test", "firstName", "Farah", "userEmail", "farah@signin.example",
				"userPsswd", "secret1");
		SignIn a = signIn("", "");
		a.findViewById(R.id.tvForgot).performClick();
		// An empty email field is refused by this toast before any request is sent.
		assertEquals("Please enter your registered email above", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etEmail)).setText("farah@signin.example");
		a.findViewById(R.id.tvForgot).performClick();
		// The wait matches on the email address, because until the reply arrives the latest toast
		// is still the earlier refusal.
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("farah@signin.example"));
		assertEquals("Instructions to reset your password were sent to farah@signin.example",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDirectRegistrationsIdGoesWithTheSignIn() throws Exception {
		post("user/signup/", "userName", "Hema Test", "firstName", "Hema", "userEmail", "hema@signin.example",
				"userPsswd", "secret1");
		SignIn a = signIn("hema@signin.example", "secret1");
		// Sign-in is clicked only after the dialog shown at start has closed. The assertions then
		// expect a non-empty GCM id in the preferences and a device row for that id owned by this
		// user.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.llSignIn).performClick();
		opensBase(a);
		String regId = new MyPreferences(app).getGCMID();
		assertFalse(regId.isEmpty());
		assertEquals(row("users", "email", "hema@signin.example").get("id"), row("devices", "regId", regId).get("uid"));
	}

	@Test
	public void firstStartRegistersThePushIdWithTheServerAgainstTheDevice() throws Exception {
		// A fixed ANDROID_ID lets the device row be found by its devId before any user is tied to
		// it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-push-1");
		post("user/signup/", "userName", "Gita Test", "firstName", "Gita", "userEmail", "gita@signin.example",
				"userPsswd", "secret1");
		SignIn a = signIn("gita@signin.example", "secret1");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the direct registration is done
		Intent reg = shadowOf(app).getNextStartedService(); // the GCM stand-in's registration
		// Started services are skipped until the one with the REGISTRATION action turns up.
		while (!"com.google.android.c2dm.intent.REGISTRATION".equals(reg.getAction()))
			reg = shadowOf(app).getNextStartedService();
		// Delivering that intent to GCMIntentService makes the app report the id to the backend.
		// The test then waits for the library's registered-on-server flag.
		Robolectric.buildService(GCMIntentService.class, reg).create().startCommand(0, 1);
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(reg.getStringExtra("registration_id"), regId);
		// Before anyone signs in, the device row already links this device id to the registration
		// id.
		assertEquals(regId, row("devices", "devId", "dev-push-1").get("regId"));
		// signing in then sends the same id and ties the device to the user
		a.findViewById(R.id.llSignIn).performClick();
		opensBase(a);
		assertEquals(regId, new MyPreferences(app).getGCMID());
		Map<String, Object> d = row("devices", "regId", regId);
		assertEquals(row("users", "email", "gita@signin.example").get("id"), d.get("uid"));
		// After sign-in, the same device row carries the user's id and still keeps its original
		// devId.
		assertEquals("dev-push-1", d.get("devId"));
	}
}
