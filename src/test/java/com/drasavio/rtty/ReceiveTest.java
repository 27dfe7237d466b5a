package com.drasavio.rtty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
	private String receive(short[] signal) {
		ActivityController<rtty> controller = Radio.start();
		Radio.idle(300);
		Radio.play(signal);
		Radio.waitFor(Radio::played, 20000);
		Radio.idle(800);
		String text = ((TextView) controller.get().findViewById(R.id.TextView1)).getText().toString();
		Radio.stop(controller);
		return text;
	}

	@Test
	public void receivedTextAppears() {
		String text = receive(Radio.fsk("CQ DE N0CALL 599 TEST", 600, 170, 1));
		assertTrue(text, text.contains("CQ DE N0CALL 599 TEST"));
	}
}
