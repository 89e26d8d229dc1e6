/*
 * Checks the profile screen reached through the slide menu. Stored details are shown, and edits to
 * the personal, contact and residence sections reach the backend store and are shown again when
 * the profile is reopened. A failed update must leave the stored values alone, and turning the
 * device mid-request or with the date picker open must not break the screen. The submit helper
 * clicks a save button and then waits until the latest toast equals the expected text, so it
 * returns only once that toast has appeared.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import fragments.ProfileFrag;
import fragments.SliderMenu;
import utils.Data;
import utils.MyPreferences;

/** Job 10: the profile shows the stored details; personal, contact and residence edits are saved and shown. */
public class ProfileTest extends ScreenCase {

	/**
	 * The slide menu is opened first because the profile entry is found in it; the second call
	 * then waits for ProfileFrag in the big frame.
	 */
	void openProfile() throws Exception {
		open(R.id.ivMenu, R.id.slideInMenu, SliderMenu.class);
		open(R.id.profile, R.id.bigframe, ProfileFrag.class);
	}

	String text(int id) {
		return ((TextView) in(id)).getText().toString();
	}

	void type(int id, String text) {
		((TextView) in(id)).setText(text);
	}

	void submit(int id, String toast) throws Exception {
		in(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsAndEditsTheProfile() throws Exception {
		MyPreferences my = signedIn("profiler@mail.example", "Maple Court", 18.80, 73.90);
		// The user row is fetched once, before any edit. The assertions after the personal save
		// read from this same map.
		Map<String, Object> user = backend.store().one("users", "id", "" + my.getUSERID());
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		openProfile();
		assertEquals("profiler Test", text(R.id.etName));
		assertEquals("profiler@mail.example", text(R.id.etMail));
		assertEquals("Maple Court", text(R.id.tvBuildingName));
		assertEquals("A", text(R.id.etBlock));
		// The address joins area, city, state and country, with a line break before the state.
		assertEquals("Area 1, Pune, \nMH, India", text(R.id.etAddress));

		// Submitting the contact section with only phone and mail filled is refused with the
		// all-details toast. The phone and mail typed here still stay in their fields and are
		// saved later by the personal submit, as the asserts after it show.
		in(R.id.editContact).performClick();
		type(R.id.etPhone, "9876543210");
		type(R.id.etMail, "paula@mail.example");
		in(R.id.contactsubmit).performClick();
		assertEquals("Please enter all details...", ShadowToast.getTextOfLatestToast());

		in(R.id.editPersonal).performClick();
		type(R.id.etName, "Paula Field");
		// Female typed into the gender field is stored on the backend as the single letter F.
		type(R.id.gender, "Female");
		in(R.id.dob).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the field shows 1990-5-12 with
		// no zero padding.
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(R.id.dob).equals("1990-5-12"));
		submit(R.id.persionalsubmit, "Your profile was updated successfully...");
		assertEquals("Paula Field", user.get("userName"));
		assertEquals("paula@mail.example", user.get("email"));
		assertEquals("9876543210", user.get("mob_no"));
		assertEquals("1990-5-12", user.get("dob"));
		assertEquals("F", user.get("gender"));

		in(R.id.editApartment).performClick();
		type(R.id.etBlock, "C");
		type(R.id.etDoorNo, "304");
		submit(R.id.apartmentSubmit, "Your Apartment was updated successfully...");
		// The residence row in owners is looked up by the landlord id from preferences, not by
		// user or house id.
		Map<String, Object> home = backend.store().one("owners", "id", my.getLANDLORDID());
		assertEquals("C", home.get("block_name"));
		assertEquals("304", home.get("door_no"));

		// Reopening the profile through the menu must show every edit made above, gender as the
		// full word rather than the stored F.
		openProfile();
		assertEquals("Paula Field", text(R.id.etName));
		assertEquals("Female", text(R.id.gender));
		assertEquals("1990-5-12", text(R.id.dob));
		assertEquals("9876543210", text(R.id.etPhone));
		assertEquals("paula@mail.example", text(R.id.etMail));
		assertEquals("C", text(R.id.etBlock));
		assertEquals("304", text(R.id.etDoorNo));
	}

	@Test
	public void aFailedUpdateSavesNothingAndTurningTheDeviceCrashesNothing() throws Exception {
		MyPreferences my = signedIn("turner@mail.example", "Elm Court", 18.81, 73.91);
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		base = c.get();
		openProfile();
		in(R.id.editApartment).performClick();
		type(R.id.etDoorNo, "5");
		// This first successful save sets the stored door number to 5, the baseline that the
		// failed save is checked against.
		submit(R.id.apartmentSubmit, "Your Apartment was updated successfully...");
		String url = Data.BASE_URL;
		// Pointing the shared base URL elsewhere makes the next request fail, and the finally
		// block restores it so later steps reach the backend again.
		Data.BASE_URL = nowhere(); // the network is gone
		try {
			in(R.id.editApartment).performClick(); // locks the section again
			in(R.id.editApartment).performClick();
			type(R.id.etDoorNo, "6");
			in(R.id.apartmentSubmit).performClick();
			// There is no toast to wait for here, so the test waits for the dialog shown while the
			// request runs to close.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Data.BASE_URL = url;
		}
		// The failed save must leave the preference at the last saved value, 5, not the 6 that was
		// typed.
		assertEquals("5", my.getDOOR_NO());

		// the device turns while the update runs
		type(R.id.etDoorNo, "7");
		in(R.id.apartmentSubmit).performClick();
		// The running request's dialog is captured before recreate, since after the rebuild the
		// latest dialog may be another one; the wait checks that this one gets dismissed.
		Dialog running = ShadowDialog.getLatestDialog();
		base = c.recreate().get();
		waitFor(() -> !running.isShowing());

		// The profile is opened again on the rebuilt activity now held in base.
		openProfile();
		in(R.id.editPersonal).performClick();
		in(R.id.dob).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		c.recreate(); // the device turns: the open picker is rebuilt
		// Checking isShowing as well as the class skips a picker that exists but is not on screen.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1985, 0, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test has no assertion after this point; it passes once the rebuilt picker closes
		// through its positive button without anything being thrown.
		waitFor(() -> !picker.isShowing());
	}
}
