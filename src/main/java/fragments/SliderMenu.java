/*
 * Builds the slide-out navigation menu and keeps its unread private-chat badge in step with the
 * count stored in preferences. Each menu entry hands control to the hosting BaseActivity, which is
 * asked to close the menu and then open a screen; the inbox, carpool and contacts entries first
 * require a residence in preferences. Other code can refresh the badge by posting any message to
 * the static handler. While the fragment is resumed, its activity is published in
 * GCMIntentService.currentActivity under GCMIntentService's lock. The two post methods send the
 * shared parameters list as a form to the server and return the raw response.
 */
package fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;
import com.quasatia.SignIn;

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

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class SliderMenu extends Fragment {

    View myFragmentView;
    /**
     * Created once per view in onCreateView and read later by the click listeners, so the
     * residence checks see preference values at click time, not at creation time.
     */
    MyPreferences mypref;
    /**
     * Badge for unread private chats: shown with the number when the stored count is above zero,
     * hidden otherwise.
     */
    TextView count;

    /**
     * Static, so it is reachable without a reference to the fragment; each onCreateView replaces
     * it, so it always targets the badge of the most recently created view.
     */
    public static Handler handler;


    TextView tvChangeHouse;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myFragmentView = inflater.inflate(R.layout.menu_squire, container, false);
        count = (TextView) myFragmentView.findViewById(R.id.count);
        mypref = new MyPreferences(getActivity());

        // Refreshes the unread private chat counter when a message arrives
        handler = new Handler() {
            // The message content is not read; any message triggers a fresh read of the stored
            // count. Example: a stored count of 3 shows "3", a count of 0 hides the badge. The
            // getActivity() check skips the update once the fragment is detached, since
            // MyPreferences needs the activity as its context.
            public void handleMessage(Message msg) {
                if (getActivity() != null) {
                    if (new MyPreferences(getActivity()).getUNREAD_COUNT_OTO() > 0) {
                        count.setVisibility(View.VISIBLE);
                        count.setText(new MyPreferences(getActivity()).getUNREAD_COUNT_OTO() + "");
                    } else {
                        count.setVisibility(View.GONE);
                    }
                }

            }
        };


        LinearLayout inbox = (LinearLayout) myFragmentView.findViewById(R.id.inbox);

        LinearLayout carpoolSlider = (LinearLayout) myFragmentView.findViewById(R.id.carpool);
        LinearLayout contacts = (LinearLayout) myFragmentView.findViewById(R.id.contacts);
        RelativeLayout profile = (RelativeLayout) myFragmentView.findViewById(R.id.profile);
        LinearLayout logout = (LinearLayout) myFragmentView.findViewById(R.id.logout);

        inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A house id that is null or "0" means no residence is set. The null test comes
                // first so equals is never called on null. The carpool and contacts entries below
                // apply the same check.
                if (mypref.getHOUSEID() == null || mypref.getHOUSEID().equals("0")) {
                    Toast.makeText(getActivity(), "Please add a Residence", Toast.LENGTH_LONG).show();
                } else {

                    ((BaseActivity) getActivity()).removeSlideMenu();
                    ((BaseActivity) getActivity()).showOTO_Chat();
                }
            }
        });

        carpoolSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mypref.getHOUSEID() == null || mypref.getHOUSEID().equals("0")) {
                    Toast.makeText(getActivity(), "Please add a Residence", Toast.LENGTH_LONG).show();
                } else {

                    ((BaseActivity) getActivity()).removeSlideMenu();
                    ((BaseActivity) getActivity()).showCarpool();
                }
            }
        });


        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mypref.getHOUSEID() == null || mypref.getHOUSEID().equals("0")) {
                    Toast.makeText(getActivity(), "Please add a Residence", Toast.LENGTH_LONG).show();
                } else {
                    ((BaseActivity) getActivity()).removeSlideMenu();
                    ((BaseActivity) getActivity()).showContactList();
                }
            }
        });

        // Unlike the entries above, the profile opens without a residence check.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).removeSlideMenu();
                ((BaseActivity) getActivity()).showProfile();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only happens after the user confirms; "No" passes a null listener, which
                // just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Log Out")
                        .setMessage("Are you sure you want to Log Out from Quasatia?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored preferences are cleared before SignIn starts, so the
                                // sign-in screen sees no saved session. Finishing the current
                                // activity takes it off the back stack, so Back does not return to
                                // the menu.
                                new MyPreferences(getActivity()).ClearPreferences();
                                startActivity(new Intent(getActivity(), SignIn.class));
                                getActivity().finish();
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();

            }
        });

        return myFragmentView;
    }

    @Override
    public void onResume() {

        // Recomputes the badge on every resume, so it matches the stored count even if no handler
        // message was posted in the meantime.
        if (new MyPreferences(getActivity()).getUNREAD_COUNT_OTO() > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(new MyPreferences(getActivity()).getUNREAD_COUNT_OTO() + "");
        } else {
            count.setVisibility(View.GONE);
        }
        // Publishes the current activity while this fragment is visible; onPause clears it under
        // the same lock, so the two writes never interleave with each other.
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
            GCMIntentService.currentActivity = getActivity();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
            GCMIntentService.currentActivity = null;
        }
        super.onPause();

    }


    HttpResponse response;

    /**
     * One shared form body for both post methods. Each method encodes whatever the list holds at
     * the moment it is called, so the list must be filled before the call.
     */
    List<NameValuePair> parameters = new ArrayList<>();
    String responseText = new String();


    String userIMEI, userParseID, userDevId, userManuf, userModel;
    /**
     * Creates a new DefaultHttpClient on every call and POSTs the parameters form-url-encoded to
     * BASE_URL + GET_AREA_POSTS. The call blocks, so it must run off the UI thread. It returns
     * null when a ClientProtocolException or an IOException is thrown; a non-null response may
     * still carry any HTTP status.
     */
    public HttpResponse postGetTopic() {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_AREA_POSTS);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return response;
    }

    /**
     * Same request flow as postGetTopic, but to BASE_URL + GET_MY_AREA_POSTS; null is returned
     * under the same exceptions.
     */
    public HttpResponse postGetMyTopic() {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_MY_AREA_POSTS);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return response;
    }

    private class GetAreaTopics extends AsyncTask<Void, Void, Void> {
        ProgressDialog progDailog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = ProgressDialog.show(getActivity(), "Fetching Posts", "Fetching Neighborhood Posts", true);
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");

            MyPreferences myf = new MyPreferences(getActivity());
            userIMEI = myf.getIMEI();
            userParseID = myf.getGCMID();
            userDevId = myf.getDEVICE_ID();
            userManuf = myf.getMANUFACTURE();
            userModel = myf.getMODEL();

            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("area", myf.getAREA()));
            parameters.add(new BasicNameValuePair("city", myf.getCITY()));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = postGetTopic();
            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            } else {
                try {
                    responseText = EntityUtils.toString(response.getEntity());

                } catch (ParseException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            progDailog.dismiss();
            Log.e("LOGGER", "APP SEARCH ---  " + responseText);

            if (MyJsonParser.parsepmitTopics(responseText) == 1) {
                ((BaseActivity) getActivity()).showPMITTopics();
            } else {
                Toast.makeText(getActivity(), "No Topics Available to Chat. Create a Topic...", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class GetMyAreaTopics extends AsyncTask<Void, Void, Void> {
        ProgressDialog progDailog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = ProgressDialog.show(getActivity(), "Fetching Posts", "Fetching Your Posts", true);
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");
            MyPreferences myf = new MyPreferences(getActivity());
            userIMEI = myf.getIMEI();
            userParseID = myf.getGCMID();
            userDevId = myf.getDEVICE_ID();
            userManuf = myf.getMANUFACTURE();
            userModel = myf.getMODEL();

            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... params) {
            response = postGetMyTopic();
            if (response == null) {
                Log.e("LOGGER", "response is Null!!!");
            } else {
                try {
                    responseText = EntityUtils.toString(response.getEntity());

                } catch (ParseException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            progDailog.dismiss();
            Log.e("LOGGER", "APP SEARCH ---  " + responseText);

            if (MyJsonParser.parsepmitTopics(responseText) == 1) {
                ((BaseActivity) getActivity()).showMyPMITTopics();
            } else {
                Toast.makeText(getActivity(), "No Topics Available to Chat. Ask questions in " +
                        "I Need Help With", Toast.LENGTH_LONG).show();
            }
        }
    }
}
