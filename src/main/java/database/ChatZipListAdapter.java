/*
 * Shows the zip chat rows held in the shared Data.ChatZipPeoples list and drives two server calls
 * from them. getView inflates a fresh row each time and hides the flag control on the user's own
 * messages. It also wires a flag tap to the AddFlag task and a long press on a pending message to
 * a resend-or-delete dialog. AddFlag fills the shared parameters list on the UI thread before
 * postDataFlag posts it in the background. A resend that succeeds marks the local row Sent through
 * DBOperationZipChat and notifies ChatInZip.handler1; a delete notifies it too.
 */
package database;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasatia.R;

import fragments.ChatInZip;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyPreferences;
import utils.Utils;

public class ChatZipListAdapter extends ArrayAdapter<ChatZipPeople> {
	private final Activity context;
	TextView text, stamp, tvNameFlat, sent_or_received;
	/**
	 * Set by a flag tap just before AddFlag runs; onPreExecute copies it into the msgId field of
	 * the request.
	 */
	String message_id = "";

	DBOperationZipChat dbOperation;
	long id = 0;
	LinearLayout llflag;
	ImageView flag;
	/**
	 * Form fields for the flag request, shared by AddFlag.onPreExecute, which empties and refills
	 * it, and postDataFlag, which sends it.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	HttpResponse response;
	String responseBody = new String();
	HttpClient httpclient;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs;

	/**
	 * Rows come from Data.ChatZipPeoples, the same list getView and the click handlers index by
	 * position. The DB helper is built once here and opened before each use.
	 */
	public ChatZipListAdapter(final Activity context, final ArrayList<ChatZipPeople> list) {
		super(context, R.layout.pmit_message_list_row, Data.ChatZipPeoples);
		this.context = context;

		dbOperation = new DBOperationZipChat(this.context);
	}

	@Override
	public int getItemViewType(final int position) {
		// No row view is recycled, whatever the list's size.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	// Row views are never recycled, so each getView inflates its own row
	@Override
	public int getViewTypeCount() {
		System.out.println("SIZE : " + Data.ChatZipPeoples.size());
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Because every row reports IGNORE_ITEM_VIEW_TYPE, each call inflates and binds a new row
		// here, and the adapter's view fields then point at the newest row's views.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.pmit_message_list_row, null);

			text = (TextView) convertView.findViewById(R.id.person_name);
			// sent_or_received and stamp both resolve to R.id.stamp, so they are one TextView. The
			// relative time set further down therefore replaces the raw stamp on received and sent
			// rows.
			sent_or_received = (TextView) convertView.findViewById(R.id.stamp);
			stamp = (TextView) convertView.findViewById(R.id.stamp);

			tvNameFlat = (TextView) convertView.findViewById(R.id.tvNameFlat);
			flag = (ImageView) convertView.findViewById(R.id.flag);

			llflag = (LinearLayout) convertView.findViewById(R.id.llflag);
			// The listener captures this call's position, so a tap flags the message of the row it
			// was built for.
			llflag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// message_id must be set before execute, because AddFlag.onPreExecute reads it
					// on the UI thread while building the request.
					message_id = Data.ChatZipPeoples.get(position).getMESSAGE_ID();
					new AddFlag().execute();
				}
			});

			Log.e("LOGGER",

			"useriiiiiiiiiD = " + Data.ChatZipPeoples.get(position).getUSER_ID() + " _ "
					+ new MyPreferences(context).getUSERID());

			// Hides the flag on the user's own messages. The stored id is turned into a string so
			// it can equal the row's text value; for example, a stored 42 compares as
			// "42".equals("42").
			if (Data.ChatZipPeoples.get(position).getUSER_ID().equals("" + new MyPreferences(context).getUSERID() + "")) {
				llflag.setVisibility(View.GONE);
			} else {
				llflag.setVisibility(View.VISIBLE);
			}

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {

					// Only rows whose direction reads Pending, in any letter case, offer resend or
					// delete. Topic and topic id go to MyPreferences because sendMessage builds
					// its topic fields from there.
					if (Data.ChatZipPeoples.get(position).getCHAT_TO_FROM().equalsIgnoreCase("Pending")) {
						message =

						Data.ChatZipPeoples.get(position).getCHAT_MESSAGE();
						new MyPreferences(context).setTOPIC(Data.ChatZipPeoples.get(position).getTOPIC());
						new MyPreferences(context).setTOPIC_ID(Data.ChatZipPeoples.get(position).getTOPIC_ID());

						// Keeps the local row id for the dialog's resend and delete actions.
						id_pending = Data.ChatZipPeoples.get(position).getID();
						openAlert();
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
		if (Data.ChatZipPeoples != null) {
			ChatZipPeople person = Data.ChatZipPeoples.get(position);

			String nameFlat = "";
			String chatMessage = "";
			try {
				// Names and messages are URL-decoded for display; for example, Hi%21+there becomes
				// Hi! there. If UnsupportedEncodingException is thrown, the empty defaults are
				// shown.
				nameFlat = java.net.URLDecoder.decode(person.getNAME(), "UTF-8");
				chatMessage = java.net.URLDecoder.decode(person.getCHAT_MESSAGE(), "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			text.setText(chatMessage);
			stamp.setText(person.getSTAMP());
			tvNameFlat.setText(nameFlat);
			// Rows marked RECEIVED or sent, in any case, show the time elapsed since the stamp via
			// Utils.timePassed; other rows, such as Pending ones, keep the raw stamp.
			if (person.getCHAT_TO_FROM().equalsIgnoreCase("RECEIVED")) {
				sent_or_received.setText(Utils.timePassed(person.getSTAMP()));
			} else if (person.getCHAT_TO_FROM().equalsIgnoreCase("sent")) {
				sent_or_received.setText(Utils.timePassed(person.getSTAMP()));

			}

			if (person.getUSER_ID().equals(new MyPreferences(context).getUSERID())) {
				llflag.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	String message, topic, topicId, id_pending;

	/**
	 * Posts one chat message on a new thread and, on success, marks local row id_pending as Sent
	 * with the server's ids. Every error ends silently in the outer catch, including replies with
	 * status 300 or above, which BasicResponseHandler turns into exceptions.
	 */
	public void sendMessage(final String message, final String topicId, final String topic, final String id_pending) {
		Thread t = new Thread() {

			@Override
			public void run() {
				try {

					httpclient = new DefaultHttpClient();
					httppost = new HttpPost(Data.BASE_URL + Data.CHAT_ZIP);
					nameValuePairs = new ArrayList<NameValuePair>(1);

					MyPreferences myf = new MyPreferences(context);
					String username = "", locanMessage = "", fname = "";
					try {
						username = java.net.URLEncoder.encode(myf.getFIRST_NAME(), "UTF-8");
						// The message is URL-encoded here and encoded again by the form entity;
						// for example, hi there becomes hi+there here and hi%2Bthere on the wire.
						locanMessage = java.net.URLEncoder.encode(message, "UTF-8");
						fname =

						java.net.URLEncoder.encode(new MyPreferences(context).getFIRST_NAME(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Device details go into adapter fields that AddFlag.onPreExecute also writes.
					userIMEI = myf.getIMEI();
					userParseID = myf.getGCMID();
					userDevId = myf.getDEVICE_ID();
					userManuf = myf.getMANUFACTURE();
					userModel = myf.getMODEL();

					nameValuePairs.add(new BasicNameValuePair("message", locanMessage + ""));
					nameValuePairs.add(new BasicNameValuePair("userId", new MyPreferences(context).getUSERID() + ""));
					nameValuePairs.add(new BasicNameValuePair("firstName", fname + ""));
					nameValuePairs.add(new BasicNameValuePair("userName", username + ""));
					nameValuePairs.add(new BasicNameValuePair("houseId", new MyPreferences(context).getHOUSEID() + ""));
					nameValuePairs.add(new BasicNameValuePair("topicId", new MyPreferences(context).getTOPIC_ID() + ""));
					nameValuePairs.add(new BasicNameValuePair("topic", new MyPreferences(context).getTOPIC()));

					nameValuePairs.add(new BasicNameValuePair("userIMEI", userIMEI));
					nameValuePairs.add(new BasicNameValuePair("userParseID", userParseID));
					nameValuePairs.add(new BasicNameValuePair("userDevId", userDevId));
					nameValuePairs.add(new BasicNameValuePair("userManuf", userManuf));
					nameValuePairs.add(new BasicNameValuePair("userModel", userModel));
					nameValuePairs.add(new BasicNameValuePair("userOS", "and"));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					final String response = httpclient.execute(httppost, responseHandler);
					// A blank body is ignored; otherwise it must parse as a JSON object, whose
					// type 1 means the server accepted the message.
					if (!response.trim().isEmpty()) {

						try {

							JSONObject job = new JSONObject(response);

							if (job.getInt("type") == 1) {
								dbOperation.open();
								// Passes the pending row id parsed as a long, the status Sent, and
								// the server's id, msg_id and c_msg_id. Only when updateStatus
								// reports success is handler1 told, with arg1 set to 1.
								if (dbOperation.updateStatus(Long.parseLong(id_pending), "Sent", job.getString("id"), job.getString("msg_id"),
										job.getString("c_msg_id"))) {
									Message msg = ChatInZip.handler1.obtainMessage();

									msg.arg1 = 1;

									ChatInZip.handler1.sendMessage(msg);
								}

							} else {

								// Any other type only logs the success field; a missing field
								// raises JSONException, which is printed.
								Log.d("LOGGER", "working..." + job.getInt("success"));
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

				} catch (Exception e) {
				}
			}
		};
		t.start();
	}

	String userIMEI, userParseID, userManuf, userModel, userDevId;

	/**
	 * Offers the pending message held in message and id_pending for resending or deletion.
	 */
	private void openAlert() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("MESSAGE");
		alertDialogBuilder.setMessage("This message is not send").setPositiveButton("Re Send", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				sendMessage(message, new MyPreferences(context).getTOPIC_ID(), new MyPreferences(context).getTOPIC(), id_pending);
			}
		}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dbOperation.open();
				// Removes the row from intra_zip by id, then sends handler1 a message with arg1
				// left at 0, unlike the 1 sent after a resend.
				dbOperation.deleteTableData("intra_zip", "id = ?", id_pending);
				ChatInZip.handler1.sendMessage(ChatInZip.handler1.obtainMessage());
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Flags the message named by message_id on the server while a modal progress dialog shows,
	 * reading the reply into responseBody.
	 */
	private class AddFlag extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;
		Resources res = context.getResources();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(context, "TOPIC", "Fetching Chat Topics", true);
			// removeAll on the list itself empties it, so a new flag request carries no fields
			// from an earlier one.
			parameters.removeAll(parameters);
			MyPreferences myf = new MyPreferences(context);
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			parameters.add(new BasicNameValuePair("userId", new MyPreferences(context).getUSERID() + ""));
			parameters.add(new BasicNameValuePair("msgId", message_id + ""));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(final Void... params) {

			// postDataFlag returns null after a ClientProtocolException or IOException, so the
			// body is read only when a response arrived.
			response = postDataFlag();
			if (response != null) {
				try {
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
		protected void onPostExecute(final Void args) {
			// Runs on the UI thread after the background work ends, closing the dialog opened in
			// onPreExecute.
			progDailog.dismiss();
		}
	}

	/**
	 * Posts the shared parameters list to the flag endpoint and returns the raw response, or null
	 * on a protocol or I/O error. It must run after AddFlag.onPreExecute has filled parameters.
	 * The local response and httpclient shadow the adapter fields of the same names.
	 */
	public HttpResponse postDataFlag() {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADD_FLAG_NEIBOUR);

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
}
