/*
 * Lets the user add an independent house from a form of address fields. On each resume, and on any
 * message to the static handler, GetCity posts the map's camera centre to the server and fills
 * city, state and country from the first house it returns. Each edit to the area field geocodes
 * area, city and country and recentres the map. Submit posts the whole form through AddHouse. Both
 * server tasks rebuild the shared parameters list in onPreExecute, and the post methods read it on
 * the background thread.
 */
package fragments;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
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
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

/**
 * Must be hosted by a BaseActivity whose googleMap is ready. Its camera position is read in
 * onCreateView and in every GetCity and AddHouse run.
 */
public class AddIndependentHouse extends Fragment {

	Button btSubmit;
	EditText etName, etPhone, etFlatNum, etBuildingName;
	EditText etStreet, etArea, etCity, etZip, etState, etCountry;
	LinearLayout lltype;
	String[] onwertypelist={"Select Type","Owner","Tenant","PG"};
	ArrayAdapter<String> adapterownertype;
	MyPreferences myf;
	Spinner typeowner;
	String check_type,userType="";
	double latitude,longitude;
	GoogleMap googlemap;
	/**
	 * Shared by GetCity and AddHouse. Each task writes these in doInBackground and reads
	 * responseString in onPostExecute.
	 */
	HttpResponse response;
	String responseString = new String();
	TextView tvvilla;
	TextView tvapartment;
	TextView tvlld;
	String userIMEI,  userParseID, userDevId,  userManuf,  userModel,cat,sub;
	/**
	 * One request body reused by both tasks. It is emptied and refilled in each onPreExecute, so
	 * it holds only the fields of the task started last.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	/**
	 * Written by GetLatLngFromAdd2 on a background thread and read in its onPostExecute. It stays
	 * at its last value when geocoding throws IOException.
	 */
	List<Address> addresses;
	/**
	 * Static, so code outside this fragment can send it a message to trigger a GetCity refresh. It
	 * is non-null only between onCreateView and onDestroyView.
	 */
	public static Handler handler;
	NewSociety ns;
	LinearLayout typeId;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.add_apt_new_frag,
				container, false);
				
		tvvilla=(TextView)myFragmentView.findViewById(R.id.tvvilla);
		

		tvapartment=(TextView)myFragmentView.findViewById(R.id.tvapartment);
		btSubmit = (Button) myFragmentView.findViewById(R.id.btSubmit);
		lltype=(LinearLayout)myFragmentView.findViewById(R.id.lltype);
		etName = (EditText) myFragmentView.findViewById(R.id.etName);
		etPhone = (EditText) myFragmentView.findViewById(R.id.etPhone);
		etFlatNum = (EditText) myFragmentView.findViewById(R.id.etFlatNum);
		etBuildingName = (EditText) myFragmentView.findViewById(R.id.etBuildingName);
		// Requires the hosting activity to be a BaseActivity with a ready googleMap. These values
		// are read again by each GetCity run, which sends the camera position of that moment.
		latitude=((BaseActivity) getActivity()).googleMap
				.getCameraPosition().target.latitude;
		longitude=((BaseActivity) getActivity()).googleMap.getCameraPosition().target.longitude;
		myf = new MyPreferences(getActivity());
		tvlld = (TextView) myFragmentView.findViewById(R.id.tvlld);
		tvlld.setVisibility(View.GONE);
		typeId= (LinearLayout) myFragmentView.findViewById(R.id.typeId);
		typeId.setVisibility(View.GONE);
		lltype.setVisibility(View.GONE);
		etStreet = (EditText) myFragmentView.findViewById(R.id.etStreet);
		etZip = (EditText) myFragmentView.findViewById(R.id.etZip);
		etArea = (EditText) myFragmentView.findViewById(R.id.etArea);
		etCity = (EditText) myFragmentView.findViewById(R.id.etCity);	
		etState = (EditText) myFragmentView.findViewById(R.id.etState);	
		etCountry = (EditText) myFragmentView.findViewById(R.id.etCountry);	
		
		
		btSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				{
					
					// Street and building name may be empty. Area, city, state, country and zip
					// must all be non-empty, or no request is sent.
					if(TextUtils.isEmpty(etArea.getText().toString())||TextUtils.isEmpty(etCity.getText().toString())||TextUtils.isEmpty(etState.getText().toString())||TextUtils.isEmpty(etCountry.getText().toString())||TextUtils.isEmpty(etZip.getText().toString())){
						Toast.makeText(getActivity(), "Please Enter All Fields...", Toast.LENGTH_LONG).show();
					}else  {
						new AddHouse().execute();
					}
				}
			
			}
		});
		
		
		
		
		
		etArea.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Geocode the typed area together with city and country to move the map
				addressSelected=new StringBuilder(s.toString()).append(",").append(etCity.getText().toString()).append(",").append(etCountry.getText().toString()).toString();
				Log.e("LOGGER", addressSelected);
				new GetLatLngFromAdd2().execute();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		// Any message reloads the city details
		handler = new Handler() {

			// Whatever the message contents, the handler starts GetCity, which reads the current
			// camera centre.
			public void handleMessage(Message msg) {
				
				
				new GetCity().execute();
				
			}
		};
		
		return myFragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so no message reaches a fragment whose views are gone.
		handler = null;
	}
	
	/**
	 * Sends the current parameters as a form-encoded POST to the city endpoint. It returns null
	 * when the client throws ClientProtocolException or IOException, so callers must check for
	 * null.
	 */
	public HttpResponse postDataCity() {
		// Create a new HttpClient and Post Header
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
	 * Same as postDataCity but posts to the RATE1 endpoint, which AddHouse uses to store the
	 * house.
	 */
	public HttpResponse postDataHouse() {
		// Create a new HttpClient and Post Header
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL
				+ Data.RATE1);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		return response;
	}

	
	@Override
	public void onResume() {

		if (getActivity() != null) {
			// Rebuilt here because the activity is only reachable once the fragment is attached.
			myf = new MyPreferences(getActivity());
		}

		// City details are requested on every resume, using the camera position of that moment.
		new GetCity().execute();
		super.onResume();
	}
	
	private class AddHouse extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "ADD HOUSE", "Adding Independent House...", true);
			// Empties the shared list so fields from an earlier GetCity request are not sent
			// again.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			parameters.add(new BasicNameValuePair("userId", "" + myf.getUSERID()));
			parameters.add(new BasicNameValuePair("bldng_name", etBuildingName.getText().toString()+""));
			parameters.add(new BasicNameValuePair("cat", "Independent"));
			parameters.add(new BasicNameValuePair("sub_cat", "Independent"));
			// flat_no, doorNo and userType are fixed values, not taken from the form.
			parameters.add(new BasicNameValuePair("flat_no", "0"+""));
			parameters.add(new BasicNameValuePair("street_name", "" + etStreet.getText().toString()));
			parameters.add(new BasicNameValuePair("area", "" + etArea.getText().toString()));
			parameters.add(new BasicNameValuePair("city", "" + etCity.getText().toString()));
			parameters.add(new BasicNameValuePair("state", "" + etState.getText().toString()));
			parameters.add(new BasicNameValuePair("country", "" + etCountry.getText().toString()));
			parameters.add(new BasicNameValuePair("zip", "" + etZip.getText().toString()));
			// The house is stored at the map centre at submit time, not at the geocoded area.
			parameters.add(new BasicNameValuePair("lat", "" + ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.latitude));
			parameters.add(new BasicNameValuePair("lng", "" + ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.longitude));
			parameters.add(new BasicNameValuePair("ownerName", "" + myf.getUSERNAME()));
			parameters.add(new BasicNameValuePair("houseMobNo", "" + myf.getPHONE()));
			parameters.add(new BasicNameValuePair("doorNo", "10" + ""));
			parameters.add(new BasicNameValuePair("blockName", "" + etBuildingName.getText().toString()));
			parameters.add(new BasicNameValuePair("userType", "O"));
			parameters.add(new BasicNameValuePair("userIMEI", "" + myf.getIMEI()));
			parameters.add(new BasicNameValuePair("userParseID", "" + myf.getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId", "" + myf.getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf", myf.getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel", myf.getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", "and"));
			
		}

		protected Void doInBackground(Void... args) {
			// Cleared first, so a failed request leaves an empty string rather than the previous
			// task's response.
			responseString = "";
			response = postDataHouse();
			// On a null response, responseString stays empty, and onPostExecute shows nothing.
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					responseString = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(Void args) {
			progDailog.dismiss();

			Log.e("LOGGER", " MESSAGE 0000000000000000000000000000000000000000000000000 land add test 1 = " + responseString);

			try {

				// An empty or non-JSON response throws JSONException here, which is caught below,
				// so the dialog closes with no toast.
				JSONObject jobj = new JSONObject(responseString);

				Log.e("LOGGER", "0000000000000000000000000000000000000000000000 type  "
						+ jobj.getInt("type"));
				// A result of 1 from parseSignIn counts as success. Any other value shows the
				// failure toast.
				if (MyJsonParser.parseSignIn(responseString, getActivity()) == 1) {
					
					if(BaseActivity.setaptnameHandler!=null){
						// dispatchMessage runs the handler's handleMessage at once on this thread,
						// before the dashboard is shown.
						BaseActivity.setaptnameHandler.dispatchMessage(new Message());
					}
					
					
					((BaseActivity) getActivity()).showDashBoadr();

					Toast.makeText(getActivity(),"Your house was added Successfully", Toast.LENGTH_LONG).show();
					

				} else {
					Toast.makeText(getActivity(),"Your house was not added. Please Try Again Later", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the server for places within radius 5 of the camera centre. It copies the first
	 * returned house's city, state and country into the form.
	 */
	private class GetCity extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			parameters.removeAll(parameters);
			// Read again on each run, so the request follows wherever the map has been moved since
			// the fragment opened.
			latitude = ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.latitude;
			longitude = ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.longitude;
			Log.e("LOGGER", "test background");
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

		/**
		 * Unlike AddHouse, responseString is not cleared here. On a null response, onPostExecute
		 * parses whatever string the last task left.
		 */
		protected Void doInBackground(Void... args) {
			response = postDataCity();
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					responseString = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(Void args) {

			Log.e("LOGGER", "MESSAGE test= " + responseString);

			try {

				JSONObject jobj = new JSONObject(responseString);

				// Fields change only when type is 1 and a houses array is present. Any JSON or
				// index error is swallowed by the empty catch, leaving the form as it was.
				if(jobj.getInt("type") == 1 && jobj.has("houses")){
					JSONArray jar = jobj.getJSONArray("houses");
					if(jar.length()>0){
						etCity.setText(jar.getJSONObject(0).getString("city"));
					}
						etState.setText(jar.getJSONObject(0).getString("state"));
						etCountry.setText(jar.getJSONObject(0).getString("country"));
						
					
				}
				

			} catch (Exception e) {
			}

		}
	}
	
	
	/**
	 * Geocoding state for GetLatLngFromAdd2. addressSelected is set by the area watcher, and
	 * droplat and droplng hold the last coordinates sent to the map.
	 */
	String searchedAddress = "";
	String addressSelected = "";
	String dropAddress = "";
	double droplat = 0;
	double droplng = 0;
	/**
	 * Turns the addressSelected text into coordinates with the platform Geocoder and moves the map
	 * there through BaseActivity.centerMapOnLocation.
	 */
	private class GetLatLngFromAdd2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			

		}

		protected Void doInBackground(Void... args) {
			Geocoder geoCoder = new Geocoder(getActivity(),
					Locale.getDefault());

			
			try {
				// Asks for at most 10 matches. This blocking call is why it runs in
				// doInBackground.
				addresses = geoCoder.getFromLocationName(addressSelected,
						10);
			} catch (IOException e) {

				e.printStackTrace();
			}
			// Reset before each run so address lines from the previous search are not carried
			// over.
			dropAddress = "";
			

			return null;
		}

		protected void onPostExecute(Void args) {
			// droplat and droplng are set from the first match, the best one, so the map is centred
			// on it. When there are no matches, the map does not move.
			if (addresses != null && addresses.size() > 0) {
				// Each pass reads only element 0, so droplat and droplng come from the first match
				// whatever the list size.
				for (int i = 0; i < addresses.size(); i++) {

					if (addresses.size() > 0) {
						
						for (int j = 0; j < addresses.get(0)
								.getMaxAddressLineIndex(); j++) {
							dropAddress = dropAddress
									+ addresses.get(0).getAddressLine(j) + " ";
						}
						
						
					}

					droplat = addresses.get(0).getLatitude();
					droplng = addresses.get(0).getLongitude();

				}
				((BaseActivity) getActivity()).centerMapOnLocation(droplat,
						droplng);



			}
		}

	}
		
		
	
}
