/*
 * Lets the user pick a start point and a duration of at most 15 seconds in a video, previews a
 * looping ghost animation over it, and then burns that ghost into a new clip with ffmpeg. When the
 * ghost folder does not exist yet, the ghost images are first copied from the app assets to
 * external storage, one subfolder per ghost. Each subfolder becomes a thumbnail in a horizontal
 * list, and tapping one rebuilds the preview animation from its frames. The slice seek bar, the
 * end-seconds field and exportDur together set the range, while a Handler polls playback every 50
 * ms to stop at the right thumb and to show the ghost only inside its time window. On Done, the
 * chosen ghost's frames are fitted to the video frame size, merged by ffmpeg, and the result is
 * opened in VideoViewActivity.
 */
package scary.movie.makerr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import scary.movie.maker.ffscmd;

@SuppressLint("HandlerLeak")
public class EditVideoActivity extends Activity {

	/**
	 * Start and end of the selection as whole seconds in text form, as produced by
	 * getTimeForTrackFormat.
	 */
	String startTime = "00";
	String endTime = "";
	/**
	 * Total length of the video in whole seconds, replaced once the player is prepared.
	 */
	String maxTime = "15";
	private TextView textViewLeft;
	private TextView textViewRight;
	VideoSliceSeekBar videoSliceSeekBar;
	Button btnDone;
	EditText etStart, etEnd;
	MediaPlayer mPlayer;
	Context context;
	private VideoView videoView;
	ImageView ivGhost;
	/**
	 * vStart is the left thumb in ms when playback starts; imgStart and imgEnd are ms offsets from
	 * vStart that bound the preview ghost window.
	 */
	int vStart, vEnd, imgStart, imgEnd;
	String videoPath = "";
	/**
	 * Held across configuration changes through onRetainNonConfigurationInstance, so the file name
	 * survives a rotation.
	 */
	private VideoPlayerState videoPlayerState = new VideoPlayerState();
	private String ghostPath;
	private String tempGhostPath;
	private String ghostDirName = "ghost_images";
	private String tempDirName = "tmp_ghost";
	private String curGhostPath;
	AnimationDrawable animGhost;
	LinearLayout llGhostList;
	View videoControlBtn;
	AnimationDrawable mDrawable;
	/**
	 * Set to true by the play button and never reset to false, so after the first play, seek bar
	 * changes stop rewriting the end field.
	 */
	boolean fromVideoPlay;

	/**
	 * Side of one ghost thumbnail in px, taken from initHSView; the loading spinner uses half of
	 * it.
	 */
	int thumbSize;

	Typeface face = Utils.face;
	
	/**
	 * True while a ghost's frames are decoded in the background; the play button refuses to start
	 * while it is set.
	 */
	boolean isGhostLoading;

	/**
	 * Rebuilds animGhost from the tapped ghost folder on a background task, showing a spinner on
	 * that thumbnail until it is done.
	 */
	private View.OnClickListener onclickGhost = new View.OnClickListener() {

		File ghostDir;
		File[] paths;
		int wid;

		@Override
		public void onClick(View v) {

			// The tag is the index that initHSView gave this thumbnail while walking the ghost
			// folder listing, so it picks the matching subfolder and row child here.
			final int tag = Integer.parseInt("" + v.getTag());

			ghostDir = new File(ghostPath);
			// Every entry but the last one listed in the subfolder becomes a frame.
			paths = ghostDir.listFiles()[tag].listFiles();
			curGhostPath = ghostDir.listFiles()[tag].getAbsolutePath();

			animGhost = new AnimationDrawable();
			wid = (int) getResources().getDimension(R.dimen.cut_video_width);

			final ImageView iv = new ImageView(getApplicationContext());
			// The spinner is half the thumbnail size and centred in the thumbnail's frame.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(thumbSize / 2, thumbSize / 2);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv.setLayoutParams(lp);
			iv.setImageResource(R.drawable.loading_drawable);

			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					((RelativeLayout) llGhostList.getChildAt(tag)).addView(iv);
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Set on the worker thread and cleared in onPostExecute, so play is blocked
					// for the whole decode.
					isGhostLoading = true;
					// Each frame is decoded twice: first for its bounds only, then downsampled by
					// the factor Utils computes for the cut_video_width box, which keeps memory
					// low for large images.
					for (int i = 0; i < paths.length - 1; i++) {
						final BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(paths[i].getAbsolutePath(),
								opts);
						opts.inSampleSize = Utils.calculateInSampleSize(opts,
								wid, wid);
						opts.inJustDecodeBounds = false;
						animGhost
								.addFrame(
										new BitmapDrawable(getResources(),
												BitmapFactory.decodeFile(
														paths[i]
																.getAbsolutePath(),
														opts)), 200);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					((RelativeLayout) llGhostList.getChildAt(tag))
							.removeView(iv);
					// The new animation replaces the view background, so the old ghost stops
					// showing at once; it only starts now if the video is already playing.
					animGhost.setOneShot(false);
					ivGhost.setBackground(animGhost);
					if (videoView.isPlaying()) {
						animGhost.start();
					}
					// Only the tapped thumbnail gets the selected frame; all others are reset to
					// the plain frame.
					int count = llGhostList.getChildCount();
					for (int i = 0; i < count; i++) {
						if (i == tag)
							llGhostList.getChildAt(i)
									.setBackgroundResource(R.drawable.ghost_frame_bg_selected);
						else
							llGhostList.getChildAt(i)
									.setBackgroundResource(R.drawable.ghost_frame_bg);
					}
					
					isGhostLoading = false;
					
				}

			};
			asyncTask.execute();

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.edit_video_layout);
		// Both folders sit under the app's directory on external storage; tmp_ghost holds the
		// resized frames that ffmpeg reads.
		ghostPath = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ getPackageName() + "/" + ghostDirName;

		tempGhostPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + getPackageName() + "/" + tempDirName;

		File ghost_file = new File(ghostPath);
		File tempPath = new File(tempGhostPath);
		llGhostList = (LinearLayout) findViewById(R.id.llGhostlist);

		// Created up front because copyTempFile lists and writes into it without checking.
		if (!tempPath.exists())
			tempPath.mkdirs();

		// An existing ghost folder means the assets were copied before; the first subfolder
		// becomes the default ghost, matching the thumbnail initHSView marks as selected.
		if (ghost_file.exists()) {
			ivGhost = (ImageView) findViewById(R.id.iv_ghost);
			animGhost = new AnimationDrawable();
			File[] paths = ghost_file.listFiles()[0].listFiles();
			curGhostPath = ghost_file.listFiles()[0].getAbsolutePath();

			// These frames are decoded at full size through the path constructor, unlike the
			// sampled decode used when a thumbnail is tapped; every entry but the last listed is
			// used.
			for (int i = 0; i < paths.length - 1; i++) {
				animGhost.addFrame(
						new BitmapDrawable(getResources(), paths[i]
								.getAbsolutePath()), 200);
			}
			animGhost.setOneShot(false);
			// The animation stays stopped and the view invisible until playback enters the ghost
			// window.
			animGhost.stop();
			ivGhost.setBackground(animGhost);
			ivGhost.setVisibility(View.INVISIBLE);
			initHSView();
		} else {
			// With no ghost folder yet, the folder is created and filled from assets; the copy
			// task's onPostExecute then does the same setup as the branch above.
			ghost_file.mkdirs();
			new copy_from_assetsToSdcard().execute();
		}

		context = this;
		etStart = (EditText) findViewById(R.id.et_start_sec);
		etEnd = (EditText) findViewById(R.id.et_end_sec);
		etEnd.addTextChangedListener(durWatcher);

		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(onclickdone);

		textViewLeft = (TextView) findViewById(R.id.left_pointer);
		textViewRight = (TextView) findViewById(R.id.right_pointer);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		TextView tv2 = (TextView) findViewById(R.id.textView2);

		etStart.setTypeface(face);
		etEnd.setTypeface(face);
		tv1.setTypeface(face);
		tv2.setTypeface(face);
		tvTitle.setTypeface(face);
		textViewLeft.setTypeface(face);
		textViewRight.setTypeface(face);

		videoControlBtn = findViewById(R.id.buttonply);
		videoSliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// A non-null value is the VideoPlayerState returned by onRetainNonConfigurationInstance
		// before a configuration change; otherwise the path comes from the launching intent's
		// "videopath" extra.
		final Object data = getLastNonConfigurationInstance();
		if (data != null) {
			videoPlayerState = (VideoPlayerState) data;
			videoPath = videoPlayerState.getFilename();
		} else {
			videoPath = getIntent().getExtras().getString("videopath");
			videoPlayerState.setFilename(videoPath);
		}

		videoView = (VideoView) findViewById(R.id.videoView1);
		// A touch on the video only pauses it, and only while plypush marks it as playing;
		// returning true consumes the event.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (plypush) {
					videoView.pause();
					animGhost.stop();
					plypush = false;
					videoControlBtn.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		initVideoView();
	}

	/**
	 * Builds one framed thumbnail per ghost subfolder from its images.png, in listing order, each
	 * tagged with its index for onclickGhost.
	 */
	private void initHSView() {

		File ghostDir = new File(ghostPath);
		File[] DirPaths = ghostDir.listFiles();
		int i = 0;
		int size = (int) getResources()
				.getDimension(R.dimen.hsSize);
		thumbSize = size;
		int padding = (int) getResources().getDimension(
				R.dimen.hs_padding);
		int margin = (int) getResources().getDimension(
				R.dimen.reverse_selmusic_margintop);

		// The tag i is the same index onclickGhost later uses on both the folder listing and
		// llGhostList's children, so thumbnails must be added in this order.
		for (File f : DirPaths) {

			Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath()
					+ "/images.png");
			RelativeLayout ll = new RelativeLayout(getApplicationContext());

			ll.setPadding(padding, padding, padding, padding);
			ll.setBackgroundResource(R.drawable.ghost_frame_bg);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			params.setMargins(margin, margin / 2, margin, margin / 2);
			ll.setLayoutParams(params);
			ll.setGravity(Gravity.CENTER);

			ImageView iv = new ImageView(getApplicationContext());
			iv.setImageBitmap(bmp);
			iv.setTag(i);
			iv.setOnClickListener(onclickGhost);
			ll.addView(iv);
			llGhostList.addView(ll);
			i++;
		}

		// The first thumbnail starts selected because the default ghost is the first subfolder.
		llGhostList.getChildAt(0)
				.setBackgroundResource(R.drawable.ghost_frame_bg_selected);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return videoPlayerState;
	}

	View.OnClickListener onclickdone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new ProcessVideoToImage().execute();
		}
	};
	private StateObserver videoStateObserver = new StateObserver();
	Boolean plypush = false;

	/**
	 * The seek bar listener and play button are only wired once the player is prepared, because
	 * both need the media duration.
	 */
	private void initVideoView() {
		videoView.setVideoPath(videoPlayerState.getFilename());

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Runs on every thumb change: it may seek the preview, updates the labels and
				// fields, and moves the right thumb so the selection keeps the chosen length.
				videoSliceSeekBar
						.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {

							@Override
							public void SeekBarValueChanged(int leftThumb,
									int rightThumb) {
								mPlayer = mp;
								final int selected = videoSliceSeekBar
										.getSelectedThumb();
								// Only dragging the left thumb seeks the preview to the new start.
								if (selected == 1)
									videoView
											.seekTo((videoSliceSeekBar
													.getLeftProgress()));
								textViewLeft.setText(getTimeForTrackFormat(
										leftThumb, true));
								textViewRight.setText(maxTime);
								startTime = getTimeForTrackFormat(leftThumb,
										true);
								videoPlayerState
										.setStart(videoSliceSeekBar
												.calculateCorrds(leftThumb));
								// The stored stop is 15 s after the left thumb; for example a left
								// thumb at 5000 ms gives endTime "20".
								endTime = getTimeForTrackFormat(leftThumb
										+ 15000, true);
								videoPlayerState
										.setStop(videoSliceSeekBar
												.calculateCorrds(leftThumb
														+ 15000));
								etStart.setText(startTime);

								// For example maxTime "60" and startTime "5": 60 - 5 = 55 is over
								// 15, so endTime becomes "15" and the right thumb goes to 15000 +
								// 5000 = 20000 ms.
								int maxSec = Integer.parseInt(maxTime);
								int startSec = Integer.parseInt(startTime);

								if ((maxSec - startSec) > 15) {
									endTime = "15";
								}

								// exportDur stays -1 until the end field holds a number, so a
								// typed duration overrides the 15 s default.
								if (exportDur != -1) {

									if (!fromVideoPlay) {
										etEnd.setText(exportDur + "");
										fromVideoPlay = false;
									}

									// The right thumb is always leftThumb plus the duration in ms;
									// with exportDur 8 and left 4000 it lands at 12000.
									videoSliceSeekBar
											.setRightProgress((1000 * exportDur)
													+ leftThumb);
								} else {

									etEnd.setText(endTime);
									videoSliceSeekBar
											.setRightProgress(1000
													* Integer
															.parseInt(endTime)
													+ leftThumb);

								}

							}
						});

				// Both become the video length in whole seconds; a 47800 ms video gives "47".
				endTime = maxTime = getTimeForTrackFormat(mp.getDuration(),
						true);
				videoSliceSeekBar.setMaxValue(mp.getDuration());
				videoSliceSeekBar.setLeftProgress(0);
				videoSliceSeekBar.setRightProgress(mp.getDuration());
				// The initial selection covers the first 15 s of the video.
				videoSliceSeekBar.setProgress(0, 15000);
				videoView.seekTo(100);

				videoControlBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button toggles plypush and the button's visibility, then
						// performVideoViewClick plays or pauses depending on the real player
						// state.
						fromVideoPlay = true;
						
						if(isGhostLoading){
							Toast.makeText(EditVideoActivity.this, "Please play after Ghost Loading", Toast.LENGTH_SHORT).show();
						}
						else{
							
							if (!plypush) {
								animGhost.start();
								videoControlBtn.setVisibility(View.GONE);
								plypush = true;
							} else {
								videoControlBtn.setVisibility(View.VISIBLE);
								plypush = false;
							}
							performVideoViewClick();	
						}
						
					}
				});
			}
		});

	}

	/**
	 * Pauses if playing; otherwise fixes the range from the left thumb and the duration, works out
	 * the ghost window and starts video, animation and the progress observer together.
	 */
	private void performVideoViewClick() {
		if (videoView.isPlaying()) {
			videoView.pause();
			animGhost.stop();
			videoSliceSeekBar.setSliceBlocked(false);
			videoSliceSeekBar.removeVideoStatusThumb();
		} else {

			int leftThumb = videoSliceSeekBar.getLeftProgress();
			vStart = leftThumb;
			endTime = etEnd.getText().toString();

			// With no typed duration, endTime from the field is parsed as seconds and added to the
			// left thumb.
			if (exportDur != -1) {

				videoSliceSeekBar.setRightProgress((1000 * exportDur)
						+ leftThumb);
			} else {
				videoSliceSeekBar.setRightProgress(1000
						* Integer.parseInt(endTime) + leftThumb);
			}

			// vStart and vEnd record the range in ms for this run; the observer measures the ghost
			// window from vStart.
			vEnd = videoSliceSeekBar.getRightProgress();

			// The ghost appears 2 seconds in and stays for half the chosen duration
			imgStart = 2000;
			// For example a duration of 10 gives imgEnd = 2000 + 5 * 1000 = 7000; a duration of 7
			// gives 2000 + 3 * 1000 = 5000 because of integer division.
			imgEnd = imgStart + ((typedDuration() / 2) * 1000);

			Log.d("main", "imgStart: "+imgStart+"    IMgEnd: " + imgEnd + "   ExportDur: "+exportDur);
			videoSliceSeekBar.notifySeekBarValueChanged();
			videoView.seekTo(videoSliceSeekBar.getLeftProgress());
			videoView.start();
			animGhost.start();
			videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
					.getLeftProgress());
			// Starts the 50 ms polling loop that stops playback at the right thumb and toggles the
			// ghost.
			videoStateObserver.startVideoProgressObserving();
		}
	}

	/** The duration field in seconds; a cleared field keeps the last duration in effect, exportDur. */
	private int typedDuration() {
		return etEnd.length() == 0 ? exportDur : Integer.parseInt(etEnd.getText().toString());
	}

	/**
	 * Ignores the second argument and returns whole seconds truncated toward zero, for example
	 * 65432 ms gives "65".
	 */
	public static String getTimeForTrackFormat(int timeInMills,
			boolean display2DigitsInMinsSection) {
		int seconds = timeInMills / 1000;
		return "" + seconds;
	}

	/**
	 * Pauses any playback and stops the ghost before leaving with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			animGhost.stop();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	ProgressDialog pd = null;

	/**
	 * Shows a blocking progress dialog, reads the range on the UI thread, writes the resized ghost
	 * frames and runs ffmpeg in the background, then opens the result.
	 */
	private class ProcessVideoToImage extends AsyncTask<Void, Void, Boolean> {
		String destPath;
		int start = 0;
		int duration = 0;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd = new ProgressDialog(EditVideoActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			View v = getLayoutInflater().inflate(R.layout.progress_dialog, null);
			pd.show();

			pd.setContentView(v);
			pd.setCancelable(false);

			ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
			mDrawable = (AnimationDrawable) iv.getDrawable();

			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setTypeface(face);
			mDrawable.start();

			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
				animGhost.stop();
			}

			// Start and duration are read on the UI thread before the work begins; a left thumb at
			// 12345 ms gives start 12.
			start = videoSliceSeekBar.getLeftProgress() / 1000;
			duration = typedDuration();

			// The same 15 second cap as durWatcher, applied again because typedDuration can read
			// the field directly.
			if (duration > 15)
				duration = 15;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Log.d("main", "start: " + start + "  duration : " + duration);
			Calendar c = Calendar.getInstance();
			// The output file name carries the current time to the second, so two exports in the
			// same second write the same path, and -y lets ffmpeg overwrite it.
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String formattedDate = "Scary-" + df.format(c.getTime()) + ".mkv";

			File f = new File(Environment.getExternalStorageDirectory()
					+ "/Scary Movies");
			if (!f.exists())
				f.mkdirs();

			MediaMetadataRetriever m = new MediaMetadataRetriever();
			m.setDataSource(videoPath);
			destPath = f.getAbsolutePath() + "/" + formattedDate;

			// The first available frame gives the video's width and height, which set the canvas
			// size of every ghost frame.
			Bitmap thumbnail = m.getFrameAtTime();
			try {
				m.release();
			} catch (IOException e) {
			}
			int wid = thumbnail.getWidth();
			int hei = thumbnail.getHeight();

			Log.d("main", "Wi: " + wid + "    Hei: " + hei);
			copyTempFile(wid, hei);

			Log.d("main", "COPIED");

			// Camera videos in landscape frame size get rotated before the ghost overlay
			if (videoPath.contains("camera")) {
				if (wid > hei) {
					// transpose=1 rotates the video 90 degrees clockwise before the overlay; the
					// ghost frames were sized to the unrotated width and height.
					String[] args = { "ffmpeg", "-y", "-ss", "" + start, "-t",
							"" + duration, "-i", videoPath, "-r", "1/0.2",
							"-loop", "1", "-i", tempGhostPath + "/%02d.png",
							"-filter_complex",
							"[0:v] transpose=1 [v2];[1:v]trim=duration="
									+ duration
									+ "[v];[v2][v]overlay=0:0:enable='between(t,2,"
									+ ((duration / 2) + 2) + ")' [v1]", "-map",
							"0:a", "-map", "[v1]", "-c:a", "copy", "-shortest",
							"-strict", "experimental", "-ss", "0", "-t",
							"" + duration, destPath };
					ffscmd.ffmpeg(args);
				} else {
					String[] args = { "ffmpeg", "-y", "-ss", "" + start, "-t",
							"" + duration, "-i", videoPath, "-r", "1/0.2",
							"-loop", "1", "-i", tempGhostPath + "/%02d.png",
							"-filter_complex",
							"[1:v]trim=duration=" + duration
									+ "[v];[0:v][v]overlay=0:0:enable='between(t,2,"
									+ ((duration / 2) + 2) + ")' [v1]",
							"-map", "0:a", "-map", "[v1]", "-c:a", "copy",
							"-shortest", "-strict", "experimental", "-ss", "0",
							"-t", "" + duration, destPath };
					ffscmd.ffmpeg(args);
				}
			} else {
				// The ghost images are read at 5 frames per second (1/0.2), matching the 200 ms
				// frames of the preview, looped and trimmed to the clip length, and shown from t=2
				// to t=duration/2+2; a duration of 10 gives between(t,2,7), the same window as the
				// preview.
				String[] args = { "ffmpeg", "-y", "-ss", "" + start, "-t",
						"" + duration, "-i", videoPath, "-r", "1/0.2",
						"-loop", "1", "-i", tempGhostPath + "/%02d.png",
						"-filter_complex",
						"[1:v]trim=duration=" + duration
								+ "[v];[0:v][v]overlay=0:0:enable='between(t,2,"
								+ ((duration / 2) + 2) + ")' [v1]", "-map",
						"0:a", "-map", "[v1]", "-c:a", "copy", "-shortest",
						"-strict", "experimental", "-ss", "0", "-t",
						"" + duration, destPath };
				ffscmd.ffmpeg(args);
			}

			return true;
		}

		/**
		 * Writes every file of the chosen ghost folder to tmp_ghost under its own name, each
		 * centred on a transparent canvas the size of the video frame.
		 */
		private void copyTempFile(int width, int height) {

			File[] listFiles = new File(curGhostPath).listFiles();

			// An earlier ghost's frames are cleared first, or its extra numbers stay in the sequence.
			for (File old : new File(tempGhostPath).listFiles())
				old.delete();

			// Only files named as two-digit numbers match the ffmpeg input pattern %02d.png, so
			// other files copied here are not read as frames.
			for (File path : listFiles) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				String mPath = path.getAbsolutePath();
				BitmapFactory.decodeFile(mPath, opts);
				opts.inSampleSize = Utils
						.calculateInSampleSize(opts, width, height);
				opts.inJustDecodeBounds = false;

				Bitmap bmp = BitmapFactory.decodeFile(mPath, opts);
				// ARGB_4444 keeps an alpha channel so the area around the ghost stays transparent
				// in the overlay.
				Bitmap Scaledbitmap = Bitmap
						.createBitmap(width, height, Bitmap.Config.ARGB_4444);

				Canvas c = new Canvas(Scaledbitmap);
				// Centring offsets, for example a 1280x720 canvas and a 640x360 frame give x 320
				// and y 180; a frame larger than the canvas gets negative offsets and is clipped.
				int x = (width - bmp.getWidth()) / 2;
				int y = (height - bmp.getHeight()) / 2;

				c.drawARGB(0, 0, 0, 0);
				c.drawBitmap(bmp, x, y, null);
				try {
					FileOutputStream out = new FileOutputStream(new File(tempGhostPath, path
							.getName()));
					Scaledbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (FileNotFoundException e) {
					Log.d("main", "File Not Found " + e);
				} catch (IOException e) {
					Log.d("main", "File Not Written " + e);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before the player activity starts on the new file path.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Intent intent = new Intent(EditVideoActivity.this,VideoViewActivity.class);
			intent.putExtra("videopath", destPath);
			intent.putExtra("isFromMain", true);
			startActivity(intent);

			android.os.Process.killProcess(android.os.Process.myPid());
			EditVideoActivity.this.finish();
		}
	}

	/**
	 * Last valid duration typed into the end field in seconds, capped at 15; -1 means none has
	 * been typed yet.
	 */
	int exportDur = -1;

	/**
	 * Keeps exportDur in step with the end field; an empty or non-numeric value leaves the
	 * previous exportDur in place.
	 */
	TextWatcher durWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			try {

				Integer duration = Integer.parseInt(s + "");
				// Values over 15 are stored as 15 with a toast, while the field still shows the
				// typed number.
				if (duration > 15) {
					Toast.makeText(EditVideoActivity.this, "Max duration 15 allowed",
							Toast.LENGTH_SHORT).show();
					exportDur = 15;
				} else {
					exportDur = duration;
				}
			} catch (NumberFormatException nfe) {

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Polls the video every 50 ms while it plays, moving the seek bar's status thumb, showing the
	 * ghost inside its window and stopping at the right thumb.
	 */
	@SuppressLint("HandlerLeak")
	private class StateObserver extends Handler {
		/**
		 * Guards against queuing a second message while one is already pending, so only one
		 * polling chain runs.
		 */
		private boolean alreadyStarted = false;
		private Runnable observerWork = new Runnable() {
			@Override
			public void run() {
				startVideoProgressObserving();
			}
		};

		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Cleared first so that the delayed observerWork can queue the next message.
			alreadyStarted = false;
			final int rightProg = videoSliceSeekBar.getRightProgress();
			videoSliceSeekBar.videoPlayingProgress(videoView
					.getCurrentPosition());
			// Stops when playback has ended or reached the right thumb; the pause branch resets
			// the button and plypush only when the video was still playing.
			if (!videoView.isPlaying()
					|| videoView.getCurrentPosition() >= rightProg) {
				if (videoView.isPlaying()) {
					videoView.pause();
					animGhost.stop();
					videoControlBtn.setVisibility(View.VISIBLE);
					plypush = false;
				}
				videoSliceSeekBar.setSliceBlocked(false);
				videoSliceSeekBar.removeVideoStatusThumb();
			} else {
				// Both bounds are exclusive: with vStart 4000, imgStart 2000 and imgEnd 7000 the
				// ghost shows between 6000 and 11000 ms.
				if ((videoView.getCurrentPosition() > (vStart + imgStart))
						&& (videoView.getCurrentPosition() < (vStart + imgEnd))) {
					ivGhost.setVisibility(View.VISIBLE);
				} else {
					ivGhost.setVisibility(View.INVISIBLE);
				}
				postDelayed(observerWork, 50);
			}
		}
	}

	/**
	 * Copies every subfolder of the "ghost" asset folder into ghostPath behind a blocking dialog,
	 * then sets up the default ghost and the thumbnail list.
	 */
	private class copy_from_assetsToSdcard extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(EditVideoActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			View v = getLayoutInflater().inflate(R.layout.progress_dialog, null);
			pd.show();

			pd.setContentView(v);
			pd.setCancelable(false);
			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText("Please Wait...\nCopying ghost for first time use...");
			tv.setTypeface(face);
			ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
			mDrawable = (AnimationDrawable) iv.getDrawable();
			mDrawable.start();

			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			AssetManager mAssets = getAssets();
			try {
				// Each asset image is decoded to a Bitmap and written back as PNG; quality 100
				// does not matter for PNG, which is lossless.
				String[] listDirs = mAssets.list("ghost");

				for (String dir : listDirs) {
					File fdir = new File(ghostPath + "/" + dir);
					fdir.mkdir();
					String[] subImages = mAssets.list("ghost/" + dir);
					for (int i = 0; i < subImages.length; i++) {
						InputStream in = mAssets.open("ghost/" + dir + "/"
								+ subImages[i]);
						FileOutputStream out = new FileOutputStream(new File(ghostPath + "/"
								+ dir + "/" + subImages[i]));
						BitmapFactory.decodeStream(in).compress(
								Bitmap.CompressFormat.PNG,
								100,
								out);
						in.close();
						out.close();
					}
				}
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// After the copy, the default animation is built from the first subfolder exactly as
			// onCreate does when the folder already exists.
			pd.dismiss();
			ivGhost = (ImageView) findViewById(R.id.iv_ghost);
			animGhost = new AnimationDrawable();
			File ghost_file = new File(ghostPath);
			File[] paths = ghost_file.listFiles()[0].listFiles();
			curGhostPath = ghost_file.listFiles()[0].getAbsolutePath();

			for (int i = 0; i < paths.length - 1; i++) {
				animGhost.addFrame(
						new BitmapDrawable(getResources(), paths[i]
								.getAbsolutePath()), 200);
			}
			animGhost.setOneShot(false);
			animGhost.stop();
			ivGhost.setBackground(animGhost);
			ivGhost.setVisibility(View.INVISIBLE);
			initHSView();

			super.onPostExecute(result);

		}
	}

}
