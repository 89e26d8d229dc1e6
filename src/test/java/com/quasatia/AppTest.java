package com.quasatia;

import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.Manifest.permission;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import backend.Backend;
import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

/** Runs the app under Robolectric against the replacement backend on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NoPlaceNames.class)
public abstract class AppTest {

	/** The forms geocode the typed place; Robolectric has no geocoding service (a call waits for its timeout), so: no match. */
	@Implements(Geocoder.class)
	public static class NoPlaceNames {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return new ArrayList<Address>();
		}
	}

	protected static Backend backend;

	@Before
	public void startBackend() throws Exception {
		if (backend == null)
			backend = Backend.start(new URL(Data.BASE_URL).getPort());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.ACCESS_FINE_LOCATION,
				permission.ACCESS_COARSE_LOCATION);
	}

	/** Posts a form (alternating names and values) to the backend as the app does; returns the reply. */
	public static String post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(Data.BASE_URL + path).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	/**
	 * A user signed up on the backend and signed in on this device, with the preferences SignIn leaves;
	 * with a home of that building name at lat/lng in Area 1, Pune when building is not null.
	 */
	public static MyPreferences signedIn(String email, String building, double lat, double lng) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String first = email.substring(0, email.indexOf('@'));
		post(Data.SIGN_UP, "userName", first + " Test", "firstName", first, "userEmail", email, "userPsswd", "secret1");
		MyPreferences prefs = new MyPreferences(app);
		if (building != null) {
			MyJsonParser.parseSignIn(post(Data.SIGN_IN, "userEmail", email, "userPsswd", "secret1"), app);
			post(Data.RATE1, "userId", "" + prefs.getUSERID(), "bldng_name", building, "cat", "Apartment", "sub_cat", "Flat",
					"street_name", "Main Street", "area", "Area 1", "city", "Pune", "state", "MH", "country", "India",
					"zip", "411001", "lat", "" + lat, "lng", "" + lng, "ownerName", first, "houseMobNo", "99",
					"doorNo", "1", "blockName", "A", "userType", "1");
		}
		if (MyJsonParser.parseSignIn(post(Data.SIGN_IN, "userEmail", email, "userPsswd", "secret1"), app) != 1)
			throw new AssertionError("sign-in failed");
		prefs.setMAILID(email);
		prefs.setPASSWORD("secret1");
		return prefs;
	}

	/** A loopback address where nothing listens: a request there fails at once. */
	public static String nowhere() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		return at(s);
	}

	/** A loopback server socket that takes the app's requests and answers none until the test does; accept waits 10 s at most. */
	public static ServerSocket holding() throws Exception {
		ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		s.setSoTimeout(10000);
		return s;
	}

	/** The address that points the app at this server socket. */
	public static String at(ServerSocket s) {
		return "http://127.0.0.1:" + s.getLocalPort() + "/";
	}

	/** Answers a request held by a server socket with this body. */
	public static void reply(Socket held, String body) throws Exception {
		held.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + body).getBytes("UTF-8"));
		held.shutdownOutput();
	}

	/** Takes the mobile network away and leaves Wi-Fi on, as on a Wi-Fi-only device; gives the mobile network back. */
	public static NetworkInfo wifiOnly() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return mobile;
	}

	/** Runs the step, then the AsyncTasks it started one at a time, each delivering its result before the next begins. */
	public static void inTurn(Callable<?> step) throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			step.call();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		for (Runnable r : held) {
			Thread t = new Thread(r);
			t.start();
			t.join();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
