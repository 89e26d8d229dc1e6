/*
 * Displays one topic of the apartment group chat, keeps its messages in the local database and
 * exchanges them with the server. On creation the header is filled from preferences or from the
 * shared topic list, and sync() works out which message ids each stored topic lacks and posts them
 * through SyncApartmentChat, whose reply rows are inserted and shown. Sending inserts a Pending
 * row, posts it on a worker thread, and on success marks the row Sent and signals the static
 * handler to reload the list. All list views read Data.ChatPeoples, which getData rebuilds from
 * the database for the house and topic held in MyPreferences. onCreateView must run first, because
 * onResume and the other methods use the dbOperation and my fields it sets.
 */
package com.quasatia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import database.ChatListAdapter;
import database.ChatPeople;
import database.DBOperation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import utils.MyJsonParser;
import utils.MyPreferences;
import utils.Utils;

/**
 * The host activity must be a BaseActivity, since showProgressBar casts getActivity() to it.
 */
public class ChatInApartment extends Fragment {
	EditText edtMessage;
	ListView chatLV;
	String messageToSend;
	ImageView send;
	DBOperation dbOperation;
	/**
	 * Replaced by a new adapter on every non-empty reload; the static handler clears it before
	 * repopulating.
	 */
	public ChatListAdapter chatAdapater;
	ImageView large_user_blue,userIv;
	int chatId = 0;
	/**
	 * Row id returned by the most recent addToDB or addToDBSync insert; sendMessage copies it so
	 * the server reply updates the right row.
	 */
	long id=0;
	MyPreferences my;
	TextView tvTopicName, tvNameFlat, tvTime;
	private ProgressBar bar;

	ArrayList<ChatPeople> apartment_chat = new ArrayList<ChatPeople>();
	/**
	 * Parallel to topicids: entry i holds the highest message id seen for topic i, or "0" if that
	 * topic has no rows.
	 */
	ArrayList<String> lastIndex = new ArrayList<String>();
	ArrayList<String> topicids = new ArrayList<String>();
	/**
	 * Parallel to topicids: entry i holds the comma list of gap ids for topic i, or "0" when there
	 * are none.
	 */
	ArrayList<String> miss = new ArrayList<String>();
	/**
	 * Joined forms of topicids, miss and lastIndex, built in sync() and sent by
	 * SyncApartmentChat.onPreExecute.
	 */
	String topic = "", misses = "", lasts = "";
	ArrayAdapter<String> adapter;
	HttpResponse response;
	/**
	 * Form fields shared by SyncApartmentChat.onPreExecute, which rebuilds them on the main
	 * thread, and postSyncApartmentChat, which posts them in the background.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	/**
	 * Starts empty and is overwritten only when the sync POST returns a response, so a failed
	 * request leaves the previous text for the parser.
	 */
	String syncResponse = new String();
	String userIMEI;
	String userParseID;
	String userDevId;
	String userManuf;
	String userModel;

	public ChatInApartment() {
	}

	public ChatInApartment(int x) {
		chatId = x;
	}

	/**
	 * Builds the view, fills the header, starts a sync and wires the send button; the header
	 * source depends on whether a notice was just received.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.chat_apt_frag,
				container, false);

	dbOperation = new DBOperation(getActivity());
		edtMessage = (EditText) myFragmentView
				.findViewById(R.id.editText_message);
		// Focus and a forced soft keyboard open the screen ready to type; clearMessageTextBox
		// hides the keyboard again after a send.
		edtMessage.setFocusableInTouchMode(true);
		edtMessage.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		chatLV = (ListView) myFragmentView.findViewById(R.id.listView1);
		my = new MyPreferences(getActivity());
		// Always scrolling and stacking from the bottom keeps the newest message visible as rows
		// are added.
		chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatLV.setStackFromBottom(true);
		tvNameFlat = (TextView) myFragmentView.findViewById(R.id.tvNameFlat);
		bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
		send = (ImageView) myFragmentView.findViewById(R.id.send);
		tvTopicName = (TextView) myFragmentView.findViewById(R.id.tvTopicName);
		tvTime = (TextView) myFragmentView.findViewById(R.id.tvTime);
		userIv = (ImageView)myFragmentView.findViewById(R.id.userIv);
		userIv.setImageResource(R.drawable.user);
		large_user_blue = (ImageView)myFragmentView.findViewById(R.id.large_user_blue);
		large_user_blue.setImageResource(R.drawable.large_user_blue);
		// When a notice opened this screen, the header comes from the creator fields saved in
		// preferences; otherwise it comes from the entry of Data.ChatApTopicPeople at the index
		// parsed from Data.OneToOneMsg.
		if (my.getNoticeRecieved().equals("1")) {
			String tpname="";
			String name="";
			try {
				 tpname = URLDecoder.decode(my.getTOPIC(), "UTF-8");
				 name = URLDecoder.decode(my.getCREATOR_NAME(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tvTopicName.setText("Sub : " + tpname);
			tvNameFlat.setText(name + " ( " + my.getCREATOR_BLOCK()
					+ "-" + my.getCREATOR_DOOR_NO() + " )");
			tvTime.setText(Utils.timePassed(my.getCREATOR_STAMP()));
			// Resetting the flag makes the next opening read the header from
			// Data.ChatApTopicPeople instead.
			my.setNoticeRecieved("");
		} else {
			String tpname="";
			String name="";
			try {
				 // A failed decode leaves tpname and name as empty strings, so the header still
				 // renders.
				 tpname = URLDecoder.decode(Data.ChatApTopicPeople.get(Integer.parseInt(Data.OneToOneMsg)).getTOPIC(), "UTF-8");
				 name = URLDecoder.decode(Data.ChatApTopicPeople.get(Integer.parseInt(Data.OneToOneMsg)).getNAME(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tvNameFlat.setText(name + " ( "
					+ Data.ChatApTopicPeople.get(Integer.parseInt(Data.OneToOneMsg))
					.getBLOCK_NAME()
					+ "-"
					+ Data.ChatApTopicPeople.get(Integer.parseInt(Data.OneToOneMsg))
					.getDOOR_NO() + " )");
			tvTopicName
					.setText("Sub : "
							+ tpname);
			tvTime.setText(Utils.timePassed(Data.ChatApTopicPeople.get(
					Integer.parseInt(Data.OneToOneMsg)).getSTAMP()));
		}
		
		// Runs before any message can be sent, so the gap lists describe the database as it is on
		// opening.
		sync();
		
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				messageToSend = edtMessage.getText().toString().trim();

				// Text is trimmed first, so input made only of spaces counts as empty and gets a
				// toast.
				if (!TextUtils.isEmpty(messageToSend)) {
					long count = 0;
					long unreadCount = 0;
					long newCount, newUnreadCount;

					// If the cursor has several rows, only the last row's count and unread values
					// survive the loop; an empty cursor leaves both at 0.
					Cursor cur = dbOperation
							.getMsgCountOnTopic(""
									+ new MyPreferences(getActivity())
											.getBUILDING_CHAT_TOPIC_ID());
					if (cur.moveToFirst()) {
						do {
							count = cur.getLong(0);
							unreadCount = cur.getLong(1);

							Log.e("LOGGER", "count ->>>>--- " + count
									+ " --- " + unreadCount);
						} while (cur.moveToNext());
					}

					newCount = count + 1;
					newUnreadCount = unreadCount + 1;
					// Writes "0" and the total plus one for the topic held in
					// BUILDING_CHAT_TOPIC_ID, which onResume sets and onPause resets to 0.
					dbOperation.updateUnreadCount(
							""
									+ new MyPreferences(getActivity())
											.getBUILDING_CHAT_TOPIC_ID(), "0",
							"" + newCount);
					// The row starts as Pending with message id "-1"; sync() skips ids that are
					// not positive, so unsent rows never produce gaps.
					ChatPeople curChatObj = addToChat(
							new MyPreferences(getActivity()).getUSERNAME(),
							edtMessage.getText().toString().trim(), "Pending",
							"-1");
					Log.e("LOGGER",
							"------------------------------------------------------------- "
									+ messageToSend);
					// Must come before sendMessage, which copies the id field that this insert
					// sets.
					addToDB(curChatObj);
					sendMessage();
					// Clears the box only after sendMessage has copied messageToSend.
					clearMessageTextBox();
				} else {
					Toast.makeText(getActivity(),
							"Please Enter a Message...", Toast.LENGTH_LONG)
							.show();
				}

			}

		});

		// Builds an adapter even when the list is empty; populateChatMessages attaches adapters to
		// the ListView only when the list has rows.
		chatAdapater = new ChatListAdapter(getActivity(), Data.ChatPeoples);

		return myFragmentView;
	}

	/**
	 * loading on BaseActivity is set while a sync runs.
	 */
	private void showProgressBar(boolean shouldShow) {
		// Also flags BaseActivity.loading, so the host can tell that a sync is in progress.
		if (shouldShow) {
			bar.setVisibility(View.VISIBLE);
			((BaseActivity) getActivity()).loading = true;

		} else {
			((BaseActivity) getActivity()).loading = false;
			bar.setVisibility(View.GONE);
		}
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
	 * Inserts a message built by addToChat and reloads the list. Column names are the values
	 * returned by a fresh ChatPeople's getters, and the stored value for each comes from
	 * curChatObj's matching getter.
	 */
	public void addToDB(ChatPeople curChatObj) {
		ChatPeople people = new ChatPeople();
		ContentValues values = new ContentValues();

		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getTOPIC(), curChatObj.getTOPIC());
		values.put(people.getTOPIC_ID(), curChatObj.getTOPIC_ID());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		values.put(people.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());

		dbOperation.open();
		id = dbOperation.insertTableData(people.getTableName(), values);
		dbOperation.close();

		// A result of -1 is treated as a failed insert; only other ids are logged.
		if (id != -1) {
			Log.e("LOGGER", "Hoemfrag  Succesfully Inserted id   " + id);
		}

		populateChatMessages();
	}

	/**
	 * Same as addToDB but also stores the MESSAGE_INDEX taken from a synced row. It reloads the
	 * whole list after every insert, so a sync of n new rows reloads n times.
	 */
	public void addToDBSync(ChatPeople curChatObj) {
		ChatPeople people = new ChatPeople();
		ContentValues values = new ContentValues();

		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getTOPIC(), curChatObj.getTOPIC());
		values.put(people.getTOPIC_ID(), curChatObj.getTOPIC_ID());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		values.put(people.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());
		values.put(people.getMESSAGE_INDEX(), curChatObj.getMESSAGE_INDEX());

		dbOperation.open();
		id = dbOperation.insertTableData(people.getTableName(), values);
		dbOperation.close();

		if (id != -1) {
			Log.e("LOGGER", "Hoemfrag  Succesfully Inserted id   " + id);
		}

		populateChatMessages();
	}

	/**
	 * Marks the chat as open with no unread messages, reloads Data.ChatPeoples, and attaches a new
	 * adapter only when rows exist. An empty result keeps whatever adapter the ListView already
	 * has.
	 */
	public void populateChatMessages() {
		my.setAPARTMENT_CHAT_STATUS(1);
		my.setAPT_CHAT_UNREAD(0);

		getData();

		if (Data.ChatPeoples != null) {
			if (Data.ChatPeoples.size() > 0) {
				chatAdapater = new ChatListAdapter(getActivity(),
						Data.ChatPeoples);
				chatLV.setAdapter(chatAdapater);
			}

		} else {
			Log.e("LOGGER", "populateChatMessages() esle part   : "
					+ Data.ChatPeoples);
		}
	}

	/**
	 * Rebuilds the shared Data.ChatPeoples from the rows for the current house id and topic id in
	 * preferences.
	 */
	void getData() {

		Data.ChatPeoples.clear();

		ChatPeople people;
		Cursor cursor = dbOperation.getDataFromTable((new MyPreferences(
				getActivity()).getHOUSEID()), ""
				+ (new MyPreferences(getActivity()).getTOPIC_ID()));

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {

				// Cursor columns 0 to 9 are passed by position, so the query's column order must
				// match addToChatFromDb's parameter order: name, message, house, to/from, message
				// id, id, stamp, user, topic, topic id.
				people = addToChatFromDb(cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getString(8),
						cursor.getString(9));

				Data.ChatPeoples.add(people);

			} while (cursor.moveToNext());

		}

		cursor.close();

	}

	/**
	 * Builds an outgoing message from the house, topic, topic id and user id in preferences,
	 * stamped with the current UTC time.
	 */
	ChatPeople addToChat(String personName, String chatMessage,
			String toOrFrom, String msg_id) {
		ChatPeople curChatObj = new ChatPeople();
		curChatObj.setNAME(personName);
		curChatObj.setCHAT_MESSAGE(chatMessage);
		curChatObj.setCHAT_TO_FROM(toOrFrom);
		curChatObj.setHOUSE_ID(""
				+ new MyPreferences(getActivity()).getHOUSEID());
		curChatObj.setTOPIC(new MyPreferences(getActivity()).getTOPIC());
		curChatObj.setTOPIC_ID(""
				+ new MyPreferences(getActivity()).getTOPIC_ID());
		curChatObj.setUSER_ID(""
				+ new MyPreferences(getActivity()).getUSERID());
		curChatObj.setSTAMP(Utils.GetUTCdatetimeAsString());
		curChatObj.setMESSAGE_ID(msg_id);
		return curChatObj;
	}

	ChatPeople addToChatFromDb(String personName, String chatMessage,
			String houseId, String toOrFrom, String msg_id, String id,
			String stamp, String userId, String topic, String topicId) {
		ChatPeople curChatObj = new ChatPeople();
		curChatObj.setID(id);
		curChatObj.setNAME(personName);
		curChatObj.setCHAT_MESSAGE(chatMessage);
		curChatObj.setCHAT_TO_FROM(toOrFrom);
		curChatObj.setHOUSE_ID("" + houseId);
		curChatObj.setTOPIC(topic);
		curChatObj.setTOPIC_ID("" + topicId);
		curChatObj.setUSER_ID("" + userId);
		curChatObj.setSTAMP(stamp);
		curChatObj.setMESSAGE_ID(msg_id);
		return curChatObj;
	}

	/**
	 * Formats local time as yyyy-MM-dd HH:mm:ss and returns null if formatting throws; new
	 * messages are stamped with Utils.GetUTCdatetimeAsString instead.
	 */
	public static String getCurrentTimeStamp() {
		String currentTimeStamp = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			currentTimeStamp = dateFormat.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentTimeStamp;
	}

	/**
	 * Static so that the worker thread in sendMessage can reach it; each onResume replaces it, so
	 * the last resumed instance receives the signals.
	 */
	public static Handler handler;

	public void sendMessage() {
		Log.e("LOGGER", "sendMessage");
		// This send's own row and text, so a later send cannot change them before the reply.
		final long id = this.id;
		final String messageToSend = this.messageToSend;
		Thread thread = new Thread() {

			public void run() {

				try {
					// Runs off the main thread; every exception, including a non-2xx status that
					// BasicResponseHandler turns into an exception, is caught below, and the row
					// then stays Pending.
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(Data.BASE_URL
							+ Data.APARTMENT_CHAT);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

					MyPreferences myf;
					myf = new MyPreferences(getActivity());
					// Device details are written into instance fields and sent with every message,
					// as in the sync request.
					userIMEI = myf.getIMEI();
					userParseID = myf.getGCMID();
					userDevId = myf.getDEVICE_ID();
					userManuf = myf.getMANUFACTURE();
					userModel = myf.getMODEL();

					String username = "";
					String topics = "";
					String message = "";

					// These three values are URL-encoded here and UrlEncodedFormEntity encodes the
					// form again; sync() decodes name, subject and message with URLDecoder when
					// reading rows back.
					try {
						username = URLEncoder.encode(
								myf.getUSERNAME(), "UTF-8");
						topics = URLEncoder
								.encode(new MyPreferences(getActivity())
										.getTOPIC(), "UTF-8");
						message = URLEncoder.encode(messageToSend, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					nameValuePairs
							.add(new BasicNameValuePair("message", message));

					nameValuePairs.add(new BasicNameValuePair("userId", ""
							+ new MyPreferences(getActivity()).getUSERID()));

					// The group id is fixed for every message sent from this screen.
					nameValuePairs.add(new BasicNameValuePair("groupId",
							"Apartment1"));
					nameValuePairs.add(new BasicNameValuePair("userName", ""
							+ username));
					nameValuePairs.add(new BasicNameValuePair("houseId", ""
							+ new MyPreferences(getActivity()).getHOUSEID()));
					nameValuePairs
							.add(new BasicNameValuePair("topicId", ""
									+ new MyPreferences(getActivity())
											.getTOPIC_ID()));

					nameValuePairs
					.add(new BasicNameValuePair(
							"topic",
							 topics));

					nameValuePairs
							.add(new BasicNameValuePair("llId", ""
									+ new MyPreferences(getActivity())
											.getLANDLORDID()));

					// The encoded username is sent a second time as firstName.
					nameValuePairs.add(new BasicNameValuePair("firstName", ""
							+ username));
					nameValuePairs
							.add(new BasicNameValuePair("userIMEI", userIMEI));
					nameValuePairs.add(new BasicNameValuePair("userParseID",
							userParseID));
					nameValuePairs.add(new BasicNameValuePair("userDevId",
							userDevId));
					nameValuePairs.add(new BasicNameValuePair("userManuf",
							userManuf));
					nameValuePairs.add(new BasicNameValuePair("userModel",
							userModel));
					nameValuePairs.add(new BasicNameValuePair("userOS", "and"));

					Log.e("LOGGER",
							"msgInAsynTask====================================================================="
									+ message
									+ " - "
									+ new MyPreferences(getActivity())
											.getUSERNAME());

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					ResponseHandler<String> responseHandler =
				             new BasicResponseHandler();
				    String response = httpclient.execute(httppost, responseHandler);
			          
				     
				    // A blank reply is ignored; otherwise a JSON object whose type is 1 means the
				    // server accepted the message.
				    if(!response.trim().isEmpty())
				    {
				    	 try {
				    		 Log.e("LOGGER", "chat message response = " + response);
				    		JSONObject job = new JSONObject(response);
				    		if(job.getInt("type")==1)
				    		{
				    			// id is the row addToDB inserted for this message, as it was when
				    			// sendMessage started; the reply's server ids and stamp are written
				    			// onto that row.
				    			boolean result = dbOperation.updateStatus(id, "Sent", job.getString("id"), job.getString("msg_id"), job.getString("c_msg_id"), job.getString("stamp"));
				    			if(result)
				    			{
				    				// handler is static and is created in onResume on the main
				    				// thread, so the list refresh runs on the UI thread.
				    				Message msg = handler.obtainMessage();
				    				msg.arg1=1;
				    				handler.sendMessage(msg);
				    			}
				    			
				    		}
				    		
				    	} catch (JSONException e) {
				    		e.printStackTrace();
				    	}
				    }

				} catch (Exception e) {

				}

			}
		};
		thread.start();

	}

	@Override
	public void onResume() {
		// Registers the host activity with GCMIntentService under its lock; onDestroyView clears
		// it under the same lock.
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = getActivity();
		}
		// Copies TOPIC_ID into BUILDING_CHAT_TOPIC_ID only while attached; parseLong expects
		// TOPIC_ID to hold a number.
		if(getActivity()!=null)
		{
			new MyPreferences(getActivity())
			.setBUILDING_CHAT_TOPIC_ID(Long
					.parseLong(new MyPreferences(getActivity())
							.getTOPIC_ID()));
		}
		
		// Marks this topic's messages as read before the list is reloaded.
		dbOperation.updateUnread(""
				+ new MyPreferences(getActivity())
						.getBUILDING_CHAT_TOPIC_ID());
		populateChatMessages();
		super.onResume();
		// Created after the first reload; each signal from sendMessage clears the current adapter
		// and rebuilds the list from the database.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(chatAdapater!=null){
					chatAdapater.clear();
				}
				
				populateChatMessages();
			}
		};

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = null;
		}
	}
	
	/**
	 * Resetting BUILDING_CHAT_TOPIC_ID to 0 leaves it nonzero only while this screen is in the
	 * foreground.
	 */
	@Override
	public void onPause() {
		new MyPreferences(getActivity())
				.setBUILDING_CHAT_TOPIC_ID(0);
		super.onPause();

	}

	// Collects the missing and last message ids per topic and asks the server for them.
	private void sync() {

		// Works out per stored topic which message ids are absent and the highest id held, so the
		// server can return only those. For example, topic rows with ids 1 and 4 give missing
		// "2,3" and last "4".
		new MyPreferences(getActivity())
				.setAPRTMENT_CHAT_SYNC(true);
		// If no topic ids are stored, the gap lists stay empty and the defaults set at the end
		// apply.
		Cursor mcur = dbOperation.getTopicIdsApartmentChat();
		if (mcur.moveToFirst()) {
			do {

				topicids.add(mcur.getString(mcur
						.getColumnIndex("topic_id")));

			} while (mcur.moveToNext());

			mcur = dbOperation.getAllApartmentChat();
			if (mcur.moveToFirst()) {

				// The working lists and joined strings are reset only when message rows exist.
				apartment_chat.removeAll(apartment_chat);
				miss.removeAll(miss);
				lastIndex.removeAll(lastIndex);
				topic = "";
				misses = "";
				lasts = "";

				do {

					ChatPeople apartment = new ChatPeople();

					apartment.setTOPIC_ID(mcur.getString(mcur
							.getColumnIndex("topic_id")));
					apartment.setMESSAGE_ID(mcur.getString(mcur
							.getColumnIndex("message_id")));
					Log.e("LOGGER",
							"indexes = "
									+ apartment
											.getMESSAGE_ID());

					apartment_chat.add(apartment);

				} while (mcur.moveToNext());

				// Each topic is scanned over all rows. The gap walk expects that topic's message
				// ids in ascending order, because previous only moves forward.
				for (int i = 0; i < topicids.size(); i++) {

					// previous ends as the last message id seen for the topic, or 0 if it has
					// none.
					long previous = 0; // keep track of previous id

					String missing = "";

					for (int j = 0; j < apartment_chat.size(); j++) {

						if (apartment_chat.get(j).getTOPIC_ID().equals(topicids.get(i))) {
							Log
									.e("LOGGER",
											"!!!!!!!!!! topicID size = "
													+ topicids
															.size()
													+ " chat size = "
													+ apartment_chat
															.size()
													+ " chat topicId = "
													+ apartment_chat 
															.get(j)
															.getTOPIC_ID()
													+ "DB topoic id = "
													+ topicids
															.get(i));
							Log.e("TIMER", "hjfkhf  "
									+ apartment_chat .get(j).getMESSAGE_ID());

							// Trace for ids 1 then 4: id 1 only steps previous from 0 to 1; id 4
							// appends 2 and 3 and leaves previous at 4.
							if (Long.parseLong(apartment_chat
									.get(j).getMESSAGE_ID()) > 0) {
								// every id skipped before this message is recorded as missing
								while (previous++ != Long
										.parseLong(apartment_chat 
												.get(j)
												.getMESSAGE_ID()) - 1) {
									if (missing.equals("")) {
										missing += previous;
									} else {
										missing += ("," + previous);
									}
								}
							}

						}

					}

					// Appended once per topic, so lastIndex and miss stay index-aligned with
					// topicids.
					lastIndex.add("" + previous);
					if (missing.length() == 0)
						missing = "0";
					miss.add(missing);

				}

			}

		}
		// Topic ids are joined with commas; lasts uses the same format.
		for (int i = 0; i < topicids.size(); i++) {
			Log.e("LOGGER", "topicids ids = " + topicids.get(i));
			if (i == 0) {
				topic += topicids.get(i);
			} else {
				topic += "," + topicids.get(i);
			}
		}
		// Topic entries are joined with "n" because each entry already uses commas; for topics 5
		// and 7 with missing "2,3" and "0" this gives "2,3n0".
		for (int i = 0; i < miss.size(); i++) {
			Log.e("LOGGER", "missings = " + miss.get(i));
			if (i == 0) {
				misses += miss.get(i);
			} else {
				misses += ("n" + miss.get(i));
			}
		}
		for (int i = 0; i < lastIndex.size(); i++) {
			Log.e("LOGGER", "LAST index = " + lastIndex.get(i));
			if (i == 0) {
				lasts += lastIndex.get(i);
			} else {
				lasts += ("," + lastIndex.get(i));
			}
		}

		Log.e("TIMER", "TOPIC = " + topic);
		Log.e("TIMER", "MISES = " + misses);
		Log.e("TIMER", "LASTS = " + lasts);
		// With nothing stored, the request asks for the current topic with missing "0" and last
		// "0".
		if (TextUtils.isEmpty(topic))
			topic = "" + new MyPreferences(getActivity()).getTOPIC_ID();
		if (TextUtils.isEmpty(misses))
			misses = "0";
		if (TextUtils.isEmpty(lasts))
			lasts = "0";

		// The task reads topic, misses and lasts when onPreExecute runs on the main thread.
		new SyncApartmentChat().execute();
	}

	/**
	 * Posts the shared parameters to the sync endpoint; a protocol or IO failure returns null.
	 */
	public HttpResponse postSyncApartmentChat() {

		HttpResponse response = null;
		HttpClient df = new DefaultHttpClient();
		HttpPost post = new HttpPost(Data.BASE_URL
				+ Data.SYNC_APARTMENT_CHAT);
		try {
			post.setEntity(new UrlEncodedFormEntity(parameters));
			response = df.execute(post);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Runs the sync POST in the background and stores the rows it returns in the database on the
	 * main thread.
	 */
	private class SyncApartmentChat extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared first so fields from an earlier run are not sent twice.
			parameters.removeAll(parameters);
			showProgressBar(true);
			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", ""
					+ new MyPreferences(getActivity()).getHOUSEID()));
			parameters.add(new BasicNameValuePair("topicId", "" + topic));
			parameters.add(new BasicNameValuePair("msgIdMis", "" + misses));
			parameters.add(new BasicNameValuePair("msgIdMax", "" + lasts));

			parameters.add(new BasicNameValuePair("userIMEI",
					new MyPreferences(getActivity()).getIMEI()));
			parameters.add(new BasicNameValuePair("userParseID",
					new MyPreferences(getActivity()).getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId",
					new MyPreferences(getActivity()).getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf",
					new MyPreferences(getActivity()).getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel",
					new MyPreferences(getActivity()).getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A null response leaves syncResponse as it was.
			response = postSyncApartmentChat();
			if (response != null) {
				try {
					syncResponse = EntityUtils.toString(response.getEntity());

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
			// Returns early once the fragment is detached, since the later steps need
			// getActivity().
			if (getActivity() == null) return;
			Log.e("LOGGER","text = "+syncResponse);
			// A parser result of 1 means the rows in Data.MissingApartmentChat are to be stored.
			if (MyJsonParser.MissingApratmentChatData(syncResponse) == 1) {

				
				for (int i = 0; i < Data.MissingApartmentChat
						.size(); i++) {

					// A row is inserted only when cheDbData returns false for its msg_id and tid,
					// so rows already stored are not added twice.
					if (!dbOperation.cheDbData(
							Data.MissingApartmentChat
									.get(i).msg_id,
							Data.MissingApartmentChat
									.get(i).tid)) {
						ChatPeople curChatObj = new ChatPeople();
						String username="";
						String messagenow="";
						String topics="";
						try {
							 username = URLDecoder.decode(
									Data.MissingApartmentChat.get(i).name, "UTF-8");
							 topics = URLDecoder.decode(
									Data.MissingApartmentChat.get(i).subject, "UTF-8");
							 messagenow = URLDecoder.decode(
									Data.MissingApartmentChat.get(i).message, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						curChatObj
								.setNAME(username);
						curChatObj
								.setCHAT_MESSAGE(messagenow);
						// A row whose user id matches this user is stored as Sent; any other row
						// is stored as Received.
						if (Data.MissingApartmentChat
								.get(i).uid
								.equalsIgnoreCase(""
										+ new MyPreferences(
												getActivity())
												.getUSERID())) {
							curChatObj
									.setCHAT_TO_FROM("Sent");
						} else {
							curChatObj
									.setCHAT_TO_FROM("Received");
						}
						curChatObj.setTOPIC(topics);
						curChatObj
								.setTOPIC_ID(Data.MissingApartmentChat
										.get(i).tid);
						curChatObj
								.setHOUSE_ID(Data.MissingApartmentChat
										.get(i).hid);
						curChatObj
								.setSTAMP(Data.MissingApartmentChat
										.get(i).stamp);
						curChatObj
								.setMESSAGE_ID(Data.MissingApartmentChat
										.get(i).msg_id);
						curChatObj.setID(Data.MissingApartmentChat.get(i).id);
						curChatObj
								.setMESSAGE_INDEX(Data.MissingApartmentChat
										.get(i).c_msg_id);
						curChatObj
								.setUSER_ID(Data.MissingApartmentChat
										.get(i).uid);

						// Unlike addToDB, this also stores the server's c_msg_id as MESSAGE_INDEX.
						addToDBSync(curChatObj);
					}

				}

				// The sync flag set at the start of sync() is cleared on both branches, whatever
				// the parser returns.
				new MyPreferences(getActivity())
						.setAPRTMENT_CHAT_SYNC(false);

			} else {
				new MyPreferences(getActivity())
						.setAPRTMENT_CHAT_SYNC(false);
			}
			showProgressBar(false);
		}

	}

	

	
}
