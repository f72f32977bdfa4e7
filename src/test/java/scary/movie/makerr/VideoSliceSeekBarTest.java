/*
 * Drives the slice bar with synthetic touches at set x positions and checks which thumb is picked,
 * that thumbs stay ordered and in range, that the listener hears each change, and that a blocked
 * bar ignores touches.
 */
package scary.movie.makerr;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

	/**
	 * Last values the listener received, left then right.
	 */
	private final int[] told = new int[2];

	private static void touch(VideoSliceSeekBar bar, int action, float x) {
		// y 20 is the bar's middle; the bar reads only x.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 20, 0);
		bar.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void draggingPicksTheNearerThumbKeepsOrderAndRangeAndStopsWhenBlocked() {
		VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
		// thumbs of radius 10 px: the bar runs from x 10 to 210, 100 ms a pixel
		bar.layout(0, 0, 220, 40);
		bar.setMaxValue(20000);
		bar.setSeekBarChangeListener((left, right) -> {
			told[0] = left;
			told[1] = right;
		});
		bar.setProgress(5000, 15000);
		assertEquals(15000, told[1]);

		// the left thumb (x 60) is nearer to x 70; it moves there, and the listener is told
		touch(bar, MotionEvent.ACTION_DOWN, 70);
		assertEquals(1, bar.getSelectedThumb());
		// x 70 maps to (70 - 10) * 100 = 6000.
		assertEquals(6000, bar.getLeftProgress());
		assertEquals(6000, told[0]);
		// it can't pass the right thumb
		touch(bar, MotionEvent.ACTION_MOVE, 200);
		// x 200 maps to 19000, held at the right thumb's 15000.
		assertEquals(15000, bar.getLeftProgress());
		touch(bar, MotionEvent.ACTION_UP, 200);
		assertEquals(0, bar.getSelectedThumb());

		// both thumbs at x 160: a touch on the right of them takes the right one
		touch(bar, MotionEvent.ACTION_DOWN, 190);
		// The press also moves the right thumb, to 18000.
		assertEquals(2, bar.getSelectedThumb());
		touch(bar, MotionEvent.ACTION_MOVE, 500);
		assertEquals(20000, bar.getRightProgress());
		touch(bar, MotionEvent.ACTION_MOVE, -50);
		// x -50 maps to 0, held at the left thumb's 15000.
		assertEquals(15000, bar.getRightProgress());
		assertEquals(15000, bar.getLeftProgress());
		touch(bar, MotionEvent.ACTION_UP, -50);

		// blocked: a touch moves nothing
		bar.setSliceBlocked(true);
		touch(bar, MotionEvent.ACTION_DOWN, 10);
		touch(bar, MotionEvent.ACTION_MOVE, 10);
		assertEquals(15000, bar.getLeftProgress());
		assertEquals(15000, bar.getRightProgress());
	}
}
