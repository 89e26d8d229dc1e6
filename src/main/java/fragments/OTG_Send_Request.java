/*
 * Sends a chat request for a house: after the user enters a topic and taps send, it posts the
 * topic with user and device details to the server. The house id enters through the constructor
 * and its arguments bundle and is read back in onCreateView. SendRequest fills the shared
 * parameters list on the UI thread, postDataRequestSend posts it in the background, and
 * onPostExecute reads type and topic_id from the JSON reply. On success it stores the topic in
 * Data and opens the chat screen.
 */
package fragments;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class OTG_Send_Request extends Fragment {
	EditText topicEditText;
	TextView sendrequest;
    String HouseId="";
	public OTG_Send_Request() {
	}

	/**
	 * The id given here is sent unchanged as houseId; it is kept in the arguments, so a recreated
	 * fragment sends it too.
	 */
	public OTG_Send_Request(String itemid) {
		this.HouseId=itemid;
		Bundle args = new Bundle();
		args.putString("HouseId", itemid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.otg_send_request,
				container, false);
		HouseId = getArguments().getString("HouseId");
		topicEditText = (EditText) myFragmentView
				.findViewById(R.id.topicEditText);
		sendrequest = (TextView) myFragmentView.findViewById(R.id.sendrequest);

		sendrequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty topic only shows a toast; no request starts and the parameters list is
				// left as it was.
				if (!TextUtils.isEmpty(topicEditText.getText().toString())) {
					new SendRequest().execute();
				} else {
					Toast.makeText(getActivity(),
							"Please enter the topic...", Toast.LENGTH_LONG)
					.show();
				}

			}
		});
		return myFragmentView;
	}

	/**
	 * Runs one request per send tap, with the same UI-thread setup, background post and UI-thread
	 * result steps as the other form senders.
	 */
	private class SendRequest extends AsyncTask<Void, Void, Void> {
		Resources res = getResources();
		ProgressDialog progDailog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "REQUEST",
					"Sending Request to Apartment", true);
			// Clearing first stops a second send from adding its pairs after those of the previous
			// request.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			// The device details are read into the fragment's fields once per request and copied
			// into the list below; they are sent without the empty-string prefix used for the
			// other values.
			MyPreferences myf=new MyPreferences(getActivity());
			userIMEI=myf.getIMEI();
			userParseID=myf.getGCMID();
			userDevId=myf.getDEVICE_ID();
			userManuf=myf.getMANUFACTURE();
			userModel=myf.getMODEL();
			parameters.add(new BasicNameValuePair("userId",""+new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("houseId",""+HouseId));
			parameters.add(new BasicNameValuePair("topic",""+topicEditText.getText().toString()));
			parameters.add(new BasicNameValuePair("userName",""+new MyPreferences(getActivity()).getUSERNAME()));
			parameters.add(new BasicNameValuePair("firstName",""+new MyPreferences(getActivity()).getFIRST_NAME()));
			parameters.add(new BasicNameValuePair("userIMEI",userIMEI));
			parameters.add(new BasicNameValuePair("userParseID",userParseID));
			parameters.add(new BasicNameValuePair("userDevId",userDevId));
			parameters.add(new BasicNameValuePair("userManuf",userManuf));
			parameters.add(new BasicNameValuePair("userModel",userModel));
			parameters.add(new BasicNameValuePair("userOS","and"));
			Log.e("LOGGER", "house id --------------------- "+HouseId);
		}

		@Override
		protected Void doInBackground(Void... params) { 
			// When the post fails, responseText stays empty, and onPostExecute's parse of it fails.
			responseText = "";
			response = postDataRequestSend();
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
			// The dialog is dismissed first, and the method then stops if the fragment has lost
			// its activity, since the toast and the screen switch both need one.
			if (getActivity() == null) return;
			try {
				JSONObject jobj=new JSONObject(responseText);		
				// Type 1 is success: the server's topic_id and the entered topic text go into
				// static Data fields for the chat screen to read, then showOTG_Chat switches
				// screens.
				if (jobj.getInt("type")==1) {
					Data.topicid=jobj.getString("topic_id");
					Data.topic=topicEditText.getText().toString();
					((BaseActivity) getActivity()).showOTG_Chat();
				}
				else
				{
					Toast.makeText(getActivity(),"Something went wrong. Please Try Again Later..."
							, Toast.LENGTH_LONG).show();
				}
				
				
			} catch (JSONException e) {
				// A reply that is not valid JSON, or lacks type or topic_id, only prints the
				// trace; no toast is shown and the user stays here.
				e.printStackTrace();
			}

			Log.e("LOGGER", "Get topic ---  " + responseText);
		}

	}
    
	/**
	 * Called from doInBackground. It posts the parameters URL-encoded to Data.BASE_URL plus
	 * Data.OTG_SEND_REQUEST with a new client, and returns null when the request throws, which
	 * leaves responseText empty.
	 */
	public HttpResponse postDataRequestSend() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+Data.OTG_SEND_REQUEST);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
		}
		return response;

	}
	/**
	 * Shared between onPreExecute, which fills it, and postDataRequestSend, which encodes it on
	 * the background thread.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	String responseText = new String();
	HttpResponse response;
	String userIMEI;
    String userParseID;
    String userDevId;
    String userManuf;
    String userModel;
}
