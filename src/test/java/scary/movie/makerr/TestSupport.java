/*
 * Static helpers for the Robolectric tests: waiting for AsyncTask work, polling the main looper in
 * real time, and adding rows to the media database.
 */
package scary.movie.makerr;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

final class TestSupport {

	private TestSupport() {
	}

	/** Lets the app's AsyncTasks finish, including those that onPostExecute starts. */
	static void finishBackgroundWork() throws InterruptedException {
		// Three rounds, because each idle can run an onPostExecute that starts another task, which
		// the next round waits for.
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
			// every task queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// A timeout returns false unchecked, and the round goes on.
			done.await(120, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper's work, as time passes, until the condition holds or time runs out. */
	static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// Tests the condition before each sleep and returns quietly on timeout, so callers assert
		// afterwards.
		for (long end = System.currentTimeMillis() + timeoutMillis; !condition.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Adds a video file's row to the media database, as the media scanner would. */
	static Uri addVideo(File file, long dateTaken) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		// Goes through the resolver to the provider under authority "media" and returns the new
		// row's URI with its id appended.
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}
}
