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

/**
 * Answers a group chat request. The request is the one GCMIntentService left in
 * Data.OTG_ApartmentId, Data.OTG_ReceveId and Data.OTG_Recievied_From_Apartment. Accepting opens
 * the group chat, rejecting goes back to the dashboard.
 */
public class OTG_Accept_Reject extends Fragment {
	TextView tvRequest, acceptRequest, rejectRequest;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.otg_accept_reject,
				container, false);
		tvRequest = (TextView) myFragmentView.findViewById(R.id.tvRequest);
		acceptRequest = (TextView) myFragmentView
				.findViewById(R.id.acceptRequest);
		rejectRequest = (TextView) myFragmentView
				.findViewById(R.id.rejectRequest);

		// The request notification starts BaseActivity with the request text as "message".
		String request = getActivity().getIntent().getStringExtra("message");
		if (request != null)
			tvRequest.setText(request);

		acceptRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AnswerRequest(true).execute();
			}
		});

		rejectRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AnswerRequest(false).execute();
			}
		});
		return myFragmentView;
	}

	private class AnswerRequest extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;
		boolean accept;

		/**
		 * true posts to the accept endpoint, false to the deny endpoint.
		 */
		AnswerRequest(boolean accept) {
			this.accept = accept;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = ProgressDialog.show(getActivity(), "REQUEST",
					"Sending your answer", true);
			parameters.removeAll(parameters);
			MyPreferences myf = new MyPreferences(getActivity());
			parameters.add(new BasicNameValuePair("userId", "" + myf.getUSERID()));
			parameters.add(new BasicNameValuePair("houseId", "" + Data.OTG_ApartmentId));
			parameters.add(new BasicNameValuePair("receiveId", "" + Data.OTG_ReceveId));
			parameters.add(new BasicNameValuePair("xhouseId", "" + myf.getHOUSEID()));
			parameters.add(new BasicNameValuePair("userName", "" + myf.getUSERNAME()));
			parameters.add(new BasicNameValuePair("firstName", "" + myf.getFIRST_NAME()));
			parameters.add(new BasicNameValuePair("userIMEI", myf.getIMEI()));
			parameters.add(new BasicNameValuePair("userParseID", myf.getGCMID()));
			parameters.add(new BasicNameValuePair("userDevId", myf.getDEVICE_ID()));
			parameters.add(new BasicNameValuePair("userManuf", myf.getMANUFACTURE()));
			parameters.add(new BasicNameValuePair("userModel", myf.getMODEL()));
			parameters.add(new BasicNameValuePair("userOS", "and"));
			Log.e("LOGGER", "answer request " + accept + " group " + Data.OTG_ApartmentId
					+ " from " + Data.OTG_ReceveId + " of " + Data.OTG_Recievied_From_Apartment);
		}

		@Override
		protected Void doInBackground(Void... params) {
			responseText = "";
			response = postDataAnswer(accept ? Data.OTG_ACCEPT_REQUEST
					: Data.OTG_DENY_REQUEST);
			if (response == null)
				Log.e("LOGGER", "response is Null!!!");
			else {
				try {
					responseText = EntityUtils.toString((response.getEntity()));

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
			Log.e("LOGGER", "answer request ---  " + responseText);
			try {
				JSONObject jobj = new JSONObject(responseText);
				if (jobj.getInt("type") == 1) {
					if (accept) {
						// The group chat sends and loads under this chat id.
						Data.OTG_ChatId = jobj.getString("chatid");
						((BaseActivity) getActivity()).showOTG_Chat();
					} else {
						((BaseActivity) getActivity()).removeAccept_Reject_Request();
						((BaseActivity) getActivity()).showDashBoadr();
					}
				} else {
					Toast.makeText(getActivity(), "Something went wrong. Please Try Again Later...",
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts parameters to Data.BASE_URL + url. Returns null on a protocol or I/O failure.
	 */
	public HttpResponse postDataAnswer(String url) {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + url);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
		}
		return response;

	}

	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	String responseText = new String();
	HttpResponse response;
}
