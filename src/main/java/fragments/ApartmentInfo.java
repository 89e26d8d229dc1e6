/*
 * Shows the user's area and building names with a five-star row for each, fills the stars from a
 * server rating fetch, and routes taps to other screens through BaseActivity. onCreateView binds
 * the views, starts GetRatingList, then resets both rows to unselected stars. Because the task's
 * result comes back later on the UI thread, its setstarsNew calls paint selected stars over that
 * reset. GetRatingList fills the shared parameters list in onPreExecute, postDataGetRating sends
 * it on the background thread, and onPostExecute parses responseBody into apt_rate and area_rate.
 * The owner panel appears only when the viewed apartment is the user's own house.
 */
package fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import utils.MyJsonParser;
import utils.MyPreferences;

public class ApartmentInfo extends Fragment {

	ImageView otgchat;
	TextView belong, rate, rent;
	/**
	 * Index 0 to 4 holds star1 to star5; both star lists are cleared before filling, so a
	 * recreated view does not append a second set.
	 */
	ArrayList<ImageView> areaStarViews = new ArrayList<ImageView>();
	ArrayList<ImageView> aptStarViews = new ArrayList<ImageView>();

	LinearLayout llown, apartmentrating, llarea_rating;
	int i = 0;
	TextView tvAreaRating, tvSocietyRating;
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	HttpResponse response;
	String responseBody = new String();
	MyPreferences my;
	String userIMEI, userParseID, userDevId, userManuf, userModel;
	/**
	 * Ratings from the last fetch that returned numbers; they stay unchanged when the server sends
	 * "--" or "null".
	 */
	double apt_rate, area_rate;
	View myFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.apartment_info, container, false);
		otgchat = (ImageView) myFragmentView.findViewById(R.id.otgchat);
		belong = (TextView) myFragmentView.findViewById(R.id.belong);
		tvSocietyRating = (TextView) myFragmentView.findViewById(R.id.tvSocietyRating);
		tvAreaRating = (TextView) myFragmentView.findViewById(R.id.tvAreaRating);

		tvAreaRating.setText(Data.AreaName);
		tvSocietyRating.setText(Data.BuildingName);
		((BaseActivity) getActivity()).showChatTitle(Data.RatingApartmentName);

		llown = (LinearLayout) myFragmentView.findViewById(R.id.llown);
		apartmentrating = (LinearLayout) myFragmentView.findViewById(R.id.llapartmentrating);
		llarea_rating = (LinearLayout) myFragmentView.findViewById(R.id.llarea_rating);

		rent = (TextView) myFragmentView.findViewById(R.id.rent);
		rate = (TextView) myFragmentView.findViewById(R.id.rate);

		rate.setText("Rate  (" + new MyPreferences(getActivity()).getBLOCK_NAME() + "-"
				+ new MyPreferences(getActivity()).getBLOCK_NO() + ")");
		rent.setText("Rent Out Or Sell\n (" + new MyPreferences(getActivity()).getBLOCK_NAME() + "-"
				+ new MyPreferences(getActivity()).getBLOCK_NO() + ")");

		areaStarViews.clear();
		areaStarViews.add((ImageView) myFragmentView.findViewById(R.id.star1));
		areaStarViews.add((ImageView) myFragmentView.findViewById(R.id.star2));
		areaStarViews.add((ImageView) myFragmentView.findViewById(R.id.star3));
		areaStarViews.add((ImageView) myFragmentView.findViewById(R.id.star4));
		areaStarViews.add((ImageView) myFragmentView.findViewById(R.id.star5));

		aptStarViews.clear();
		aptStarViews.add((ImageView) myFragmentView.findViewById(R.id.stars1));
		aptStarViews.add((ImageView) myFragmentView.findViewById(R.id.stars2));
		aptStarViews.add((ImageView) myFragmentView.findViewById(R.id.stars3));
		aptStarViews.add((ImageView) myFragmentView.findViewById(R.id.stars4));
		aptStarViews.add((ImageView) myFragmentView.findViewById(R.id.stars5));

		my = new MyPreferences(getActivity());

		// execute runs onPreExecute at once on this thread, so the progress dialog and parameters
		// are ready before the lines below; the result arrives later.
		new GetRatingList().execute();

		// Every star starts unselected, and setstarsNew later marks the leading ones once the
		// ratings arrive.
		setstars(areaStarViews, 0);
		setstars(aptStarViews, 0);

		// When the apartment being viewed is the user's own house, the belong option is hidden and
		// the owner panel is shown instead.
		if (Data.OTG_ApartmentId.equals(new MyPreferences(getActivity()).getHOUSEID())) {
			belong.setVisibility(View.GONE);
			llown.setVisibility(View.VISIBLE);
		}

		llarea_rating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Data.RatingApartmentName = tvAreaRating.getText().toString();
				((BaseActivity) getActivity()).showGiveAreaRatingFrag();
			}
		});

		apartmentrating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens building rating only if a house id is stored; otherwise the tap does
				// nothing.
				if (new MyPreferences(getActivity()).getHOUSEID() != null) {

					Data.RatingApartmentName = tvSocietyRating.getText().toString();
					((BaseActivity) getActivity()).showGiveApartmentRating();
				}

			}
		});

		belong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).showAddMultiApartment();
			}
		});

		otgchat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).showOTG_Chat();

			}
		});

		// While pressed, show a "coming soon" notice in place of the label
		rent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN must return true to keep receiving the gesture, so that ACTION_UP
				// arrives and restores the label; other actions return false.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rent.setTextColor(Color.RED);
					rent.setText("COMING \n SOON");

					return true;

				case MotionEvent.ACTION_UP:

					rent.setTextColor(Color.WHITE);
					rent.setText("Rent Out Or Sell\n (" + new MyPreferences(getActivity()).getBLOCK_NAME() + "-"
							+ new MyPreferences(getActivity()).getBLOCK_NO() + ")");

					return true;

				}

				return false;
			}
		});

		// Gives the same press feedback as rent: red "COMING SOON" while held, then the white
		// "Rate (block-number)" label on release.
		rate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					rate.setTextColor(Color.RED);
					rate.setText("COMING \n SOON");
					return true;

				case MotionEvent.ACTION_UP:

					rate.setTextColor(Color.WHITE);
					rate.setText("Rate  (" + new MyPreferences(getActivity()).getBLOCK_NAME() + "-"
							+ new MyPreferences(getActivity()).getBLOCK_NO() + ")");

					return true;

				}
				return false;
			}
		});

		return myFragmentView;
	}

	/**
	 * Sets every star in the list to the unselected image, whatever the second argument.
	 */
	private void setstars(ArrayList<ImageView> stars, int i) {
		for (int k = 0; k < stars.size(); k++)
			stars.get(k).setImageResource(R.drawable.un_star50);

	}

	/**
	 * Marks the first i stars as selected and leaves the rest as they were; i must be between 0
	 * and stars.size(), so 3 on a five-star list marks indices 0, 1 and 2.
	 */
	private void setstarsNew(ArrayList<ImageView> stars, int i) {
		for (int k = 0; k < i; k++) {
			stars.get(k).setImageResource(R.drawable.star_selected50);
		}
	}

	/**
	 * Sends the current parameters as a URL-encoded form to Data.BASE_URL + Data.GET_AREA_RATING
	 * and returns the response, or null if encoding or executing throws.
	 */
	public HttpResponse postDataGetRating() {

		HttpResponse response = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.GET_AREA_RATING);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	private class GetRatingList extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "LOADING...", "Fetching House Details", true);

			// Empties the shared list, so each fetch sends only this request's pairs.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");

			userIMEI = my.getIMEI();
			userParseID = my.getGCMID();
			userDevId = my.getDEVICE_ID();
			userManuf = my.getMANUFACTURE();
			userModel = my.getMODEL();

			parameters.add(new BasicNameValuePair("userId", "" + new MyPreferences(getActivity()).getUSERID()));
			// houseId here is the apartment being viewed, taken from Data, not the stored house id
			// used in the ownership check.
			parameters.add(new BasicNameValuePair("houseId", "" + Data.OTG_ApartmentId));

			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {

			response = postDataGetRating();

			if (response == null) {

				Log.e("LOGGER", "response is Null!!!");

			} else {
				try {
					// On a null response or a read error, responseBody keeps whatever it held
					// before this task ran.
					responseBody = EntityUtils.toString(response.getEntity());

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
			Log.e("LOGGER", "Rating Jorvan List-----" + responseBody);

			try {
				JSONObject jobb = new JSONObject(responseBody);
				Log.e("LOGGER", "type property   " + jobb.getInt("type"));

				// Only type 1 carries ratings; the body is also handed to
				// MyJsonParser.parseRatingDataNew before the star values are read.
				if (jobb.getInt("type") == 1) {
					MyJsonParser.parseRatingDataNew(responseBody);

					// A rating may arrive as the text "--" or "null"; only other values are read
					// as a double, so "3.7" gives 3.7.
					if (!jobb.getString("apt_rating").equals("--") && !jobb.getString("apt_rating").equals("null"))
						apt_rate = jobb.getDouble("apt_rating");

					if (!jobb.getString("area_rating").equals("--") && !jobb.getString("area_rating").equals("null"))
						area_rate = jobb.getDouble("area_rating");

					Log.e("LOGGER", "***************************   " + apt_rate + " ---------- " + area_rate);
					// The cast truncates, so 3.7 lights three stars and 4.99 lights four; half
					// stars are never shown.
					setstarsNew(areaStarViews, (int) area_rate);
					setstarsNew(aptStarViews, (int) apt_rate);

				}
			} catch (JSONException e) {
				// A non-JSON body, or a missing type or rating key, lands here and is only logged,
				// leaving the stars as they were reset.
				e.printStackTrace();
			}

		}

	}

}
