/*
 * Runs the app's main screen: a Google map sits under a set of frame containers whose contents are
 * swapped by fragment transactions, and background HTTP tasks feed both the map and the stored
 * profile. onCreate opens the local tables, schedules a repeating broadcast, wires the map
 * listeners and toolbar clicks, then picks the first screen from a stored notification code.
 * Moving the camera starts ApartmentSearch, whose reply is parsed into Data.propertyLocation and
 * drawn as markers whose titles are indexes into that list; building an info window copies the
 * chosen property into fields that the rating dialog and request screen read later. Screens open
 * and close through paired show/remove methods, and the static situation value tells onBackPressed
 * which list screen to return to. Lifecycle callbacks write an app-state flag to preferences, sign
 * in again on every resume and refresh home-screen widgets on pause.
 */
package com.quasatia;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import database.DBOperation;
import database.DBOperationNotice;
import database.DBOperationOTO;
import database.DBOperationOneToGroup;
import database.DBOperationZipChat;

import fragments.AddButtonFrag;
import fragments.AddFrag;
import fragments.AddIndependentHouse;
import fragments.AddMultyApartment;
import fragments.AddTopicChatInZip;
import fragments.AddTopicFrag;
import fragments.ApartmentInfo;
import fragments.Carpool;
import fragments.CarpoolList;
import fragments.ChangePassword;
import fragments.ChatAptNameFrag;
import fragments.ChatInAptChatTopics;
import fragments.ChatInZip;
import fragments.ChatInzipTopics;
import fragments.DialogFragMessage;
import fragments.EmptyFrag;
import fragments.FragFive;
import fragments.FragFour;
import fragments.FragOne;
import fragments.FragSix;
import fragments.FragThree;
import fragments.FragTwo;
import fragments.GivApartmentRatingFrag;
import fragments.GiveAreaRatingFrag;
import fragments.HandyAdd;
import fragments.HandymenFrag;
import fragments.HouseListFrag;
import fragments.MultiDirectaAddApt;
import fragments.NeedHelpAreaSelect;
import fragments.NewSociety;
import fragments.NewSocietyAdd;
import fragments.NoticeBoard;
import fragments.OTG_Accept_Reject;
import fragments.OTG_Send_Request;
import fragments.OTO_Chat;
import fragments.OTO_Chat_Window;
import fragments.OneToGroupChatFrag;
import fragments.PMITMessagesFrag;
import fragments.PMITMyPosts;
import fragments.PMITTopics;
import fragments.ProfileFrag;
import fragments.ResidenceListFrag;
import fragments.SearchBarFrag;
import fragments.SearchHintFrag;
import fragments.SearchResultFrag;
import fragments.SettingFrag;
import fragments.SliderMenu;
import fragments.SocietyContacts;
import fragments.ToolTip;
import fragments.TopMenu;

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

import utils.AlarmReceiver;
import utils.Data;
import utils.MyJsonParser;
import utils.MyPreferences;
import utils.PropertyDetails;
import utils.Utils;

/**
 * Takes three map callbacks: onMapLoaded centers the camera, onCameraChange decides whether to
 * fetch nearby properties, and onInfoWindowClick opens the apartment info screen.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends FragmentActivity implements
		GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener,
		GoogleMap.OnInfoWindowClickListener {
	/**
	 * Set once by initilizeMap from the map fragment; onCreate and most map helpers dereference it
	 * without a null check, so they need that lookup to have succeeded.
	 */
	public GoogleMap googleMap;
	View v;
	/**
	 * True from ApartmentSearch.onPreExecute until its onPostExecute; onCameraChange starts no new
	 * search while it is set, so at most one search started here is in flight. centerMapOnLocation
	 * clears it to allow a fresh search.
	 */
	public   boolean mapinfo = false;
	/**
	 * Set before each search request; createmarker wipes every map overlay only while it is true.
	 * It goes back to false only after a reply that parses successfully.
	 */
	public   boolean mapclear = false;
	public   boolean loading = false;

	double droplat = 0;
	double droplng = 0;
	ApartmentSearch ap;
	/**
	 * Last point the camera was animated to, by centerMapOnMyLocation, setUpMap or
	 * centerMapOnLocation.
	 */
	LatLng myLocation = null;
	Location myOtherLocation = null;
	/**
	 * Camera target as of the last onCameraChange; the pair (0, 0) means no position has been seen
	 * yet and triggers the first-position branch.
	 */
	double myLat = 0;
	double myLng = 0;
	/**
	 * Metres of small camera moves added up since the last threshold-triggered refresh in
	 * onCameraChange.
	 */
	float distanceMovedTotal = 0;
	/**
	 * Shared form body: ApartmentSearch, MyProfile and SendRating2 empty it in onPreExecute and
	 * refill it, and postData, postDataMyProfile and postData2 send whatever it holds when they
	 * run.
	 */
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();

	/**
	 * Shared reply slots, overwritten by whichever of ApartmentSearch, MyProfile or SendRating2
	 * finishes its background step last.
	 */
	HttpResponse response;
	String responseText = new String();
	/**
	 * Device fields are reloaded from preferences by the onPreExecute of ApartmentSearch,
	 * MyProfile and GetMyAreaTopics; SendRating2 sends them as they stand, so they hold values
	 * only after one of those tasks has started.
	 */
	String userIMEI, userParseID, userDevId, userManuf, userModel;

	/**
	 * One marker per Data.propertyLocation entry, added in the same order, so index i in both
	 * lists names the same property; showinfowindow depends on this pairing.
	 */
	ArrayList<Marker> propertyMarkers = new ArrayList<Marker>();
	Cursor cur;
	DBOperation dbOperation;
	DBOperationNotice dbOperationNotice;
	DBOperationZipChat dbOperationZipChat;
	DBOperationOTO dbOperationOTO;
	DBOperationOneToGroup dbOperationOTG;
	FrameLayout f1, f2, f3, f4, f5, f6,bigframe;
	public FrameLayout  flTitle;
	/**
	 * Corner fragments built once in onCreate and reused by showf2 to showf6; showf1 replaces
	 * frag2 with a new instance on each call.
	 */
	FragOne frag1;
	FragTwo frag2;
	FragThree frag3;
	FragFour frag4;
	FragFive frag5;
	FragSix frag6;
	/**
	 * Reused instance for the apartment topic list, so showInAptTopic shows the same fragment
	 * object every time.
	 */
	ChatInAptChatTopics chatTopicFrag;
	/**
	 * Rebuilt on each showInAptChat call with the chosen chat id.
	 */
	ChatInApartment chatFrag;
	public LinearLayout llsetting;
	public LinearLayout rlCarpool;
	LinearLayout llbottommenu;
	public LinearLayout rlshare;
	LinearLayout llAptNameTop;
	TextView countUnread;

	ImageView dash_con;
	public RelativeLayout rltop;
	public LinearLayout rlShowHide;
	TextView tvShowHide;
	TextView tvAptNameTop;
	String regid;
	Button add_rate;
	Button view_rate;
	Button chat_title;
	Tracker t;
	ToggleButton tgMapview;
	EditText etBlock1, etName1, etPhone1, etPlotNo1;
	String typex = "";

	public static Handler handler2;
	/**
	 * Static so other classes can post to it; it is assigned in onCreate on the main thread, so
	 * its messages are handled on the UI thread and refresh the apartment-name label.
	 */
	public static Handler setaptnameHandler;

	/**
	 * Builds the whole screen in one pass: tables, analytics, alarm, map setup, views and
	 * listeners, the reusable fragments, and finally the first screen picked from the stored
	 * notification code.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView; asking for a window feature after content is set makes
		// the framework throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		// All five table helpers are created and their tables initialized before any screen below
		// can read them.
		dbOperationOTO = new DBOperationOTO(this);
		dbOperationZipChat = new DBOperationZipChat(this);
		dbOperation = new DBOperation(this);
		dbOperationNotice = new DBOperationNotice(this);
		dbOperationOTG = new DBOperationOneToGroup(this);
		dbOperationZipChat.createAndInitializeTables();
		dbOperation.createAndInitializeTables();
		dbOperationNotice.createAndInitializeTables();
		dbOperationOTG.createAndInitializeTables();
		dbOperationOTO.createAndInitializeTables();

		// first start: no apartment chosen yet, show the walkthrough
		if (new MyPreferences(this).getAPARTMENTNAME() == null)
			startActivity(new Intent(BaseActivity.this,
					WalkthroughActivity.class));
		// **** analytics*********/
		t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Sends one screen-view hit named after the dashboard each time the activity is created.
		t.setScreenName("Dashboard");
		t.send(new HitBuilders.AppViewBuilder().build());
		// Clears the stored one-to-one target user id to 0 on every creation.
		new MyPreferences(this).setOTO_TO_USERID(0);

		// Any exception while looking up the map is printed and swallowed; the listener setup
		// further down still dereferences googleMap.
		try {
			initilizeMap();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// repeating alarm every 15 minutes
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		// Request code 1 with no flags: an equal PendingIntent built on each onCreate makes
		// setRepeating replace the earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
				alarmIntent, 0);
		AlarmManager manager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		// 15 * 60 * 1000 = 900000 ms between broadcasts.
		long interval = 15 * 60 * 1000;
		// RTC_WAKEUP with the first trigger at the current time, so AlarmReceiver fires right away
		// and then about every 900000 ms, waking the device if needed.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis(), interval, pendingIntent);

		
		
		// The chat-head service is stopped whenever this screen is created.
		stopService(new Intent(this, ChatHeadService.class));

		// center on map load
		googleMap.setOnMapLoadedCallback(this);
		// The my-location layer is switched on here so that googleMap.getMyLocation can return a
		// fix in onMapLoaded, which switches it off again.
		googleMap.setOnCameraChangeListener(this);
		googleMap.setMyLocationEnabled(true);
		googleMap.setOnInfoWindowClickListener(this);
		
		// Hides the built-in my-location button and zoom controls.
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);

		googleMap.getUiSettings().setZoomControlsEnabled(false);

		

		// Six corner containers form the dashboard; bigframe holds full-screen pages, searchFrame
		// holds either the search bar or a title.
		f1 = (FrameLayout) this.findViewById(R.id.f1);
		f2 = (FrameLayout) this.findViewById(R.id.f2);
		f3 = (FrameLayout) this.findViewById(R.id.f3);
		f4 = (FrameLayout) this.findViewById(R.id.f4);
		f5 = (FrameLayout) this.findViewById(R.id.f5);
		f6 = (FrameLayout) this.findViewById(R.id.f6);
		bigframe = (FrameLayout) this.findViewById(R.id.bigframe);
		tvShowHide = (TextView) this.findViewById(R.id.tvShowHide);
		rltop = (RelativeLayout) this.findViewById(R.id.rltop);

		flTitle = (FrameLayout) this.findViewById(R.id.searchFrame);

		rlshare = (LinearLayout) this.findViewById(R.id.rlshare);
		llsetting = (LinearLayout) this.findViewById(R.id.llsetting);
		rlCarpool = (LinearLayout) this.findViewById(R.id.rlCarpool);

		countUnread = (TextView) this.findViewById(R.id.Unreadcount);
		ImageView ivmenu = (ImageView) this.findViewById(R.id.ivMenu);
		// The menu icon toggles the slide menu by the slidemenushowing flag that showSlideMenu and
		// removeSlideMenu keep.
		ivmenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("LOGGER", "sliding menu showing = " + slidemenushowing);
				if (slidemenushowing) {
					removeSlideMenu();
				} else {
					Log.e("LOGGER", "1");
					showSlideMenu();

				}
			}
		});

		llsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetting();
			}
		});

		rlCarpool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCarpool();
			}
		});

		dash_con = (ImageView) this.findViewById(R.id.dash_con);
		rlShowHide = (LinearLayout) this.findViewById(R.id.rlShowHide);
		// Toggles between the six-tile dashboard and the bare map by the dashBoardShown flag.
		rlShowHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dashBoardShown) {

					removef();

				} else {
					showDashBoadr();
				}
			}
		});
		// Sends a plain-text share intent whose text ends with this app's package name.
		rlshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);

				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Try QuasaTia");
				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Do you stay in an Apartment or Villa? Want to seamlessly communicate with people around you? Want to discuss issues that matters? Download QuasaTia now https://play.google.com/store/apps/details?id="
										+ getPackageName());
				startActivity(sharingIntent);
			}

		});

		tvAptNameTop = (TextView) this.findViewById(R.id.tvAptNameTop);
		llAptNameTop = (LinearLayout) this.findViewById(R.id.llAptNameTop);
		// INVISIBLE rather than GONE keeps the label's space in the layout while no apartment is
		// stored.
		if (new MyPreferences(this).getAPARTMENTNAME() != null)
			tvAptNameTop.setText(new MyPreferences(this).getAPARTMENTNAME());
		else {
			llAptNameTop.setVisibility(View.INVISIBLE);
			tvAptNameTop.setText("");
		}
		// Tapping the apartment name toggles the top menu by the topmenuShowing flag.
		tvAptNameTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topmenuShowing) {
					removeTopMenu();

				} else {
					showTopMenu();

				}

			}
		});
		// Rereads the stored apartment name on every message, so senders only need to post an
		// empty Message after changing it.
		setaptnameHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log
						.e("LOGGER", "***********     "
								+ new MyPreferences(BaseActivity.this)
										.getAPARTMENTNAME());
				if (new MyPreferences(BaseActivity.this).getAPARTMENTNAME() != null) {
					Log.e("LOGGER", "if part in handler....");
					llAptNameTop.setVisibility(View.VISIBLE);
					tvAptNameTop.setVisibility(View.VISIBLE);
					tvAptNameTop.setText(new MyPreferences(BaseActivity.this)
							.getAPARTMENTNAME());

				} else {
					Log.e("LOGGER", "else part in handler....");
					llAptNameTop.setVisibility(View.INVISIBLE);
					tvAptNameTop.setText("");

				}
			}
		};

		// Any message recomputes the unread badge through UnReadCount; onResume posts one each
		// time.
		countHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UnReadCount();
				Log.e("LOGGER", "Handler cound BaseActivity......");
			}

		};
		// The unread badge is drawn on a red circle background.
		Drawable mDrawable = getResources().getDrawable(R.drawable.circle_red);
		Utils.setBG(countUnread, mDrawable);

		llbottommenu = (LinearLayout) this.findViewById(R.id.llbottommenu);

		// The dashboard tile fragments are built before the dispatch below, which may call
		// showDashBoadr.
		frag1 = new FragOne();
		frag2 = new FragTwo();
		frag3 = new FragThree();
		frag4 = new FragFour();
		frag5 = new FragFive();
		frag6 = new FragSix();

		MyPreferences my = new MyPreferences(this);
		chatTopicFrag = new ChatInAptChatTopics();

		// Needs googleMap to be set; it only registers the adapter, and the windows are built
		// later when a marker is tapped.
		addInfoWindows();
		// Translates the notification extra into a stored code before the dispatch below: notice
		// gives 2, apt gives 12, neighbor gives 11, private gives 22 and opens the one-to-one
		// list, inhw gives 100 and fetches the user's own posts unless the code is already 4 or
		// 13.
		if (getIntent().hasExtra("TypeClick")) {
			Log.e("ACTIVITY", getIntent().getStringExtra("TypeClick"));
			String typeClick = getIntent().getStringExtra("TypeClick");
			if (typeClick.equals("notice"))
				my.setNoticeRecieved("2");
			else if (typeClick.equals("apt"))
				my.setNoticeRecieved("12");
			else if (typeClick.equals("neighbor"))
				my.setNoticeRecieved("11");
			else if (typeClick.equals("private")) {
				my.setNoticeRecieved("22");
				showOTO_Chat();
			} else if (typeClick.equals("inhw")
					&& (!my.getNoticeRecieved().equals("4")
							&& (!my.getNoticeRecieved().equals("13")))) {
				// Codes 100 and 22 match no branch of the dispatch below, so the screen comes from
				// the call beside them; for 100 it is opened by GetMyAreaTopics once the reply
				// arrives.
				my.setNoticeRecieved("100");
				new GetMyAreaTopics().execute();
			}
		}
		// Dispatch on the stored code: empty opens the dashboard, 1 an apartment chat, 4 the help
		// messages, 2 the notice board, 6 a one-to-one window, 11 the area topics, 12 the
		// apartment topics, 13 the help topics, 8 an area chat; any other code leaves only the
		// map.
		if (my.getNoticeRecieved().equals("")) {
			Log.e("LOGGER", "in base if 1 notice id =  "
					+ new MyPreferences(this).getTopicIdRecieved()
					+ "  type of message  =  "
					+ new MyPreferences(this).getNoticeRecieved());
			showDashBoadr();
		} else if (my.getNoticeRecieved().equals("1")) { // inapt
			Log.e("LOGGER", "in base if 2 notice id =  "
					+ new MyPreferences(this).getTopicIdRecieved()
					+ "  type of message  =  "
					+ new MyPreferences(this).getNoticeRecieved());
			// The stored topic id must be a decimal integer string; Integer.parseInt throws
			// NumberFormatException otherwise.
			showInAptChat(Integer.parseInt(new MyPreferences(this)
					.getTopicIdRecieved()));
		} else if (my.getNoticeRecieved().equals("4")) { // inhw

			Log.e("LOGGER", "in base if 3 notice id =  "
					+ new MyPreferences(this).getTopicIdRecieved()
					+ "  type of message  =  "
					+ new MyPreferences(this).getNoticeRecieved());

			showPMITMessagesFrag();

			// showPMITMessagesFrag sets no title of its own, so the title is placed here, and the
			// stored help unread count is reset to 0.
			showChatTitle("I need help in "
					+ new MyPreferences(this).getAREA());
			my.setUNREAD_COUNT_INHW(0);

		} else if (my.getNoticeRecieved().equals("2")) { // notice board
			Log.e("LOGGER", "in base if 3 notice id =  "
					+ new MyPreferences(this).getTopicIdRecieved()
					+ "  type of message  =  "
					+ new MyPreferences(this).getNoticeRecieved());
			showNotice();

			showChatTitle("Notice Board of " + my.getAPARTMENTNAME());
		} else if (my.getNoticeRecieved().equals("6")) { // ONE TO ONE

			Log.e("LOGGER", "in base if 3 notice id =  " + my.getTopicIdRecieved()
					+ "  type of message  =  "
					+ new MyPreferences(this).getNoticeRecieved());
			removef();

			showOTO_ChatWindow();

			// Commits to searchFrame after showOTO_ChatWindow's own title, so the apartment name
			// is what stays visible.
			showChatTitle(my.getAPARTMENTNAME());
		} else if (my.getNoticeRecieved().equals("11")) { // quasatia chat
			removef();

			showTopic_ChatZip();
		} else if (my.getNoticeRecieved().equals("12")) { // Apartment Chat

			removef();

			showInAptTopic();
		} else if (my.getNoticeRecieved().equals("13")) { // inhw
			removef();
			showPMITTopics();
		} else if (my.getNoticeRecieved().equals("8")) {

			Log.e("LOGGER",
					"  type of message  =  "
							+ new MyPreferences(this).getNoticeRecieved());
			removef();

			// TOPIC_ID must parse as an integer in the same way as the topic id above.
			showInZipChat(Integer.parseInt(my.getTOPIC_ID()));
		}
	}

	/**
	 * Called once the map has rendered; centering waits for this because an earlier camera
	 * animation or location read may not take effect.
	 */
	@Override
	public void onMapLoaded() {
		Log.e("LOGGER", "MAP LOADED");
		centerMapOnMyLocation();
		// Switches off the my-location layer that onCreate turned on, whether or not a fix was
		// found.
		googleMap.setMyLocationEnabled(false);

	}

	/**
	 * getMap returns null when the map cannot be created, for example without Play services; the
	 * toast is the only handling here.
	 */
	private void initilizeMap() {
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Prefers the my-location layer's fix at zoom 16; without one it falls back to setUpMap and
	 * the location manager.
	 */
	private void centerMapOnMyLocation() {
		Log.e("LOGGER", "centering 1");
		Location location = googleMap.getMyLocation();
		if (location != null) {

			Log.e("LOGGER", "centering 2");
			myLocation = new LatLng(location.getLatitude(),
					location.getLongitude());

			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					myLocation, 16));

			googleMap.setMyLocationEnabled(false);
			Log.e("LOGGER", "centering");
		} else {
			Log.e("LOGGER", "centering 3");
			setUpMap();
		}
	}

	/**
	 * Static so other classes can ask for a badge refresh; it is assigned in onCreate.
	 */
	public static Handler countHandler;
	/**
	 * Set by createmarker once any marker other than the user's own home is added; until then
	 * getInfoWindow returns null for every marker.
	 */
	boolean otherMarkerAdded;

	/**
	 * Together with onPause (1) and onResume (2) this keeps a three-state app flag in preferences;
	 * 0 marks the activity as destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new MyPreferences(this).setIS_APP_ON(0);
		Log.e("ONOFF", "OFF");
	}

	/**
	 * Typical screen switch: collapse the dashboard, swap the search bar for a title, then replace
	 * bigframe and push the change onto the back stack.
	 */
	public void showResidenceListFrag() {
		removef();
		removeSearchBar();
		showChatTitle("Select Residence");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.left_slide_in, 0);
		ft.replace(R.id.bigframe, new ResidenceListFrag())
				.addToBackStack(null).commit();
	}

	/**
	 * Like the other bigframe remove methods it replaces whatever bigframe holds with an
	 * EmptyFrag, so any of them clears any full-screen page.
	 */
	public void removeResidenceListFrag() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.left_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Asks for the best enabled provider at medium power; getLastKnownLocation may return an old
	 * fix or null, and a null provider also ends in the toast.
	 */
	private void setUpMap() {
		Log.e("LOGGER", "i am here");

		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		String provider = manager.getBestProvider(criteria, true);

		myOtherLocation = provider == null ? null : manager.getLastKnownLocation(provider);
		if (myOtherLocation != null)

		{
			double latitude = myOtherLocation.getLatitude();
			double longitude = myOtherLocation.getLongitude();

			myLocation = new LatLng(latitude, longitude);

			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					myLocation, 16));

			googleMap.setMyLocationEnabled(false);
		} else {

			Toast.makeText(this, "Location could not be found",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Static marker for onBackPressed: 0 on list screens, 1 to 4 on detail screens opened by
	 * showPMITMessagesFrag, showOTO_ChatWindow, showInAptChat and showInZipChat.
	 */
	public static int situation = 0;
	/**
	 * Selection fields written by getInfoWindow for the marker last tapped; CustomDialog,
	 * SendRating2 and showSendRequest read them.
	 */
	String address1;
	String apartment;
	double lat, lng;
	String apartment_id;
	/**
	 * Static so the add-apartment screens can share one PropertyDetails object across fragments.
	 */
	public   static PropertyDetails addAptDetails = new PropertyDetails();
	/**
	 * Index in Data.propertyLocation of the user's own home, set by createmarker.
	 */
	int mark;
	

	// custom view for marker
	public void addInfoWindows() {
		// Supplies a custom window for property markers; returning null from both adapter methods
		// makes the map draw its default window, which shows the marker title.
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()

		{

			@Override
			public View getInfoWindow(final Marker marker) {
				// Until a non-home marker exists, every marker gets the default window.
				if (otherMarkerAdded) {
					// createmarker titles each marker with its list index, so a digits-only title
					// is read back as an index into Data.propertyLocation.
					if (TextUtils.isDigitsOnly(marker.getTitle())) {

						LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = inflator.inflate(R.layout.marker1, null);

						TextView address = (TextView) v
								.findViewById(R.id.address);
						TextView aparment = (TextView) v
								.findViewById(R.id.aprtmentname);
						RatingBar ratingland = (RatingBar) v
								.findViewById(R.id.ratingland);

						Log.e("LOGGER", "Mark"
								+ Data.propertyLocation
										.get(Integer.parseInt(marker
												.getTitle())).building_name);

						// The user's own home marker and other markers fill the same three views;
						// only the order of steps differs.
						if (Integer.parseInt(marker.getTitle()) == mark) {

							// The server sends the text "null" for an unrated property, and the
							// rating bar is then left at its default.
							if (Data.propertyLocation.get(
									Integer.parseInt(marker.getTitle()))
									.apt_rating.equals("null")) {
								Log.e("LOGGER", "rating...."
										+ Data.propertyLocation.get(
												Integer.parseInt(marker
														.getTitle())).apt_rating);

							} else {
								Log.e("LOGGER", "rating...."
										+ Data.propertyLocation.get(
												Integer.parseInt(marker
														.getTitle())).apt_rating);
								// The rating is truncated to whole stars: "3.7" parses to 3.7 and
								// the cast gives 3.
								ratingland
										.setRating((int) Double
												.parseDouble(Data.propertyLocation
														.get(Integer
																.parseInt(marker
																		.getTitle())).apt_rating));
							}
							// Disabled so the bar only displays the rating and ignores touches.
							ratingland.setEnabled(false);
							aparment.setText("Apartment Name : "
									+ Data.propertyLocation.get(Integer
											.parseInt(marker.getTitle())).building_name);
							address.setText("Address : "
									+ Data.propertyLocation.get(Integer
											.parseInt(marker.getTitle())).city
									+ " \nState : "
									+ Data.propertyLocation.get(Integer
											.parseInt(marker.getTitle())).state);

						} else

						{
							aparment.setText("Apartment Name : "
									+ Data.propertyLocation.get(Integer
											.parseInt(marker.getTitle())).building_name);
							address.setText("Address : "
									+ Data.propertyLocation.get(Integer
											.parseInt(marker.getTitle())).city
									+ " \nState : "
									+ Data.propertyLocation.get(Integer
											.parseInt(marker.getTitle())).state);

							if (Data.propertyLocation.get(
									Integer.parseInt(marker.getTitle()))
									.apt_rating.equals("null")) {
								Log.e("LOGGER", "rating...."
										+ Data.propertyLocation.get(
												Integer.parseInt(marker
														.getTitle())).apt_rating);

							} else {
								Log.e("LOGGER", "rating...."
										+ Data.propertyLocation.get(
												Integer.parseInt(marker
														.getTitle())).apt_rating);
								ratingland
										.setRating((int) Double
												.parseDouble(Data.propertyLocation
														.get(Integer
																.parseInt(marker
																		.getTitle())).apt_rating));
							}
							ratingland.setEnabled(false);
						}
						// Building the window also records the selection, both in the activity
						// fields and in shared Data statics read by the chat and rating screens.
						Data.SelectedInfoWindow = Integer.parseInt(marker
								.getTitle());
						apartment = Data.propertyLocation.get(Integer
								.parseInt(marker.getTitle())).building_name;
						// Built as "street, city, state" for the dialog's address line.
						address1 = Data.propertyLocation.get(
								Integer.parseInt(marker.getTitle()))
								.street_name
								+ ", "
								+ Data.propertyLocation.get(
										Integer.parseInt(marker.getTitle()))
										.city
								+ ", "
								+ Data.propertyLocation.get(
										Integer.parseInt(marker.getTitle()))
										.state;
						apartment_id = Data.propertyLocation.get(
								Integer.parseInt(marker.getTitle())).apartment_id;
						lat = Data.propertyLocation.get(
								Integer.parseInt(marker.getTitle())).lat;
						lng = Data.propertyLocation.get(
								Integer.parseInt(marker.getTitle())).lng;
						Data.OTG_Apartment = Data.propertyLocation.get(
								Integer.parseInt(marker.getTitle())).building_name;
						Data.OTG_ApartmentId = Data.propertyLocation
								.get(Integer.parseInt(marker.getTitle())).apartment_id;
						Data.BuildingName = Data.propertyLocation.get(
								Integer.parseInt(marker.getTitle())).building_name;
						Data.AreaName = Data.propertyLocation.get(
								Integer.parseInt(marker.getTitle())).area;

						Data.RatingApartmentName = Data.propertyLocation
								.get(Integer.parseInt(marker.getTitle())).building_name;

						// The inflated view is used as the whole window, frame included.
						return v;
					} else
						return null;
				} else {
					return null;
				}
			}

			@Override
			public View getInfoContents(Marker marker) {
				// Only consulted when getInfoWindow returns null; returning null here too keeps
				// the default window.
				return null;
			}

		});
	}

	/**
	 * Reads the apartment and address1 values set by the last getInfoWindow, so it shows the
	 * property whose window was last built.
	 */
	public void CustomDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.marker);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.llrate);
		LinearLayout layout1 = (LinearLayout) dialog
				.findViewById(R.id.llchange);

		Button changeapartment = (Button) dialog
				.findViewById(R.id.changeapartment);
		add_rate = (Button) dialog.findViewById(R.id.rate_add);
		view_rate = (Button) dialog.findViewById(R.id.rate_view);
		chat_title = (Button) dialog.findViewById(R.id.chat_title);

		TextView addrs = (TextView) dialog.findViewById(R.id.address);
		addrs.setText(address1);
		dialog.setTitle(apartment);

		changeapartment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		add_rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rating mode is passed through Data.type_add_view_rate; SendRating2 then posts
				// apartment_id from the same selection.
				Data.type_add_view_rate = "add";
				new SendRating2().execute();
				dialog.dismiss();
			}
		});
		view_rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Data.type_add_view_rate = "view";
				new SendRating2().execute();
				dialog.dismiss();
			}
		});
		chat_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens group chat in bigframe without collapsing the dashboard or changing the
				// title.
				showOTG_Chat();
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * A missing house id or the value "0" counts as no home added, and the user is sent to the
	 * search bar and hint instead of the dashboard.
	 */
	public void showDashBoadr() {

		if (new MyPreferences(this).getHOUSEID() == null) {
			showSearchBar();
			showAptSearchHint();
			Toast.makeText(this, "You must add your apartment/house to proceed",
					Toast.LENGTH_LONG).show();

		} else if (new MyPreferences(this).getHOUSEID().equals("0")) {
			showSearchBar();
			showAptSearchHint();
			Toast.makeText(this, "You must add your apartment/house to proceed",
					Toast.LENGTH_LONG).show();

		} else
		{
		
			// The flag is set before the tiles are shown so the show/hide toggle and onBackPressed
			// see the dashboard state at once.
			dashBoardShown = true;
			removeInAptChat();
			removeTopMenu();
			removeSlideMenu();
			// Resets the map to the normal style each time the dashboard opens.
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			showf1();
			showf2();
			showf3();
			showf4();
			showf5();
			showf6();
			removeChatTitle();
			
			// Hides any open info window so the tiles are not drawn over one.
			for(int i=0;i<propertyMarkers.size();i++)
				
			{
				if(propertyMarkers.get(i).isInfoWindowShown())
					propertyMarkers.get(i).hideInfoWindow();
			}
			// removeChatTitle and this call both target searchFrame and commit in order, so the
			// search bar ends up shown.
			showSearchBar();
		}
	}

	/**
	 * Corner f5 gets frag1; each corner pairs with the tile named one number higher, except f5 and
	 * f6.
	 */
	public void showf5() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.bottom_left_in, 0);
		ft.replace(R.id.f5, frag1).addToBackStack(null).commit();
	}

	/**
	 * A new FragTwo each call, unlike the other corners, which reuse instances.
	 */
	public void showf1() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_left_in, 0);
		frag2 = new FragTwo();
		ft.replace(R.id.f1, frag2).addToBackStack(null).commit();
	}

	public void showf2() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_right_in, 0);
		ft.replace(R.id.f2, frag3).addToBackStack(null).commit();
	}

	public void showf3() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.left_slide_in, 0);
		ft.replace(R.id.f3, frag4).addToBackStack(null).commit();
	}

	public void showf4() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.right_slide_in, 0);
		ft.replace(R.id.f4, frag5).addToBackStack(null).commit();
	}

	public void showf6() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.bottom_right_in, 0);
		ft.replace(R.id.f6, frag6).addToBackStack(null).commit();
	}

	/**
	 * True while the six tiles are shown; set by showDashBoadr, cleared by removef.
	 */
	boolean dashBoardShown = false;

	/**
	 * Six separate transactions, none added to the back stack, so Back never brings the tiles
	 * back; each corner gets its own exit animation.
	 */
	public void removef() {
		dashBoardShown = false;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_left_corner);
		ft.replace(R.id.f1, new EmptyFrag()).commit();
		ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_right_out);
		ft.replace(R.id.f2, new EmptyFrag()).commit();
		ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.left_slide_out);
		ft.replace(R.id.f3, new EmptyFrag()).commit();
		ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.right_slide_out);
		ft.replace(R.id.f4, new EmptyFrag()).commit();
		ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.bottom_left_out);
		ft.replace(R.id.f5, new EmptyFrag()).commit();
		ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.bottom_right_out);
		ft.replace(R.id.f6, new EmptyFrag()).commit();

		// Also closes both menus, so every screen that calls removef opens with them shut.
		removeTopMenu();
		removeSlideMenu();
	}

	/**
	 * Uses corner f6 rather than bigframe after clearing the tiles.
	 */
	public void showButtonFrag() {
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.left_slide_in, 0);
		ft.replace(R.id.f6, new AddButtonFrag()).addToBackStack(null).commit();
	}

	public void removeButtonFrag() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.left_slide_out);
		ft.replace(R.id.f6, new EmptyFrag()).addToBackStack(null).commit();
	}

	public void removeContactList() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showContactList() {
		removef();
		removeSearchBar();
		showChatTitle("Contacts From "
				+ new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new SocietyContacts()).addToBackStack(null)
				.commit();
	}

	/**
	 * situation 1 makes Back return to the help topics; searchFrame is left as it was.
	 */
	public void showPMITMessagesFrag() {
		removef();
		situation = 1;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new PMITMessagesFrag()).addToBackStack(null)
				.commit();
	}

	public void removePMITMessagesFrag() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * A list screen, so situation goes to 0 and Back returns to the dashboard.
	 */
	public void showPMITTopics() {
		removef();

		situation = 0;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new PMITTopics()).addToBackStack(null)
				.commit();
	}

	public void removePMITTopics() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Records analytics code 7 before changing screens.
	 */
	public void showCarpool() {
		trackFirstFeature(7);
		trackFeatureOpen(7);
		removef();
		removeSearchBar();
		showChatTitle("Enter Your Office / College / School Address");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new Carpool()).addToBackStack(null).commit();
	}

	public void showSetting() {
		removef();
		removeSearchBar();
		showChatTitle("Setting");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new SettingFrag()).addToBackStack(null)
				.commit();
	}

	public void removeCarpool() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showHandyMen() {
		trackFirstFeature(5);
		trackFeatureOpen(5);
		removef();
		removeSearchBar();
		showChatTitle("Handymen");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new HandymenFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Leaves the dashboard and searchFrame as they are, so the search bar stays above the results.
	 */
	public void showSearchResult() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new SearchResultFrag()).addToBackStack(null)
				.commit();
	}

	public void removeSearchResult() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void removeHandyMen() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showNewSocety() {
		removef();
		removeSearchBar();
		showChatTitle("Add New Society");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new NewSociety()).addToBackStack(null)
				.commit();
	}

	public void removeNewSociety() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showDialogFrag() {
		removef();
		removeSearchBar();
		showChatTitle("Add New Society");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new DialogFragMessage()).addToBackStack(null)
				.commit();
	}

	public void removeDialogFrag() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * The chosen user id is handed to the ToolTip fragment's constructor.
	 */
	public void showTooltip(int userId) {
		removef();
		removeSearchBar();
		showChatTitle("Send Message");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new ToolTip(userId)).addToBackStack(null)
				.commit();
	}

	public void removeTooltip() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * situation 2 makes Back return to the one-to-one list.
	 */
	public void showOTO_ChatWindow() {
		Log.e("LOGGER", "------UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU");

		situation = 2;
		removef();
		removeSearchBar();
		showChatTitle("One To One Chat");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new OTO_Chat_Window()).addToBackStack(null)
				.commit();
	}

	public void removeOTO_ChatWindow() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showNewSocetyAdd() {
		removef();
		removeSearchBar();
		showChatTitle("Residence Details");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new NewSocietyAdd()).addToBackStack(null)
				.commit();
	}

	public void showChangePwd() {
		removef();
		removeSearchBar();
		showChatTitle("Change Password");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new ChangePassword()).addToBackStack(null)
				.commit();
	}

	public void removeNewSocietyAdd() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showAddMultiApartment() {
		removef();
		removeSearchBar();
		showChatTitle("Residence Details");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new AddMultyApartment()).addToBackStack(null)
				.commit();
	}

	public void removeAddMultiApartment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showNeedHelpAreaSelect() {
		trackFirstFeature(1);
		trackFeatureOpen(1);
		removef();
		removeSearchBar();
		showChatTitle("Search Area");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new NeedHelpAreaSelect())
				.addToBackStack(null).commit();
	}

	public void removeNeedHelpAreaSelect() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showIndependentHouseAdd() {
		removef();
		removeSearchBar();
		showChatTitle("Enter Details");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new AddIndependentHouse())
				.addToBackStack(null).commit();
	}

	public void removeIndependentHouseAdd() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Like showButtonFrag it fills corner f6 after clearing the tiles, here without touching
	 * searchFrame.
	 */
	public void showCornerAdd() {
		removef();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.left_slide_in, 0);
		ft.replace(R.id.f6, new AddFrag()).addToBackStack(null).commit();
	}

	public void removeCornerAdd() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.left_slide_out);
		ft.replace(R.id.f6, new EmptyFrag()).addToBackStack(null).commit();
	}

	/**
	 * Same as the other bigframe remove methods but with no exit animation.
	 */
	public void removePin() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Used by showDashBoadr when no home is stored; it fills bigframe with the search hint.
	 */
	public void showAptSearchHint() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new SearchHintFrag()).addToBackStack(null)
				.commit();
	}

	public void removeAptSearchHint() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Menu flags read by the toolbar listeners and onBackPressed; they change together with the
	 * menu transactions.
	 */
	boolean topmenuShowing = false;
	boolean slidemenushowing = false;

	public void showTopMenu() {
		topmenuShowing = true;
		Log.e("LOGGER", "HIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.topmenu, new TopMenu()).addToBackStack(null).commit();
	}

	/**
	 * Also closes the slide menu, so at most one menu is shown after it runs.
	 */
	public void removeTopMenu() {
		topmenuShowing = false;
		removeSlideMenu();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.topmenu, new EmptyFrag()).addToBackStack(null).commit();
	}

	/**
	 * removeTopMenu commits a slide-menu removal first; the show transaction commits after it, so
	 * the slide menu ends up visible.
	 */
	public void showSlideMenu() {
		removeTopMenu();
		Log.e("LOGGER", "HIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.left_slide_in, 0);
		ft.replace(R.id.slideInMenu, new SliderMenu()).addToBackStack(null)
				.commit();

		slidemenushowing = true;
	}

	public void removeSlideMenu() {
		Log.e("LOGGER", "---------------------------------");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.left_slide_out);
		ft.replace(R.id.slideInMenu, new EmptyFrag()).addToBackStack(null)
				.commit();
		slidemenushowing = false;
	}

	public void removeHouseList() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showHouseList() {
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new HouseListFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Records analytics code 8; a list screen, so situation returns to 0.
	 */
	public void showOTO_Chat() {
		trackFirstFeature(8);
		trackFeatureOpen(8);
		situation = 0;
		removef();
		removeSearchBar();
		showChatTitle("One To One Chat");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new OTO_Chat()).addToBackStack(null).commit();
	}

	public void removeOTO_Chat() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showGiveApartmentRating() {
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new GivApartmentRatingFrag())
				.addToBackStack(null).commit();
	}

	public void removeGiveApartmentRating() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showGiveAreaRatingFrag() {
		removef();
		removeSearchBar();
		showChatTitle("Give Rating to Area");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new GiveAreaRatingFrag()).addToBackStack(null)
				.commit();
	}

	public void removeGiveAreaRatingFrag() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showProfile() {
		removef();
		removeSearchBar();
		showChatTitle("Profile of " + new MyPreferences(this).getUSERNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new ProfileFrag()).addToBackStack(null)
				.commit();
	}

	public void removeProfile() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showMultiDirectaAddApt() {
		removef();
		removeSearchBar();
		showChatTitle("Enter Residence Details");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new MultiDirectaAddApt()).addToBackStack(null)
				.commit();
	}

	public void removeMultiDirectaAddApt() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showApartmentInfo() {
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new ApartmentInfo()).addToBackStack(null)
				.commit();
	}

	public void removeApartmentInfo() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Does not collapse the dashboard or change the title; it is opened from the marker dialog.
	 */
	public void showOTG_Chat() {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new OneToGroupChatFrag()).addToBackStack(null)
				.commit();
	}

	public void removeOTG_Chat() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showNotice() {
		trackFirstFeature(2);
		trackFeatureOpen(2);
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new NoticeBoard()).addToBackStack(null)
				.commit();
	}

	public void removeNotice() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Both add-topic pages replace bigframe with no animation and leave the title in place.
	 */
	public void showAddtTopic() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.bigframe, new AddTopicFrag()).addToBackStack(null)
				.commit();
	}

	public void showAddtTopicChatZip() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.bigframe, new AddTopicChatInZip()).addToBackStack(null)
				.commit();
	}

	/**
	 * Records analytics code 4 and titles the page with the stored area.
	 */
	public void showTopic_ChatZip() {
		trackFirstFeature(4);
		trackFeatureOpen(4);
		situation = 0;
		removef();
		removeSearchBar();
		showChatTitle("Chat with " + new MyPreferences(this).getAREA());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new ChatInzipTopics()).addToBackStack(null)
				.commit();
	}

	public void removeTopic_ChatZip() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showAccept_Reject_Request() {
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new OTG_Accept_Reject()).addToBackStack(null)
				.commit();
	}

	public void removeAccept_Reject_Request() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showSendRequest() {
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		// Passes the apartment id of the last built info window; "" + null gives the text "null"
		// if none was built.
		ft.replace(R.id.bigframe, new OTG_Send_Request("" + apartment_id))
				.addToBackStack(null).commit();
	}

	public void removeSendRequest() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Reuses the single chatTopicFrag instance built in onCreate.
	 */
	public void showInAptTopic() {
		trackFirstFeature(3);
		trackFeatureOpen(3);
		situation = 0;
		removef();
		removeSearchBar();
		showChatTitle("Chat with "
				+ new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, chatTopicFrag).addToBackStack(null).commit();
	}

	public void removeInAptTopic() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * situation 4 makes Back return to the area topics.
	 */
	public void showInZipChat(int chatId) {

		situation = 4;
		removef();
		removeSearchBar();
		showChatTitle(new MyPreferences(this).getAREA());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new ChatInZip(chatId)).addToBackStack(null)
				.commit();
	}

	public void removeInZipChat() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Only sets the title and fills bigframe; the dashboard is left as it was.
	 */
	public void showCarpoolList() {
		showChatTitle("Closest Matches");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new CarpoolList()).addToBackStack(null)
				.commit();
	}

	public void removeCarpoolList() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * situation 3 makes Back return to the apartment topics.
	 */
	public void showInAptChat(int chatId) {
		situation = 3;
		chatFrag = new ChatInApartment(chatId);
		removef();
		removeSearchBar();
		showChatTitle("Chat with "
				+ new MyPreferences(this).getAPARTMENTNAME());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, chatFrag).addToBackStack(null).commit();
	}

	public void removeInAptChat() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showSearchBar() {
		Log.e("LOGGER", "SHOWING SEARCH BAR");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.searchFrame, new SearchBarFrag()).addToBackStack(null)
				.commit();
	}

	public void removeSearchBar() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.searchFrame, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Places a title fragment in searchFrame, replacing the search bar until showSearchBar runs
	 * again.
	 */
	public void showChatTitle(String s) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.searchFrame, new ChatAptNameFrag(s)).addToBackStack(
				null).commit();
	}

	public void removeChatTitle() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.searchFrame, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	public void showHandyAdd() {
		removef();
		removeSearchBar();
		showChatTitle("Add a Handyman");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new HandyAdd()).addToBackStack(null).commit();
	}

	public void removeHandyAdd() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	// ****************GMAPS********************

	private class ApartmentSearch extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread when execute is called, so mapinfo is already true before
		 * onCameraChange returns.
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// removeAll with the list itself empties it before the search body is rebuilt.
			parameters.removeAll(parameters);
			mapinfo = true;
			mapclear = true;
			Log.e("", "test background");
			MyPreferences myf = new MyPreferences(BaseActivity.this);
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();

			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();

			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(BaseActivity.this).getUSERID()));
			// Searches around the current camera center, with the radius sent as the text "50".
			parameters.add(new BasicNameValuePair("lat", "" + googleMap.getCameraPosition().target.latitude));
			parameters.add(new BasicNameValuePair("lng", "" + googleMap.getCameraPosition().target.longitude));
			parameters.add(new BasicNameValuePair("dist", "50"));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Network work happens here on a worker thread; a null response leaves responseText
			// with its previous value.
			response = postData();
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

			Log.e("LOGGER", "MESSAGE apartment = " + responseText);

			// A parse result of 1 redraws the markers and clears both flags; any other result
			// clears only mapinfo, so mapclear stays true for the next reply.
			if (MyJsonParser.parsePropertyDetaisl(responseText) == 1) {
				createmarker();
				mapinfo = false;
				mapclear = false;
			} else
				mapinfo = false;
			// A name set by makeShowinfowindow waits for this point so its marker exists before
			// its window is opened.
			if (showinfo)
				showinfowindow();
		}
	}

	/**
	 * Refreshes properties on camera moves, first when no search is in flight, then by distance.
	 * Example: from the last target, a 3000 m move adds 3000 to the total; moves totalling 11000 m
	 * trip the 10000 m limit on the next move; a single jump over 25000 m refreshes at once.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {

		// Any camera change starts a search unless one is already in flight; the cancelled task's
		// result is dropped by AsyncTask.
		if (!mapinfo) {
			if (ap != null) {
				ap.cancel(true);
			}
			Log.e("LOGGER", "GETTING NEW APTS!!!!!!!!!!!!!");
			ap = new ApartmentSearch();
			ap.execute();
		}

		// First position ever seen: record it and notify the open address screens.
		if (myLat == 0 && myLng == 0) {
			myLat = position.target.latitude;
			myLng = position.target.longitude;

			Log.e("LOGGER", "CAMERA MOVED (" + myLat + "," + myLng + ")");

			// dispatchMessage runs each handler's handleMessage right away on this thread instead
			// of queueing the message.
			if(Carpool.handler!=null)
			Carpool.handler.dispatchMessage(new Message());
			
			if(NewSociety.handler!=null)
			NewSociety.handler.dispatchMessage(new Message());
			
			if(AddIndependentHouse.handler!=null)
			AddIndependentHouse.handler.dispatchMessage(new Message());
			
			Log.e("LOGGER", "OncameraChange mapinfo= " + mapinfo);
			// Same guard as above, so a search starts here only while none is in flight.
			if (!mapinfo) {
				
				if (ap != null) {
					ap.cancel(true);
				}
				ap = new ApartmentSearch();
				ap.execute();
			}
		} else {

			Location loc1 = new Location("");
			loc1.setLatitude(myLat);
			loc1.setLongitude(myLng);

			Location loc2 = new Location("");
			loc2.setLatitude(position.target.latitude);
			loc2.setLongitude(position.target.longitude);

			// Straight-line distance in metres between the previous and current camera targets.
			float distanceInMeters = loc1.distanceTo(loc2);

			Log.e("LOGGER", "dist = " + distanceInMeters);

			// The total is checked before the current move is added, so the refresh comes on the
			// move after the sum passes 10000 m.
			if (distanceInMeters > 25000 || distanceMovedTotal > 10000) {

				myLat = position.target.latitude;
				myLng = position.target.longitude;
				distanceMovedTotal = 0;
				Log.e("LOGGER", "Searching APT");

				
				if(Carpool.handler!=null)
				Carpool.handler.dispatchMessage(new Message());
				
				if(NewSociety.handler!=null)
				NewSociety.handler.dispatchMessage(new Message());
				
				if(AddIndependentHouse.handler!=null)
				AddIndependentHouse.handler.dispatchMessage(new Message());
				

				Log.e("LOGGER", "OncameraChange mapinfo= " + mapinfo);
				if (!mapinfo) {

					if (ap != null) {
						ap.cancel(true);
					}
					ap = new ApartmentSearch();
					ap.execute();
				}
			} else {
				Log.e("LOGGER", "Not Yet  " + distanceInMeters + "   "
						+ distanceMovedTotal);
				// Small moves add up and the reference point moves on, so the next distance is
				// measured from here.
				distanceMovedTotal = distanceMovedTotal + distanceInMeters;
				myLat = position.target.latitude;
				myLng = position.target.longitude;
			}
		}
	}

	/**
	 * Sums per-user unread counts from the local one-to-one table into preferences, fills the two
	 * parallel Data lists, and shows the total on the badge. Example: rows ("5", "3") and ("9",
	 * "2") give a count of 5.
	 */
	public void UnReadCount() {
		long count = 0;
		cur = dbOperationOTO.getUnReadCount();
		// Both lists are emptied first so index i in each keeps pointing at the same user.
		Data.unreadCount.removeAll(Data.unreadCount);
		Data.unreadUserId.removeAll(Data.unreadUserId);
		Log.e("LOGGER", "uread message count = " + cur.getCount());
		if (cur.moveToFirst()) {
			do {
				Data.unreadUserId.add(cur.getString(0));
				Data.unreadCount.add(cur.getString(1));
				// Column 1 must hold a whole number; Long.parseLong throws on anything else.
				count = count + Long.parseLong(cur.getString(1));
				Log.e("LOGGER", "unread " + cur.getString(0) + " - "
						+ cur.getString(1));
			} while (cur.moveToNext());
		}

		new MyPreferences(this).setUNREAD_COUNT_OTO(count);
		// The slide menu is told to refresh its own counts from the newly stored total.
		if (SliderMenu.handler != null)
			SliderMenu.handler.sendMessage(new Message());
		// Shown only for a total above 0; GONE also frees its layout space.
		if (new MyPreferences(this).getUNREAD_COUNT_OTO() > 0) {
			countUnread.setVisibility(View.VISIBLE);

			countUnread.setText(new MyPreferences(this).getUNREAD_COUNT_OTO()
					+ "");
		} else {

			countUnread.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the shared parameters form-encoded with a new client per call; protocol and IO errors,
	 * including encoding errors, are swallowed and give a null response.
	 */
	public HttpResponse postData() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SEARCH);
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));

			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Rebuilds all markers from Data.propertyLocation in list order, titling each with its index
	 * and marking the user's own home with a different icon.
	 */
	private void createmarker() {

		// The list is emptied even when the map is not cleared, so older markers stay on the map
		// but drop out of propertyMarkers.
		propertyMarkers.removeAll(propertyMarkers);
		if (mapclear)
			googleMap.clear();

		if (this != null)
			for (int i = 0; i < Data.propertyLocation.size(); i++) {

				// Adding "" turns a null house id into the text "null"; the match is
				// case-insensitive.
				if ((new MyPreferences(this).getHOUSEID() + "")
						.equalsIgnoreCase(Data.propertyLocation.get(i).apartment_id)) {
					propertyMarkers.add(googleMap.addMarker(new MarkerOptions()
							.title(i + "")
							.position(
									new LatLng(Data.propertyLocation.get(i).lat,
											Data.propertyLocation.get(i).lng))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.my_home))));
					// Remembers which index is home so getInfoWindow can tell it apart.
					mark = i;

				} else {
					otherMarkerAdded = true;
					propertyMarkers.add(googleMap.addMarker(new MarkerOptions()
							.title(i + "")
							.position(
									new LatLng(Data.propertyLocation.get(i).lat,
											Data.propertyLocation.get(i).lng))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_icon))));

				}

			}
	}

	/**
	 * Opened by GetMyAreaTopics after a successful parse; it leaves searchFrame as it was.
	 */
	public void showMyPMITTopics() {

		removef();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.top_to_down, 0);
		ft.replace(R.id.bigframe, new PMITMyPosts()).addToBackStack(null)
				.commit();
	}

	public void removeMyPMITTopics() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, R.anim.top_slide_out);
		ft.replace(R.id.bigframe, new EmptyFrag()).addToBackStack(null)
				.commit();
	}

	/**
	 * Each return to the foreground refreshes the badge, signs in again, clears notifications and
	 * resets the stored chat state.
	 */
	@Override
	protected void onResume() {
		Log.e("LOGGER", "Onresume() BaseActivity.java........ ");
		// Posted before super.onResume, but handled later on the main looper.
		countHandler.sendMessage(new Message());
		super.onResume();

		new SignInTask().execute();
		notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted.
		notifManager.cancelAll();

		new MyPreferences(this).setIS_APP_ON(2);

		// Resets the stored area-chat status and both chat topic ids to 0 while this screen is in
		// front.
		new MyPreferences(this).setZIP_CHAT_STATUS(0);

		new MyPreferences(this).setZIP_CHAT_TOPICID(0);
		new MyPreferences(this).setBUILDING_CHAT_TOPIC_ID(0);

	}

	// ******search dashboard*********
	public void showinfowindow() {
		// Opens the window of the first property whose building name equals the stored name; it
		// uses index i in propertyMarkers, which matches Data.propertyLocation only while the two
		// lists stay paired.
		for(int i=0;i<Data.propertyLocation.size();i++)
		{
			Log.e("LOGGER","Outer --------- " + name + " - " + Data.propertyLocation.get(i).building_name);
			if (name.equals(Data.propertyLocation.get(i).building_name))
			{
				Log.e("LOGGER","APT MATCHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH = " + Data.propertyLocation.get(i).building_name);
				propertyMarkers.get(i).showInfoWindow(); 
				break;
			}
		}
			
		
		// Cleared whether or not a match was found, so a name is tried only once.
		showinfo = false;
	}

	String name = "";
	boolean showinfo = false;

	/**
	 * Records the name to highlight; the window opens after the next ApartmentSearch finishes.
	 */
	public void makeShowinfowindow(String name) {
		Log.e("LOGGER", "Apartment name from search = " + name);
		this.name = name;
		showinfo = true;
	}

	/**
	 * Marks the app as in background (1) and pushes an update to the home-screen widgets.
	 */
	@Override
	protected void onPause() {
		new MyPreferences(this).setIS_APP_ON(1);
		updateWidgets();
		super.onPause();
	}

	/**
	 * Back closes open menus first; on the dashboard it asks to exit; on a detail screen it goes
	 * to that screen's list; otherwise it returns to the dashboard.
	 */
	@Override
	public void onBackPressed() {

		if (slidemenushowing || topmenuShowing) {
			removeSlideMenu();
			removeTopMenu();
		} else {
			if (dashBoardShown) {
				// finish runs only after Yes; No just closes the dialog.
				new AlertDialog.Builder(BaseActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)

						.setTitle("Exit")
						.setMessage("Are you sure you want to exit Quasatia?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).setNegativeButton("No", null).show();

			} else {
				// Values 1 to 4 come from the detail screens; 0 or below falls through to the
				// dashboard.
				if (situation > 0)
					switch (situation) {
					case 1:
						showPMITTopics();
						break;

					case 2:
						showOTO_Chat();
						break;

					case 3:
						showInAptTopic();
						break;

					case 4:
						showTopic_ChatZip();
						break;

					}
				else
					showDashBoadr();
			}
		}
	}

	/**
	 * Moves to a given point at zoom 14; clearing mapinfo lets the camera change it causes start a
	 * fresh search.
	 */
	public void centerMapOnLocation(double lat, double lng) {

		googleMap.setMyLocationEnabled(true);
		mapinfo = false;
		myLocation = new LatLng(lat, lng);

		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				myLocation, 14));

		Log.e("LOGGER", "centering");
		googleMap.setMyLocationEnabled(false);
		googleMap.setOnCameraChangeListener(this);
	}

	/**
	 * Fetches the user's profile and copies its fields into preferences.
	 */
	private class MyProfile extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// An indeterminate progress dialog stays up until onPostExecute.
			progDailog = ProgressDialog.show(BaseActivity.this, "Retrieving",
					"Fetching My Profile Data", true);

			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			MyPreferences myf = new MyPreferences(BaseActivity.this);
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();

			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();

			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(BaseActivity.this).getUSERID()));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			response = postDataMyProfile();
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

			// Dismissed before parsing, so it closes even if the reply is not valid JSON.
			progDailog.dismiss();

			Log.e("LOGGER", "my profile data --- " + " " + responseText);
			try {
				JSONObject jobb = new JSONObject(responseText);
				// A type of 1 means a profile came back; only the first element of the profile
				// array is used.
				if (jobb.getInt("type") == 1) {
					JSONObject job = jobb.getJSONArray("profile")
							.getJSONObject(0);

					Log.e("LOGGER", job.getDouble("lng")
							+ "my profile property   "
							+ job.getString("building_name") + " "
							+ job.getDouble("lat"));

					MyPreferences m = new MyPreferences(getApplicationContext());
					m.setAPARTMENTNAME(job.getString("building_name"));
					m.setUSERNAME(job.getString("name"));
					// The house id written here is what showDashBoadr and createmarker later
					// compare against.
					m.setHOUSEID(job.getString("hid"));
					m.setLANDLORDID(job.getString("llid"));
					m.setPHONE(job.getString("mob_no"));
					m.setLANGITUTE(job.getString("lng"));
					m.setLATITUTE(job.getString("lat"));

				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Same pattern as postData but to the profile endpoint, again sending the shared parameters.
	 */
	public HttpResponse postDataMyProfile() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.MYPROFILE);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Takes the list as an argument, so GetMyAreaTopics sends its own list rather than the shared
	 * one.
	 */
	public HttpResponse postGetMyTopic(List<NameValuePair> parameters) {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL+ Data.GET_MY_AREA_POSTS);
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Fetches the user's own help posts for the notification path and opens them if any are found.
	 */
	private class GetMyAreaTopics extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;
		// its own request and reply: the map search, started meanwhile, refills the activity's
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		HttpResponse response;
		String responseText;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progDailog = ProgressDialog.show(BaseActivity.this,
					"Fetching Posts", "Fetching Your Posts", true);
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			MyPreferences myf = new MyPreferences(BaseActivity.this);

			// Still writes the activity's device fields, which SendRating2 later sends.
			userIMEI = myf.getIMEI();
			userParseID = myf.getGCMID();
			userDevId = myf.getDEVICE_ID();
			userManuf = myf.getMANUFACTURE();
			userModel = myf.getMODEL();

			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(BaseActivity.this).getUSERID()));

			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
		}

		@Override
		protected Void doInBackground(Void... params) {
			response = postGetMyTopic(parameters);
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
			Log.e("LOGGER", "APP SEARCH --- " + " " + responseText);

			// A parse result of 1 opens the post list; anything else shows a toast.
			if (MyJsonParser.parsepmitTopics(responseText) == 1) {

				showMyPMITTopics();
			} else
				Toast.makeText(
						BaseActivity.this,
						"No Topics Available to Chat. Ask questions in I Need Help With",
						Toast.LENGTH_LONG).show();

		}
	}

	NotificationManager notifManager;

	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/**
	 * Any info window tap opens the apartment info page; the tapped marker is not passed on, so
	 * that page relies on the selection stored while the window was built.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		showApartmentInfo();
	}

	@Override
	protected void onStart() {
		// **********GA************//
		super.onStart();
		// Lets Google Analytics track this activity's visible time; paired with reportActivityStop
		// in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		// **********GA************//
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Code of the first feature opened during this activity's life; 0 means none yet.
	 */
	int firstFeature = 0;

	/**
	 * Sends a one-time "First Feature" event; codes 1, 2, 3, 4, 5, 7 and 8 have labels, and any
	 * other code still takes the slot but sends nothing.
	 */
	private void trackFirstFeature(int featureCode) {
		if (firstFeature == 0) {
			firstFeature = featureCode;

			t = ((GoogleAnalyticsApp) getApplication())
					.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

			switch (featureCode) {
			case 1:
				t.send(new HitBuilders.EventBuilder().setAction("First Feature")
						.setCategory("Feature Track").setLabel("I Need Help")
						.build());
				break;
			case 2:
				t.send(new HitBuilders.EventBuilder().setAction("First Feature")
						.setCategory("Feature Track")
						.setLabel("Notice Board").build());
				break;
			case 3:
				t.send(new HitBuilders.EventBuilder().setAction("First Feature")
						.setCategory("Feature Track")
						.setLabel("Apartment Chat").build());
				break;
			case 4:
				t.send(new HitBuilders.EventBuilder().setAction("First Feature")
						.setCategory("Feature Track").setLabel("Zip Chat")
						.build());
				break;
			case 5:
				t.send(new HitBuilders.EventBuilder().setAction("First Feature")
						.setCategory("Feature Track").setLabel("Handymen")
						.build());
				break;

			case 7:
				t.send(new HitBuilders.EventBuilder().setAction("First Feature")
						.setCategory("Feature Track").setLabel("Carpool")
						.build());
				break;

			case 8:
				t.send(new HitBuilders.EventBuilder().setAction("First Feature")
						.setCategory("Feature Track").setLabel("One To One")
						.build());
				break;

			}
		}
	}

	/**
	 * Sends a "Feature Open" event on every call, with the same code-to-label table as
	 * trackFirstFeature.
	 */
	private void trackFeatureOpen(int featureCode) {
		t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		switch (featureCode) {
		case 1:
			t.send(new HitBuilders.EventBuilder().setAction("Feature Open")
					.setCategory("Feature Track").setLabel("I Need Help")
					.build());
			break;
		case 2:
			t.send(new HitBuilders.EventBuilder().setAction("Feature Open")
					.setCategory("Feature Track").setLabel("Notice Board")
					.build());
			break;
		case 3:
			t.send(new HitBuilders.EventBuilder().setAction("Feature Open")
					.setCategory("Feature Track").setLabel("Apartment Chat")
					.build());
			break;
		case 4:
			t.send(new HitBuilders.EventBuilder().setAction("Feature Open")
					.setCategory("Feature Track").setLabel("Zip Chat").build());
			break;
		case 5:
			t.send(new HitBuilders.EventBuilder().setAction("Feature Open")
					.setCategory("Feature Track").setLabel("Handymen").build());
			break;

		case 7:
			t.send(new HitBuilders.EventBuilder().setAction("Feature Open")
					.setCategory("Feature Track").setLabel("Carpool").build());
			break;

		case 8:
			t.send(new HitBuilders.EventBuilder().setAction("Feature Open")
					.setCategory("Feature Track").setLabel("One To One")
					.build());
			break;

		}
	}

	/**
	 * Posts the shared parameters to the house-search endpoint used by SendRating2; errors give
	 * null.
	 */
	public HttpResponse postData2() {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.LORD_SERCH);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * Fetches house details for the last selected property, then opens the house list.
	 */
	private class SendRating2 extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progDailog = ProgressDialog.show(BaseActivity.this, "Search",
					"Searching House to Rating", true);
			parameters.removeAll(parameters);
			Log.e("LOGGER", "test background");
			parameters.add(new BasicNameValuePair("userId", ""
					+ new MyPreferences(BaseActivity.this).getUSERID()));
			// houseId is the apartment_id from the last built info window.
			parameters.add(new BasicNameValuePair("houseId", "" + apartment_id));
			parameters.add(new BasicNameValuePair("userIMEI", userIMEI));
			parameters.add(new BasicNameValuePair("userParseID", userParseID));
			parameters.add(new BasicNameValuePair("userDevId", userDevId));
			parameters.add(new BasicNameValuePair("userManuf", userManuf));
			parameters.add(new BasicNameValuePair("userModel", userModel));
			parameters.add(new BasicNameValuePair("userOS", "and"));
			// Also stored in Data so the screens opened afterwards know the apartment.
			Data.myApartmentId = apartment_id;

		}

		@Override
		protected Void doInBackground(Void... params) {

			response = postData2();
			if (response == null) {
				Log.e("LOGGER", "response is Null!!!");
			} else {
				try {
					responseText = EntityUtils.toString(response.getEntity());
					// Parsing runs here on the worker thread, and its result is not checked before
					// the list opens.
					MyJsonParser.parseHouseDetaisl(responseText);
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
			// removef runs after showHouseList; it only clears the six corners and menus, so the
			// list in bigframe stays.
			showHouseList();
			removef();

		}
	}

	// sign in
	private class SignInTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Signs in again with the stored credentials on every resume; it keeps its own request and
		 * reply so the shared ones are untouched.
		 */
		ProgressDialog progDailog;
		// its own request and reply: the map search, started meanwhile, refills the activity's
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		HttpResponse response;
		String responseText;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			parameters.removeAll(parameters);
			MyPreferences my = new MyPreferences(BaseActivity.this);
			// Email and password come straight from preferences and are sent form-encoded.
			parameters.add(new BasicNameValuePair("userEmail", my.getMAILID()));

			parameters.add(new BasicNameValuePair("userPsswd", my.getPASSWORD()));

			parameters.add(new BasicNameValuePair("userIMEI", my.getIMEI()));

			parameters.add(new BasicNameValuePair("userParseID", my.getGCMID()));

			parameters.add(new BasicNameValuePair("userDevId", my.getDEVICE_ID()));

			parameters.add(new BasicNameValuePair("userManuf", my.getMANUFACTURE()));

			parameters.add(new BasicNameValuePair("userModel",my.getMODEL()));

			parameters.add(new BasicNameValuePair("userOS", "and"));

		}

		@Override
		protected Void doInBackground(Void... params) {
			new MyPreferences(getApplicationContext());

			response = postDataSignIn(parameters);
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

			Log.e("LOGGER", "SignIn Taylor = " + responseText);

			// parseSignIn gets the activity and returns 1 on success; the result is only logged
			// here.
			if (MyJsonParser.parseSignIn(responseText, BaseActivity.this) == 1) {
				Log.e("LOGGER", "SUCCESSFUL");
			}
		}

	}

	/**
	 * Same pattern as the other post helpers, using the sign-in endpoint and the caller's list.
	 */
	public HttpResponse postDataSignIn(List<NameValuePair> parameters) {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(Data.BASE_URL + Data.SIGN_IN);

		try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		return response;
	}

	// *****for widget*****
	private void updateWidgets() {
		// Sends ACTION_APPWIDGET_UPDATE with every installed widget id of MyWidgetProvider, so
		// each widget refreshes when the activity pauses.
		Log.e("ACTIVITY", "update called");
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this);
		int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				this, MyWidgetProvider.class));

		Intent intent = new Intent(this, MyWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
		sendBroadcast(intent);

	}
}
