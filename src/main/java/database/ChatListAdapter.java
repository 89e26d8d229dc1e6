/*
 * Binds building chat messages to pmit_message_list_row rows and handles resending or deleting a
 * message that is still pending. On a long press of a "Pending" row, getView copies that row's
 * message, topic, topic id and row id into adapter fields before opening the dialog. Both dialog
 * buttons read those fields, so they act on the most recently long-pressed row. sendMessage posts
 * on a worker thread, updates the row through DBOperation and signals ChatInApartment.handler, as
 * the delete button does.
 */
package database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasatia.ChatInApartment;
import com.quasatia.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyPreferences;
import utils.Utils;

/**
 * Building (apartment) chat rows, the twin of ChatZipListAdapter. Messages and names are stored
 * decoded, so they are shown as they are. A long press on a "Pending" row offers to send it again
 * or to delete it.
 */
public class ChatListAdapter extends ArrayAdapter<ChatPeople> {
	/**
	 * The Activity is needed both to inflate rows and to build the dialog.
	 */
	private final Activity context;
	DBOperation dbOperation;
	HttpClient httpclient;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs;

	public ChatListAdapter(final Activity context, final ArrayList<ChatPeople> list) {
		super(context, R.layout.pmit_message_list_row, list);
		this.context = context;

		dbOperation = new DBOperation(this.context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled view is reused as it is; every text, the flag visibility and the long-click
		// listener are set again below, so nothing from the row it showed before survives.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.pmit_message_list_row, null);
		}
		// Final so the long-click listener created below captures this position's message.
		final ChatPeople person = getItem(position);

		TextView text = (TextView) convertView.findViewById(R.id.person_name);
		TextView stamp = (TextView) convertView.findViewById(R.id.stamp);
		TextView tvNameFlat = (TextView) convertView.findViewById(R.id.tvNameFlat);
		// Flagging exists only for neighbourhood messages, so the control stays hidden here.
		LinearLayout llflag = (LinearLayout) convertView.findViewById(R.id.llflag);
		llflag.setVisibility(View.GONE);

		text.setText(person.getCHAT_MESSAGE());
		tvNameFlat.setText(person.getNAME());
		// RECEIVED or sent rows show the relative time; other states keep the raw stamp.
		if (person.getCHAT_TO_FROM().equalsIgnoreCase("RECEIVED") || person.getCHAT_TO_FROM().equalsIgnoreCase("sent")) {
			stamp.setText(Utils.timePassed(person.getSTAMP()));
		} else {
			stamp.setText(person.getSTAMP());
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				// The dialog buttons read the pressed row's message, topic and id from these
				// fields.
				if (person.getCHAT_TO_FROM().equalsIgnoreCase("Pending")) {
					message = person.getCHAT_MESSAGE();
					topic = person.getTOPIC();
					topicId = person.getTOPIC_ID();
					id_pending = person.getID();
					openAlert();
				}
				// Returning false reports the long press as unhandled to the view.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Set by the last long press on a pending row and read by openAlert's buttons; a later long
	 * press overwrites them before its own dialog opens.
	 */
	String message, topic, topicId, id_pending;

	/**
	 * Refilled from MyPreferences each time sendMessage's thread runs.
	 */
	String userIMEI, userParseID, userManuf, userModel, userDevId;

	/**
	 * Sends the message again with the parameters ChatInApartment.sendMessage uses. On type 1 the
	 * pending row takes the server's ids and stamp, and ChatInApartment.handler reloads the list.
	 * Any failure leaves the row pending.
	 */
	public void sendMessage(final String message, final String topicId, final String topic, final String id_pending) {
		// HttpClient.execute blocks, so each call runs the request on a new thread and returns at
		// once.
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					httpclient = new DefaultHttpClient();
					httppost = new HttpPost(Data.BASE_URL + Data.APARTMENT_CHAT);
					nameValuePairs = new ArrayList<NameValuePair>(1);

					MyPreferences myf = new MyPreferences(context);
					userIMEI = myf.getIMEI();
					userParseID = myf.getGCMID();
					userDevId = myf.getDEVICE_ID();
					userManuf = myf.getMANUFACTURE();
					userModel = myf.getMODEL();

					// If encoding throws, the three values stay empty and are sent empty.
					String username = "", topics = "", locanMessage = "";
					try {
						// Encoded here and again by the form entity, as on the first send.
						username = java.net.URLEncoder.encode(myf.getUSERNAME(), "UTF-8");
						topics = java.net.URLEncoder.encode(topic, "UTF-8");
						locanMessage = java.net.URLEncoder.encode(message, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					nameValuePairs.add(new BasicNameValuePair("message", locanMessage));
					nameValuePairs.add(new BasicNameValuePair("userId", "" + myf.getUSERID()));
					nameValuePairs.add(new BasicNameValuePair("groupId", "Apartment1"));
					nameValuePairs.add(new BasicNameValuePair("userName", "" + username));
					nameValuePairs.add(new BasicNameValuePair("houseId", "" + myf.getHOUSEID()));
					nameValuePairs.add(new BasicNameValuePair("topicId", "" + topicId));
					nameValuePairs.add(new BasicNameValuePair("topic", topics));
					nameValuePairs.add(new BasicNameValuePair("llId", "" + myf.getLANDLORDID()));
					// firstName carries the same encoded username as userName.
					nameValuePairs.add(new BasicNameValuePair("firstName", "" + username));
					nameValuePairs.add(new BasicNameValuePair("userIMEI", userIMEI));
					nameValuePairs.add(new BasicNameValuePair("userParseID", userParseID));
					nameValuePairs.add(new BasicNameValuePair("userDevId", userDevId));
					nameValuePairs.add(new BasicNameValuePair("userManuf", userManuf));
					nameValuePairs.add(new BasicNameValuePair("userModel", userModel));
					nameValuePairs.add(new BasicNameValuePair("userOS", "and"));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// A status of 300 or more makes the handler throw; the outer catch swallows it
					// and the row stays Pending.
					final String response = httpclient.execute(httppost, responseHandler);
					// A blank body is ignored, leaving the row Pending.
					if (!response.trim().isEmpty()) {

						try {
							JSONObject job = new JSONObject(response);

							// Type 1 needs id, msg_id, c_msg_id and stamp; a missing key throws
							// JSONException, caught below, and the row stays Pending. A
							// non-numeric id_pending throws NumberFormatException, which only the
							// outer catch stops.
							if (job.getInt("type") == 1) {
								if (dbOperation.updateStatus(Long.parseLong(id_pending), "Sent", job.getString("id"), job.getString("msg_id"),
										job.getString("c_msg_id"), job.getString("stamp"))) {
									// The message goes through ChatInApartment's handler so the
									// list refresh runs on that handler's thread, not on this
									// worker thread; arg1 set to 1 marks a successful resend.
									Message msg = ChatInApartment.handler.obtainMessage();

									msg.arg1 = 1;

									ChatInApartment.handler.sendMessage(msg);
								}

							} else {

								// Any other type is only logged; a missing "success" key throws
								// JSONException, also caught below.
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

	private void openAlert() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("MESSAGE");
		alertDialogBuilder.setMessage("This message is not send").setPositiveButton("Re Send", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				sendMessage(message, topicId, topic, id_pending);
			}
		}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				// Deletes the long-pressed row, then lets ChatInApartment reload the list.
				dbOperation.deleteTableData(new ChatPeople().getTableName(), new ChatPeople().getID() + " = ?", new String[] { id_pending });
				dialog.cancel();
				// Sent with arg1 left at 0, unlike the resend path's 1. The delete result is not
				// checked, so the handler is signalled even if no row was removed.
				ChatInApartment.handler.sendMessage(ChatInApartment.handler.obtainMessage());
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
}
