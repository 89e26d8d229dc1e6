/*
 * Runs the sign-up screen. onCreate resets stored preferences, and only when a connection is found
 * does it wire the gender toggles, the sign-in link and the sign-up button, and start a GCM
 * registration if no id is stored. Pressing sign-up checks the form; SignUpTask then gathers form
 * and device details into the shared parameters list, posts them through postData on a worker
 * thread, and passes the reply text to MyJsonParser. The gender flags, gcmId and responseText are
 * fields shared by the listeners, the receiver and both tasks, and a parser result of 1 opens
 * BaseActivity and closes this screen.
 */
package com.quasatia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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

import utils.AlertDialogManager;
import utils.ConnectionDetector;
import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class MainActivity extends Activity {
	String regid = "";
	GoogleCloudMessaging gcm;
	ImageView maleIv, squirelogo;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	Button btsignUp;
	EditText etFname, etLName, etEmail, etPassword, etRePassword;
	LinearLayout llFemale, llMale, llSignUp, llAlready;
	ImageView fimage, mimage;
	TextView ftv, mtv, tvsignin;
	/**
	 * Set by the two gender toggles, which always leave them opposite; both stay false until one
	 * is tapped, and the sign-up handler then sends F.
	 */
	boolean female = false, male = false;
	ArrayAdapter<String> adapter;
	/**
	 * Registration id sent as userParseID. It is read from GCMRegistrar in onCreate, reread by the
	 * receiver and overwritten by RegGCM when that finishes, so it can still be empty when sign-up
	 * is pressed early.
	 */
	String gcmId = "", sex;
	Calendar myCalendar;
	String hash;
	String deviceId, manufacture, model, imei, country;
	String parseid;
	HttpResponse response;
	Vibrator myVib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		etFname = (EditText) findViewById(R.id.etFName);
		etLName = (EditText) findViewById(R.id.etLName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etRePassword = (EditText) findViewById(R.id.etRePassword);

		squirelogo = (ImageView) findViewById(R.id.squirelogo);
		squirelogo.setImageResource(R.drawable.squirelogo);

		llFemale = (LinearLayout) findViewById(R.id.llFemale);
		llMale = (LinearLayout) findViewById(R.id.llMale);
		llSignUp = (LinearLayout) findViewById(R.id.llSignUp);
		llAlready = (LinearLayout) findViewById(R.id.llAlready);

		tvsignin = (TextView) findViewById(R.id.tvsignin);

		ivSignUp = (ImageView) findViewById(R.id.ivSignup);

		maleIv = (ImageView) findViewById(R.id.male);
		maleIv.setImageResource(R.drawable.user);

		mtv = (TextView) findViewById(R.id.mtv);
		ftv = (TextView) findViewById(R.id.ftv);

		mimage = (ImageView) findViewById(R.id.mimage);
		fimage = (ImageView) findViewById(R.id.fimage);
		Log.e("LOGGER", "HEIGHT = " + tvsignin.getHeight());
		myCalendar = Calendar.getInstance();
		cd = new ConnectionDetector(getApplicationContext());

		// Runs the preferences reset on every creation, before any listener can write new sign-up
		// values.
		new MyPreferences(getApplicationContext()).ClearPreferences();

		// Offline, only the alert appears: no listener is attached, no registration starts and the
		// receiver is never registered, which is why onDestroy wraps unregisterReceiver in a try.
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(MainActivity.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);

		} else {
			llFemale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					female = true;
					male = false;

					mtv.setTextColor(Color.BLACK);
					ftv.setTextColor(Color.WHITE);
					fimage.setImageResource(R.drawable.female_over);
					mimage.setImageResource(R.drawable.male);
					{
						// setBackground exists only from API 16, so older releases take the
						// setBackgroundDrawable branch.
						if (android.os.Build.VERSION.SDK_INT < 16) {
							llFemale.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.sexselected));
							llMale.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.unselected));

						} else {
							llFemale.setBackground(getResources().getDrawable(
									R.drawable.sexselected));
							llMale.setBackground(getResources().getDrawable(
									R.drawable.unselected));
						}
					}
				}
			});
			llAlready.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Finishing here keeps the back button from returning to the sign-up form
					// after switching to SignIn.
					startActivity(new Intent(MainActivity.this, SignIn.class));
					finish();
				}
			});

			llMale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					male = true;
					female = false;
					ftv.setTextColor(Color.BLACK);
					mtv.setTextColor(Color.WHITE);
					fimage.setImageResource(R.drawable.female);
					mimage.setImageResource(R.drawable.male_over);
					if (android.os.Build.VERSION.SDK_INT < 16) {
						llMale.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.sexselected));
						llFemale.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.unselected));
					} else {
						llMale.setBackground(getResources().getDrawable(
								R.drawable.sexselected));
						llFemale.setBackground(getResources().getDrawable(
								R.drawable.unselected));
					}
				}
			});

			// Both checks throw if the device or the manifest cannot use GCM, so they run before
			// the receiver is registered and before any id is read.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);

			// Paired with unregisterReceiver in onDestroy; a matching broadcast only makes it
			// reread the registration id.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.androidhive.pushnotifications.DISPLAY_MESSAGE"));
			Log.e("LOGGER", " test devuser  " + gcmId);

			gcmId = GCMRegistrar.getRegistrationId(MainActivity.this);

			Log.e("LOGGER", " test devuser  " + gcmId);
			// RegGCM runs only when no id is stored; its result arrives later, so the log line
			// just after still shows the old value.
			if (TextUtils.isEmpty(gcmId)) {
				new RegGCM().execute();
			}
			Log.e("LOGGER", " test devuser  " + gcmId);
			myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			llSignUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myVib.vibrate(60);
					// Last name and retyped password are not required here; an empty retype simply
					// fails the match check below.
					if (TextUtils.isEmpty(etFname.getText())
							|| TextUtils.isEmpty(etEmail.getText())
							|| TextUtils.isEmpty(etPassword.getText())) {
						Toast.makeText(MainActivity.this,
								"Please enter all mandatory fields",
								Toast.LENGTH_LONG).show();
					} else if (etPassword.getText().toString().length() > 3) {
						if (etPassword
								.getText()
								.toString()
								.equalsIgnoreCase(
										etRePassword.getText().toString())) {

							// Any state other than male, including no toggle tapped, is sent as F.
							if (male) {
								sex = "M";
							} else {

								sex = "F";

							}

							new MyPreferences(MainActivity.this)
									.setFIRST_NAME(etFname.getText().toString());
							new SignUpTask().execute();
						} else {

							Toast.makeText(MainActivity.this,
									"Password does not match",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(
								MainActivity.this,
								"Password length should be more than three characters ",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// When the offline branch skipped registration, unregisterReceiver throws; the catch logs
		// it, and GCMRegistrar.onDestroy is then skipped as well.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Wakes the device and rereads the stored registration id so a later sign-up sends the
			// newest value; the message itself is only logged.
			String newMessage = intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			gcmId = GCMRegistrar.getRegistrationId(MainActivity.this);
			Log.e("LOGGER", gcmId + " MESSAGE = " + newMessage);
		}
	};
	AsyncTask<Void, Void, Void> mRegisterTask;
	ImageView ivSignUp;
	/**
	 * Form fields filled by SignUpTask and encoded by postData; each sign-up empties the list
	 * first, so repeated taps never pile up duplicate pairs.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	/**
	 * Work is split by thread: onPreExecute reads the views and system services on the UI thread,
	 * doInBackground only makes the request and reads the body, and onPostExecute picks the next
	 * screen.
	 */
	private class SignUpTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(MainActivity.this, "Signing Up",
					"Signing You Up", true);
			// Passing the list to its own removeAll empties it.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			deviceId = Secure.getString(getContentResolver(),
					Secure.ANDROID_ID);
			manufacture = Build.MANUFACTURER;
			model = Build.MODEL;

			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			imei = telephonyManager.getDeviceId();
			country = Locale.getDefault().getCountry();

			Log.e("LOGGER", "userMobNo= " + "NA");
			Log.e("LOGGER", "userDoB= " + "1900-01-01");
			Log.e("LOGGER", "userGender = " + sex);
			Log.e("LOGGER", "manufacture = " + manufacture);
			Log.e("LOGGER", "model = " + model);
			Log.e("LOGGER",
					"userCountry = " + telephonyManager.getNetworkCountryIso());
			// First and last name are joined by one space, so "Ann" and "Lee" give "Ann Lee", and
			// an empty last name leaves a trailing space.
			parameters.add(new BasicNameValuePair("userName", etFname.getText().toString()
					+ " " + etLName.getText().toString()));
			parameters.add(new BasicNameValuePair("userMobNo", "NA"));
			parameters.add(new BasicNameValuePair("userEmail", etEmail
					.getText().toString()));
			parameters.add(new BasicNameValuePair("userDoB", "1900-01-01"));
			parameters.add(new BasicNameValuePair("userGender", sex));
			parameters.add(new BasicNameValuePair("userPsswd", etPassword
					.getText().toString()));
			parameters.add(new BasicNameValuePair("userDevId", deviceId));
			parameters.add(new BasicNameValuePair("userManuf", manufacture));
			parameters.add(new BasicNameValuePair("userModel", model));
			parameters.add(new BasicNameValuePair("userOS", "and"));
			parameters.add(new BasicNameValuePair("userIMEI", imei));
			parameters.add(new BasicNameValuePair("userCountry", country + ""));
			// Whatever gcmId holds at this moment is sent, empty if RegGCM has not finished yet.
			parameters.add(new BasicNameValuePair("userParseID", gcmId));
			parameters.add(new BasicNameValuePair("userHash", country));
			parameters.add(new BasicNameValuePair("firstName", etFname.getText()
					.toString()));
			parameters.add(new BasicNameValuePair("userFb", "NA"));
			parameters.add(new BasicNameValuePair("userGm", "NA"));
			parameters.add(new BasicNameValuePair("userSoc", "NA"));

			// These values are stored before the request, so they remain even when the sign-up
			// fails.
			new MyPreferences(getApplicationContext())
					.setDEVICE_ID(deviceId);
			new MyPreferences(getApplicationContext()).setIMEI(imei);
			new MyPreferences(getApplicationContext()).setGCMID(gcmId);
			new MyPreferences(getApplicationContext())
					.setMANUFACTURE(manufacture);
			new MyPreferences(getApplicationContext()).setMODEL(model);
			new MyPreferences(getApplicationContext()).setMAILID(etEmail
					.getText().toString());
			new MyPreferences(getApplicationContext()).setPASSWORD(etPassword
					.getText().toString());
			new MyPreferences(getApplicationContext()).setPHONE(" ");

			Log.e("LOGGER", telephonyManager.getNetworkCountryIso() + " "
					+ manufacture + " " + model + " " + country);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// postData returns null on any protocol or I/O error, which leaves responseText
			// unchanged, empty on a first attempt.
			response = postData();
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {

				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progDailog.dismiss();

			// Saved whatever the outcome; the username is the same space-joined name sent as
			// userName.
			new MyPreferences(MainActivity.this).setDEVICE_ID(deviceId);
			new MyPreferences(MainActivity.this).setUSERNAME(etFname.getText().toString()+" "+etLName.getText().toString());
			Log.e("LOGGER","MESSAGE test= "+responseText);
			// Only a parser result of 1 counts as success; any other value shows the retry toast
			// and keeps the form open for another attempt.
			if (MyJsonParser.parseSignup(responseText,MainActivity.this)==1) {
				new MyPreferences(MainActivity.this).setNOTIFICATION(true);
				new MyPreferences(MainActivity.this).setNOTIFICATION_SOUND(true);
				Toast.makeText(MainActivity.this,
						"Your Account Created Successfully...",
						Toast.LENGTH_LONG).show();
				Intent i = new Intent(MainActivity.this, BaseActivity.class);
				startActivity(i);
				finish();
				
			}  else {
				Toast.makeText(
						getApplicationContext(),
						"Accout not created, Please try again....",
						Toast.LENGTH_LONG).show();
			}
		}

	};
	String responseText = new String();

	/**
	 * Blocks until the server answers, so it is only called from SignUpTask's worker thread. It
	 * posts parameters as a URL-encoded form to Data.BASE_URL followed by Data.SIGN_UP and returns
	 * null when encoding or the request fails.
	 */
	public HttpResponse postData() {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SIGN_UP);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Holds a progress dialog open while register runs off the UI thread, then copies the id into
	 * gcmId on the UI thread.
	 */
	private class RegGCM extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(MainActivity.this, "Please Wait",
					"Preparing our form", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String msg = "";

			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
				}

				String SENDER_ID = "YOUR_GCM_SENDER_ID";
				// register blocks until an id comes back; on IOException regid keeps its previous
				// value, so a failure on the first attempt later sets gcmId to empty.
				regid = gcm.register(SENDER_ID);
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
			gcmId = regid;
		}
	}
}
