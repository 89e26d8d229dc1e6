/*
 * Exercises the floating chat head that a push message starts while the app is in the background,
 * and checks its icon, its message label, its tap and its drag onto the bin. Each test signs a
 * user in and sends a push as key/value pairs. It then drives the ChatHeadService's own views: the
 * icon, the label, clicks, and raw touch events. Results are read back through Robolectric
 * shadows: whether the service stopped itself, and which activity or service intent was started or
 * stopped.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import fragments.OTO_Chat_Window;

/** The chat head a background push starts: icon and message, tap, and the bin. */
public class ChatHeadTest extends PushCase {

	/**
	 * Sends one MotionEvent with down time, event time and meta state all 0 and the given action
	 * and position, and returns whether the view handled it; the tests pair a DOWN with one or
	 * more MOVEs to act out a drag.
	 */
	private static boolean touch(View v, int action, float x, float y) {
		return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void backgroundPushShowsTheSenderIconAndMessageItsTapOpensTheChat() throws Exception {
		my = signedIn("head@push.example", "Head House", 18.58, 73.88);
		// The message arrives form-encoded ("Call+me%21") and the label is expected to show it
		// decoded as "Call me!".
		push("chat_type", "one_to_one", "uid", "8101", "firstName", "Arun", "message", "Call+me%21", "door_no", "5",
				"block_name", "C", "msg_id", "1", "index_id", "1", "stamp", STAMP);
		ChatHeadService head = chatHead();
		// A one_to_one chat push is expected to give the head the icon_oto drawable, checked by
		// the resource the shadow drawable was built from.
		assertEquals(R.drawable.icon_oto, shadowOf(head.chatHead.getDrawable()).getCreatedFromResId());
		assertEquals("Call me!", head.label.getText().toString());
		assertEquals(View.VISIBLE, head.label.getVisibility());
		// Two seconds of main-looper time pass, after which the label is expected to be hidden.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, head.label.getVisibility());
		// a second message after the label went shows it again
		push("chat_type", "one_to_one", "uid", "8101", "firstName", "Arun", "message", "Still+there%3F", "door_no", "5",
				"block_name", "C", "msg_id", "2", "index_id", "2", "stamp", STAMP);
		// Robolectric only records a startService intent, so the recorded intent is handed to the
		// running head by hand with start id 2, as a second start of the same service.
		head.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		assertEquals("Still there?", head.label.getText().toString());
		assertEquals(View.VISIBLE, head.label.getVisibility());

		head.chatHead.performClick();
		// A tap stops the service itself and starts BaseActivity; building BaseActivity from that
		// intent must open the one-to-one chat window that holds the first message.
		assertTrue(shadowOf(head).isStoppedBySelf());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), opened.getComponent().getClassName());
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class, opened).setup().get();
		assertShows(screen(base, OTO_Chat_Window.class).getView(), "Call me!");
	}

	@Test
	public void draggingTheHeadMovesItAndDroppingItOnTheBinClosesIt() throws Exception {
		my = signedIn("bin@push.example", "Bin House", 18.59, 73.89);
		push("type", "5", "uid", "777", "userName", "Ravi", "message", "Water+cut", "group", my.getHOUSEID(), "stamp",
				STAMP, "door_no", "7", "msg_id", "5", "index_id", "5");
		ChatHeadService head = chatHead();
		assertEquals(R.drawable.icon_notice, shadowOf(head.chatHead.getDrawable()).getCreatedFromResId());
		assertEquals("Water cut", head.label.getText().toString());

		touch(head.chatHead, MotionEvent.ACTION_DOWN, 20, 510);
		touch(head.chatHead, MotionEvent.ACTION_MOVE, 60, 300);
		// The finger moves by +40 in x and -210 in y between DOWN and MOVE, and the layout params
		// are expected at 50, 290.
		assertEquals(50, head.params.x);
		assertEquals(290, head.params.y);
		// While a drag is in progress the bin view shows and the service keeps running.
		assertEquals(View.VISIBLE, head.cancel.getVisibility());
		assertFalse(shadowOf(head).isStoppedBySelf());
		// A MOVE to five pixels above head.height is enough to count as over the bin; no ACTION_UP
		// is sent, yet the service stops and the bin hides.
		touch(head.chatHead, MotionEvent.ACTION_MOVE, 60, head.height - 5);
		assertTrue(shadowOf(head).isStoppedBySelf());
		assertEquals(View.GONE, head.cancel.getVisibility());
	}

	@Test
	public void openingTheAppStopsARunningHead() throws Exception {
		my = signedIn("stop@push.example", "Stop House", 18.60, 73.90);
		Robolectric.buildActivity(BaseActivity.class).setup();
		// Only the first stop recorded after the activity starts up is read, and it must name
		// ChatHeadService.
		assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
