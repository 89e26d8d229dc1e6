/*
 * Shows a form for adding a home, prefilled from the shared Data.addAptDetails record, where the
 * user picks Villa or Apartment and an occupant type, then sends the result to the server. On
 * submit the click handler checks that country, city and flat number are filled, then starts an
 * AddMyApartment task. The task runs in three stages: it builds the form parameters on the UI
 * thread, posts them through postDataMyHouse on a background thread, and reports the server's
 * answer back on the UI thread. The parameters, response and responseText fields are shared by the
 * fragment and the task, and each stage depends on what the one before it left in them. On success
 * the task notifies BaseActivity's handler and switches to the dashboard.
 */
package fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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

public class MultiDirectaAddApt extends Fragment {
    EditText etCountry, etState, etZip, etStreet, etName, etCity, etPhone, etFlatNum, etBuildingName, etArea, etBlock;
    EditText etComment, etDoorNo;
    TextView tvvilla, tvapartment, tvBuildingName;
    Button btSubmit, btCancel;
    /**
     * The first entry is a placeholder. The spinner listener matches these strings by text, so
     * renaming an entry changes which userType gets set.
     */
    String[] onwertypelist = {"Select Type", "Owner", "Tenant", "Paying Guest"};
    String[] typelist = {"PG", "Apartment", "Commercial"};
    String country, state, zip, street, area;
    String name, phone, type, cat;
    Spinner typeowner;
    ArrayAdapter<String> adaptertype;
    ArrayAdapter<String> adapter, adapt, adapterownertype;
    String sub;
    RatingBar ratingProp, ratingLand, aptrating;
    MyPreferences my;
    Calendar myCalendar;
    String check_type, phoneNo;
    String landLordName;
    TextView tvfrom, tvto, tvThumbUp, tvThumbDown;
    String postal = "", lat = "", file = "";
    List<Address> addresses;
    String lng = "", distric = "";
    String building, city, flat;
    String countrycode, statecode, citycode;
    /**
     * Starts as "" rather than null because onPreExecute calls userType.equals. If the spinner
     * never leaves "Select Type", an empty userType is sent.
     */
    String userType = "";
    int thumbs = 0;
    /**
     * tenantSelected is set by the spinner listener and cleared by the submit handler once it has
     * copied the typed name and phone.
     */
    boolean tenantSelected = false, properyType = false;
    String searchedAddress = "", addressSelected = "", dropAddress = "", filterAddress = "";
    double droplat = 0.0, droplng = 0.0;
    String userIMEI, userParseID, userDevId, userManuf, userModel;
    /**
     * A single list is reused across submissions. onPreExecute empties and refills it on the UI
     * thread, and postDataMyHouse encodes it on the background thread.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    /**
     * response and responseText are written in doInBackground and read in onPostExecute, so they
     * carry the result from one thread to the other.
     */
    HttpResponse response;
    String responseText = new String();
    LinearLayout lladdhouse, llphone, llname;
    String lphone = "", lname = "";
    String from,to;

    public MultiDirectaAddApt() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.add_apt_new_frag, container, false);


        tvvilla = (TextView) myFragmentView.findViewById(R.id.tvvilla);
        tvapartment = (TextView) myFragmentView.findViewById(R.id.tvapartment);
        tvBuildingName = (TextView) myFragmentView.findViewById(R.id.tvBuildingName);
        btSubmit = (Button) myFragmentView.findViewById(R.id.btSubmit);
        etName = (EditText) myFragmentView.findViewById(R.id.etName);
        etPhone = (EditText) myFragmentView.findViewById(R.id.etPhone);
        etFlatNum = (EditText) myFragmentView.findViewById(R.id.etFlatNum);
        // This field is bound to the view with id etBuildingName, and its text is sent as
        // blockName.
        etBlock = (EditText) myFragmentView.findViewById(R.id.etBuildingName);

        my = new MyPreferences(getActivity());

        // flat details
        etStreet = (EditText) myFragmentView.findViewById(R.id.etStreet);
        etZip = (EditText) myFragmentView.findViewById(R.id.etZip);
        etArea = (EditText) myFragmentView.findViewById(R.id.etArea);
        etCity = (EditText) myFragmentView.findViewById(R.id.etCity);
        etState = (EditText) myFragmentView.findViewById(R.id.etState);
        etCountry = (EditText) myFragmentView.findViewById(R.id.etCountry);
        // Each field is prefilled from Data.addAptDetails, which must be non-null before the view
        // is created, or these dereferences throw NullPointerException.
        tvBuildingName.setText(Data.addAptDetails.building_name);
        etCity.setText(Data.addAptDetails.city);
        etStreet.setText(Data.addAptDetails.street_name);
        etZip.setText(Data.addAptDetails.zip);
        etArea.setText(Data.addAptDetails.area);
        etState.setText(Data.addAptDetails.state);
        etCountry.setText(Data.addAptDetails.country);

        typeowner = (Spinner) myFragmentView.findViewById(R.id.typeowner);

        adaptertype = new ArrayAdapter<String>(getActivity(), R.layout
                .spinner_row_apartment, typelist);
        adaptertype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adapterownertype = new ArrayAdapter<String>(getActivity(), R.layout
                .spinner_row_apartment, onwertypelist);
        adapterownertype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Only the occupant-type adapter is attached to the spinner.
        typeowner.setAdapter(adapterownertype);

        // The default sub-category is Apartment, but no highlight is applied here, so neither
        // label is coloured until one is tapped.
        sub = "Apartment";

        // Each label sets sub and swaps the highlight, so exactly one option is coloured after the
        // first tap.
        tvvilla.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sub = "Villa";
                tvapartment.setBackgroundColor(Color.WHITE);
                tvvilla.setBackgroundColor(Color.parseColor("#01BBB8"));

            }
        });
        tvapartment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sub = "Apartment";
                tvvilla.setBackgroundColor(Color.WHITE);
                tvapartment.setBackgroundColor(Color.parseColor("#01BBB8"));

            }
        });

        typeowner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // An Android Spinner usually reports its initial selection as well, so the "Select
                // Type" toast can appear as soon as the form opens. tenantSelected is reset on
                // every change so that a tenant choice does not linger.
                check_type = typeowner.getSelectedItem().toString();
                tenantSelected = false;

                if (check_type.equalsIgnoreCase("Select Type")) {
                    Toast.makeText(getActivity(), "Please Select Type", Toast.LENGTH_LONG).show();

                } else if (check_type.equalsIgnoreCase("Owner")) {
                    // Owners use the name and phone stored in preferences. onPreExecute later
                    // gives these values priority over the typed fields when they are non-empty.
                    phoneNo = my.getPHONE();
                    landLordName = my.getUSERNAME();
                    userType = "O";
                } else if (check_type.equalsIgnoreCase("Tenant")) {
                    // For tenants only the flag is set here. Their name and phone are read from
                    // the text fields at submit time.
                    userType = "T";
                    tenantSelected = true;
                } else if (check_type.equalsIgnoreCase("Paying Guest")) {
                    userType = "PG";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        btSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This copies the typed values once per submit. For userType "T", onPreExecute
                // reads the text fields directly, so the override that uses phoneNo and
                // landLordName applies only to owners.
                if (tenantSelected) {
                    landLordName = etName.getText().toString();
                    phoneNo = etPhone.getText().toString();
                    userType = "T";
                    tenantSelected = false;
                }
                addressSelected = etStreet.getText().toString() + ", "
                        + etArea.getText().toString() + ", " + etCity.getText().toString() + ", " +
                        etState.getText().toString() + ", "
                        + etCountry.getText().toString();

                // Only country, city and flat number are required; street, zip, area, state, name
                // and phone may be empty.
                if (TextUtils.isEmpty(etCountry.getText().toString()) ||
                        TextUtils.isEmpty(etCity.getText().toString()) ||
                        TextUtils.isEmpty(etFlatNum.getText().toString())) {
                    Toast.makeText(getActivity(), "Please Enter All Fields...", Toast.LENGTH_LONG)
                            .show();
                    return;
                } else {
                    // A new task is created on every tap because an AsyncTask instance can run
                    // only once.
                    new AddMyApartment().execute();
                }

            }
        });

        return myFragmentView;
    }

    /**
     * Posts the shared parameters as a URL-encoded form to Data.BASE_URL + Data.ADD_OWNER. It
     * performs network I/O, so it is called only from doInBackground. It returns null if the
     * request throws ClientProtocolException or IOException, and callers treat null as failure.
     */
    public HttpResponse postDataMyHouse() {

        HttpResponse response = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADD_OWNER);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }

        return response;
    }

    private class AddMyApartment extends AsyncTask<Void, Void, Void> {
        ProgressDialog progDailog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The indeterminate dialog blocks the form until onPostExecute dismisses it.
            progDailog = ProgressDialog.show(MultiDirectaAddApt.this.getActivity(), "ADD MY " +
                    "APARTMENT", "Adding my apartment...", true);
            // Emptying the list first keeps repeated submissions from sending duplicate pairs.
            parameters.removeAll(parameters);

            MyPreferences myf = new MyPreferences(MultiDirectaAddApt.this.getActivity());
            userIMEI = myf.getIMEI();
            userParseID = myf.getGCMID();
            userDevId = myf.getDEVICE_ID();
            userManuf = myf.getMANUFACTURE();
            userModel = myf.getMODEL();

            // Empty fields fall back to a fixed phone string and "NA". For example, with an empty
            // phone field and the user type Tenant, the fixed phone string is sent.
            if (TextUtils.isEmpty(etPhone.getText().toString()))
                lphone = "9999999999";
            else
                lphone = etPhone.getText().toString();

            if (TextUtils.isEmpty(etName.getText().toString()))
                lname = "NA";
            else
                lname = etName.getText().toString();
            // This runs after the defaults so that an owner's stored phone and name replace them.
            // For example, an owner with a stored phone and an empty phone field sends the stored
            // number.
            if (userType.equals("O") && !TextUtils.isEmpty(phoneNo))
                lphone = phoneNo;
            if (userType.equals("O") && !TextUtils.isEmpty(landLordName))
                lname = landLordName;

            // Concatenating with "" turns a null value into the text "null". The userType, sub and
            // device values on the lines below are passed without this prefix.
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences
                    (MultiDirectaAddApt.this.getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("houseId", "" + Data.addAptDetails.id));
            parameters.add(new BasicNameValuePair("ownerName", "" + lname));
            parameters.add(new BasicNameValuePair("houseMobNo", "" + lphone.toString()));
            parameters.add(new BasicNameValuePair("doorNo", "" + etFlatNum.getText().toString()));
            parameters.add(new BasicNameValuePair("blockName", "" + etBlock.getText().toString
                    ()));
            parameters.add(new BasicNameValuePair("userType", userType));
            parameters.add(new BasicNameValuePair("sub_cat", sub));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));

            Log.e("LOGGER", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
                    + Data.addAptDetails.id + " - " + etName.getText().toString() + " - "
                    + etName.getText().toString()
                    + userIMEI + " - " + userModel + " - " + userType);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the background thread, and its result is stored in the shared field for
            // onPostExecute.
            response = postDataMyHouse();

            // On a null response responseText is left unchanged, and onPostExecute then shows the
            // not-added toast.
            if (response == null)
                Log.e("LOGGER", "response is Null!!!");
            else

                try {
                    // If reading the body throws, responseText keeps whatever text it held from an
                    // earlier run.
                    responseText = EntityUtils.toString(response.getEntity());
                } catch (ParseException e) {
                    // The exception is only printed, and responseText keeps its earlier value.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The dialog is dismissed first so that it closes even when the fragment has detached.
            progDailog.dismiss();
            // Once the fragment is detached getActivity() returns null, and the toasts and the
            // BaseActivity cast below would fail.
            if (MultiDirectaAddApt.this.getActivity() == null) return;
            if (response!=null) {
                Log.e("LOGGER", "apartmengt add test= " + responseText);
                // Only a parser result of 1 counts as success; any other value shows the failure
                // toast.
                if (MyJsonParser.parseSignIn(responseText, MultiDirectaAddApt.this.getActivity()) == 1) {
                    Toast.makeText(MultiDirectaAddApt.this.getActivity(), "Apartment/Villa was " +
                            "added successfully", Toast
                            .LENGTH_LONG).show();
                    // dispatchMessage runs the handler's handleMessage synchronously on this
                    // thread rather than queueing the message.
                    if (BaseActivity.setaptnameHandler != null) {
                        BaseActivity.setaptnameHandler.dispatchMessage(new Message());
                    }
                    ((BaseActivity) MultiDirectaAddApt.this.getActivity()).showDashBoadr();
                } else
                    Toast.makeText(MultiDirectaAddApt.this.getActivity(), "Apartment/Villa was " +
                            "not added. Please Try Again Later...", Toast
                            .LENGTH_LONG).show();
            } else
                Toast.makeText(MultiDirectaAddApt.this.getActivity(), "Apartment/Villa was " +
                        "not added. Please Try Again Later...", Toast.LENGTH_LONG).show();
        }
    }
}
