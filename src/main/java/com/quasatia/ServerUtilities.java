/*
 * Reports the device's push registration id to SERVER_URL as a form POST and records in
 * GCMRegistrar whether the server knows the device. register and unregister both go through post,
 * which adds the user id and device details stored in MyPreferences. post returns true once the
 * server answers with a success status. The call blocks until the server answers or the request
 * fails.
 */
package com.quasatia;

import static com.quasatia.CommonUtilities.SERVER_URL;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import utils.MyPreferences;

/**
 * Tells the app's server about the device's push registration id. Runs off the UI thread.
 */
public final class ServerUtilities {

	/**
	 * Sends action "register" with the regId to SERVER_URL; on success the device counts as
	 * registered on the server.
	 */
	public static void register(final Context context, final String regId) {
		Log.e("LOGGER", "registering device (regId = " + regId + ")");
		// Only a successful post sets the registered flag and shows the message; on failure both
		// are skipped.
		if (post(context, "register", regId)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context,
					"Your device registered with the server");
		}
	}

	/**
	 * Sends action "unregister" with the regId to SERVER_URL. The device no longer counts as
	 * registered on the server.
	 */
	public static void unregister(final Context context, final String regId) {
		Log.e("LOGGER", "unregistering device (regId = " + regId + ")");
		// The result is ignored, so the flag is cleared even when the server was not reached.
		post(context, "unregister", regId);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static boolean post(Context context, String action, String regId) {
		MyPreferences myf = new MyPreferences(context);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("action", action));
		parameters.add(new BasicNameValuePair("regId", regId));
		parameters.add(new BasicNameValuePair("userId", "" + myf.getUSERID()));
		parameters.add(new BasicNameValuePair("userIMEI", myf.getIMEI()));
		parameters.add(new BasicNameValuePair("userDevId", myf.getDEVICE_ID()));
		parameters.add(new BasicNameValuePair("userManuf", myf.getMANUFACTURE()));
		parameters.add(new BasicNameValuePair("userModel", myf.getMODEL()));
		parameters.add(new BasicNameValuePair("userOS", "and"));
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVER_URL);
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws an IOException subclass for a status of 300 or more,
			// which the catch turns into false. Any other answer counts as success whatever its
			// body says.
			String response = httpclient.execute(httppost, responseHandler);
			Log.e("LOGGER", action + " response = " + response);
			return true;
		} catch (IOException e) {
			Log.e("LOGGER", "Failed to " + action + " on server: " + e);
			return false;
		}
	}
}
