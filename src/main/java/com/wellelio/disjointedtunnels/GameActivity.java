/*
 * Runs the game screen in landscape full screen. It creates the Renderer only when the device
 * reports OpenGL ES 2.0, plays looping music if the audio preference allows, and refreshes the
 * score and health text from the Renderer every 100 ms through a timer whose ticks are posted to
 * the UI thread. end() stops the music once, stores a new high score under "score" and returns the
 * score to the caller when the dialog is confirmed. Controller stick motion is turned into the
 * OUYA_X and OUYA_Y offsets, and onDestroy cancels the timer and frees the players and the sensor.
 */
package com.wellelio.disjointedtunnels;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tv.ouya.console.api.OuyaController;

public class GameActivity extends Activity {

	private SurfaceView mGLSurfaceView;
	private Renderer mRenderer;

	private TextView score;
	private TextView health;

	private DisplayMetrics displayMetrics;

	DTApplication application;
	
	MediaPlayer musicPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Remove the title bar on the activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Make the activity full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.render);

		mGLSurfaceView = findViewById(R.id.gl_surface_view);
		application = (DTApplication)getApplication();

		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0, and a
		// device reporting 0x30000 (3.0) also passes.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		// Without ES 2.0 no renderer is created, so mRenderer stays null and the HUD is left as
		// it is.
		if (supportsEs2) {
			mGLSurfaceView.setEGLContextClientVersion(2);

			// render() passes displayMetrics.density on, so the metrics must be filled before it
			// runs.
			displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
			render();
		}
		
		score = findViewById(R.id.score);
		health = findViewById(R.id.heath);
		
		// A missing "audio" key counts as on, matching the default the menu shows.
		if(application.prefs.getBoolean("audio", true)){
			musicPlayer = MediaPlayer.create(this, R.raw.music);
			musicPlayer.setLooping(true);
			// MediaPlayer volume is a 0 to 1 scale: 80%.
			musicPlayer.setVolume(0.8f, 0.8f);
			musicPlayer.start();
		}
		
		myTimer = new Timer();
		// With a delay of 0 and a period of 100 ms, the first HUD update happens at once and then
		// about ten follow each second.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 0, 100);
		
	}

	private Timer myTimer;

	private void TimerMethod() {
		// This method is called directly by the timer
		// and runs in the same thread as the timer.

		// We call the method that will work with the UI
		// through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			if (mRenderer!=null) {
				score.setText("Score :" + mRenderer.score);
				health.setText("Health :" + mRenderer.health);
			}
			
		}
	};
	
	/**
	 * Once this is set, further calls to end() do nothing, so the dialog and the high-score save
	 * happen only a single time.
	 */
	private boolean gameFinished = false;
	
	private Runnable gameEnded = new Runnable() {
		public void run() {
			// Only a strictly higher score is saved: with 120 stored, a score of 150 is written
			// and announced, while a score of 120 gets the plain message.
			int highScore = application.prefs.getInt("score", 0);
			String message;
			if(mRenderer.score > highScore){
				application.prefs.edit().putInt("score", mRenderer.score).commit();
				message = "Well done, you got a new high score of " + mRenderer.score;
			}else{
				message = "Well done, you scored " + mRenderer.score;
			}
			new AlertDialog.Builder(GameActivity.this).setTitle("Congratulations").setMessage(message)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	Log.i("Score", "s" + mRenderer.score);
	            	Intent intent=new Intent(); 
	    			intent.putExtra("score", mRenderer.score); 
	    			// RESULT_OK tells the menu to reread the stored high score.
	    			setResult(RESULT_OK, intent);
	    			finish();
	            }
	         })
			.show();
		}
	};

	public void render() {
		mRenderer = new Renderer(this,this);
		mGLSurfaceView.setRenderer(mRenderer, displayMetrics.density);
	}
	
	/**
	 * The music stops and the flag is set in the calling thread, while the dialog itself is posted
	 * to the UI thread.
	 */
	public void end() {
		if(!gameFinished) {
			// Stop the music
			if (musicPlayer!=null) {
				musicPlayer.stop();
			}
			gameFinished = true;
			runOnUiThread(gameEnded);
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
		OuyaController.showCursor(true);
		if (musicPlayer!=null) {
			musicPlayer.pause();
		}		
	}
	
	/**
	 * The HUD timer, the sensor and the players would otherwise outlive the game.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myTimer.cancel();
		if (musicPlayer!=null) {
			musicPlayer.release();
		}
		// The Renderer exists only on ES 2.0 devices, so its sensor and players are freed only
		// then.
		if (mRenderer!=null) {
			mRenderer.androidSensor.stop();
			mRenderer.mpPowerup.release();
			mRenderer.mpCrash.release();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		OuyaController.showCursor(false);
		if (musicPlayer!=null) {
			musicPlayer.start();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = OuyaController.onKeyDown(keyCode, event);
		// B opens an exit prompt on top of the normal handling; choosing No only closes the
		// dialog.
		if(keyCode==KeyEvent.KEYCODE_BUTTON_B){
			new AlertDialog.Builder(this).setTitle("Exit to menu").setMessage("Are you sure you want to exit to menu?")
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
		// The key counts as handled if either the controller library or the base Activity handled
		// it.
		return handled || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		boolean handled = OuyaController.onGenericMotionEvent(event);

		// When no controller matches the device id, the offsets keep their last values.
		OuyaController c = OuyaController.getControllerByDeviceId(event.getDeviceId());

		if(c!=null){
			// Readings with a magnitude under 0.25 count as centred and zero both offsets; for
			// example, x 0.2 and y 0.1 give about 0.22. Otherwise each axis is divided by 20, so a
			// full deflection of 1.0 becomes 0.05 and 0.6 becomes 0.03.
			if(isStickNotCentered(c.getAxisValue(MotionEvent.AXIS_X), c.getAxisValue(MotionEvent.AXIS_Y))){
				OUYA_X = c.getAxisValue(MotionEvent.AXIS_X)/20;
				OUYA_Y = c.getAxisValue(MotionEvent.AXIS_Y)/20;
			}else{
				OUYA_X = 0;
				OUYA_Y = 0;
			}
		}
		
		return handled;
	}

	private static float stickMag(float x,float y) {
		return (float)Math.sqrt(x*x + y*y);
	}
	
	public static boolean isStickNotCentered(float x,float y) {
		return stickMag(x,y) >= 0.25f;
	}
	
	/**
	 * Latest scaled stick offsets, which stay zero until the stick leaves the dead zone.
	 */
	float OUYA_Y = 0;
	float OUYA_X = 0;
}
