package com.melroto.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravleHelpActivityTest {

	private static MotionEvent tapAt(float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
	}

	@Test
	public void closesOnlyOnATapInTheBottomEighth() {
		TravleHelpActivity activity = Robolectric.setupActivity(TravleHelpActivity.class);
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		activity.onTouchEvent(tapAt(height / 2));
		assertFalse(activity.isFinishing());

		activity.onTouchEvent(tapAt(height * 15 / 16));
		assertTrue(activity.isFinishing());
	}
}
