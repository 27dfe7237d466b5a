/*
 * Covers the main screen's share, clear, back and exit handling, and SDCardLog's write-then-read
 * round trip on external storage.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.drasavio.sdcard.SDCardLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {
	@Test
	public void shareClearBackExit() {
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		TextView received = (TextView) app.findViewById(R.id.TextView1);
		received.setText("CQ TEST");
		// A long press shares the received text through a chooser that wraps an ACTION_SEND
		// intent.
		received.performLongClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("CQ TEST", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		app.findViewById(R.id.button1).performClick();
		assertEquals("", received.getText().toString());

		Button trx = (Button) app.findViewById(R.id.rxtxbutton);
		trx.performClick();
		// Back while transmitting returns to receive, so the button reads Start TX again. A second
		// back only shows a toast; only menu exit finishes the activity.
		app.onBackPressed();
		assertEquals("Start TX", trx.getText().toString());
		app.onBackPressed();
		assertEquals("please use menu -> exit to close program", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		shadowOf(app).clickMenuItem(R.id.exit);
		assertTrue(app.isFinishing());
		Radio.stop(controller);
	}

	@Test
	public void sdCardLogReadsBackWhatItWrote() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		short[] samples = new short[256];
		for (int i = 0; i < 256; i++) samples[i] = (short) (i * 100 - 12000);
		// As used here, mode 1 writes and mode 2 reads; the test writes a block of 256 samples and
		// then a text line.
		SDCardLog out = new SDCardLog("rttylog", "log.dat", 1);
		out.write(samples);
		out.writeString("CQ");
		out.Close();
		SDCardLog in = new SDCardLog("rttylog", "log.dat", 2);
		// The first read gives the samples back, copied before the next read.
		assertArrayEquals(samples, in.read().clone());
		short[] line = in.read();
		assertEquals('C', line[0]);
		assertEquals('Q', line[1]);
		// A text line reads back as its characters followed by a newline.
		assertEquals('\n', line[2]);
		in.Close();
		// Reading a file that was never written still yields a 256-sample block.
		assertEquals(256, new SDCardLog("rttylog", "missing.dat", 2).read().length);
	}
}
