package fragments;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatia.AppTest;
import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.Data;

/** Shared steps of the notice board, help post, carpool and handymen tests. */
public abstract class BoardsBase extends AppTest {

	/** Another user, signed up on the backend only; gives the user id. */
	static String signUp(String email) throws Exception {
		String first = email.substring(0, email.indexOf('@'));
		return new JSONObject(post(Data.SIGN_UP, "userName", first + " Test", "firstName", first, "userEmail", email,
				"userPsswd", "secret1")).getString("userid");
	}

	/** Another user living in house hid at that door; gives the user id. */
	static String neighbour(String email, String hid, String door) throws Exception {
		String uid = signUp(email);
		post("data/add_owner/", "userId", uid, "houseId", hid, "doorNo", door, "blockName", "B", "ownerName", "o",
				"houseMobNo", "98", "userType", "1");
		return uid;
	}

	/** BaseActivity launched with its dashboard shown. */
	static BaseActivity dashboard() throws Exception {
		final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		waitFor(() -> in(base, R.id.f6) != null && in(base, R.id.f6).getView() != null);
		return base;
	}

	static Fragment in(BaseActivity base, int frame) {
		return base.getSupportFragmentManager().findFragmentById(frame);
	}

	/** The screen in the big frame once it is of that class and has its view. */
	static <T extends Fragment> T shown(final BaseActivity base, final Class<T> type) throws Exception {
		waitFor(() -> type.isInstance(in(base, R.id.bigframe)) && in(base, R.id.bigframe).getView() != null);
		return type.cast(in(base, R.id.bigframe));
	}

	/** The rows the list's adapter draws now. */
	static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.add(list.getAdapter().getView(i, null, list));
		return out;
	}

	/** The text of view id in each row. */
	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(list))
			out.add(text(row, id));
		return out;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Clicks the positive button of the dialog shown last (its listener runs from the main looper). */
	static void yes() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper until every AsyncTask started before this call has delivered its result. */
	static void afterTasks() throws Exception {
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Keeps the app's queue of AsyncTasks busy, as a request still running elsewhere does, until counted down. */
	static CountDownLatch busy() {
		final CountDownLatch latch = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				try {
					latch.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		return latch;
	}

	/** Runs the main looper's tasks one by one until the condition holds, to see a state that the next task ends. */
	static void stepUntil(Callable<Boolean> condition) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (!condition.call()) {
			if (main.isIdle())
				throw new AssertionError("nothing left to run");
			main.runOneTask();
		}
	}
}
