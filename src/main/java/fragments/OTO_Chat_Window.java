package fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import database.DBOperationOTO;
import database.OTO_People;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
import utils.OTO_ChatData;
import utils.Utils;

/**
 * One-to-one conversation with one partner. The partner is picked from what the opening screen
 * left behind: NoticeRecieved "7" (inbox, Data.userId/Data.name), "9" (society contacts,
 * Data.Contacts), "6" (push, Data.OneToOneMsg/Data.fname), anything else the carpool list
 * (Data.carpools), each at Data.carpoolPosition.
 */
public class OTO_Chat_Window extends Fragment {
	View myFragmentView;
	ListView chatLV;
	EditText edtMessage;
	Button send;
	TextView loard;
	OTOChatListAdapter chatAdapater;
	DBOperationOTO dbOperationOTO;
	public static Handler handler;
	String toUserId = "", toName = "";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.one_group_chat, container,
				false);
		chatLV = (ListView) myFragmentView.findViewById(R.id.listView1);
		edtMessage = (EditText) myFragmentView
				.findViewById(R.id.editText_message);
		loard = (TextView) myFragmentView.findViewById(R.id.loard);
		loard.setVisibility(View.GONE);
		send = (Button) myFragmentView.findViewById(R.id.send);

		// The newest message stays at the bottom and in view.
		chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatLV.setStackFromBottom(true);

		dbOperationOTO = new DBOperationOTO(getActivity());
		dbOperationOTO.createAndInitializeTables();

		MyPreferences my = new MyPreferences(getActivity());
		String from = my.getNoticeRecieved();
		if (from.equals("7")) {
			toUserId = Data.userId.get(Data.carpoolPosition);
			toName = Data.name.get(Data.carpoolPosition);
		} else if (from.equals("9")) {
			toUserId = Data.Contacts.get(Data.carpoolPosition).uid;
			toName = Data.Contacts.get(Data.carpoolPosition).name;
		} else if (from.equals("6")) {
			toUserId = Data.OneToOneMsg;
			try {
				// The push carries the sender's name URL-encoded.
				toName = URLDecoder.decode(Data.fname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			toUserId = Data.carpools.get(Data.carpoolPosition).uid;
			toName = Data.carpools.get(Data.carpoolPosition).name;
		}
		// The code is used up here, so a later carpool chat or a later start of BaseActivity
		// does not read it again.
		if (from.equals("6") || from.equals("7") || from.equals("9"))
			my.setNoticeRecieved("");
		Log.e("LOGGER", "OTO chat with " + toUserId + " - " + toName);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() != null) {
					populateChatMessages();
				}
			}
		};

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String messageToSend = edtMessage.getText().toString().trim();
				if (!TextUtils.isEmpty(messageToSend)) {
					MyPreferences my = new MyPreferences(getActivity());
					// The local copy starts as "Pending" with message id and index "-1" until the
					// server answers; the sync skips indices below 1.
					OTO_People curChatObj = new OTO_People();
					curChatObj.setFROM_NAME("" + my.getUSERNAME());
					curChatObj.setTO_NAME(toName);
					curChatObj.setCHAT_MESSAGE(messageToSend);
					curChatObj.setFLAT_NO(my.getDOOR_NO());
					curChatObj.setCHAT_TO_FROM("Pending");
					curChatObj.setSTAMP(Utils.GetUTCdatetimeAsString());
					curChatObj.setMESSAGE_ID("-1");
					curChatObj.setMESSAGE_INDEX("-1");
					curChatObj.setFROM_USER_ID("" + my.getUSERID());
					curChatObj.setTO_USER_ID(toUserId);
					curChatObj.setBLOCK_NAME(my.getBLOCK_NAME());
					curChatObj.setDOOR_NO(my.getDOOR_NO());
					curChatObj.setREAD_STATUS("1");
					curChatObj.setVISIBLE("0");
					long id = addToDB_OTO(curChatObj);
					populateChatMessages();
					new SendMessage(id, messageToSend).execute();
					clearMessageTextBox();
				} else {
					Toast.makeText(getActivity(), "Please enter the message..",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		populateChatMessages();
		return myFragmentView;
	}

	/**
	 * Marks the partner's messages read, reloads the conversation into Data.OTO_ChatData and lets
	 * the activity recount the unread badge.
	 */
	private void populateChatMessages() {
		dbOperationOTO.updateForRead("OTO_NEW", toUserId);
		getData();
		chatAdapater = new OTOChatListAdapter(getActivity(), Data.OTO_ChatData);
		chatLV.setAdapter(chatAdapater);
		if (BaseActivity.countHandler != null)
			BaseActivity.countHandler.sendMessage(new Message());
	}

	/**
	 * Both sides of the conversation with toUserId, oldest first, read by column name.
	 */
	void getData() {
		Data.OTO_ChatData.clear();
		Cursor cur = dbOperationOTO.getDataFromTable(toUserId);
		if (cur.moveToFirst()) {
			do {
				OTO_ChatData row = new OTO_ChatData();
				row.id = cur.getString(cur.getColumnIndex("id"));
				row.from_user_id = cur.getString(cur.getColumnIndex("from_user_id"));
				row.to_user_id = cur.getString(cur.getColumnIndex("to_user_id"));
				row.chat_message = cur.getString(cur.getColumnIndex("chat_message"));
				row.message_id = cur.getString(cur.getColumnIndex("message_id"));
				row.to_or_from = cur.getString(cur.getColumnIndex("to_or_from"));
				row.stamp = cur.getString(cur.getColumnIndex("stamp"));
				row.flat_no = cur.getString(cur.getColumnIndex("flat_no"));
				row.from_name = cur.getString(cur.getColumnIndex("from_name"));
				row.to_name = cur.getString(cur.getColumnIndex("to_name"));
				row.message_index = cur.getString(cur.getColumnIndex("message_index"));
				Data.OTO_ChatData.add(row);
			} while (cur.moveToNext());
		}
		cur.close();
	}

	public class OTOChatListAdapter extends ArrayAdapter<OTO_ChatData> {
		private final Context context;
		LinearLayout chat_row_lin;
		TextView text, sent_or_received;

		public OTOChatListAdapter(Context context, ArrayList<OTO_ChatData> list) {
			super(context, R.layout.chat_list_row, list);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.chat_list_row, parent,
					false);
			chat_row_lin = (LinearLayout) rowView.findViewById(R.id.chat_row_lin);
			text = (TextView) rowView.findViewById(R.id.person_name);
			sent_or_received = (TextView) rowView
					.findViewById(R.id.sent_or_received);
			text.setTextColor(Color.BLACK);

			OTO_ChatData row = Data.OTO_ChatData.get(position);
			text.setText(row.chat_message);
			// Synced rows carry no direction in to_or_from, so the sender decides the side.
			if (row.from_user_id.equals(toUserId)) {
				sent_or_received.setText("Received from " + row.from_name + ", "
						+ Utils.timePassed(row.stamp));
				chat_row_lin.setGravity(Gravity.RIGHT);
			} else if (row.to_or_from.equalsIgnoreCase("Pending")) {
				sent_or_received.setText("Pending to " + row.to_name);
			} else {
				sent_or_received.setText("Sent to " + row.to_name + ", "
						+ Utils.timePassed(row.stamp));
			}
			return rowView;
		}
	}

	/**
	 * Column names come from a fresh OTO_People and the values from curChatObj. Returns the new
	 * row id, or -1 when the row was not inserted.
	 */
	public long addToDB_OTO(OTO_People curChatObj) {
		OTO_People curChatObject = new OTO_People();
		ContentValues chatinitialValues = new ContentValues();
		chatinitialValues.put(curChatObject.getFROM_NAME(),
				curChatObj.getFROM_NAME());
		chatinitialValues.put(curChatObject.getTO_NAME(),
				curChatObj.getTO_NAME());
		chatinitialValues.put(curChatObject.getCHAT_MESSAGE(),
				curChatObj.getCHAT_MESSAGE());
		chatinitialValues.put(curChatObject.getFLAT_NO(),
				curChatObj.getFLAT_NO());
		chatinitialValues.put(curChatObject.getCHAT_TO_FROM(),
				curChatObj.getCHAT_TO_FROM());
		chatinitialValues.put(curChatObject.getSTAMP(), curChatObj.getSTAMP());
		chatinitialValues.put(curChatObject.getMESSAGE_ID(),
				curChatObj.getMESSAGE_ID());
		chatinitialValues.put(curChatObject.getMESSAGE_INDEX(),
				curChatObj.getMESSAGE_INDEX());
		chatinitialValues.put(curChatObject.getFROM_USER_ID(),
				curChatObj.getFROM_USER_ID());
		chatinitialValues.put(curChatObject.getTO_USER_ID(),
				curChatObj.getTO_USER_ID());
		chatinitialValues.put(curChatObject.getBLOCK_NAME(),
				curChatObj.getBLOCK_NAME());
		chatinitialValues.put(curChatObject.getDOOR_NO(),
				curChatObj.getDOOR_NO());
		chatinitialValues.put(curChatObject.getREAD_STATUS(),
				curChatObj.getREAD_STATUS());
		chatinitialValues.put(curChatObject.getVISIBLE(),
				curChatObj.getVISIBLE());
		dbOperationOTO.open();
		long id = dbOperationOTO.insertTableData(curChatObject.getTableName(),
				chatinitialValues);
		dbOperationOTO.close();
		if (id != -1)
			Log.e("LOGGER", "OTO Succesfully Inserted id   " + id);
		else
			Log.e("LOGGER", "OTO not inserted");
		return id;
	}

	void clearMessageTextBox() {
		edtMessage.clearFocus();
		edtMessage.setText("");
		hideKeyBoard(edtMessage);
	}

	private void hideKeyBoard(EditText edt) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	/**
	 * Posts one message to Data.OTO_CHAT and, on type 1, marks its local row Sent with the
	 * server's msg_id and index_id.
	 */
	private class SendMessage extends AsyncTask<Void, Void, Void> {
		long rowId;
		String message;
		String responseText = "";
		// Each send keeps its own fields, so a second message cannot overwrite them mid-post.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		SendMessage(long rowId, String message) {
			this.rowId = rowId;
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MyPreferences my = new MyPreferences(getActivity());
			String messageEnc = "", username = "", fname = "";
			try {
				// Encoded here and once more by the form entity; the receiver decodes once.
				messageEnc = URLEncoder.encode(message, "UTF-8");
				username = URLEncoder.encode("" + my.getUSERNAME(), "UTF-8");
				fname = URLEncoder.encode(my.getFIRST_NAME(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
			parameters.add(new BasicNameValuePair("toUserId", toUserId));
			parameters.add(new BasicNameValuePair("message", messageEnc));
			parameters.add(new BasicNameValuePair("userName", username));
			parameters.add(new BasicNameValuePair("firstName", fname));
			parameters.add(new BasicNameValuePair("houseId", "" + my.getHOUSEID()));
			parameters.add(new BasicNameValuePair("llId", my.getLANDLORDID()));
			parameters.add(new BasicNameValuePair("doorNo", my.getDOOR_NO()));
			parameters.add(new BasicNameValuePair("blockName", my.getBLOCK_NAME()));
			parameters.add(new BasicNameValuePair("userIMEI", my.getIMEI()));
			parameters.add(new BasicNameValuePair("userParseID", my.getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId", my.getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf", my.getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel", my.getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpResponse response = postDataOTO(parameters);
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
			Log.e("LOGGER", "my OTO send ---  " + responseText);
			if (TextUtils.isEmpty(responseText.trim())) {
				Log.e("LOGGER", "Message Not Sent");
			} else {
				try {
					JSONObject job = new JSONObject(responseText);
					// Any other type leaves the row Pending.
					if (job.getInt("type") == 1) {
						if (dbOperationOTO.updateStatus(rowId, "Sent",
								job.getString("msg_id"), job.getString("index_id"))) {
							if (handler != null)
								handler.sendMessage(new Message());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null on any protocol or I/O failure.
	 */
	public HttpResponse postDataOTO(List<NameValuePair> parameters) {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.OTO_CHAT);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	@Override
	public void onResume() {
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = getActivity();
		}
		// GCMIntentService hands messages from this partner straight to this screen.
		if (!TextUtils.isEmpty(toUserId))
			new MyPreferences(getActivity()).setOTO_TO_USERID(Long.parseLong(toUserId));
		super.onResume();
	}

	@Override
	public void onPause() {
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = null;
		}
		new MyPreferences(getActivity()).setOTO_TO_USERID(0);
		super.onPause();
	}
}
