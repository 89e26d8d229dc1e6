package com.quasatia;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import utils.Data;
import utils.MyPreferences;

/** Hands push messages to GCMIntentService as the GCM host does; shared by the push tests. */
public abstract class PushCase extends AppTest {

	protected static final String STAMP = "2026-01-05 10:00:00";
	protected Application app;
	protected MyPreferences my;

	@Before
	public void noScreenOpen() {
		app = RuntimeEnvironment.getApplication();
		// the host's media player plays the app's alert sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = null;
		}
	}

	/** A RECEIVE intent with these extras (keys and values in turn), handled by a new service until it stops itself. */
	protected void push(String... kv) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < kv.length; i += 2)
			intent.putExtra(kv[i], kv[i + 1]);
		final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		waitFor(() -> true);
	}

	/** Another user signed up on the backend, living in house hid unless it is null; returns the user id. */
	protected static String user(String email, String first, String hid) throws Exception {
		String uid = "" + api(Data.SIGN_UP, "userName", first + " Test", "firstName", first, "userEmail", email,
				"userPsswd", "pw1").getLong("userid");
		if (hid != null)
			api("data/add_owner/", "userId", uid, "houseId", hid, "doorNo", "9", "blockName", "B");
		return uid;
	}

	protected static JSONObject api(String path, String... kv) throws Exception {
		return new JSONObject(post(path, kv));
	}

	/** The notification the app shows (they all use id 1), or null. */
	protected Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1);
	}

	protected void clearNotifications() {
		((NotificationManager) app.getSystemService(NotificationManager.class)).cancelAll();
	}

	/** BaseActivity started by what a tap on the notification sends. */
	protected ActivityController<BaseActivity> tap(Notification n) {
		return Robolectric.buildActivity(BaseActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
	}

	/** The chat head the push service started, running. */
	protected ChatHeadService chatHead() {
		Intent started = shadowOf(app).getNextStartedService();
		if (!ChatHeadService.class.getName().equals(started.getComponent().getClassName()))
			throw new AssertionError("started " + started);
		return Robolectric.buildService(ChatHeadService.class, started).create().startCommand(0, 1).get();
	}

	/** The screen BaseActivity shows in its big frame, once it is of that class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T screen(final BaseActivity base, final Class<T> type) throws Exception {
		waitFor(() -> type.isInstance(base.getSupportFragmentManager().findFragmentById(R.id.bigframe)));
		return (T) base.getSupportFragmentManager().findFragmentById(R.id.bigframe);
	}

	protected static void assertShows(View v, String text) {
		if (!shown(v).contains(text))
			throw new AssertionError("\"" + text + "\" not in " + shown(v));
	}

	/** Every text the view shows, list rows included. */
	protected static String shown(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ListView && ((ListView) v).getAdapter() != null)
			for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++)
				b.append(shown(((ListView) v).getAdapter().getView(i, null, (ListView) v)));
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(shown(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
