/*
 * Shows the menu: it displays the stored high score, starts the controller library, flags a
 * player-one controller and opens GameActivity for a result. The audio and collision buttons flip
 * boolean preferences and their labels, both defaulting to on. The high score label is refreshed
 * when a game finishes with RESULT_OK.
 */
package com.wellelio.disjointedtunnels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tv.ouya.console.api.OuyaController;

public class MainActivity extends Activity {

	private DTApplication application;
	private TextView highScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove the title bar on the activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Make the activity full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		application = (DTApplication) getApplication();
		
		highScore = findViewById(R.id.highscore);
		highScore.setText("Highscore :" + application.prefs.getInt("score", 0));
		
		// The library is initialised before the controller lookup and before key events are
		// forwarded to it.
		OuyaController.init(this);

		OuyaController c = OuyaController.getControllerByPlayer(0);
		
		// With no controller for player 0 the flag keeps its previous value; nothing here sets it
		// back to false.
		if (c!=null) {
			application.ouyaEnabled = true;
		}	
		
		Button playButton = findViewById(R.id.play_button);
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this,
						GameActivity.class);
				// The request code 9999 is not checked when the result arrives; only the result
				// code matters.
				startActivityForResult(myIntent, 9999);
			}
		});

		Button howToPlay = findViewById(R.id.how_to_button);
		howToPlay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
			    alertbox.setNeutralButton("Got it",null);
			    alertbox.setMessage("The aim of the game is to navigate through the tunnels without hitting the walls.\n\nCertain tunnels you may want to stay away from!");
			    alertbox.setIcon(android.R.drawable.ic_dialog_alert);
			    alertbox.show();
			}
		});
		
		
		final Button audioButton = findViewById(R.id.audio_button);
		// The default of true matches GameActivity's read of "audio", so a fresh install both
		// shows and plays audio.
		if(application.prefs.getBoolean("audio", true)){
			audioButton.setText("Audio is On");
		}else{
			audioButton.setText("Audio is Off");
		}
		audioButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click reads the stored value and writes its opposite with commit, which
				// stores it before returning, so a game started next sees the new setting.
				if(application.prefs.getBoolean("audio", true)){
					application.prefs.edit().putBoolean("audio", false).commit();
					audioButton.setText("Audio is Off");
				}else{
					application.prefs.edit().putBoolean("audio", true).commit();
					audioButton.setText("Audio is On");
				}
			}
		});
		
		final Button collisionButton = findViewById(R.id.collision_button);
		// "collision" follows the same on-by-default toggle as audio.
		if(application.prefs.getBoolean("collision", true)){
			collisionButton.setText("Collision is On");
		}else{
			collisionButton.setText("Collision is Off");
		}
		collisionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(application.prefs.getBoolean("collision", true)){
					application.prefs.edit().putBoolean("collision", false).commit();
					collisionButton.setText("Collision is Off");
				}else{
					application.prefs.edit().putBoolean("collision", true).commit();
					collisionButton.setText("Collision is On");
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		OuyaController.showCursor(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		OuyaController.showCursor(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		OuyaController.onKeyDown(keyCode, event);
		if(keyCode==KeyEvent.KEYCODE_BUTTON_B){
			new AlertDialog.Builder(this).setTitle("Exit game").setMessage("Are you sure you want to exit the game?")
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	               finish();
	            }
	         })
	        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 

	            }
	         })
			.show();
		}
		// Returning false in every case leaves the key unconsumed, so the default Activity
		// handling still runs.
		return false;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// GameActivity saves any new high score before finishing with RESULT_OK, so rereading
			// the preferences is enough. Leaving through the exit prompt sets no result and leaves
			// the label as it is.
			highScore.setText("Highscore :" + application.prefs.getInt("score", 0));
		}
	}
}
