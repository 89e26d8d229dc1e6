/*
 * Checks the home-screen widget's unread counters and its five tiles for a signed-in user. A
 * widget is created through Robolectric's widget-manager shadow, a run of pushes of each kind is
 * delivered, and the widget's view is fetched again before the counters are read. Each tile is
 * then clicked, and the activity intent it starts is used to build a BaseActivity that must show
 * the matching screen. The private counter is read a second time after the private chat screen has
 * been opened and paused.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import fragments.ChatInAptChatTopics;
import fragments.ChatInzipTopics;
import fragments.NoticeBoard;
import fragments.OTO_Chat;
import fragments.PMITMyPosts;

/** The home-screen widget: unread counts kept fresh by pushes, and its five tiles. */
public class WidgetTest extends PushCase {

	/**
	 * View fetched last from the widget manager; count and tapOpens read from it, so it is fetched
	 * again whenever new counts are expected.
	 */
	private View widget;

	/**
	 * Text of the counter TextView with that id, in the widget view held now.
	 */
	private String count(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the tile, then builds and sets up a BaseActivity from the next activity the app
	 * started, which is the tile's intent. The inherited screen helper checks the fragment shown,
	 * and the controller is returned so a caller can go on driving its lifecycle, as the private
	 * tile does with pause.
	 */
	private ActivityController<BaseActivity> tapOpens(int tile, Class<? extends Fragment> screen) throws Exception {
		widget.findViewById(tile).performClick();
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		screen(c.get(), screen);
		return c;
	}

	@Test
	public void widgetShowsTheUnreadCountsAndEachTileOpensItsScreen() throws Exception {
		my = signedIn("widget@push.example", "Widget Court", 18.61, 73.91);
		// The house id is sent as group, house_id or hid in the pushes below, so they belong to
		// this user's building.
		String hid = my.getHOUSEID();
		api("chat/help_add_topic/", "userId", "" + my.getUSERID(), "topic", "Lost+keys", "firstName", "widget", "area",
				"Area 1", "city", "Pune", "state", "MH", "country", "India");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget);
		widget = widgets.getViewFor(id);
		// The app is marked as on before any push arrives; the counts asserted below are those
		// expected in that state.
		my.setIS_APP_ON(1);
		push("type", "6", "uid", "777", "userName", "Ravi", "message", "Water+cut", "group", hid, "stamp", STAMP,
				"door_no", "7", "msg_id", "6", "index_id", "6");
		push("chat_type", "add_topic", "msg_type", "building", "uid", "778", "house_id", hid, "firstName", "Kiran",
				"stamp", STAMP, "topic", "Parking", "topic_id", "31", "door_no", "9", "block_name", "B");
		push("chat_type", "add_topic", "msg_type", "building", "uid", "778", "house_id", hid, "firstName", "Kiran",
				"stamp", STAMP, "topic", "Garden", "topic_id", "32", "door_no", "9", "block_name", "B");
		push("chat_type", "add_topic", "msg_type", "neighbour", "uid", "778", "hid", hid, "firstName", "Kiran", "stamp",
				STAMP, "topic", "Dogs", "topic_id", "33", "door_no", "9", "block_name", "B");
		push("chat_type", "add_topic", "msg_type", "help", "uid", "778", "name", "Kiran", "topic", "Keys", "city",
				"Pune", "area", "Area 1");
		push("chat_type", "one_to_one", "uid", "779", "firstName", "Bela", "message", "Hi", "door_no", "5", "msg_id", "1",
				"index_id", "1", "stamp", STAMP);
		push("chat_type", "one_to_one", "uid", "779", "firstName", "Bela", "message", "There", "door_no", "5", "msg_id",
				"2", "index_id", "2", "stamp", STAMP);
		widget = widgets.getViewFor(id);
		assertEquals("1", count(R.id.tvNoticeCount));
		assertEquals("2", count(R.id.tvAptCount));
		assertEquals("1", count(R.id.tvNeighborCount));
		// Neither of the two one_to_one pushes is counted yet; the private counter reads 2 only
		// after the private chat screen has been opened and paused further down.
		assertEquals("0", count(R.id.tvPrivateCount));
		assertEquals("1", count(R.id.tvInhwCount));

		tapOpens(R.id.llNotice, NoticeBoard.class);
		tapOpens(R.id.llApt, ChatInAptChatTopics.class);
		tapOpens(R.id.llNeighbor, ChatInzipTopics.class);
		tapOpens(R.id.llPrivate, OTO_Chat.class).pause();
		// The condition already holds, so the call only gives waitFor its turn to run pending work
		// before the widget is read again.
		waitFor(() -> true);
		// Fetched again, because the view held since the first read does not show the counters
		// written afterwards.
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals("2", count(R.id.tvPrivateCount));
		tapOpens(R.id.llInhw, PMITMyPosts.class);
	}
}
