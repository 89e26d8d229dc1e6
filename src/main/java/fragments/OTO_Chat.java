/*
 * Shows the list of people the user has one-to-one chats with, built from the local chat database,
 * and pulls missed messages from the server. onCreateView prepares the tables, starts a sync and
 * installs a static handler; any message sent to that handler refreshes the unread counts and the
 * name list, and onResume and the delete dialog both send one. sync() works out which message
 * indexes are absent locally, then SyncOTO_Chat posts them with device details, stores each
 * returned message and refreshes the list. The adapter reads the static lists in Data (name,
 * userId, unreadUserId, unreadCount), which UnReadCount and GetNameList refill, so those two must
 * run before the list is redrawn.
 */
package fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import database.DBOperationOTO;
import database.OTO_People;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class OTO_Chat extends Fragment {
	View myFragmentView;
	ListView listViewcategory;
	OTONameListAdapter adapter;
	DBOperationOTO dbOperationOTO;
	/**
	 * Replaced on each onCreateView; any message makes the fragment recompute unread counts and
	 * rebuild the name list on the thread that created it.
	 */
	public static Handler handler;
	Cursor cur, nameCursor;
	HttpResponse response;
	long id;
	/**
	 * Position of the row whose delete button was tapped last; the Yes handler in openAlert reads
	 * the user id at this position in Data.userId.
	 */
	int del = 0;
	String blockUser = "";
	ArrayList<OTO_People> OTO_chat = new ArrayList<OTO_People>();
	/**
	 * Highest message index found by sync(); it starts empty, and sync() sends "0" in that case.
	 */
	String lastIndex = new String();
	/**
	 * Indexes absent between stored messages, filled by sync() and joined into misses.
	 */
	ArrayList<String> miss = new ArrayList<String>();
	String topic = "";
	/**
	 * Comma-separated missing indexes and the last index, sent as msgIdMis and msgIdMax; either
	 * one is sent as "0" when empty.
	 */
	String misses = "";
	String lasts = "";
	/**
	 * Body of the last reply read by either task; it keeps the previous reply when a post fails.
	 */
	String responseText = new String();
	

	/**
	 * sync() replaces this task with a new one before running it, and onPause cancels whichever
	 * one is current.
	 */
	SyncOTO_Chat syncer = new SyncOTO_Chat();
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.oto_namelist, container,
				false);
		listViewcategory = (ListView) myFragmentView
				.findViewById(R.id.listViewcategory);
		// The list jumps to the bottom whenever its data changes.
		listViewcategory.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		dbOperationOTO = new DBOperationOTO(getActivity());
		// The tables must exist before sync() reads all chats from them.
		dbOperationOTO.createAndInitializeTables();
		// The sync refreshes the list itself in onPostExecute, so it does not depend on the
		// handler assigned below.
		sync();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				UnReadCount();
				GetNameList();
			}
		};

		return myFragmentView;
	}

	private void openAlert() {
		// Alert box to ask for confirmation

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set title
		alertDialogBuilder.setTitle("Confirm");

		// set dialog message
		alertDialogBuilder
				.setMessage("Are you sure you want to delete this chat?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							// The chat is marked deleted by user id rather than by list position,
							// and the list is rebuilt only if the update reports success.
							public void onClick(DialogInterface dialog, int id) {
								// mark the selected chat as deleted and refresh the list
								if (dbOperationOTO.updateForDelete(
										"OTO_NEW", Data.userId.get(del))) {
									handler.sendMessage(new Message());								}					}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}

	public class OTONameListAdapter extends ArrayAdapter<String> {
		private final Context context;
		/**
		 * Reassigned by every getView call, so these refer to the row built most recently.
		 */
		TextView tvName, clik, delete, tvDetails;
		LinearLayout otoRow;
		TextView count;
		TextView tvTime;

		public OTONameListAdapter(Context context, ArrayList<String> name,
				ArrayList<String> uid) {
			super(context, R.layout.oto_msg_list_row, name);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.oto_msg_list_row,
					parent, false);

			tvName = (TextView) rowView.findViewById(R.id.tvNameFlat);
			clik = (TextView) rowView.findViewById(R.id.clik);
			clik.setVisibility(View.GONE);
			delete = (TextView) rowView.findViewById(R.id.delete);
			count = (TextView) rowView.findViewById(R.id.count);
			delete.setVisibility(View.VISIBLE);
			otoRow = (LinearLayout) rowView.findViewById(R.id.otoRow);
			tvTime = (TextView) rowView.findViewById(R.id.time);
			tvTime.setVisibility(View.GONE);

			tvName.setText(Data.name.get(position));
			
			// --------- Setting Unread message parameter

			for (int i = 0; i < Data.unreadUserId.size(); i++) {
				if (Data.unreadUserId.get(i) != null) {
					if (Data.unreadUserId.get(i).equals(
							Data.userId.get(position))) {

						otoRow.setBackgroundColor(0xFF01BBB8);
						count.setText("" + Data.unreadCount.get(i));
						count.setVisibility(View.VISIBLE);
					}
				}
			}
			// Records the tapped position and opens the chat window titled with that person's
			// name.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Data.carpoolPosition = position;
					new MyPreferences(getActivity()).setNoticeRecieved("7");
					((BaseActivity) getActivity()).showOTO_ChatWindow();
					((BaseActivity) getActivity()).showChatTitle(
							"Private Chat With " + Data.name.get(position));
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saved for the confirmation dialog, which runs later and receives no position
					// of its own.
					del = position;
					
					openAlert();
				}
			});

			return rowView;
		}

	}

	/**
	 * Rebuilds the parallel unread lists from the database, where column 0 is the user id and
	 * column 1 the count, and sums the counts: rows (a, 2) and (b, 3) give a total of 5. A count
	 * that is not a whole number makes Long.parseLong throw.
	 */
	public void UnReadCount() {
		long count = 0;
		cur = dbOperationOTO.getUnReadCount();
		Data.unreadCount.removeAll(Data.unreadCount);
		Data.unreadUserId.removeAll(Data.unreadUserId);
		Log.e("LOGGER", "uread message count = " + cur.getCount());
		if (cur.moveToFirst()) {
			do {
				Data.unreadUserId.add(cur.getString(0));
				Data.unreadCount.add(cur.getString(1));
                
				count += Long.parseLong(cur.getString(1));
				Log.e("LOGGER", "unread " + cur.getString(0) + " - "
						+ cur.getString(1));
			} while (cur.moveToNext());
		}
		// The total is saved only while attached, but the count handler is signalled either way.
		if (getActivity() != null)
			new MyPreferences(getActivity()).setUNREAD_COUNT_OTO(count);

		BaseActivity.countHandler.sendMessage(new Message());
	}

	/**
	 * Builds one entry per chat partner. For each message row the partner is the sender, unless
	 * the sender is the current user, in which case it is the recipient; rows where both ids are
	 * the user's own add nothing. Ids already present are skipped, so name and userId stay
	 * parallel lists in the order each partner first appears in the cursor.
	 */
	public void GetNameList() {
		nameCursor = dbOperationOTO.getNameList();
		Data.name.removeAll(Data.name);
		Data.userId.removeAll(Data.userId);

		// The lists are cleared above, so without an activity they stay empty and the adapter is
		// not replaced.
		if (getActivity() != null) {
			if (nameCursor.moveToFirst()) {
				do {
					// The stored user id is turned into a string before it is compared with the
					// cursor's text column.
					if (!(""
							+ new MyPreferences(getActivity()).getUSERID())
							.equals(nameCursor
									.getString(nameCursor
											.getColumnIndex("from_user_id")))) {
						if (!Data.userId.contains(nameCursor.getString(nameCursor
								.getColumnIndex("from_user_id")))) {
							Data.name.add(nameCursor.getString(nameCursor
									.getColumnIndex("from_name")));
							Data.userId.add(nameCursor.getString(nameCursor
									.getColumnIndex("from_user_id")));
							Log.e("LOGGER",
									"if part ="
											+ nameCursor.getString(nameCursor
													.getColumnIndex("from_name"))
											+ " - "
											+ nameCursor.getString(nameCursor
													.getColumnIndex("from_user_id")));
						}
					} else if
					(!(""
							+ new MyPreferences(getActivity()).getUSERID())
							.equals(nameCursor
									.getString(nameCursor
											.getColumnIndex("to_user_id"))))
					{
						if (Data.userId.contains(nameCursor.getString(nameCursor
								.getColumnIndex("to_user_id")))) {
							Log.e("LOGGER",
									""
											+ nameCursor.getString(nameCursor
													.getColumnIndex("to_name"))
											+ "--------------"
											+ nameCursor.getString(nameCursor
													.getColumnIndex("to_user_id")));
						} else {
							Data.name.add(nameCursor.getString(nameCursor
									.getColumnIndex("to_name")));
							Data.userId.add(nameCursor.getString(nameCursor
									.getColumnIndex("to_user_id")));
							Log.e("LOGGER",
									"else part ="
											+ nameCursor.getString(nameCursor
													.getColumnIndex("to_name"))
											+ " - "
											+ nameCursor.getString(nameCursor
													.getColumnIndex("to_user_id")));
						}
					}

				} while (nameCursor.moveToNext());
			}

			// Name and id are removed at the same index so the two lists stay aligned.
			for (int i = 0; i < Data.userId.size(); i++) {
				if (Data.userId
						.get(i)
						.equals(new MyPreferences(getActivity()).getUSERID())) {
					Data.name.remove(i);
					Data.userId.remove(i);
				}
			}

			// A fresh adapter is set each time, so every refresh redraws all rows from the static
			// lists.
			adapter = new OTONameListAdapter(getActivity(), Data.name,
					Data.userId);
			listViewcategory.setAdapter(adapter);
		}
	}

	/**
	 * Works out which message indexes are missing locally from column 0 of every stored chat row.
	 * previous climbs one step at a time to each row's index and records the steps it passes: with
	 * indexes 1, 2 and 5 it records 3 and 4 and ends at 5, so misses becomes "3,4" and lasts "5".
	 * Rows whose index is zero or less are skipped.
	 */
	private void sync() {
		long previous = 0;
		misses = "";
		Cursor mcur = dbOperationOTO.getAllChat();

		if (mcur.moveToFirst()) {
			miss.removeAll(miss);
			lastIndex = "0";
			do {
				if (mcur.getInt(0) > 0) {
					// collect every index skipped before this message
					while (true) {
						previous += 1;
						if (previous >= mcur.getInt(0)) {
							break;
						}
						miss.add("" + previous);
					}
				}
			} while (mcur.moveToNext());
			lastIndex = "" + previous;
		}

		// Joins with commas and no trailing separator, so [3, 4] becomes "3,4".
		for (int i = 0; i < miss.size(); i++) {
			if (i == 0) {
				misses = misses + miss.get(i);
			} else {
				misses = misses + "," + miss.get(i);
			}
		}
		if (TextUtils.isEmpty(topic)) {
			topic = "0";
		}

		lasts = lastIndex;
		
		Log.e("TIMER", "MISES = "+misses);
		Log.e("TIMER", "LASTS = "+lasts);

		if (TextUtils.isEmpty(misses)) {
			misses = "0";
		}
		if (TextUtils.isEmpty(lasts)) {
			lasts = "0";
		}
		
		
		
		// The request parameters are built from misses and lasts in onPreExecute, so both must be
		// final before this call. A task runs once, so each sync has its own.
		syncer = new SyncOTO_Chat();
		syncer.execute();
	}

	/**
	 * Shared by both tasks: each onPreExecute clears and refills it on the main thread, and the
	 * post methods read it on the background thread, so it holds whichever task's values were set
	 * last.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	/**
	 * Posts the missing and last indexes with device details, then stores each message the server
	 * returns.
	 */
	private class SyncOTO_Chat extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(
							getActivity())
							.getUSERID()));
			parameters.add(new BasicNameValuePair("msgIdMis", misses));
			parameters.add(new BasicNameValuePair("msgIdMax", lasts));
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
			// A network or protocol failure yields null here, and responseText then keeps whatever it
			// held before.
			response = postSyncOTO_Chat();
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
			Log.e("LOGGER", "my OTO msg data  for sync---  " + responseText);
			// The entries in Data.OTO_Missingdata are stored only when the parser returns 1; any
			// other result leaves the database and the list untouched.
			if (MyJsonParser.MissingOTO_Data(responseText) == 1) {
				for (int i = 0; i < Data.OTO_Missingdata.size(); i++) {
					OTO_People curChatObj = new OTO_People();
					String fromname="",messagenow="",toname="";
					
					// Names and message arrive URL-encoded. UTF-8 is a charset every Java platform
					// must support, so the catch is not expected to run; toname stays empty if the
					// fragment has detached.
					try {
						fromname = URLDecoder.decode(
								Data.OTO_Missingdata.get(i).name, "UTF-8");
						if (getActivity() != null)
							toname = URLDecoder.decode(
									Data.OTO_Missingdata.get(i).to_name, "UTF-8");
						messagenow = URLDecoder.decode(
								Data.OTO_Missingdata.get(i).message, "UTF-8");
						
					
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					Log.e("LOGGER", "FromName = "+fromname +" - "+Data.OTO_Missingdata.get(i).from+", ToName = " +toname + " - "+Data.OTO_Missingdata.get(i).to+" **** "+messagenow);
					curChatObj.setFROM_NAME(fromname);
					curChatObj.setTO_NAME(toname);
					curChatObj.setCHAT_MESSAGE(messagenow);
					curChatObj.setFROM_USER_ID(Data.OTO_Missingdata.get(i).from);
					curChatObj.setTO_USER_ID(""
							+ Data.OTO_Missingdata.get(i).to);
					curChatObj.setSTAMP(Data.OTO_Missingdata.get(i).stamp);
					curChatObj.setFLAT_NO(Data.OTO_Missingdata.get(i).from_llid);
					curChatObj.setMESSAGE_ID(Data.OTO_Missingdata.get(i).msg_id);
					curChatObj.setID(Data.OTO_Missingdata.get(i).id);
					curChatObj.setMESSAGE_INDEX(Data.OTO_Missingdata.get(i).index_id);
					// Every synced message gets the same fixed read and visible values.
					curChatObj.setREAD_STATUS("1");
					curChatObj.setVISIBLE("0");
					addToDB_OTO(curChatObj);

				}
				// Unread counts are refreshed before the name list so the new adapter's rows see
				// current counts; the chat window is also told to reload if its handler exists.
				UnReadCount();
				GetNameList();
				if (OTO_Chat_Window.handler != null)
					OTO_Chat_Window.handler.sendMessage(new Message());
			}

		}
	}

	/**
	 * Sends parameters as a form-encoded POST, using a new client for each call. A protocol or I/O
	 * failure, including an encoding failure while the entity is built, is swallowed and the
	 * method returns null.
	 */
	public HttpResponse postSyncOTO_Chat() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SYNC_OTO_CHAT);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Builds the same parameter set as the sync, posts it through postBlockUser and keeps the
	 * reply text in responseText; onPostExecute does nothing with it.
	 */
	private class BlockUser extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(
							getActivity())
							.getUSERID()));
			parameters.add(new BasicNameValuePair("msgIdMis", misses));
			parameters.add(new BasicNameValuePair("msgIdMax", lasts));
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
			response = postBlockUser();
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

		}
	}

	/**
	 * Sends the same request as postSyncOTO_Chat, with the same URL and the same shared
	 * parameters, and returns null on failure.
	 */
	public HttpResponse postBlockUser() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SYNC_OTO_CHAT);
		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Copies the message into ContentValues, using a fresh OTO_People only for its getters as
	 * column keys, then opens the database, inserts into that object's table and closes it; id
	 * keeps the insert result.
	 */
	public void addToDB_OTO(OTO_People curChatObj)

	{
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
		chatinitialValues.put(curChatObject.getREAD_STATUS(),
				curChatObj.getREAD_STATUS());
		chatinitialValues.put(curChatObject.getVISIBLE(),
				curChatObj.getVISIBLE());
		dbOperationOTO.open();
		id = dbOperationOTO.insertTableData(curChatObject.getTableName(),
				chatinitialValues);
		dbOperationOTO.close();

	}

	@Override
	public void onPause() {
		// Cleared under the shared lock so the service reads either this activity or null.
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = null;
		}
		super.onPause();
		// cancel(true) may interrupt the post, and a cancelled task skips onPostExecute, so a
		// reply that arrives after the pause is not stored.
		if (syncer != null) {
			syncer.cancel(true);
		}
	}

	@Override
	public void onResume() {
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = getActivity();
		}
		// Resets the stored chat partner id to 0 while this list is showing.
		new MyPreferences(getActivity()).setOTO_TO_USERID(0L);
		super.onResume();
		// onCreateView has already assigned handler, so the list is rebuilt on every resume.
		handler.sendMessage(new Message());
	}
}
