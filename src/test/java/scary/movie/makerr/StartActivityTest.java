/*
 * Checks that the start screen sets the shared font, sends a pick request for videos, turns the
 * picked URI into a file path for the editor, and opens the list on the second button.
 */
package scary.movie.makerr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void pickedVideoOpensEditorAndMyVideosOpensList() throws Exception {
		// Stub media database for the lookup in onActivityResult.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		// Another row is added first, so finding the picked path depends on the URI's id, not on
		// taking the first row.
		TestSupport.addVideo(new File(Environment.getExternalStorageDirectory(), "other.mp4"), 1);
		Uri picked = TestSupport.addVideo(video, 2);

		// Cleared first, so the assertion after setup shows that onCreate set it.
		Utils.face = null;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNotNull(Utils.face);
		ShadowActivity screen = shadowOf(start);

		start.findViewById(R.id.btnStart).performClick();
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// Delivers the picker's result to onActivityResult with the request code of the pick.
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent edit = screen.getNextStartedActivity();
		assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
		// The path comes from the picked row's DATA column.
		assertEquals(video.getAbsolutePath(), edit.getStringExtra("videopath"));

		start.findViewById(R.id.btnMyVideos).performClick();
		assertEquals(ListVideoActivity.class.getName(),
				screen.getNextStartedActivity().getComponent().getClassName());
	}
}
