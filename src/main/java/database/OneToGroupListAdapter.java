/*
 * Renders the shared Data.OneToGroupPeople chat list as rows labelled with their direction, and
 * lets the user resend a row whose direction is Pending. A long press on such a row copies its
 * text and id into fields and opens a dialog. Choosing resend calls sendMessage, which posts the
 * message with account and device details on a new thread. On a response of type 1, the stored row
 * is marked Sent with the server's chat id through DBOperationOneToGroup, and a message is posted
 * to OneToGroupChatFrag's handler.
 */
package database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasatia.R;

import fragments.OneToGroupChatFrag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class OneToGroupListAdapter extends ArrayAdapter<OneToGroupPeople> {
	private final Activity context;
	long id = 0;
	DBOperationOneToGroup dbOperation;
	public OneToGroupListAdapter(Activity context, ArrayList<OneToGroupPeople> list) {
		// The adapter is backed by the static Data.OneToGroupPeople list, the same object getView
		// and the long-click listener index by position.
		super(context, R.layout.list_layout, Data.OneToGroupPeople);



		// Created once per adapter. The send thread opens it before updating a row's status.
		dbOperation = new DBOperationOneToGroup(context);
		this.context = context;



	}

	/**
	 * No row view is recycled into another position, whatever the list's size. That is why gravity
	 * set for a RECEIVED row is never carried over to another row.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Logs the shared list's current size on each call. The single type count pairs with
		// getItemViewType above.
		System.out.println("SIZE : "+ Data.OneToGroupPeople.size());
		return 1;


	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		ViewHolder viewHolder;

		// reuse views
		if (convertView == null) {
			// When no old view is passed in, a row is inflated and its three views are cached in a
			// ViewHolder set as the tag, so a passed-in view skips findViewById.
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.chat_list_row, null);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.chat_row_lin = (LinearLayout) rowView
					.findViewById(R.id.chat_row_lin);
			viewHolder.text = (TextView) rowView
					.findViewById(R.id.person_name);

			viewHolder.sent_or_received = (TextView) rowView
					.findViewById(R.id.sent_or_received);
			// Set only when the row is first inflated, so the colour stays black for the life of
			// that view.
			viewHolder.text.setTextColor(Color.BLACK);
			rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
			viewHolder = (ViewHolder) rowView.getTag();

		}

		if (Data.OneToGroupPeople!=null) {
			// The position indexes the shared list directly; get throws if the list holds fewer
			// than position + 1 items.
			OneToGroupPeople  person = Data.OneToGroupPeople.get(position);


			viewHolder.text.setText(person.getPERSON_CHAT_MESSAGE());

			// The label is matched ignoring case; a null label throws NullPointerException here.
			// RECEIVED rows read "RECEIVED from <sender>" and are right-aligned. Any other label,
			// Pending included, reads "<label> to <apartment name>" taken from preferences.
			if (person.getPERSON_CHAT_TO_FROM().equalsIgnoreCase("RECEIVED")) {
				viewHolder.sent_or_received.setText(person.getPERSON_CHAT_TO_FROM() + " from " + person.getPERSON_NAME());
				viewHolder.chat_row_lin.setGravity(Gravity.RIGHT);
			} else {
				viewHolder.sent_or_received.setText(person.getPERSON_CHAT_TO_FROM() + " to " + new MyPreferences(getContext()).getAPARTMENTNAME());

			}

		}

		// long-pressing a pending message offers to resend it
		rowView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Reads the list again at click time rather than using the person bound during
				// rendering. Returning false leaves the long click unconsumed.
				if (Data.OneToGroupPeople.get(position).getPERSON_CHAT_TO_FROM().equalsIgnoreCase("Pending")) {
					message = Data.OneToGroupPeople.get(position).getPERSON_CHAT_MESSAGE();
					// Both values go into fields because the dialog button reads them later, and a
					// newer long press overwrites them.
					id_pending = Data.OneToGroupPeople.get(position).getID();
					openAlert();
					Log.e("LOGGER", "888888888888888888888888888888888888888888888888       "+Data.OneToGroupPeople.get(position).getPERSON_CHAT_TO_FROM()+" - ");
				}
				return false;
			}
		});


		return rowView;
	}


	public void sendMessage(String message,String id_pending){

		Log.e("LOGGER", "sendMessage");


		// Each send runs the network call on a new thread that nothing here waits for. Results
		// come back only through the database update and the handler message.
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					httpclient = new DefaultHttpClient();
					httppost = new HttpPost(Data.BASE_URL + Data.ONE_TO_GROUP_CHAT);
					nameValuePairs = new ArrayList<NameValuePair>(1);
					MyPreferences myf = new MyPreferences(context);
					// Picks receiveId. If this user's house id equals Data.OTG_ApartmentId as text
					// (for example, house 12 and apartment id "12"), Data.OTG_ReceveId is sent.
					// Otherwise the user's own id is sent.
					if ((myf.getHOUSEID()+"").equalsIgnoreCase(Data.OTG_ApartmentId)){
						Log.e("LOGGER", "-----------------------------------------------same Received Apartment "+Data.OTG_Recievied_From_Apartment);
						group_user_id = Data.OTG_ReceveId;
					}else{
						Log.e("LOGGER", "-----------------------------------------------differ Received Apartment "+Data.OTG_Recievied_From_Apartment);


						group_user_id = myf.getUSERID()+"";
					}
					userIMEI = myf.getIMEI();
					userParseID = myf.getGCMID();
					userDevId = myf.getDEVICE_ID();
					userManuf = myf.getMANUFACTURE();
					userModel = myf.getMODEL();
					String username = "", locanMessage = "";

					String fname = "";
					// Name, message and first name are percent-encoded here before going into the
					// form entity. If the encoder throws, the value stays an empty string.
					try {
						username = URLEncoder.encode(myf.getUSERNAME(), "UTF-8");
						locanMessage = URLEncoder.encode(message, "UTF-8");
						fname =  URLEncoder.encode(new MyPreferences(context).getFIRST_NAME(), "UTF-8");

					} catch (UnsupportedEncodingException e) {


						e.printStackTrace();
					}
                    nameValuePairs.add(new BasicNameValuePair("userId", myf.getUSERID() + ""));
                    nameValuePairs.add(new BasicNameValuePair("houseId", Data.OTG_ApartmentId + ""));
					nameValuePairs.add(new BasicNameValuePair("receiveId", group_user_id));

					nameValuePairs.add(new BasicNameValuePair("message", locanMessage+""));
					nameValuePairs.add(new BasicNameValuePair("userName", username + ""));
                    nameValuePairs.add(new BasicNameValuePair("xhouseId", myf.getHOUSEID() + ""));
                    nameValuePairs.add(new BasicNameValuePair("firstName", fname+""));
					Log.e("LOGGER", "#######################################################################################3 "+Data.OTG_ApartmentId+" - "+group_user_id);


					nameValuePairs.add(new BasicNameValuePair("userIMEI", userIMEI));
					nameValuePairs.add(new BasicNameValuePair("userParseID", userParseID));
					nameValuePairs.add(new BasicNameValuePair("userDevId", userDevId));
					nameValuePairs.add(new BasicNameValuePair("userManuf", userManuf));
					nameValuePairs.add(new BasicNameValuePair("userModel", userModel));
					nameValuePairs.add(new BasicNameValuePair("userOS", "and"));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					// BasicResponseHandler returns the body as a string and throws for status
					// codes of 300 or above. That exception, like a network failure, reaches the
					// outer catch and is only logged.
					final String response = httpclient.execute(httppost,
							responseHandler);
					Log.e("LOGGER", "Response  chat : " + response);
					// A blank body leaves the stored row unchanged, so it keeps its Pending
					// status.
					if (response.trim().isEmpty()) {
						Log.e("LOGGER", "Message Not Sent");
					} else {

						JSONObject job;
						try {

							job = new JSONObject(response);
							Log.e("LOGGER", "arry json  " + job.toString()+" sub  "+job.getInt("type"));

							// Type 1 leads to the status update using the chatid from the same
							// object. A missing key throws JSONException, which is caught below
							// without touching the row.
							if (job.getInt("type") == 1) {

								dbOperation.open();

								// The handler is notified only when the row update reports success.
								if (dbOperation.updateStatus(Long.parseLong(id_pending),"Sent", job.getInt("chatid")+""))
										{
									// arg1 = 1 tells OneToGroupChatFrag that a pending row is now Sent.
									Message msg = OneToGroupChatFrag.handler.obtainMessage();
									msg.arg1 = 1;

									OneToGroupChatFrag.handler.sendMessage(msg);
									Log.e("LOGGER", "working ... ...sent message  .... .");

								}
								Log.e("LOGGER", "working ... ...");

							} else {
								// For any other type, the success field is logged; if that key is
								// absent, the JSONException is caught below.
								Log.d("LOGGER", "working..." + job.getInt("success"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					Log.e("LOGGER", "Exception : " + e.getMessage());
				}
			}

		};
		t.start();




	}

	/**
	 * Builds and shows a new dialog on each long press of a Pending row.
	 */
	private void openAlert() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set title
		alertDialogBuilder.setTitle("MESSAGE");

		// set dialog message
		alertDialogBuilder.setMessage("This message is not send");
		alertDialogBuilder
				.setPositiveButton("Re Send",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// Reads message and id_pending when the button is pressed, so it
								// resends whichever row was long-pressed last.
								sendMessage(message,id_pending);
							}
						});

		alertDialogBuilder.setNegativeButton("Delete",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {


						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}


	// class for viewholder
	static class ViewHolder {

		/**
		 * Views looked up once per inflated row and kept as that row's tag.
		 */
		protected TextView text;
		protected TextView sent_or_received;
		protected LinearLayout chat_row_lin;

	}

    /**
     * Copied from preferences in each send thread and sent as form fields.
     */
    String userIMEI, userParseID, userDevId, userManuf, userModel;

    /**
     * Each send assigns a new client, post and parameter list to these fields.
     */
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    /**
     * Set by the long-click listener and read by the dialog's resend button.
     */
    String message,id_pending;
    String topic, topicId;
    /**
     * Chosen in each send thread just before it is added as receiveId.
     */
    String group_user_id ;

}
