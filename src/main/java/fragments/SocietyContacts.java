/*
 * Fetches the house's contact list from the server each time the fragment resumes and shows it as
 * a list in which tapping a row opens a private chat. onResume starts a fresh ContactListAsync.
 * Its onPreExecute fills the shared parameters list and shows the progress bar on the UI thread.
 * doInBackground calls postGetContacts and stores the body in responseText, and onPostExecute
 * parses that text and binds Data.Contacts to the list. onPause cancels the running task, and the
 * adapter reads each row straight from the static Data.Contacts list.
 */
package fragments;

import android.content.Context;
import android.database.Cursor;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import database.DBOperationOTO;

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

import utils.ContactData;
import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class SocietyContacts extends Fragment {
    View myFragmentView;
    HttpResponse response;
    List<NameValuePair> parameters = new ArrayList<>();
    String responseText = new String();
    private ProgressBar bar;

    Cursor cur1;

    ListView listViewcategory;
    OTONameListAdapter adapter;

    DBOperationOTO dbOperationOTO;
    ContactListAsync asynctask;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.society_contacts, container, false);

        Log.e("LOGGER", "test------------------------------------");


        listViewcategory = (ListView) myFragmentView.findViewById(R.id.listViewcategory);
        // With ALWAYS_SCROLL, the list jumps to its last row whenever its data changes.
        listViewcategory.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);


        bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);

        return myFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task is built on each resume because an AsyncTask instance can be executed only
        // once.
        asynctask = new ContactListAsync();
        asynctask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // asynctask is set in onResume, which always runs before onPause, so it is never null
        // here. Once a task is cancelled, AsyncTask skips onPostExecute, so a paused fragment does
        // not bind the list.
        asynctask.cancel(true);

    }

    /**
     * Blocking POST of the parameters form to BASE_URL + GET_CONTACTS with a new client on each
     * call; it returns null if a ClientProtocolException or IOException is thrown.
     */
    public HttpResponse postGetContacts() {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_CONTACTS);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return response;
    }

    private class ContactListAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared list first; otherwise each resume would append another 8 pairs,
            // and a second run would send 16.
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");
            bar.setVisibility(View.VISIBLE);
            // The "" + prefix turns the value into a string, and a null becomes the text "null".
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("houseId", "" + new MyPreferences(getActivity()).getHOUSEID()));
            parameters.add(new BasicNameValuePair("userIMEI", new MyPreferences(getActivity()).getIMEI()));
            parameters.add(new BasicNameValuePair("userParseID", new MyPreferences(getActivity()).getGCMID()));
            parameters.add(new BasicNameValuePair("userDevId", new MyPreferences(getActivity()).getDEVICE_ID()));
            parameters.add(new BasicNameValuePair("userManuf", new MyPreferences(getActivity()).getMANUFACTURE()));
            parameters.add(new BasicNameValuePair("userModel", new MyPreferences(getActivity()).getMODEL()));
            parameters.add(new BasicNameValuePair("userOS", "and"));

        }

        @Override
        protected Void doInBackground(Void... params) {
            // If the response is null or reading its body fails, responseText keeps its previous
            // value, which is empty on the first run.
            response = postGetContacts();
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
            Log.e("LOGGER", "my message data  for sync---  " + responseText);
            // Rows are bound only when the parser returns 1; on any other result the existing
            // adapter stays in place. The progress bar is hidden in both cases.
            if (MyJsonParser.parseContacts(responseText) == 1) {
                adapter = new OTONameListAdapter(getActivity(), Data.Contacts);
                listViewcategory.setAdapter(adapter);
            }

            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are built from Data.Contacts by position, so that list must match the one passed to the
     * constructor.
     */
    public class OTONameListAdapter extends ArrayAdapter<ContactData> {
        private final Context context;
        TextView tvName, clik, tvTime, tvDetail;
        TextView delete;

        public OTONameListAdapter(Context context, ArrayList<ContactData> cons) {
            super(context, R.layout.oto_msg_list_row, cons);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated on every call, so nothing from a previous row carries
            // over.
            View rowView = inflater.inflate(R.layout.oto_msg_list_row, parent, false);

            tvName = (TextView) rowView.findViewById(R.id.tvNameFlat);
            clik = (TextView) rowView.findViewById(R.id.clik);
            clik.setVisibility(View.GONE);
            tvTime = (TextView) rowView.findViewById(R.id.time);
            tvTime.setVisibility(View.GONE);
            tvDetail = (TextView) rowView.findViewById(R.id.details);

            String flat;

            // Builds the suffix after the name. For example, block "A" and door "12" give " (A -
            // 12)", block "A" with an empty door gives " (A)", and an empty block with door "12"
            // gives " (12)".
            if (!TextUtils.isEmpty(Data.Contacts.get(position).block_name)) {
                if (!TextUtils.isEmpty(Data.Contacts.get(position).door_no)) {
                    flat = " (" + Data.Contacts.get(position).block_name + " - " + Data.Contacts.get(position).door_no + ")";
                } else {
                    flat = " (" + Data.Contacts.get(position).block_name + ")";
                }

            } else {
                flat = " (" + Data.Contacts.get(position).door_no + ")";
            }


            tvName.setText(Data.Contacts.get(position).name);
            tvDetail.setText(flat);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected position and a notice value are stored before the activity
                    // opens the chat window and sets its title from the same contact.
                    Data.carpoolPosition = position;
                    new MyPreferences(getActivity()).setNoticeRecieved("9");
                    ((BaseActivity) getActivity()).showOTO_ChatWindow();
                    ((BaseActivity) getActivity()).showChatTitle("Private Chat With " + Data.Contacts.get(position).name);
                }
            });


            return rowView;
        }

    }
}
