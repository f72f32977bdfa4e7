/*
 * Plays a file path from the intent in a VideoView with a media controller for pause and seek.
 */
package scary.movie.makerr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video at the extra "videopath". */
public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_layout);
		VideoView videoView = (VideoView) findViewById(R.id.vvScreen);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("videopath"));
		// Called before the view has prepared; VideoView keeps the request and begins once ready.
		videoView.start();
	}
}
