/*
 * Provides a form for choosing a category, entering a name and a phone number, and posting them to
 * the server as a new handyman. The click handler checks that both text fields have text before it
 * starts AddHandymen. AddHandymen fills the shared parameters list on the UI thread in
 * onPreExecute. Its doInBackground calls postData and reads the reply body into responseText, and
 * its onPostExecute parses that JSON to choose between a success and an error path. parameters,
 * response and responseText are fields shared by the task and postData, so postData depends on
 * onPreExecute having filled parameters first.
 */
package fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyPreferences;

public class HandyAdd extends Fragment{

	Spinner spCategory;
	EditText etName,etNumber;
	TextView btAdd;
	/**
	 * Reused on every submit, so it is emptied before it is refilled.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	HttpResponse response;
	String responseText =  new String();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.handymen_add,
				container, false);

		spCategory = (Spinner)myFragmentView.findViewById(R.id.sphandycat);
		etName = (EditText) myFragmentView.findViewById(R.id.etName);
		etNumber = (EditText) myFragmentView.findViewById(R.id.etNumber);
		btAdd = (TextView) myFragmentView.findViewById(R.id.tvadd);
		
		// The spinner and this listener both index Data.categoriesNames, so a position always
		// names the category shown; picking one sets the activity title to "Add " plus that name.
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((BaseActivity)getActivity()).showChatTitle("Add "+Data.categoriesNames.get(position));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( getActivity(), R.layout.handy_cat_row, Data.categoriesNames);
		spCategory.setAdapter(adapter);

		btAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty is true only for null or zero length, so text made only of
				// spaces passes this check.
				if(TextUtils.isEmpty(etName.getText().toString()) || TextUtils.isEmpty(etNumber.getText().toString()))
				{
					Toast.makeText(getActivity(),"Please enter all details", Toast.LENGTH_LONG).show();
				}
				else
					new AddHandymen().execute();
			}
		});
		return myFragmentView;

	}
	private class AddHandymen extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and stays up until onPostExecute dismisses it.
			progDailog = ProgressDialog.show(getActivity(), "Adding",
					"Adding Handyman Details to your neighborhood list", true);
			// Calling removeAll with the list itself empties it, so a repeated submit does not
			// send each field twice.
			parameters.removeAll(parameters);
			// Prefixing "" turns each value into a String, so a null preference value is sent as
			// the text "null"; userManuf and userModel are passed without this prefix.
			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("handyName", ""
					+ etName.getText().toString()));
			parameters.add(new BasicNameValuePair("handyPhone", ""
					+ etNumber.getText().toString()));
			// The id is read from Data.handyCategories at the spinner's position, so that list
			// must hold the same categories in the same order as Data.categoriesNames.
			parameters
					.add(new BasicNameValuePair("handyCatId", Data.handyCategories.get(spCategory.getSelectedItemPosition()).cat_id));
			parameters.add(new BasicNameValuePair("userIMEI", ""
					+ new MyPreferences(getActivity()).getIMEI()));
			parameters
					.add(new BasicNameValuePair("userParseID", ""
							+ new MyPreferences(getActivity()).getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId", ""
					+ new MyPreferences(getActivity()).getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf",
					new MyPreferences(getActivity()).getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel",
					new MyPreferences(getActivity()).getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", ""
					+ "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {

			response = postData();

			// postData returns null when the request threw. responseText is then left as it was,
			// and onPostExecute still runs and parses it.
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
				return null;
			}

			try {
				// Reads the whole reply body as text; on a parse or I/O error responseText keeps
				// its earlier value.
				responseText = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void args) {
			progDailog.dismiss();
			Log.e("LOGGER", "MESSAGE test= " + responseText);
			
			try {
				JSONObject json = new JSONObject(responseText);
				// Only a "type" of 1 counts as success; any other value ends in the error toast,
				// and so does a reply that is not JSON or has no "type" key, because both throw
				// JSONException.
				if(json.getInt("type")==1)
				{
					// On success the add screen is removed before the list is shown.
					Toast.makeText(getActivity(),"Hadyman Added Successfully", Toast.LENGTH_LONG).show();
					((BaseActivity)getActivity()).removeHandyAdd();
					((BaseActivity)getActivity()).showHandyMen();
				}
				else
				{
					Toast.makeText(getActivity(),"Sorry could not add handyman details", Toast.LENGTH_LONG).show();
				}
				
			} catch (JSONException e) {
				Toast.makeText(getActivity(),"Sorry could not add handyman details", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		
			
		}
	}

	/**
	 * Runs on the background thread from doInBackground and makes a new client for each call. It
	 * form-encodes parameters into a POST to Data.BASE_URL plus Data.ADD_HANDYMEN and returns null
	 * on a protocol or I/O error.
	 */
	public HttpResponse postData() {

		HttpResponse response = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+Data.ADD_HANDYMEN);
		try {

			// The entity constructor's encoding exception is a subclass of IOException, so the
			// catch below handles it.
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return response;

	}
}
