/*
 * Starts whatever activity the manifest marks as launcher and waits, in real time up to 15 s, for
 * it to start StartActivity.
 */
package scary.movie.makerr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command: runs the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsSplashThenOpensStartScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves this package's MAIN and LAUNCHER activity from the manifest, so the test needs
		// no class name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// forName gives Class<?>, hence the unchecked cast.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// android.R.id.content is the window's content frame, so this checks only that a window
		// was built.
		assertNotNull(splash.findViewById(android.R.id.content));

		// peek leaves the intent in place for getNextStartedActivity below.
		TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 15000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("nothing started after the splash wait", next);
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
	}
}
