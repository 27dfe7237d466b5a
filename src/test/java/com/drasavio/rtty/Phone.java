package com.drasavio.rtty;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches rtty as Android does, in Robolectric. With -Dwav=FILE (8 kHz, 16-bit, mono)
 * it feeds that file to the microphone in real time and prints the title and the received text;
 * with -Dtext=TEXT it transmits the text and writes what the speaker got to -Dout=FILE (sent.wav).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	@Test
	public void run() throws IOException {
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		TextView received = (TextView) app.findViewById(R.id.TextView1);
		String wav = System.getProperty("wav");
		String text = System.getProperty("text");
		if (wav != null) {
			ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(wav))).order(ByteOrder.LITTLE_ENDIAN);
			in.position(12);
			while (in.getInt() != 0x61746164) { // "data"
				int size = in.getInt();
				in.position(in.position() + size);
			}
			short[] samples = new short[in.getInt() / 2];
			in.asShortBuffer().get(samples);
			Radio.idle(300);
			Radio.play(samples);
			Radio.waitFor(Radio::played, samples.length / 4 + 5000);
			Radio.idle(1000);
			System.out.println(app.getTitle());
			System.out.println(received.getText());
		} else if (text != null) {
			app.findViewById(R.id.rxtxbutton).performClick();
			((EditText) app.findViewById(R.id.textinput)).append(text);
			Radio.waitFor(() -> received.getText().toString().contains(text), text.length() * 400 + 5000);
			app.findViewById(R.id.rxtxbutton).performClick();
			short[] samples = Radio.heard();
			ByteBuffer out = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
			out.putInt(0x46464952).putInt(36 + samples.length * 2).putInt(0x45564157); // RIFF, WAVE
			out.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1); // fmt, PCM, mono
			out.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
			out.putInt(0x61746164).putInt(samples.length * 2); // data
			out.asShortBuffer().put(samples);
			Files.write(Paths.get(System.getProperty("out", "sent.wav")), out.array());
			System.out.println(received.getText());
		}
		Radio.stop(controller);
	}
}
