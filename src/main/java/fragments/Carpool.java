/*
 * Lets the user enter a destination (place, area, city, state, country) and searches a server for
 * carpool matches near a point picked on the host activity's map. On creation it reads the map
 * camera target and runs GetCity, which posts those coordinates with stored device identifiers and
 * fills city, state and country from the reply; any message to the static handler repeats that
 * lookup. Each change to the area field geocodes area, city and country in GetLatLngFromAdd2 and
 * recentres the map on the first result. Tapping llll turns the marker image's screen position
 * into lat/lng, checks the fields, arms a 30-second timeout and runs AddCarpoolAsync. That task
 * posts the form; a reply the parser accepts with 1 opens the carpool list, and anything else
 * opens the dashboard.
 */
package fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.io.IOException;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONObject;

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class Carpool extends Fragment {
	View myFragmentView;
	EditText office, country, city, area, state;
	LinearLayout llll;
	ToggleButton tgmap;
	/**
	 * Request body of AddCarpoolAsync (GetCity has its own). The task clears and refills it in
	 * onPreExecute, which runs on the UI thread before doInBackground posts it.
	 */
	List<NameValuePair> parameters = new ArrayList<>();
	/**
	 * Body of the last search reply (GetCity has its own). A failed search leaves the previous
	 * text in place, and the next onPostExecute parses that text.
	 */
	String  responseText = new String();
	/**
	 * Written by the doInBackground of both AddCarpoolAsync and GetCity, and read in that same
	 * method right after the call.
	 */
	HttpResponse response;
	MyPreferences myf;
	String imei, manufacture, model, deviceId;
	ProgressDialog progDailog;
	/**
	 * Map camera target; GetCity.onPreExecute refreshes it and sends it as lat/lng for the city
	 * lookup.
	 */
	double latitude, longitude;
	String userIMEI;
	String userParseID;
	String userDevId;
	String userManuf;
	String userModel;
	AddCarpoolAsync carpollAsync;
	Point centerPoint;
	/**
	 * Set true in AddCarpoolAsync.onPreExecute and set false again only when the reply parses to
	 * 1, so while it stays true, later taps start a search without arming another timeout.
	 */
	boolean carpoolRunning = false;
	/**
	 * Marker position written by getLatLong. The click handler calls getLatLong before starting
	 * AddCarpoolAsync, so onPreExecute sends the current marker point.
	 */
	Double lat, lng;
	String ctry, parseid;
	String hash;
	LatLng centerFromPoint;
	GoogleMap googlemap;
	String gcmId = "";
	ImageView ivMark;
	String searchedAddress = "";
	/**
	 * Geocoding query rebuilt on each area edit; GetLatLngFromAdd2 reads it on its background
	 * thread.
	 */
	String addressSelected = "";
	/**
	 * Geocoder results; an IOException leaves the previous list in place.
	 */
	List<Address> addresses;
	/**
	 * Reset to empty in doInBackground, then appended to in onPostExecute.
	 */
	String dropAddress = "";
	double droplat = 0.0;
	double droplng = 0.0;
	/**
	 * Static, and replaced on each onCreateView; it ignores the message content and starts a fresh
	 * GetCity for every message.
	 */
	public static Handler handler;

	/**
	 * Needs a BaseActivity host whose googleMap already has a camera position, because the first
	 * lookup is sent with that target.
	 */
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.carpool, container, false);
		office = (EditText) myFragmentView.findViewById(R.id.societyname);
		country = (EditText) myFragmentView.findViewById(R.id.country);
		area = (EditText) myFragmentView.findViewById(R.id.area);
		state = (EditText) myFragmentView.findViewById(R.id.state);
		city = (EditText) myFragmentView.findViewById(R.id.city);
		llll = (LinearLayout) myFragmentView.findViewById(R.id.llll);
		ivMark = (ImageView) myFragmentView.findViewById(R.id.ivmark);
		latitude = ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.latitude;
		longitude = ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.longitude;
		GetCity getCity = new GetCity();
		getCity.execute();
		tgmap = (ToggleButton) myFragmentView.findViewById(R.id.tgMapview);

		tgmap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked)
					((BaseActivity) getActivity()).googleMap
							.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				else
					((BaseActivity) getActivity()).googleMap
							.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		});

		area.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// With area "A1", city "C1" and country "K1", the query is "A1,C1,K1". Every
				// keystroke starts a new geocode task, and all of them share addresses and
				// dropAddress.
				addressSelected = s.toString()+","+city.getText().toString()+","+country.getText().toString();
				Log.e("LOGGER",addressSelected);
				(new GetLatLngFromAdd2()).execute();

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		llll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must run before the request is built so that lat/lng reflect where the marker
				// sits now.
				getLatLong();

				parameters.add(new BasicNameValuePair("place", office.getText().toString()));
				parameters.add(new BasicNameValuePair("street_name", "street"));
				parameters.add(new BasicNameValuePair("area", area.getText().toString()));
				parameters.add(new BasicNameValuePair("city", city.getText().toString()));
				parameters.add(new BasicNameValuePair("state", state.getText().toString()));
				parameters.add(new BasicNameValuePair("country", country.getText().toString()));

				// If any of the five fields is empty, only the toast is shown and no request is
				// sent.
				if (TextUtils.isEmpty(office.getText().toString()) || TextUtils.isEmpty(area.getText().toString()) ||
						TextUtils.isEmpty(city.getText().toString()) || TextUtils.isEmpty(state.getText().toString()) ||
						TextUtils.isEmpty(country.getText().toString())) {
					Toast.makeText(getActivity(), "Please Enter All Fields...",
							Toast.LENGTH_LONG).show();
				}
				else {
					// Armed before the search marks itself running (see carpoolRunning).
					if (!carpoolRunning)
						timeAsync();
					// A new task is built for each tap, since an AsyncTask instance can execute
					// only once.
					carpollAsync = new AddCarpoolAsync();
					carpollAsync.execute();
				}
			}
		});

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				GetCity getCity = new GetCity();
				getCity.execute();
			}
		};

		return myFragmentView;
	}

	// Gives up on the carpool search after 30 seconds.
	private void timeAsync() {
		// This local Handler shadows the static field. It is created on the UI thread from the
		// click handler, so the timeout runs on the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Acts only if the latest search has not finished; a cancelled task gets
				// onCancelled instead of onPostExecute, so the dialog and navigation are handled
				// here.
				if (carpollAsync != null && carpollAsync.getStatus() != AsyncTask.Status.FINISHED) {
					if (carpollAsync.getStatus() == AsyncTask.Status.RUNNING) {
						carpollAsync.cancel(true);
					}
					Log.e("LOGGER",
							"CANCELLED!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					progDailog.dismiss();
					Toast.makeText(getActivity(), "No Matches found. We will inform you when we find a match.",
							Toast.LENGTH_LONG).show();
					((BaseActivity) getActivity()).showDashBoadr();
				}
			}
		}, 30000);
	}

	/**
	 * Runs in three steps: onPreExecute builds the form body and shows the progress dialog on the
	 * UI thread, doInBackground posts it, and onPostExecute parses the reply.
	 */
	private class AddCarpoolAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// postData returns null when the request throws, and responseText then keeps its
			// earlier value.
			response = postData();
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
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog
					.show(getActivity(), "Searching", "Searching for Matches",
							true);
			// Removing a list from itself empties it, which drops the entries the click handler
			// added.
			parameters.removeAll(parameters);
			carpoolRunning = true;
			Log.e("LOGGER", "test background");

			deviceId = Settings.Secure.getString(getActivity()
							.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			manufacture = Build.MANUFACTURER;
			model = Build.MODEL;
			TelephonyManager mTelephonyManager;
			mTelephonyManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = mTelephonyManager.getDeviceId();

			ctry = Locale.getDefault().getCountry();

			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", ""
					+ new MyPreferences(getActivity()).getHOUSEID()));
			parameters.add(new BasicNameValuePair("landlordId", ""
					+ new MyPreferences(getActivity()).getLANDLORDID()));
			parameters.add(new BasicNameValuePair("place", office.getText()
					.toString()));
			parameters.add(new BasicNameValuePair("street_name", "street"));
			parameters.add(new BasicNameValuePair("area", area.getText()
					.toString()));
			parameters.add(new BasicNameValuePair("city", city.getText()
					.toString()));
			parameters.add(new BasicNameValuePair("state", state.getText()
					.toString()));
			parameters.add(new BasicNameValuePair("country", country.getText()
					.toString()));
			parameters.add(new BasicNameValuePair("zip", "1000000"));
			parameters.add(new BasicNameValuePair("lat", "" + lat));
			parameters.add(new BasicNameValuePair("lng", "" + lng));
			parameters.add(new BasicNameValuePair("userDevId", deviceId));
			parameters.add(new BasicNameValuePair("userManuf", manufacture));
			parameters.add(new BasicNameValuePair("userModel", model));
			parameters.add(new BasicNameValuePair("userOS", "and"));
			parameters.add(new BasicNameValuePair("userIMEI", imei));
			parameters.add(new BasicNameValuePair("userCountry", ctry));

			// The GCM registration id is sent under the name userParseID.
			parameters.add(new BasicNameValuePair("userParseID",
					GCMRegistrar.getRegistrationId(getActivity())));

		}

		@Override
		protected void onPostExecute(Void args) {
			progDailog.dismiss();
			Log.e("LOGGER", "Carpool   " + responseText);
			// Only a parse result of 1 counts as success. Any other value, including a stale or
			// empty body, leads to the "No Matches" path.
			if (MyJsonParser.parseCarpoolData(responseText) == 1) {
				carpoolRunning = false;
				for (int i = 0; i < Data.carpools.size(); i++) {
					Log.e("LOGGER", Data.carpools.get(i).name);
				}
				((BaseActivity) getActivity()).showCarpoolList();
			} else {
				Toast.makeText(getActivity(), "No Matches found. We will inform you when we find a match.",
						Toast.LENGTH_LONG).show();
				((BaseActivity) getActivity()).showDashBoadr();
			}
		}
	}

	/**
	 * Looks up city, state and country for the current camera target. It keeps its request body
	 * and reply in its own fields, apart from the search task.
	 */
	private class GetCity extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String responseText = "";

		@Override
		protected Void doInBackground(Void... params) {
			response = postDataCity(parameters);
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
		protected void onPreExecute() {
			super.onPreExecute();
			// When the fragment is detached, the MyPreferences instance from the previous run is
			// reused.
			if (getActivity() != null)
				myf = new MyPreferences(getActivity());
			// Identifiers come from stored preferences here, whereas AddCarpoolAsync reads them
			// from the device.
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");

			if (getActivity() != null) {
				latitude = ((BaseActivity) getActivity()).googleMap
						.getCameraPosition().target.latitude;
				longitude = ((BaseActivity) getActivity()).googleMap
						.getCameraPosition().target.longitude;
			}

			parameters.add(new BasicNameValuePair("userId", "" + myf.getUSERID()));
			parameters.add(new BasicNameValuePair("lat", "" + latitude));
			parameters.add(new BasicNameValuePair("lng", "" + longitude));
			parameters.add(new BasicNameValuePair("rad", "5"));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected void onPostExecute(Void args) {
			Log.e("LOGGER", "MESSAGE test= " + responseText);
			try {
				// Expects a reply shaped like
				// {"type":1,"houses":[{"city":"C1","state":"S1","country":"K1"}]}. Any exception,
				// including one from an empty body, is swallowed and the fields stay unchanged.
				JSONObject jobj = new JSONObject(responseText);
				if (jobj.getInt("type") == 1
						&& jobj.has("houses")) {
					JSONArray jar = jobj.getJSONArray("houses");
					if (jar.length() > 0) {
						// Only the first house in the array is used.
						city.setText(jar.getJSONObject(0).getString("city"));
					}
					state.setText(jar.getJSONObject(0).getString("state"));
					country.setText(jar.getJSONObject(0).getString("country"));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Converts the marker image's bottom-centre point to a map coordinate. Screen coordinates are
	 * shifted up by the heights of rltop and flTitle before projection, to line them up with the
	 * map view's origin.
	 */
	public void getLatLong() {
		int[] img_coordinates = new int[2];
		ivMark.getLocationOnScreen(img_coordinates);
		Log.e("TIMER", "x = " + img_coordinates[0] + " y = "
				+ img_coordinates[1]);
		// Example: the image is at (100, 500), 40 wide and 60 tall, with rltop 80 and flTitle 50.
		// That gives x = 100 + 20 = 120 and y = 500 + 60 - 80 - 50 = 430.
		double x = img_coordinates[0] + ivMark.getWidth() / 2.0;
		double y = img_coordinates[1] + ivMark.getMeasuredHeight()
				- ((BaseActivity) getActivity()).rltop.getHeight()
				- ((BaseActivity) getActivity()).flTitle.getHeight();

		Projection p = ((BaseActivity) getActivity()).googleMap
				.getProjection();
		Log.e("TIMER", "x = " + x + " y = " + y);
		Log.e("TIMER", "x = " + (int) x + " y = " + (int) y);

		centerPoint = new Point();
		// Casting to int truncates, so 120.5 becomes 120.
		centerPoint.x = (int) x;
		centerPoint.y = (int) y;
		centerFromPoint = p.fromScreenLocation(centerPoint);
		lat = centerFromPoint.latitude;
		lng = centerFromPoint.longitude;

		Log.e("TIMER", centerFromPoint.latitude + "," + centerFromPoint.longitude);
	}

	/**
	 * Form-encodes the fragment's parameters list and posts it with a new DefaultHttpClient. It
	 * returns null on ClientProtocolException or IOException and leaves the caller to handle that.
	 */
	public HttpResponse postData() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.CARPOOL);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;

	}

	/**
	 * Same as postData, but it posts the list it is given to the city endpoint, so GetCity's body
	 * never touches the shared list.
	 */
	public HttpResponse postDataCity(List<NameValuePair> parameters) {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL
				+ Data.GET_CITY_NEED_HELP);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;

	}


	/**
	 * Geocodes addressSelected in the background and then centres the map on the first match.
	 */
	private class GetLatLngFromAdd2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Asks the Geocoder for up to 10 matches in the default locale.
			Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
			try {
				addresses = geoCoder.getFromLocationName(addressSelected, 10);
			} catch (IOException e) {
				e.printStackTrace();
			}

			dropAddress = "";
			return null;
		}

		protected void onPostExecute(Void args) {
			// With no results, the map is not moved.
			if (addresses == null || addresses.size() <= 0)
				return;

			for (int i = 0; i < addresses.size(); i++) {
				if (addresses.size() > 0) {
					for (int index = 0; index < addresses.get(0).getMaxAddressLineIndex(); index++)
						dropAddress += addresses.get(0).getAddressLine(index) + " ";
				}

				// droplat and droplng hold the first (best) result's coordinates.
				droplat = addresses.get(0).getLatitude();
				droplng = addresses.get(0).getLongitude();


			}
			((BaseActivity) getActivity()).centerMapOnLocation(Carpool.this.droplat, Carpool.this.droplng);
		}
	}

}
