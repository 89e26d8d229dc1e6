/*
 * Shows handymen from the server, filtered by the category picked in a spinner, and places a phone
 * call when a row is tapped. Each onResume starts GetHandymen, which posts the user and device
 * fields and passes the reply to MyJsonParser. On success it refills hands with the entries of
 * Data.handyDetails whose category equals the first category name. The spinner listener applies
 * the same filter for whichever position is chosen. hands is the list that HandyFragAdapter
 * displays, so it is cleared and refilled in place and the adapter is then notified. Tapping the
 * add text asks the activity to show the add screen.
 */
package fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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

import utils.Data;
import utils.HandymenDetails;
import utils.MyJsonParser;
import utils.MyPreferences;

public class HandymenFrag extends Fragment{
	
	/**
	 * HandyFragAdapter is built on this same list object, so it must be changed in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<HandymenDetails> hands = new ArrayList<HandymenDetails>();
	TextView tvAdd;
	ImageView arrow;
	Spinner spCategories;
	HandyFragAdapter adapt;
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	HttpResponse response;
	String responseText =  new String();
	ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View myFragmentView = inflater.inflate(R.layout.handymen_list,
				container, false);
		
		tvAdd = (TextView)myFragmentView.findViewById(R.id.tvadd);
		arrow = (ImageView)myFragmentView.findViewById(R.id.arrow);
		spCategories = (Spinner) myFragmentView.findViewById(R.id.spCategories);
		
		// Spinner positions index Data.categoriesNames, which the filters below use.
		adapter = new ArrayAdapter<String>(
				 getActivity(), R.layout.handy_cat_row, Data.categoriesNames);
		spCategories.setAdapter(adapter);	
		
		ListView lv = (ListView) myFragmentView.findViewById(R.id.list);
		adapt = new HandyFragAdapter(getActivity(), hands);
		lv.setAdapter(adapt);
		
		tvAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).showHandyAdd();				
			}
		});
		
		spCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("LOGGER", "cat = "+Data.categoriesNames.get(position));
				// Matching is by exact, case-sensitive category name. For example, with
				// categoriesNames [A, B] and position 1, only entries whose category is "B" remain
				// in hands.
				hands.removeAll(hands);
				for(int i=0;i<Data.handyDetails.size();i++)
				{
					if(Data.handyDetails.get(i).category.equals(Data.categoriesNames.get(position)))
					{
						hands.add(Data.handyDetails.get(i));
						Log.e("LOGGER",Data.handyDetails.get(i).name);
					}
				}
				adapt.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		return myFragmentView;
	
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Fetching on every resume also covers a return from the add screen, so a newly added
	  // handyman shows up.
	  new GetHandymen().execute();
	}
	
	public class HandyFragAdapter extends ArrayAdapter<HandymenDetails> {
		private final Context context;
		TextView tv;

		public HandyFragAdapter(Context context,ArrayList<HandymenDetails> handymen) {
			super(context, R.layout.handy_row, handymen);
			this.context = context;
		}

		/**
		 * Inflates a new row on each call without reusing convertView. The text is name, a comma
		 * and the number, read from hands at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.handy_row, parent, false);

			tv = (TextView)rowView.findViewById(R.id.tv);
			tv.setText(hands.get(position).name+", "+hands.get(position).number);
			
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials the number straight away instead of opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+hands.get(position).number));
					getActivity().startActivity(intent);
					
				}
			});
			return rowView;
		}
	}
	private class GetHandymen extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog;

		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "Searching",
					"Fetching Handymen Details", true);
			parameters.removeAll(parameters);
			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("userIMEI", ""
					+ new MyPreferences(getActivity()).getIMEI()));
			parameters
					.add(new BasicNameValuePair("userParseID", ""
							+ new MyPreferences(getActivity()).getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId", ""
					+ new MyPreferences(getActivity()).getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf",
					new MyPreferences(getActivity()).getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel",
					new MyPreferences(getActivity()).getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", ""
					+ "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {

			response = postData();

			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
				return null;
			}

			try {
				responseText = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void args) {
			progDailog.dismiss();
			Log.e("LOGGER", "MESSAGE test= " + responseText);		
			// A parser result of 1 is taken as success; any other value shows the "not found"
			// toast.
			if (MyJsonParser.parseHandyMenList(responseText) == 1 || MyJsonParser.parseHandyMenList(responseText) == 1) {
				// The spinner adapter is notified so it redraws from Data.categoriesNames as it
				// stands after parsing.
				adapter.notifyDataSetChanged();
				adapt.notifyDataSetChanged();
				hands.removeAll(hands);
				for(int i=0;i<Data.handyDetails.size();i++)
				{
					// Same filter as the spinner listener, fixed to index 0. get(0) runs once for
					// each entry, so when entries exist at least one category name is needed.
					if(Data.handyDetails.get(i).category.equals(Data.categoriesNames.get(0)))
					{
						hands.add(Data.handyDetails.get(i));
						Log.e("LOGGER",Data.handyDetails.get(i).name);
					}
				}
				adapt.notifyDataSetChanged();
				// A Spinner does not report a selection that did not change, which is why the
				// filtering above is done by hand rather than left to this call.
				spCategories.setSelection(0);
			} 
			else
				Toast.makeText(getActivity(),"No Handymen Details Found...", Toast.LENGTH_LONG).show();
			

		}
	}

	/**
	 * Same as the add screen's post, but sent to Data.BASE_URL plus Data.GET_HANDYMEN; it returns
	 * null on a protocol or I/O error.
	 */
	public HttpResponse postData() {

		HttpResponse response = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+Data.GET_HANDYMEN);
		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return response;

	}

}
