/*
 * Two launch checks. First, the package's launch intent resolves to SignIn with its email field
 * and sign-in button shown. Second, for a signed-in user with a home, BaseActivity places FragTwo
 * and FragFour in its frames, shows the apartment name in the top bar and has a map view.
 */
package com.quasatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import fragments.FragFour;
import fragments.FragTwo;

public class StartTest extends AppTest {

	@Test
	public void launcherIsSignInShowingItsForm() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quasatia");
		// The launcher must be SignIn itself, not an activity that forwards to it.
		assertEquals(SignIn.class.getName(), launch.getComponent().getClassName());
		SignIn signIn = Robolectric.buildActivity(SignIn.class, launch).setup().get();
		assertTrue(signIn.findViewById(R.id.etEmail).isShown());
		assertTrue(signIn.findViewById(R.id.llSignIn).isShown());
	}

	@Test
	public void signedInWithAHomeBaseActivityShowsTheDashboard() throws Exception {
		signedIn("dash@mail.example", "Rose Court", 18.52, 73.85);
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The frames are filled after setup returns, so the test waits for FragTwo in f1 before
		// checking f3 and the top bar.
		waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.f1) instanceof FragTwo);
		Fragment f3 = base.getSupportFragmentManager().findFragmentById(R.id.f3);
		assertTrue(f3 instanceof FragFour);
		assertEquals("Rose Court", ((TextView) base.findViewById(R.id.tvAptNameTop)).getText().toString());
		assertNotNull(base.findViewById(R.id.map));
	}
}
