/*
 * Starts the system picker for a video, turns the returned content URI into a file path through
 * the media provider, and opens the editor with that path as the extra "videopath"; a second
 * button opens the list screen. The font loaded in onCreate reaches other screens through the
 * static Utils.face.
 */
package scary.movie.makerr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/** Start screen: pick a video to edit, or open the list of videos made. */
public class StartActivity extends Activity {

	/**
	 * Request code for the picker, checked in onActivityResult so that results of other requests
	 * are ignored.
	 */
	private static final int PICK_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// EditVideoActivity reads Utils.face when it is created.
		Utils.face = Typeface.createFromAsset(getAssets(), "fonts/ghost.ttf");

		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
			}
		});
		findViewById(R.id.btnMyVideos).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, ListVideoActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null)
			return;
		// Only the DATA column is asked for, so column 0 holds the file path.
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		// An empty cursor, as when the picked row is gone, opens nothing; the cursor is closed
		// either way.
		if (cursor.moveToFirst()) {
			Intent intent = new Intent(this, EditVideoActivity.class);
			intent.putExtra("videopath", cursor.getString(0));
			startActivity(intent);
		}
		cursor.close();
	}
}
