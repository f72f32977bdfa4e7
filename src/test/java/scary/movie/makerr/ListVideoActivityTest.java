/*
 * Fills a stub media database with three videos, two of them in "Scary Movies", opens the list
 * screen, and checks its rows, thumbnails and the share, open and delete actions in turn. The
 * files are empty, so only their paths and dates matter.
 */
package scary.movie.makerr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class ListVideoActivityTest {

	/**
	 * Creates an empty file and its media row; dateTaken sets the list order.
	 */
	private static File video(String folder, String name, long dateTaken) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		TestSupport.addVideo(file, dateTaken);
		return file;
	}

	@Test
	public void listsSharesOpensAndDeletesTheAppsVideos() throws Exception {
		// Registers the stub provider under authority "media", so MediaStore URIs in the app and
		// TestSupport reach it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		File older = video("Scary Movies", "Scary-older.mkv", 100);
		File newer = video("Scary Movies", "Scary-newer.mkv", 200);
		// A video outside "Scary Movies" that the list leaves out, though it is the newest.
		video("Movies", "elsewhere.mp4", 300);

		// Thumbnails come from this stub bitmap, since the empty files hold no frames.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		ListVideoActivity list = Robolectric.buildActivity(ListVideoActivity.class).setup().get();
		TestSupport.finishBackgroundWork();
		ShadowActivity screen = shadowOf(list);
		ListView lv = (ListView) list.findViewById(R.id.lvVideos);
		ListAdapter adapter = lv.getAdapter();

		// the app's two videos, newest first, with their names
		assertEquals(2, adapter.getCount());
		// A null convertView makes the adapter build fresh rows.
		View first = adapter.getView(0, null, lv);
		View second = adapter.getView(1, null, lv);
		assertEquals(newer.getName(), ((TextView) first.findViewById(R.id.tvVideoTitle)).getText().toString());
		assertEquals(older.getName(), ((TextView) second.findViewById(R.id.tvVideoTitle)).getText().toString());
		// and their thumbnails, which the image loader fetches in the background
		ImageView thumb = (ImageView) first.findViewById(R.id.ivVideoThumb);
		// Polls in real time, up to 10 s, as the loader works on another thread.
		TestSupport.idleUntil(() -> thumb.getDrawable() != null, 10000);
		assertNotNull(thumb.getDrawable());

		// share: a chooser for ACTION_SEND of that file
		first.findViewById(R.id.btnShare).performClick();
		// getNextStartedActivity removes each intent it returns, so the next check sees the next
		// start.
		Intent chooser = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// open: the player gets the row's path
		second.performClick();
		Intent open = screen.getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(older.getAbsolutePath(), open.getStringExtra("videopath"));

		// delete: No keeps the file, Yes deletes it
		second.findViewById(R.id.btnDelete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btnNo).performClick();
		// No closes the dialog without deleting.
		assertFalse(ask.isShowing());
		assertTrue(older.exists());

		second.findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertFalse(older.exists());
		// Yes deletes only the chosen row's file.
		assertTrue(newer.exists());
	}
}
