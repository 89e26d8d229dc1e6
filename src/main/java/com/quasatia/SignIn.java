/*
 * Runs the sign-in screen. On creation it sets up the local database tables, saves device
 * identifiers to preferences and, when a network is available, branches on the stored login
 * status: it signs in again with saved credentials, obtains a push registration id, or only
 * restores saved values. Sign-in and password reset both run as background tasks. Each fills the
 * shared parameters list in onPreExecute, posts it as a form on the worker thread, and leaves the
 * body in responseText for onPostExecute to parse.
 */
package com.quasatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import database.DBOperation;
import database.DBOperationNotice;
import database.DBOperationOTO;
import database.DBOperationOneToGroup;
import database.DBOperationZipChat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class SignIn extends Activity {
	EditText etEmail, etPassword;
	Button btSignIn;
	TextView signup, tvForgot, tvsignin;
	ImageView ivSignin;
	HttpResponse response;
	/**
	 * Holds the server-registration task while it runs. Its onPostExecute sets it back to null,
	 * and onDestroy cancels it if it is still set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	LinearLayout llSignIn, llSignUp;
	String mailid, password, parseid, gcm, deviceId, imei, manufacture, model, country, hash, phoneNo;
	MyPreferences mypre;
	/**
	 * The push registration id, sent as userParseID. It starts empty and is filled from
	 * preferences, GCMRegistrar, the broadcast receiver or RegGCM, depending on which onCreate
	 * branch ran.
	 */
	String gcmId = "", responseText = new String();
	boolean login = false;
	GoogleCloudMessaging gcms;
	String regid = "";
	DBOperationZipChat dbOperationZipChat;
	DBOperation dbOperation;
	DBOperationOTO dbOperationOTO;
	DBOperationNotice dbOperationNotice;
	DBOperationOneToGroup dbOperationOTG;
	ImageView squirelogo;

	/**
	 * Registered only on the login-status-0 branch. On each broadcast it takes a wake lock and
	 * refreshes gcmId from GCMRegistrar, so a later SignInTask sends the newest id.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras()
					.getString("message");
			WakeLocker.acquire(getApplicationContext());
			gcmId = GCMRegistrar.getRegistrationId(SignIn.this);
			Log.e("LOGGER", gcmId + " MESSAGE = " + newMessage);
		}
	};
	/**
	 * Form fields for the next POST. SignInTask and Forgot each empty and refill it in
	 * onPreExecute, and postData or postForgot read it on the worker thread.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signin);

		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		squirelogo = (ImageView) findViewById(R.id.squirelogo);
		squirelogo.setImageResource(R.drawable.squirelogo);
		signup = (TextView) findViewById(R.id.signup);

		mypre = new MyPreferences(SignIn.this);
		dbOperationZipChat = new DBOperationZipChat(this);
		dbOperation = new DBOperation(this);
		dbOperationNotice = new DBOperationNotice(this);
		dbOperationOTG = new DBOperationOneToGroup(SignIn.this);
		// Stops ChatHeadService every time this screen is created.
		stopService(new Intent(SignIn.this, ChatHeadService.class));

		// The tables are set up on every creation, before any sign-in request can be sent.
		dbOperationZipChat.createAndInitializeTables();
		dbOperation.createAndInitializeTables();
		dbOperationNotice.createAndInitializeTables();
		dbOperationOTG.createAndInitializeTables();
		dbOperationOTO = new DBOperationOTO(SignIn.this);
		dbOperationOTO.createAndInitializeTables();

		llSignIn = (LinearLayout) findViewById(R.id.llSignIn);
		llSignUp = (LinearLayout) findViewById(R.id.llSignUp);
		tvForgot = (TextView) findViewById(R.id.tvForgot);
		tvsignin = (TextView) findViewById(R.id.tvsignin);
		ivSignin = (ImageView) findViewById(R.id.ivSignin);

		// The identifiers are read fresh and saved to preferences on every launch. The status 1
		// and 2 branches below then read them back from those preferences.
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		manufacture = Build.MANUFACTURER;
		model = Build.MODEL;
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();

		mypre.setDEVICE_ID(deviceId);
		mypre.setIMEI(imei);
		mypre.setMANUFACTURE(manufacture);
		mypre.setMODEL(model);

		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connec.getActiveNetworkInfo();
		// Status 1 re-sends the saved credentials at once. Status 0 prepares a push registration
		// id for a manual sign-in. Status 2 only restores saved values for a later manual sign-in.
		// Any other status does nothing here.
		if (net != null && net.isConnectedOrConnecting()) {
			if ((new MyPreferences(getApplicationContext()).getLoginstatus() == 1)) {
				login = true;
				mailid = mypre.getMAILID();
				password = mypre.getPASSWORD();
				gcmId = mypre.getGCMID();
				deviceId = mypre.getDEVICE_ID();
				imei = mypre.getIMEI();
				manufacture = mypre.getMANUFACTURE();
				model = mypre.getMODEL();

				// Signs in without any user input, using the values just restored from
				// preferences.
				new SignInTask().execute();
			} else if ((new MyPreferences(getApplicationContext())
					.getLoginstatus() == 0)) {
				login = false;
				GCMRegistrar.checkDevice(SignIn.this);
				GCMRegistrar.checkManifest(SignIn.this);
				registerReceiver(mHandleMessageReceiver, new IntentFilter(
						"com.androidhive.pushnotifications.DISPLAY_MESSAGE"));
				gcmId = GCMRegistrar.getRegistrationId(SignIn.this);
				Log.e("LOGGER", "---------------------  " + gcmId);
				// When GCMRegistrar has no stored id, it requests one. If the id is still empty
				// right after that request, RegGCM registers directly and copies regid into gcmId
				// when it finishes.
				if (gcmId.equals("")) {
					// Automatically registers application on startup.
					GCMRegistrar.register(SignIn.this, "YOUR_GCM_SENDER_ID");

					// Fall back to a direct GCM registration if no token is available yet.
					if (TextUtils.isEmpty(GCMRegistrar.getRegistrationId(this))) {
					    new RegGCM().execute();
					}
				} else {
					final Context context = SignIn.this;
					// With an id already present, it is sent to the app's server on a background
					// thread, unless GCMRegistrar already marks it as registered there.
					if (!GCMRegistrar.isRegisteredOnServer(SignIn.this)) {
						mRegisterTask = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {

								ServerUtilities.register(context, gcmId);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								mRegisterTask = null;
							}

						};
						// execute AsyncTask
						mRegisterTask.execute(null, null, null);
					}
				}
			} else if (mypre.getLoginstatus() == 2) {
				gcmId = mypre.getGCMID();
				deviceId = mypre.getDEVICE_ID();
				imei = mypre.getIMEI();
				manufacture = mypre.getMANUFACTURE();
				model = mypre.getMODEL();
				mailid = mypre.getMAILID();
				password = mypre.getPASSWORD();
			}
		} else if (net == null || net.getState() == NetworkInfo.State.DISCONNECTED) {
			buildAlertMessageNoInternet();
		}

		tvForgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset request needs the address typed in the email field, since Forgot posts
				// that field's text.
				if (TextUtils.isEmpty(etEmail.getText().toString())) {
					Toast.makeText(SignIn.this, "Please enter your registered email above", Toast.LENGTH_LONG).show();
				} else {
					new Forgot().execute();
				}
			}
		});

		llSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(SignIn.this, MainActivity.class);
				startActivity(i);
				finish();

			}
		});

		llSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only email and password come from the form. The device fields and gcmId keep
				// whatever onCreate or the registration tasks set.
				mailid = etEmail.getText().toString();
				password = etPassword.getText().toString();

				new SignInTask().execute();

			}
		});

		// Clears the stored topic and notice values on each creation of this screen.
		new MyPreferences(this).setTopicIdRecieved("");
		new MyPreferences(this).setNoticeRecieved("");
	}

	@Override
	protected void onDestroy() {
		// Stops a server registration that is still running when the screen is destroyed.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// The receiver is registered only on the status-0 branch. On other branches
		// unregisterReceiver throws, the empty catch swallows it, and GCMRegistrar.onDestroy is
		// then skipped.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * The dialog cannot be dismissed with Back. Its OK button opens the system settings screen so
	 * the user can turn on a connection.
	 */
	private void buildAlertMessageNoInternet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
		builder.setMessage(
				"Internet Connection not Available on Your Phone, Please Enable it and Open Again")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						startActivity(new Intent(
								android.provider.Settings.ACTION_SETTINGS));
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posts the current parameters as a URL-encoded form to Data.BASE_URL + Data.SIGN_IN and
	 * returns the raw response. Any protocol or I/O failure is swallowed and returns null, which
	 * SignInTask logs. It is called only from SignInTask.doInBackground, off the main thread.
	 */
	public HttpResponse postData() {
		// Create a new HttpClient and Post Header
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost;

		httppost = new HttpPost(Data.BASE_URL + Data.SIGN_IN);

		try {
			// Add your data

			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;

	}

	public void signIn(View v) {

	}

	/**
	 * Shows a blocking progress dialog, posts the credentials and device details, then routes on
	 * the parsed result: success opens BaseActivity, and every outcome dismisses the dialog.
	 */
	private class SignInTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progDailog = ProgressDialog.show(SignIn.this, "Signing In",
					"Signing You In", true);
			// Removing every element the list contains from itself empties it, so fields left from
			// an earlier request are not sent again.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "CHECK +++++++++++++++++++++++++++" + mailid + " - "
					+ imei + " - " + gcmId + " - "
					+ deviceId + " - " + manufacture + " - " + model);

			parameters.add(new BasicNameValuePair("userEmail", mailid));
			parameters.add(new BasicNameValuePair("userPsswd", password));
			parameters.add(new BasicNameValuePair("userIMEI", imei));
			parameters.add(new BasicNameValuePair("userParseID", gcmId));
			parameters.add(new BasicNameValuePair("userDevId", deviceId));
			parameters.add(new BasicNameValuePair("userManuf", manufacture));
			parameters.add(new BasicNameValuePair("userModel", model));
			parameters.add(new BasicNameValuePair("userOS", "and"));

			// Email and password are saved before the server answers, so they stay stored whether
			// or not the sign-in succeeds.
			mypre.setMAILID(mailid);
			mypre.setPASSWORD(password);

		}

		@Override
		protected Void doInBackground(Void... params) {
			new MyPreferences(getApplicationContext());
			response = postData();
			// On a null response responseText is not updated, so it keeps the body from the last
			// request, or its initial empty value.
			if (response == null) {
 
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			Log.e("LOGGER", "SignIn Jordan = " + responseText);
			// A result of 1 means success, 0 is reported as wrong credentials, and any other value
			// as an unreachable server. The 0 check parses responseText a second time.
			if (MyJsonParser.parseSignIn(responseText, SignIn.this) == 1) {
				Log.e("LOGGER", "SUCCESSFUL");
				
				Toast.makeText(SignIn.this, "Logged In Successfully...",
						Toast.LENGTH_LONG).show();
				// Stores the id that was actually sent, so the status-1 branch can send it again
				// on the next launch.
				mypre.setGCMID(gcmId);
				mypre = new MyPreferences(SignIn.this);
				Intent i = new Intent(SignIn.this, BaseActivity.class);
				startActivity(i);
				finish();
				progDailog.dismiss();
			} else if (MyJsonParser.parseSignIn(responseText, SignIn.this) == 0) {
				progDailog.dismiss();
				Toast.makeText(SignIn.this,
						"Please enter correct Email and Password",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SignIn.this, "Could not contact our servers. Please try again later.", Toast.LENGTH_LONG).show();
				progDailog.dismiss();
			}

		}
	}
	
	/**
	 * Registers directly with GoogleCloudMessaging behind a blocking dialog. The
	 * GoogleCloudMessaging instance is created once and reused on later runs.
	 */
	private class RegGCM extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
         	progDailog = ProgressDialog.show(SignIn.this, "Please Wait", "Preparing our form", true);
  		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String msg = "";
             try {
				if (gcms == null) {
					gcms = GoogleCloudMessaging.getInstance(SignIn.this);
				}
				regid = gcms.register("YOUR_GCM_SENDER_ID");
				msg = "Device registered, registration id=" + regid;

			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
             return null;

		}

		@Override
		protected void onPostExecute(Void msg) {
			progDailog.dismiss();
			Log.e("LOGGER", "gcm = " + regid);
			// Copied on the main thread, so a sign-in started after this point sends the new id.
			gcmId = regid;
		}
	}

	/**
	 * Posts the address from the email field to the password-reset endpoint and shows the server's
	 * message as a toast.
	 */
	private class Forgot extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progDailog = ProgressDialog.show(SignIn.this, "Emailing",
					"Emailing you the instructions to reset password." , true);
			parameters.removeAll(parameters);

			parameters.add(new BasicNameValuePair("userEmail", etEmail.getText().toString()));

		}

		@Override
		protected Void doInBackground(Void... params) {
			response = postForgot();
			if (response != null) {
  				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) { 
					e.printStackTrace();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progDailog.dismiss();
			Log.e("LOGGER", "Forgot password ---  " + responseText);
   	        JSONObject jobb;
			try {
				// Expects a JSON object with a message key. Any other body, including a stale or
				// empty responseText left by a null response, shows the generic failure toast.
				jobb = new JSONObject(responseText);
				Toast.makeText(SignIn.this, jobb.getString("message"), Toast.LENGTH_LONG).show();
			} catch (JSONException e) { 
				Toast.makeText(SignIn.this, "Something Went Wrong. Please try again later.", Toast.LENGTH_LONG).show();

			}
			
		}

  
	}

	/**
	 * Same flow as postData, but posts to Data.BASE_URL + Data.FORGOTPASS. A failure is swallowed
	 * and returns null, and Forgot then leaves responseText unchanged.
	 */
	public HttpResponse postForgot() {
		// Create a new HttpClient and Post Header
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost;

		httppost = new HttpPost(Data.BASE_URL + Data.FORGOTPASS);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;

	}
}
