/*
 * Logs three QSOs through the main screen and opens the logbook from there. In one flow, it checks
 * the row text, the three sort orders and narrowing by call. It then edits a QSO with a refused
 * and then an accepted frequency, deletes one QSO, and tries delete-all with both answers.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
	/**
	 * Fills in call and frequency on the main screen and presses log, then pauses 5 ms so that
	 * successive QSOs are logged at different times.
	 */
	static void logQso(rtty app, String call, String freq) throws InterruptedException {
		((EditText) app.findViewById(R.id.editcall)).setText(call);
		((EditText) app.findViewById(R.id.editfreq)).setText(freq);
		app.findViewById(R.id.logbutton).performClick();
		Thread.sleep(5);
	}

	private static String calls(ListView list) {
		StringBuilder calls = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Row fields are separated by two spaces with the call second, so split index 1 is the
			// call.
			calls.append(list.getAdapter().getItem(i).toString().split("  ")[1]).append(' ');
		}
		return calls.toString().trim();
	}

	@Test
	public void listSortNarrowEditDelete() throws Exception {
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		logQso(app, "w1aw", "14.080");
		logQso(app, "DL1ABC", "7.040");
		logQso(app, "K1ABC", "3.580");
		app.findViewById(R.id.button4).performClick();
		ActivityController<log> logbook = Robolectric.buildActivity(log.class, shadowOf(app).getNextStartedActivity()).setup();
		log screen = logbook.get();
		ListView list = (ListView) screen.findViewById(R.id.loglist);
		// Date order is logging order, and the call typed as w1aw is listed in upper case.
		assertEquals("W1AW DL1ABC K1ABC", calls(list));
		assertTrue(list.getAdapter().getItem(0).toString().contains("14.08 20m  599/599"));
		screen.findViewById(R.id.sortcall).performClick();
		assertEquals("DL1ABC K1ABC W1AW", calls(list));
		screen.findViewById(R.id.sortfreq).performClick();
		// Frequency order ascends: 3.58, 7.04, 14.08 MHz.
		assertEquals("K1ABC DL1ABC W1AW", calls(list));

		EditText call = (EditText) screen.findViewById(R.id.logcall);
		call.setText("DL1ABC");
		assertEquals("DL1ABC", calls(list));
		shadowOf(list).performItemClick(0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editname)).setText("HANS");
		((EditText) edit.findViewById(R.id.editfreq)).setText("14,080");
		edit.findViewById(R.id.saveButton).performClick();
		// A comma in the frequency opens the error dialog, and the edit dialog stays usable for
		// the retry.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString().startsWith("please enter a valid"));
		((EditText) edit.findViewById(R.id.editfreq)).setText("14.080");
		edit.findViewById(R.id.saveButton).performClick();
		// The name is the last field of a row.
		assertTrue(list.getAdapter().getItem(0).toString().endsWith("HANS"));
		Cursor stored = new dbHelper(screen).getLog(0, "DL1ABC");
		stored.moveToFirst();
		assertEquals("20m", stored.getString(stored.getColumnIndex(dbHelper.BAND)));
		// The band follows the new frequency, while the mode, which is not editable, keeps its
		// stored value.
		assertEquals("RTTY", stored.getString(stored.getColumnIndex(dbHelper.MODE)));

		shadowOf(list).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
		assertEquals("", calls(list));
		call.setText("");
		// With the filter cleared, the two QSOs left show in frequency order, which is still in
		// force.
		assertEquals("K1ABC W1AW", calls(list));

		screen.findViewById(R.id.deleteall).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonNo).performClick();
		// No keeps both rows; Yes below empties the list.
		assertEquals(2, list.getAdapter().getCount());
		screen.findViewById(R.id.deleteall).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
		assertEquals(0, list.getAdapter().getCount());
		logbook.pause().stop().destroy();
		Radio.stop(controller);
	}
}
