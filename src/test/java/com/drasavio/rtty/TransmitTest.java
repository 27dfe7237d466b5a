/*
 * Checks sending from the main activity. The TX button toggles its label, and typed text must be
 * echoed in the received view and decode from the heard FSK audio. Macros fill their tags from the
 * QSO fields and the stored call. Macros holding <START> and <STOP> turn transmission on and off
 * by themselves, and nothing more is heard once TX is stopped. The macro editor opens on a
 * long-click and must store text and label on OK but leave the stored text unchanged on cancel.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TransmitTest {
	@Test
	public void typedTextIsSentAsFskAndEchoed() {
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		Button trx = (Button) app.findViewById(R.id.rxtxbutton);
		EditText input = (EditText) app.findViewById(R.id.textinput);
		TextView received = (TextView) app.findViewById(R.id.TextView1);
		trx.performClick();
		assertEquals("Stop TX", trx.getText().toString());
		// Lowercase cq appended to the input does not stay in the field, which reads empty. The
		// uppercase line that follows must be echoed within 15 s.
		input.append("cq");
		assertEquals("", input.getText().toString());
		input.append("CQ DE N0CALL 599");
		assertTrue(Radio.waitFor(() -> received.getText().toString().contains("CQ DE N0CALL 599"), 15000));
		trx.performClick();
		assertEquals("Start TX", trx.getText().toString());
		// Stopping TX also hides the input field.
		assertEquals(View.GONE, input.getVisibility());
		// Decodes with the default settings: space 600 Hz, shift 170 Hz, 45.45 baud, not reversed.
		String sent = Radio.decode(Radio.heard(), 600, 170, 45.45f, false);
		assertTrue(sent, sent.contains("CQ DE N0CALL 599"));
		Radio.stop(controller);
	}

	@Test
	public void macrosFillTagsStartAndStop() {
		// Two values are stored before start: the station's own call for tag filling, and macro 3
		// as <START>QRT<STOP>, which is later expected to send QRT and then stop by itself.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("M_CALL", "N0CALL").putString("TEXT3", "<START>QRT<STOP>").commit();
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		Button trx = (Button) app.findViewById(R.id.rxtxbutton);
		EditText input = (EditText) app.findViewById(R.id.textinput);
		TextView received = (TextView) app.findViewById(R.id.TextView1);
		((EditText) app.findViewById(R.id.editcall)).setText("W1AW");
		app.findViewById(R.id.m2).performLongClick();
		ActivityController<macro> editor = Robolectric.buildActivity(macro.class, shadowOf(app).getNextStartedActivity()).setup();
		((EditText) editor.get().findViewById(R.id.editText2)).setText("<START>UR ");
		((EditText) editor.get().findViewById(R.id.editText2)).setSelection(10);
		// The cursor sits at 10, the end of "<START>UR ", so the his-call tag is inserted after
		// UR.
		editor.get().findViewById(R.id.b_hiscall).performClick();
		((EditText) editor.get().findViewById(R.id.editText2)).append(" <MY:SOFTWARE>");
		editor.get().findViewById(R.id.okButton).performClick();
		editor.pause().stop().destroy();
		// After the pause and resume, the main activity must use the edited macro 2.
		controller.pause();
		Radio.idle(100);
		controller.resume();

		// <START> turns TX on. The his-call tag is filled from editcall, giving "UR W1AW ", and
		// the software tag ends the text with V1.23.
		app.findViewById(R.id.m2).performClick();
		assertEquals("Stop TX", trx.getText().toString());
		assertTrue(input.getText().toString().startsWith("UR W1AW "));
		assertTrue(input.getText().toString().endsWith(" V1.23"));
		app.findViewById(R.id.m4).performClick();
		// After m4 is pressed, the echo must show W1AW DE N0CALL within 15 s.
		assertTrue(Radio.waitFor(() -> received.getText().toString().contains("W1AW DE N0CALL"), 15000));
		app.findViewById(R.id.m1).performClick();
		assertTrue(input.getText().toString().endsWith("CQ CQ CQ DE N0CALL N0CALL N0CALL PSE K "));
		trx.performClick();
		// The first heard() call takes whatever was captured up to the stop; 300 ms later nothing
		// new may have been heard.
		Radio.heard();
		Radio.idle(300);
		assertEquals(0, Radio.heard().length);
		app.findViewById(R.id.m3).performClick();
		assertEquals("Stop TX", trx.getText().toString());
		// Macro 3 ends with <STOP>, so the button must return to Start TX by itself within 15 s,
		// and QRT must have been echoed.
		assertTrue(Radio.waitFor(() -> trx.getText().toString().equals("Start TX"), 15000));
		assertTrue(received.getText().toString().contains("QRT"));
		Radio.stop(controller);
	}

	@Test
	public void macroEditorStoresHeaderAndText() {
		ActivityController<rtty> controller = Radio.start();
		rtty app = controller.get();
		// A long-click starts the editor, with the macro number passed as the id extra.
		app.findViewById(R.id.m3).performLongClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("3", intent.getStringExtra("id"));
		controller.pause();
		ActivityController<macro> editor = Robolectric.buildActivity(macro.class, intent).setup();
		EditText header = (EditText) editor.get().findViewById(R.id.editText3);
		EditText text = (EditText) editor.get().findViewById(R.id.editText2);
		assertEquals("info", header.getText().toString());
		header.setText("ME");
		text.setText("AB");
		text.setSelection(1);
		// b_mycall inserts <MY:CALLSIGN> at the cursor, between A and B.
		editor.get().findViewById(R.id.b_mycall).performClick();
		assertEquals("A<MY:CALLSIGN>B", text.getText().toString());
		editor.get().findViewById(R.id.okButton).performClick();
		editor.pause().stop().destroy();
		// OK stores the text under TEXT3. After the resume, the button shows the new header ME as
		// its label.
		assertEquals("A<MY:CALLSIGN>B", PreferenceManager.getDefaultSharedPreferences(app).getString("TEXT3", ""));
		Radio.idle(100);
		controller.resume();
		assertEquals("ME", ((Button) app.findViewById(R.id.m3)).getText().toString());

		editor = Robolectric.buildActivity(macro.class, intent).setup();
		// clearButton empties only the text and keeps the header. Cancel then leaves the stored
		// TEXT3 unchanged.
		editor.get().findViewById(R.id.clearButton).performClick();
		assertEquals("", ((EditText) editor.get().findViewById(R.id.editText2)).getText().toString());
		assertEquals("ME", ((EditText) editor.get().findViewById(R.id.editText3)).getText().toString());
		editor.get().findViewById(R.id.cancelButton).performClick();
		editor.pause().stop().destroy();
		assertEquals("A<MY:CALLSIGN>B", PreferenceManager.getDefaultSharedPreferences(app).getString("TEXT3", ""));
		Radio.stop(controller);
	}
}
