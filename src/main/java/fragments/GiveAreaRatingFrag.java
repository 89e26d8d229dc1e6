/*
 * Shows the ratings and comments for the area named in Data.RatingApartmentName, and lets the user
 * pick one to five stars plus a comment and send them. Each onResume runs GetRatingList, which
 * posts user and device fields to the rating endpoint, refreshes the adapter over
 * Data.AreaRatingData and, if an entry carries the stored user id, fills the comment box and stars
 * from it and switches the send button to editing. The three AsyncTasks share the parameters list
 * and the response fields: each onPreExecute empties and refills parameters on the UI thread
 * before its doInBackground posts them. A successful give or edit shows a toast and calls
 * showApartmentInfo on the hosting BaseActivity.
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

import utils.AreaRatingData;
import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;

public class GiveAreaRatingFrag extends Fragment{
	
	View myFragmentView;
	/**
	 * Zero means no star has been chosen, and the send button refuses to post while it stays zero;
	 * the star listeners and setstarsNew set it to 1 through 5.
	 */
	int rate=0;
    ListView listViewRating;
    AreaRatingListAdapter adapter;
    ImageView activaterate;
	/**
	 * Holds star1 to star5 in that order so setstarsNew can light the first x of them by index.
	 */
	ArrayList <ImageView> starViews = new ArrayList<ImageView>();
    ImageView star1,star2,star3,star4,star5;
    TextView areaname;
    /**
     * Request body reused by every task; whichever onPreExecute ran last decides what the next
     * post sends.
     */
    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    String userIMEI,userParseID,userDevId,userManuf,userModel;
    HttpResponse response;
    /**
     * Shared by all three tasks. When a request yields a null response, GetRatingList leaves this
     * unchanged, so its onPostExecute parses the previous text or the empty string; the two
     * rating posts empty it first.
     */
    String responseText = new String();
	EditText etAddComments;
	/**
	 * Set to true only in GetRatingList when the loaded list has an entry for the stored user id;
	 * it makes the send button run EditRatingList instead of GiveRating, and nothing in this
	 * fragment sets it back to false.
	 */
	boolean alreadycommented=false;
	/**
	 * The user's own loaded entry; EditRatingList sends its id as cmtId so the server knows which
	 * comment to change.
	 */
	AreaRatingData comment=new AreaRatingData();
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	        @Nullable Bundle savedInstanceState) {
		
		myFragmentView = inflater.inflate(R.layout.give_area_rating_frag, container, false);
		etAddComments =(EditText) myFragmentView.findViewById(R.id.etAddComments);
		// Emptied first because the fragment object outlives its view; without this a recreated
		// view would append five more stars and indices 0 to 4 would still point at the old views.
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
		
		listViewRating = (ListView) myFragmentView.findViewById(R.id.lvList);
		
		((BaseActivity) getActivity()).showChatTitle(Data.RatingApartmentName);
		
		areaname = (TextView) myFragmentView.findViewById(R.id.areaname);

		areaname.setText(Data.RatingApartmentName);
		
		activaterate = (ImageView) myFragmentView.findViewById(R.id.activaterate);
		
		
		// The adapter wraps the shared Data.AreaRatingData list itself, so when GetRatingList
		// refreshes that list, notifyDataSetChanged is enough to redraw the rows.
		adapter = new AreaRatingListAdapter(getActivity(), Data.AreaRatingData);
        listViewRating.setAdapter(adapter);
        
        
        activaterate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Choice of request: no star yields only a toast, an existing comment of this user
				// goes to the edit endpoint, otherwise a new rating is posted.
				if(rate==0)
					{
					Toast.makeText(getActivity(),"Please Give Rating and click again", Toast.LENGTH_LONG).show();
					}
				else if(alreadycommented==true)
				{
					new EditRatingList().execute();	
				}
				else
				{
					new GiveRating().execute();	
				}
				
			}
		});
		star1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			
			   // setstarsNew also assigns rate, so this line and the call agree; each star
			   // listener follows the same pattern with its own number.
			   rate=1;
			   setstarsNew(starViews,1);
				
			}
		});
		star2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			   rate=2;
			   setstarsNew(starViews,2);
				
			}
		});
		star3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			   rate=3;
			   setstarsNew(starViews,3);
				
			}
		});
		star4.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			   rate=4;
			   setstarsNew(starViews,4);
				
			}
		});
		star5.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			   rate=5;
			   setstarsNew(starViews,5);
				
			}
		});	 
		return myFragmentView;	
	}
	
    /**
     * Rows come from Data.AreaRatingData by position, the same list passed to the constructor,
     * showing "By name on relative time" above the comment text.
     */
    public class AreaRatingListAdapter extends ArrayAdapter<AreaRatingData> {
    	private final Context context;
    	TextView tvName,tvComments;
        public AreaRatingListAdapter(Context context, ArrayList<AreaRatingData> ratings) {
          super(context, R.layout.rating_list_row, ratings);
          
          this.context = context;
          Log.e("LOGGER", "ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
           
        	LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           // A fresh row is inflated on every call and convertView is not reused.
           View rowView = inflater.inflate(R.layout.rating_list_row, parent, false);

           tvName = (TextView) rowView.findViewById(R.id.tvName);
           // Stamp goes through timePassed, so an unparsable stamp is shown as the raw text.
           tvName.setText("By "+Data.AreaRatingData.get(position).name+" on "+timePassed(Data.AreaRatingData.get(position).stamp));
           
           tvComments = (TextView) rowView.findViewById(R.id.tvComments);
           tvComments.setText(Data.AreaRatingData.get(position).cmt);
          
           return rowView;
        }

      }
    
       
     // Relative time text for the timestamp, or the timestamp itself if it cannot be parsed
     String timePassed(String timeStamp){
		 
			// Expects a stamp such as year-month-day hours:minutes:seconds, read in the device's
			// default time zone; for a stamp 90 seconds old, minutes are the largest whole unit,
			// so the text reads about one minute ago.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String relativeTime = null;
					try {
							Date date = df.parse(timeStamp);

							long epoch = date.getTime();

							relativeTime = DateUtils.getRelativeTimeSpanString(epoch,
							        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();

						} catch (ParseException e) {
							e.printStackTrace();
							// Falling back to the input keeps the row readable instead of showing
							// null.
							relativeTime = timeStamp;
						}
			
			return relativeTime;
				
			
			
		}
   
	   /**
	    * Resets all stars to the plain image, then marks the first x; for x = 3 indices 0, 1 and 2
	    * are selected and 3 and 4 stay plain. x above the list size, five here, would throw
	    * IndexOutOfBoundsException.
	    */
	   private void setstarsNew(ArrayList<ImageView> stars,int x) {

			rate = x;

			for (int i = 0; i < stars.size(); i++)
				stars.get(i).setImageResource(R.drawable.star);

			for (int j = 0; j < x; j++)
				stars.get(j).setImageResource(R.drawable.star_selected50);

			
		}
	
	    /**
	     * Called from GiveRating's background thread; form-encodes the shared parameters to the
	     * give-rating endpoint with a new client each time, and returns null when a protocol or
	     * I/O error occurs.
	     */
	    public HttpResponse postData() {

			HttpResponse response = null;
	        // Create a new HttpClient and Post Header
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(Data.BASE_URL+Data.GIVE_AREA_RATING);
	        try {
	            // Add data
	        	
	        httppost.setEntity(new UrlEncodedFormEntity(parameters));
	           // Execute HTTP Post Request
	            response = httpclient.execute(httppost);
	            return response;
	            
	        }  catch (ClientProtocolException e) {
	        } catch (IOException e) {
	        }
			return response;
	    }

	    /**
	     * Same as postData but aimed at the get-rating endpoint; GetRatingList checks the null
	     * result.
	     */
	    public HttpResponse postDataGetRating() {

			HttpResponse response = null;
	        // Create a new HttpClient and Post Header
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(Data.BASE_URL+Data.GET_AREA_RATING);
	        try {
	            // Add data
	        	
	        httppost.setEntity(new UrlEncodedFormEntity(parameters));
	           // Execute HTTP Post Request
	            response = httpclient.execute(httppost);
	            return response;
	            
	        }  catch (ClientProtocolException e) {
	        } catch (IOException e) {
	        }
			return response;
	    }
	    @Override
	    public void onResume() {
	    	

	    	super.onResume();
	    	
	    	  // Reloads the list on every resume, so returning to the fragment also restores the
	    	  // user's own stars and comment.
	    	  new GetRatingList().execute();
		
	    }
	    
	    /**
	     * Loads the rating list; it shows a blocking dialog while running and updates the stars,
	     * comment box and edit flag from the result.
	     */
	    private class GetRatingList extends AsyncTask<Void, Void, Void> {

			ProgressDialog progDailog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			    progDailog = ProgressDialog.show(getActivity(), "LOADING...","Fetching House Details", true);
				// Removing the list's own elements empties it, dropping fields left by an earlier
				// task such as areaRating or cmtId.
				parameters.removeAll(parameters);
			

			Log.e("LOGGER", "test background");
			
			MyPreferences myf = new MyPreferences(getActivity());
			
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			
			// The user id is sent as text; the same value formatted the same way is later compared
			// with each entry's uid.
			parameters.add(new BasicNameValuePair("userId",""+new MyPreferences(getActivity()).getUSERID()));
			parameters.add(new BasicNameValuePair("houseId",""+Data.OTG_ApartmentId));
			parameters.add(new BasicNameValuePair("userIMEI",userIMEI));
			parameters.add(new BasicNameValuePair("userParseID",userParseID));
			parameters.add(new BasicNameValuePair("userDevId",userDevId));
			parameters.add(new BasicNameValuePair("userManuf",userManuf));
			parameters.add(new BasicNameValuePair("userModel",userModel));
			parameters.add(new BasicNameValuePair("userOS","and"));
		}
			
			
			
			@Override
			protected Void doInBackground(Void... params) {
			
				// Runs off the UI thread, so only the response fields are written here, and views
				// are touched in onPostExecute.
				response = postDataGetRating();
				
				if(response==null)
				{
					
				Log.e("LOGGER","response is Null!!!");
				
				}
				else
				{
				try {
						// Reading the entity as text here keeps network I/O off the UI thread.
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
				
				progDailog.dismiss();
				
				
				Log.e("LOGGER", "Rating Tomlin List-----" + responseText );
				
				JSONObject jobb;
				try {
					
					// Text that is not JSON, such as an empty string, throws JSONException, which
					// is only logged, so the list stays as it was.
					jobb = new JSONObject(responseText);
				
				 Log.e("LOGGER", "type property   "+jobb.getInt("type"));
		    	 
			     // Only a type of 1 counts as a successful reply; any other value leaves the
			     // screen unchanged.
			     if(jobb.getInt("type")==1)
			     {
			   
					// The adapter is notified only when the parser returns 1.
					if(MyJsonParser.parseRatingDataNew(responseText) == 1){
				
						adapter.notifyDataSetChanged();
			 
						if(Data.AreaRatingData.size()>0){
						for(int i=0;i < Data.AreaRatingData.size();i++ )
						{
							// The first entry whose uid matches the stored user id wins and the
							// loop stops there.
							if(Data.AreaRatingData.get(i).uid.equals(""+new MyPreferences(getActivity()).getUSERID()))
							{
								etAddComments.setText(Data.AreaRatingData.get(i).cmt);
								// The loaded rate is cast to int, so a fractional value such as
								// 3.7 becomes 3 stars.
								setstarsNew(starViews,(int) Data.AreaRatingData.get(i).rate);
								alreadycommented = true;
								comment=Data.AreaRatingData.get(i);
								break;
							}
						}
						}
					}
			     }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
		}
	    /**
	     * Sends the changed stars and comment for the user's existing entry, identified by
	     * comment.id.
	     */
	    private class EditRatingList extends AsyncTask<Void, Void, Void> {

			ProgressDialog progDailog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			    progDailog = ProgressDialog.show(getActivity(), "Editing...","Editting Your Comment", true);
				parameters.removeAll(parameters);
			

			Log.e("LOGGER", "test background");
			
			MyPreferences myf = new MyPreferences(getActivity());
			
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			
			parameters.add(new BasicNameValuePair("userId",""+myf.getUSERID()));
			parameters.add(new BasicNameValuePair("houseId",""+Data.OTG_ApartmentId));
			// Current star count and comment text are captured here on the UI thread, before the
			// background post.
			parameters.add(new BasicNameValuePair("areaRating",""+rate));
			parameters.add(new BasicNameValuePair("userCmt",""+etAddComments.getText().toString()));
			parameters.add(new BasicNameValuePair("cmtId",""+comment.id));
			parameters.add(new BasicNameValuePair("userIMEI",userIMEI));
			parameters.add(new BasicNameValuePair("userParseID",userParseID));
			parameters.add(new BasicNameValuePair("userDevId",userDevId));
			parameters.add(new BasicNameValuePair("userManuf",userManuf));
			parameters.add(new BasicNameValuePair("userModel",userModel));
			parameters.add(new BasicNameValuePair("userOS","and"));
		}
			
			
			
			@Override
			protected Void doInBackground(Void... params) {
				// Cleared before the post so that a null response leaves empty text, which fails
				// JSON parsing, rather than the previous task's reply.
				responseText = "";
				response = postDataEditRating();
				
				if(response==null)
				{
					
				Log.e("LOGGER","response is Null!!!");
				
				}
				else
				{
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
				
				progDailog.dismiss();
				
				
				Log.e("LOGGER", "Rating Tomlin List-----" + responseText );
				
				
				try{
					
						JSONObject jobj = new JSONObject(responseText);
						Log.e("LOGGER", "type - " + jobj.getInt("type"));
		
				 // On success the host activity is asked to show the apartment info screen; any
				 // other type shows the server's message, and a parse error shows nothing.
				 if(jobj.getInt("type") == 1){
					 
					Toast.makeText(getActivity(), "Thank you for Rating...", Toast.LENGTH_LONG).show();
			    	((BaseActivity) getActivity()).showApartmentInfo();
			       }else{
						Toast.makeText(getActivity(), jobj.getString("message"), Toast.LENGTH_LONG).show();
			       }
			    
				}catch(Exception e){}
			}
		}
	    
	    /**
	     * Same request shape as postData but aimed at the edit endpoint, returning null on
	     * protocol or I/O errors.
	     */
	    public HttpResponse postDataEditRating() {

			HttpResponse response = null;
	        // Create a new HttpClient and Post Header
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(Data.BASE_URL+Data.EDIT_AREA_RATING);
	        try {
	            // Add data
	        	
	        httppost.setEntity(new UrlEncodedFormEntity(parameters));
	           // Execute HTTP Post Request
	            response = httpclient.execute(httppost);
	            return response;
	            
	        }  catch (ClientProtocolException e) {
	        } catch (IOException e) {
	        }
			return response;
	    }
	    
	    /**
	     * Posts a new rating with the chosen stars and comment; it is used when the loaded list
	     * had no entry for this user.
	     */
	    private class GiveRating extends AsyncTask<Void, Void, Void> {

			ProgressDialog progDailog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			    MyPreferences my = new MyPreferences(getActivity());
			    progDailog = ProgressDialog.show(getActivity(), "Rating","Adding Your Rating", true);
			MyPreferences myf = new MyPreferences(getActivity());
			
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();
			
			// Cleared only after the device fields are read, yet still before any add, so the body
			// holds only this task's fields.
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			
			parameters.add(new BasicNameValuePair("userId",""+my.getUSERID()));
			parameters.add(new BasicNameValuePair("houseId",""+Data.OTG_ApartmentId));
			parameters.add(new BasicNameValuePair("areaRating",""+rate));
			parameters.add(new BasicNameValuePair("userCmt",""+etAddComments.getText().toString()));
			parameters.add(new BasicNameValuePair("userIMEI",userIMEI));
			parameters.add(new BasicNameValuePair("userParseID",userParseID));
			parameters.add(new BasicNameValuePair("userDevId",userDevId));
			parameters.add(new BasicNameValuePair("userManuf",userManuf));
			parameters.add(new BasicNameValuePair("userModel",userModel));
			parameters.add(new BasicNameValuePair("userOS","and"));
			
		}
			
			
			
			@Override
			protected Void doInBackground(Void... params) {
				new MyPreferences(getActivity());
				// Reset for the same reason as in EditRatingList, so a failed post cannot reuse an
				// older reply.
				responseText = "";
				response = postData();
				
				if(response==null)
				{
					
				Log.e("LOGGER","response is Null!!!");
				
				}
				else
				{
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
				
				progDailog.dismiss();
				
				
				Log.e("LOGGER", "MESSAGE test= "+responseText);
				try{
					
						JSONObject jobj = new JSONObject(responseText);
		
					  // Both branches toast the server's message, and only type 1 also moves to
					  // the apartment info screen.
					  if(jobj.getInt("type") == 1){
						Toast.makeText(getActivity(),jobj.getString("message"), Toast.LENGTH_LONG).show();
			      ((BaseActivity) getActivity()).showApartmentInfo();
			    	}else{
						Toast.makeText(getActivity(), jobj.getString("message"), Toast.LENGTH_LONG).show();
			       }
			    
				}catch(Exception e){}
			}
		}
	    

}
