/*
 * Shows a one-field form and posts the typed topic to the server. Tapping the activatechat label
 * checks that the field is not empty, then starts an AddTopic task. Its onPreExecute rebuilds the
 * shared parameters list on the UI thread from stored preferences and the typed text.
 * doInBackground then sends the list through postDataAddTopic and reads the reply into
 * responseBody. Last, onPostExecute reads the JSON "type" field to pick a success or failure
 * toast. The fields parameters, response and responseBody carry data between these steps, so each
 * holds meaningful content only after the step before it has run.
 */
package fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class AddTopicFrag extends Fragment {

	EditText addtopicEditText;
	TextView activatechat;
	String userIMEI, userParseID, userDevId, userManuf, userModel;
	/**
	 * Form pairs for the add-topic POST; cleared and refilled on the UI thread in onPreExecute,
	 * then read on the background thread by postDataAddTopic.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	HttpResponse response;
	String responseBody = new String();
	ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.add_topic, container, false);
		addtopicEditText = (EditText) myFragmentView.findViewById(R.id.addtopicEditText);
		activatechat = (TextView) myFragmentView.findViewById(R.id.activatechat);

		activatechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field shows a toast and sends nothing; text of only spaces still starts
				// a request, since isEmpty checks length alone.
				if (TextUtils.isEmpty(addtopicEditText.getText().toString())) {
					Toast.makeText(getActivity(), "Please enter a topic.", Toast.LENGTH_LONG).show();
				} else {
					// A new task is made per tap, because an AsyncTask instance can be executed
					// only once.
					new AddTopic().execute();
				}

			}
		});

		return myFragmentView;
	}

	private class AddTopic extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "ADD TOPIC", "Adding Topic", true);

			// removeAll with the list itself empties it, so a second tap does not resend the pairs
			// from the first tap alongside the new ones.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");

			MyPreferences myf = new MyPreferences(getActivity());
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();

			// The empty-string prefix turns the stored value into text, so a null id is sent as
			// the word "null".
			parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", "" + new MyPreferences(getActivity()).getHOUSEID()));
			// Sent encoded, as the building topic list decodes it
			parameters.add(new BasicNameValuePair("topic", "" + Uri.encode(addtopicEditText.getText().toString())));
			parameters.add(new BasicNameValuePair("firstName", "" + new MyPreferences(getActivity()).getFIRST_NAME()));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Reset first, so a failed request leaves an empty body rather than the reply to an
			// earlier tap.
			responseBody = "";
			// The blocking POST runs here, off the UI thread; a null result means building or
			// sending the request threw.
			response = postDataAddTopic();

			if (response == null) {

				Log.e("LOGGER", "response is Null!!!");

			} else {
				try {
					// Reads the whole entity as a string; on a parse or read error responseBody
					// stays empty.
					responseBody = EntityUtils.toString(response.getEntity());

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
			Log.e("LOGGER", "Add topic ---  " + responseBody);

			try {
				// An empty or non-JSON body, or one without "type", throws JSONException here; it
				// is only logged, so no toast appears in that case.
				JSONObject jobb = new JSONObject(responseBody);
				int type = jobb.getInt("type");
				// Only type 1 counts as success; any other integer, such as 0, shows the try-again
				// toast.
				if (type == 1) {
					Toast.makeText(getActivity(), "Topic was added successfully", Toast.LENGTH_LONG).show();
					Log.e("LOGGER", "worked!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

				} else {

					Toast.makeText(getActivity(), "Topic was not added. Please Try Again Later...", Toast.LENGTH_LONG)
							.show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sends the current parameters as a URL-encoded form to Data.BASE_URL + Data.ADDTOPIC and
	 * returns the response, or null if encoding or executing throws; doInBackground checks for
	 * that null.
	 */
	public HttpResponse postDataAddTopic() {

		HttpResponse response = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADDTOPIC);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

}
