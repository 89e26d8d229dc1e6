/*
 * Lets the user type a chat topic and posts it for the house stored in preferences. Tapping the
 * activate-chat view checks that the text is non-empty and starts AddTopic. Its onPreExecute
 * URL-encodes the topic and fills the shared parameter list, doInBackground posts that list
 * through postDataAddTopic, and onPostExecute parses the JSON reply. When the reply's "type" field
 * is 1, it removes this screen and shows the dashboard.
 */
package fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class AddTopicChatInZip extends Fragment {

    EditText addtopicEditText;
    TextView activatechat;
    ArrayAdapter<String> adapter;
    HttpResponse response;
    String userIMEI, userParseID, userDevId, userManuf, userModel;
    /**
     * Shared between onPreExecute, which fills it, and postDataAddTopic, which posts it. It is
     * cleared on each run.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.add_topic, container, false);

        addtopicEditText = (EditText) myFragmentView.findViewById(R.id.addtopicEditText);
        activatechat = (TextView) myFragmentView.findViewById(R.id.activatechat);


        activatechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length text is rejected, so a topic made of spaces is still sent.
                if (TextUtils.isEmpty(addtopicEditText.getText().toString())) {
                    Toast.makeText(getActivity(), "Please enter a topic name.", Toast.LENGTH_LONG).show();
                } else {
                    // Each tap starts another task on the same shared list and result fields.
                    new AddTopic().execute();
                }
            }
        });

        return myFragmentView;
    }

    String responseText = new String();

    private class AddTopic extends AsyncTask<Void, Void, Void> {

        /**
         * Shown in onPreExecute and dismissed at the start of onPostExecute, whatever the outcome.
         */
        ProgressDialog progDailog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = ProgressDialog.show(getActivity(), "ADD TOPIC", "Adding Topic", true);

            // Clears the pairs from any previous run before the new ones are added below.
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");
            MyPreferences myf = new MyPreferences(getActivity());

            String topicName = "";
            try {
                // The topic is encoded here, and UrlEncodedFormEntity encodes every value again,
                // so the server gets this encoded text after one decode. For example, "Lift
                // repair" becomes "Lift+repair", which goes in the body as "Lift%2Brepair". Java
                // always supports UTF-8, so topicName stays "" only if this call throws.
                topicName = URLEncoder.encode(addtopicEditText.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            userIMEI = myf.getIMEI();
            userParseID = myf.getGCMID();
            userDevId = myf.getDEVICE_ID();
            userManuf = myf.getMANUFACTURE();
            userModel = myf.getMODEL();


            // userId, houseId and firstName all come from stored preferences, so houseId is the
            // saved house rather than a map selection.
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("houseId", "" + new MyPreferences(getActivity()).getHOUSEID()));
            parameters.add(new BasicNameValuePair("topic", "" + topicName));
            parameters.add(new BasicNameValuePair("firstName", "" + new MyPreferences(getActivity()).getFIRST_NAME()));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));


            Log.e("LOGGER", "ADD TOPIC==============" + userIMEI + " - " + userParseID + " - " + userDevId + " - " + userManuf + " - " + userModel + " - ");

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Network work only. A null response leaves responseText empty.
            responseText = "";
            // postDataAddTopic performs network I/O and runs here on the worker thread.
            response = postDataAddTopic();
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
            progDailog.dismiss();
            // Stops before any toast or screen change if the fragment is no longer attached.
            if (getActivity() == null) return;
            Log.e("LOGGER", "Add topic ---  " + responseText);

            // If responseText is empty or not JSON, JSONException is caught and only printed, so
            // the user sees no message.
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(responseText);
                // getInt throws JSONException if "type" is missing or not a number. Otherwise 1
                // means success and any other value shows the not-added toast.
                int type = jObject.getInt("type");
                if (type == 1) {

                    ((BaseActivity) getActivity()).removeTopic_ChatZip();
                    ((BaseActivity) getActivity()).showDashBoadr();
                    Toast.makeText(getActivity(), "Topic was added successfully", Toast.LENGTH_LONG).show();

                    Log.e("LOGGER", "worked!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                } else {
                    Toast.makeText(getActivity(), "Topic was not added. Please Try Again Later...", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }


    /**
     * Creates a new DefaultHttpClient per call and posts the URL-encoded parameters to
     * Data.BASE_URL + Data.ADDTOPIC_CHAT_IN_ZIP. Any HTTP status comes back as a response, and
     * only a ClientProtocolException or IOException yields null.
     */
    public HttpResponse postDataAddTopic() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADDTOPIC_CHAT_IN_ZIP);
        try {

            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            return response;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
