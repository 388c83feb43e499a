/*
 * Robolectric tests that drive the game screen end to end. Each test prepares the shadowed device
 * through GameHost, opens GameActivity and takes its renderer. It then calls the surface and frame
 * callbacks by hand and checks the camera, score, health, tunnels, sounds, HUD text, dialogs and
 * stored preferences. Inputs come from touches, a shadowed rotation-vector sensor, joystick motion
 * events and the Controller class's static fields. HUD updates made by a timer are awaited with a
 * short sleep followed by running the main looper.
 */
package com.wellelio.disjointedtunnels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.TextView;

import com.bda.controller.Controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import tv.ouya.console.api.OuyaController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private DTApplication application;
	/**
	 * Set by start, or directly by tests that build the activity themselves.
	 */
	private GameActivity game;

	@Before
	public void setUp() {
		// Static controller fields and the device's GL configuration persist between tests, so
		// each test starts from the same values.
		application = GameHost.setUpDevice();
	}

	/** Opens the game; its first tunnel is centred on (1, 1, 0), 5 by 5 by 20. */
	private Renderer start() throws Exception {
		// setupActivity runs the activity through create, start and resume; startRenderer then
		// stands in for the GL thread's surface callbacks.
		game = Robolectric.setupActivity(GameActivity.class);
		return GameHost.startRenderer(game);
	}

	@Test
	public void opensWithItsRendererLoopingMusicAndAHudThatFollowsTheRenderer() throws Exception {
		Renderer renderer = start();
		assertTrue(game.musicPlayer.isLooping());
		assertTrue(game.musicPlayer.isPlaying());
		assertEquals(0.8f, shadowOf(game.musicPlayer).getLeftVolume(), 0);
		GameHost.frames(renderer, 10);
		// The sleep lets the HUD's timer fire on its own thread; idle then runs the label updates
		// it posted, so the label must match the renderer's current score.
		Thread.sleep(300);
		GameHost.idle();
		assertTrue(renderer.score > 0);
		assertEquals("Score :" + renderer.score, ((TextView) game.findViewById(R.id.score)).getText().toString());
		assertEquals("Health :100.0", ((TextView) game.findViewById(R.id.heath)).getText().toString());
	}

	@Test
	public void withoutOpenGlEs2TheGameOpensWithNoRendererAndItsHudWaits() throws Exception {
		// A blank ConfigurationInfo reports no GLES version, so no renderer is made, and even
		// after the wait the score label stays empty.
		shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(new ConfigurationInfo());
		game = Robolectric.setupActivity(GameActivity.class);
		Thread.sleep(300);
		GameHost.idle();
		assertEquals("", ((TextView) game.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void leavingTheGameStopsItsHudTimerAndSensorAndReleasesItsPlayers() throws Exception {
		SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		Renderer renderer = GameHost.startRenderer(game);
		// If the HUD timer were still running it would show 4321; the label keeping "Score :0"
		// shows that the timer stopped at destroy.
		controller.pause().stop().destroy();
		renderer.score = 4321;
		Thread.sleep(300);
		GameHost.idle();
		assertEquals("Score :0", ((TextView) game.findViewById(R.id.score)).getText().toString());
		assertFalse(shadowOf(sensors).hasListener(renderer.androidSensor));
		for (MediaPlayer player : new MediaPlayer[] {game.musicPlayer, renderer.mpPowerup, renderer.mpCrash}) {
			// END is the MediaPlayer state reached only after release, so all three players were
			// released.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void withAudioOffNoMusicOrSoundPlays() throws Exception {
		application.prefs.edit().putBoolean("audio", false).commit();
		Renderer renderer = start();
		assertNull(game.musicPlayer);
		// The score still rises while the powerup player stays silent.
		GameHost.frames(renderer, 1);
		assertTrue(renderer.score > 0);
		assertFalse(renderer.mpPowerup.isPlaying());
	}

	@Test
	public void flyingScoresInsideATunnelAndCostsHealthOnItsWallWithAPushOffIt() throws Exception {
		Renderer renderer = start();
		GameHost.frames(renderer, 1);
		// After one frame the eye is at z = -0.5 - 4.5 × 0.05 = -0.725.
		assertEquals(-0.5f - 4.5f * 0.05f, renderer.eye.z, 1e-4f);
		assertEquals(2, renderer.score);
		assertEquals(0.001f, renderer.speedIncrease, 1e-6f);
		assertTrue(renderer.mpPowerup.isPlaying());

		// Moving eye and look together to x = 6 puts the camera in the first tunnel's band that
		// checkCrash reports as 2, without turning the view.
		renderer.eye.x = renderer.look.x = 6;
		GameHost.frames(renderer, 1);
		assertEquals(99f, renderer.health, 0);
		assertEquals(0f, renderer.speedIncrease, 0);
		assertTrue(renderer.mpCrash.isPlaying());
		// With collision on, the hit pushes the eye 0.45 back toward the tunnel centre, from 6 to
		// 5.55.
		assertEquals(6f - 0.45f, renderer.eye.x, 1e-4f);

		// With collision off, the wall still costs one health, but the eye is no longer pushed and
		// stays at 5.55.
		application.prefs.edit().putBoolean("collision", false).commit();
		GameHost.frames(renderer, 1);
		assertEquals(98f, renderer.health, 0);
		assertEquals(6f - 0.45f, renderer.eye.x, 1e-4f);
	}

	@Test
	public void checkCrashTellsTheInnerSquareFromEachWallBand() throws Exception {
		Renderer renderer = start();
		// The first tunnel spans x and y from -1.5 to 3.5 and z from -10 to 10. (1, 1, 0) is
		// inside it, and points 5 from the centre fall in the band for that side. x = 9 lies
		// beyond every band, and z = 21 lies past the tunnel's end.
		assertEquals(1, renderer.checkCrash(1, 1, 0));
		assertEquals(2, renderer.checkCrash(6, 1, 0));
		assertEquals(3, renderer.checkCrash(-4, 1, 0));
		assertEquals(4, renderer.checkCrash(1, 6, 0));
		assertEquals(5, renderer.checkCrash(1, -4, 0));
		assertEquals(0, renderer.checkCrash(9, 1, 0));
		assertEquals(0, renderer.checkCrash(1, 1, 21));
	}

	@Test
	public void aTunnelIsAddedEightyUnitsAheadOnceEachTimeTheCameraPassesEightyUnits() throws Exception {
		Renderer renderer = start();
		GameHost.frames(renderer, 1);
		assertEquals(2, renderer.tunnels.size());
		assertEquals(renderer.eye.z - 80f, renderer.tunnels.get(1).position.z, 1e-3f);
		// A second frame adds no tunnel, so the addition happens once and not on every frame.
		GameHost.frames(renderer, 1);
		assertEquals(2, renderer.tunnels.size());

		// Eye and look move together, keeping look 4.5 ahead in z, so only the eye's distance
		// along the course changes.
		renderer.eye.z = -50f;
		renderer.look.z = -54.5f;
		GameHost.frames(renderer, 1);
		assertEquals(2, renderer.tunnels.size());
		renderer.eye.z = -79.9f;
		renderer.look.z = -84.4f;
		GameHost.frames(renderer, 1);
		assertEquals(3, renderer.tunnels.size());
		// The new tunnel again sits 80 ahead of the eye in the -z direction.
		assertEquals(renderer.eye.z - 80f, renderer.tunnels.get(2).position.z, 1e-3f);
	}

	@Test
	public void tunnelsSpinOnlyPastTheirCountsAndTurnADegreeAFrame() throws Exception {
		Renderer renderer = start();
		GameHost.frames(renderer, 1);
		// Three hundred tunnels, spaced 80 apart, are added so that every spin kind from 1 to 3
		// turns up.
		for (int i = 0; i < 300; i++) {
			renderer.addTunnel(-80f * i);
		}
		GameHost.frames(renderer, 1);
		// madeAfter[k] is the count of earlier added tunnels that a kind-k tunnel must exceed:
		// kind 0 may come first, while kinds 1, 2 and 3 appear only after more than 5, 8 and 12.
		int[] madeAfter = {-1, 5, 8, 12};
		boolean[] seen = new boolean[4];
		for (int i = 1; i < renderer.tunnels.size(); i++) {
			Tunnel tunnel = renderer.tunnels.get(i);
			assertTrue(i - 1 > madeAfter[tunnel.rotateOn]);
			seen[tunnel.rotateOn] = true;
			float[] turned = {tunnel.rotation.x, tunnel.rotation.y, tunnel.rotation.z};
			// After one more frame, kind 1 has turned one degree about y, kind 2 about z and kind
			// 3 about x, while kind 0 has not turned.
			float[][] expected = {{0, 0, 0}, {0, 1, 0}, {0, 0, 1}, {1, 0, 0}};
			for (int axis = 0; axis < 3; axis++) {
				assertEquals(expected[tunnel.rotateOn][axis], turned[axis], 0);
			}
		}
		assertTrue(seen[1] && seen[2] && seen[3]);
	}

	/** Puts the camera on a wall with one health left, draws the frame that ends the game. */
	private AlertDialog end(Renderer renderer) {
		GameHost.frames(renderer, 1);
		// With health at 1, the single wall hit in the next frame brings it to 0 and ends the
		// game.
		renderer.health = 1;
		renderer.eye.x = renderer.look.x = 6;
		GameHost.frames(renderer, 1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void healthUnderOneStopsTheGameSavesANewHighScoreAndOkReturnsToTheMenu() throws Exception {
		Renderer renderer = start();
		AlertDialog dialog = end(renderer);
		assertEquals(0f, renderer.health, 0);
		assertFalse(game.musicPlayer.isPlaying());
		// The eye's z is recorded and checked again after another frame, which shows that frames
		// no longer move the camera once the game has ended.
		float z = renderer.eye.z;
		GameHost.frames(renderer, 1);
		assertEquals(z, renderer.eye.z, 0);
		assertEquals("Well done, you got a new high score of " + renderer.score,
				shadowOf(dialog).getMessage().toString());
		assertEquals(renderer.score, application.prefs.getInt("score", 0));

		// OK sets RESULT_OK and finishes the activity, the result that makes the menu reread its
		// high score.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		assertTrue(game.isFinishing());
	}

	@Test
	public void aScoreThatDoesNotBeatTheStoredOneLeavesIt() throws Exception {
		// A stored 1000 outranks the few points scored in two frames, so the plain message is
		// shown and the stored value is kept.
		application.prefs.edit().putInt("score", 1000).commit();
		Renderer renderer = start();
		AlertDialog dialog = end(renderer);
		assertEquals("Well done, you scored " + renderer.score, shadowOf(dialog).getMessage().toString());
		assertEquals(1000, application.prefs.getInt("score", 0));
	}

	@Test
	public void bAsksToExitToTheMenuAndOnlyYesCloses() {
		game = Robolectric.setupActivity(GameActivity.class);
		KeyEvent b = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
		game.dispatchKeyEvent(b);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit to menu", shadowOf(dialog).getTitle().toString());
		// The negative button only dismisses the dialog; the activity keeps running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GameHost.idle();
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(b);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void pauseAndResumePauseAndRestartTheMusicAndTheOuyaCursorFollows() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		MediaPlayer music = controller.get().musicPlayer;
		controller.pause();
		assertFalse(music.isPlaying());
		// The cursor is shown while the game is paused and hidden again on resume.
		assertTrue(OuyaController.cursorShown);
		controller.resume();
		assertTrue(music.isPlaying());
		assertFalse(OuyaController.cursorShown);
	}

	/** How far the view has turned to the right, in radians. */
	private static float turn(Renderer renderer) {
		// atan2 of the look direction's x against its -z, so looking straight down -z gives 0 and
		// turning right is positive.
		return (float) Math.atan2(renderer.look.x - renderer.eye.x, renderer.eye.z - renderer.look.z);
	}

	@Test
	public void touchTurnsTheViewAndTheSkyAFixedStepTheWayTheFingerMoves() throws Exception {
		Renderer renderer = start();
		SurfaceView view = game.findViewById(R.id.gl_surface_view);
		// A down at x = 100, then moves to 110 and 120, make three events toward the right. Each
		// turns the view 0.05 rad and the sky's rotationX by the same angle in degrees, 2.864789.
		for (int x = 100; x <= 120; x += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, x, x == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		assertEquals(0.15f, turn(renderer), 1e-4f);
		assertEquals(3 * 2.864789f, renderer.rotationX, 1e-4f);
		// The step size does not depend on distance: moving back only 5 pixels undoes one whole
		// step, leaving 0.1 rad.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 130, MotionEvent.ACTION_MOVE, 115, 300, 0));
		assertEquals(0.1f, turn(renderer), 1e-4f);
		assertEquals(2 * 2.864789f, renderer.rotationX, 1e-4f);
	}

	@Test
	public void tiltTurnsTheViewWhenNoControllerIsInUse() throws Exception {
		SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotationVector);
		Renderer renderer = start();
		// Before any reading both angles are 0, so five frames leave the view pointing straight
		// ahead.
		GameHost.frames(renderer, 5);
		assertEquals(0f, turn(renderer), 0);

		// The device turned 30 degrees about its x axis, the landscape screen's vertical.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(rotationVector)
				.setValues(new float[] {(float) Math.sin(Math.PI / 12), 0, 0, (float) Math.cos(Math.PI / 12)})
				.build());
		GameHost.frames(renderer, 2);
		// Two frames at the 30-degree reading give 2 × 30 / 1500 / 2 = 0.02 rad.
		assertEquals(2 * 30f / 1500f / 2f, turn(renderer), 1e-4f);
	}

	/**
	 * Device id shared by the stick events and the A key press, so both come from the same pad.
	 */
	private static final int PAD = 7;

	/**
	 * Builds a one-pointer joystick move event from pad PAD with the given X and Y axis values.
	 */
	private static MotionEvent stick(float x, float y) {
		PointerProperties properties = new PointerProperties();
		PointerCoords coords = new PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new PointerProperties[] {properties},
				new PointerCoords[] {coords}, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void theOuyaStickTurnsAndAimsTheViewWhenAControllerWasSeenAsTheMenuStarted() throws Exception {
		// The A press registers the pad with OuyaController before the menu starts, and starting
		// the menu is what sets ouyaEnabled.
		OuyaController.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BUTTON_A, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
		Robolectric.setupActivity(MainActivity.class);
		assertTrue(application.ouyaEnabled);

		Renderer renderer = start();
		game.dispatchGenericMotionEvent(stick(0.6f, -0.5f));
		// The stick values are scaled by 0.05: 0.6 gives 0.03, and -0.5 gives -0.025.
		assertEquals(0.03f, game.OUYA_X, 1e-6f);
		assertEquals(-0.025f, game.OUYA_Y, 1e-6f);
		GameHost.frames(renderer, 1);
		// One frame turns the view by half of OUYA_X, 0.015 rad, and raises look above the eye by
		// 0.025, the opposite sign of OUYA_Y.
		assertEquals(0.015f, turn(renderer), 1e-4f);
		assertEquals(0.025f, renderer.look.y - renderer.eye.y, 1e-4f);

		game.dispatchGenericMotionEvent(stick(0.2f, 0.2f));
		assertEquals(0.01f, game.OUYA_X, 1e-6f);
		// Lowering Y from 0.2 to 0.1 zeroes both axes, X included.
		game.dispatchGenericMotionEvent(stick(0.2f, 0.1f));
		assertEquals(0f, game.OUYA_X, 0);
		assertEquals(0f, game.OUYA_Y, 0);

		boolean varied = false;
		// With ouyaEnabled set, at least one of fifty added tunnels is placed off y = 0.
		for (int i = 0; i < 50; i++) {
			renderer.addTunnel(-80f * i);
			varied |= renderer.tunnels.get(renderer.tunnels.size() - 1).position.y != 0;
		}
		assertTrue(varied);
	}

	@Test
	public void theMogaStickTurnsTheViewOnlyWhenAPadIsConnected() throws Exception {
		// The stick is set before start while Controller.connected is false, so mogaEnabled stays
		// false and the view does not turn.
		Controller.stickX = 0.5f;
		Renderer renderer = start();
		GameHost.frames(renderer, 1);
		assertFalse(application.mogaEnabled);
		assertEquals(0f, turn(renderer), 0);

		Controller.connected = true;
		// A second start after the pad connects sets mogaEnabled, and one frame then turns the
		// view by 0.5 / 20 / 2 = 0.0125 rad.
		renderer = start();
		assertTrue(application.mogaEnabled);
		GameHost.frames(renderer, 1);
		assertEquals(0.5f / 20f / 2f, turn(renderer), 1e-4f);
	}
}
