/*
 * Shows one apartment's ratings and lets the user rate it from one to five stars with a comment.
 * onResume starts GetRatingList, which posts the user's identifiers to the area-rating endpoint
 * and hands the reply to MyJsonParser, then refreshes the list. If the user's own entry is in that
 * list, its stars and comment are prefilled and alreadycommented is set, so the rate button sends
 * EditRatingList instead of GiveRating. The three tasks share the parameters, response and
 * responseText fields: each refills parameters in onPreExecute on the UI thread and then posts
 * them from doInBackground.
 */
package fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApartmentRatingData;
import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class GivApartmentRatingFrag extends Fragment {

	View myFragmentView;
	/**
	 * Chosen star count: 0 means nothing chosen yet and blocks submission, otherwise 1 to 5.
	 */
	int rate=0;
	EditText etAddComments;
	/**
	 * activaterate is the submit button; star1 to star5 are the same views that starViews holds.
	 */
	ImageView star1,star2,star3,star4,star5,activaterate;
	TextView blockname;
	ApartmentRatingListAdapter adapter;
	/**
	 * Ordered star1 to star5, so index j is star j+1, which setstarsNew relies on.
	 */
	ArrayList<ImageView> starViews = new ArrayList<ImageView>();
	HttpResponse response;

	/**
	 * One form body shared by all three request tasks; each task clears and refills it before its
	 * post reads it.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	String userIMEI,userParseID,userDevId,userManuf,userModel;
	ListView listViewRating;
	/**
	 * Written only when a response arrives. A null response leaves the body of the previous
	 * request in place, except for the two rating posts, which empty it first.
	 */
	String responseText = new String();
	/**
	 * Set only when the fetched list holds an entry by this user; it routes the submit button to
	 * the edit request.
	 */
	boolean  alreadycommented = false;
	/**
	 * The user's own earlier entry, whose id is sent as cmtId when editing.
	 */
	ApartmentRatingData comment = new ApartmentRatingData();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.give_apartment_rateing_frag, container, false);

		etAddComments = (EditText) myFragmentView.findViewById(R.id.etAddComments);
		// onCreateView can run again when the view is rebuilt while this field list lives on, so
		// clearing keeps it at five entries, not ten.
		starViews.clear();
		starViews.add((ImageView) myFragmentView.findViewById(R.id.star1));
		starViews.add((ImageView) myFragmentView.findViewById(R.id.star2));
		starViews.add((ImageView) myFragmentView.findViewById(R.id.star3));
		starViews.add((ImageView) myFragmentView.findViewById(R.id.star4));
		starViews.add((ImageView) myFragmentView.findViewById(R.id.star5));
		star1 = (ImageView) myFragmentView.findViewById(R.id.star1);
		star2 = (ImageView) myFragmentView.findViewById(R.id.star2);
		star3 = (ImageView) myFragmentView.findViewById(R.id.star3);
		star4 = (ImageView) myFragmentView.findViewById(R.id.star4);
		star5 = (ImageView) myFragmentView.findViewById(R.id.star5);
		listViewRating  = (ListView) myFragmentView.findViewById(R.id.lvList);
		((BaseActivity) getActivity()).showChatTitle(Data.RatingApartmentName);
		blockname = (TextView) myFragmentView.findViewById(R.id.blockname);
		blockname.setText(Data.RatingApartmentName);
		// The adapter is given the shared static list, and getView also reads rows straight from
		// Data.ApartmentRatingData.
		adapter = new ApartmentRatingListAdapter(getActivity(), Data.ApartmentRatingData);
		listViewRating.setAdapter(adapter);
		activaterate = (ImageView) myFragmentView.findViewById(R.id.activaterate);
		activaterate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A zero rate means no star was tapped, so nothing is sent.
				if(rate == 0)
					Toast.makeText(getActivity(), "Please Give Rating and click again", Toast.LENGTH_LONG).show();
				else{
					// An earlier entry by this user is edited; otherwise a new rating needs the
					// user's stored house id to match the apartment being rated.
					if(alreadycommented){
						new EditRatingList().execute();
					}
					else if(new MyPreferences(getActivity()).getHOUSEID().equals(Data.OTG_ApartmentId))
						new GiveRating().execute();
					else
						Toast.makeText(getActivity(), "You must be a part of the Society to rate it.", Toast.LENGTH_LONG).show();
				}

			}
		});

		star1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each star sets rate to its position and repaints the row; setstarsNew sets rate
				// again to the same value.
				rate = 1;
				setstarsNew(starViews, 1);
			}
		});
		star2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate = 2;
				setstarsNew(starViews, 2);
			}
		});
		star3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate = 3;
				setstarsNew(starViews, 3);
			}
		});
		star4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate = 4;
				setstarsNew(starViews, 4);
			}
		});
		star5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate = 5;
				setstarsNew(starViews, 5);
			}
		});


		return myFragmentView;

	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative text, such as "3 hours ago" for a time
	 * three hours before now, counted in steps no finer than seconds. Text that does not parse is
	 * returned unchanged.
	 */
	String timePassed(String timeStamp){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = timeStamp;
		try {
			Date date = df.parse(timeStamp);
			long epoch = date.getTime();
			s = DateUtils.getRelativeTimeSpanString(epoch,System.currentTimeMillis(),DateUtils.SECOND_IN_MILLIS).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Builds list rows showing author, relative age and comment text.
	 */
	public class ApartmentRatingListAdapter extends ArrayAdapter<ApartmentRatingData>{
		TextView tvName,tvComments;
		private final Context context;
		public ApartmentRatingListAdapter(Context context,ArrayList<ApartmentRatingData> ratings) {
			super(context, R.layout.rating_list_row, ratings);
			this.context = context;
			Log.e("LOGGER", "ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row and ignores convertView, so no row view is reused.
			View rowView = inflater.inflate(R.layout.rating_list_row, parent, false);
			tvName = (TextView)rowView.findViewById(R.id.tvName);
			// Row data comes from the static list by position, not through getItem, so that list
			// must hold at least as many entries as the adapter counts.
			tvName.setText("By "+Data.ApartmentRatingData.get(position).name + " on " + timePassed(Data.ApartmentRatingData.get(position).added_date));
			tvComments = (TextView)rowView.findViewById(R.id.tvComments);
			tvComments.setText(Data.ApartmentRatingData.get(position).comment);
			return rowView;
		}

	}

	/**
	 * Clears all stars, then fills the first x. For example, x=3 fills stars 1 to 3 and leaves 4
	 * and 5 plain, and x=0 leaves all five plain. x above the list size would index past the end.
	 */
	private void setstarsNew(ArrayList<ImageView> stars,int x){
		rate = x;

		for(int i =0 ;i < stars.size();i++)
		{
			stars.get(i).setImageResource(R.drawable.star);
		}

		for(int j= 0 ; j < x; j++){
			stars.get(j).setImageResource(R.drawable.star_selected50);
		}
	}

	/**
	 * Posts the shared parameters as a URL-encoded form to the give-rating endpoint using a new
	 * client. It returns null on a protocol or I/O error. The call blocks, so it runs only from
	 * doInBackground.
	 */
	public HttpResponse postData() {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+Data.GIVE_APARTMENT_RATING+"");

		try {
			// Add your data

			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return response;

	}

	/**
	 * Same as postData but targets the area-rating endpoint; GetRatingList uses it to fetch the
	 * list.
	 */
	public HttpResponse postDataGetRating() {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+Data.GET_AREA_RATING+"");

		try {
			// Add your data

			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return response;

	}

	/**
	 * Fetches the rating list and prefills the form with the user's own entry.
	 */
	private class GetRatingList extends AsyncTask<Void,Void,Void>{
		ProgressDialog progDailog ;
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The dialog blocks input until onPostExecute dismisses it.
			progDailog = ProgressDialog.show(getActivity(), "LOADING...","Fetching House Details", true);
			parameters.removeAll(parameters);
			Log.e("LOGGER","test background");
			MyPreferences myf = new MyPreferences(getActivity());
			userIMEI=myf.getIMEI();
			userParseID=myf.getGCMID();
			userDevId=myf.getDEVICE_ID();
			userManuf=myf.getMANUFACTURE();
			userModel=myf.getMODEL();
			// The list request carries the user id, apartment id and device identifiers, but no
			// rating or comment.
			parameters.add(new BasicNameValuePair("userId", ""+new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", ""+Data.OTG_ApartmentId));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));


		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on the worker thread; the parameters were filled before this step.
			response =postDataGetRating();

			if (response == null) 
				Log.e("LOGGER","response is Null!!!");
			else
				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}



			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progDailog.dismiss();
			Log.e("LOGGER","Rating Halvorsen List-----"+responseText);

			try {
				// A body that is not JSON, or that has no type field, drops into the catch below
				// and leaves the list untouched.
				JSONObject jobb = new JSONObject(responseText);
				Log.e("LOGGER", "type property   "+jobb.getInt("type"));
				if(jobb.getInt("type") == 1)
				{
					// The list is refreshed only when the server reports type 1 and the parser
					// also returns 1.
					if(MyJsonParser.parseRatingDataNew(responseText) == 1){

						adapter.notifyDataSetChanged();
						// Prefill the current user's earlier rating so it can be edited
						if(Data.ApartmentRatingData.size()>0){
							for(int i=0;i<Data.ApartmentRatingData.size();i++){
								// The stored user id is turned into a string to compare with the
								// entry's uid, and the first match wins.
								if(Data.ApartmentRatingData.get(i).uid.equals(""+new MyPreferences(getActivity()).getUSERID())){
									etAddComments.setText(Data.ApartmentRatingData.get(i).comment);
									// The (int) cast drops any fraction of the stored rating
									// before the stars are painted.
									setstarsNew(starViews, (int) Data.ApartmentRatingData.get(i).apt_rate);
									alreadycommented =true;
									comment = Data.ApartmentRatingData.get(i);
									break;
								}
							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so coming back to this screen refetches the list and prefills the
		// form again.
		new GetRatingList().execute();
	}

	/**
	 * Submits a first rating with its comment for the apartment.
	 */
	private class GiveRating extends AsyncTask<Void,Void,Void>{
		ProgressDialog progDailog ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MyPreferences my = new MyPreferences(getActivity());
			progDailog = ProgressDialog.show(getActivity(), "Rating","Adding Your Rating", true);
			MyPreferences myf = new MyPreferences(getActivity());
			userIMEI=myf.getIMEI();
			userParseID=myf.getGCMID();
			userDevId=myf.getDEVICE_ID();
			userManuf=myf.getMANUFACTURE();
			userModel=myf.getMODEL();
			// Parameters are rebuilt after the prefs are read, so fields left over from an earlier
			// request are not sent.
			parameters.removeAll(parameters);
			Log.e("LOGGER","test background");
			parameters.add(new BasicNameValuePair("userId", ""+my.getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", ""+Data.OTG_ApartmentId));
			parameters.add(new BasicNameValuePair("AptRating", ""+rate));
			// The comment is read from the text box on the UI thread here, because doInBackground
			// must not touch views.
			parameters.add(new BasicNameValuePair("userCmt", ""+etAddComments.getText().toString()));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {
			MyPreferences my = new MyPreferences(getActivity());

			// The body is emptied first, so a failed post leaves empty text instead of the list
			// reply, and parsing it fails.
			responseText = "";
			response =postData();

			if (response == null) 
				Log.e("LOGGER","response is Null!!!");
			else
				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}



			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progDailog.dismiss();


			Log.e("LOGGER","MESSAGE test= "+responseText );

			try {

				JSONObject jobj=new JSONObject(responseText);
				Log.e("LOGGER", "type - "+jobj.getInt("type"));
				// On type 1, control passes to the apartment info screen; any other type shows the
				// server's message field.
				if ( jobj.getInt("type")==1) {
					Toast.makeText(getActivity(), "Thank you for Rating...", Toast.LENGTH_LONG).show();
					((BaseActivity) getActivity()).showApartmentInfo();
				} else {
					Toast.makeText(getActivity(), ""+jobj.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}


	}

	/**
	 * Same as postData but targets the edit-rating endpoint; EditRatingList sends it with the
	 * comment id.
	 */
	public HttpResponse postDataEditRating() {
		HttpResponse response = null;
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+Data.EDIT_APT_RATING+"");

		try {
			// Add your data

			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return response;

	}
	/**
	 * Updates the user's earlier rating and comment instead of adding a new one.
	 */
	private class EditRatingList extends AsyncTask<Void,Void,Void>{
		ProgressDialog progDailog ;
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "Editing...","Editting Your Comment", true);
			parameters.removeAll(parameters);
			Log.e("LOGGER","test background");
			MyPreferences myf = new MyPreferences(getActivity());
			userIMEI=myf.getIMEI();
			userParseID=myf.getGCMID();
			userDevId=myf.getDEVICE_ID();
			userManuf=myf.getMANUFACTURE();
			userModel=myf.getMODEL();
			parameters.add(new BasicNameValuePair("userId", ""+myf.getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", ""+Data.OTG_ApartmentId));
			parameters.add(new BasicNameValuePair("AptRating", ""+rate));
			parameters.add(new BasicNameValuePair("userCmt", ""+etAddComments.getText().toString()));
			// comment holds the entry GetRatingList found, since alreadycommented becomes true
			// only when that entry is stored; its id tells the server which comment to change.
			parameters.add(new BasicNameValuePair("cmtId", ""+comment.id));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Emptied first, as in GiveRating, so a null response does not reuse an earlier body.
			responseText = "";
			response =postDataEditRating();

			if (response == null) 
				Log.e("LOGGER","response is Null!!!");
			else
				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}



			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progDailog.dismiss();
			Log.e("LOGGER","Rating Halvorsen List-----"+responseText);

			try {
				JSONObject jobj=new JSONObject(responseText);
				Log.e("LOGGER", "type - "+jobj.getInt("type"));
				// Success and failure handling match GiveRating, including the thank-you toast and
				// the move to the apartment info screen.
				if ( jobj.getInt("type")==1) {
					Toast.makeText(getActivity(), "Thank you for Rating...", Toast.LENGTH_LONG).show();
					((BaseActivity) getActivity()).showApartmentInfo();
				} else {
					Toast.makeText(getActivity(), ""+jobj.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}


}
