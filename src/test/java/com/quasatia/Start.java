/*
 * Launches whichever activity the package manager names as the launcher, prints the visible text
 * of its window and saves a PNG picture of it under target. print walks the view tree depth first.
 * It skips invisible views together with their children, and prints each TextView's text, or its
 * hint in brackets when the text is empty. The native graphics mode lets draw put actual pixels
 * into the bitmap.
 */
package com.quasatia;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The app's start here (not part of the test run): the launcher activity against the replacement backend. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quasatia");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen of " + launcher.getName() + ":");
		print(screen);
		// The bitmap takes the laid-out size of the decor view; PNG is lossless, so the quality
		// argument of 100 has no effect.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/start.png");
		FileOutputStream os = new FileOutputStream(out);
		picture.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("Picture: " + out.getAbsolutePath());
	}

	static void print(View v) {
		// Returning here for a non-VISIBLE view also skips its whole subtree, so an INVISIBLE or
		// GONE group prints nothing.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty text with no hint becomes "[null]", which the next check drops.
			String s = t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]";
			if (!s.equals("[null]"))
				System.out.println("  " + s);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
