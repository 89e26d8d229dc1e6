/*
 * Checks the push side of the app through the GCMRegistrar library and GCMIntentService, together
 * with what BaseActivity starts for a signed-in user without a home. handle runs one intent
 * through a freshly built service and waits until the service stops itself. This means the
 * service's backend call has finished before the assertions read the store. The second test also
 * follows the repeating alarm to the receiver that logs under the TIMER tag.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

/** Push registration told to the backend, the first-run walkthrough and the 15-minute alarm. */
public class RegistrationTest extends PushCase {

	/**
	 * Checks first that the intent really targets GCMIntentService. It then creates the service,
	 * starts it with start id 1, and waits until it has called stopSelf.
	 */
	private void handle(Intent intent) throws Exception {
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void unregistrationWithdrawsTheDeviceFromTheBackend() throws Exception {
		my = signedIn("reg@push.example", null, 0, 0);
		// Registering leaves a started-service intent on the application, and handle then runs it
		// through the service.
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		handle(shadowOf(app).getNextStartedService());
		String regId = GCMRegistrar.getRegistrationId(app);
		// The backend's device row for the new registration id must carry this user's id as a
		// string.
		assertEquals("" + my.getUSERID(), backend.store().one("devices", "regId", regId).get("uid"));

		// Builds the REGISTRATION intent with the "unregistered" extra directly, aimed at the
		// service class, as the GCM library would deliver it.
		Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "1")
				.setClass(app, GCMIntentService.class);
		handle(unregistered);
		// Unregistering must delete the device row and clear the library's registered-on-server
		// flag.
		assertEquals(0, backend.store().find("devices", "regId", regId).size());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void firstRunShowsTheWalkthroughAndTheAlarmReachesItsReceiverEveryQuarterHour() throws Exception {
		my = signedIn("first@push.example", null, 0, 0);
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Intent next = shadowOf(base).getNextStartedActivity(); // a user without a home
		assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.INVISIBLE, base.findViewById(R.id.llAptNameTop).getVisibility()); // no empty name strip
		WalkthroughActivity walk = Robolectric.buildActivity(WalkthroughActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, walk.findViewById(R.id.tvWalkthroughText).getVisibility());
		walk.findViewById(R.id.btnStart).performClick();
		assertTrue(walk.isFinishing());

		// The next scheduled alarm must repeat every 15 * 60 * 1000 = 900000 ms. Sending its
		// PendingIntent fires it at once, without waiting for the interval.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		alarm.operation.send();
		waitFor(() -> !ShadowLog.getLogsForTag("TIMER").isEmpty());
		// The receiver's first message under the TIMER tag must be "running".
		assertEquals("running", ShadowLog.getLogsForTag("TIMER").get(0).msg);
	}
}
