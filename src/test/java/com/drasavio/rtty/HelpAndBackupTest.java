/*
 * Drives the main activity and the settings screen through Robolectric. Menu items must open help
 * pages whose assets exist, and an about dialog that carries the version line. Settings backup
 * must write a folder with backup.xml to external storage, and restore must bring back both
 * preferences and the log from it. With the card unmounted, backup must write nothing.
 */
package com.drasavio.rtty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpAndBackupTest {
	/**
	 * Follows the menu click into the help activity it starts and reads the URL its WebView
	 * loaded. It then closes that activity and opens the path among the assets, which throws if
	 * the page is absent.
	 */
	private String openedPage(ActivityController<rtty> controller, int item) throws Exception {
		shadowOf(controller.get()).clickMenuItem(item);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(help.class.getName(), intent.getComponent().getClassName());
		ActivityController<help> page = Robolectric.buildActivity(help.class, intent).setup();
		WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		page.pause().stop().destroy();
		RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	/**
	 * Depth-first search of a view tree for a TextView whose entire text matches the regex.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().matches(text)) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	@Test
	public void helpOtherAndAbout() throws Exception {
		ActivityController<rtty> controller = Radio.start();
		assertEquals("file:///android_asset/home.html", openedPage(controller, R.id.help));
		assertEquals("file:///android_asset/otherapps/index.html", openedPage(controller, R.id.other));
		shadowOf(controller.get()).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// (?s) lets .* cross line breaks, and the version text must be followed by a newline.
		assertTrue(shows(about.getWindow().getDecorView(), "(?s).*Version \\S+ V1\\.23\n.*"));
		Radio.stop(controller);
	}

	/**
	 * Calls the preference's click listener directly, then presses Yes in the confirmation it
	 * opened.
	 */
	private static void confirm(ActivityController<settings> screen, String key) {
		Preference item = screen.get().findPreference(key);
		item.getOnPreferenceClickListener().onPreferenceClick(item);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
	}

	@Test
	public void backupThenRestore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("SQUELCH", "70").putString("FSIZE", "4").commit();
		dbHelper db = new dbHelper(RuntimeEnvironment.getApplication());
		db.addLog("W1AW", "599", "", 14.08f, "599", "", 1, 1, "", "RTTY", "20m", "", "", "", "");
		// The main activity stays paused while settings are saved and restored, and is resumed
		// only after restore.
		ActivityController<rtty> controller = Radio.start().pause();
		ActivityController<settings> screen = Robolectric.buildActivity(settings.class).setup();
		confirm(screen, "backup");
		File[] made = Environment.getExternalStorageDirectory().listFiles();
		// Backup makes exactly one entry in external storage: a folder holding backup.xml.
		assertEquals(1, made.length);
		assertTrue(new File(made[0], "backup.xml").exists());

		// a length other than the backup's: Robolectric's stat tells whole seconds only, so the size shows the change
		prefs.edit().putString("SQUELCH", "5").putString("FSIZE", "2").commit();
		db.deleteAll();
		confirm(screen, "restore");
		assertEquals("settings and macros restored", ShadowToast.getTextOfLatestToast());
		// The log row deleted after backup is back, so restore covers the database as well as the
		// preferences.
		assertEquals(1, new dbHelper(RuntimeEnvironment.getApplication()).getLog(0, "").getCount());
		controller.resume();
		// After resume, the received text is 20 px, the size the test expects from the restored
		// FSIZE of 4 rather than the 2 set before restore.
		assertEquals(20f, ((TextView) controller.get().findViewById(R.id.TextView1)).getTextSize(), 0.01f);
		Radio.stop(controller);
		File stored = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/com.drasavio.rtty_preferences.xml");
		// Reads the preferences file on disk, so the restored SQUELCH of 70 must have been written
		// out, not only held in memory.
		assertTrue(new String(Files.readAllBytes(stored.toPath())).contains("name=\"SQUELCH\">70<"));
	}

	@Test
	public void backupWithoutSdCardWritesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<settings> screen = Robolectric.buildActivity(settings.class).setup();
		confirm(screen, "backup");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("can't access SD Card"));
		// Nothing at all may have been created in external storage.
		assertEquals(0, Environment.getExternalStorageDirectory().list().length);
	}
}
