/*
 * Provides a form for entering a new society's name and address over the host activity's Google
 * map. On creation it starts GetCity, which posts the map camera target and device identifiers
 * from MyPreferences to the server and fills city, state and country from the first entry of the
 * reply's "houses" array. Each edit of the area field geocodes area, city and country with
 * GetLatLngFromAdd2 and recentres the map on the match. Clicking the llll layout copies the fields
 * into static Data fields, turns the marker image position into a map coordinate with getLatLong,
 * then asks the activity to show the next step.
 */
package fragments;

import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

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
import utils.MyPreferences;

public class NewSociety extends Fragment {

	View myFragmentView;

	EditText societyname;
	EditText country;
	EditText area;
	EditText postal;

	/**
	 * Both are set only by getLatLong, so they are null until the first click on llll.
	 */
	Point centerPoint;
	LatLng centerFromPoint;
	EditText state;
	ToggleButton tgMapview;
	EditText city;
	LinearLayout llll;
	public static Handler handler;
	double latitude;
	double longitude;
	GoogleMap googlemap;

	ImageView ivMark;
	/**
	 * GetCity.onPreExecute clears and refills this list on the main thread, and postData reads it
	 * on the worker thread.
	 */
	List<NameValuePair> parameters = new ArrayList<>();
	/**
	 * This holds the last reply body read. A failed request leaves the previous text in place for
	 * the next parse.
	 */
	String responseText = new String();
	String userIMEI;
	String userParseID;
	String userDevId;
	String userManuf;
	String userModel;
	HttpResponse response;
	/**
	 * Written by the geocoding task in the background and read in its onPostExecute. If a lookup
	 * throws, the list from the previous lookup remains.
	 */
	List<Address> addresses;
	String searchedAddress = "";
	String addressSelected = "";
	String dropAddress = "";
	/**
	 * These hold the position of the last geocoded match and are passed to centerMapOnLocation.
	 */
	double droplat = 0;
	double droplng = 0;


	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		myFragmentView = inflater.inflate(R.layout.new_society, container, false);

		societyname = (EditText)myFragmentView.findViewById(R.id.societyname);
		country = (EditText)myFragmentView.findViewById(R.id.country);
		area = (EditText)myFragmentView.findViewById(R.id.area);
		postal = (EditText)myFragmentView.findViewById(R.id.postal);
		state = (EditText)myFragmentView.findViewById(R.id.state);
		city = (EditText)myFragmentView.findViewById(R.id.city);
		llll = (LinearLayout) myFragmentView.findViewById(R.id.llll);

		ivMark = (ImageView) myFragmentView.findViewById(R.id.ivmark);
		// These values are read again by each GetCity run, so runs started through the handler
		// send the camera position of that moment.
		latitude = ((BaseActivity)getActivity()).googleMap.getCameraPosition().target.latitude;
		longitude = ((BaseActivity)getActivity()).googleMap.getCameraPosition().target.longitude;






        tgMapview = (ToggleButton) myFragmentView.findViewById(R.id.tgMapview);

		tgMapview
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

					// If our ToggleButton checked to true we are changing the
					// Map Type to Hybrid
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (isChecked) {
							((BaseActivity) getActivity()).googleMap
									.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						} else {
							((BaseActivity) getActivity()).googleMap
									.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}

					}

				});

		new GetCity().execute();

		// Fields are copied to Data before getLatLong, and getLatLong must run before the log
		// line, because centerFromPoint is only assigned there.
		llll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Data.societyname1 = societyname.getText().toString();
				Data.country1 = country.getText().toString();
				Data.area1 = area.getText().toString();
				Data.postal1 = postal.getText().toString();
				Data.state1 = state.getText().toString();
				Data.city1 = city.getText().toString();
				getLatLong();
				Log.e("TIMMER", "llllllllllllll LLLLLLLLLLLLLLLLLLLLLLL --------------------"+centerFromPoint.longitude);
				((BaseActivity) getActivity()).showNewSocetyAdd();
			}
		});

		area.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, area "Sector 5", city "Pune" and country "India" give "Sector
				// 5,Pune,India". Every character change starts its own lookup.
				addressSelected = s.toString()+","+city.getText().toString()+","+country.getText().toString();
				Log.e("LOGGER", addressSelected);
				new GetLatLngFromAdd2().execute();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Any message posted to this static handler, whatever it carries, starts another GetCity
		// run. The handler is replaced each time the view is created and cleared when it goes.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				new GetCity().execute();
			}
		};



		return myFragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, code posting to the handler has to check it for null.
		handler = null;
	}

	private class GetCity extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			MyPreferences my = new MyPreferences(getActivity());
			MyPreferences myf = new MyPreferences(getActivity());
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();

			// Clearing first keeps repeated runs from sending duplicate name-value pairs.
			parameters.removeAll(parameters);
			latitude = ((BaseActivity)getActivity()).googleMap.getCameraPosition().target.latitude;
			longitude = ((BaseActivity)getActivity()).googleMap.getCameraPosition().target.longitude;

			// adding values to parameter list

			Log.e("LOGGER","test background");

			parameters.add(new BasicNameValuePair("userId", ""
					+ my.getUSERID()));
			parameters.add(new BasicNameValuePair("lat", ""+latitude));
			parameters.add(new BasicNameValuePair("lng", ""+longitude));
			parameters.add(new BasicNameValuePair("rad", "5"));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID",
					userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... arg0) {


			MyPreferences my = new MyPreferences(getActivity());

			// The request is made here, off the main thread, using the parameters built in
			// onPreExecute.
			response = postData();

			// With a null response responseText is not updated, so onPostExecute parses whatever
			// responseText held before.
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");

			} else {


				try {
					// This reads the whole entity as one string. On a parse or IO error,
					// responseText keeps its earlier value.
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

			Log.e("LOGGER", "MESSAGE test= " + responseText);

			try {

				// Any failure, such as text that is not JSON or a missing key, falls into the
				// empty catch and leaves the fields unchanged.
				JSONObject jobj = new JSONObject(responseText);
				if (jobj.getInt("type") == 1) {
					if (jobj.has("houses")) {
						JSONArray jar = jobj.getJSONArray("houses");

						if (jar.length() > 0) {

							city.setText(jar.getJSONObject(0).getString("city"));


						}

						// These reads sit outside the length check. For an empty array,
						// getJSONObject(0) throws and the catch below ends the update.
						state.setText(jar.getJSONObject(0).getString("state"));
						country.setText(jar.getJSONObject(0).getString("country"));




					}

				}
			} catch (Exception e) {
			}

		}

	}

	public HttpResponse postData() {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		// The body is form encoded from the shared parameters list.
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_CITY_NEED_HELP);

		try {

			// Protocol and IO errors are swallowed, so callers get null for any failed request.
			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return response;
	}

	// Converts the bottom centre of the marker image to a map position
	public void getLatLong() {
		int[] img_coordinates = new int[2];
		ivMark.getLocationOnScreen(img_coordinates);

		Log.e("TIMER", "x = " + img_coordinates[0] +" y = "+ img_coordinates[1]);

		// This is the horizontal centre of the marker. For example, a left edge at 500 and a width
		// of 80 give 540.
		double imgx= (img_coordinates[0] + ivMark.getWidth()/2.0);
		// Top plus measured height gives the marker's bottom edge. Subtracting the heights of the
		// activity's rltop and flTitle views moves it from screen coordinates into the map view's
		// own coordinates, which fromScreenLocation expects. For example, a top of 900, a height
		// of 100, rltop 120 and flTitle 60 give 820.
		double imgy = img_coordinates[1] + ivMark.getMeasuredHeight() - ((BaseActivity) getActivity()).rltop.getHeight() - ((BaseActivity) getActivity()).flTitle.getHeight();

		Projection p = ((BaseActivity) getActivity()).googleMap.getProjection();

		Log.e("TIMER", "x = " + imgx +" y = "+ imgy);
		Log.e("TIMER", "x = " + (int) imgx +" y = "+ (int) imgy);
		// The casts truncate the fractional half pixel, for example 540.5 becomes 540.
		centerPoint = new Point((int) imgx, (int) imgy);
		centerFromPoint = p.fromScreenLocation(centerPoint);
		// The position is stored in Data so later steps can read it after this fragment is gone.
		Data.latitute = centerFromPoint.latitude;
		Data.longitute = centerFromPoint.longitude;
		Log.e("TIMER", centerFromPoint.latitude + "," +centerFromPoint.longitude);

	}

	private class GetLatLngFromAdd2 extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {


			// Place names are matched using the device's default locale.
			Geocoder geoCoder = new Geocoder(
					getActivity(), Locale.getDefault());


			try {


				// This asks for at most 10 matches for the combined area, city and country text.
				addresses = geoCoder.getFromLocationName(addressSelected,
						10);

			} catch (IOException e) {
				e.printStackTrace();
			}


			// This resets the text before onPostExecute appends address lines to it.
			dropAddress = "";

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			// With no matches the map is left where it is.
			if (addresses==null || addresses.size()<=0){

				return;
			}else {
				// Each pass sets droplat and droplng from the first match, the best one, so the map
				// is centred on it.
				for (int i = 0; i < addresses.size(); i++) {


					if(addresses.size() >0){
						for (int index = 0; index < addresses.get(0).getMaxAddressLineIndex(); index++)

							dropAddress += addresses.get(0).getAddressLine(index) + " ";

					}

					droplat = addresses.get(0).getLatitude();
					droplng = addresses.get(0).getLongitude();


				}

				((BaseActivity)getActivity()).centerMapOnLocation(droplat,droplng);
			}
		}

	}

}
