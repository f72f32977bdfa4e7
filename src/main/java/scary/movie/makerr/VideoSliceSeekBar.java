/*
 * Draws a gray track, the selected range in blue between two white thumbs, and a red line for the
 * playing position, all placed by mapping a progress value to an x pixel. Touches map the other
 * way: a press picks the nearer thumb and drags it, keeping left at or below right, and each
 * change is reported to the listener. Playing blocks dragging, and only setSliceBlocked(false)
 * lifts that block.
 */
package scary.movie.makerr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs that select a slice of a video, in milliseconds from 0 to the max
 * value, and a marker that shows the playing position.
 */
public class VideoSliceSeekBar extends View {

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}

	/**
	 * Values of selectedThumb, returned as they are by getSelectedThumb.
	 */
	private static final int SELECT_THUMB_NONE = 0;
	private static final int SELECT_THUMB_LEFT = 1;
	private static final int SELECT_THUMB_RIGHT = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Thumb radius in pixels; the bar runs from one radius in to one radius before the end. */
	private final int thumbRadius;
	/**
	 * Both mappings divide by this, and the setters cap progress at it.
	 */
	private int maxValue = 100;
	/**
	 * Dragging keeps leftProgress at most rightProgress; the setters cap only at maxValue, so they
	 * neither keep that order nor raise a negative value to 0.
	 */
	private int leftProgress;
	private int rightProgress;
	private int selectedThumb = SELECT_THUMB_NONE;
	private boolean sliceBlocked;
	private boolean videoStatusShown;
	private int videoStatusProgress;
	private SeekBarChangeListener listener;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Ten density-independent pixels, so 20 px at density 2.
		thumbRadius = (int) (10 * getResources().getDisplayMetrics().density);
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	public void setLeftProgress(int progress) {
		leftProgress = Math.min(progress, maxValue);
		invalidate();
	}

	public void setRightProgress(int progress) {
		rightProgress = Math.min(progress, maxValue);
		invalidate();
	}

	/** Sets both thumbs and tells the listener. */
	public void setProgress(int left, int right) {
		setLeftProgress(left);
		setRightProgress(right);
		// The listener is told once, after both thumbs are set.
		notifySeekBarValueChanged();
	}

	public void notifySeekBarValueChanged() {
		if (listener != null)
			listener.SeekBarValueChanged(leftProgress, rightProgress);
	}

	/** 1 while the left thumb is dragged, 2 while the right one is, 0 otherwise. */
	public int getSelectedThumb() {
		return selectedThumb;
	}

	/** The x pixel of a progress value on the bar. */
	public int calculateCorrds(int progress) {
		int length = getWidth() - 2 * thumbRadius;
		// The long product keeps large values from overflowing int; with width 220 and radius 10
		// the length is 200, so 6000 of 20000 lands at 10 + 60 = 70.
		return thumbRadius + (int) ((long) progress * length / maxValue);
	}

	private int progressAt(float x) {
		// At least 1, so a view narrower than two radii, or not yet laid out, doesn't divide by
		// zero.
		int length = Math.max(1, getWidth() - 2 * thumbRadius);
		// The reverse mapping: x 70 gives (70 - 10) * 20000 / 200 = 6000; x beyond either end is
		// clamped, so x 500 gives 20000.
		int progress = (int) ((x - thumbRadius) * maxValue / length);
		return Math.max(0, Math.min(progress, maxValue));
	}

	/** Shows the playing position and blocks dragging while the video plays. */
	public void videoPlayingProgress(int progress) {
		videoStatusShown = true;
		videoStatusProgress = progress;
		// removeVideoStatusThumb hides the marker but leaves this block on.
		sliceBlocked = true;
		invalidate();
	}

	public void removeVideoStatusThumb() {
		videoStatusShown = false;
		invalidate();
	}

	public void setSliceBlocked(boolean blocked) {
		sliceBlocked = blocked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed while blocked, so the gesture isn't passed on.
		if (sliceBlocked)
			return true;
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Distances are in pixels; with both thumbs at x 160, a touch at 190 is a tie and goes
			// to the right thumb.
			int leftX = calculateCorrds(leftProgress);
			float toLeft = Math.abs(x - leftX);
			float toRight = Math.abs(x - calculateCorrds(rightProgress));
			// On a tie (thumbs together) the side of the touch decides.
			selectedThumb = toLeft < toRight || (toLeft == toRight && x < leftX)
					? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
			// falls through: the touch also moves the picked thumb
		case MotionEvent.ACTION_MOVE:
			// A move in a gesture whose press came while blocked finds no thumb and changes
			// nothing.
			if (selectedThumb == SELECT_THUMB_LEFT)
				leftProgress = Math.min(progressAt(x), rightProgress);
			else if (selectedThumb == SELECT_THUMB_RIGHT)
				rightProgress = Math.max(progressAt(x), leftProgress);
			else
				break;
			invalidate();
			notifySeekBarValueChanged();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing drops the selection, so later moves without a new press do nothing.
			selectedThumb = SELECT_THUMB_NONE;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		int left = calculateCorrds(leftProgress);
		int right = calculateCorrds(rightProgress);

		// The stroke is half the radius, used for the track, the range and the marker.
		paint.setStrokeWidth(thumbRadius / 2f);
		paint.setColor(Color.GRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.rgb(0, 150, 255));
		// Drawn after the gray track so the selected part covers it.
		canvas.drawLine(left, y, right, y, paint);

		paint.setColor(Color.WHITE);
		canvas.drawCircle(left, y, thumbRadius, paint);
		canvas.drawCircle(right, y, thumbRadius, paint);

		if (videoStatusShown) {
			// The marker uses the same mapping as the thumbs and is drawn last, full height, so it
			// sits over them.
			int x = calculateCorrds(videoStatusProgress);
			paint.setColor(Color.RED);
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
	}
}
