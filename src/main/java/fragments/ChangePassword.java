/*
 * Shows a change-password form and sends it to the server in the background. Tapping submit first
 * checks that the new and re-entered passwords are identical, then starts ChangePwdTask. The
 * task's onPreExecute fills the shared parameters list on the UI thread. doInBackground calls
 * postData and stores the reply body in serverResponse. onPostExecute parses that body as JSON,
 * and on success saves the new password and returns to the dashboard.
 */
package fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.io.IOException;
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

public class ChangePassword extends Fragment {

    EditText newPassword, rePassword, oldPassword;
    TextView submit;
    /**
     * Written by doInBackground and read again in onPostExecute for logging; AsyncTask runs
     * onPostExecute only after doInBackground returns, so the value is already set.
     */
    HttpResponse response;
    /**
     * Filled from MyPreferences in onPreExecute just before they are added to the request
     * parameters.
     */
    String gcmId, deviceId, imei, manufacture, model;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View myFragmentView;
        myFragmentView = inflater.inflate(R.layout.change_password, container, false);

        submit = (TextView) myFragmentView.findViewById(R.id.submit);
        newPassword = (EditText) myFragmentView.findViewById(R.id.newPassword);
        rePassword = (EditText) myFragmentView.findViewById(R.id.rePassword);
        oldPassword = (EditText) myFragmentView.findViewById(R.id.oldPassword);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact, case-sensitive string comparison: "abc1" against "abc1" starts the
                // task, while "abc1" against "Abc1" shows the mismatch toast and sends nothing.
                // The old password is not checked here.
                if (newPassword.getText().toString().equals(rePassword.getText().toString())) {
                    new ChangePwdTask().execute();
                } else {
                    Toast.makeText(getActivity(), "Password Does not match...", Toast.LENGTH_LONG).show();
                }
            }

        });

        return myFragmentView;
    }

    /**
     * Shared between onPreExecute, which refills it, and postData, which encodes it; postData must
     * run after onPreExecute has built the list.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();

    /**
     * Holds the last reply body read; when a request yields no body, it keeps whatever an earlier
     * attempt stored.
     */
    String serverResponse = new String();

    /**
     * Builds a fresh client for each call and posts the parameters as a URL-encoded form; called
     * from doInBackground, so it runs off the UI thread.
     */
    public HttpResponse postData() {     // Create a new HttpClient and Post Header
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.CHANGE_PWD);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));

            response = httpclient.execute(httppost);

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        // Stays null when execute throws, which doInBackground treats as a failed request.
        return response;
    }

    /**
     * Each submit creates a new instance, because an AsyncTask can be executed only once.
     */
    private class ChangePwdTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progDailog;
        MyPreferences mypre;

        public ChangePwdTask() {
            // Runs on the UI thread when the click handler constructs the task, so getActivity is
            // still available here.
            mypre = new MyPreferences(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog that stays up until onPostExecute dismisses it.
            progDailog = ProgressDialog.show(getActivity(), "Change Password", "Changing Password...", true);
            // Empties the list so a second submit does not send the pairs from the first one
            // again.
            parameters.removeAll(parameters);
            gcmId = mypre.getGCMID();
            deviceId = mypre.getDEVICE_ID();
            imei = mypre.getIMEI();
            manufacture = mypre.getMANUFACTURE();
            model = mypre.getMODEL();

            // Concatenating with "" turns the stored user id into the String that
            // BasicNameValuePair needs.
            parameters.add(new BasicNameValuePair("userId", mypre.getUSERID()
                    + ""));

            // old password
            parameters.add(new BasicNameValuePair("user_OldPass", oldPassword
                    .getText().toString()));
            // New Password
            parameters.add(new BasicNameValuePair("user_NewPass", newPassword
                    .getText().toString()));

            parameters.add(new BasicNameValuePair("userIMEI", imei));
            parameters.add(new BasicNameValuePair("userParseID", gcmId));
            parameters.add(new BasicNameValuePair("userDevId", deviceId));
            parameters.add(new BasicNameValuePair("userManuf", manufacture));
            parameters.add(new BasicNameValuePair("userModel", model));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... params) {

            response = postData();

            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            } else {
                try {
                    // Reads the whole response entity as one string for onPostExecute to parse.
                    serverResponse = EntityUtils.toString(response.getEntity());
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
            progDailog.dismiss();

            Log.e("LOGGER", "Change Password Alex = " + serverResponse);
            JSONObject object;
            try {
                Log.e("LOGGER", "chat message response = " + response);
                object = new JSONObject(serverResponse);
                // getInt throws JSONException when "type" is missing or the body is not JSON; the
                // catch below absorbs it, leaving the form on screen.
                int type = object.getInt("type");
                // Only type 1 counts as success; any other value just closes the progress dialog.
                if (type == 1) {
                    // Saves the new password locally so later reads from MyPreferences match what
                    // the server accepted.
                    mypre.setPASSWORD(newPassword.getText().toString());
                    ((BaseActivity) getActivity()).showDashBoadr();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

    }
}
