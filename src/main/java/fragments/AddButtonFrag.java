/*
 * Shows a translucent overlay that invites the user to add their apartment, and each tap starts a
 * chain of two background POSTs. AddHouse sends the building details from Data.housedetails, the
 * map camera target and device identifiers from MyPreferences. If the JSON reply has type 1, it
 * stores the returned hid and llid in Data and in preferences, then starts AddHouseProfile, which
 * posts those ids with the user and device fields. Both tasks share the parameters, response and
 * responseText fields, and each onPreExecute clears and refills parameters on the UI thread before
 * its doInBackground posts them.
 */
package fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyPreferences;

public class AddButtonFrag extends Fragment{

	/**
	 * Written by whichever task's doInBackground ran last; holds null when the request threw.
	 */
	HttpResponse response;
	/**
	 * Form body shared by both requests. Each task's onPreExecute rebuilds it, and postDataHouse
	 * or postDataHouseProfile encodes it.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	ArrayAdapter<String> adapter;
	TextView tvText;
	/**
	 * Raw reply body that doInBackground writes and onPostExecute parses as JSON.
	 */
	String responseText =  new String();
	/**
	 * Sent unchanged as the userType field of the profile POST.
	 */
	String userType = "";
	String houseUserType = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View myFragmentView = inflater.inflate(R.layout.one, container, false);
		
		tvText = (TextView)myFragmentView.findViewById(R.id.text);
		tvText.setTextColor(Color.BLACK);
		tvText.setText("Click to add your apartment at Pin Position");
		
		// Set a color to shadow the whole fragment
		myFragmentView.setBackgroundColor(0x50000000);
		
		// The listener is on the root view, so a tap anywhere on the shaded overlay starts a
		// separate AddHouse task.
		myFragmentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				new AddHouse().execute();
			}
		});
		
		
		return myFragmentView;
	}
	
	
	/**
	 * Builds a new client for every call and posts parameters form-encoded to Data.BASE_URL +
	 * Data.RATE1. Any ClientProtocolException or IOException is swallowed and null is returned. It
	 * blocks on the network, so it is only called from doInBackground.
	 */
	public HttpResponse postDataHouse() { // post house details and return the server's response
		
		HttpResponse response = null;
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        
        HttpPost httppost = new HttpPost(Data.BASE_URL+Data.RATE1);
        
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
	
	
	/**
	 * Same flow as postDataHouse but posts to Data.BASE_URL + Data.SELECT, and returns null when
	 * the request throws.
	 */
	public HttpResponse postDataHouseProfile() { // post profile details and return the server's response
		
		HttpResponse response = null;
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        
        HttpPost httppost = new HttpPost(Data.BASE_URL+Data.SELECT);
        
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
	
	/**
	 * First step of the chain; posts the house and, on success, saves the ids the second step
	 * needs.
	 */
	private class AddHouse extends AsyncTask<Void, Void, Void> {
    	ProgressDialog progDailog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Indeterminate, non-cancelable-by-argument dialog shown for the whole request and
            // dismissed in onPostExecute.
            progDailog = ProgressDialog.show(getActivity(), "Rating", "Submitting Rating", true);
            // Empties the shared list so fields from an earlier run are not sent twice.
            parameters.removeAll(parameters);
            
            Log.e("LOGGER", "test background");
       	 	// Prefixing "" turns each value into a string; a null value is sent as the text
       	 	// "null".
       	 	parameters.add(new BasicNameValuePair("userId",""+new MyPreferences(getActivity()).getUSERID()));
       	 	parameters.add(new BasicNameValuePair("bldng_name",""+Data.housedetails.bldng_name));
       	 	parameters.add(new BasicNameValuePair("cat",""+Data.housedetails.cat));
       	 	parameters.add(new BasicNameValuePair("sub_cat",""+Data.housedetails.sub_cat));
       	 	parameters.add(new BasicNameValuePair("flat_no",""+Data.housedetails.flat_no));
       	 	parameters.add(new BasicNameValuePair("street_name",""+Data.housedetails.street_name));
       	 	parameters.add(new BasicNameValuePair("area",""+Data.housedetails.area));
       	 	parameters.add(new BasicNameValuePair("city",""+Data.housedetails.city));
       	 	parameters.add(new BasicNameValuePair("state",""+Data.housedetails.state));
       	 	parameters.add(new BasicNameValuePair("country",""+Data.housedetails.country));
       	 	parameters.add(new BasicNameValuePair("zip",""+Data.housedetails.zip));
       	 	// Latitude and longitude come from the map's current camera target, the spot the
       	 	// prompt calls the pin position. The host activity must be a BaseActivity with
       	 	// googleMap set.
       	 	parameters.add(new BasicNameValuePair("lat",""+((BaseActivity) getActivity()).googleMap.getCameraPosition().target.latitude));
       	 	parameters.add(new BasicNameValuePair("lng",""+((BaseActivity) getActivity()).googleMap.getCameraPosition().target.longitude));
       	 	parameters.add(new BasicNameValuePair("ownerName",""+Data.housedetails.ownerName));
       	 	parameters.add(new BasicNameValuePair("houseMobNo",""+Data.housedetails.houseMobNo));
       	 	parameters.add(new BasicNameValuePair("doorNo",""+Data.housedetails.doorNo));
       	 	parameters.add(new BasicNameValuePair("blockName",""+Data.housedetails.blockName));
       	 	parameters.add(new BasicNameValuePair("userIMEI",""+new MyPreferences(getActivity()).getIMEI()));
       	 	parameters.add(new BasicNameValuePair("userParseID",""+new MyPreferences(getActivity()).getGCMID()));
     	 	parameters.add(new BasicNameValuePair("userDevId",""+new MyPreferences(getActivity()).getDEVICE_ID()));
     	 	// Unlike the fields above, no "" prefix, so the preference value is passed to
     	 	// BasicNameValuePair as returned.
     	 	parameters.add(new BasicNameValuePair("userManuf",new MyPreferences(getActivity()).getMANUFACTURE()));
     	 	parameters.add(new BasicNameValuePair("userModel",new MyPreferences(getActivity()).getMODEL()));
     	 	parameters.add(new BasicNameValuePair("userOS","and"));
       	 	
        }
    	
        @Override
        protected Void doInBackground(Void... params) {
        		// Cleared so a body from an earlier run is never parsed for this one.
        		responseText = "";
			    //post data with house parameter
       	 		response = postDataHouse();
        		// If the request fails or the body can't be read, responseText stays empty, and the
        		// parse in onPostExecute fails without a toast.
        		if(response == null)
        			Log.e("LOGGER" , "response is Null!!!");
        		else{
					try {
						
						responseText = EntityUtils.toString(response.getEntity()); // convert response to text
						
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
						
				}	
        		
				return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	
        	// Dismissed before the attachment check so the dialog never outlives the request.
        	progDailog.dismiss();
        	// If the fragment was detached during the request, no toast is shown and nothing is
        	// saved.
        	if (getActivity() == null) return;
        	
        	Log.e("LOGGER" ," MESSAGE land add test 1 = " + responseText);
			
			try {
				// An empty or non-JSON body throws JSONException here, which is only printed.
				JSONObject jobj = new JSONObject(responseText);
				
				Log.e("LOGGER" ,"search House type  "+ jobj.getInt("type")); // type = 1 if success
				
				// Only type 1 counts as success. For example, {"type":1,"hid":12,"llid":7} sets
				// Data.houseId to 12, Data.landLordId to 7, and saves "12" and "7" in preferences.
				// Any other type shows the failure toast.
				if(jobj.getInt("type") == 1){
					
					// getLong throws JSONException if hid or llid is not numeric, which skips the
					// toast, the saves and the second task.
					Data.houseId = jobj.getLong("hid");
					Data.landLordId = jobj.getLong("llid"); 
					
					Log.e("LOGGER" ,"id "+Data.houseId);
					
					Toast.makeText(getActivity(), "Your house was added successfully", Toast.LENGTH_LONG).show();
					
					//save data to my preference
					new MyPreferences(getActivity()).setHOUSEID(""+jobj.getString("hid"));
			  		new MyPreferences(getActivity()).setLANDLORDID(""+jobj.getString("llid"));
			  		new MyPreferences(getActivity()).setAPARTMENTNAME(Data.housedetails.bldng_name);
			  		
			  		//post profile details
			  		new AddHouseProfile().execute();
				
			  	} else { 
			  		
			  		Toast.makeText(getActivity(), "Your house was not added. Please Try Again Later", Toast.LENGTH_LONG).show();
			  		
			  	}	
			  	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
        }
       }
	
/**
 * Second step of the chain; links the user to the house and landlord ids saved by AddHouse.
 */
private class AddHouseProfile extends AsyncTask<Void, Void, Void> { // second async task 
    	
        ProgressDialog progDailog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
             
            progDailog = ProgressDialog.show(getActivity(), "PROFILE", "Adding to your Apartment...", true); // dialog
            // Drops the house fields left from AddHouse before adding the profile fields.
            parameters.removeAll(parameters);
            
            Log.e("LOGGER", "test background");
            Log.e("LOGGER","userId " + new MyPreferences(getActivity()).getUSERID() + " houseId " + new MyPreferences(getActivity()).getHOUSEID() + " lanlordId "+ new MyPreferences(getActivity()).getLANDLORDID());
            parameters.add(new BasicNameValuePair("userId",""+new MyPreferences(getActivity()).getUSERID()));
       	 	// houseId and landlordId are the hid and llid strings stored by
       	 	// AddHouse.onPostExecute.
       	 	parameters.add(new BasicNameValuePair("houseId",""+new MyPreferences(getActivity()).getHOUSEID()));
     	 	parameters.add(new BasicNameValuePair("landlordId",""+new MyPreferences(getActivity()).getLANDLORDID()));
     	 	parameters.add(new BasicNameValuePair("userType",""+(userType)));
     	 	parameters.add(new BasicNameValuePair("userIMEI",""+new MyPreferences(getActivity()).getIMEI()));
     	 	parameters.add(new BasicNameValuePair("userParseID",""+new MyPreferences(getActivity()).getGCMID()));
     	 	parameters.add(new BasicNameValuePair("userDevId",""+new MyPreferences(getActivity()).getDEVICE_ID()));
     	 	parameters.add(new BasicNameValuePair("userManuf",new MyPreferences(getActivity()).getMANUFACTURE()));
     	 	parameters.add(new BasicNameValuePair("userModel",new MyPreferences(getActivity()).getMODEL()));
     	 	parameters.add(new BasicNameValuePair("userOS","and"));
        }
    	
        @Override
        protected Void doInBackground(Void... params) {
        		
			    //post data with profile parameters
       	 		response = postDataHouseProfile();
        		if(response == null)
        			Log.e("LOGGER" , "response is Null!!!");
        		else{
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
        protected void onPostExecute(Void result) {
        	
        	progDailog.dismiss();
        	if (getActivity() == null) return;
        	
        	Log.e("LOGGER" , " MESSAGE land add test= " +responseText);
        	
        		// Saved before and independent of the parse below, so the name and the current
        		// camera target are stored even if the reply is not valid JSON.
        		new MyPreferences(getActivity()).setAPARTMENTNAME("" + Data.housedetails.bldng_name);
	  			new MyPreferences(getActivity()).setLANGITUTE("" + ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.longitude);   // save pin position in preference
	  			new MyPreferences(getActivity()).setLATITUTE("" + ((BaseActivity) getActivity()).googleMap.getCameraPosition().target.latitude);   // save pin position in preference
        	
        	try {
				// The reply is parsed only to log its type; no outcome is shown to the user.
				JSONObject jobj = new JSONObject(responseText); // unwrap JSON text
				
				Log.e("LOGGER","Add My House " + jobj.getInt("type")); // log the type
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
}
	
}
