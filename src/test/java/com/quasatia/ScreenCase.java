package com.quasatia;

import android.support.v4.app.Fragment;
import android.view.View;

/** BaseActivity with a signed-in user, and the screens of its frames. */
public abstract class ScreenCase extends AppTest {

	protected BaseActivity base;

	protected Fragment frame(int id) {
		return base.getSupportFragmentManager().findFragmentById(id);
	}

	protected Fragment big() {
		return frame(R.id.bigframe);
	}

	/** A view of the screen in the big frame. */
	protected View in(int id) {
		return big().getView().findViewById(id);
	}

	/** Clicks a view of the base activity, then waits until the frame shows a new screen of that class. */
	protected void open(int click, int frame, Class<?> screen) throws Exception {
		Fragment before = frame(frame);
		base.findViewById(click).performClick();
		waitFor(() -> screen.isInstance(frame(frame)) && frame(frame) != before && frame(frame).isResumed());
	}
}
