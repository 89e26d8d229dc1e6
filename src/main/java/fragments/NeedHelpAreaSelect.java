/*
 * Lets the user settle on a city and an area, then loads that area's posts. On creation it reads
 * the map camera target from BaseActivity and runs GetCity, which posts the coordinates and fills
 * the city label from the reply, or opens the city dialog when the reply's type is not 1. Typing
 * more than three characters in the area field or the dialog's city field starts SearchApartment
 * or SearchCity and cancels the one still running. Their replies go through MyJsonParser, and the
 * suggestion adapters are rebuilt over the shared list Data.aptsearchnames. Tapping the activate
 * label runs GetAreaTopics, which saves area and city to preferences and asks BaseActivity to show
 * topics when parsing returns 1.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.R;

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
import org.json.JSONArray;
import org.json.JSONObject;

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class NeedHelpAreaSelect extends Fragment {

	/**
	 * atv is the area field; atvCity is reassigned each time a city dialog is built, so it refers
	 * to the field in the newest dialog.
	 */
	AutoCompleteTextView atv, atvCity;
	/**
	 * Written by the doInBackground of every task, so it holds whichever reply arrived last.
	 */
	HttpResponse response;
	Location myOtherLocation = null;
	/**
	 * Both text watchers write here, so it holds the latest text typed in either the area field or
	 * the city field, and the next search task sends it.
	 */
	String searchedAddress = "";
	String addressSelected = "";
	String dropAddress = "";
	ArrayAdapter<String> areaAdapter,cityAdapter;
	/**
	 * Keeps the latest area search so the next qualifying keystroke can cancel it; a cancelled
	 * AsyncTask does not reach onPostExecute, so only the newest search updates the dropdown.
	 */
	SearchApartment addressSearcher = null;
	SearchCity citySearcher = null;
	/**
	 * Set when a suggestion is picked; the next SearchApartment result that parses to 1 clears it
	 * instead of opening the dropdown.
	 */
	boolean selected = false;
	TextView change;
	double latitude, longitude;
	TextView activatechat,tvCity;

	/**
	 * Filled from MyPreferences in the onPreExecute of GetAreaTopics, SearchApartment and
	 * SearchCity, then copied into each request.
	 */
	String userIMEI, userParseID, userDevId, userManuf, userModel;
	String country;
	/**
	 * gcmId through model are filled by GetCity before its request is built.
	 */
	String gcmId;
	String deviceId;
	String hash;
	String imei;
	String manufacture;
	String model;
	String parseid;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Empties the shared suggestion list so entries from an earlier visit are not offered
		// before a new search returns.
		Data.aptsearchnames.removeAll(Data.aptsearchnames);
		View myFragmentView = inflater.inflate(R.layout.need_help_area_select, container, false);
		tvCity = (TextView) myFragmentView.findViewById(R.id.tvCity);
		activatechat = (TextView) myFragmentView.findViewById(R.id.activatechat);
		// The host must be a BaseActivity with its map set. The coordinates are read before
		// GetCity is executed because execute() runs onPreExecute at once, and that method puts
		// them into the request.
		latitude = ((BaseActivity)getActivity()).googleMap.getCameraPosition().target.latitude;
		longitude = ((BaseActivity)getActivity()).googleMap.getCameraPosition().target.longitude;
		// GetCity.onPostExecute uses change, which is found a few lines later; this works because
		// onPostExecute runs on the UI thread after onCreateView has returned.
		new GetCity().execute();
		atv = (AutoCompleteTextView) myFragmentView.findViewById(R.id.atv);
		atv.setHint("Search Area or Zip");

		// The dropdown filters existing entries from the third character, while the watcher below
		// only starts a server search from the fourth: "Par" filters, "Park" posts a search.
		atv.setThreshold(3);

		change = (TextView) myFragmentView.findViewById(R.id.tvChange);
		activatechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A city is required; with an empty label the request is never sent and a toast
				// asks for one.
				if(TextUtils.isEmpty(tvCity.getText().toString())){
					Toast.makeText(getActivity(), "Please select your city", Toast.LENGTH_LONG).show();
				} else {
					new GetAreaTopics().execute();
					hideKeyBoardNow(atv);
				}
			}
		});
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity();
			}
		});
		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the same dialog as selectCity, so tapping the label or the change link
				// gives the same behaviour.
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.select_city_dialog);
				dialog.setTitle("Select City");
				// set the custom dialog components - text, image and button
				atvCity = (AutoCompleteTextView) dialog.findViewById(R.id.atvcity);
				Button dialogButton = (Button) dialog.findViewById(R.id.select);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies whatever is typed into the label, whether or not it was a
						// suggestion; empty text leaves the label empty and the activate label
						// keeps refusing.
						tvCity.setText(atvCity.getText().toString());
						dialog.dismiss();
					}
				});
				// Both this adapter and the area adapter wrap Data.aptsearchnames, so a city
				// search and an area search feed the same entries.
				cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Data.aptsearchnames);
				atvCity.setAdapter(cityAdapter);
				atvCity.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						searchedAddress = s.toString();
						// Strictly more than three characters, so a three-letter city name alone
						// never triggers a lookup.
						if (searchedAddress.length() > 3) {
							if (citySearcher != null)
								citySearcher.cancel(true);
							citySearcher = new SearchCity();
							citySearcher.execute();
						}
					}
				});
				dialog.show();
			}
		});
		areaAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Data.aptsearchnames);
		atv.setAdapter(areaAdapter);

		atv.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
						      int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
						  int count) {
				searchedAddress = s.toString();
				if (searchedAddress.length() > 3) {
					// Cancelling the previous task means that a burst of typing leaves only the
					// last request's result to be shown.
					if (addressSearcher != null)
						addressSearcher.cancel(true);
					addressSearcher = new SearchApartment();
					addressSearcher.execute();
				}
			}
		});
		atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
				// Picking an item puts its text in the field, which fires onTextChanged and starts
				// a search; the flag set here stops that result from reopening the dropdown. A
				// threshold of 0 is treated by Android as 1.
				Log.e("LOGGER", "TRUUUUUUUUUUEEEEEEEEEEEEE!!!!!!!!!!!!!!!!!!!!!!!!!!");
				selected = true;
				atv.setThreshold(0);
			}
		});
		return myFragmentView;
	}

	/**
	 * Opens the city dialog and redirects atvCity to its field, so SearchCity results land in this
	 * dialog. GetCity also calls it when the reply's type is not 1.
	 */
	public void selectCity(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.select_city_dialog);
		dialog.setTitle("Select City");

		// set the custom dialog components - text, image and button
		atvCity = (AutoCompleteTextView) dialog.findViewById(R.id.atvcity);
		Button dialogButton = (Button) dialog.findViewById(R.id.select);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvCity.setText(atvCity.getText().toString());
				dialog.dismiss();
			}
		});

		cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Data.aptsearchnames);
		atvCity.setAdapter(cityAdapter);

		atvCity.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
						      int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
						  int count) {
				searchedAddress = s.toString();
				if (searchedAddress.length() > 3) {
					if (citySearcher != null)
						citySearcher.cancel(true);
					citySearcher = new SearchCity();
					citySearcher.execute();
				}
			}
		});

		dialog.show();

	}

	/**
	 * Posts the given parameters to the city lookup endpoint. Protocol and I/O errors are
	 * swallowed and give null, which callers log while leaving their responseText empty.
	 */
	public HttpResponse postData(List<NameValuePair> parameters) {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_CITY_NEED_HELP);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Uses the given field's window token, so the field must be attached and the fragment attached
	 * to an activity.
	 */
	private void hideKeyBoardNow(AutoCompleteTextView edt) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	/**
	 * Posts to the area search endpoint; like postData it returns null on protocol or I/O failure.
	 */
	public HttpResponse postSearchArea(List<NameValuePair> parameters) {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SEARCH_AREA);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Posts to the city search endpoint and returns null on protocol or I/O failure.
	 */
	public HttpResponse postSearchCity(List<NameValuePair> parameters) {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SEARCH_CITY);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Posts to the area posts endpoint and returns null on protocol or I/O failure.
	 */
	public HttpResponse postGetTopic(List<NameValuePair> parameters) {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_AREA_POSTS);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Sends the chosen area and city with the device details and, when MyJsonParser reports 1,
	 * saves both values and switches BaseActivity to the topics view.
	 */
	private class GetAreaTopics extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String responseText = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and stays up until onPostExecute dismisses it.
			progDailog = ProgressDialog.show(getActivity(), "Fetching Posts", "Fetching Neighborhood Posts", true);
			// Each task has its own parameters list and reply, so another task started meanwhile
			// cannot change this request or its result.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			MyPreferences myf = new MyPreferences(getActivity());
			atv.dismissDropDown();
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			// Concatenating with an empty string turns the stored user id into the form value.
			parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
			// The area is whatever text is in the field when the label is tapped, not necessarily
			// a picked suggestion.
			parameters.add(new BasicNameValuePair("area", atv.getText().toString()));
			parameters.add(new BasicNameValuePair("city", tvCity.getText().toString()));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			response = postGetTopic(parameters);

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
			progDailog.dismiss();
			// The dialog is dismissed first so it closes even when the fragment has been detached,
			// in which case the UI work below is skipped.
			if (getActivity() == null) return;
			Log.e("LOGGER", "APP SEARCH ---  " + responseText);
			// Any result other than 1, including the empty text left by a failed request, gives
			// the toast instead.
			if(MyJsonParser.parsepmitTopics(responseText)==1){
				new MyPreferences(getActivity()).setPMIT_AREA(atv.getText().toString());
				new MyPreferences(getActivity()).setPMIT_CITY(tvCity.getText().toString());
				((BaseActivity)getActivity()).showPMITTopics();
				((BaseActivity)getActivity()).showChatTitle("Help "+atv.getText().toString());
			} else {
				Toast.makeText(getActivity(), "No Topics Available to Chat. Create a Topic...", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Reverse-looks-up the city for the map centre captured in onCreateView and either fills the
	 * label or asks the user to choose.
	 */
	private class GetCity extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String responseText = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MyPreferences my = new MyPreferences(getActivity());

			progDailog = ProgressDialog.show(getActivity(), "Locating", "Locating Your City", true);
			gcmId = my.getGCMID();
			deviceId = my.getDEVICE_ID();
			imei = my.getIMEI();
			manufacture = my.getMANUFACTURE();
			model = my.getMODEL();

			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			Log.e("LOGGER", "CHECK +++++++++++++++++++++++++++ " + imei + " " + gcmId + " " + deviceId);
			parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
			// Concatenation turns each double into its decimal text, for example 12.5 becomes
			// "12.5".
			parameters.add(new BasicNameValuePair("lat", "" + latitude));
			parameters.add(new BasicNameValuePair("lng", "" + longitude));
			// The search radius is fixed at "5".
			parameters.add(new BasicNameValuePair("rad", "5"));

			parameters.add(new BasicNameValuePair("userIMEI", imei));
			parameters.add(new BasicNameValuePair("userParseID", gcmId));
			parameters.add(new BasicNameValuePair("userDevId", deviceId));
			parameters.add(new BasicNameValuePair("userManuf", manufacture));
			parameters.add(new BasicNameValuePair("userModel", model));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			new MyPreferences(getActivity());
			response = postData(parameters);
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
			progDailog.dismiss();
			if (getActivity() == null) return;
			Log.e("LOGGER", "MESSAGE test= " + responseText);
			JSONObject jobj = null;
			try {
				// With a failed request responseText is still empty, so the JSONObject constructor
				// throws and the empty catch leaves the label unchanged. The user can still tap
				// the change link.
				jobj = new JSONObject(responseText);
				int type = jobj.getInt("type");
				if (type == 1){
					if (jobj.has("houses")) {
						JSONArray jar = jobj.getJSONArray("houses");
						// Only the first entry's city is used; an empty array leaves the label as
						// it was.
						if (jar.length() > 0) {
							tvCity.setText(jar.getJSONObject(0).getString("city"));
						}
					}
				} else {
					// The dialog is opened before the label is cleared, and the link text changes
					// to prompt for a city.
					selectCity();
					tvCity.setText("");
					change.setText("( Select City )");
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Posts the latest typed area text with the current city and, when parsing returns 1, rebuilds
	 * the area adapter and opens its dropdown unless a pick just happened.
	 */
	private class SearchApartment extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String responseText = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			MyPreferences myf = new MyPreferences(getActivity());
			// Closes the area dropdown while a new request is in flight.
			atv.dismissDropDown();
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
			// Captured when execute() is called, so later typing does not change this request.
			parameters.add(new BasicNameValuePair("search", searchedAddress));
			// The city may be empty if none has been chosen yet; it is sent as is.
			parameters.add(new BasicNameValuePair("city", tvCity.getText().toString()));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			response = postSearchArea(parameters);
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
			if (getActivity() == null) return;
			Log.e("LOGGER", "Area SEARCH ---  " + responseText);
			if (MyJsonParser.parseAreaSearch(responseText, getActivity()) == 1) {
				// A new adapter is built over Data.aptsearchnames so the list as it stands after
				// parsing is shown in the area field.
				areaAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Data.aptsearchnames);
				atv.setAdapter(areaAdapter);
				if (selected) {
					selected = false;
				} else {
					atv.showDropDown();
				}
			}
		}

	}

	/**
	 * Looks up city names matching the typed text and shows them in the most recently opened city
	 * dialog.
	 */
	private class SearchCity extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String responseText = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			// Emptying the shared list before each city lookup also empties what the area adapter
			// is backed by.
			Data.aptsearchnames.removeAll(Data.aptsearchnames);
			MyPreferences myf = new MyPreferences(getActivity());
			// Closes the area field's dropdown, not the city field's.
			atv.dismissDropDown();
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));

			// Only the city is filled; state and country are sent blank with searchType "1".
			parameters.add(new BasicNameValuePair("state", ""));
			parameters.add(new BasicNameValuePair("city", searchedAddress));
			parameters.add(new BasicNameValuePair("country", ""));
			parameters.add(new BasicNameValuePair("searchType", "1"));

			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			response = postSearchCity(parameters);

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

			// A detached fragment skips the update, since getActivity is needed to build the
			// adapter.
			if (getActivity() == null) return;
			Log.e("LOGGER", "APP SEARCH ---  " + responseText);
			if (MyJsonParser.parseCitySearch(responseText) == 1) {

				// Targets atvCity, which always points at the field of the most recently opened
				// city dialog; its dropdown opens only while that dialog is still shown.
				cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Data.aptsearchnames);
				atvCity.setAdapter(cityAdapter);
				if (atvCity.isShown())
					atvCity.showDropDown();
			}
		}

	}

}
