/*
 * Works the settings screen opened from BaseActivity. The notification checkboxes write straight
 * into MyPreferences and are read back when the screen is reopened. The change-password form
 * checks its fields locally, then updates both the preferences and the backend's users row.
 * Logging out clears the stored account and starts SignIn. The password test then signs in through
 * SignIn with the old and the new password, proving that only the new one is accepted.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import fragments.ChangePassword;
import fragments.FragTwo;
import fragments.SettingFrag;
import utils.MyPreferences;

/** Job 11: the notification switches, changing the password, and logging out from the settings. */
public class SettingsTest extends ScreenCase {

	@Test
	public void switchesSetTheNotificationPreferences() throws Exception {
		MyPreferences my = signedIn("switcher@mail.example", "Birch Court", 18.90, 73.60);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		open(R.id.llsetting, R.id.bigframe, SettingFrag.class);
		CheckBox notification = (CheckBox) in(R.id.notification), sound = (CheckBox) in(R.id.notifySound);
		// A freshly signed-in user starts with both boxes checked.
		assertTrue(notification.isChecked() && sound.isChecked());
		// Each click writes its preference at once. Clicking sound a second time leaves
		// notification off and sound on, which shows the two boxes are stored separately.
		notification.performClick();
		sound.performClick();
		assertFalse(my.getNOTIFICATION());
		assertFalse(my.getNOTIFICATION_SOUND());
		sound.performClick();
		assertTrue(my.getNOTIFICATION_SOUND());

		// open needs a new fragment instance, so the reopened screen's checked states can only
		// come from the stored preferences.
		open(R.id.llsetting, R.id.bigframe, SettingFrag.class);
		assertFalse(((CheckBox) in(R.id.notification)).isChecked());
		assertTrue(((CheckBox) in(R.id.notifySound)).isChecked());
	}

	@Test
	public void changedPasswordSignsInAfterLogOutAndTheOldOneNoLonger() throws Exception {
		MyPreferences my = signedIn("changer@mail.example", "Cedar Court", 18.91, 73.61);
		Map<String, Object> user = backend.store().one("users", "id", "" + my.getUSERID());
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		open(R.id.llsetting, R.id.bigframe, SettingFrag.class);
		in(R.id.changePwd).performClick();
		waitFor(() -> big() instanceof ChangePassword && big().getView() != null);
		((TextView) in(R.id.oldPassword)).setText("wrong1");
		((TextView) in(R.id.newPassword)).setText("fresh22");
		((TextView) in(R.id.rePassword)).setText("fresh23");
		// The retyped "fresh23" differs from "fresh22", so submit stops at the mismatch toast.
		in(R.id.submit).performClick();
		assertEquals("Password Does not match...", ShadowToast.getTextOfLatestToast());
		((TextView) in(R.id.rePassword)).setText("fresh22");
		in(R.id.submit).performClick();
		// Once the request's dialog has closed, the users row must still hold "secret1" and the
		// form must still be shown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the typed old password is wrong: nothing changes
		assertEquals("secret1", user.get("password"));
		assertTrue(big() instanceof ChangePassword);
		((TextView) in(R.id.oldPassword)).setText("secret1");
		in(R.id.submit).performClick();
		// Success shows as FragTwo in frame f1 together with "fresh22" in the preferences. The
		// users row must then hold the new password too.
		waitFor(() -> frame(R.id.f1) instanceof FragTwo && "fresh22".equals(my.getPASSWORD()));
		assertEquals("fresh22", user.get("password"));

		open(R.id.llsetting, R.id.bigframe, SettingFrag.class);
		in(R.id.tvLogout).performClick();
		// Confirming the logout dialog must finish BaseActivity, empty the stored mail id, reset
		// the user id to 0 and start SignIn.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> base.isFinishing());
		assertNull(my.getMAILID());
		assertEquals(0, my.getUSERID());
		Intent next = shadowOf(base).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), next.getComponent().getClassName());

		SignIn signIn = Robolectric.buildActivity(SignIn.class, next).setup().get();
		((TextView) signIn.findViewById(R.id.etEmail)).setText("changer@mail.example");
		((TextView) signIn.findViewById(R.id.etPassword)).setText("secret1");
		signIn.findViewById(R.id.llSignIn).performClick();
		// The old password now only brings back the refusal toast.
		waitFor(() -> "Please enter correct Email and Password".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) signIn.findViewById(R.id.etPassword)).setText("fresh22");
		signIn.findViewById(R.id.llSignIn).performClick();
		waitFor(() -> signIn.isFinishing());
		assertEquals(BaseActivity.class.getName(),
				shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
		// Signing in with the new password stores the same user id the account had before logging
		// out.
		assertEquals(user.get("id"), "" + my.getUSERID());
	}
}
