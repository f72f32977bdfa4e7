/*
 * Walks the editor through one session on a real clip that ffmpeg makes, so ffmpeg and ffprobe
 * must be on the path. It checks the ghosts copied on first run and their selectable strip, the
 * start and duration fields once the video is prepared, play and pause and when the ghost shows,
 * and finally the export after a rotation, whose length and pixels are read back. Robolectric
 * shadows replace playback, so the test prepares a player and seeks itself, and TestSupport waits
 * for the editor's background tasks.
 */
package scary.movie.makerr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

	/**
	 * A 64 by 48 clip of 4 s; SECONDS * 1000 is also the duration the shadow player reports.
	 */
	private static final int WIDTH = 64, HEIGHT = 48, SECONDS = 4;

	/**
	 * Runs a command, reading all output before waiting so that a full pipe can't stall it; a
	 * non-zero exit fails the test with the command's merged output as the message.
	 */
	private static byte[] run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		byte[] out = process.getInputStream().readAllBytes();
		assertEquals(new String(out), 0, process.waitFor());
		return out;
	}

	/** How far one pixel's colour moves between two times of a video. */
	private static int pixelChange(File video, String from, String to) throws Exception {
		// Sum of the red, green and blue differences of the pixel at (20, 20), from 0 to 765.
		int change = 0;
		byte[][] rgb = new byte[2][];
		// Each run takes one frame at the given time, crops 2x2 at (20, 20) and prints raw rgb24,
		// so bytes 0 to 2 are that crop's top-left pixel.
		for (int i = 0; i < 2; i++)
			rgb[i] = run("ffmpeg", "-v", "error", "-ss", i == 0 ? from : to, "-i",
					video.getAbsolutePath(), "-frames:v", "1", "-vf", "crop=2:2:20:20", "-f", "rawvideo",
					"-pix_fmt", "rgb24", "-");
		// & 0xff reads the bytes as 0 to 255; (10, 200, 30) against (60, 180, 30) gives 50 + 20 +
		// 0 = 70.
		for (int c = 0; c < 3; c++)
			change += Math.abs((rgb[0][c] & 0xff) - (rgb[1][c] & 0xff));
		return change;
	}

	/** A real clip with an audio track, since the export maps 0:a. */
	private static File makeClip() throws Exception {
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		clip.getParentFile().mkdirs();
		// testsrc supplies the picture and sine the sound, both SECONDS long.
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
				"testsrc=size=" + WIDTH + "x" + HEIGHT + ":rate=10:duration=" + SECONDS, "-f", "lavfi",
				"-i", "sine=duration=" + SECONDS, "-c:v", "mpeg4", "-c:a", "aac", "-shortest",
				clip.getAbsolutePath());
		// The shadow retriever decodes nothing, so a blank bitmap is registered as the clip's
		// frame at time 1 for code that asks for that frame.
		ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1L,
				Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		return clip;
	}

	/**
	 * The drawable resource a frame's background came from, which tells the selected frame from
	 * the others.
	 */
	private static int frameRes(View frame) {
		return shadowOf(frame.getBackground()).getCreatedFromResId();
	}

	@Test
	public void ghostsClipPreviewAndExport() throws Exception {
		File clip = makeClip();
		ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(
				EditVideoActivity.class, new Intent().putExtra("videopath", clip.getAbsolutePath())).setup();
		EditVideoActivity editor = controller.get();
		// The ghost copying and thumbnails are AsyncTasks; this waits for them and the tasks they
		// start.
		TestSupport.finishBackgroundWork();
		ShadowActivity screen = shadowOf(editor);

		// first run: the bundled ghosts are copied, one framed thumbnail each, the first selected
		File copied = new File(Environment.getExternalStorageDirectory(),
				"Android/data/scary.movie.makerr/ghost_images");
		File[] ghosts = copied.listFiles();
		// Three bundled ghosts, each a folder holding images.png beside its frames.
		assertEquals(3, ghosts.length);
		for (File ghost : ghosts)
			assertTrue(new File(ghost, "images.png").isFile());
		ViewGroup strip = (ViewGroup) editor.findViewById(R.id.llGhostlist);
		assertEquals(3, strip.getChildCount());
		assertEquals(R.drawable.ghost_frame_bg_selected, frameRes(strip.getChildAt(0)));
		assertEquals(R.drawable.ghost_frame_bg, frameRes(strip.getChildAt(1)));

		// tapping another ghost loads its frames and moves the selection
		((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
		TestSupport.finishBackgroundWork();
		assertEquals(R.drawable.ghost_frame_bg, frameRes(strip.getChildAt(0)));
		assertEquals(R.drawable.ghost_frame_bg_selected, frameRes(strip.getChildAt(1)));
		ImageView ghostView = (ImageView) editor.findViewById(R.id.iv_ghost);
		// The animation has one frame fewer than the ghost folder has files.
		assertEquals(ghosts[1].list().length - 1,
				((AnimationDrawable) ghostView.getBackground()).getNumberOfFrames());

		// once prepared, the fields show start 0 and duration 15
		VideoView videoView = (VideoView) editor.findViewById(R.id.videoView1);
		ShadowVideoView video = shadowOf(videoView);
		// The shadow player prepares only media it has info for: here a duration of SECONDS * 1000
		// and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(SECONDS * 1000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(clip.getAbsolutePath());
		player.prepare();
		// The shadow VideoView never prepares, so the editor's prepared listener gets a player the
		// test prepared.
		video.getOnPreparedListener().onPrepared(player);
		EditText start = (EditText) editor.findViewById(R.id.et_start_sec);
		EditText duration = (EditText) editor.findViewById(R.id.et_end_sec);
		assertEquals("0", start.getText().toString());
		// 15 is the cap, shown although the clip lasts 4 s.
		assertEquals("15", duration.getText().toString());

		// a typed duration over 15 is refused with a message
		duration.setText("20");
		// Setting the text runs the editor's watcher at once.
		assertEquals("Max duration 15 allowed", ShadowToast.getTextOfLatestToast());

		// play starts the clip, the ghost shows from 2 s, and the clip's end pauses it
		View play = editor.findViewById(R.id.buttonply);
		play.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, play.getVisibility());
		// The ghost waits for its start time while the clip plays.
		assertEquals(View.INVISIBLE, ghostView.getVisibility());
		videoView.seekTo(2500);
		// Idling 50 ms of main-looper time lets the editor's posted work see the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(View.VISIBLE, ghostView.getVisibility());
		// Reaching the clip's end pauses playback and brings the play button back.
		videoView.seekTo(SECONDS * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(View.VISIBLE, play.getVisibility());

		// a cleared duration keeps the last one for play, and a touch pauses it too
		duration.setText("3");
		// Emptied after 3, so play must fall back on the 3 s kept from before.
		duration.setText("");
		play.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		long now = SystemClock.uptimeMillis();
		// A touch down at (5, 5) on the playing video.
		videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(View.VISIBLE, play.getVisibility());

		// after a rotation, Done with the duration cleared exports a 3 s clip with the ghost into
		// "Scary Movies" and opens the player; an earlier ghost's extra frame is not reused
		duration.setText("3");
		// recreate() destroys and rebuilds the editor as a rotation does, so the clip and duration
		// must come back in the new instance.
		editor = controller.recreate().get();
		// Taken again, since the rebuilt editor is a new object.
		screen = shadowOf(editor);
		((EditText) editor.findViewById(R.id.et_end_sec)).setText("");
		// tmp_ghost sits beside ghost_images; an extra 04.png from the first ghost is put there
		// before export.
		File frames = new File(copied.getParentFile(), "tmp_ghost");
		File[] ghost = copied.listFiles()[0].listFiles();
		Files.copy(ghost[0].toPath(), new File(frames, "04.png").toPath());
		editor.findViewById(R.id.btnDone).performClick();
		TestSupport.finishBackgroundWork();
		Intent opened = screen.getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), opened.getComponent().getClassName());
		File made = new File(opened.getStringExtra("videopath"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Scary Movies"),
				made.getParentFile());
		// Scary- then four digits and five underscored two-digit groups, ending in .mkv.
		assertTrue(made.getName(), made.getName().matches("Scary-\\d{4}(_\\d\\d){5}\\.mkv"));
		// ffprobe prints the container's duration in seconds; trim drops the newline.
		double seconds = Double.parseDouble(new String(run("ffprobe", "-v", "error", "-show_entries",
				"format=duration", "-of", "csv=p=0", made.getAbsolutePath())).trim());
		assertEquals(3.0, seconds, 0.5);
		// The frames folder ends with exactly as many files as the ghost folder, so the planted
		// 04.png is not left as an extra.
		assertEquals(ghost.length, frames.list().length);
		// the ghost is over the clip from 2 s on, not before
		assertTrue(pixelChange(clip, "1", "2.5") < 40);
		assertTrue(pixelChange(made, "1", "2.5") > 100);
	}
}
