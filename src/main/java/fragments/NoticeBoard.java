/*
 * A notice-board screen that keeps notices in a local database, shows those of the current house
 * in a list, and exchanges them with a server over HTTP POST. When the view is created, sync()
 * reports per-house index gaps and maxima through SyncNotice, and each returned notice goes
 * through addToDBNotice, which inserts it and reloads the list. Sending inserts a "Pending" row
 * and starts Notice; a type-1 reply marks row idn "Sent" and pings the static handler to reload.
 * Both tasks share the parameters, response and responseText fields and the activity's loading
 * flag.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import database.DBOperationNotice;
import database.NoticeListAdapter;
import database.NoticePeople;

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
 * Fragment whose list is always rebuilt from the database by populateNoticeMessages rather than
 * changed in place.
 */
public class NoticeBoard extends Fragment
{

    View myFragmentView;
    ImageView send_notice;
    EditText editText_notice;

    /**
     * Created and its tables initialised in onCreateView, so every other method needs the view to
     * have been created first.
     */
    DBOperationNotice dbOperationNotice;
    /**
     * Row id from the most recent addToDBNotice insert, or -1 if that insert failed;
     * Notice.onPostExecute uses it to pick the row to mark "Sent".
     */
    long idn;
    ListView listViewNotice;

    NoticeListAdapter noticeadapter;
    /**
     * Form fields shared by Notice and SyncNotice: each task empties and refills the list in
     * onPreExecute, and postDataNotice or postSyncNotice sends whatever it holds.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    HttpResponse response;
    /**
     * Body text of the last reply, written by either task's doInBackground and read in its
     * onPostExecute; it stays empty when the request fails.
     */
    String responseText = new String();
    public static Handler handler;

    private ProgressBar bar;
    long id;
    /**
     * Working lists for sync(): (house id, index) pairs read from the database, the distinct house
     * ids, and per house its highest index and its comma-joined missing indices.
     */
    ArrayList<NoticePeople> notices = new ArrayList<NoticePeople>();
    ArrayList<String> houseids = new ArrayList<String>();
    ArrayList<String> lastIndex = new ArrayList<String>();
    ArrayList<String> miss = new ArrayList<String>();
    /**
     * Joined request values built by sync() and read by SyncNotice: houses and lasts are
     * comma-separated, misses separates houses with "n".
     */
    String houses = "", misses = "", lasts = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.notice_frag, container, false);

        send_notice = (ImageView) myFragmentView.findViewById(R.id.send_notice);
        editText_notice = (EditText) myFragmentView.findViewById(R.id.editText_notice);
        listViewNotice = (ListView) myFragmentView.findViewById(R.id.listViewNotice);
        bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);

        // With ALWAYS_SCROLL the list jumps to its last row whenever the data changes, so the
        // newest notice stays in view.
        listViewNotice.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        dbOperationNotice = new DBOperationNotice(getActivity());
        dbOperationNotice.createAndInitializeTables();

        // Runs before the click listener and handler exist, but its results arrive later in
        // SyncNotice.onPostExecute on the main thread, after this method has returned.
        sync();

        send_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNoticeDialog();
            }
        });


        // handler is static and replaced on each view creation. Handler() binds to the looper of
        // the thread running onCreateView, so handleMessage runs on the main thread. msg.arg1 is
        // not read.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e("Logger", "in if");
                if (noticeadapter != null) {
                    noticeadapter.clear();
                }
                populateNoticeMessages();

            }
        };
        return myFragmentView;

    }

    void clearMessageTextBox() {
        editText_notice.clearFocus();
        editText_notice.setText("");
        hideKeyBoard(editText_notice);
    }
    /**
     * Asks for confirmation; Yes only acts when the activity is not loading, which showProgressBar
     * sets while either task runs, so a click during a sync or a send is silently ignored.
     */
    public void sendNoticeDialog()
    {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Submit Notice")
                .setMessage("Notice Board is for submitting important notices and not for general discussions. Are you sure your subject qualifies as a Notice?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (!((BaseActivity) getActivity()).loading) {
                            if (!TextUtils.isEmpty(editText_notice.getText().toString())) {

                                // The local copy gets "Pending" as direction and "-1" as server id
                                // and index; a negative index makes sync() skip this row until
                                // updateStatus fills in the real index.
                                NoticePeople curChatObj = addToNotice(new MyPreferences(getActivity()).getUSERNAME(), editText_notice.getText().toString().trim(), "Pending", new MyPreferences(getActivity()).getDOOR_NO(), Utils.GetUTCdatetimeAsDate(), "-1", "-1");
                                Log.e("LOGGER", "CURRENT TIME STAMP = " + Utils.GetUTCdatetimeAsDate());
                                new MyPreferences(getActivity()).setNOTICECOUNT(1);
                                Log.e("LOGGER", "DOOR NO  :   " + new MyPreferences(getActivity()).getDOOR_NO() + " ---houseId-- " + new MyPreferences(getActivity()).getHOUSEID());

                                // execute() runs onPreExecute at once on this thread, so the task
                                // reads the text box before clearMessageTextBox empties it;
                                // addToDBNotice then sets idn long before onPostExecute, which
                                // needs it.
                                new Notice().execute();

                                addToDBNotice(curChatObj);
                                clearMessageTextBox();
                            } else {
                                Toast.makeText(getActivity(), "Please Enter the Notice", Toast.LENGTH_LONG).show();
                            }
                        }                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Hides the soft keyboard for the window that holds the given field.
     */
    private void hideKeyBoard(EditText edt) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);

    }

    /**
     * Copies each value into ContentValues under the column names a fresh NoticePeople reports,
     * inserts one row, stores its id in idn and reloads the list. The ID field is not copied, so a
     * row's local id comes from the insert.
     */
    public void addToDBNotice(NoticePeople curChatObj) {
        NoticePeople chatpeople = new NoticePeople();
        ContentValues initialValues = new ContentValues();

        initialValues.put(chatpeople.getNAME(), curChatObj.getNAME());
        initialValues.put(chatpeople.getCHAT_MESSAGE(), curChatObj.getCHAT_MESSAGE());
        initialValues.put(chatpeople.getHOUSE_ID(), curChatObj.getHOUSE_ID());
        initialValues.put(chatpeople.getCHAT_TO_FROM(), curChatObj.getCHAT_TO_FROM());
        initialValues.put(chatpeople.getFLAT_NO(), curChatObj.getFLAT_NO());
        initialValues.put(chatpeople.getSTAMP(), curChatObj.getSTAMP());
        initialValues.put(chatpeople.getMESSAGE_ID(), curChatObj.getMESSAGE_ID());
        initialValues.put(chatpeople.getMESSAGE_INDEX(), curChatObj.getMESSAGE_INDEX());
        initialValues.put(chatpeople.getUSER_ID(), curChatObj.getUSER_ID());


        // open and close wrap this one insert; getDataNotice reads without opening, so it relies
        // on whatever state the DBOperationNotice leaves.
        dbOperationNotice.open();
        idn = dbOperationNotice.insertTableData(chatpeople.getTableName(), initialValues);
        dbOperationNotice.close();
        if (idn != -1) {
            Log.e("LOGGER", "#############################Homefrag  Succesfully Inserted id   " + idn);


        } else {
            Log.e("LOGGER", "#############################not inserted homefrag");
        }
        populateNoticeMessages();

    }

    /**
     * Refills the shared static Data.NoticePeoples with rows of the house stored in preferences;
     * with no rows the list is left empty.
     */
    void getDataNotice() {
        Data.NoticePeoples.clear();
        Cursor cursor = dbOperationNotice.getDataFromTable(new MyPreferences(getActivity()).getHOUSEID());

        if (cursor.getCount() > 0) {

            Log.e("LOGGER", "count data db..... ... " + cursor.getCount());

            cursor.moveToFirst();
            Log.i("LOGGER", "cursor.getCount()  " + cursor.getCount());
            cursor.moveToFirst();

            do {

                // Columns 0, 1 and 3 to 9 are passed by position as name, message, direction,
                // flat, stamp, message id, id, index and user id, so a change in the table's
                // column order must be mirrored here; column 2 is not read.
                NoticePeople curChatObj = addToNoticeDB(cursor.getString(0), cursor.getString(1), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),cursor.getString(8),cursor.getString(9));
                Data.NoticePeoples.add(curChatObj);

            } while (cursor.moveToNext());
        }
        cursor.close();
    }


    /**
     * Marks the board as seen in preferences (status 1, unread 0) only when attached, then
     * rebuilds the adapter from the database.
     */
    private void populateNoticeMessages() {


        if (getActivity() != null) {
            new MyPreferences(getActivity()).setNOTICE_STATUS(1);
            new MyPreferences(getActivity()).setNOTICE_UNREAD(0);
        }


        getDataNotice();
        if (Data.NoticePeoples != null) {

            // A new adapter is set only when rows exist; with none, the adapter already set stays
            // on the list.
            if (Data.NoticePeoples.size() > 0) {
                Log.e("LOGGER", "getData()  ==========" + Data.NoticePeoples.size());

                noticeadapter = new NoticeListAdapter(getActivity(), Data.NoticePeoples);

                listViewNotice.setAdapter(noticeadapter);
            }


        } else {

            Log.e("LOGGER", "populateChatMessages() esle part   : " + Data.NoticePeoples);
        }

    }

    /**
     * Formats the current time in the device's default time zone as "yyyy-MM-dd HH:mm:ss",
     * returning null if formatting throws.
     */
    public static String getCurrentTimeStamp() {
        String currentTimeStamp = null;
        try {


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            currentTimeStamp = dateFormat.format(now);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentTimeStamp;
    }


    /**
     * Builds a notice for sending: house id and user id come from preferences, everything else
     * from the arguments.
     */
    NoticePeople addToNotice(String personName, String chatMessage, String toOrFrom, String flatNo, String stamp, String msg_id, String msg_index) {

        NoticePeople curChatObj = new NoticePeople();


        curChatObj.setNAME(personName);

        curChatObj.setCHAT_MESSAGE(chatMessage);

        curChatObj.setCHAT_TO_FROM(toOrFrom);
        curChatObj.setHOUSE_ID(new MyPreferences(getActivity()).getHOUSEID());
        curChatObj.setSTAMP(stamp);
        curChatObj.setFLAT_NO(flatNo);
        curChatObj.setMESSAGE_ID(msg_id);
        curChatObj.setMESSAGE_INDEX(msg_index);
        curChatObj.setUSER_ID("" + new MyPreferences(getActivity()).getUSERID());
        return curChatObj;
    }

    /**
     * Builds a notice from a stored row; the user id comes from the row, but the house id is
     * overwritten with the one in preferences.
     */
    NoticePeople addToNoticeDB(String personName, String chatMessage, String toOrFrom, String flatNo, String stamp, String msg_id,String id,String msg_index,String user_id) {

        NoticePeople curChatObj = new NoticePeople();


        curChatObj.setNAME(personName);

        curChatObj.setCHAT_MESSAGE(chatMessage);

        curChatObj.setCHAT_TO_FROM(toOrFrom);
        curChatObj.setHOUSE_ID(new MyPreferences(getActivity()).getHOUSEID());
        curChatObj.setSTAMP(stamp);
        curChatObj.setFLAT_NO(flatNo);
        curChatObj.setMESSAGE_ID(msg_id);
        curChatObj.setID(id);
        curChatObj.setMESSAGE_INDEX(msg_index);
        curChatObj.setUSER_ID(user_id);
        return curChatObj;
    }


    /**
     * A new DefaultHttpClient per call posts parameters to the notice URL; protocol and I/O
     * errors, including an encoding failure, are swallowed and leave the result null.
     */
    public HttpResponse postDataNotice()
    {
        // Create a new HttpClient and Post Header
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();


        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.NOTICE);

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
    /**
     * Shows the bar and sets the activity's loading flag together, so the flag stays true between
     * the two calls of a running task.
     */
    private void showProgressBar(boolean show) {
        if (show) {
            bar.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).loading = true;
        } else {
            ((BaseActivity) getActivity()).loading = false;
            bar.setVisibility(View.GONE);
        }

    }
    /**
     * Sends the typed notice. onPreExecute builds the form, doInBackground posts it and keeps the
     * body, and onPostExecute handles the JSON reply on the main thread.
     */
    private class Notice extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(true);
            // Clears fields left by an earlier task; removeAll with the list itself empties it.
            parameters.removeAll(parameters);

            Log.e("LOGGER", "test background");

            String username="";
            String message= "";
            Log.e("LOGGER", "doorNo" + new MyPreferences(getActivity()).getFLAT_NO());
            try {
               // Name and message are URL-encoded here and encoded again by UrlEncodedFormEntity;
               // SyncNotice decodes them once with URLDecoder when notices come back.
               username = URLEncoder.encode(new MyPreferences(getActivity()).getUSERNAME(), "UTF-8");
               message = URLEncoder.encode(editText_notice.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("houseId", "" + new MyPreferences(getActivity()).getHOUSEID()));
            parameters.add(new BasicNameValuePair("message", "" + message));
            parameters.add(new BasicNameValuePair("userName", "" + username));
            parameters.add(new BasicNameValuePair("doorNo", "" + new MyPreferences(getActivity()).getDOOR_NO()));
            parameters.add(new BasicNameValuePair("llId", "" + new MyPreferences(getActivity()).getLANDLORDID()));
            parameters.add(new BasicNameValuePair("userIMEI", new MyPreferences(getActivity()).getIMEI()));
            parameters.add(new BasicNameValuePair("userParseID", new MyPreferences(getActivity()).getGCMID()));

            parameters.add(new BasicNameValuePair("userDevId", new MyPreferences(getActivity()).getDEVICE_ID()));
            parameters.add(new BasicNameValuePair("userManuf", new MyPreferences(getActivity()).getMANUFACTURE()));
            parameters.add(new BasicNameValuePair("userModel", new MyPreferences(getActivity()).getMODEL()));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reset first so a failed request leaves an empty body, which onPostExecute treats as
            // not sent.
            responseText = "";
            response = postDataNotice();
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
        protected void onPostExecute(Void result) {
            Log.e("LOGGER", "my notice  data " + "---  " + responseText);

            JSONObject job;

            // An empty or blank body means no reply was read, so the Pending row is left as it is.
            if(TextUtils.isEmpty(responseText.trim()))
            {
                Log.e("LOGGER", "Message Not Sent");
            }

            else
            {


                try {
                    job = new JSONObject(responseText);
                    Log.e("LOGGER", "arry json  " + job.toString() + " sub  " + job.getInt("type"));
                    // Only type 1 counts as accepted. A missing "type" or "success" key throws
                    // JSONException, which is caught, so a malformed reply changes nothing.
                    if (job.getInt("type") == 1) {

                        // Writes the server's msg_id and index_id into row idn; the handler reload
                        // runs only if the update reports success.
                        if (dbOperationNotice.updateStatus(idn, "Sent", job.getString("msg_id"), job.getString("index_id"))) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                            Log.e("LOGGER", "working ... ...sent message  .... .");
                        }

                        Log.e("LOGGER", "working ... ...");
                    } else {

                        Log.d("LOGGER", "working..." + job.getInt("success"));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
            // If the fragment is no longer attached, returning here leaves the progress bar shown
            // and the activity's loading flag true.
            if (getActivity() == null) return;
            showProgressBar(false);

        }


    }



    /**
     * Same as postDataNotice but posts to the sync URL; a null result means the request failed.
     */
    public HttpResponse postSyncNotice()
    {
        // Create a new HttpClient and Post Header
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();


        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SYNC_NOTICE);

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

    /**
     * Publishes the host activity to GCMIntentService under its lock before reloading the list;
     * onDestroyView sets it back to null.
     */
    @Override
    public void onResume() {
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
            GCMIntentService.currentActivity = getActivity();
        }
        populateNoticeMessages();
        Log.e("LOGGER", " Activity ----------- " + new MyPreferences(getActivity()).getACTIVITY());
        super.onResume();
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
        super.onPause();
    }


    // Builds, per house, the list of missing notice indices and the highest
    // known index, then asks the server for the notices that are not stored yet.
    private void sync() {



        dbOperationNotice.open();
        // House ids come from one query and (house, index) pairs from another; houseids is not
        // cleared here, so ids from an earlier call stay in the list.
        Cursor mcur = dbOperationNotice.getMyHouseIdsNotice();
        if (mcur.moveToFirst()) {
            do {
                Log.e("LOGGER", "apple");

                houseids.add(mcur.getString(mcur.getColumnIndex("house_id")));
            } while (mcur.moveToNext());
            mcur = dbOperationNotice.getAllNotice();
            if (mcur.moveToFirst()) {
                // Reset before rebuilding; these lists and strings are fields that outlive one
                // call.
                notices.removeAll(notices);
                miss.removeAll(miss);
                lastIndex.removeAll(lastIndex);
                houses = "";
                misses = "";
                lasts = "";

                do {
                    Log.e("LOGGER", "banana");
                    NoticePeople notice = new NoticePeople();
                    notice.setHOUSE_ID(mcur.getString(mcur.getColumnIndex("house_id")));
                    notice.setMESSAGE_INDEX(mcur.getString(mcur.getColumnIndex("message_index")));
                    Log.e("LOGGER", "House id = " + mcur.getString(mcur.getColumnIndex("house_id")) + "  index = " + mcur.getString(mcur.getColumnIndex("message_index")));
                    notices.add(notice);
                } while (mcur.moveToNext());
                long i, j, previous;
                String missing = "";
                // For each house, notices are scanned in cursor order, which the gap walk below
                // takes to be ascending by index.
                for (i = 0; i < houseids.size(); i++) {
                    previous = 0;
                    missing = "";
                    Log.e("LOGGER", "canarie");
                    for (j = 0; j < notices.size(); j++) {
                        Log.e("LOGGER", "previous" + previous);
                        if (notices.get((int) j).getHOUSE_ID().equals(houseids.get((int) i))) {

                            // Rows with a negative index, such as Pending ones, are skipped. For a
                            // house with indices 1, 2 and 5, previous runs 0→2→3→6, giving missing
                            // "0,3,4", and lastIndex becomes 5.
                            if (Long.parseLong(notices.get((int) j).getMESSAGE_INDEX()) >= 0) {
                                Log.e("LOGGER", "index = " + notices.get((int) j).getMESSAGE_INDEX());

                                // previous is also incremented on the failing check, so it ends one past this index
                                while (previous++ <= Long.parseLong(notices.get((int) j).getMESSAGE_INDEX()) - 1) {
                                    if (missing.equals("")) {
                                        missing = missing + (previous - 1);
                                    } else {

                                        missing = missing + "," + (previous - 1);
                                    }
                                }


                            }
                        }

                    }
                    // previous-1 is the highest index seen, or -1 when the house has no row with
                    // an index of zero or more.
                    lastIndex.add("" + (previous - 1));
                    // A house with no gaps reports "1" in its missing slot.
                    if (missing.length() == 0) {
                        missing = "1";
                    }

                    miss.add(missing);

                }


            }
        }



        for (int p = 0; p < houseids.size(); p++) {
            Log.e("LOGGER", "house ids = " + houseids.get(p));
            if (p == 0) {

                houses = houses + houseids.get(p);


            } else {

                houses = houses + "," + (houseids.get(p));
            }

        }


        for (int w = 0; w < miss.size(); w++) {

            Log.e("LOGGER", "missings = " + miss.get(w));
            if (w == 0) {
                misses = misses + (miss.get(w));


            } else {

                // "n" separates houses while commas separate indices within a house, for example
                // "0,3,4n1".
                misses = misses + "n" + (miss.get(w));
                Log.e("LOGGER", "misses number------- " + miss.get(w));
            }


        }
        for (int p = 0; p < lastIndex.size(); p++) {

            Log.e("LOGGER", "LAST index = " + lastIndex.get(p));
            // An empty or negative maximum, like the -1 for a house without indexed rows, is sent
            // as 1.
            if (TextUtils.isEmpty(lastIndex.get(p)) || Long.parseLong(lastIndex.get(p)) < 0) {
                lastIndex.set(p, "1");
            }
            if (p == 0) {
                // The first house's maximum is added only when positive, so a 0 there is dropped;
                // later entries are always added, with a comma only after a non-empty lasts.
                if (Long.parseLong(lastIndex.get(p)) > 0) {

                    lasts = lasts + (lastIndex.get(p));
                }
            } else {
                if (TextUtils.isEmpty(lasts)) {
                    lasts = lasts + (lastIndex.get(p));
                } else {

                    lasts = lasts + "," + (lastIndex.get(p));
                }


                Log.e("LOGGER", "LAST index = " + lastIndex.get(p));
            }

        }
        // These fallbacks keep every field non-empty: with no local rows the request becomes
        // houseId from preferences, noticeMis "1" and noticeMax "1".
        if (TextUtils.isEmpty(lasts)) {
            lasts = "1";
        }
        if (TextUtils.isEmpty(houses)) {
            houses = new MyPreferences(getActivity()).getHOUSEID() + "";
        }
        if (TextUtils.isEmpty(misses)) {
            misses = "1";
        }
        Log.e("TIMER", "HOUSE = " + houses);
        Log.e("TIMER", "MISES = " + misses);
        Log.e("TIMER", "LASTS = " + lasts);

            new SyncNotice().execute();



    }
    /**
     * Fetches notices the server has for the reported gaps and maxima and stores each one locally.
     */
    private class SyncNotice extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            parameters.removeAll(parameters);
            showProgressBar(true);
            Log.e("LOGGER", "test background");


            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            // houses, misses and lasts are read here, so sync() must have built them before
            // calling execute().
            parameters.add(new BasicNameValuePair("houseId", houses));
            parameters.add(new BasicNameValuePair("noticeMis", misses));
            parameters.add(new BasicNameValuePair("noticeMax", lasts));
            parameters.add(new BasicNameValuePair("userIMEI", new MyPreferences(getActivity()).getIMEI()));
            parameters.add(new BasicNameValuePair("userParseID", new MyPreferences(getActivity()).getGCMID()));

            parameters.add(new BasicNameValuePair("userDevId", new MyPreferences(getActivity()).getDEVICE_ID()));
            parameters.add(new BasicNameValuePair("userManuf", new MyPreferences(getActivity()).getMANUFACTURE()));
            parameters.add(new BasicNameValuePair("userModel", new MyPreferences(getActivity()).getMODEL()));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... params) {

            responseText = "";
            response = postSyncNotice();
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
        protected void onPostExecute(Void result) {
            Log.e("LOGGER", "my notice  data  for sync---  " + responseText);
            // When the fragment is detached, nothing is stored and the progress bar and loading
            // flag are left set.
            if (getActivity() == null) return;

            // A return of 1 from the parser means Data.MissingNotice holds the notices to store;
            // any other result skips storing.
            if (MyJsonParser.MissingNoticeData(responseText) == 1) {
                for (int i = 0; i < Data.MissingNotice.size(); i++) {

                    NoticePeople curChatObj = new NoticePeople();
                    String username="";
                    String message= "";
                    try {
                        // Reverses the URL encoding applied when notices are sent; on failure both
                        // fields stay empty strings.
                        username = URLDecoder.decode(Data.MissingNotice.get(i).name, "UTF-8");
                        message = URLDecoder.decode(Data.MissingNotice.get(i).msg, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    curChatObj.setNAME(username);
                    curChatObj.setCHAT_MESSAGE(message);
                    // A notice whose uid matches the stored user id is shown as "Sent", any other
                    // as "Received".
                    if (Data.MissingNotice.get(i).uid.equalsIgnoreCase("" + new MyPreferences(getActivity()).getUSERID())) {
                        curChatObj.setCHAT_TO_FROM("Sent");
                    } else {
                        curChatObj.setCHAT_TO_FROM("Received");
                    }
                    // Unlike the send path, the house id and index come from the server, so these
                    // rows carry real indices for the next sync().
                    curChatObj.setHOUSE_ID(Data.MissingNotice.get(i).hid);
                    curChatObj.setSTAMP(Data.MissingNotice.get(i).stamp);
                    curChatObj.setFLAT_NO(Data.MissingNotice.get(i).door_no);
                    curChatObj.setMESSAGE_ID(Data.MissingNotice.get(i).id);
                    curChatObj.setID(Data.MissingNotice.get(i).id);
                    curChatObj.setMESSAGE_INDEX(Data.MissingNotice.get(i).notice_id);
                    curChatObj.setUSER_ID(Data.MissingNotice.get(i).uid);


                    // Every stored notice triggers its own insert and a full list reload.
                    addToDBNotice(curChatObj);

                }
            }
            // Hides the bar and clears the loading flag whether or not any notice was stored.
            showProgressBar(false);
        }


    }


}
