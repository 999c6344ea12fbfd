/*
 * Checks that the travel help screen ignores a tap at half height and closes on one at 15/16 of
 * the display height.
 */
package com.melroto.view;

import static com.melroto.view.ServerTestCase.down;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravleHelpActivityTest {

	/** The help screen closes only on a tap in the bottom eighth. */
	static void assertClosesOnlyOnATapInTheBottomEighth(Activity help) {
		int height = help.getWindowManager().getDefaultDisplay().getHeight();
		help.onTouchEvent(down(10, height / 2));
		assertFalse(help.isFinishing());
		// On an 800 px display the bottom eighth starts at 700; the taps land at 400, which must
		// not close the screen, and at 750, which must.
		help.onTouchEvent(down(10, height * 15 / 16));
		assertTrue(help.isFinishing());
	}

	@Test
	public void closesOnlyOnATapInTheBottomEighth() {
		assertClosesOnlyOnATapInTheBottomEighth(Robolectric.setupActivity(TravleHelpActivity.class));
	}
}
