/*
 * Registers a unit in a society. It prefills the address fields from the shared Data values, takes
 * a villa or apartment choice, an occupant type and a door number, and posts them as a form to the
 * server. onCreateView wires the views and listeners, and the submit listener validates the input
 * before starting AddHouse. AddHouse's onPreExecute fills the shared parameters list on the UI
 * thread, doInBackground sends it through postDataHouse and keeps the reply body in responseText,
 * and onPostExecute parses that body. A successful parse returns to the dashboard; otherwise a
 * retry message is shown.
 */
package fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class NewSocietyAdd extends Fragment{
	 Spinner typeowner;
	TextView tvvilla,tvapartment;
	TextView tvlld,tvBuildingName;
	Button btSubmit;
	/**
	 * sub and cat become the sub_cat and cat form values; onCreateView sets them to
	 * Apartment/Society, and tapping tvvilla or tvapartment changes them.
	 */
	String sub, cat;
	/**
	 * Holds the spinner's current text as set by onItemSelected; the submit listener reads it to
	 * choose userType.
	 */
	String check_type;

	EditText etArea, etCity, etZip, etState, etCountry;
	EditText etStreet;
	 EditText etName;
	 EditText etPhone;
	 EditText etFlatNum;
	 EditText etBuildingName;
	
	String landLordName;

	String phoneNo;
	
	String    userIMEI;
    String userParseID;
    String userDevId;
    String userManuf;
    String userModel;
    ArrayAdapter<String> adapterownertype;

	NewSociety ns;
       MyPreferences my;
	/**
	 * Entry 0 is a prompt that submit rejects; the other three map to the userType codes O, T and
	 * PG in that order.
	 */
	String[] onwertypelist = new String[] { "Select Type", "Owner", "Tenant",
			"Paying Guest"
			};
	/**
	 * Set only on submit, after a real type was chosen, and then read by AddHouse when it builds
	 * the parameters.
	 */
	String userType="";
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View myFragmentView = inflater.inflate(R.layout.add_apt_new_frag, container, false);
		tvvilla = (TextView) myFragmentView.findViewById(R.id.tvvilla);
		tvapartment = (TextView) myFragmentView.findViewById(R.id.tvapartment);
		btSubmit = (Button) myFragmentView.findViewById(R.id.btSubmit);
		lltype = (LinearLayout) myFragmentView.findViewById(R.id.lltype);

		etName = (EditText) myFragmentView.findViewById(R.id.etName);
		etPhone = (EditText) myFragmentView.findViewById(R.id.etPhone);
		etFlatNum = (EditText) myFragmentView.findViewById(R.id.etFlatNum);
		etBuildingName = (EditText) myFragmentView.findViewById(R.id.etBuildingName);
		tvBuildingName =  (TextView) myFragmentView.findViewById(R.id.tvBuildingName);

		tvlld = (TextView) myFragmentView.findViewById(R.id.tvlld);


		my=new MyPreferences(getActivity());
		etStreet = (EditText) myFragmentView.findViewById(R.id.etStreet);
		etZip = (EditText) myFragmentView.findViewById(R.id.etZip);
		etArea = (EditText) myFragmentView.findViewById(R.id.etArea);
		etCity = (EditText) myFragmentView.findViewById(R.id.etCity);
		etState = (EditText) myFragmentView.findViewById(R.id.etState);
		etCountry = (EditText) myFragmentView.findViewById(R.id.etCountry);

		 // The building name is only displayed here; the request sends Data.societyname1 directly,
		 // so this label is never read back.
		 tvBuildingName.setText(Data.societyname1);
		  etCity.setText(Data.city1);
		  etStreet.setText(Data.streetname1);
		  etZip.setText(Data.postal1);
		  etArea.setText(Data.area1);
		  etState.setText(Data.state1);
		  etCountry.setText(Data.country1);
		 
		
		
		// These defaults match the apartment tab, so a submit made without tapping either tab
		// sends cat=Society, sub_cat=Apartment.
		sub = "Apartment";
		cat = "Society";
		
		typeowner = (Spinner) myFragmentView.findViewById(R.id.typeowner);
		adapterownertype = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, onwertypelist);
		adapterownertype
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeowner.setAdapter(adapterownertype);
		// Each tab listener highlights its own tab, resets the other and sets sub, while cat stays
		// Society in both cases.
		tvvilla.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cat = "Society";
				sub = "Villa";
				tvvilla.setTextColor(Color.WHITE);
				tvapartment.setBackgroundColor(Color.parseColor("#F5F5F5"));
				tvapartment.setTextColor(Color.BLACK);
				tvvilla.setBackgroundColor(Color.parseColor("#01BBB8"));
				
			}
		});

		tvapartment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sub = "Apartment";
				cat = "Society";
				tvvilla.setTextColor(Color.BLACK);
				tvapartment.setTextColor(Color.WHITE);
				tvvilla.setBackgroundColor(Color.parseColor("#F5F5F5"));
				tvapartment.setBackgroundColor(Color.parseColor("#01BBB8"));
			}
		});
		
		
		
		typeowner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				check_type = typeowner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
btSubmit.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) { 
		// The prompt entry is rejected first. Area, city, state, country, zip and door number are
		// then required, while street, name, phone and block name may stay empty.
		if (check_type.equalsIgnoreCase("Select Type")) {
			Toast.makeText(
					getActivity(),
					"Please Select Type",
					Toast.LENGTH_LONG).show();
		
		} 
		
		else 
		{
			if (check_type
					.equalsIgnoreCase("Owner")) { 
				userType = "O";
			} else if (check_type
					.equalsIgnoreCase("Tenant")) {
				userType = "T";
			} else if (check_type
					.equalsIgnoreCase("Paying Guest")) {
				userType = "PG";
			}
		             if(!TextUtils.isEmpty(etArea.getText().toString())&&!TextUtils.isEmpty(etCity.getText().toString())&&!TextUtils.isEmpty(etState.getText().toString())&&!TextUtils.isEmpty(etCountry.getText().toString())&&!TextUtils.isEmpty(etZip.getText().toString())&&!TextUtils.isEmpty(etFlatNum.getText().toString()))
			   {
					// A fresh AddHouse is created per submit because an AsyncTask instance can be
					// executed only once.
					new AddHouse().execute();
			   }
				else
				{
					Toast.makeText(getActivity(), "Please enter all details...",Toast.LENGTH_LONG).show();
				}
		}
		
	}
});
        return myFragmentView;

	}
	
    
	
	
	/**
	 * Sends the form in three steps: the UI-thread setup reads the views into parameters, the
	 * background step only does network work, and the UI-thread finish reports the result.
	 */
	private class AddHouse extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "New Society",
					"Adding new Society...", true);
			// Clearing the shared list first keeps a repeated submit from sending the previous
			// attempt's pairs as well.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			// An empty phone field sends a fixed number and an empty name sends NA, so houseMobNo
			// and ownerName are never empty.
			if(TextUtils.isEmpty(etPhone.getText().toString()))
			{
			 lphone="9999999999";
			}
			else
			{
				lphone=etPhone.getText().toString();
			}
			if(TextUtils.isEmpty(etName.getText().toString()))
			{
			 lname="NA";
			}
			else
			{
				lname=etName.getText().toString();
			}
			// The empty-string prefix turns each value, including numbers and null, into its
			// String form before it is paired with its key.
			parameters.add(new BasicNameValuePair("userId",""+new MyPreferences(getActivity()).getUSERID()));

			parameters.add(new BasicNameValuePair("bldng_name", ""+Data.societyname1));
			parameters.add(new BasicNameValuePair("cat", ""+cat));
			parameters.add(new BasicNameValuePair("sub_cat", ""+sub));
			parameters.add(new BasicNameValuePair("street_name", ""+etStreet.getText().toString()));
			parameters.add(new BasicNameValuePair("area", ""+etArea.getText().toString()));
			parameters.add(new BasicNameValuePair("city", ""+etCity.getText().toString()));
			parameters.add(new BasicNameValuePair("state", ""+etState.getText().toString()));
			parameters.add(new BasicNameValuePair("country", ""+etCountry.getText().toString()));
			parameters.add(new BasicNameValuePair("zip", ""+etZip.getText().toString()));
			// Coordinates come from the static Data fields, not from this screen, so they reflect
			// whatever was stored there before submit.
			parameters.add(new BasicNameValuePair("lat", ""+Data.latitute));
			parameters.add(new BasicNameValuePair("lng", ""+Data.longitute));
			parameters.add(new BasicNameValuePair("ownerName", ""+lname));
			parameters.add(new BasicNameValuePair("houseMobNo", ""+lphone));
			parameters.add(new BasicNameValuePair("doorNo", ""+etFlatNum.getText().toString()));
			parameters.add(new BasicNameValuePair("blockName", ""+etBuildingName.getText().toString()));
			parameters.add(new BasicNameValuePair("userType", ""+userType));
			parameters.add(new BasicNameValuePair("userIMEI",""+my.getIMEI()));
			parameters.add(new BasicNameValuePair("userParseID",""+my.getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId",""+my.getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf",my.getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel",my.getMODEL()));
			parameters.add(new BasicNameValuePair("userOS","and"));
			Log.e("LOGGER", Data.societyname1 + " - " 
            		+Data.longitute + " NewSociety.java Citycode " + Data.latitute +" - "+cat + " - " + sub
					+ " - " + etBuildingName.getText().toString() + " - "						
							+ my.getGCMID() + " - "	+ etFlatNum.getText().toString() + " - "
						+ etName.getText().toString() + " - "	+ etPhone.getText().toString() + " - "
						+ my.getMODEL() + " - "+userType
							);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A null response means the post failed. In that case, and when reading the body
			// fails, responseText keeps its previous value, which starts as an empty string.
			response = postDataHouse();
			if (response == null)
				Log.e("LOGGER", "response is Null!!!");
			else {
				try {
					responseText = EntityUtils.toString((response.getEntity()));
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
			Log.e("LOGGER", " MESSAGE 0000000000000000000000000000000000000000000000000 land add test 1 = " + responseText);
			// A parseSignIn result of 1 counts as success; any other value shows the failure toast
			// and leaves the user on this screen.
			if (MyJsonParser.parseSignIn(responseText, getActivity()) == 1) {
				Toast.makeText(	getActivity(),
						"New Society was added successfully...",
						Toast.LENGTH_LONG).show();
				
				// The empty message only notifies whatever registered the static handler; it is
				// skipped when none is registered, before switching to the dashboard.
				if (BaseActivity.setaptnameHandler != null)
				{
					Message msg = new Message();
					BaseActivity.setaptnameHandler.sendMessage(msg);
				}
				
				((BaseActivity) getActivity()).showDashBoadr();
			} else {
				Toast.makeText(
						getActivity(),
						"New Society was not added. Please Try Again Later...",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Runs on AddHouse's background thread. It posts the current parameters URL-encoded to
	 * Data.BASE_URL plus Data.RATE1 with a new client each call, and returns null when either
	 * exception is thrown, which doInBackground logs.
	 */
	public HttpResponse postDataHouse() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+Data.RATE1);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
		}
		return response;

	}

	LinearLayout lltype;
	/**
	 * Filled in onPreExecute and encoded in postDataHouse, so it must be complete before
	 * doInBackground starts.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	String responseText = new String();
	HttpResponse response;
	 /**
	  * Written by onPreExecute from the name and phone fields or their defaults, then sent as
	  * ownerName and houseMobNo.
	  */
	 String lphone="";
	 String lname="";
    
}
