/*
 * Robolectric tests of the menu screen, each starting MainActivity on the shadowed device prepared
 * by GameHost. They check the high-score label, that play starts the game for a result and that
 * only an OK result refreshes the label. They also cover the rules dialog, the audio and collision
 * toggles backed by the application's preferences, the B-key exit dialog and the Ouya cursor
 * across pause and resume.
 */
package com.wellelio.disjointedtunnels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ouya.console.api.OuyaController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private DTApplication application;

	@Before
	public void setUp() {
		application = GameHost.setUpDevice();
	}

	/**
	 * Returns a TextView's text by id as a plain String for comparison.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStoredHighScore() {
		// commit writes synchronously, so the menu created on the next line reads 42.
		application.prefs.edit().putInt("score", 42).commit();
		assertEquals("Highscore :42", text(Robolectric.setupActivity(MainActivity.class), R.id.highscore));
	}

	@Test
	public void playOpensTheGameForAResultAndAnOkResultRefreshesTheHighScore() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.findViewById(R.id.play_button).performClick();
		Intent game = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());

		// The 7 is stored before any result arrives: a cancelled result leaves the label at the 0
		// read at startup, and only RESULT_OK rereads the stored score.
		application.prefs.edit().putInt("score", 7).commit();
		shadowOf(menu).receiveResult(game, Activity.RESULT_CANCELED, null);
		assertEquals("Highscore :0", text(menu, R.id.highscore));
		shadowOf(menu).receiveResult(game, Activity.RESULT_OK, new Intent());
		assertEquals("Highscore :7", text(menu, R.id.highscore));
	}

	@Test
	public void howToPlayShowsTheRulesAndLeavesOuyaPlayOff() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.findViewById(R.id.how_to_button).performClick();
		String rules = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(rules.startsWith("The aim of the game is to navigate through the tunnels"));
		// Showing the rules is not a gamepad press, so ouyaEnabled stays false.
		assertFalse(application.ouyaEnabled);
	}

	@Test
	public void audioAndCollisionButtonsToggleTheirStoredFlagsAndLabels() {
		// The three arrays run in step, giving each toggle its preference key, label prefix and
		// button id.
		String[] keys = {"audio", "collision"};
		String[] labels = {"Audio is ", "Collision is "};
		int[] ids = {R.id.audio_button, R.id.collision_button};
		for (int i = 0; i < keys.length; i++) {
			// A fresh menu on each pass, with nothing stored yet for that key, shows the flag
			// starting at On.
			Button button = Robolectric.setupActivity(MainActivity.class).findViewById(ids[i]);
			assertEquals(labels[i] + "On", button.getText().toString());
			button.performClick();
			assertEquals(labels[i] + "Off", button.getText().toString());
			assertFalse(application.prefs.getBoolean(keys[i], true));
			// A second menu built after the click also reads Off, which shows the label follows
			// the stored flag and not just the clicked button.
			assertEquals(labels[i] + "Off", text(Robolectric.setupActivity(MainActivity.class), ids[i]));
			// Clicking the first menu's button again sets the stored flag back to true.
			button.performClick();
			assertEquals(labels[i] + "On", button.getText().toString());
			assertTrue(application.prefs.getBoolean(keys[i], false));
		}
	}

	@Test
	public void bAsksToExitTheGameAndYesCloses() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button is tested here; the game's exit dialog test also covers the
		// negative one.
		assertEquals("Exit game", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void ouyaCursorHidesOnResumeAndShowsOnPause() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		// setup leaves the menu resumed, so the cursor is already hidden before any pause.
		assertFalse(OuyaController.cursorShown);
		menu.pause();
		assertTrue(OuyaController.cursorShown);
		menu.resume();
		assertFalse(OuyaController.cursorShown);
	}
}
