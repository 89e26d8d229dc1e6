/*
 * Lists the chat topics held in a local table, and lets the user add, delete and flag topics by
 * posting forms to the server. onResume first shows the table as it is, then starts GetTopic,
 * which brings the table in line with the server's list and redraws it. Each redraw goes through
 * populateChatMessages: it fills the unread lookup, then getData refills the shared
 * Data.ChatZipTopicPeople list, which TopicListAdapter reads by position. The four AsyncTasks
 * share the response, responseString and topic_id fields. AddTopic, DeleteTopic and FlagTopic also
 * set BaseActivity.loading through showProgressBar, and every click handler here checks that flag
 * before it acts.
 */
package fragments;

import android.app.AlertDialog;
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

import database.ChatZipTopicPeople;
import database.DBOperationZipChat;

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

/**
 * Fragment for one topic list. Its tasks post results back to the main thread, and the static
 * handler lets other code ask it to redraw.
 */
public class ChatInzipTopics extends Fragment {

    /**
     * Created in onCreateView. Every table read and write in this fragment goes through it;
     * addToDBTopic opens and closes it around its insert.
     */
    DBOperationZipChat dbOperation;
    /**
     * Row id of the latest local insert from addToDBTopic. The click handler hands it to its
     * AddTopic, which keeps its own copy to find the placeholder row that gets the server's
     * topic_id and stamp.
     */
    long id;
    /**
     * Written by whichever task's doInBackground ran last. It is null when the post failed inside
     * a postData method.
     */
    HttpResponse response;
    /**
     * Response body shared by all four tasks. Each doInBackground writes it and the matching
     * onPostExecute parses it as JSON; an empty string makes that parse throw JSONException.
     */
    String responseString = new String();
    MyPreferences my;
    TopicListAdapter adapterlist;
    ListView listViewcategory;
    EditText addtopicEditText;
    private ProgressBar bar;
    /**
     * Static, so only the most recently resumed instance receives messages. onResume replaces it
     * each time.
     */
    public static Handler handler;
    TextView addflag;
    TextView delete;
    boolean deleteVariable = false;
    String del = "";
    /**
     * Topic id of the row whose delete or flag button was tapped last. DeleteTopic and FlagTopic
     * read it when the dialog is confirmed.
     */
    String topic_id = "";
    ImageView activatechat;

    /**
     * Parallel to unread: index i in both lists comes from the same cursor row of
     * getUnreadCountAndTopic.
     */
    ArrayList<String> topicIds = new ArrayList<>();
    ArrayList<String> unread = new ArrayList<>();
    /**
     * Device identity values copied from preferences in the onPreExecute of AddTopic and GetTopic,
     * then sent as form fields.
     */
    String userIMEI, userParseID, userDevId, userManuf, userModel;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout must contain listViewcategory, addtopicEditText, progressBar and
        // activatechat; the casts below assume those view types.
        View myFragmentView = inflater.inflate(R.layout.chat_in_zip_topics, container, false);

        listViewcategory = (ListView) myFragmentView.findViewById(R.id.listViewcategory);
        addtopicEditText = (EditText) myFragmentView.findViewById(R.id.addtopicEditText);
        bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
        activatechat = (ImageView) myFragmentView.findViewById(R.id.activatechat);

        dbOperation = new DBOperationZipChat(getActivity());
        my = new MyPreferences(getActivity());

        activatechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // BaseActivity.loading is true while an add, delete or flag task runs, so a second
                // tap does nothing until that task finishes.
                if(!((BaseActivity) getActivity()).loading){
                    // Only an empty field is rejected here. Text made only of spaces passes and is
                    // posted.
                    if (TextUtils.isEmpty(addtopicEditText.getText().toString())) {

                        Toast.makeText(getActivity(), "Please enter a topic...", Toast.LENGTH_LONG).show();

                    } else {


                        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                        // The active network must be connected; one that is still connecting
                        // counts as online.
                        NetworkInfo net = connec.getActiveNetworkInfo();
                        if (net != null && net.isConnectedOrConnecting()) {


                            // execute() runs onPreExecute synchronously, so the topic text is read
                            // into the form before the local insert below. onPostExecute is posted
                            // back to this same thread, so it cannot run before the task is given
                            // the placeholder's row id below.
                            AddTopic add = new AddTopic();
                            add.execute();

                            // Show the new topic locally right away, encoded as the server keeps it;
                            // it is updated once the server returns its id, or dropped if the server
                            // did not take it
                            ChatZipTopicPeople placeholder = addToList("0", my.getHOUSEID(), "" + my.getUSERID(), my.getUSERNAME(), Utils.GetUTCdatetimeAsString(), Uri.encode(addtopicEditText.getText().toString()), "-1", "0", my.getDOOR_NO(),my.getBLOCK_NAME(),"0");
                            // Also sets the fragment's id field to the new row id, which the next
                            // line hands to the task, and rebuilds the list.
                            addToDBTopic(placeholder);
                            add.id = id;
                        } else {
                            Toast.makeText(getActivity(), "Could not post your subject. Please check your internet Connection...", Toast.LENGTH_LONG).show();
                        }
                    }}

            }
        });

        return myFragmentView;
    }


    /**
     * Formats the current moment with the device's default time zone as year-month-day and 24-hour
     * time. It returns null only if the formatting throws.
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
     * The loading flag set here is the gate checked by every click handler in this fragment.
     */
    private void showProgressBar(boolean loading) {

        if (loading == true) {

            // onPreExecute runs while the fragment is attached, so getActivity() is usable on this
            // branch.
            bar.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).loading = true;
        } else if (loading == false) {

            // The bar's activity: getActivity() is null once this screen is gone (e.g. rotated)
            ((BaseActivity) bar.getContext()).loading = false;
            bar.setVisibility(View.GONE);
        }
    }


    /**
     * Posts one new topic. On success it writes the server's id and stamp onto the placeholder
     * row; on any other outcome it removes that row.
     */
    private class AddTopic extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Row id of this task's placeholder, set by the click handler that starts it
        long id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(true);
            // Empties the form list before it is filled, so the fields below are its only entries.
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");
            MyPreferences myf=new MyPreferences(getActivity());
            // These shared fields are written and read here on the main thread before the form is
            // built. GetTopic writes the same fields in its own onPreExecute.
            userIMEI =  myf.getIMEI();
            userParseID =   myf.getGCMID();
            userDevId =  myf.getDEVICE_ID();
            userManuf =   myf.getMANUFACTURE();
            userModel =  myf.getMODEL();

            String topics = "",fname="";
            try {
                // URLEncoder makes the value ASCII, for example "a b" becomes "a+b", and
                // UrlEncodedFormEntity encodes it again when posting. UTF-8 is a required charset
                // on Java platforms, so the catch is not reached in practice.
                topics = URLEncoder.encode(addtopicEditText.getText().toString(), "UTF-8");
               fname =(URLEncoder.encode(new MyPreferences(getActivity()).getFIRST_NAME(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            parameters.add(new BasicNameValuePair("userId", "" + myf.getUSERID()));
            parameters.add(new BasicNameValuePair("houseId", "" + myf.getHOUSEID()));
            parameters.add(new BasicNameValuePair("topic", "" + topics));
            parameters.add(new BasicNameValuePair("firstName", fname));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));
            Log.e("LOGGER","ADD TOPIC=============="+userIMEI+" - "+userParseID+" - "+userDevId+" - "+userManuf+" - "+userModel+" - ");


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Null means postDataAddTopic swallowed a protocol or IO error. responseString is then
            // left empty.
            responseString = "";
            // Runs on a worker thread. The post is blocking and must not run on the main thread.
            response = postDataAddTopic(parameters);
            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            } else {

                try {
                    // Reads the whole body as text, using the entity's declared charset or
                    // ISO-8859-1 when none is given.
                    responseString = EntityUtils.toString(response.getEntity());

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The bar is hidden before the JSON is parsed, so the loading flag is cleared on every
            // outcome, parse errors included.
            showProgressBar(false);
            Log.e("LOGGER", "Add topic ---  " + responseString);

            try {
                // Throws JSONException when the post failed and responseString is empty. The catch
                // then skips the success branch and goes on to the placeholder removal below.
                JSONObject j = new JSONObject(responseString);
                int type = j.getInt("type");

                if (type == 1) {
                    Log.e("LOGGER", "worked!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    addtopicEditText.setText("");
                    // updateTopic only runs on type 1. The handler then rebuilds the list from the
                    // table while this screen is there; the handler reads arg1 only for logging.
                    if (dbOperation.updateTopic("" + id, j.getString("topic_id"), j.getString("stamp")) && getActivity() != null) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 1;
                        handler.sendMessage(msg);

                        Log.e("LOGGER", "Update db topic apartment.....................");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Not taken by the server: drop the placeholder, which still has topic id "-1". The
            // typed text stays for another try.
            ChatZipTopicPeople chatPeople = new ChatZipTopicPeople();
            // This delete runs after every outcome, type 1 included. The WHERE clause matches only
            // while the row's topic id is still "-1", so a row already given a server id stays.
            if (dbOperation.deleteTableData(chatPeople.getTABLE_TOPIC(), chatPeople.getID() + " = ? AND " + chatPeople.getTOPIC_ID() + " = ?", "" + id, "-1") && getActivity() != null) {
                populateChatMessages();
            }
        }
    }


    /**
     * Returns null on ClientProtocolException or IOException. Sends the given parameters, which
     * the task's onPreExecute has filled.
     */
    public HttpResponse postDataAddTopic(List<NameValuePair> parameters) {
        // Builds a new DefaultHttpClient for each call. The constructor of UrlEncodedFormEntity
        // used here, which takes no charset, encodes with ISO-8859-1. Both catches leave response
        // as null, which the caller checks.
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADDTOPIC_CHAT_IN_ZIP);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e1) {
        } catch (IOException e1) {
        }
        return response;
    }

    /**
     * Same pattern as postDataAddTopic but posts to the topic-list endpoint. It returns null when
     * the request throws a protocol or IO error.
     */
    public HttpResponse postDataGetTopic(List<NameValuePair> parameters) {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GETTOPIC_CHAT_IN_ZIP);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e1) {
        } catch (IOException e1) {
        }
        return response;
    }

    /**
     * Copies every column except the row id, so the table assigns that id. The fragment's id field
     * then holds the new row id, and the list is rebuilt from the table after each insert.
     */
    public void addToDBTopic(ChatZipTopicPeople curChatObj) {
        ChatZipTopicPeople chatPeople = new ChatZipTopicPeople();
        ContentValues values = new ContentValues();
        values.put(chatPeople.getHOUSE_ID(), curChatObj.getHOUSE_ID());
        values.put(chatPeople.getUSER_ID(), curChatObj.getUSER_ID());
        values.put(chatPeople.getNAME(), curChatObj.getNAME());
        values.put(chatPeople.getSTAMP(), curChatObj.getSTAMP());
        values.put(chatPeople.getTOPIC(), curChatObj.getTOPIC());
        values.put(chatPeople.getTOPIC_ID(), curChatObj.getTOPIC_ID());
        values.put(chatPeople.getUNREAD_COUNT(), curChatObj.getUNREAD_COUNT());
        values.put(chatPeople.getDOOR_NO(), curChatObj.getDOOR_NO());
        values.put(chatPeople.getBLOCK_NAME(), curChatObj.getBLOCK_NAME());
        values.put(chatPeople.getCOUNT(), curChatObj.getCOUNT());
        dbOperation.open();
        // The result is also stored in the fragment's id field; the check below treats -1 as a
        // failed insert.
        id = dbOperation.insertTableData(chatPeople.getTABLE_TOPIC(), values);
        dbOperation.close();
        if (id != -1) {
            Log.e("LOGGER", "Topic Apartment  Succesfully Inserted id   " + id);
        }
        // Each insert triggers a full rebuild, so a sync that adds n new topics rebuilds the list
        // n times.
        populateChatMessages();

    }


    /**
     * Rebuilds the unread lookup and the shared topic list from the table. The adapter is replaced
     * only when the list is non-empty; otherwise the current one stays and is told of the change.
     */
    public void populateChatMessages() {

        // removeAll with the list itself empties it, so both lists restart from the cursor.
        topicIds.removeAll(topicIds);
        unread.removeAll(unread);

        // Column 0 is read as the topic id and column 1 as its unread count, both as strings.
        Cursor cur = dbOperation.getUnreadCountAndTopic();
        if (cur.moveToFirst()) {
            do {
                topicIds.add(cur.getString(0));
                unread.add(cur.getString(1));
                Log.e("LOGGER", cur.getString(0) + " - " + cur.getString(1));
            } while (cur.moveToNext());
        }
        // Refills Data.ChatZipTopicPeople from the topic table before the adapter is set or
        // notified.
        getData();
        if (Data.ChatApTopicPeople != null) {
            if (Data.ChatZipTopicPeople.size() > 0) {
                // The new adapter wraps the shared list itself, and getView reads that list by
                // position.
                adapter = new TopicListAdapter(getActivity(), Data.ChatZipTopicPeople);
                listViewcategory.setAdapter(adapter);

            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else {
            Log.e("LOGGER", "populateChatMessages() esle part   : " + Data.ChatZipTopicPeople);
        }

    }

    /**
     * Null until populateChatMessages first finds a non-empty list; the notify branch checks for
     * that.
     */
    ArrayAdapter<ChatZipTopicPeople> adapter;

    /**
     * Builds one row per topic and wires its open, delete and flag actions. Rows read
     * Data.ChatZipTopicPeople directly, not through getItem.
     */
    public class TopicListAdapter extends ArrayAdapter<ChatZipTopicPeople> {

        private final Context context;
        /**
         * Overwritten on each getView call. The listeners below capture the row's position, not
         * these fields.
         */
        TextView tvTopicName;
        TextView delete, unreadCount;
        LinearLayout topll;
        TextView tvNameFlat,
                tvTime, tvTextCounts;


        public TopicListAdapter(Context context, ArrayList<ChatZipTopicPeople> chatList) {
            super(context, R.layout.topiclist, chatList);
            this.context = context;
            Log.e("LOGGER", "ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused.
            View rowView = inflater.inflate(R.layout.topiclist, parent, false);

            String topics = "",fname="";
            try {
                // URLDecoder turns "+" into a space and each %XX into its byte, so "a+b" and
                // "a%20b" both show as "a b". A value that is not valid encoding makes decode
                // throw IllegalArgumentException, which this catch does not handle.
                topics = URLDecoder.decode(Data.ChatZipTopicPeople.get(position).getTOPIC(), "UTF-8");
                fname = URLDecoder.decode(Data.ChatZipTopicPeople.get(position).getNAME(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            topll = (LinearLayout) rowView.findViewById(R.id.topll);
            unreadCount = (TextView) rowView.findViewById(R.id.unreadCount);
            // Highlight topics that have unread messages
            for (int i = 0; i < topicIds.size(); i++) {
                if (Data.ChatZipTopicPeople.get(position).getTOPIC_ID().equals(topicIds.get(i))
                        && Long.parseLong(unread.get(i)) > 0) {
                    unreadCount.setVisibility(View.VISIBLE);
                    unreadCount.setText("" + unread.get(i));
                    topll.setBackgroundColor(0xFF01BBB8);
                }
            }


            tvTopicName = (TextView) rowView.findViewById(R.id.tvTopicName);
            delete = (TextView) rowView.findViewById(R.id.delete);
            addflag = (TextView) rowView.findViewById(R.id.addflag);
            tvNameFlat = (TextView) rowView.findViewById(R.id.tvNameFlat);
            tvTime = (TextView) rowView.findViewById(R.id.tvTime);
            tvTextCounts = (TextView) rowView.findViewById(R.id.tvTextCounts);
            // Passes the count as a String. setText with an int would be read as a resource id
            // instead.
            tvTextCounts.setText(Data.ChatZipTopicPeople.get(position).getCOUNT());
            tvTime.setText(Utils.timePassed(Data.ChatZipTopicPeople.get(position).getSTAMP()));
            tvNameFlat.setText(fname );
            tvTopicName.setText(topics);
            Log.e("LOGGER", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<   " + Data.ChatZipTopicPeople.get(position).getUSER_ID() + " " + new MyPreferences(getActivity()).getUSERID());
            // Own topics can be deleted, others' topics can be flagged
            if (!Data.ChatZipTopicPeople.get(position).getUSER_ID().equalsIgnoreCase(""+new MyPreferences(getActivity()).getUSERID())) {
                Log.e("LOGGER", "...................................");
                addflag.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the topic's text, id, creator name and stamp in preferences, then
                    // opens the chat. The topic id must parse as an int, or Integer.parseInt
                    // throws.
                    if(!((BaseActivity) getActivity()).loading){
                        new MyPreferences(context).setTOPIC(Data.ChatZipTopicPeople.get(position).getTOPIC());
                    new MyPreferences(context).setTOPIC_ID(Data.ChatZipTopicPeople.get(position).getTOPIC_ID());
                    new MyPreferences(context).setCREATOR_NAME(Data.ChatZipTopicPeople.get(position).getNAME());
                    new MyPreferences(context).setCREATOR_STAMP(Data.ChatZipTopicPeople.get(position).getSTAMP());
                    ((BaseActivity) getActivity()).showInZipChat(Integer.parseInt(Data.ChatZipTopicPeople.get(position).getTOPIC_ID()));
                    }
                }
            });


            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!((BaseActivity) getActivity()).loading){
                    Log.e("LOGGER", "delete-----------");
                    // Holds the chosen topic in the shared field until the dialog's Yes starts
                    // DeleteTopic.
                    topic_id = Data.ChatZipTopicPeople.get(position).getTOPIC_ID();

                    // Set here and reset to false in onResume.
                    deleteVariable = true;
                    openAlert();}

                }
            });

            addflag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!((BaseActivity) getActivity()).loading){
                    Log.e("LOGGER", "flag-----------");
                    // Holds the chosen topic in the shared field until the dialog's Yes starts
                    // FlagTopic.
                    topic_id = Data.ChatZipTopicPeople.get(position).getTOPIC_ID();

                    openAlertFlag();}
                }
            });


            return rowView;
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
            GCMIntentService.currentActivity = null;
        }
    }

    @Override
    public void onResume() {
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
            // Registers the hosting activity while this screen is visible.
            GCMIntentService.currentActivity = getActivity();
        }
        Log.e("LOGGER", " Activity ----------- " + new MyPreferences(getActivity()).getACTIVITY());
        // Resets the stored zip-chat topic id to 0 each time this list comes back into view.
        new MyPreferences(getActivity()).setZIP_CHAT_TOPICID(0L);
        deleteVariable = false;

        // A Handler built with no arguments binds to the current thread's Looper, which here is
        // the main thread, so handleMessage runs where views may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int current = msg.arg1;

                Log.e("LOGGER", "messsage  .. handler " + current);

                populateChatMessages();

            }
        };

        super.onResume();
        // The local table is shown first. GetTopic then syncs it with the server and redraws when
        // its reply arrives.
        populateChatMessages();
        new GetTopic().execute();

    }

    /**
     * Fetches the server's topic list and reconciles the local table with it: topics gone from the
     * server are deleted, new ones are inserted, and known ones get their message count refreshed.
     */
    private class GetTopic extends AsyncTask<Void, Void, Void> {
        /**
         * Local topic ids greater than zero, gathered from the table in onPostExecute.
         */
        ArrayList<String> topics = new ArrayList<>();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        protected void onPreExecute() {
            super.onPreExecute();
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");

            MyPreferences myf=new MyPreferences(getActivity());
            userIMEI = myf.getIMEI();
            userParseID =   myf.getGCMID();
            userDevId =  myf.getDEVICE_ID();
            userManuf =   myf.getMANUFACTURE();
            userModel = myf.getMODEL();

            // Unlike AddTopic, this form sends no house id, only the user id and the device
            // fields.
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));

            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            responseString = "";
            response = postDataGetTopic(parameters);
            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            } else {

                try {
                    responseString = EntityUtils.toString(response.getEntity());


                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A detached fragment skips the whole sync, so the table is left as it was.
            if (getActivity() == null) return;

            // The loops below then read Data.topicList and Data.TopicDataZip.
            MyJsonParser.parseTopicZipData(responseString);
            Cursor mcur = dbOperation.getTopicIdTopicTable();


            if (mcur.moveToFirst()) {
                // Cleared only when the cursor has rows. Otherwise the list stays empty, because
                // each task starts with a new one.
                topics.removeAll(topics);
                do {
                    // Example: local ids 5, 7 and -1 give topics ["5","7"]. A placeholder with id
                    // -1 or 0 is never collected, so the deletes below never touch it.
                    if (mcur.getInt(0) > 0) {
                        Log.e("LOGGER", "------- Topic--- = " + mcur.getString(0));
                        topics.add("" + mcur.getString(0));
                    }
                } while (mcur.moveToNext());
            }


            try {
                JSONObject jobb = new JSONObject(responseString);
                Log.e("LOGGER", "Get topic test -----  " + responseString);
                Log.e("LOGGER", "type property   " + jobb.getInt("type"));
                if (jobb.getInt("type") == 1) {
                    // Drop local topics the server no longer lists
                    for (int i = 0; i < topics.size(); i++) {
                        // contains compares with equals, so the server ids and the table ids must
                        // be equal strings to match. If the server lists only "5", topic "7" is
                        // deleted.
                        if (!Data.topicList.contains(topics.get(i))) {

                            dbOperation.deleteTopic(topics.get(i));

                        }

                    }

                    // Insert new topics, refresh message counts of known ones
                    for (int i = 0; i < Data.TopicDataZip.size(); i++) {

                        Log.e("LOGGER", "Topic Id from service = " + Data.TopicDataZip.get(i).id);

                        ChatZipTopicPeople curChatObj = new ChatZipTopicPeople();

                        // The same equals-based check decides whether a topic is inserted as new
                        // or has its count refreshed.
                        if (!topics.contains(Data.TopicDataZip.get(i).id)) {
                            Log.e("LOGGER", "IN DB Not available = " + Data.TopicDataZip.get(i).id);
                            curChatObj.setHOUSE_ID(""+Data.TopicDataZip.get(i).hid);
                            curChatObj.setUSER_ID(""+Data.TopicDataZip.get(i).uid);
                            curChatObj.setNAME(Data.TopicDataZip.get(i).fname);
                            curChatObj.setSTAMP(Data.TopicDataZip.get(i).stamp);
                            curChatObj.setTOPIC(Data.TopicDataZip.get(i).subject);
                            curChatObj.setTOPIC_ID(""+Data.TopicDataZip.get(i).id);
                            curChatObj.setUNREAD_COUNT("0");
                            curChatObj.setDOOR_NO(Data.TopicDataZip.get(i).door_no);
                            curChatObj.setBLOCK_NAME(Data.TopicDataZip.get(i).block_name);
                            curChatObj.setCOUNT(Data.TopicDataZip.get(i).count);
                            // Also overwrites the fragment's id field. AddTopic reads only its own
                            // copy, so that id is not affected.
                            addToDBTopic(curChatObj);
                        } else {
                            // Only the message count of a known topic changes; its text, stamp and
                            // unread count stay as they are.
                            dbOperation.updateCount(Data.TopicDataZip.get(i).id,""+Data.TopicDataZip.get(i).count);
                        }
                    }
                    populateChatMessages();
                }
                else if (jobb.getInt("type") == 0) {

                    // Type 0 removes every collected local topic, but not placeholders, and resets
                    // the stored area unread total to 0.
                    for (int i = 0; i < topics.size(); i++) {
                            dbOperation.deleteTopic(topics.get(i));
                    }
                    new MyPreferences(getActivity()).setAREA_UNREAD(0);
                    populateChatMessages();
                    Toast.makeText(getActivity(),"No Topics Available to Chat. Create a Topic...", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }


    /**
     * Confirmation for deleting the topic in topic_id. Yes starts DeleteTopic, and No only closes
     * the dialog.
     */
    private void openAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle("Confirm");

        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to delete this subject?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new DeleteTopic().execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Confirmation for flagging the topic in topic_id. Yes starts FlagTopic.
     */
    private void openAlertFlag() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle("Confirm");

        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to flag this subject?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new FlagTopic().execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();


                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Reports the topic in topic_id as flagged, then refetches the topic list.
     */
    private class FlagTopic extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        protected void onPreExecute() {
            super.onPreExecute();

            // Sets the loading flag, so every click handler here is blocked until onPostExecute
            // hides the bar.
            showProgressBar(true);
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");
            MyPreferences my=new MyPreferences(getActivity());

            parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
            parameters.add(new BasicNameValuePair("topicId", topic_id));

            parameters.add(new BasicNameValuePair("userIMEI", my.getIMEI()));
            parameters.add(new BasicNameValuePair("userParseID",   my.getGCMID()));
            parameters.add(new BasicNameValuePair("userDevId",   my.getDEVICE_ID()));
            parameters.add(new BasicNameValuePair("userManuf",   my.getMANUFACTURE()));
            parameters.add(new BasicNameValuePair("userModel",   my.getMODEL()));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Unlike the other tasks, this does not empty responseString first, so a failed post
            // leaves whatever text the field held before.
            response = postDataFlagTopic(parameters);
            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            } else {

                try {
                    responseString = EntityUtils.toString(response.getEntity());

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            showProgressBar(false);
            // The bar is hidden before the attach check, so the loading flag is cleared even when
            // the fragment is gone.
            if (getActivity() == null) return;
            // Refetches the topic list whatever the flag result, so a flagged topic the server no
            // longer lists is dropped from the table.
            new GetTopic().execute();
            Log.e("LOGGER", "my profile data flag ---  " + responseString);
            try {
                JSONObject j = new JSONObject(responseString);
                int type = j.getInt("type");
                if (type == 1) {
                    // An empty Message has arg1 0, which the handler only logs before it redraws
                    // the list.
                    if (handler != null)
                        handler.sendMessage(new Message());
                }

            } catch (JSONException e) {
            }


        }
    }


    public HttpResponse postDataFlagTopic(List<NameValuePair> parameters) {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADD_FLAG_ZIP_TOPIC);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e1) {
        } catch (IOException e1) {
        }
        return response;
    }

    /**
     * Deletes the topic in topic_id on the server. The local row is removed only when the server
     * answers with type 1.
     */
    private class DeleteTopic extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        protected void onPreExecute() {
            super.onPreExecute();
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background delete...");
            showProgressBar(true);
            MyPreferences my=new MyPreferences(getActivity());

            parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
            parameters.add(new BasicNameValuePair("topicId", topic_id));
            parameters.add(new BasicNameValuePair("userIMEI",  my.getIMEI()));
            parameters.add(new BasicNameValuePair("userParseID", my.getGCMID()));
            parameters.add(new BasicNameValuePair("userDevId", my.getDEVICE_ID()));
            parameters.add(new BasicNameValuePair("userManuf",my.getMANUFACTURE()));
            parameters.add(new BasicNameValuePair("userModel",  my.getMODEL()));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            responseString = "";
            response = postDataDeleteTopic(parameters);
            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            } else {

                try {
                    responseString = EntityUtils.toString(response.getEntity());

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Clears the loading flag first, so the gate opens again on every outcome.
            showProgressBar(false);
            if (getActivity() == null) return;
            Log.e("LOGGER", "my Zip Chat data   delete  ---  " + responseString);
            try {
                JSONObject j = new JSONObject(responseString);
                int type = j.getInt("type");
                if (type == 1) {

                    // On any other type, or a body that does not parse, the list stays unchanged.
                    dbOperation.deleteTopic(topic_id);
                    populateChatMessages();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Same pattern as the other postData methods but posts to the delete endpoint, and returns
     * null on a protocol or IO error.
     */
    public HttpResponse postDataDeleteTopic(List<NameValuePair> parameters) {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ZIP_DELETE_TOPIC);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e1) {
        } catch (IOException e1) {
        }
        return response;
    }


    /**
     * Rebuilds the shared topic list, in the cursor's order, from every row of the topic table.
     */
    void getData() {
        Data.ChatZipTopicPeople.clear();
        Cursor cursor = dbOperation.getDataFromTopicTable();

        // An empty table leaves the shared list empty after the clear above.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                // Columns 0 to 10 are passed by position to addToList, so the cursor's column
                // order decides which field each value lands in.
                ChatZipTopicPeople people = addToList(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),cursor.getString(9), cursor.getString(10));
                Data.ChatZipTopicPeople.add(people);

            } while (cursor.moveToNext());
        }
        cursor.close();

    }

    /**
     * Builds a topic object from plain strings. The "" + prefix turns a null house id, user id or
     * topic id into the text "null", while the other fields keep null.
     */
    private ChatZipTopicPeople addToList(String id, String house_id, String user_id, String name, String stamp, String topic, String topic_id, String unread, String door_no,String blockname, String count) {
        ChatZipTopicPeople curChatObj = new ChatZipTopicPeople();
        curChatObj.setID(id);
        curChatObj.setHOUSE_ID("" + house_id);
        curChatObj.setUSER_ID("" + user_id);
        curChatObj.setNAME(name);
        curChatObj.setSTAMP(stamp);
        curChatObj.setTOPIC(topic);
        curChatObj.setTOPIC_ID("" + topic_id);
        curChatObj.setUNREAD_COUNT(unread);
        curChatObj.setDOOR_NO(door_no);
        curChatObj.setBLOCK_NAME(blockname);
        curChatObj.setCOUNT(count);
        return curChatObj;
    }


    }
