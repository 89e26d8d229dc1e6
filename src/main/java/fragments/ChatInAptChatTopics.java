/*
 * Lists the chat topics for the user's house from a local database table, keeps the server's copy
 * in step with it, and lets the user add and delete topics. populateChatMessages is the single
 * redraw path: it reads unread counts into two parallel lists, refills the shared list
 * Data.ChatApTopicPeople through getData, and hands that list to ChatTopicListAdapter. onResume
 * redraws from local rows, installs a static Handler that redraws on any message, and starts
 * GetTopic, which drops local topics the server no longer lists, inserts new ones and refreshes
 * counts of known ones. Adding a topic writes a placeholder row with topic id "-1" at once, and
 * AddTopic then rewrites or removes it. Deleting a topic goes through a confirm dialog, the field
 * del and DeleteTopic. All three tasks write their results into the shared fields response and
 * responseText.
 */
package fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import database.ChatApartmentTopicPeople;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;
import utils.Utils;

public class ChatInAptChatTopics extends Fragment
{
	/**
	 * Created only when the list has rows, and kept so an emptied list can still be redrawn
	 * through notifyDataSetChanged.
	 */
	ChatTopicListAdapter adapter;
	ListView listViewcategory;
	DBOperation dbOperation;
	/**
	 * Row id returned by the last insert in addToDBTopic, or -1 if the insert failed. The click
	 * handler hands it to its AddTopic, which keeps its own copy to find the placeholder row.
	 */
	long id;
	/**
	 * Preferences read by the add click handler for the placeholder row's house, user, name, door
	 * and block.
	 */
	MyPreferences my;
	HttpResponse response ;
	EditText addtopicEditText;
	ImageView activatechat;
	/**
	 * Topic id of the row whose delete button was tapped last. DeleteTopic reads it once when it
	 * sends the request and again when it deletes the local row.
	 */
	String del="";
	/**
	 * Overwritten in onPreExecute by both AddTopic and GetTopic, just before each builds its
	 * request.
	 */
	String userIMEI, userParseID, userDevId, userManuf, userModel;
	/**
	 * Holds the body of the last response any task read. Each task empties it before its post, so
	 * a null response leaves it empty for onPostExecute.
	 */
	String responseText = new String();
	TextView addtopictv;
	TextView delete;	
	private ProgressBar bar;
	/**
	 * Parallel to unread: index i of one pairs with index i of the other. Both are rebuilt on each
	 * populateChatMessages and read by the adapter's getView.
	 */
	ArrayList<String> topicIds = new ArrayList<String>();
	ArrayList<String> unread = new ArrayList<String>();
	
	/**
	 * Replaced on each onResume. Any message it gets reloads the list from the database; arg1 is
	 * only logged.
	 */
	public static Handler handler;

	@Nullable @Override public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		 View myFragmentView = inflater.inflate(R.layout.in_apt_chat_topic, container, false);
		 addtopicEditText = (EditText)myFragmentView.findViewById(R.id.addtopicEditText);	  
		 activatechat = (ImageView)myFragmentView.findViewById(R.id.activatechat);
		 bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
		
		 my = new MyPreferences(getActivity());
		 dbOperation = new DBOperation(getActivity());
		 
		 activatechat.setOnClickListener(new View.OnClickListener() 
		 {	
			@Override
			public void onClick(View v) 
			{
				// Clicks are ignored while the activity's loading flag is set. showProgressBar
				// sets and clears that flag.
				if(!((BaseActivity)getActivity()).loading)
				{
					// TextUtils.isEmpty is only true for an empty string, so text made only of
					// spaces passes and is posted.
					if (TextUtils.isEmpty(addtopicEditText.getText().toString())) { Toast.makeText(getActivity(), "Please enter a topic name.", Toast.LENGTH_LONG).show(); }
					else
					{    
						    ConnectivityManager connec =(ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE );

							// The active network must be connected or connecting
							NetworkInfo net = connec.getActiveNetworkInfo();
							if (net != null && net.isConnectedOrConnecting())
							{
								// execute() runs onPreExecute synchronously, so the topic text is
								// read into the request before addToDB below reads it again.
								// onPostExecute cannot run until this handler returns, so the task
								// is given the placeholder's row id below before then.
								AddTopic add = new AddTopic();
								add.execute();
								
								// The placeholder row stores topic id "-1", zero counts and the
								// topic encoded as the server keeps it. AddTopic's onPostExecute
								// later swaps in the server's id and stamp, or drops the row if the
								// server did not take it. GetTopic only collects ids above 0, so a
								// pending "-1" row is never removed by its sync pass.
								ChatApartmentTopicPeople placeholder = addToDB(my.getHOUSEID(),""+my.getUSERID(), my.getUSERNAME(), Utils.GetUTCdatetimeAsString(), Uri.encode(addtopicEditText.getText().toString()),"-1","0",my.getDOOR_NO(),my.getBLOCK_NAME(),"0");
								// addToDBTopic stores the new row id in the field id and redraws
								// the list, so the pending topic shows before the server answers.
								addToDBTopic(placeholder);
								// If the insert failed, id is -1 and the task's later update and
								// delete look for row -1.
								add.id = id;
								
							} else { Toast.makeText(getActivity(), "Could not post your subject. Please check your internet Connection...", Toast.LENGTH_LONG).show(); }
					}
				}
			}
		});
		 
		 // Looked up after the listener is set. The list is filled only later, by
		 // populateChatMessages from onResume.
		 listViewcategory = (ListView) myFragmentView.findViewById(R.id.listViewcategory);
		 		
		return myFragmentView;
	}	 
	
	/**
	 * Formats the current time in the device's default time zone as year-month-day and 24-hour
	 * time. It returns null only if formatting throws.
	 */
	public static String getCurrentTimeStamp()
	{
	    String currentTimeStamp = null;
	    try 
	    {  
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //Date and time  
	        currentTimeStamp = dateFormat.format(new Date());
	    } 
	    catch (Exception e) { e.printStackTrace(); }
	    
	    return currentTimeStamp;
	}
	
	/**
	 * Also sets the activity-wide loading flag, which makes the add button ignore clicks until it
	 * is cleared again.
	 */
	private void showProgressBar(boolean show) 
	{
		if (show)
		{
			bar.setVisibility(View.VISIBLE);
			((BaseActivity)getActivity()).loading = true;
		} 
		else
		{
			((BaseActivity)getActivity()).loading = false;	
			bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Yes starts DeleteTopic for whatever topic id is in del at that moment. No only closes the
	 * dialog.
	 */
	private void openAlert() 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
        alertDialogBuilder.setTitle("Confirm");		
        alertDialogBuilder.setMessage("Are you sure you want to delete this subject?");	
        
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
            	new DeleteTopic().execute();
           }
        });
 
	        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() 
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int id) 
	            {
	            	dialog.cancel();
	           }
	        });
	 
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();        
    }
	
	/**
	 * Sends the given parameters. Returns null on any ClientProtocolException or IOException,
	 * which the tasks treat as no response.
	 */
	public HttpResponse postDataDeleteTopic(List<NameValuePair> parameters) 
	{
		HttpResponse response = null;
		
		// A new client is built for each request. The tasks call this only from doInBackground,
		// off the main thread.
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Data.BASE_URL + Data.CHAT_DELETE_TOPIC);
	    
	    try 
	    {
	    	// The one-argument UrlEncodedFormEntity encodes values with ISO-8859-1 by default.
	    	httppost.setEntity(new UrlEncodedFormEntity( parameters ));
			response = httpclient.execute(httppost);
		} 
	    catch (ClientProtocolException e) {} 
	    catch (IOException e) {}
		
		return response;
	}
	
	@Override
	public void onDestroyView() 
	{
		// Pairs with onResume, which sets currentActivity under the same lock.
		super.onDestroyView();
		
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) 
		{
			GCMIntentService.currentActivity = null;
		}
	}

	/**
	 * Sends the given parameters and returns null on any network or protocol error.
	 */
	public HttpResponse postDataGetTopic(List<NameValuePair> parameters) 
	{
		HttpResponse response = null;
		
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GETTOPIC);
	    
	    try 
	    {
			httppost.setEntity(new UrlEncodedFormEntity( parameters ));
			response = httpclient.execute(httppost);
		} 
	    catch (ClientProtocolException e) {} 
	    catch (IOException e) {}
		
		return response;
	}
	
	/**
	 * Copies ten fields into ContentValues, using keys from the getters of a fresh
	 * ChatApartmentTopicPeople. The row ID is left out, so the table assigns it. Each call also
	 * redraws the list, so a GetTopic pass with three new topics redraws three times plus once at
	 * its end.
	 */
	public void addToDBTopic(ChatApartmentTopicPeople curChatObj) 
	{
		ChatApartmentTopicPeople people = new ChatApartmentTopicPeople();
		ContentValues values = new ContentValues();		
		
		values.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
		values.put(people.getUSER_ID(), curChatObj.getUSER_ID());
		values.put(people.getNAME(), curChatObj.getNAME());
		values.put(people.getSTAMP(), curChatObj.getSTAMP());
		values.put(people.getTOPIC(), curChatObj.getTOPIC());
		values.put(people.getTOPIC_ID(), curChatObj.getTOPIC_ID());
		values.put(people.getUNREAD_COUNT(), curChatObj.getUNREAD_COUNT());
		values.put(people.getDOOR_NO(), curChatObj.getDOOR_NO());
		values.put(people.getBLOCK_NAME(), curChatObj.getBLOCK_NAME());
		values.put(people.getCOUNT(), curChatObj.getCOUNT());
		
		dbOperation.open();		
	    
	    // insertTableData returns -1 on failure. The click handler reads this field straight after
	    // the call.
	    id = dbOperation.insertTableData(people.getTABLE_TOPIC(), values);
	    dbOperation.close();
	    
		if (id != -1) 
		{
			Log.e("LOGGER", "Topic Apartment  Succesfully Inserted id   "+ id);
		}
		populateChatMessages();
	}
	
	/**
	 * The order matters: the unread lists are filled before getData, and getData refills the
	 * shared list before the adapter is set or notified.
	 */
	public void populateChatMessages() 
	{
		// removeAll with the list itself as argument empties it.
		topicIds.removeAll(topicIds);
		unread.removeAll(unread);
		
		// Column 0 is read as the topic id and column 1 as its unread count.
		Cursor cur = dbOperation.getUnreadCountAndTopic();
		
		if(cur.moveToFirst())
		{
			do
			{
				topicIds.add(cur.getString(0));
				unread.add(cur.getString(1));
				Log.e("LOGGER", cur.getString(0) +" - "+ cur.getString(1));
				
			}while (cur.moveToNext());
		}
		
		getData();	
		
		// The adapter is only replaced when rows exist, else it is told of the emptied list. It
		// wraps Data.ChatApTopicPeople directly, which getData clears and refills in place.
		if(Data.ChatApTopicPeople != null)
		{
			if(Data.ChatApTopicPeople.size() > 0)
			{
				adapter = new ChatTopicListAdapter(getActivity(), Data.ChatApTopicPeople);
				listViewcategory.setAdapter(adapter);			
			}			
			else if(adapter != null) { adapter.notifyDataSetChanged(); }
		}
		
		else
		{
			Log.e("LOGGER", "populateChatMessages() esle part   : "+ Data.ChatPeoples);

		}
	}

	/**
	 * Reads each row from Data.ChatApTopicPeople by position. This is the same list that was
	 * passed to super, and getData clears and refills it in place.
	 */
	public class ChatTopicListAdapter extends ArrayAdapter<ChatApartmentTopicPeople> 
	{
		private final Context context;
		/**
		 * These view fields are reassigned on each getView call. The click listeners capture
		 * position rather than these fields.
		 */
		TextView tvNameFlat, tvTime, tvTopicName, tvTextCounts, unreadCount;
		LinearLayout topll;
		TextView delete;
		
		public ChatTopicListAdapter(Context context, ArrayList<ChatApartmentTopicPeople> topics) 
		{
			super(context, R.layout.apt_chat_topic_list_row, topics);
			this.context = context;
			
			Log.e("LOGGER", "ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on each call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.apt_chat_topic_list_row, parent, false);

			String topicName="";
			
			try {
				// Topics are stored URL-encoded, so "Water%20supply" shows as "Water supply".
				// URLDecoder also turns '+' into a space. If decoding throws, the row shows an
				// empty name.
				topicName = URLDecoder.decode(Data.ChatApTopicPeople.get(position).getTOPIC(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}			
			
			topll=(LinearLayout)rowView.findViewById(R.id.topll);
			delete=(TextView)rowView.findViewById(R.id.delete);
			// Only the topic's creator may delete it
			if(!Data.ChatApTopicPeople.get(position).getNAME().equals(new MyPreferences(getActivity()).getUSERNAME()))
			{
				delete.setVisibility(View.INVISIBLE);
			}
			unreadCount = (TextView) rowView.findViewById(R.id.unreadCount);
			
			// Looks up the row's topic id in topicIds and uses the count at the same index. For
			// example, with topicIds ["12","15"], unread ["0","3"] and a row whose topic id is
			// "15", i is 1: the badge shows "3" and the row is tinted. A count of zero leaves the
			// row as inflated. A count that is not a number makes Long.parseLong throw.
			for(int i=0;i< topicIds.size(); i++)
			{
				if(Data.ChatApTopicPeople.get(position).getTOPIC_ID().equals(topicIds.get(i)))
            	{
					if(Long.parseLong(unread.get(i)) > 0)
					{
						unreadCount.setVisibility(View.VISIBLE);
						unreadCount.setText(""+unread.get(i));
						topll.setBackgroundColor(0xFF01BBB8);
					} 
            	}				
			}
		
			tvNameFlat = (TextView) rowView.findViewById(R.id.tvNameFlat);
			// Shown as "Name (Block-Door)".
			tvNameFlat.setText(Data.ChatApTopicPeople.get(position).getNAME() +" ("+ Data.ChatApTopicPeople.get(position).getBLOCK_NAME() +"-"+ Data.ChatApTopicPeople.get(position).getDOOR_NO() +")");
			
			tvTime = (TextView) rowView.findViewById(R.id.tvTime);
			// Utils.timePassed turns the stored stamp into text for the row's time.
			tvTime.setText(Utils.timePassed(Data.ChatApTopicPeople.get(position).getSTAMP()));
			
			tvTopicName = (TextView) rowView.findViewById(R.id.tvTopicName);
			tvTopicName.setText(topicName);
			
			tvTextCounts = (TextView) rowView.findViewById(R.id.tvTextCounts);
			tvTextCounts.setText(Data.ChatApTopicPeople.get(position).getCOUNT());
			
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set before the dialog opens, so confirming deletes the topic of the row
					// tapped last.
					del = Data.ChatApTopicPeople.get(position).getTOPIC_ID();
					openAlert();
					
				}
			});
			
			rowView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Stores the topic and its id in preferences and the list position in
					// Data.OneToOneMsg. It then opens the chat with the row's local ID, which
					// Integer.parseInt must be able to read.
					MyPreferences mm = new MyPreferences(getActivity());
					mm.setTOPIC(Data.ChatApTopicPeople.get(position).getTOPIC());
					mm.setTOPIC_ID(Data.ChatApTopicPeople.get(position).getTOPIC_ID());
					Data.OneToOneMsg = ""+ position;
					((BaseActivity)getActivity()).showInAptChat(Integer.parseInt( Data.ChatApTopicPeople.get(position).getID()));
				}
			});
			
			return rowView;
		}

	}
	
	@Override
	public void onResume() 
	{	
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) 
		{
			// Set under the same lock that onDestroyView uses to clear it.
			GCMIntentService.currentActivity = getActivity();
		}
		
		Log.e("LOGGER", " Activity ----------- "+ new MyPreferences(getActivity()).getACTIVITY());
		
		// Redraws from local rows first, so the list shows before the network sync finishes. The
		// handler is created after this call.
		populateChatMessages();
		
		super.onResume();	
		handler = new Handler() 
		{
			public void handleMessage(android.os.Message msg)
			{
				int current = msg.arg1;
				Log.e("LOGGER", "messsage  .. handler " + current);
				
				populateChatMessages();
			}
		};
		
		// A new sync starts on every resume. It redraws again when it finishes.
		new GetTopic().execute();
	}
	
	/**
	 * Sends the given parameters and returns null on any network or protocol error.
	 */
	public HttpResponse postDataAddTopic(List<NameValuePair> parameters) 
	{
		HttpResponse response = null;
		
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADDTOPIC);
	    
	    try 
	    {
			httppost.setEntity(new UrlEncodedFormEntity( parameters ));
			response = httpclient.execute(httppost);
		} 
	    catch (ClientProtocolException e) {} 
	    catch (IOException e) {}
		
		return response;
	}
	
	/**
	 * Posts a new topic. On type 1 it clears the input, rewrites the placeholder row and asks
	 * handler to reload; otherwise it drops the placeholder row.
	 */
	private class AddTopic extends AsyncTask<Void, Void, Void>
	{
		 /**
		  * Shown in onPreExecute and dismissed in onPostExecute, whatever the result.
		  */
		 ProgressDialog progDailog;
		 List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		 // Row id of this task's placeholder, set by the click handler that starts it
		 long id;
		 
			@Override
			protected void onPreExecute()
			{
				
				super.onPreExecute();

				progDailog = ProgressDialog.show(getActivity(), "Posting", "Posting Message", true);

				// Empties the list in case it already holds values before this request is built.
				parameters.removeAll(parameters);
				
				Log.e("LOGGER", "test background");
       
				MyPreferences myf = new MyPreferences(getActivity());

				userIMEI = myf.getIMEI();
				userParseID = myf.getGCMID();
				userDevId = myf.getDEVICE_ID();
				userManuf = myf.getMANUFACTURE();
				userModel = myf.getMODEL();
				
				String topics="",fname="";
			
			try {
					URLEncoder.encode(myf.getUSERNAME(), "UTF-8");

					// The topic is percent-encoded here and encoded again by the form entity. So
					// "a b" becomes "a+b" here and travels as "a%2Bb".
					topics = URLEncoder.encode(addtopicEditText.getText().toString(), "UTF-8");
					
					// If encoding throws, topics and fname stay "" and empty values are sent.
					fname = URLEncoder.encode(new MyPreferences(getActivity()).getFIRST_NAME(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					
					e1.printStackTrace();
				}
			
				parameters.add(new BasicNameValuePair("userId", ""+new MyPreferences(getActivity()).getUSERID()));
				parameters.add(new BasicNameValuePair("houseId", ""+ new MyPreferences(getActivity()).getHOUSEID()));
				parameters.add(new BasicNameValuePair("topic", ""+ topics));
				parameters.add(new BasicNameValuePair("firstName", ""+ fname));
				parameters.add(new BasicNameValuePair("llId", ""+ new MyPreferences(getActivity()).getLANDLORDID()));
	
				parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
				parameters.add(new BasicNameValuePair("userParseID", userParseID));
				parameters.add(new BasicNameValuePair("userDevId", userDevId));
				parameters.add(new BasicNameValuePair("userManuf", userManuf));
				parameters.add(new BasicNameValuePair("userModel", userModel));
				parameters.add(new BasicNameValuePair("userOS", "and"));
			}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			responseText = "";
			// Writes the shared field response, which the other tasks also write.
			response = postDataAddTopic(parameters);
			
			if (response == null) { Log.e("LOGGER", "response is Null!!!"); }
			else
			{
				try {
					// EntityUtils.toString uses the entity's charset, or ISO-8859-1 when none is
					// given.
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
		protected void onPostExecute(Void args)
		{
			
		progDailog.dismiss();
		
		Log.e("LOGGER","Add topic ---  "+ responseText);
		
		try {
			// An empty or non-JSON body throws JSONException here. That skips the update and falls
			// through to the placeholder delete.
			JSONObject j = new JSONObject(responseText);
			if(j.getInt("type") == 1)
			{	
				Log.e("LOGGER", "worked!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				addtopicEditText.setText("");							
				
				// Replace the locally inserted placeholder row with the server's topic id and stamp
				if(dbOperation.updateTopic(""+id,j.getString("topic_id"),j.getString("stamp")))
				{
					// The reload is queued to the handler that the last onResume installed,
					// instead of being run here.
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					handler.sendMessage(msg);
					Log.e("LOGGER", "Update db topic apartment.....................");
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// Not taken by the server: drop the placeholder, which still has topic id "-1". The typed
		// text stays for another try.
		ChatApartmentTopicPeople people = new ChatApartmentTopicPeople();
		// This also runs after type 1. It removes the row only while its topic id is still "-1",
		// and it redraws only if a row was removed and the fragment is still attached.
		if(dbOperation.deleteTableData(people.getTABLE_TOPIC(), people.getID() + " = ? AND " + people.getTOPIC_ID() + " = ?", new String[] { ""+id, "-1" }) && getActivity() != null)
		{
			populateChatMessages();
		}
	}	
	
}
	
	/**
	 * Asks the server to delete the topic in del. On type 1 it removes the topic locally and
	 * redraws. Any other type, bad JSON or no response leaves the list unchanged and shows no
	 * message.
	 */
	private class DeleteTopic extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progDailog;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Blocks the screen until onPostExecute dismisses it.
			progDailog = ProgressDialog.show(getActivity(), "DELETE", "Deleting Topic", true);
			
			parameters.removeAll(parameters);
			
			Log.e("LOGGER", "test background");
			
			MyPreferences my = new MyPreferences(getActivity());
			
			parameters.add(new BasicNameValuePair("userId", ""+ my.getUSERID()));
			// del is read here, when the task starts, and again in onPostExecute.
			parameters.add(new BasicNameValuePair("topicId", del));
			parameters.add(new BasicNameValuePair("userIMEI", my.getIMEI()));
			parameters.add(new BasicNameValuePair("userParseID", my.getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId", my.getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf", my.getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel", my.getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			responseText = "";
			response = postDataDeleteTopic(parameters);
			
			if (response == null) { Log.e("LOGGER", "response is Null!!!"); }
			else
			{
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
		protected void onPostExecute(Void args)
		{
			progDailog.dismiss();
			// The dialog is dismissed before this check, so a detached fragment still closes it.
			if (getActivity() == null) return;
			
			Log.e("LOGGER","my profile data ---  "+ responseText);
			
			try {
				if(new JSONObject(responseText).getInt("type") == 1)
				{
					// deleteTopic is keyed by topic id here, the same as in GetTopic's sync.
					dbOperation.deleteTopic(del);
					Toast.makeText(getActivity(), "Topic Deleted Successfully", Toast.LENGTH_LONG).show();
					populateChatMessages();
				}
			} catch (JSONException e1) {}
		}
	}

	/**
	 * Clears the shared list first, so a detached fragment leaves it empty. Cursor columns 0 to 10
	 * map in order to addToList's parameters: local ID, house, user, name, stamp, topic, topic id,
	 * unread count, door, block and count.
	 */
	void getData()
	{
		Data.ChatApTopicPeople.clear();
		
		if(getActivity() != null)
		{
			Cursor cursor = dbOperation.getDataFromTopicTable(new MyPreferences(getActivity()).getHOUSEID());
	
			// The count check is needed because the do-while reads a row before it tests
			// moveToNext.
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				do 
				{
					ChatApartmentTopicPeople people = addToList( cursor.getString(0), cursor.getString(1),cursor.getString(2), cursor.getString(3),cursor.getString(4),
																 cursor.getString(5),cursor.getString(6), cursor.getString(7),cursor.getString(8),cursor.getString(9),
																 cursor.getString(10));
		
					Data.ChatApTopicPeople.add(people);
					
				} 
				while (cursor.moveToNext());
			}			
			cursor.close();
		}		
	}
	
	/**
	 * The ""+ prefixes turn a null house, user or topic id into the text "null".
	 */
	private ChatApartmentTopicPeople addToList(String id, String houseId, String userId, String name,String stamp,
											   String topic, String topicId,String unreadCount,String doorNo, String blockName, String count) 
	{
		ChatApartmentTopicPeople curChatObj = new ChatApartmentTopicPeople();
		
		curChatObj.setID(id);
		curChatObj.setHOUSE_ID(""+houseId);
		curChatObj.setUSER_ID(""+userId);
		curChatObj.setNAME(name);
		curChatObj.setSTAMP(stamp);
		curChatObj.setTOPIC(topic);
		curChatObj.setTOPIC_ID(""+topicId);
		curChatObj.setUNREAD_COUNT(unreadCount);
		curChatObj.setDOOR_NO(doorNo);
		curChatObj.setBLOCK_NAME(blockName);
		curChatObj.setCOUNT(count);
		
		return curChatObj;
	}
	
	/**
	 * Only builds the object, without a row ID. addToDBTopic does the insert.
	 */
	private ChatApartmentTopicPeople addToDB(String houseId, String userId, String name,String stamp,
											 String topic, String topicId,String unreadCount,String doorNo, String blockName, String count) 
	{
		ChatApartmentTopicPeople curChatObj = new ChatApartmentTopicPeople();
				
		curChatObj.setHOUSE_ID(""+houseId);
		curChatObj.setUSER_ID(""+userId);
		curChatObj.setNAME(name);
		curChatObj.setSTAMP(stamp);
		curChatObj.setTOPIC(topic);
		curChatObj.setTOPIC_ID(""+topicId);
		curChatObj.setUNREAD_COUNT(unreadCount);
		curChatObj.setDOOR_NO(doorNo);
		curChatObj.setBLOCK_NAME(blockName);
		curChatObj.setCOUNT(count);
		 
		return curChatObj;
	}
	
	/**
	 * Fetches the house's topics and brings the local table in line with them, then redraws the
	 * list.
	 */
	private class GetTopic extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Local topic ids above 0, so pending "-1" placeholders are left out of both the delete
		 * and the insert checks.
		 */
		ArrayList<String> topics = new ArrayList<String>();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();	
			
			parameters.removeAll(parameters);
			
			Log.e("LOGGER", "test background");

			MyPreferences myf = new MyPreferences(getActivity());
			
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			
			Log.e("LOGGER", "hhhooouuussseee**************    "+ new MyPreferences(getActivity()).getHOUSEID());
	
			parameters.add(new BasicNameValuePair("userId", ""+new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", ""+new MyPreferences(getActivity()).getHOUSEID()));

			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			responseText = "";
			response = postDataGetTopic(parameters);
			
			if (response == null) { Log.e("LOGGER", "response is Null!!!"); }
			else
			{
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
		protected void onPostExecute(Void args)
		{
		// Returns before any database work if the fragment is detached.
		if (getActivity() == null) return;
		// The loops below read Data.topicList and Data.TopicData after this call.
		MyJsonParser.parseTopicData(responseText);
		
		Log.e("LOGGER","Get topic ---  "+ responseText);
		
		// Collect topic ids already stored locally
		Cursor mcur = dbOperation.getTopicIdTopicTable();
		if (mcur.moveToFirst())
		{
		  topics.removeAll(topics);
		  do{
			  if (mcur.getInt(0)>0)
			  {
				  Log.e("LOGGER", "------- Topic--- = "+mcur.getString(0)); 
				  
				  topics.add(""+mcur.getString(0));
			  }
			  
		    } while (mcur.moveToNext());
		}
		
		try 
	    {
			// A missing response leaves responseText empty. That throws here, skips both sync
			// branches, and still reaches the final redraw.
			JSONObject jobb=new JSONObject(responseText);
			
			Log.e("LOGGER", "type property   "+jobb.getInt("type"));
			
			if(jobb.getInt("type") == 1 ) 
			{
				// Drop local topics the server no longer lists
				for(int i=0;i<topics.size();i++)
				{
					// For example, with local ids ["12","15"] and server ids ["15","20"], topic 12
					// is deleted here. In the next loop, 15 gets its count refreshed and 20 is
					// inserted.
					if(!Data.topicList.contains(topics.get(i)))
					{
						dbOperation.deleteTopic(topics.get(i));	
					}
					
				}
			
				// Insert new server topics, refresh counts of known ones
				for(int i=0;i<Data.TopicData.size();i++)
				{
					Log.e("LOGGER", "Topic Id from service = "+Data.TopicData.get(i).id);
					
					ChatApartmentTopicPeople curChatObj = new ChatApartmentTopicPeople();
					
					if(!topics.contains(Data.TopicData.get(i).id))
					{					
						Log.e("LOGGER", "IN DB Not available = "+Data.TopicData.get(i).id);
						
						curChatObj.setHOUSE_ID(""+ Data.TopicData.get(i).hid);
						curChatObj.setUSER_ID(""+  Data.TopicData.get(i).uid);
						curChatObj.setNAME(Data.TopicData.get(i).name);
						curChatObj.setSTAMP(Data.TopicData.get(i).stamp);
						curChatObj.setTOPIC(Data.TopicData.get(i).subject);
						curChatObj.setTOPIC_ID(""+Data.TopicData.get(i).id);
						// New topics start with no unread messages.
						curChatObj.setUNREAD_COUNT("0");
						curChatObj.setDOOR_NO(Data.TopicData.get(i).door);
						curChatObj.setBLOCK_NAME(Data.TopicData.get(i).block);
						curChatObj.setCOUNT(Data.TopicData.get(i).count);
						
						// Each insert also redraws the list.
						addToDBTopic(curChatObj);							
						
					}
					else {
						
						// Known topics keep their local unread count; only the message count is
						// replaced.
						dbOperation.updateCount(Data.TopicData.get(i).id, ""+ Data.TopicData.get(i).count);
						
					}
					
				}
			}
			else {
				
				// Any type other than 1 removes every local topic with a positive id. Placeholders
				// still waiting on AddTopic stay.
				for(int i=0;i<topics.size();i++)
				{
					dbOperation.deleteTopic(topics.get(i));
				}
				Toast.makeText(getActivity(), "No Topics Available to Chat. Create a Topic...", Toast.LENGTH_LONG).show();
			}
			
		} 
	    catch (JSONException e) { e.printStackTrace(); }
		
		// Runs whether or not parsing succeeded.
		populateChatMessages();
	}	
}

}
