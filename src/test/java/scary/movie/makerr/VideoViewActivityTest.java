/*
 * Opens the player with a path extra and checks that its VideoView got that path and was started.
 */
package scary.movie.makerr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	@Test
	public void playsTheVideoOfTheExtra() {
		// The file need not exist, since the shadow VideoView only records the path and state.
		String path = "/sdcard/Scary Movies/Scary-2026_01_02_03_04_05.mkv";
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
				new Intent().putExtra("videopath", path)).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vvScreen));
		assertEquals(path, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
