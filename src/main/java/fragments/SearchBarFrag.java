/*
 * Drives the apartment search box. Once the typed text is longer than three characters, each
 * change cancels any running SearchApartment task and starts a new one. That task posts the text
 * plus device details from MyPreferences to the apartment-search endpoint. A parsed result is
 * signalled to SearchResultFrag through its static handler; otherwise a not-found toast is shown.
 * The static showingResults flag and handlerKeyboard handler are shared with SearchResultFrag,
 * which resets the flag and asks this fragment to hide the keyboard after a pick, and every
 * callback casts getActivity() to BaseActivity.
 */
package fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class SearchBarFrag extends Fragment {
    AutoCompleteTextView atv;
    /**
     * The single in-flight search task, kept so that a newer keystroke can cancel it before
     * starting another.
     */
    SearchApartment addressSearcher = null;
    String searchedAddress = "";
    String addressSelected = "";
    String dropAddress = "";
    /**
     * Shared form body: it is refilled on the UI thread in onPreExecute and read on the worker
     * thread by postDataApartmentSearch, so each task rebuilds it before use.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    HttpResponse response;
    String responseText = new String();
    String userIMEI;
    String userParseID;
    String userDevId;
    String userManuf;
    String userModel;
    /**
     * Static so SearchResultFrag can send it an empty message to close the keyboard; it is null
     * until onCreateView runs.
     */
    public static Handler handlerKeyboard;
    /**
     * True while the result panel is shown, so the hint-to-results switch happens once per search
     * session; cleared here on create and by SearchResultFrag after a result is picked.
     */
    public static boolean showingResults = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.search_bar_frag, container, false);
        // Gives initial focus to the lllll view instead of atv, so the focus listener below does
        // not fire merely because the view was built.
        myFragmentView.findViewById(R.id.lllll).requestFocus();
        atv = (AutoCompleteTextView) myFragmentView.findViewById(R.id.atv);
        showingResults = false;
        atv.setHint("Enter Apartment or Society Name");
        // Dropdown suggestions appear from three characters, while the network search below only
        // starts at four.
        atv.setThreshold(3);
        atv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ((BaseActivity) getActivity()).removef();
                    ((BaseActivity) getActivity()).showAptSearchHint();
                }

            }
        });
        atv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchedAddress = s.toString();
                // Example: "Gre" (length 3) triggers nothing; "Gree" (length 4) starts a search,
                // and each later keystroke starts another.
                if (searchedAddress.length() > 3) {
                    // cancel(true) interrupts the older task, and a cancelled AsyncTask never
                    // reaches onPostExecute, so a stale reply cannot overwrite a newer one.
                    if (addressSearcher != null) addressSearcher.cancel(true);
                    addressSearcher = new SearchApartment();
                    addressSearcher.execute();

                    // Only the first qualifying keystroke swaps the hint for the results panel;
                    // later ones just refresh the data.
                    if (showingResults == false) {
                        showingResults = true;
                        ((BaseActivity) getActivity()).removeAptSearchHint();
                        ((BaseActivity) getActivity()).showSearchResult();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                atv.dismissDropDown();
                // pos is used as an index into Data.aptSearchData, so the dropdown must list items
                // in that same order; lat and lng are strings, and a non-numeric one makes
                // parseDouble throw.
                Log.e("LOGGER", "SearchBarFrag mapinfo= " + ((BaseActivity) getActivity()).mapinfo);
                ((BaseActivity) getActivity()).centerMapOnLocation(Double.parseDouble(Data.aptSearchData.get(pos).lat), Double.parseDouble(Data.aptSearchData.get(pos).lng));
                ((BaseActivity) getActivity()).addInfoWindows();
            }
        });
        Log.e("LOGGER", "SHOWING SEARCH BAR");

        // Created on the UI thread, so handleMessage runs there and can touch the keyboard
        // whatever thread sends the message.
        handlerKeyboard = new Handler() {
            public void handleMessage(Message msg) {
                if (atv != null) hideKeyBoardNow(atv);
            }
        };
        return myFragmentView;
    }

    /**
     * Does nothing once the fragment is detached, since there is then no activity to get the input
     * service from.
     */
    private void hideKeyBoardNow(AutoCompleteTextView edt) {
        if (getActivity() != null) {
            InputMethodManager inputManager;
            inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edt.getWindowToken(), 0);
        }
    }

    /**
     * Posts the current parameters as a URL-encoded form to Data.BASE_URL plus
     * Data.APARTMENT_SEARCH using a new DefaultHttpClient on each call; if the call throws
     * ClientProtocolException or IOException, the method returns null.
     */
    public HttpResponse postDataApartmentSearch() {
        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.APARTMENT_SEARCH);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);


        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        return response;

    }

    private class SearchApartment extends AsyncTask<Void, Void, Void> {
        ProgressDialog progDailog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the previous search's fields so the form holds exactly the eight pairs added
            // below.
            parameters.removeAll(parameters);
            Log.e("LOGGER", "test background");
            MyPreferences myf = new MyPreferences(getActivity());

            atv.dismissDropDown();

            userIMEI = myf.getIMEI();
            userParseID = myf.getGCMID();
            userDevId = myf.getDEVICE_ID();
            userManuf = myf.getMANUFACTURE();
            userModel = myf.getMODEL();
            // The "" prefix turns whatever type getUSERID returns into a string.
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("houseName", searchedAddress));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset first so that an earlier task's body is never reported for this search.
            responseText = "";
            response = postDataApartmentSearch();
            // If the response is null or reading it fails, responseText stays empty, and
            // onPostExecute shows the not-found toast.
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
            Log.e("LOGGER", "APP SEARCH ---  " + responseText);
            // Only a parser result of 1 refreshes the list, through SearchResultFrag.handler when
            // that fragment has created one; any other value shows the toast, and only while this
            // fragment is still attached.
            if (MyJsonParser.parseAptSearch(responseText) == 1) {
                if (SearchResultFrag.handler != null)
                    SearchResultFrag.handler.sendMessage(new Message());
            } else if (getActivity() != null)
                Toast.makeText(getActivity(), "Your Society not found. Please Add Your Society...", Toast.LENGTH_LONG).show();
        }
    }
}
