/*
 * Binds the shared notice list Data.NoticePeoples to list rows and handles the actions on those
 * rows. getView fills each row from the notice at its position: the message text, the poster's
 * name with either a report flag or a flat number, and either a relative time or a status line.
 * Long-clicking a row whose status is Pending opens a dialog whose Re Send button posts the notice
 * to the server on a background thread. On a type 1 reply the local row is marked Sent through
 * DBOperationNotice and NoticeBoard.handler is signalled. The flag opens a report dialog that
 * starts an email app.
 */
package database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasatia.R;

import fragments.NoticeBoard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyPreferences;

public class NoticeListAdapter extends ArrayAdapter<NoticePeople> {

	private final Activity context;
	/**
	 * These views belong to the row of the most recent getView call; they are reassigned on every
	 * call, so they are only meaningful inside it.
	 */
	TextView text, sent_or_received;
	ImageView flag;
	LinearLayout ivFlag;
	NoticePeople currentNotice;
	/**
	 * Recreated by each sendMessage thread before its request is built.
	 */
	HttpPost httppost;
	HttpClient httpclient;
	List<NameValuePair> nameValuePairs;
	/**
	 * Copied from MyPreferences inside sendMessage and sent as device details.
	 */
	String userIMEI, userParseID, userDevId, userManuf, userModel;
	long id = 0;
	/**
	 * Created once per adapter; sendMessage opens it before updating a resent row.
	 */
	DBOperationNotice dbOperation;
	/**
	 * Row id of the Pending notice that was long-clicked last; the Re Send button reads it.
	 */
	String id_pending;
	
	 TextView tvNameFlat;
	public NoticeListAdapter(Activity context,
			ArrayList<NoticePeople> list) {
		// The superclass is handed Data.NoticePeoples, so the row count and the positions that
		// getView indexes both come from that shared list.
		super(context, R.layout.list_layout, Data.NoticePeoples);
dbOperation = new DBOperationNotice(context);
		this.context = context;

	}

	/**
	 * Rows are never recycled, so a row is only ever used for the position it was inflated for,
	 * however the shared list grows or shrinks.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/**
	 * One view type, whatever the size of the shared list (a list view needs at least one).
	 */
	@Override
	public int getViewTypeCount() {
		System.out.println("SIZE : " + Data.NoticePeoples.size());
		return 1;
	}

	static class ViewHolder {
		protected TextView text;
		protected TextView stamp;
		protected TextView sent_or_received;
		protected LinearLayout chat_row_lin;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.notice_board_new, null);
			
			text = (TextView) rowView.findViewById(R.id.person_name);
			
			
			ivFlag = (LinearLayout) rowView.findViewById(R.id.ivFlag);
			tvNameFlat = (TextView) rowView.findViewById(R.id.tvNameFlat);
			sent_or_received = (TextView) rowView
					.findViewById(R.id.sent_or_received);

			// This listener is attached only when the row is inflated, and it keeps that row's
			// position. Because rows are never recycled (see getItemViewType), the stored position
			// still matches.
			rowView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Only rows whose status equals Pending, ignoring case, react. The text and
					// row id are copied into fields because openAlert's Re Send handler reads them
					// later, after the dialog is shown.
					if (Data.NoticePeoples.get(position).getCHAT_TO_FROM()
							.equalsIgnoreCase("Pending")) {

						message = Data.NoticePeoples.get(position).getCHAT_MESSAGE();
						id_pending = Data.NoticePeoples.get(position).getID();
						openAlert();
						Log.e("LOGGER","888888888888888888888888888888888888888888888888       "+Data.NoticePeoples.get(position).getCHAT_TO_FROM() + " - " +Data.NoticePeoples.get(position).getMESSAGE_ID());
					
					}

					// Returning false leaves the long click unconsumed.
					return false;
				}
			});

			ViewHolder viewHolder = null;

			rowView.setTag(viewHolder);
		} else {
			// the row views belong to the recycled view, not the last inflated one
			text = (TextView) rowView.findViewById(R.id.person_name);
			ivFlag = (LinearLayout) rowView.findViewById(R.id.ivFlag);
			tvNameFlat = (TextView) rowView.findViewById(R.id.tvNameFlat);
			sent_or_received = (TextView) rowView
					.findViewById(R.id.sent_or_received);
		}

		// fill data
		if (Data.NoticePeoples != null) {

			currentNotice = Data.NoticePeoples.get(position);

			text.setText(currentNotice.getCHAT_MESSAGE());
			// A MESSAGE_INDEX of "-1" shows the report flag and the bare name. Any other index
			// hides the flag and appends the flat number, so a name with flat 12 shows as
			// "name(12)".
			if(currentNotice.getMESSAGE_INDEX().equals("-1"))
			{
				ivFlag.setVisibility(View.VISIBLE);
				tvNameFlat.setText(currentNotice.getNAME());
			}
			else
			{
				ivFlag.setVisibility(View.GONE);
				tvNameFlat.setText(currentNotice.getNAME() + "(" + currentNotice.getFLAT_NO() + ")");
			}
			// RECEIVED and Sent, in any case, show the time elapsed since STAMP. Any other status,
			// such as Pending, shows that status followed by " to " and the apartment name from
			// preferences.
			if (currentNotice.getCHAT_TO_FROM().equalsIgnoreCase("RECEIVED")) {
				sent_or_received.setText(timePassed(currentNotice.getSTAMP()));
			} else if (currentNotice.getCHAT_TO_FROM().equalsIgnoreCase("Sent")) {
				sent_or_received.setText(timePassed(currentNotice.getSTAMP()));
			} else {
				sent_or_received.setText(currentNotice.getCHAT_TO_FROM()
						+ " to "
						+ new MyPreferences(getContext())
								.getAPARTMENTNAME());
			}

			// The listener is set again on every bind and looks the notice up by position at click
			// time, so it reports whatever text sits at that position when tapped.
			ivFlag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					askFlagDialog(Data.NoticePeoples.get(position).getCHAT_MESSAGE());
				}
			});

		}

		return rowView;
	}

	/**
	 * Asks for confirmation first. Yes opens a chooser for an ACTION_SENDTO mailto intent whose
	 * body ends with userData, the flagged notice's text; No only closes the dialog.
	 */
	public void askFlagDialog(final String userData)
	{
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Report User")
		.setMessage("Report this user as not part of your society?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			 Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		                "mailto","support@app-support.example", null));
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report User");
		        emailIntent.putExtra(Intent.EXTRA_TEXT, "I would like to report this Notice as the user is not a part of our society. \n" + userData);
		        context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
			
			}

		})
		.setNegativeButton("No", null)
		.show();
	}
	
	
	/**
	 * Parses a stamp in the form yyyy-MM-dd HH:mm:ss and returns the span from then to now as
	 * text. With second resolution, a stamp 90 seconds old gives "1 minute ago" and one 30 seconds
	 * old gives "30 seconds ago". Only stamps in exactly that pattern are handled.
	 */
	String timePassed(String timeStamp) {
		Log.e("LOGGER", "TIME IN = " + timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The stored stamp is read as GMT and compared with the current epoch time, so the
		// device's time zone does not shift the result.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date fDate = null;
		try {
			fDate = sdf.parse(timeStamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long epoch = fDate.getTime();
		Log.e("LOGGER", "TIME OUT = " + fDate.toString());
		return DateUtils
				.getRelativeTimeSpanString(epoch, System.currentTimeMillis(),
						DateUtils.SECOND_IN_MILLIS).toString();

	}

	/**
	 * Shows the resend dialog for the notice chosen by the last long click. Re Send passes the
	 * message and id_pending fields to sendMessage; Delete only cancels the dialog.
	 */
	private void openAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle("MESSAGE");

		// set dialog message
		alertDialogBuilder.setMessage("This message was not sent.");

		alertDialogBuilder.setPositiveButton("Re Send",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						sendMessage(message, id_pending);
					}
				});

		alertDialogBuilder.setNegativeButton("Delete",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * Text of the Pending notice that was long-clicked last. Inside sendMessage, the parameter of
	 * the same name hides this field.
	 */
	String message;
	/**
	 * Returns at once: the request, the reply parsing and the database update all run on a new
	 * thread, and every failure there ends in a log line instead of reaching the caller.
	 */
	public void sendMessage(final String message, final String id_pending) {

		Log.e("LOGGER", "sendMessage");
		Thread thread = new Thread() {

			public void run() {
				try {
					httpclient = new DefaultHttpClient();
					httppost = new HttpPost(Data.BASE_URL+Data.NOTICE);

					nameValuePairs = new ArrayList<NameValuePair>(1);

					MyPreferences myf = new MyPreferences(context);

					String username ="";
					String notice = "";

					// If encoding fails, both values stay empty strings and the request is still
					// sent.
					try {
						username = URLEncoder.encode(myf.getUSERNAME(), "UTF-8");
						notice = URLEncoder.encode(message, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					userIMEI = myf.getIMEI();
					userParseID = myf.getGCMID();
					userDevId = myf.getDEVICE_ID();
					userManuf = myf.getMANUFACTURE();
					userModel = myf.getMODEL();

					nameValuePairs.add(new BasicNameValuePair("message", notice));
					nameValuePairs.add(new BasicNameValuePair("userId", ""
							+ new MyPreferences(context).getUSERID()));
					nameValuePairs.add(new BasicNameValuePair("userName", ""
							+ username));
					nameValuePairs.add(new BasicNameValuePair("houseId", ""
							+ new MyPreferences(context).getHOUSEID()));
					nameValuePairs.add(new BasicNameValuePair("doorNo", ""
							+ new MyPreferences(context).getDOOR_NO()));
					nameValuePairs.add(new BasicNameValuePair("llId", ""
							+ new MyPreferences(context).getLANDLORDID()));

					nameValuePairs.add(new BasicNameValuePair("firstName", ""
							+ new MyPreferences(context).getFIRST_NAME()));

					Log.e("LOGGER",
							"Door No  = "
									+ 									new MyPreferences(context).getDOOR_NO()
									+ "  msg =  "
									+ message
									+ "  LLID =  "
									+ new MyPreferences(context)
											.getLANDLORDID());
					nameValuePairs.add(new BasicNameValuePair("userIMEI",
							userIMEI));
					nameValuePairs.add(new BasicNameValuePair("userParseID",
							userParseID));

					nameValuePairs.add(new BasicNameValuePair("userDevId",
							userDevId));
					nameValuePairs.add(new BasicNameValuePair("userManuf",
							userManuf));
					nameValuePairs.add(new BasicNameValuePair("userModel",
							userModel));
					nameValuePairs.add(new BasicNameValuePair("userOS", "and"));

					// The pairs are form-encoded into the POST body; the username and message were
					// already percent-encoded above.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler returns the body as a string and throws for a status of
					// 300 or above, which the outer catch logs.
					final String response = httpclient
							.execute(httppost, responseHandler);

					Log.e("LOGGER", "Response  chat : " + response);

					// A blank reply is only logged, and nothing in the database changes.
					if (TextUtils.isEmpty(response.trim())) {

						Log.e("LOGGER", "Message Not Sent");

					} else {

						try {

							final JSONObject job = new JSONObject(response);

							Log.e("LOGGER", "arry json  " + job.toString()
									+ " sub  " + job.getInt("type"));

							// Type 1 marks row id_pending as "Sent" and stores the server's msg_id
							// and index_id. NoticeBoard.handler is notified only when that update
							// succeeds. A non-numeric id_pending throws NumberFormatException,
							// which the outer catch handles.
							if (job.getInt("type") == 1) {

								dbOperation.open();
								
								if(dbOperation.updateStatus(Long.parseLong(id_pending), "Sent", job.getString("msg_id"), job.getString("index_id")))
								{
									// The empty Message only signals NoticeBoard.handler; the
									// handler processes it on its own thread, not on this
									// background one.
									NoticeBoard.handler.sendMessage(new Message());
									Log.e("LOGGER","working ... ...sent message  .... .");
								}
								Log.e("LOGGER","working ... ...");
							} else {

								// Any other type logs the success field. If that field is missing,
								// getInt throws JSONException, which the inner catch prints.
								Log.d("LOGGER", "working..." + job.getInt("success"));
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					Log.e("LOGGER", "Exception : " + e.getMessage());
				}
			}
		};

		thread.start();
	}
}
