/*
 * Shows the current user's PMIT posts from the shared Data.PMIT_posts list in a list view, and
 * loads a topic's messages from the server when its row is tapped. The tap stores the topic id in
 * selectedId and in preferences, then starts GetMessages. Its onPreExecute builds the shared
 * parameters list from stored device details, its background step posts that list through
 * postData, and its onPostExecute hands the reply text to MyJsonParser and opens the messages
 * screen on status 1. The activity's loading flag, set by showProgressBar, blocks new taps while a
 * request runs.
 */
package fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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

import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import utils.PMITTopics;

public class PMITMyPosts extends Fragment {

    TopicListAdapter adapter;
    ListView lvtopics;
    public static Handler handler, handler1;
    EditText atv;
    ImageView ivadd;
    private ProgressBar bar;
    protected LinearLayout chat_row_lin;
    LinearLayout llsaySomething;
    TextView tvResidenceName, flag, stamp;
    TextView addflag;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View myFragmentView = inflater.inflate(R.layout.pmit_topic_list, container, false);
        lvtopics = (ListView) myFragmentView.findViewById(R.id.list);

        atv = (EditText) myFragmentView.findViewById(R.id.atv);

        ivadd = (ImageView) myFragmentView.findViewById(R.id.ivadd);


        bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
        llsaySomething = (LinearLayout) myFragmentView.findViewById(R.id.llsaySomething);
        // The input row for new text stays hidden on this screen.
        llsaySomething.setVisibility(View.GONE);


        // The adapter is backed directly by Data.PMIT_posts, and getView also reads that list by
        // position, so rows and click targets match only while both refer to the same list.
        adapter = new TopicListAdapter(getActivity(),
                Data.PMIT_posts);
        lvtopics.setAdapter(adapter);

        return myFragmentView;
    }


    /**
     * Besides the spinner, this toggles BaseActivity.loading, which the row click handler checks
     * before starting a request.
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




    public class TopicListAdapter extends ArrayAdapter<PMITTopics> {

        private final Context context;
        TextView tvNameFlat, tvTextCounts, tvTime;
        TextView tvTopicName, delete;


        public TopicListAdapter(Context context,
                                ArrayList<PMITTopics> posts) {
            super(context, R.layout.topiclist, posts);
            this.context = context;
            Log.e("LOGGER", "LIST SIZE = "+posts.size());
            Log.e("LOGGER", "ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        }

        /**
         * Each call inflates a new row and fills it from the post at position. Name and subject
         * are URL-decoded as UTF-8, and if decoding throws they stay as empty strings.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.topiclist,
                    parent, false);


            tvTopicName = (TextView) rowView.findViewById(R.id.tvTopicName);
            delete = (TextView) rowView.findViewById(R.id.delete);
            addflag = (TextView) rowView.findViewById(R.id.addflag);
            tvNameFlat = (TextView) rowView.findViewById(R.id.tvNameFlat);
            tvTime = (TextView) rowView.findViewById(R.id.tvTime);
            tvTextCounts = (TextView) rowView.findViewById(R.id.tvTextCounts);

            String username = "";
            String topics = "";
            try {
                username = URLDecoder.decode(Data.PMIT_posts.get(position).name, "UTF-8");
                 topics = URLDecoder.decode(Data.PMIT_posts.get(position).subject, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // timePassed turns the stored stamp into a relative phrase, or returns it unchanged if
            // it does not parse.
            tvTime.setText(timePassed(Data.PMIT_posts.get(position).stamp));
            tvNameFlat.setText(username);
            tvTopicName.setText(topics);
            tvTextCounts.setText(Data.PMIT_posts.get(position).count);


            // The flag label is shown only on posts whose uid differs from the stored user id,
            // compared as text ignoring case. Because the row is freshly inflated, every other row
            // keeps the layout's default visibility.
            if (!Data.PMIT_posts.get(position).uid.equalsIgnoreCase(""+new MyPreferences(getActivity()).getUSERID())){
                Log.e("LOGGER", "...................................");
                addflag.setVisibility(View.VISIBLE);
            }



            rowView.setOnClickListener(new View.OnClickListener() {
                // open the messages of the clicked topic
                @Override
                public void onClick(View v) {

                    // A tap while a request is in flight is dropped. selectedId must be set before
                    // execute, because onPreExecute reads it into the topicId parameter. The
                    // chosen topic is also kept in Data.selectedPmitTopic for the messages screen.
                    if (!((BaseActivity) getActivity()).loading) {
                        selectedId = Data.PMIT_posts.get(position).id;
                        MyPreferences pref = new MyPreferences(getActivity());
                        pref.setTopicIdRecieved(selectedId);

                        Data.selectedPmitTopic = Data.PMIT_posts.get(position);
                        new GetMessages().execute();
                    }
                }
            });

        return rowView;

    }

    }


    /**
     * Parses the stamp as local "yyyy-MM-dd HH:mm:ss" and asks DateUtils for a span relative to
     * now at second precision, so a stamp three minutes old gives a phrase such as "3 minutes
     * ago". A stamp in any other format falls into the catch and is returned as given.
     */
    String timePassed(String timeStamp){
        String time = timeStamp;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = df.parse(timeStamp);
            long epoch = date.getTime();
            time = DateUtils.getRelativeTimeSpanString(epoch, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;

    }


    /**
     * Request state shared between the task's onPreExecute, which runs on the UI thread, and
     * postData, which runs on the background thread afterwards. selectedId stays "0" until a row
     * is tapped.
     */
    List<NameValuePair> parameters = new ArrayList<>();
    String gcmId;
    String imei, deviceId, manufacture, model;
    String selectedId = "0";
    String parseid, hash;


    private class GetMessages extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyPreferences my = new MyPreferences(getActivity());
            showProgressBar(true);
            gcmId = my.getGCMID();
            deviceId = my.getDEVICE_ID();
            imei = my.getIMEI();
            manufacture = my.getMANUFACTURE();
            model = my.getMODEL();

            // Empties the list so pairs from an earlier tap are not sent again alongside the new
            // ones.
            parameters.removeAll(parameters);

            Log.e("LOGGER", "CHECK +++++++++++++++++++++++++++ " + imei + " " + gcmId + " " + deviceId);
            parameters.add(new BasicNameValuePair("userId", ""+my.getUSERID()));
            parameters.add(new BasicNameValuePair("topicId", selectedId));
            parameters.add(new BasicNameValuePair("userIMEI", imei));
            parameters.add(new BasicNameValuePair("userParseID", gcmId));
            parameters.add(new BasicNameValuePair("userDevId", deviceId));
            parameters.add(new BasicNameValuePair("userManuf", manufacture));
            parameters.add(new BasicNameValuePair("userModel", model));
            // The operating system is sent as a fixed short code rather than read from
            // preferences.
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... args) {

            responseText = "";
            response = postData();
            // A null response leaves responseText empty. If reading the body throws, the error is
            // logged and responseText also stays empty, because the assignment never completes.
            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            }
            else {
                try {
                    responseText = EntityUtils.toString(response.getEntity());


                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }


        @Override
        protected void onPostExecute(Void args) {
            // The fragment may have been detached while the request ran. showProgressBar and the
            // parser both need the activity, so nothing further runs in that case.
            if (getActivity() == null) return;
            showProgressBar(false);
            Log.e("LOGGER", "APP SEARCH ---  " + responseText);
            MyJsonParser parser = new MyJsonParser();
            // Only a status of 1 moves on to the messages fragment; any other value leaves this
            // list in place.
            int status = parser.getMessagesPmit(responseText, getActivity());

            if (status == 1) {
                ((BaseActivity) getActivity()).showPMITMessagesFrag();
            }

        }

    }

    /**
     * Written by doInBackground from postData's return value; postData itself uses its own local
     * of the same name.
     */
    HttpResponse response;

    /**
     * Sends the current parameters as a URL-encoded form POST to the messages endpoint, using a
     * new client on each call. It returns null when the request throws a protocol or I/O error.
     */
    public HttpResponse postData() {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_MESSAGES_PMIT);
        try {

            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return response;
    }


    /**
     * This starts empty, and each request empties it again, so a parse is never handed null, nor
     * an earlier reply, when the request returns no response.
     */
    String responseText = new String();




    String selectedPmitTopic;
    String country;

    /**
     * Sets the activity title each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).showChatTitle("My Questions");
    }
}
