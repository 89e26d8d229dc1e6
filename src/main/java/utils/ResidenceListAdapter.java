/*
 * Shows residences as list rows whose texts come from the shared static Data.houseDetails list,
 * looked up by row position. Tapping a row records it in selected and runs AddHouseProfile, which
 * posts it to the select endpoint. Tapping delete on any row but the current house records it in
 * pos and asks for confirmation before DeleteResidence posts to the remove endpoint. Both tasks
 * share the parameters, response and responseText fields. Each clears and fills parameters in
 * onPreExecute, posts and reads the body in doInBackground, then parses it in onPostExecute and,
 * when MyJsonParser.parseSignIn returns 1, signals BaseActivity's handler.
 */
package utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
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

public class ResidenceListAdapter extends ArrayAdapter<HouseDetails> {
	/**
	 * Reassigned for every row inflated, so these hold the views of the last row built; the click
	 * listeners capture position, not these fields.
	 */
	TextView block, delete;

	TextView tvResidenceName;
	/**
	 * pos is the row picked for deletion and selected the row picked as the new address; a click
	 * sets each before its task starts, and that task reads it.
	 */
	int pos = 0, selected = 0;
	private final Context context;
	HttpResponse response;

	/**
	 * Form fields for the next post; each task's onPreExecute empties and refills it, and both
	 * post methods encode it as the request body.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	/**
	 * Last response body; each task empties it before its post, so it stays empty when the post
	 * returns null.
	 */
	String responseText = new String(), houseUserType = "";

	/**
	 * The row count comes from residences, but getView reads Data.houseDetails at the same index,
	 * so that list needs the same order and at least as many entries.
	 */
	public ResidenceListAdapter(Context context, ArrayList<HouseDetails> residences) {
		super(context, R.layout.residence_row, residences);
		this.context = context;
		Log.e("LOGGER", "ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}

	/**
	 * A new row is inflated on every call and convertView is never reused, so each row's listeners
	 * capture that call's position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.residence_row, parent, false);
		block = (TextView) rowView.findViewById(R.id.block);
		delete = (TextView) rowView.findViewById(R.id.delete);

		tvResidenceName = (TextView) rowView.findViewById(R.id.tvApartmentName);

		// Label rules, e.g. building "Palm": block and door both empty gives "Palm"; block "" and
		// door "12" gives "Palm, 12"; block "A" and door "" gives "Palm, A"; both set gives "Palm
		// ,A, 12".
		if (Data.houseDetails.get(position).block_name.equals("") && Data.houseDetails.get(position).door_no.equals("")) {
			tvResidenceName.setText(Data.houseDetails.get(position).building_name);
			Log.e("LOGGER", "test---------------"+Data.houseDetails.get(position).block_name+" - "+Data.houseDetails.get(position).door_no);

		} else {
			Log.e("LOGGER", "wel---------------"+Data.houseDetails.get(position).block_name+" - "+Data.houseDetails.get(position).door_no);
			if (Data.houseDetails.get(position).block_name.equals("")) {
				tvResidenceName.setText(Data.houseDetails.get(position).building_name + ", " + Data.houseDetails.get(position).door_no);

			} else if (Data.houseDetails.get(position).door_no.equals("")) {
				tvResidenceName.setText(Data.houseDetails.get(position).building_name + ", " + Data.houseDetails.get(position).block_name);
			} else {
				tvResidenceName.setText(Data.houseDetails.get(position).building_name + " ," + Data.houseDetails.get(position).block_name
						+ ", " + Data.houseDetails.get(position).door_no);

			}
		}

		// The second line of the row always shows area and city, whatever the first line holds.
		block.setText(Data.houseDetails.get(position).area + ", " + Data.houseDetails.get(position).city);

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The stored house id is turned into a string with + "" before comparing to hid; a
				// match only shows a toast, so the current residence never reaches the dialog.
				if (Data.houseDetails.get(position).hid.equals(new MyPreferences(context).getHOUSEID() + "")) {
					Toast.makeText(context, "Can not Delete Current Residence...", Toast.LENGTH_LONG).show();
				} else {
					// Stored before the dialog opens so DeleteResidence, started later from the
					// Yes button, reads the row that was tapped.
					pos = position;
					openAlert();
				}
			}
		});

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selected = position;
				// selected is set before execute because the task's onPreExecute reads it on the
				// UI thread straight away.
				new AddHouseProfile().execute();
			}
		});

		return rowView;

	}

	/**
	 * Yes starts DeleteResidence for the row in pos; No only cancels the dialog and changes
	 * nothing.
	 */
	private void openAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle("Confirm");
		alertDialogBuilder.setMessage("Are you sure you want to move out of this residence?");
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new DeleteResidence().execute();
					}
				});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Posts parameters, URL-encoded, to BASE_URL + SELECT on a new client; a
	 * ClientProtocolException or IOException is swallowed and null is returned, which
	 * doInBackground treats as no response. The local response hides the field of the same name.
	 */
	public HttpResponse postDataHouseProfile() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost((Data.BASE_URL) + (Data.SELECT));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} 
		return response;
	}

	/**
	 * Shows an alert whose OK button has an empty handler, so pressing it only closes the dialog.
	 */
	public void ShowDialogMessage() {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("Primary Residency Shifted. Welcome to new Apartment")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Same as postDataHouseProfile but to BASE_URL + REMOVE_RESIDENCE; it returns null on a
	 * protocol or I/O failure.
	 */
	public HttpResponse postDataDeleteResidence() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost((Data.BASE_URL) + (Data.REMOVE_RESIDENCE));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Makes the row in selected the user's address: sends the user, that row's house, landlord and
	 * user type plus device fields, then on success refreshes the activity and centres the map on
	 * the row.
	 */
	private class AddHouseProfile extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progDailog = ProgressDialog.show(context, "PROFILE", "Setting your address.", true);
			// Empties the shared list first so fields from an earlier request are not sent again
			// alongside these.
			parameters.removeAll(parameters);

			Log.e("LOGGER", "test background");

			// The "" + prefix turns each value into a string; a null value is sent as the text
			// "null". Manufacturer and model are added without it.
			parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(context).getUSERID()));

			parameters.add(new BasicNameValuePair("houseId", "" + Data.houseDetails.get(selected).hid));
			parameters.add(new BasicNameValuePair("landlordId", "" + Data.houseDetails.get(selected).llid));
			parameters.add(new BasicNameValuePair("userType", "" + Data.houseDetails.get(selected).userType));
			// MY IMEI
			parameters.add(new BasicNameValuePair("userIMEI", "" + new MyPreferences(context).getIMEI()));
			// MY PARSE ID
			parameters.add(new BasicNameValuePair("userParseID", "" + new MyPreferences(context).getGCMID()));

			parameters.add(new BasicNameValuePair("userDevId", "" + new MyPreferences(context).getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf", new MyPreferences(context).getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel", new MyPreferences(context).getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {
			responseText = "";
			response = postDataHouseProfile();

			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");

			} else {

				try {

					// Reads the whole body; on ParseException or IOException responseText keeps
					// the "" set above.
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
			// Dismissed before parsing so the progress dialog closes even when the body is not
			// valid JSON.
			progDailog.dismiss();

			Log.e("LOGGER", " MESSAGE land add test= " + responseText);
			JSONObject jobj;
			try {
				// Create a JSON object hierarchy from the results
				jobj = new JSONObject(responseText);
				// getInt throws JSONException when "type" is absent or not numeric, so such a
				// response skips the success branch just as a non-JSON or empty body does on the
				// line above.
				Log.e("LOGGER", "Add My House " + jobj.getInt("type"));

				// On result 1 the context must be a BaseActivity, and the row's lat and lng must
				// parse as numbers for the map to centre, e.g. "12.97" and "77.59".
				if (MyJsonParser.parseSignIn(responseText, context) == 1) {
					if (BaseActivity.setaptnameHandler != null) {
						// The handler is static and may be unset, hence the null check;
						// dispatchMessage runs its handling on this thread at once instead of
						// queuing the message.
						BaseActivity.setaptnameHandler.dispatchMessage(new Message());
					}

					((BaseActivity) getContext()).showDialogFrag();
					((BaseActivity) getContext()).centerMapOnLocation(Double.parseDouble(Data.houseDetails.get(selected).lat),
							Double.parseDouble(Data.houseDetails.get(selected).lng));
				}

			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server to move the user out of the row in pos, then redraws the list and signals
	 * BaseActivity's handler when parseSignIn returns 1.
	 */
	private class DeleteResidence extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progDailog = ProgressDialog.show(context, "DELETE", "Deleting your apartment.", true);
			parameters.removeAll(parameters);

			Log.e("LOGGER", "test background");

			parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(context).getUSERID()));

			// Only landlordId identifies the residence in this request; unlike the select request,
			// no houseId or userType is sent.
			parameters.add(new BasicNameValuePair("landlordId", "" + Data.houseDetails.get(pos).llid));
			parameters.add(new BasicNameValuePair("userIMEI", "" + new MyPreferences(context).getIMEI()));
			// MY PARSE ID
			parameters.add(new BasicNameValuePair("userParseID", "" + new MyPreferences(context).getGCMID()));

			parameters.add(new BasicNameValuePair("userDevId", "" + new MyPreferences(context).getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf", new MyPreferences(context).getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel", new MyPreferences(context).getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {
			responseText = "";
			response = postDataDeleteResidence();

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

			Log.e("LOGGER", " MESSAGE land deleted test= " + responseText);
			JSONObject jobj;

			try {
				// Create a JSON object hierarchy from the results
				jobj = new JSONObject(responseText);

				// Nothing here removes an entry from either list; the redraw shows whatever
				// Data.houseDetails holds at this point.
				if (MyJsonParser.parseSignIn(responseText, context) == 1) {

					notifyDataSetChanged();
					// This getInt runs after the redraw, so a response without a numeric "type"
					// throws here and skips the handler call below.
					Log.e("LOGGER", "Deleted My House " + jobj.getInt("type"));
					if (BaseActivity.setaptnameHandler != null) {
						BaseActivity.setaptnameHandler.dispatchMessage(new Message());
					}
				}

			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}
	}
}
