/*
 * Plays the game end to end under Robolectric and prints what a player would see. It opens the
 * menu, clicks Play and builds the game activity from the intent the menu started. The renderer
 * then runs in batches of 500 frames, printing the score and heath views after each batch. Any end
 * dialog is printed and confirmed, and the game's result goes back to the menu.
 */
package com.wellelio.disjointedtunnels;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's start, for the README's start command (surefire's default run leaves it out):
 * launches the menu under Robolectric, presses Play and flies until health runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void play() throws Exception {
		GameHost.setUpDevice();
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		for (int id : new int[] {R.id.highscore, R.id.play_button, R.id.how_to_button,
				R.id.audio_button, R.id.collision_button}) {
			System.out.println("Menu: " + ((TextView) menu.findViewById(id)).getText());
		}

		((Button) menu.findViewById(R.id.play_button)).performClick();
		// The menu starts the game for a result, so the intent comes from that record, and
		// receiveResult below matches it.
		Intent play = shadowOf(menu).getNextStartedActivityForResult().intent;
		GameActivity game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
		Renderer renderer = GameHost.startRenderer(game);
		// The 100000 cap, which is 200 batches, ends the loop even if the game never finishes.
		for (int frame = 500; frame <= 100000 && !game.isFinishing(); frame += 500) {
			GameHost.frames(renderer, 500);
			System.out.println("Frame " + frame + ": " + ((TextView) game.findViewById(R.id.score)).getText()
					+ "  " + ((TextView) game.findViewById(R.id.heath)).getText());
			AlertDialog end = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (end != null) {
				System.out.println(shadowOf(end).getTitle() + ": " + shadowOf(end).getMessage());
				end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				GameHost.idle();
			}
		}
		// Hands the game's result code and intent to the menu, as returning to it would, so the
		// printed high score reflects this run.
		shadowOf(menu).receiveResult(play, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
		System.out.println("Menu: " + ((TextView) menu.findViewById(R.id.highscore)).getText());
	}
}
