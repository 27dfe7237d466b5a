/*
 * Checks that starting the main activity starts reading audio, with Radio.reads rising by more
 * than five within three seconds, and that its title shows the default space 600 Hz and mark 770
 * Hz.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsReceivingWithTitle() {
		ActivityController<rtty> controller = Radio.start();
		int reads = Radio.reads;
		assertTrue(Radio.waitFor(() -> Radio.reads > reads + 5
				&& controller.get().getTitle().toString().startsWith("space: 600Hz        mark: 770Hz"), 3000));
		Radio.stop(controller);
	}
}
