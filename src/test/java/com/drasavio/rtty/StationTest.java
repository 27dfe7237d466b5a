/*
 * Exercises the station side of the main activity. The log button must refuse bad frequencies and
 * calls, and words picked from the received text must fill the QSO fields. The personal-info
 * screen must save on one button and discard on the other, and settings changes must take effect
 * once the main activity resumes. The settings test ends by transmitting and decoding what was
 * heard with the new baudrate, shift and reversal.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StationTest {
	/**
	 * Logs a QSO with the given call and frequency. It then requires the latest dialog to be
	 * showing, with text starting with message, clicks its searchButton, and requires the log
	 * query to return no rows.
	 */
	private static void assertRefused(rtty app, String call, String freq, String message) throws Exception {
		LogTest.logQso(app, call, freq);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertTrue(((TextView) error.findViewById(R.id.textView1)).getText().toString().startsWith(message));
		error.findViewById(R.id.searchButton).performClick();
		assertEquals(0, new dbHelper(app).getLog(0, "").getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void logButtonRefusesBadInputAndTakesPickedWords() throws Exception {
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		// The frequencies 5.0 and 14,080 (with a comma) are both refused, and so is the one-letter
		// call W with a valid frequency.
		assertRefused(app, "W1AW", "5.0", "please enter a valid frequency");
		assertRefused(app, "W1AW", "14,080", "please enter a valid frequency");
		assertRefused(app, "W", "14.080", "please enter a call");

		TextView received = (TextView) app.findViewById(R.id.TextView1);
		received.setText("W1AW DE HIRAM\r\nQTH BOSTON");
		// Lets the main looper run for 100 ms so the text view has a layout before pick reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// In "W1AW DE HIRAM", offset 1 falls inside W1AW and offset 10, the R, falls inside HIRAM.
		// Each long-click must take the whole touched word.
		assertEquals("W1AW", pick(app, received, 1, R.id.editcall));
		assertEquals("HIRAM", pick(app, received, 10, R.id.editname));
		Radio.stop(controller);
	}

	/** Touches the received text at a character, then long-clicks a QSO field; returns what the field got. */
	private static String pick(rtty app, TextView received, int offset, int field) {
		android.text.Layout layout = received.getLayout();
		// The touch point is one pixel right of and below the character's top-left corner, so it
		// lands on that character and not on its neighbour.
		float x = layout.getPrimaryHorizontal(offset) + 1;
		float y = layout.getLineTop(layout.getLineForOffset(offset)) + 1;
		received.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		EditText edit = (EditText) app.findViewById(field);
		edit.performLongClick();
		return edit.getText().toString();
	}

	@Test
	public void myInfoSavesOnOkAndDiscardsOnCancel() {
		ActivityController<rtty> controller = Radio.start();
		// The menu click only records an intent here. The myinfo screen is built from that intent
		// separately, after the main activity is stopped.
		shadowOf(controller.get()).clickMenuItem(R.id.myinfo);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		Radio.stop(controller);
		ActivityController<myinfo> info = Robolectric.buildActivity(myinfo.class, intent).setup();
		EditText call = (EditText) info.get().findViewById(R.id.Editcall);
		call.setText("N0CALL");
		// The appended x must not survive a pause and resume: the field still reads N0CALL.
		call.append("x");
		info.pause().resume();
		assertEquals("N0CALL", call.getText().toString());
		// button1 keeps the value, so a fresh screen built from the same intent shows N0CALL.
		info.get().findViewById(R.id.button1).performClick();
		info.pause().stop().destroy();

		info = Robolectric.buildActivity(myinfo.class, intent).setup();
		call = (EditText) info.get().findViewById(R.id.Editcall);
		assertEquals("N0CALL", call.getText().toString());
		call.setText("K1ABC");
		// button2 drops K1ABC, so the next screen still shows N0CALL.
		info.get().findViewById(R.id.button2).performClick();
		info.pause().stop().destroy();
		info = Robolectric.buildActivity(myinfo.class, intent).setup();
		assertEquals("N0CALL", ((EditText) info.get().findViewById(R.id.Editcall)).getText().toString());
		info.pause().stop().destroy();
	}

	@Test
	public void settingsAreUsedOnResume() {
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		shadowOf(app).clickMenuItem(R.id.einstellungen);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The main activity stays paused while the settings screen is open, so its later resume is
		// where the new values must be picked up.
		controller.pause();
		ActivityController<settings> screen = Robolectric.buildActivity(settings.class, intent).setup();
		for (String key : new String[] { "SQUELCH", "BAUDRATE", "FSIZE", "SCREEN", "REVERSE", "UTC", "RYRY", "BLUETOOTH" }) {
			assertNotNull(key, screen.get().findPreference(key));
		}
		((ListPreference) screen.get().findPreference("BAUDRATE")).setValue("50");
		((CheckBoxPreference) screen.get().findPreference("REVERSE")).setChecked(true);
		screen.pause().stop().destroy();
		Radio.idle(100);
		controller.resume();
		// After the resume, the title must end with baudrate 50.0 and shift 450Hz.
		assertTrue(Radio.waitFor(() -> app.getTitle().toString().endsWith("baudrate: 50.0\t\tshift: 450Hz"), 3000));

		app.findViewById(R.id.rxtxbutton).performClick();
		((EditText) app.findViewById(R.id.textinput)).append("TEST");
		TextView received = (TextView) app.findViewById(R.id.TextView1);
		assertTrue(Radio.waitFor(() -> received.getText().toString().contains("TEST"), 10000));
		app.findViewById(R.id.rxtxbutton).performClick();
		// Decodes the captured audio with space 600, shift 450, 50 baud and reversal on, matching
		// the settings just made.
		String sent = Radio.decode(Radio.heard(), 600, 450, 50, true);
		assertTrue(sent, sent.contains("TEST"));
		Radio.stop(controller);
	}
}
