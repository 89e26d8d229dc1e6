/*
 * Shows one chat thread from a local database, sends new messages to the server and pulls in
 * messages the device lacks. On view creation the fragment opens the store, works out which server
 * message ids are missing for each stored topic, and posts that through SyncZipChat, whose
 * returned rows go in through addToDBSync. A send inserts a local "Pending" row with message id
 * "-1"; sendMessage then posts it on a worker thread and, on success, marks the row "Sent" and
 * signals handler1 to reload. Reloads go through populateChatMessages and getData, which rebuild
 * the shared static list Data.ChatZipPeoples from the rows for chatId. handler1 is created in
 * onResume, and onResume and onPause set and reset the stored open topic id.
 */
package fragments;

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

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import database.ChatZipListAdapter;
import database.ChatZipPeople;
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

public class ChatInZip extends Fragment {

    private ProgressBar bar;
    /**
     * Which thread's rows getData loads; onCreateView overwrites it from the arguments, so the
     * arguments decide, not this initial 0.
     */
    int chatId = 0;
    /**
     * Last sync reply, written by SyncZipChat.doInBackground; null when the post threw.
     */
    HttpResponse response;
    /**
     * Distinct topic ids collected by sync; miss and lastIndex hold one entry per topic at the
     * same positions.
     */
    ArrayList<String> topicids = new ArrayList<String>();
    ArrayList<String> miss = new ArrayList<String>();
    /**
     * topic, misses and lasts are the joined strings sync builds and SyncZipChat.onPreExecute
     * sends, so they must be final before the task starts.
     */
    String topic = "";
    String misses = "";
    String lasts = "";
    /**
     * Form fields for the sync post, rebuilt in onPreExecute on the UI thread and read by
     * postSyncZipChat on the background thread.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    /**
     * Raw sync reply body; onPostExecute parses it even after a failed request, so it may still
     * hold the initial empty value or an earlier reply.
     */
    String responseText = new String();
    ImageView large_user_blue;
    public ChatZipListAdapter chatAdapater;
    EditText edtMessage;
    ListView chatLV;
    TextView tvText, tvNameFlat, tvTopicName, tvTime;
    ImageView send, userIv;
    ArrayAdapter<String> adapter;
    DBOperationZipChat dbOperation;
    public static Handler handler, handler1;
    /**
     * Row id of the last local insert; sendMessage copies it to know which row to mark "Sent".
     */
    long id = 0;
    /**
     * Trimmed text of the current send, set in the click handler before sendMessage copies it.
     */
    String messageToSend;
    String userIMEI, userParseID, userDevId, userManuf, userModel;

    /**
     * The system recreates fragments through this constructor and restores the saved arguments,
     * which is how chatId survives recreation.
     */
    public ChatInZip() {
    }

    /**
     * chatId selects which rows getData() loads; it is kept in the arguments, so a recreated fragment
     * loads the same rows.
     */
    public ChatInZip(int i) {
        chatId = i;
        Bundle args = new Bundle();
        args.putInt("chatId", i);
        setArguments(args);
        Log.e("LOGGER", "CHAT ID SELECTED ================== " + i + "  =====================");
    }

    /**
     * Scratch list used by sync; only the topic id and message id are set on each entry.
     */
    ArrayList<ChatZipPeople> zip_chat = new ArrayList<ChatZipPeople>();
    /**
     * Per-topic highest message id reached while scanning, parallel to topicids.
     */
    ArrayList<String> lastIndex = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.chat_apt_frag, container, false);
        // A recreated fragment loads the same thread this way; getArguments() is null if no
        // arguments were ever set, and this line then throws.
        chatId = getArguments().getInt("chatId");

        dbOperation = new DBOperationZipChat(getActivity());
        // Table setup runs before open() and before sync, whose queries need the tables.
        dbOperation.createAndInitializeTables();

        edtMessage = (EditText) myFragmentView.findViewById(R.id.editText_message);

        chatLV = (ListView) myFragmentView.findViewById(R.id.listView1);
        tvNameFlat = (TextView) myFragmentView.findViewById(R.id.tvNameFlat);

        large_user_blue = (ImageView) myFragmentView.findViewById(R.id.large_user_blue);
        large_user_blue.setImageResource(R.drawable.large_user_blue);
        userIv = (ImageView) myFragmentView.findViewById(R.id.userIv);
        bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);

        userIv.setImageResource(R.drawable.user);

        edtMessage.setFocusableInTouchMode(true);
        edtMessage.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up along with the focus request above, so the user can type at
        // once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        String topicName = "", name = "";
        // Topic and creator name are stored URL-encoded and decoded here for display; if decoding
        // fails, the labels stay empty strings.
        try {
            topicName = URLDecoder.decode(new MyPreferences(getActivity()).getTOPIC(), "UTF-8");
            name = URLDecoder.decode(new MyPreferences(getActivity()).getCREATOR_NAME(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tvNameFlat.setText(name);
        tvTopicName = (TextView) myFragmentView.findViewById(R.id.tvTopicName);
        tvTopicName.setText("Sub : " + topicName);
        tvTime = (TextView) myFragmentView.findViewById(R.id.tvTime);
        tvTime.setText(Utils.timePassed(new MyPreferences(getActivity()).getCREATOR_STAMP()));

        // Always-scroll transcript mode plus stacking from the bottom keeps the newest message
        // visible after each reload.
        chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatLV.setStackFromBottom(true);
        send = (ImageView) myFragmentView.findViewById(R.id.send);

        // The store must be open before sync, whose cursor queries run right away.
        dbOperation.open();

        // Starts the missing-message sync once per view creation.
        sync();

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the activity's loading flag is set; showProgressBar sets
                // and clears that flag.
                if (!((BaseActivity) getActivity()).loading) {
                    messageToSend = edtMessage.getText().toString().trim();
                    if (!TextUtils.isEmpty(messageToSend)) {

                        // The loop keeps the values of the last row returned; with no rows both
                        // stay 0 and become 1 after the increment. For example, a topic with 4
                        // stored messages yields count 5, written as the new count with an unread
                        // value of "0".
                        long unread = 0, count = 0;
                        // Counts are read for the topic id that onResume stored as the open one.
                        Cursor cur = dbOperation.getMsgCountOnTopic("" + new MyPreferences(getActivity()).getZIP_CHAT_TOPICID());
                        if (cur.moveToFirst()) {
                            do {
                                count = cur.getLong(0);
                                unread = cur.getLong(1);
                                Log.e("LOGGER", "count ->>>>--- " + count + " --- " + unread);
                            } while (cur.moveToNext());
                        }
                        count = count + 1;
                        unread = unread + 1;

                        dbOperation.updateUnreadCount("" + new MyPreferences(getActivity()).getZIP_CHAT_TOPICID(), "0", "" + count);

                        // The new row is marked "Pending" with message id and index "-1"; sync
                        // skips "-1" ids when computing gaps, so an unsent row never counts as a
                        // server id.
                        ChatZipPeople curChatObj = addToChat(
                                new MyPreferences(getActivity()).getFIRST_NAME(),
                                edtMessage.getText().toString().trim(),
                                "Pending",
                                Utils.GetUTCdatetimeAsString(),
                                "-1", "-1");

                        // addToDB stores the new row id in the field id, which sendMessage reads
                        // next, so the insert has to come first.
                        addToDB(curChatObj);
                        sendMessage();

                        // The worker thread holds its own copy of the text, so clearing the box
                        // here does not change what is posted.
                        clearMessageTextBox();
                    } else {
                        Toast.makeText(getActivity(), "Please Enter the Message...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Initial adapter over the shared list; populateChatMessages swaps in a fresh one on each
        // reload that finds rows.
        chatAdapater = new ChatZipListAdapter(getActivity(), Data.ChatZipPeoples);
        // Static handler that reloads the list on the main thread whenever a message is posted to
        // it; each new view replaces it.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                chatAdapater.clear();
                populateChatMessages();
            }
        };
        return myFragmentView;
    }

    /**
     * Shows or hides the bar and keeps BaseActivity.loading in step, which the send button checks.
     */
    private void showProgressBar(boolean b) {
        if (b) {
            bar.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).loading = true;
        } else {
            ((BaseActivity) getActivity()).loading = false;
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a send: drops focus, empties the box and hides the keyboard.
     */
    void clearMessageTextBox() {
        edtMessage.clearFocus();
        edtMessage.setText("");
        hideKeyBoard(edtMessage);
    }

    private void hideKeyBoard(EditText edt) {
        // Hiding needs the window token of a view in the window; with flags 0 the keyboard is
        // hidden however it was shown.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    /**
     * Inserts a row for a message typed on this device, using column names supplied by a blank
     * ChatZipPeople's getters, then reloads the list. Unlike addToDBSync, it does not write the
     * message index.
     */
    public void addToDB(ChatZipPeople curChatObj) {
        ChatZipPeople chatPeople = new ChatZipPeople();
        ContentValues values = new ContentValues();
        values.put(chatPeople.getNAME(), curChatObj.getNAME());
        values.put(chatPeople.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
        values.put(chatPeople.getHOUSE_ID(), curChatObj.getHOUSE_ID());
        values.put(chatPeople.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
        values.put(chatPeople.getSTAMP(), curChatObj.getSTAMP());
        values.put(chatPeople.getTOPIC(), curChatObj.getTOPIC());
        values.put(chatPeople.getTOPIC_ID(), curChatObj.getTOPIC_ID());
        values.put(chatPeople.getUSER_ID(), curChatObj.getUSER_ID());
        values.put(chatPeople.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());

        // The returned row id is kept in the field id for sendMessage; a value of -1 only skips
        // the success log.
        id = dbOperation.insertTableData(chatPeople.getTableName(), values);
        dbOperation.close();

        if (id != -1) {
            Log.e("LOGGER", "Hoemfrag  Succesfully Inserted id   " + id);
        }
        populateChatMessages();
    }

    /**
     * Inserts one message received through sync, including MESSAGE_INDEX, then reloads the list;
     * onPostExecute calls it once per new message.
     */
    public void addToDBSync(ChatZipPeople curChatObj) {
        ChatZipPeople chatPeople = new ChatZipPeople();
        ContentValues values = new ContentValues();
        Log.e("LOGGER", new MyPreferences(getActivity()).getUSERID() + "***************************************************" + curChatObj.getUSER_ID());
        values.put(chatPeople.getNAME(), curChatObj.getNAME());
        values.put(chatPeople.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
        values.put(chatPeople.getHOUSE_ID(), curChatObj.getHOUSE_ID());
        values.put(chatPeople.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
        values.put(chatPeople.getSTAMP(), curChatObj.getSTAMP());
        values.put(chatPeople.getTOPIC(), curChatObj.getTOPIC());
        values.put(chatPeople.getTOPIC_ID(), curChatObj.getTOPIC_ID());
        values.put(chatPeople.getUSER_ID(), curChatObj.getUSER_ID());
        values.put(chatPeople.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());
        values.put(chatPeople.getMESSAGE_INDEX(), curChatObj.getMESSAGE_INDEX());

        id = dbOperation.insertTableData(chatPeople.getTableName(), values);
        dbOperation.close();

        populateChatMessages();
    }

    /**
     * When attached, marks the chat open and the area unread count as zero in preferences, reloads
     * the shared list from the store, and swaps in a new adapter only when rows exist. With no
     * rows the previous adapter stays on the ListView.
     */
    public void populateChatMessages() {
        if (getActivity() != null) {
            new MyPreferences(getActivity()).setZIP_CHAT_STATUS(1);
            new MyPreferences(getActivity()).setAREA_UNREAD(0);
        }
        getData();

        if (Data.ChatZipPeoples != null) {
            if (Data.ChatZipPeoples.size() > 0 && getActivity() != null) {
                chatAdapater = new ChatZipListAdapter(getActivity(), Data.ChatZipPeoples);
                chatLV.setAdapter(chatAdapater);
            }
        } else {
            Log.e("LOGGER", "populateChatMessages() esle part   : " + Data.ChatZipPeoples);
        }
    }

    /**
     * Clears Data.ChatZipPeoples first so the list mirrors the store instead of accumulating; an
     * empty cursor leaves it empty.
     */
    void getData() {
        Data.ChatZipPeoples.clear();
        // Rows are read by column position: 0 name, 1 message, 2 house id, 3 to/from, 4 stamp, 5
        // topic, 6 topic id, 7 message id, 8 row id, 9 user id. This matches the parameter order of
        // addToChatSync.
        Cursor cursor = dbOperation.getDataFromTable("" + chatId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ChatZipPeople people = addToChatSync(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9));
                Data.ChatZipPeoples.add(people);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Builds an object for a message typed on this device; house, topic, topic id and user id come
     * from preferences, while msgId and id come from the caller, "-1" for a pending send.
     */
    ChatZipPeople addToChat(String personName, String chatMessage, String toOrFrom, String stamp, String msgId, String id) {
        ChatZipPeople curChatObj = new ChatZipPeople();
        curChatObj.setNAME(personName);
        curChatObj.setCHAT_MESSAGE(chatMessage);
        curChatObj.setCHAT_TO_FROM(toOrFrom);
        curChatObj.setHOUSE_ID(new MyPreferences(getActivity()).getHOUSEID() + "");
        curChatObj.setTOPIC(new MyPreferences(getActivity()).getTOPIC());
        curChatObj.setTOPIC_ID(new MyPreferences(getActivity()).getTOPIC_ID() + "");
        curChatObj.setUSER_ID(new MyPreferences(getActivity()).getUSERID() + "");
        curChatObj.setSTAMP(stamp);
        curChatObj.setMESSAGE_ID(msgId);
        curChatObj.setMESSAGE_INDEX(id);
        return curChatObj;
    }

    /**
     * Builds an object from a stored row; id is set both as MESSAGE_INDEX and as ID.
     */
    ChatZipPeople addToChatSync(String personName, String chatMessage, String houseId, String toOrFrom, String stamp, String topic, String topicId, String msgId, String id, String userId) {
        ChatZipPeople curChatObj = new ChatZipPeople();
        curChatObj.setNAME(personName);
        curChatObj.setCHAT_MESSAGE(chatMessage);
        curChatObj.setCHAT_TO_FROM(toOrFrom);
        curChatObj.setHOUSE_ID(houseId + "");
        curChatObj.setTOPIC(topic);
        curChatObj.setTOPIC_ID(topicId + "");
        curChatObj.setUSER_ID(userId + "");
        curChatObj.setSTAMP(stamp);
        curChatObj.setMESSAGE_ID(msgId);
        curChatObj.setMESSAGE_INDEX(id);
        curChatObj.setID(id);
        return curChatObj;
    }

    /**
     * Formats the current time in the default zone as year-month-day hours:minutes:seconds,
     * returning null if formatting throws; the send path stamps rows with
     * Utils.GetUTCdatetimeAsString instead.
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

    public void sendMessage() {

        // Runs the post off the UI thread. Any exception is swallowed, which leaves the row as
        // "Pending". The row and text are this send's own, so a later send cannot change them.
        final long id = this.id;
        final String messageToSend = this.messageToSend;
        Thread t = new Thread() {

            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Data.BASE_URL + Data.CHAT_ZIP);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // Device identity values are read from preferences into the fragment's fields
                    // and sent with every message.
                    MyPreferences myf = new MyPreferences(getActivity());
                    userIMEI = myf.getIMEI();
                    userParseID = myf.getGCMID();
                    userDevId = myf.getDEVICE_ID();
                    userManuf = myf.getMANUFACTURE();
                    userModel = myf.getMODEL();
                    String username = "", topic = "", fname = "", message = "";
                    // Name, topic and message are URL-encoded before going into the form; if
                    // encoding fails partway, the remaining values stay empty strings.
                    try {
                        username = URLEncoder.encode(myf.getFIRST_NAME(), "UTF-8");
                        topic = URLEncoder.encode(new MyPreferences(getActivity()).getTOPIC(), "UTF-8");
                        fname = URLEncoder.encode(new MyPreferences(getActivity()).getFIRST_NAME(), "UTF-8");
                        message = URLEncoder.encode(messageToSend, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    nameValuePairs.add(new BasicNameValuePair("message", message));
                    nameValuePairs.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
                    nameValuePairs.add(new BasicNameValuePair("groupId", "Apartment1"));
                    nameValuePairs.add(new BasicNameValuePair("userName", "" + username));
                    nameValuePairs.add(new BasicNameValuePair("houseId", "" + new MyPreferences(getActivity()).getHOUSEID()));
                    nameValuePairs.add(new BasicNameValuePair("topicId", "" + new MyPreferences(getActivity()).getTOPIC_ID()));
                    nameValuePairs.add(new BasicNameValuePair("topic", topic));
                    nameValuePairs.add(new BasicNameValuePair("firstName", "" + fname));
                    nameValuePairs.add(new BasicNameValuePair("userIMEI", userIMEI));
                    nameValuePairs.add(new BasicNameValuePair("userParseID", userParseID));
                    nameValuePairs.add(new BasicNameValuePair("userDevId", userDevId));
                    nameValuePairs.add(new BasicNameValuePair("userManuf", userManuf));
                    nameValuePairs.add(new BasicNameValuePair("userModel", userModel));
                    nameValuePairs.add(new BasicNameValuePair("userOS", "and"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 or more, which ends up in the outer catch.
                    String response = httpclient.execute(httppost, responseHandler);
                    // A blank body is ignored and the row stays "Pending".
                    if (!response.trim().isEmpty()) {
                        try {
                            JSONObject job = new JSONObject(response);
                            // Type 1 means accepted: the row saved as id gets "Sent" plus the
                            // server's id, msg_id and c_msg_id, and handler1 is signalled only if
                            // the update reports success. handler1 ignores arg1 and simply reloads
                            // the list.
                            if (job.getInt("type") == 1) {
                                if (dbOperation.updateStatus(id, "Sent", job.getString("id"), job.getString("msg_id"), job.getString("c_msg_id"))) {
                                    Message m = handler1.obtainMessage();
                                    m.arg1 = 1;
                                    handler1.sendMessage(m);
                                }
                            } else {
                                // Any other type only logs the success field; a reply lacking it
                                // throws JSONException, caught just below.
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

    @Override
    public void onResume() {
        // Publishes the activity under GCMIntentService's lock; onDestroyView clears it the same
        // way.
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
            GCMIntentService.currentActivity = getActivity();
        }
        // While resumed, ZIP_CHAT_TOPICID holds the open topic, and onPause sets it back to 0.
        // Long.parseLong throws NumberFormatException if the stored topic id is not a whole
        // number.
        if (getActivity() != null)
            new MyPreferences(getActivity()).setZIP_CHAT_TOPICID(Long.parseLong(new MyPreferences(getActivity()).getTOPIC_ID()));

        // The open topic's unread state is updated in the store before the list is reloaded.
        dbOperation.updateUnread("" + new MyPreferences(getActivity()).getZIP_CHAT_TOPICID());

        populateChatMessages();
        super.onResume();

        // handler1 is created and replaced on every resume; sendMessage's worker signals it after
        // a successful send, so it has to exist by then.
        handler1 = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (chatAdapater != null)
                    chatAdapater.clear();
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

    @Override
    public void onPause() {
        if (getActivity() != null)
            new MyPreferences(getActivity()).setZIP_CHAT_TOPICID(0);
        super.onPause();
    }

    /**
     * Works out, for every stored topic, which server message ids are absent and the highest id
     * reached, joins the results into topic, misses and lasts, and starts SyncZipChat.
     */
    private void sync() {
        Cursor mcur = dbOperation.getTopicIdsZip();
        if (mcur.moveToFirst()) {
            do {
                topicids.add(mcur.getString(mcur.getColumnIndex("topic_id")));
            } while (mcur.moveToNext()); // adding unique topic id

            mcur = dbOperation.getAllZipChat();
            if (mcur.moveToFirst()) {
                // The scratch lists and joined strings are reset here, but only when stored rows
                // exist.
                zip_chat.removeAll(zip_chat);
                miss.removeAll(miss);
                lastIndex.removeAll(lastIndex);
                topic = "";
                misses = "";
                lasts = "";
                do
                {
                    ChatZipPeople chat = new ChatZipPeople();
                    chat.setTOPIC_ID(mcur.getString(mcur.getColumnIndex("topic_id")));
                    chat.setMESSAGE_ID(mcur.getString(mcur.getColumnIndex("message_id")));

                    zip_chat.add(chat);
                } while (mcur.moveToNext());

                // For each topic, check starts at 0 and is stepped past each of that topic's
                // message ids in turn; every number skipped on the way is missing. With ids 1, 2,
                // 4 and 7, missings becomes "3,5,6" and the last index 7. The walk expects each
                // topic's ids in ascending order without repeats, and pending rows with id "-1"
                // are skipped.
                for (int i = 0; i < topicids.size(); i++) {
                    long check = 0; // checking with the message id for missing no and last no
                    String missings = "";
                    for (int j = 0; j < zip_chat.size(); j++) {
                        if (zip_chat.get(j).getTOPIC_ID().equals(topicids.get(i))) {
                            if (!zip_chat.get(j).getMESSAGE_ID().equalsIgnoreCase("-1")) {
                                check = check + 1;
                                while (check != Long.parseLong(zip_chat.get(j).getMESSAGE_ID())) {
                                    if (missings.equals(""))
                                        missings += check;
                                    else
                                        missings += "," + check;
                                    check = check + 1;
                                }
                            }
                        }
                    }
                    // A topic with no server ids keeps check at 0, and a topic with no gaps
                    // records "0".
                    lastIndex.add(check + "");
                    if (missings.length() == 0)
                        missings = "0";
                    miss.add(missings);
                }
            }
        }
        // Topics are joined with commas in stored order, for example "5,8".
        for (int i = 0; i < topicids.size(); i++)
        {
            Log.e("LOGGER", "topicids ids = " + topicids.get(i));
            if (i == 0)
            {
                topic = topic + topicids.get(i);
            } else
            {
                topic = topic + "," + topicids.get(i);
            }
        }
        // Missing lists are joined with the letter n between topics, since each list already uses
        // commas: topics 5 and 8 with gaps "3,5,6" and "0" give "3,5,6n0".
        for (int i = 0; i < miss.size(); i++)
        {
            Log.e("LOGGER", "missings = " + miss.get(i));
            if (i == 0)
            {
                misses = misses + miss.get(i);
            } else
            {
                misses = misses + "n" + miss.get(i);
            }
        }
        // Last indexes are comma-joined in the same topic order, for example "7,2".
        for (int i = 0; i < lastIndex.size(); i++)
        {
            Log.e("LOGGER", "LAST index = " + lastIndex.get(i));
            if (i == 0)
            {
                lasts = lasts + lastIndex.get(i);
            } else
            {
                lasts = lasts + "," + lastIndex.get(i);
            }
        }
        // With no stored topics, the request falls back to the current topic id, with "1" for both
        // the missing list and the last index.
        if (TextUtils.isEmpty(topic)) topic = new MyPreferences(getActivity()).getTOPIC_ID() + "";
        if (TextUtils.isEmpty(misses)) misses = "1";
        if (TextUtils.isEmpty(lasts)) lasts = "1";
        Log.e("TIMER", "TOPIC = " + topic);
        Log.e("TIMER", "MISES = " + misses);
        Log.e("TIMER", "LASTS = " + lasts);
        // The task has to start after the strings are final, because onPreExecute copies them into
        // parameters.
        new SyncZipChat().execute();
    }

    /**
     * Posts the prepared parameters to Data.BASE_URL + Data.SYNC_NEIGHBOUR and returns the raw
     * response; protocol and I/O errors are swallowed and give null.
     */
    public HttpResponse postSyncZipChat() {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SYNC_NEIGHBOUR);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return response;
    }

    /**
     * Runs the sync request: onPreExecute builds the form on the UI thread, doInBackground posts
     * it, and onPostExecute inserts the returned messages that pass the store check.
     */
    private class SyncZipChat extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
            super.onPreExecute();
            // Earlier fields are cleared so repeated runs do not send duplicate keys.
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("topicId", topic));
            parameters.add(new BasicNameValuePair("msgIdMis", misses));
            parameters.add(new BasicNameValuePair("msgIdMax", lasts));
            parameters.add(new BasicNameValuePair("userIMEI", new MyPreferences(getActivity()).getIMEI()));
            parameters.add(new BasicNameValuePair("userParseID", new MyPreferences(getActivity()).getGCMID()));
            parameters.add(new BasicNameValuePair("userDevId", new MyPreferences(getActivity()).getDEVICE_ID()));
            parameters.add(new BasicNameValuePair("userManuf", new MyPreferences(getActivity()).getMANUFACTURE()));
            parameters.add(new BasicNameValuePair("userModel", new MyPreferences(getActivity()).getMODEL()));
            parameters.add(new BasicNameValuePair("userOS", "and"));
        }

        protected Void doInBackground(Void... unused) {
            // A null response means the post threw, and responseText then keeps whatever it last
            // held.
            response = postSyncZipChat();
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
            return (null);
        }

        protected void onPostExecute(Void unused) {
            // Stops if the fragment was detached while the request ran, since the inserts below
            // need the activity for preferences.
            if (getActivity() == null) return;

            // Only a result of 1 from MyJsonParser.MissingzipChatData is handled; the entries are
            // then read from Data.MissingZipChat.
            if (MyJsonParser.MissingzipChatData(responseText) == 1) {
                Log.e("LOGGER", "my message  data ---  " + responseText);

                for (int j = 0; j < Data.MissingZipChat.size(); j++)
                {
                    // Only entries for which cheDbData(msg_id, tid) returns false are inserted.
                    if (!dbOperation.cheDbData(Data.MissingZipChat.get(j).msg_id, Data.MissingZipChat.get(j).tid))
                    {

                        ChatZipPeople curChatObj = new ChatZipPeople();
                        String fromname = "";
                        String topics = "";
                        try {
                            // Name and subject arrive URL-encoded and are decoded; on failure they
                            // stay empty.
                            fromname = URLDecoder.decode(Data.MissingZipChat.get(j).name, "UTF-8");
                            topics = URLDecoder.decode(Data.MissingZipChat.get(j).subject, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        curChatObj.setNAME(fromname);
                        curChatObj.setCHAT_MESSAGE(Data.MissingZipChat.get(j).message);
                        // A message whose uid equals this user's id is stored as "Sent", any other
                        // as "Received".
                        if (Data.MissingZipChat.get(j).uid.equalsIgnoreCase(new MyPreferences(getActivity()).getUSERID() + "")) {
                            curChatObj.setCHAT_TO_FROM("Sent");
                        } else {
                            curChatObj.setCHAT_TO_FROM("Received");
                        }
                        curChatObj.setTOPIC(topics);
                        curChatObj.setTOPIC_ID(Data.MissingZipChat.get(j).tid);
                        curChatObj.setSTAMP(Data.MissingZipChat.get(j).stamp);
                        curChatObj.setMESSAGE_ID(Data.MissingZipChat.get(j).msg_id);
                        curChatObj.setID(Data.MissingZipChat.get(j).id);
                        // The server's c_msg_id becomes the message index, and its id becomes the
                        // row's ID field.
                        curChatObj.setMESSAGE_INDEX(Data.MissingZipChat.get(j).c_msg_id);
                        curChatObj.setUSER_ID(Data.MissingZipChat.get(j).uid);
                        addToDBSync(curChatObj);
                    }
                }
            }
        }
    }
}
