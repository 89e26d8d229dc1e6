/*
 * A chat screen for one help topic: a header with the subject, author and relative time, and a
 * list of messages from the shared list Data.pmit_messages. GetMessages, SendMessage and AddFlag
 * are AsyncTasks that all work the same way. Each builds a form parameter list on the UI thread in
 * onPreExecute, posts it in doInBackground through postData, postSendMessage or postDataFlag, and
 * leaves the body in the shared field responseText for onPostExecute. showProgressBar sets
 * BaseActivity.loading, which the send and flag clicks check, so those clicks are ignored while a
 * task holds it. While resumed, the fragment registers its activity with GCMIntentService and
 * exposes a static handler that reloads the thread whenever it receives a Message.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import utils.PMITMessages;

public class PMITMessagesFrag extends Fragment
{

    /**
     * Static so code outside this fragment can reach the adapter; it is replaced on every
     * onCreateView and notified by GetMessages.onPostExecute after the parser refills the list.
     */
    public static TopicListAdapter adapter;
    ListView lvtopics;
    TextView tvDate, tvNameFlat, tvTopic, tvResidenceName;
    ImageView flag;
    EditText etMessage;
    ImageView tvSend;
    String country;
    private ProgressBar bar;
    MyPreferences my;
    TextView stamp;
    protected LinearLayout chat_row_lin;
    /**
     * Written by a row's flag click just before AddFlag runs; AddFlag.onPreExecute reads it into
     * the "msgId" parameter, so the click must set it first.
     */
    String message_id = "";


    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;

    /**
     * The device fields are overwritten by each task's onPreExecute from MyPreferences. topic,
     * topicId, message and id_pending are read only by the resend button in openAlert.
     */
    String gcmId, deviceId, imei, manufacture, model, hash, parseid, selectedId = "0", topic, topicId, message, id_pending;
    /***********user info parameters  *********************/
    String userIMEI, userParseID, userDevId, userManuf, userModel;


    long id = 0;

    HttpResponse response;

    /**
     * Created anew in each onResume; whatever arg1 a Message carries, handling it starts a fresh
     * GetMessages.
     */
    public static Handler handler;
    /**
     * Shared by all three tasks and written on their background threads, so it holds the body of
     * whichever request finished last.
     */
    String responseText = new String();


    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View myFragmentView = inflater.inflate(R.layout.pmit_messages, container, false);
        lvtopics = (ListView) myFragmentView.findViewById(R.id.list);

        tvDate = (TextView) myFragmentView.findViewById(R.id.tvDate);
        tvTopic = (TextView) myFragmentView.findViewById(R.id.tvTopic);
        tvSend = (ImageView) myFragmentView.findViewById(R.id.tvSend);
        etMessage = (EditText) myFragmentView.findViewById(R.id.etMessage);
        tvNameFlat = (TextView) myFragmentView.findViewById(R.id.tvNameFlat);
        bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);

        // Together with stackFromBottom, this keeps the newest message, which is last in the list,
        // in view as rows are added.
        lvtopics.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lvtopics.setStackFromBottom(true);
        my = new MyPreferences(getActivity());

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The send starts only when no task holds the loading flag and the box has text;
                // text made only of spaces is not empty under TextUtils.isEmpty and is sent.
                if(!((BaseActivity)getActivity()).loading&&!TextUtils.isEmpty(etMessage.getText().toString()))
                {
                    new SendMessage().execute();
                }
            }
        });

        // opened from a notification: topic data comes from the preferences
        if(my.getNoticeRecieved().equals("4"))
        {
            String fname="";
            String topic="";
            try
            {
                // The stored values are URL-encoded, as SendMessage sends them, so they are
                // decoded here before display.
                fname= URLDecoder.decode(my.getCREATOR_NAME(),"UTF-8");
                topic= URLDecoder.decode(my.getTOPIC(),"UTF-8");
                Log.e("LOGGER", "toooooooooooooooooooooopic------" + my.getTOPIC() + "       --------     "+topic);
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            tvTopic.setText("Sub : " + topic);
            tvNameFlat.setText("" + fname);
            // The stamp is shown relative to now; if it does not match the expected pattern,
            // timePassed returns it unchanged.
            tvDate.setText(timePassed("" + my.getCREATOR_STAMP()));
            // Only this branch fetches messages when the view is created; the other branch shows
            // whatever Data.pmit_messages already holds.
            new GetMessages().execute();
            // Clearing the marker makes a later recreation of the view take the other branch.
            my.setNoticeRecieved("");
        }
        else
        {
            String fname="";
            String topic="";
            try
            {
                // Here the header comes from Data.selectedPmitTopic, the topic chosen before this
                // fragment opened, rather than from the preferences.
                fname= URLDecoder.decode(Data.selectedPmitTopic.name,"UTF-8");
                topic= URLDecoder.decode(Data.selectedPmitTopic.subject,"UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            Log.e("LOGGER", "tuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuupic------" + Data.selectedPmitTopic.subject + "       --------     " + topic);
            tvTopic.setText("Sub : " + topic);
            tvNameFlat.setText(fname);
            tvDate.setText(timePassed(Data.selectedPmitTopic.stamp));
        }

        // The adapter holds the same list object as Data.pmit_messages, so when the parser changes
        // that list, the rows update after notifyDataSetChanged.
        adapter = new TopicListAdapter(getActivity(), Data.pmit_messages);
        lvtopics.setAdapter(adapter);
        return myFragmentView;
    }

    /**
     * The bar and BaseActivity.loading change together; each task calls this with true in
     * onPreExecute and with false in onPostExecute, and the send and flag clicks check the flag.
     */
    private void showProgressBar(boolean show)
    {
        if (show)
        {
            bar.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).loading = true;
        } else
        {
            ((BaseActivity) getActivity()).loading = false;
            bar.setVisibility(View.GONE);
        }
    }

    public class TopicListAdapter extends ArrayAdapter<PMITMessages>
    {

        private final Context context;
        TextView tvResidenceName, tvNameFlat;
        LinearLayout llflag;
        TextView tvflag;

        /**
         * The backing list is the list passed in, so position indexes Data.pmit_messages directly
         * in getView.
         */
        public TopicListAdapter(Context context, ArrayList<PMITMessages> messages)
        {
            super(context, R.layout.pmit_message_list_row, messages);
            this.context = context;

        }

        /**
         * A new row is inflated on every call and convertView is not reused, so every row is built
         * from scratch, including its listener.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.pmit_message_list_row, parent, false);

            tvResidenceName = (TextView) rowView.findViewById(R.id.person_name);
            llflag = (LinearLayout) rowView.findViewById(R.id.llflag);
            tvNameFlat = (TextView) rowView.findViewById(R.id.tvNameFlat);
            chat_row_lin = (LinearLayout)rowView.findViewById(R.id.chat_row_lin);
            stamp = (TextView) rowView.findViewById(R.id.stamp);
            tvflag = (TextView)rowView.findViewById(R.id.tvflag);

            tvResidenceName.setTextColor(0xff000000);

            // own messages cannot be flagged
            if(Data.pmit_messages.get(position).uid.equals(""+new MyPreferences(context).getUSERID()))
            {
               Log.e("LOGGER","--- same userId");
                llflag.setVisibility(View.GONE);
            }


            // The listener captures position, so a click flags the message at that index in
            // Data.pmit_messages when the click happens.
            llflag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(!((BaseActivity) getActivity()).loading)
                    {
                        // Set before execute(), because AddFlag.onPreExecute runs inside execute()
                        // and reads message_id there.
                        message_id = Data.pmit_messages.get(position).id;
                        new AddFlag().execute();
                    }

                }
            });


            if (Data.pmit_messages != null)
            {
                String fname="";
                String message="";
                try
                {
                    // Names and messages arrive URL-encoded, as SendMessage posts them; decoding
                    // turns "hi+there" back into "hi there".
                    fname= URLDecoder.decode(Data.pmit_messages.get(position).fname,"UTF-8");
                    message=URLDecoder.decode(Data.pmit_messages.get(position).message,"UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                stamp.setText(timePassed(Data.pmit_messages.get(position).stamp));
                tvNameFlat.setText(fname);
                tvResidenceName.setText(message);

                Log.e("LOGGER","userId _ "+new MyPreferences(getActivity()).getUSERID()+ " uid _ "+Data.pmit_messages.get(position).uid );
                // A case-insensitive match on the same ids also blanks the flag label for the
                // user's own messages.
                if((""+new MyPreferences(getActivity()).getUSERID()).equalsIgnoreCase(Data.pmit_messages.get(position).uid))
                {
                    tvflag.setText("");
                }
            }


            return rowView;
        }
    }

    /**
     * The stamp is parsed with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone
     * and then formatted relative to now. For example, a stamp 90 seconds in the past gives "1
     * minute ago". If parsing fails, the original text is returned.
     */
    String timePassed(String timeStamp)
    {
        String relativeDate;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date date = df.parse(timeStamp);
            long epoch = date.getTime();

            // SECOND_IN_MILLIS as the minimum resolution lets spans under a minute show in seconds
            // instead of rounding up to minutes.
            relativeDate = DateUtils.getRelativeTimeSpanString(epoch,
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        } catch (ParseException e)
        {
            e.printStackTrace();
            relativeDate = timeStamp;
        }
        return relativeDate;
    }


    @Override
    public void onResume()
    {

        // The lock is shared with GCMIntentService, so the service never reads currentActivity
        // while it is half set.
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK)
        {
            GCMIntentService.currentActivity=getActivity();
        }
        Log.e("LOGGER"," Activity ----------- "+new MyPreferences(getActivity()).getACTIVITY());
        super.onResume();
        // Replaced on each resume, so senders always reach the handler of the fragment currently
        // visible.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                int message = msg.arg1;
                new GetMessages().execute();
                Log.e("Logger","in if");
            }
        };
        // Opening the thread resets the stored unread count to zero.
        new MyPreferences(getActivity()).setUNREAD_COUNT_INHW(0);
        ((BaseActivity) getActivity()).showChatTitle("Help " + new MyPreferences(getActivity()).getPMIT_AREA());
    }

    @Override
    public void onPause()
    {
        // Cleared under the same lock as in onResume, so the service sees no current activity
        // while this fragment is paused.
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK)
        {
            GCMIntentService.currentActivity=null;
        }
        super.onPause();
    }

    /**
     * Loads the messages for a topic; the parser fills the shared list and the header and list are
     * refreshed only when it reports success.
     */
    private class GetMessages extends AsyncTask<Void, Void, Void>
    {
        /**
         * Each task instance has its own list; it is filled on the UI thread before doInBackground
         * posts it.
         */
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        protected void onPreExecute()
        {
            super.onPreExecute();

            MyPreferences my = new MyPreferences(getActivity());
            showProgressBar(true);
            // Marks the help chat as open in the preferences each time a fetch starts.
            my.setHELP_CHAT_STATUS(1);


            gcmId = my.getGCMID();
            deviceId = my.getDEVICE_ID();
            imei = my.getIMEI();
            manufacture = my.getMANUFACTURE();
            model = my.getMODEL();


            // Each of the three tasks has its own parameters list, built here on the UI thread
            // and handed to postData, postSendMessage or postDataFlag.
            parameters.removeAll(parameters);

            Log.e("LOGGER", "Topic Id=  " + new MyPreferences(getActivity()).getTopicIdRecieved() + " User Id= " + my.getUSERID());
            parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
            // The topic id comes from the value saved in the preferences, not from
            // Data.selectedPmitTopic.id, which SendMessage uses.
            parameters.add(new BasicNameValuePair("topicId", new MyPreferences(getActivity()).getTopicIdRecieved()));
            parameters.add(new BasicNameValuePair("userIMEI", imei));
            parameters.add(new BasicNameValuePair("userParseID", gcmId));
            parameters.add(new BasicNameValuePair("userDevId", deviceId));
            parameters.add(new BasicNameValuePair("userManuf", manufacture));
            parameters.add(new BasicNameValuePair("userModel", model));
            // Every request in this fragment identifies the platform with the fixed value "and".
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        protected Void doInBackground(Void... v)
        {
            // The response is kept in the shared field so the body can be read here on the
            // background thread, not on the UI thread.
            response = postData(parameters);
            if (response == null)
                Log.e("LOGGER", "response is Null!!!");
            else
            {
                try
                {
                    // This task does not reset responseText. When the response is null or
                    // unreadable, it still holds the text from the previous request, and
                    // onPostExecute parses that text.
                    responseText = (EntityUtils.toString(response.getEntity()));

                } catch (org.apache.http.ParseException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Void args)
        {
            Log.e("LOGGER", "APP SEARCH ---  " + responseText);
            // If the fragment has been detached from its activity, the result is dropped before
            // any view or preference is touched.
            if (getActivity() == null) return;
            // The header and list are refreshed only when the parser returns 1.
            // showProgressBar(false) runs on failure too, so the loading flag is released.
            if(new MyJsonParser().getMessagesPmit(responseText, getActivity())==1)
            {

                ((BaseActivity) getActivity()).showChatTitle("Help " + new MyPreferences(getActivity()).getPMIT_AREA());
                String topic = "";
                try
                {
                    topic=URLDecoder.decode(Data.selectedPmitTopic.subject,"UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                // Here the stamp and name are set as stored, without timePassed or URL decoding.
                tvTopic.setText(topic);
                tvDate.setText(Data.selectedPmitTopic.stamp);
                tvNameFlat.setText(Data.selectedPmitTopic.name);
                adapter.notifyDataSetChanged();
            }
            showProgressBar(false);
        }
    }



    /**
     * Each call uses a new DefaultHttpClient. Protocol and I/O errors are swallowed, so null is
     * returned, and the caller logs "response is Null!!!" for it.
     */
    public HttpResponse postData(List<NameValuePair> parameters)
    {
        HttpResponse response = null;

        // Create a new HttpClient and Post Header

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_MESSAGES_PMIT);

        // UrlEncodedFormEntity form-encodes each name and value pair into the request body.
        try
        {
            // Add your data
            httppost.setEntity(new UrlEncodedFormEntity(parameters));


            // Execute HTTP Post Request
            response = httpclient.execute(httppost);

        } catch (ClientProtocolException e)
        {
        } catch (IOException e)
        {
        }
        return response;

    }


    /**
     * Posts the typed message. Only when the JSON reply has type 1 does it clear the box and start
     * a GetMessages to show the new message.
     */
    private class SendMessage extends AsyncTask<Void, Void, Void>
    {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        protected void onPreExecute()
        {
            super.onPreExecute();

            MyPreferences my = new MyPreferences(getActivity());
            showProgressBar(true);


            gcmId = my.getGCMID();
            deviceId = my.getDEVICE_ID();
            imei = my.getIMEI();
            manufacture = my.getMANUFACTURE();
            model = my.getMODEL();

            String topics="";
            String fname="";
            String message="";
            try
            {
                // Values are URL-encoded here and then form-encoded again by the entity. For
                // example, "hi there" becomes "hi+there" and then "hi%2Bthere" on the wire, so
                // readers of the list get "hi+there" and decode it with URLDecoder.
                topics=URLEncoder.encode(Data.selectedPmitTopic.subject,"UTF-8");
                fname=URLEncoder.encode(my.getFIRST_NAME(),"UTF-8");
                message=URLEncoder.encode(etMessage.getText().toString(),"UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            parameters.removeAll(parameters);

            Log.e("LOGGER", "test background");
            Log.e("LOGGER", "CHECK +++++++++++++++++++++++++++ " + Data.selectedPmitTopic.id + " - " + Data.selectedPmitTopic.subject + " " + new MyPreferences(getActivity()).getFIRST_NAME());
            parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
            // The message is filed under the id of Data.selectedPmitTopic.
            parameters.add(new BasicNameValuePair("topicId", Data.selectedPmitTopic.id));
            parameters.add(new BasicNameValuePair("message", message));
            parameters.add(new BasicNameValuePair("topic", topics));
            parameters.add(new BasicNameValuePair("firstName", "" + fname));
            parameters.add(new BasicNameValuePair("userIMEI", imei));
            parameters.add(new BasicNameValuePair("userParseID", gcmId));
            parameters.add(new BasicNameValuePair("userDevId", deviceId));
            parameters.add(new BasicNameValuePair("userManuf", manufacture));
            parameters.add(new BasicNameValuePair("userModel", model));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        protected Void doInBackground(Void... v)
        {
            // Reset first, so a failed request leaves an empty string; new JSONObject("") then
            // throws, and the catch below skips the refresh.
            responseText = "";
            response = postSendMessage(parameters);
            if (response == null)
                Log.e("LOGGER", "response is Null!!!");
            else
            {
                try
                {
                    responseText = (EntityUtils.toString(response.getEntity()));

                } catch (org.apache.http.ParseException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Void args)
        {
            Log.e("LOGGER", "SENDING MESSAGE RESPONSE ---  " + responseText);
            if (getActivity() == null) return;
            try
            {
                // A missing "type" key or a body that is not JSON throws here; the exception is
                // swallowed, and the typed text stays in the box.
                JSONObject json = new JSONObject(responseText);
                if(json.getInt("type")==1)
                {
                    Log.e("LOGGER", "REFRESHING MESSAGE");
                    // The box is cleared only after the server has confirmed the message.
                    clearMessageTextBox();
                    new GetMessages().execute();
                }
            }catch(Exception e){
            }
            showProgressBar(false);
        }
    }

    /**
     * Clearing focus before hiding the keyboard stops the field from reopening the keyboard.
     */
    void clearMessageTextBox()
    {
        etMessage.clearFocus();
        etMessage.setText("");
        hideKeyBoard(etMessage);
    }

    private void hideKeyBoard(EditText edt)
    {
        // The keyboard is hidden through the window token of the given field, so the field must
        // still be attached to a window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }


    /**
     * Follows the same pattern as postData with the send-message path: null on any protocol or I/O
     * error.
     */
    public HttpResponse postSendMessage(List<NameValuePair> parameters)
    {
        HttpResponse response = null;

        // Create a new HttpClient and Post Header

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SEND_MESSAGES_PMIT);

        try
        {
            // Add your data
            httppost.setEntity(new UrlEncodedFormEntity(parameters));


            // Execute HTTP Post Request
            response = httpclient.execute(httppost);

        } catch (ClientProtocolException e)
        {
        } catch (IOException e)
        {
        }
        return response;

    }

    /**
     * Reports a message, identified by message_id, for the current user. The reply is only logged,
     * and the list is not changed.
     */
    private class AddFlag extends AsyncTask<Void, Void, Void>
    {
        Resources res = getActivity().getResources();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressBar(true);
            parameters.removeAll(parameters);

            Log.e("LOGGER", "test background");

            MyPreferences my = new MyPreferences(getActivity());
            // These are written to the fields also used by sendMessage's thread, not to locals.
            userIMEI = my.getIMEI();
            userParseID = my.getGCMID();
            userDevId = my.getDEVICE_ID();
            userManuf = my.getMANUFACTURE();
            userModel = my.getMODEL();

            parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
            // message_id comes from the flag click that started this task.
            parameters.add(new BasicNameValuePair("msgId", "" + message_id));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));
        }

        protected Void doInBackground(Void... v)
        {
            // responseText is not reset here, so if this request fails, the log in onPostExecute
            // shows the previous body.
            response = postDataFlag(parameters);
            if (response == null)
                Log.e("LOGGER", "response is Null!!!");
            else
            {
                try
                {
                    responseText = (EntityUtils.toString(response.getEntity()));
                } catch (org.apache.http.ParseException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Void args)
        {
            if (getActivity() == null) return;
            // The loading flag is released before anything else, so the next send or flag click is
            // accepted.
            showProgressBar(false);
            Log.e("LOGGER", "Get topic test -----  " + responseText);

        }
    }

    /**
     * Follows the same pattern as postData with the add-flag path.
     */
    public HttpResponse postDataFlag(List<NameValuePair> parameters)
    {
        HttpResponse response = null;

        // Create a new HttpClient and Post Header

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADD_FLAG_PMIT);

        try
        {
            // Add your data
            httppost.setEntity(new UrlEncodedFormEntity(parameters));


            // Execute HTTP Post Request
            response = httpclient.execute(httppost);

        } catch (ClientProtocolException e)
        {
        } catch (IOException e)
        {
        }
        return response;

    }




    /**
     * Posts a chat message to the CHAT_ZIP path on a plain Thread, not an AsyncTask. On a reply
     * with type 1, it signals ChatInZip.handler1 with arg1 = 1. Values are sent as given, without
     * the URLEncoder step that SendMessage applies.
     */
    public void sendMessage(String message, String topicid, String topic, String id_pending)
    {

        Log.e("LOGGER", "sendMessage");
        Thread thread = new Thread() {
            public void run()
            {

                try
                {

                    // Create a new HttpClient and Post Header
                    httpclient = new DefaultHttpClient();
                    // httpclient, httppost and nameValuePairs are instance fields, so each call of
                    // this method overwrites them.
                    httppost = new HttpPost(Data.BASE_URL + Data.CHAT_ZIP);

                    nameValuePairs = new ArrayList<NameValuePair>(1);


                    MyPreferences my = new MyPreferences(getActivity());
                    userIMEI = my.getIMEI();
                    userParseID = my.getGCMID();
                    userDevId = my.getDEVICE_ID();
                    userManuf = my.getMANUFACTURE();
                    userModel = my.getMODEL();


                    nameValuePairs.add(new BasicNameValuePair("message", message));
                    nameValuePairs.add(new BasicNameValuePair("userId", ""+ new MyPreferences(getActivity()).getUSERID()));
                    nameValuePairs.add(new BasicNameValuePair("userName", ""+ new MyPreferences(getActivity()).getUSERNAME()));
                    nameValuePairs.add(new BasicNameValuePair("houseId", ""+ new MyPreferences(getActivity()).getHOUSEID()));
                    nameValuePairs.add(new BasicNameValuePair("firstName", ""+ new MyPreferences(getActivity()).getFIRST_NAME()));
                    nameValuePairs.add(new BasicNameValuePair("topicId", ""+topicid));
                    nameValuePairs.add(new BasicNameValuePair("topic", topic));
                    nameValuePairs.add(new BasicNameValuePair("userIMEI", userIMEI));
                    nameValuePairs.add(new BasicNameValuePair("userParseID", userParseID));
                    nameValuePairs.add(new BasicNameValuePair("userDevId", userDevId));
                    nameValuePairs.add(new BasicNameValuePair("userManuf", userManuf));
                    nameValuePairs.add(new BasicNameValuePair("userModel", userModel));
                    nameValuePairs.add(new BasicNameValuePair("userOS", "and"));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above; the outer catch logs that throw.
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpclient.execute(httppost,
                            responseHandler);

                    Log.e("LOGGER", "Response  chat : "+ response);

                    // A blank body is treated as not sent, and nothing is signalled.
                    if (response.trim().isEmpty())
                    {
                        Log.e("LOGGER", "Message Not Sent");

                    } else
                    {
                        try
                        {
                            JSONObject job = new JSONObject(response);

                            Log.e("LOGGER", "arry json  " + job.toString() + " sub  " + job.getInt("type"));
                            // Only type 1 sends the handler message. Otherwise, a missing
                            // "success" key throws a JSONException, which is printed.
                            if (job.getInt("type") == 1)
                            {
                                Message msg = ChatInZip.handler1.obtainMessage();
                                msg.arg1 = 1;
                                ChatInZip.handler1.sendMessage(msg);
                                Log.e("LOGGER", "working ... ...sent message  .... .");
                            } else
                                Log.d("LOGGER", "working..." + job.getInt("success"));

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e)
                {
                    Log.e("LOGGER", "Exception : " + e.getMessage());
                }
            }
        };

        thread.start();

    }

    /**
     * Builds a two-button dialog. Re-Send calls sendMessage with the message, topicId, topic and
     * id_pending fields as they are at click time, and Delete just closes the dialog.
     */
    private void openAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        // set title
        alertDialogBuilder.setTitle("MESSAGE");
        // set dialog message
        alertDialogBuilder
                .setMessage("This message was not sent.")
                .setPositiveButton("Re-Send",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // resend the pending message
                            sendMessage(message, topicId, topic, id_pending);
                        }
                    })
                .setNegativeButton("Delete",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

}
