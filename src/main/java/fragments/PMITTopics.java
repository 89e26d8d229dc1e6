/*
 * A fragment that lists the topics held in Data.PMIT_posts, posts a new topic from the text box,
 * flags another user's topic and opens a topic's messages. Each network action is an AsyncTask.
 * Its onPreExecute shows the progress bar, sets BaseActivity.loading and builds form parameters
 * from MyPreferences and device fields. Its doInBackground posts them through one of four
 * HttpClient helpers. Its onPostExecute hides the bar and acts on the JSON reply. Click handlers
 * do nothing while loading is set. The static handlers let other code trigger a messages or topic
 * reload, and onResume/onDestroyView publish or clear the activity in GCMIntentService.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.BaseActivity;
import com.quasatia.GCMIntentService;
import com.quasatia.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
import org.json.JSONObject;

import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class PMITTopics extends Fragment {

	/**
	 * Written by every task's doInBackground, which reads it straight after assigning it from a
	 * post helper.
	 */
	HttpResponse response;
	/**
	 * Holds the body of the last response received by AddFlag or GetAreaTopics (AddPost and
	 * GetMessages keep their own). It is only replaced when a response arrives, so onPostExecute
	 * parses whatever it holds at that point.
	 */
	String responseText = new String();

	ListView lvtopics;
	TextView tvResidenceName, flag, stamp, addflag;
	TopicListAdapter adapter;
	protected LinearLayout chat_row_lin;
	String parseid;
	/**
	 * Sent as topicId by GetMessages; stays "0" until a row is tapped, so a handler-triggered
	 * GetMessages before any tap sends "0".
	 */
	String selectedId = "0";
	String selectedPmitTopic, hash;
	/**
	 * Set by a row's flag link just before the confirm dialog opens; AddFlag reads it when Yes is
	 * tapped, so it holds the most recently tapped row's id.
	 */
	String topic_id;

	private ProgressBar bar;

	/**
	 * Filled from MyPreferences in the tasks' onPreExecute and then copied into their parameter
	 * lists.
	 */
	String gcmId, deviceId, imei, manufacture, model, country;
	String userIMEI, userDevId, userParseID, userManuf, userModel;

	/**
	 * Static and reassigned on every onCreateView, so a message sent to it reaches the latest
	 * view's fragment and starts GetMessages there; handler1 does the same for GetAreaTopics.
	 */
	public static Handler handler;
	public static Handler handler1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View myFragmentView = inflater.inflate(R.layout.pmit_topic_list,
				container, false);

		lvtopics = (ListView) myFragmentView.findViewById(R.id.list);

		atv = (EditText) myFragmentView.findViewById(R.id.atv);
		ivadd = (ImageView) myFragmentView.findViewById(R.id.ivadd);

		bar = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);

		// Only when the stored notice value is "13" does creating the view load topics and set the
		// chat title; the value is then reset to "" so a later recreation does not repeat this.
		if (new MyPreferences(getActivity()).getNoticeRecieved().equals("13")) {
			new GetAreaTopics().execute();
			new MyPreferences(getActivity()).setNoticeRecieved("");
			((BaseActivity) getActivity())
					.showChatTitle("Help "
							+ new MyPreferences(getActivity()).getPMIT_AREA());
		}

		ivadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores the send button while any task holds the loading flag or the text box is
				// empty.
				if (!((BaseActivity) getActivity()).loading
						&& !TextUtils.isEmpty(atv.getText().toString())) {
					new AddPost().execute();
				}
			}
		});

		// The adapter is backed by the shared Data.PMIT_posts list itself, so rows reflect that
		// list whenever notifyDataSetChanged is called.
		adapter = new TopicListAdapter(getActivity(), Data.PMIT_posts);
		lvtopics.setAdapter(adapter);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				new GetMessages().execute();
			}
		};

		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("LOGGER",
						"7777777777777777777------77777777777777777");
				new GetAreaTopics().execute();
			}
		};

		return myFragmentView;
	}

	/**
	 * Keeps the bar and BaseActivity.loading in step; each task calls this with true in
	 * onPreExecute and with false in onPostExecute, unless the fragment has no activity by then.
	 */
	private void showProgressBar(boolean show) {
		if (show) {
			bar.setVisibility(View.VISIBLE);
			((BaseActivity) getActivity()).loading = true;
		} else {
			((BaseActivity) getActivity()).loading = false;
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Each row shows a topic's decoded author and subject, a relative time and a count, plus a
	 * flag link shown only for other users' topics.
	 */
	public class TopicListAdapter extends ArrayAdapter<utils.PMITTopics> {
		private final Context context;
		TextView tvTopicName, delete;
		TextView tvPrivate, tvNameFlat, tvTime, tvTextCounts;

		public TopicListAdapter(Context context, ArrayList<utils.PMITTopics> topics) {
			super(context, R.layout.topiclist, topics);
			this.context = context;
			Log.e("LOGGER", "LIST SIZE = " + topics.size());
			Log.e("LOGGER",
					"ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so the view
			// fields above always belong to the row built last; the listeners therefore look items
			// up by the captured position.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.topiclist, parent, false);

			tvTopicName = (TextView) rowView.findViewById(R.id.tvTopicName);
			delete = (TextView) rowView.findViewById(R.id.delete);
			addflag = (TextView) rowView.findViewById(R.id.addflag);
			tvNameFlat = (TextView) rowView.findViewById(R.id.tvNameFlat);
			tvTime = (TextView) rowView.findViewById(R.id.tvTime);
			tvTextCounts = (TextView) rowView.findViewById(R.id.tvTextCounts);

			String username = "";
			String topics = "";

			// Name and subject are URL-decoded as UTF-8; for example "a+b%21" becomes "a b!". If
			// decoding fails, both stay blank.
			try {
				username = URLDecoder.decode(Data.PMIT_posts.get(position).name, "UTF-8");
				topics = URLDecoder.decode(Data.PMIT_posts.get(position).subject,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			tvTime.setText(timePassed(Data.PMIT_posts.get(position).stamp));
			tvNameFlat.setText(username);
			tvTopicName.setText(topics);
			tvTextCounts.setText(Data.PMIT_posts.get(position).count);

			// The flag link is made visible only when the topic's uid differs from the stored user
			// id, ignoring case; own topics keep the layout's visibility.
			if (!Data.PMIT_posts.get(position).uid
					.equalsIgnoreCase(""
							+ new MyPreferences(getActivity()).getUSERID())) {
				Log.e("LOGGER", "...................................");
				addflag.setVisibility(View.VISIBLE);
			}

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((BaseActivity) getActivity()).loading) {
						// selectedId must be set before GetMessages starts, because its
						// onPreExecute reads it as topicId; the id is also persisted and the whole
						// item is stored in Data.selectedPmitTopic.
						selectedId = Data.PMIT_posts.get(position).id;
						new MyPreferences(getActivity())
								.setTopicIdRecieved(selectedId);
						Data.selectedPmitTopic = Data.PMIT_posts.get(position);
						new GetMessages().execute();
					}
				}
			});

			addflag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((BaseActivity) getActivity()).loading) {
						topic_id = Data.PMIT_posts.get(position).id;
						openAlert();
					}
				}
			});
			return rowView;
		}
	}

	/**
	 * Asks for confirmation before flagging: Yes starts AddFlag with the current topic_id, and No
	 * only dismisses the dialog.
	 */
	private void openAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setTitle("Confirm");
		alertDialogBuilder.setMessage("Are you sure you want to flag this subject?");
		alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				new AddFlag().execute();
			}
		});

		alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" stamp in the device's default time zone and renders it
	 * relative to now at second granularity; a stamp 120 seconds old gives "2 minutes ago". If
	 * parsing fails, the raw string is returned unchanged.
	 */
	String timePassed(String timeStamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = timeStamp;
		try {
			Date date = df.parse(timeStamp);
			long epoch = date.getTime();
			s = DateUtils.getRelativeTimeSpanString(epoch,
					System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
					.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Posts the form to the messages endpoint. If the request throws ClientProtocolException or
	 * IOException, it returns null, and the caller logs this instead of reading a body.
	 */
	public HttpResponse postData(List<NameValuePair> parameters) {

		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL
				+ (Data.GET_MESSAGES_PMIT));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;

	}

	/**
	 * Same pattern as postData, aimed at the add-post endpoint; it returns null when the request
	 * fails.
	 */
	public HttpResponse postAddPost(List<NameValuePair> parameters) {

		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL
				+ (Data.ADD_POST_PMIT));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;

	}

	/**
	 * Called only after the server accepts a post, so a rejected or failed post leaves the typed
	 * text in place.
	 */
	void clearMessageTextBox() {
		atv.clearFocus();
		atv.setText("");
		hideKeyBoard(atv);
	}

	private void hideKeyBoard(EditText edt) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	EditText atv;
	ImageView ivadd;

	/**
	 * Sends the text box content as a new topic for the stored area and city; on success it clears
	 * the box and reloads the topic list.
	 */
	private class AddPost extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String responseText = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute runs on the UI thread, which is why the text box and preferences are
			// read here rather than in doInBackground.
			MyPreferences my = new MyPreferences(getActivity());
			showProgressBar(true);

			String username = "";
			String topics = "";
			String fname = "";

			try {
				// Values are URL-encoded here and encoded again by UrlEncodedFormEntity; for
				// example "a b" becomes "a+b" and then "a%2Bb" on the wire, so the server receives
				// the once-encoded form that getView later decodes.
				username = URLEncoder.encode(my.getUSERNAME(), "UTF-8");
				topics = URLEncoder.encode(atv.getText().toString(),"UTF-8");
				fname = URLEncoder.encode(my.getFIRST_NAME(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			gcmId = my.getGCMID();
			deviceId = my.getDEVICE_ID();
			imei = my.getIMEI();
			manufacture = my.getMANUFACTURE();
			model = my.getMODEL();

			// Empties this task's list before the adds below.
			parameters.removeAll(parameters);

			Log.e("LOGGER", "CHECK +++++- " + username + " - " + topics + " - "
					+ fname + " - " + Data.area + " - " + Data.city + " - "
					+ Data.state + " - " + Data.country + " - " + Data.zip);

			parameters.add(new BasicNameValuePair("userId", "" + my.getUSERID()));
			parameters.add(new BasicNameValuePair("topic", topics));
			// Area and city come from preferences, while state, country and zip come from the
			// shared Data fields.
			parameters.add(new BasicNameValuePair("area", my.getPMIT_AREA()));
			parameters.add(new BasicNameValuePair("city", my.getPMIT_CITY()));
			parameters.add(new BasicNameValuePair("state", Data.state));
			parameters.add(new BasicNameValuePair("country", Data.country));
			parameters.add(new BasicNameValuePair("zip", Data.zip));
			parameters.add(new BasicNameValuePair("userName", username));
			parameters.add(new BasicNameValuePair("firstName", "" + fname));

			parameters.add(new BasicNameValuePair("userIMEI", imei));
			parameters.add(new BasicNameValuePair("userParseID", gcmId));
			parameters.add(new BasicNameValuePair("userDevId", deviceId));
			parameters.add(new BasicNameValuePair("userManuf", manufacture));
			parameters.add(new BasicNameValuePair("userModel", model));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			response = postAddPost(parameters);
			// On a null response, this task's responseText stays empty.
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			if (getActivity() == null) return;
			showProgressBar(false);
			Log.e("LOGGER", "APP SEARCH --- " + " " + responseText);

			try {
				// Type 1 means accepted, and any other type shows the toast. JSON errors,
				// including an empty responseText after a null response, are caught silently, so
				// the box keeps its text and the list is not reloaded.
				JSONObject root = new JSONObject(responseText);
				int type = root.getInt("type");

				if (type == 1) {
					clearMessageTextBox();

					new GetAreaTopics().execute();

				} else {
					Toast.makeText(
							getActivity(),
							"Sorry, there are no Zipublikans in this area yet. Please Try Again Later...",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e1) {
			}
		}
	}

	private class AddFlag extends AsyncTask<Void, Void, Void> {

		/**
		 * Resolved when the task is constructed, so the fragment must be attached at that point;
		 * it is created from the dialog's Yes click.
		 */
		Resources res = getActivity().getResources();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar(true);
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");

			MyPreferences myf = new MyPreferences(getActivity());

			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();

			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("topicId", "" + topic_id));

			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Unlike AddPost and GetMessages, this task has no responseText of its own and writes
			// the fragment's field, replacing whatever GetAreaTopics last stored.
			response = postDataFlag(parameters);
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			if (getActivity() == null) return;
			showProgressBar(false);
			// The result is only logged; the topic list is not refreshed after a flag.
			Log.e("LOGGER", "Get topic test ----- " + " " + responseText);
		}

	}

	/**
	 * Posts to the flag-topic endpoint; it returns null if the request throws.
	 */
	public HttpResponse postDataFlag(List<NameValuePair> parameters) {

		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL
				+ Data.ADD_FLAG_PMIT_TOPIC);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;

	}

	/**
	 * Posts to the area-posts endpoint used for the topic list; it returns null if the request
	 * throws.
	 */
	public HttpResponse postGetTopic(List<NameValuePair> parameters) {

		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL
				+ (Data.GET_AREA_POSTS));

		try {

			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;

	}

	/**
	 * Fetches the topic list for the stored area and city and redraws the list when parsing
	 * reports success.
	 */
	private class GetAreaTopics extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressBar(true);
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");

			MyPreferences my = new MyPreferences(getActivity());

			gcmId = my.getGCMID();
			deviceId = my.getDEVICE_ID();
			imei = my.getIMEI();
			manufacture = my.getMANUFACTURE();
			model = my.getMODEL();

			parameters.add(new BasicNameValuePair("userId", ""
					+ my.getUSERID()));
			parameters.add(new BasicNameValuePair("area", my.getPMIT_AREA()));
			parameters.add(new BasicNameValuePair("city", my.getPMIT_CITY()));

			parameters.add(new BasicNameValuePair("userIMEI", imei));
			parameters.add(new BasicNameValuePair("userParseID", gcmId));
			parameters.add(new BasicNameValuePair("userDevId", deviceId));
			parameters.add(new BasicNameValuePair("userManuf", manufacture));
			parameters.add(new BasicNameValuePair("userModel", model));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {

			response = postGetTopic(parameters);
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {

				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			if (getActivity() == null) return;
			showProgressBar(false);

			Log.e("LOGGER", "neeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeewwww --- "
					+ " " + responseText);

			// The parser's return value decides the redraw: only 1 triggers notifyDataSetChanged
			// on the adapter backed by Data.PMIT_posts.
			int type = MyJsonParser.parsepmitTopics(responseText);

			if (type == 1) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pairs with onResume: the activity reference is cleared under the same lock, so
	 * GCMIntentService stops seeing it once this view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = null;
		}
	}

	@Override
	public void onResume() {

		// The current activity is published under CURRENTACTIVIYLOCK before super.onResume, and
		// the unread count is reset to 0 on every resume.
		synchronized (GCMIntentService.CURRENTACTIVIYLOCK) {
			GCMIntentService.currentActivity = getActivity();
		}

		Log.e("LOGGER",
				" Activity ----------- "
						+ new MyPreferences(getActivity()).getACTIVITY());

		super.onResume();

		new MyPreferences(getActivity()).setUNREAD_COUNT_INHW(0L);

	}

	/**
	 * Loads the messages of the topic in selectedId. It is started by a row tap or through the
	 * static handler, and it switches to the messages fragment on success.
	 */
	private class GetMessages extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String responseText = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			MyPreferences my = new MyPreferences(getActivity());

			showProgressBar(true);

			gcmId = my.getGCMID();
			deviceId = my.getDEVICE_ID();
			imei = my.getIMEI();
			manufacture = my.getMANUFACTURE();
			model = my.getMODEL();

			parameters.removeAll(parameters);

			Log.e("LOGGER", "CHECK +++++++++++++++++++++++++++ " + imei + " "
					+ gcmId + " " + deviceId);

			parameters.add(new BasicNameValuePair("userId", ""
					+ my.getUSERID()));

			// selectedId is read when the task starts, so a tap made later does not change a
			// request already built.
			parameters.add(new BasicNameValuePair("topicId", selectedId));

			parameters.add(new BasicNameValuePair("userIMEI", imei));
			parameters.add(new BasicNameValuePair("userParseID", gcmId));
			parameters.add(new BasicNameValuePair("userDevId", deviceId));
			parameters.add(new BasicNameValuePair("userManuf", manufacture));
			parameters.add(new BasicNameValuePair("userModel", model));
			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {

			response = postData(parameters);
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					responseText = EntityUtils.toString(response.getEntity());
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			if (getActivity() == null) return;
			showProgressBar(false);

			Log.e("LOGGER", "APP SEARCH --- " + " " + responseText);

			MyJsonParser parser = new MyJsonParser();
			// getMessagesPmit gets the activity as well as the text; only a return of 1 opens the
			// messages fragment, and any other value leaves the topic list showing.
			int type = parser.getMessagesPmit(responseText, getActivity());
			if (type == 1) {
				((BaseActivity) getActivity()).showPMITMessagesFrag();
			}

		}
	}

}
