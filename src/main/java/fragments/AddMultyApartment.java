/*
 * Shows a form for registering a flat in the building currently selected on the map, prefilled
 * from the entry of Data.propertyLocation at index Data.SelectedInfoWindow. Tapping Villa or
 * Apartment sets the sub-category, and the owner-type spinner sets userType; for an owner it also
 * copies the name and phone from stored preferences. Submit checks the country, city and flat
 * number, then runs AddMyApartment. Its onPreExecute builds the shared parameter list on the UI
 * thread, doInBackground posts that list through postDataMyHouse, and onPostExecute reads the
 * reply and returns to the dashboard on success. The spinner listener writes fields that the
 * submit handler and the task read later, so the spinner choice must be made before submitting.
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

public class AddMultyApartment extends Fragment {
    TextView tvvilla, tvapartment,tvBuildingName;
    TextView tvfrom, tvto;
    Button btSubmit, btCancel;
    EditText etDoorNo,etName,etPhone, etFlatNum,etBlock, etStreet, etArea, etCity,etState, etZip, etCountry, etBuildingName, etComment;
    LinearLayout lladdhouse, llname, llphone;
    List<Address> addresses;
    Calendar myCalendar;
    Spinner typeowner;
    ArrayAdapter<String> adapt, adaptertype,adapter,adapterownertype;
    String sub, from, to, street, zip, city, state, flat,area, country,building, cat,type, postal = "";
    String lat = "", file = "", lng = "",distric="", userType = "",countrycode,statecode,citycode ,check_type,landLordName,phoneNo;
    /**
     * The first entry is a prompt rather than a real type. The spinner starts on it, and choosing
     * it leaves userType unchanged.
     */
    String[] onwertypelist = {"Select Type", "Owner", "Tenant", "Paying Guest"};
    String[] typelist = {"PG", "Apartment", "Commercial"};
    String userIMEI,userManuf,userModel,userParseID,userDevId,name,phone;
    MyPreferences my;
    RatingBar ratingProp, ratingLand, aptrating;
    TextView tvThumbUp, tvThumbDown;
    int thumbs = 0;
    boolean tenantSelected = false,properyType = false;
    String searchedAddress = "",addressSelected = "",dropAddress = "", filterAddress = "";
    double droplat = 0.0, droplng = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.add_apt_new_frag, container, false);
        tvvilla = (TextView) myFragmentView.findViewById(R.id.tvvilla);
        tvapartment = (TextView) myFragmentView.findViewById(R.id.tvapartment);
        tvBuildingName = (TextView) myFragmentView.findViewById(R.id.tvBuildingName);

        btSubmit = (Button) myFragmentView.findViewById(R.id.btSubmit);

        etName = (EditText) myFragmentView.findViewById(R.id.etName);
        etPhone = (EditText) myFragmentView.findViewById(R.id.etPhone);
        etFlatNum = (EditText) myFragmentView.findViewById(R.id.etFlatNum);
        // etBlock is bound to the view whose id is etBuildingName, and its text is posted as
        // blockName.
        etBlock = (EditText) myFragmentView.findViewById(R.id.etBuildingName);

        my = new MyPreferences(getActivity());
        etStreet = (EditText) myFragmentView.findViewById(R.id.etStreet);
        etZip = (EditText) myFragmentView.findViewById(R.id.etZip);
        etArea = (EditText) myFragmentView.findViewById(R.id.etArea);
        etCity = (EditText) myFragmentView.findViewById(R.id.etCity);
        etState = (EditText) myFragmentView.findViewById(R.id.etState);
        etCountry = (EditText) myFragmentView.findViewById(R.id.etCountry);

        // Every lookup indexes Data.propertyLocation with Data.SelectedInfoWindow, so that index
        // must point at an existing entry before this view is created, or get throws.
        tvBuildingName.setText(Data.propertyLocation.get(Data.SelectedInfoWindow).building_name);
        etCity.setText(Data.propertyLocation.get(Data.SelectedInfoWindow).city);
        etStreet.setText(Data.propertyLocation.get(Data.SelectedInfoWindow).street_name);
        etZip.setText(Data.propertyLocation.get(Data.SelectedInfoWindow).zip);
        etArea.setText(Data.propertyLocation.get(Data.SelectedInfoWindow).area);
        etState.setText(Data.propertyLocation.get(Data.SelectedInfoWindow).state);
        etCountry.setText(Data.propertyLocation.get(Data.SelectedInfoWindow).country);


        typeowner = (Spinner) myFragmentView.findViewById(R.id.typeowner);
        adaptertype = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_apartment, typelist);
        adaptertype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adapterownertype = new ArrayAdapter<>(getActivity(), R.layout.spinner_row_apartment, onwertypelist);
        adapterownertype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeowner.setAdapter(adapterownertype);

        // This is the sub_cat value that gets posted if neither Villa nor Apartment is tapped.
        sub = "Apartment";
        tvvilla.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap sets sub and swaps the two backgrounds, so only the tab that was tapped
                // is coloured.
                sub = "Villa";
                tvapartment.setBackgroundColor(Color.WHITE);
                tvvilla.setBackgroundColor(0xff01bbb8);
            }
        });
        tvapartment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sub = "Apartment";
                tvvilla.setBackgroundColor(Color.WHITE);
                tvapartment.setBackgroundColor(0xff01bbb8);
            }
        });



        typeowner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The selected text is compared case-insensitively with the onwertypelist strings.
                // tenantSelected is reset on every selection, so only a Tenant pick leaves it
                // true. Android usually calls this once when the spinner is first laid out, which
                // shows the prompt toast for "Select Type".
                check_type = typeowner.getSelectedItem().toString();
                tenantSelected = false;
                if (check_type.equalsIgnoreCase("Select Type")) {
                    Toast.makeText(getActivity(), "Please Select Type", Toast.LENGTH_LONG).show();
                } else if (check_type.equalsIgnoreCase("Owner")) {
                    // For an owner, these stored profile values replace the form's name and phone
                    // in onPreExecute, but only when they are non-empty.
                    phoneNo = my.getPHONE();
                    landLordName = my.getUSERNAME();
                    userType = "O";
                } else if (check_type.equalsIgnoreCase("Tenant")) {
                    userType = "T";
                    // For a tenant, the submit handler copies the name and phone from the form
                    // instead.
                    tenantSelected = true;
                }
                else if (check_type.equalsIgnoreCase("Paying Guest")) {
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
                // tenantSelected is cleared once it is used. A later submit then keeps these values
                // unless Tenant is picked again.
                if(tenantSelected)
                {landLordName = etName.getText().toString();
                    phoneNo = etPhone.getText().toString();
                    userType = "T";
                    tenantSelected = false;}


                // The address is joined as "street, area, city, state, country". With an empty
                // area and the other parts "Main Rd", "Pune", "MH" and "India", the result is
                // "Main Rd, , Pune, MH, India".
                addressSelected = etStreet.getText().toString() + ", " + etArea.getText().toString() + ", " + etCity.getText().toString() +
                        ", " + etState.getText().toString() + ", " + etCountry.getText().toString();

                // Only the country, city and flat number are required. TextUtils.isEmpty rejects
                // only zero-length text, so a field holding just spaces still passes.
                if (!TextUtils.isEmpty(etCountry.getText().toString()) && !TextUtils.isEmpty(etCity.getText().toString())
                        && !TextUtils.isEmpty(etFlatNum.getText().toString())) {
                    // Each tap starts a new task, and all of those tasks share the fragment's
                    // parameters list and result fields.
                    new AddMyApartment().execute();
                } else {
                    Toast.makeText(getActivity(), "Please Enter All Fields...", Toast.LENGTH_LONG).show();
                }
            }
        });
        return myFragmentView;
    }
    //*****Add my Apartment********//
    HttpResponse response;
    /**
     * The request list and the result fields are shared between the task's phases. onPreExecute
     * fills parameters, and the later phases read response and responseText.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    String responseText = new String();
    /**
     * Resolved in onPreExecute from the form, the fallbacks and, for an owner, the stored profile.
     */
    String lphone = "" ,lname= "";
    private class AddMyApartment extends AsyncTask<Void, Void, Void> {

        /**
         * Shown as an indeterminate dialog in onPreExecute and dismissed first thing in
         * onPostExecute.
         */
        ProgressDialog progDailog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = ProgressDialog.show(getActivity(), "ADD MY APARTMENT", "Adding my apartment...", true);

            // Empties the shared list so pairs from an earlier submit are not posted again. This
            // must happen before the add calls below.
            parameters.removeAll(parameters);

            MyPreferences myf = new MyPreferences(getActivity());
            userIMEI = myf.getIMEI();
            userParseID = myf.getGCMID();
            userDevId = myf.getDEVICE_ID();
            userManuf = myf.getMANUFACTURE();
            userModel = myf.getMODEL();

            // An empty phone becomes the literal 9999999999 and an empty name becomes "NA". For
            // userType "O", non-empty stored values then replace both. For example, an owner whose
            // stored phone is set and whose phone field is empty gets the stored phone.
            if(TextUtils.isEmpty(etPhone.getText().toString())){
                lphone = "9999999999";
            }else{
                lphone = etPhone.getText().toString();
            }
            if(TextUtils.isEmpty(etName.getText().toString())){
                lname = "NA";
            }else{
                lname = etName.getText().toString();
            }
            if (userType.equals("O") && !TextUtils.isEmpty(phoneNo))
                lphone = phoneNo;
            if (userType.equals("O") && !TextUtils.isEmpty(landLordName))
                lname = landLordName;

            // The "" + prefix turns non-string values into strings. houseId is the apartment_id of
            // the selected building, and the pairs go into the form body in this order.
            parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
            parameters.add(new BasicNameValuePair("houseId", "" + Data.propertyLocation.get(Data.SelectedInfoWindow).apartment_id));
            parameters.add(new BasicNameValuePair("ownerName", "" + lname));
            parameters.add(new BasicNameValuePair("houseMobNo", "" + lphone));
            parameters.add(new BasicNameValuePair("doorNo", "" +  etFlatNum.getText().toString()));
            parameters.add(new BasicNameValuePair("blockName", "" +  etBlock.getText().toString()));
            // This is still "" if the spinner has only ever shown "Select Type".
            parameters.add(new BasicNameValuePair("userType", userType));
            parameters.add(new BasicNameValuePair("sub_cat", sub));
            parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
            parameters.add(new BasicNameValuePair("userParseID", userParseID));
            parameters.add(new BasicNameValuePair("userDevId", userDevId));
            parameters.add(new BasicNameValuePair("userManuf", userManuf));
            parameters.add(new BasicNameValuePair("userModel", userModel));
            parameters.add(new BasicNameValuePair("userOS", "and"));


            Log.e("LOGGER", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + Data.propertyLocation.get(Data.SelectedInfoWindow).apartment_id + " - " + etName.getText().toString()+" - "+ etName.getText().toString() + userIMEI + " - "
                    + userModel + " - " + userType);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and only does the network call and the body read. If reading
            // the body throws, the exception is printed and responseText keeps whatever it held
            // before.
            response = postDataMyHouse();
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
            // The dialog is dismissed first, on both success and failure. If response is null, the
            // not-added message is shown.
            progDailog.dismiss();
            // If the fragment was detached while the request ran, getActivity() is null and no
            // toast or navigation is attempted.
            if (getActivity() == null) return;
            if (response != null) {
                Log.e("LOGGER", "apartmengt add test= " + responseText);
                // A result of 1 from parseSignIn counts as success, and any other value shows the
                // not-added message.
                if (MyJsonParser.parseSignIn(responseText, getActivity()) == 1)
                {
                    //Update Apartment name
                    Toast.makeText(getActivity(), "Apartment/Villa was added successfully", Toast.LENGTH_LONG).show();
                    // The static handler may be unset, so it is checked first. dispatchMessage
                    // runs its handleMessage right away on this UI thread. The host activity must
                    // be a BaseActivity for the cast on the next line to work.
                    if(BaseActivity.setaptnameHandler!=null)
                    BaseActivity.setaptnameHandler.dispatchMessage(new Message());
                    ((BaseActivity) getActivity()).showDashBoadr();
                }
                else {
                    Toast.makeText(getActivity(),
                            "Apartment/Villa was not added. Please Try Again Later...", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(),
                        "Apartment/Villa was not added. Please Try Again Later...", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds a new DefaultHttpClient on each call and posts the shared parameters, URL-encoded, to
     * Data.BASE_URL + Data.ADD_OWNER. It performs network I/O, so it is called only from
     * doInBackground. Any HTTP status comes back as a response. Only a ClientProtocolException or
     * IOException yields null, and that includes the UnsupportedEncodingException the entity
     * constructor can throw.
     */
    public HttpResponse postDataMyHouse() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ADD_OWNER);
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
