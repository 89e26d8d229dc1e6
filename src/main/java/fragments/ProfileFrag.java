/*
 * Shows the user's profile, read from MyPreferences, in a form whose fields start read-only. Three
 * icons each switch one section (personal, contact, apartment) in and out of editing. The personal
 * and contact submits check the required fields and run EditMyProfile; the apartment submit runs
 * EditApartment. Each task fills the shared parameters list on the UI thread in onPreExecute,
 * posts it as a URL-encoded form in doInBackground, and in onPostExecute reads the JSON reply,
 * where type 1 means success: the edited fields are locked again and the new values saved to
 * preferences. The date-of-birth field opens StartDatePicker, which writes the picked date back
 * into this fragment.
 */
package fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyPreferences;

public class ProfileFrag extends Fragment {

	static final int DATE_PICKER_ID = 1111;

	TextView apartmentSubmit;
	/**
	 * year, month and day hold the picker's state, with month 0-based as in Calendar and
	 * DatePicker (January is 0); onCreateView sets them to today and StartDatePicker.onDateSet
	 * overwrites them.
	 */
	private int month;
	private int year;

	private int day;
	EditText etBuildingName, etBlock, etPhone, etMail, gender, etName,
			etDoorNo;
	TextView dob;
	EditText etAddress;
	ImageView editPersonal, editContact, editApartment;
	TextView persionalsubmit, contactsubmit;
	/**
	 * contact, personal and apartment record whether each section is in editing mode and flip on
	 * each press of its icon; editable gates the date-of-birth click, is set and cleared by the
	 * personal toggle, and is cleared after a successful profile update.
	 */
	boolean contact = false, personal = false, editable = false,
			apartment = false;

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Must exist before the fields are filled below; EditApartment's onPostExecute also uses
		// it to save the new block and door number.
		my = new MyPreferences(this.getActivity());

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View myFragmentView = inflater.inflate(R.layout.profile_frag, container, false);
		etBuildingName = (EditText) myFragmentView.findViewById(R.id.tvBuildingName);
		etBlock = (EditText) myFragmentView.findViewById(R.id.etBlock);
		etPhone = (EditText) myFragmentView.findViewById(R.id.etPhone);
		etMail = (EditText) myFragmentView.findViewById(R.id.etMail);
		dob = (TextView) myFragmentView.findViewById(R.id.dob);
		etName = (EditText) myFragmentView.findViewById(R.id.etName);
		etAddress = (EditText) myFragmentView.findViewById(R.id.etAddress);
		gender = (EditText) myFragmentView.findViewById(R.id.gender);

		editPersonal = (ImageView) myFragmentView.findViewById(R.id.editPersonal);
		persionalsubmit = (TextView) myFragmentView.findViewById(R.id.persionalsubmit);
		editContact = (ImageView) myFragmentView.findViewById(R.id.editContact);
		contactsubmit = (TextView) myFragmentView.findViewById(R.id.contactsubmit);
		editApartment = (ImageView) myFragmentView.findViewById(R.id.editApartment);
		apartmentSubmit = (TextView) myFragmentView.findViewById(R.id.apartmentSubmit);
		etDoorNo = (EditText) myFragmentView.findViewById(R.id.etDoorNo);

		// With TYPE_NULL no soft keyboard opens, so these fields start read-only until an edit
		// icon gives them a typing input type.
		gender.setInputType(InputType.TYPE_NULL);
		etName.setInputType(InputType.TYPE_NULL);
		etPhone.setInputType(InputType.TYPE_NULL);
		etMail.setInputType(InputType.TYPE_NULL);
		etBlock.setInputType(InputType.TYPE_NULL);
		etDoorNo.setInputType(InputType.TYPE_NULL);

		// Seeds the picker with today's date, so the first opening of StartDatePicker shows today
		// rather than the stored date of birth.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		etBuildingName.setText(my.getAPARTMENTNAME());
		etBlock.setText(my.getBLOCK_NAME());
		etPhone.setText(my.getPHONE());
		etMail.setText(my.getMAILID());
		dob.setText(my.getDOB());
		etName.setText(my.getUSERNAME());
		etDoorNo.setText(my.getDOOR_NO());
		// Joins four stored values, breaking the line after the city, e.g. "Area, City, \nState,
		// Country".
		etAddress.setText(my.getAREA() + ", " + my.getCITY() + ", \n"
				+ my.getSTATE() + ", " + my.getCOUNTRY());

		// The stored gender is a one-letter code; only M and F get a label, any other value leaves
		// sex as "" and the field empty.
		if (my.getGENDER().equals("M")) {
			sex = "Male";
		} else if (my.getGENDER().equals("F")) {
			sex = "Female";
		}
		gender.setText(sex);

		dob.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only while editable is true, i.e. after the personal edit icon
				// has switched editing on.
				if (editable == true) {
					showStartDateDialog(v);
				}
			}
		});

		editPersonal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A second press undoes the first: the fields go back to TYPE_NULL, the submit
				// hides and the date picker is disabled again.
				if (personal == true) {

					etName.setInputType(InputType.TYPE_NULL);
					gender.setInputType(InputType.TYPE_NULL);
					editable = false;
					persionalsubmit.setVisibility(View.GONE);
					personal = false;

				} else {

					etName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
					gender.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
					editable = true;
					persionalsubmit.setVisibility(View.VISIBLE);
					personal = true;

				}
			}
		});

		editApartment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (apartment == true) {

					etBlock.setInputType(InputType.TYPE_NULL);
					etDoorNo.setInputType(InputType.TYPE_NULL);
					apartmentSubmit.setVisibility(View.GONE);
					apartment = false;

				} else {

					etBlock.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
					etDoorNo
							.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
					apartmentSubmit.setVisibility(View.VISIBLE);
					apartment = true;

				}

			}
		});

		apartmentSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh task on every press, since an AsyncTask instance can be executed only
				// once.
				new EditApartment().execute();
			}
		});

		persionalsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns the shown label back into the code sent and stored; any text other than
				// exactly "Male" or "Female" is sent as typed.
				sexupdate = gender.getText().toString();
				if (sexupdate.equals("Male")) {
					sexupdate = "M";
				} else if (sexupdate.equals("Female")) {
					sexupdate = "F";
				}
				gender.setEnabled(true);

				// All five values are required here even though this section edits only some of
				// them, because EditMyProfile sends the whole profile in one request.
				if (TextUtils.isEmpty(etName.getText().toString())
						|| TextUtils.isEmpty(etPhone.getText().toString())
						|| TextUtils.isEmpty(etMail.getText().toString())
						|| TextUtils.isEmpty(dob.getText().toString())
						|| TextUtils.isEmpty(gender.getText().toString())) {

					Toast.makeText(getActivity(),
							"Please enter all details...", Toast.LENGTH_LONG)
							.show();

				} else {
					new EditMyProfile().execute();
				}
			}
		});

		editContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (contact == true) {

					etMail.setInputType(InputType.TYPE_NULL);
					etPhone.setInputType(InputType.TYPE_NULL);
					contactsubmit.setVisibility(View.GONE);
					contact = false;

				} else {

					// TYPE_CLASS_PHONE gives the phone field a dial-pad keyboard.
					etMail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					etPhone
							.setInputType(InputType.TYPE_CLASS_PHONE);
					contactsubmit.setVisibility(View.VISIBLE);
					contact = true;

				}

			}
		});

		contactsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same label-to-code mapping as the personal submit, because the contact submit
				// sends the full profile, gender included.
				sexupdate = gender.getText().toString();
				if (sexupdate.equals("Male")) {
					sexupdate = "M";
				} else if (sexupdate.equals("Female")) {
					sexupdate = "F";
				}

				if (TextUtils.isEmpty(etName.getText().toString())
						|| TextUtils.isEmpty(etPhone.getText().toString())
						|| TextUtils.isEmpty(etMail.getText().toString())
						|| TextUtils.isEmpty(dob.getText().toString())
						|| TextUtils.isEmpty(gender.getText().toString())) {

					Toast.makeText(getActivity(),
							"Please enter all details...", Toast.LENGTH_LONG)
							.show();

				} else {
					new EditMyProfile().execute();
				}

			}
		});

		return myFragmentView;
	}

	/**
	 * Label shown for the stored gender code; "" when the code is neither M nor F.
	 */
	String sex = "";

	/**
	 * Reads and writes the year, month and day of its target, the profile fragment. Reopening the
	 * picker therefore shows the last picked date. Static, so the system can rebuild it.
	 */
	public static class StartDatePicker extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		// when the dialog is created for first time
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The target fragment is set by showStartDateDialog; until a date has been picked its
			// fields still hold today's date from onCreateView.
			ProfileFrag f = (ProfileFrag) getTargetFragment();
			// show the stored date in dialog
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
					f.year, f.month, f.day);
			return dialog;
		}

		// will be called when date is picked in dialog
		@Override
		public void onDateSet(DatePicker view, int yearnow, int monthOfYear,
				int dayOfMonth) {
			ProfileFrag f = (ProfileFrag) getTargetFragment();

			// For 5 March 1990 the picker passes month 2, so dob reads "1990-3-5", with no zero
			// padding.
			f.year = yearnow;
			f.month = monthOfYear;
			f.day = dayOfMonth;

			// month is 0-based in the picker, shown 1-based
			f.dob.setText(f.year + "-" + (f.month + 1) + "-" + f.day);
		}
	}

	/**
	 * setTargetFragment links the dialog back to this fragment so StartDatePicker can read and
	 * write its date fields; the tag names the dialog in the fragment manager.
	 */
	public void showStartDateDialog(View v) {
		DialogFragment dialogFragment = new StartDatePicker();
		dialogFragment.setTargetFragment(this, 0);
		dialogFragment.show(getFragmentManager(), "start_date_picker");
	}

	/**
	 * Gender code worked out by either submit handler just before EditMyProfile runs; that task
	 * sends it and, on success, saves it.
	 */
	String sexupdate = "";

	/**
	 * response and parameters are shared by both tasks; each onPreExecute empties parameters
	 * before adding its own pairs.
	 */
	HttpResponse response;
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	String userIMEI, userParseID, userDevId, userManuf, userModel;
	/**
	 * Raw body of the latest reply, reset to "" at the start of each doInBackground.
	 */
	String responseText = new String();

	/**
	 * Builds a new client on each call and posts parameters form-encoded to BASE_URL plus
	 * UPDATE_PROFILE; any IOException, including ClientProtocolException, yields null. It blocks
	 * on the network, so it runs only from doInBackground.
	 */
	public HttpResponse postDataMyProfileUpdate() {
		HttpResponse ret_response = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.UPDATE_PROFILE);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			ret_response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return ret_response;
	}

	/**
	 * Same as postDataMyProfileUpdate except that it posts to the EDIT_APARTMENT path.
	 */
	public HttpResponse postDataApartmentUpdate() {
		HttpResponse ret_response = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.EDIT_APARTMENT);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			ret_response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return ret_response;
	}

	/**
	 * Preferences handle created in onCreateView, used to fill the form and to save apartment
	 * changes.
	 */
	MyPreferences my;

	/**
	 * Sends the edited block and door number, with the stored user, house and owner details, to
	 * the apartment endpoint.
	 */
	private class EditApartment extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indeterminate progress dialog stays up until onPostExecute dismisses it.
			progDailog = ProgressDialog.show(getActivity(), "EDIT",
					"Editing Your Apartment Data", true);
			// Empties the shared list so pairs from an earlier request are not sent again.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			MyPreferences myf = new MyPreferences(getActivity());
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			Log.e("LOGGER", myf.getUSER_TYPE() + " - " + myf.getHOUSEID()
					+ " - " + etDoorNo.getText().toString() + " - "
					+ etBlock.getText().toString() + " - "
					+ myf.getOWNER_NAME() + " - "
					+ new MyPreferences(getActivity()).getUSERID() + " - "
					+ new MyPreferences(getActivity()).getHOUSEID());

			// The "" + concatenation turns each value into a String; a null value would be sent as
			// the text null.
			parameters
					.add(new BasicNameValuePair("userId", "" + myf.getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", ""
					+ myf.getHOUSEID()));
			parameters.add(new BasicNameValuePair("ownerName", ""
					+ myf.getOWNER_NAME()));
			parameters.add(new BasicNameValuePair("houseMobNo", ""
					+ myf.getOWNER_PHONE()));
			parameters.add(new BasicNameValuePair("doorNo", ""
					+ etDoorNo.getText().toString()));
			parameters.add(new BasicNameValuePair("blockName", ""
					+ etBlock.getText().toString()));
			parameters.add(new BasicNameValuePair("userType", myf
					.getUSER_TYPE()));
			parameters.add(new BasicNameValuePair("llId", myf.getLANDLORDID()));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread and writes the shared response and responseText fields, which
			// onPostExecute reads afterwards.
			responseText = "";
			response = postDataApartmentUpdate();

			// On a null response responseText stays empty, so onPostExecute shows no outcome.
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					// If reading the body fails, responseText stays "", the same outcome as a null
					// response.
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
			// Dismissed before the activity check so the dialog closes even if the fragment has
			// since been detached; with no activity there is nothing to toast or update.
			progDailog.dismiss();
			if (getActivity() == null) return;
			Log.e("LOGGER", " edited Apartment data ---  " + responseText);

			JSONObject json;
			try {
				// A reply that is not JSON, or lacks type, throws JSONException, which is caught
				// with no message; any type other than 1 shows the failure toast.
				json = new JSONObject(responseText);
				if (json.getInt("type") == 1) {

					Toast.makeText(getActivity(),
							"Your Apartment was updated successfully...",
							Toast.LENGTH_LONG).show();

					etBlock.setInputType(InputType.TYPE_NULL);
					etDoorNo.setInputType(InputType.TYPE_NULL);
					apartmentSubmit.setVisibility(View.GONE);
					// Preferences change only after the server accepts, so the next onCreateView
					// shows the accepted block and door number.
					my.setBLOCK_NAME(etBlock.getText().toString());
					my.setDOOR_NO(etDoorNo.getText().toString());

				} else {

					Toast.makeText(
							getActivity(),
							"Your Apartment was not updated. Please Try Again Later...",
							Toast.LENGTH_LONG).show();

				}
			} catch (JSONException e) {
			}

		}

	}

	/**
	 * Sends the name, phone, mail, date of birth and gender code from the form, plus stored ids
	 * and device details, to the profile endpoint.
	 */
	private class EditMyProfile extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "CHANGE",
					"Changing Your Profile Data", true);
			// Clears values left by either task's earlier run before refilling.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			MyPreferences myf = new MyPreferences(getActivity());
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();

			Log.e("LOGGER", etName.getText().toString() + " - "
					+ etPhone.getText().toString() + " - "
					+ etMail.getText().toString() + " - "
					+ dob.getText().toString() + " - " + sexupdate + " - "
					+ userIMEI + " - " + userParseID + " - " + userDevId
					+ " - " + userManuf + " - " + userModel + " - "
					+ new MyPreferences(getActivity()).getUSERID() + " - "
					+ new MyPreferences(getActivity()).getFIRST_NAME() + " - "
					+ new MyPreferences(getActivity()).getUSERID());

			// userId and firstName come from preferences, while userName and the other fields come
			// from the form.
			parameters.add(new BasicNameValuePair("userId", "" + 
					new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("userName", ""
					+ etName.getText().toString()));
			parameters.add(new BasicNameValuePair("firstName", ""
					+ new MyPreferences(getActivity()).getFIRST_NAME()));
			parameters.add(new BasicNameValuePair("userMobNo", ""
					+ etPhone.getText().toString()));
			parameters.add(new BasicNameValuePair("userEmail", ""
					+ etMail.getText().toString()));
			parameters.add(new BasicNameValuePair("userDoB", ""
					+ dob.getText().toString()));
			parameters.add(new BasicNameValuePair("userGender", "" + sexupdate));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {

			responseText = "";
			// Same flow as EditApartment.doInBackground: a null response or unreadable body leaves
			// responseText "".
			response = postDataMyProfileUpdate();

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
			if (getActivity() == null) return;
			Log.e("LOGGER", " edited data ---  " + responseText);

			JSONObject json;
			try {
				json = new JSONObject(responseText);
				// Either submit sends the full profile, so success locks both the personal and
				// contact fields and hides both submit labels.
				if (json.getInt("type") == 1) {

					editable = false;
					Toast.makeText(getActivity(),
							"Your profile was updated successfully...",
							Toast.LENGTH_LONG).show();

					gender.setInputType(InputType.TYPE_NULL);
					etName.setInputType(InputType.TYPE_NULL);
					etPhone.setInputType(InputType.TYPE_NULL);
					etMail.setInputType(InputType.TYPE_NULL);
					persionalsubmit.setVisibility(View.GONE);
					contactsubmit.setVisibility(View.GONE);

					new MyPreferences(getActivity()).setDOB(dob.getText().toString());
					new MyPreferences(getActivity()).setMAILID(etMail.getText()
							.toString());
					new MyPreferences(getActivity()).setUSERNAME(etName.getText()
							.toString());
					new MyPreferences(getActivity()).setPHONE(etPhone.getText()
							.toString());
					// Saves the code, M, F or the raw typed text, which the next onCreateView maps
					// back to a label.
					new MyPreferences(getActivity()).setGENDER(sexupdate);

				} else {

					Toast.makeText(
							getActivity(),
							"Your profile was not updated. Please Try Again Later...",
							Toast.LENGTH_LONG).show();

				}
			} catch (JSONException e) {
			}

		}

	}

}
