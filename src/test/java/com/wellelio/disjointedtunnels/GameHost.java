package com.wellelio.disjointedtunnels;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.bda.controller.Controller;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.ouya.console.api.OuyaController;

/**
 * The host's part, for the start and the tests: a device with OpenGL ES 2.0 and a sound device
 * that knows the game's media (Robolectric's shadows), controllers as yet unseen, and the GL
 * thread, which Robolectric does not run.
 */
class GameHost {

	/** Returns the game's application. */
	static DTApplication setUpDevice() {
		ConfigurationInfo es2 = new ConfigurationInfo();
		// The major version sits in the high 16 bits, so 0x20000 is OpenGL ES 2.0.
		es2.reqGlEsVersion = 0x20000;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(es2);
		// Every media source reports 1000 ms and no preparation delay, so any of the game's
		// players can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// These statics outlive a test, so each is reset to the state of a host with no controller
		// yet seen.
		OuyaController.players.clear();
		OuyaController.cursorShown = true;
		Controller.connected = false;
		Controller.stickX = 0;
		Controller.stickY = 0;
		return (DTApplication) context;
	}

	/** The renderer that the game's GLSurfaceView hands its GL thread, after the surface is made. */
	static Renderer startRenderer(GameActivity game) throws Exception {
		// Reads GLSurfaceView's private renderer field, so this depends on that field's name.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		Renderer renderer = (Renderer) field.get(game.findViewById(R.id.gl_surface_view));
		// The GL and config arguments are null, so the renderer must not use them.
		renderer.onSurfaceCreated(null, null);
		// A 1280 by 720 surface.
		renderer.onSurfaceChanged(null, 1280, 720);
		return renderer;
	}

	/** Draws the frames, then runs what the HUD's timer posted to the main thread. */
	static void frames(Renderer renderer, int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(null);
		}
		idle();
	}

	/** Runs what other threads and clicks posted to the main thread. */
	static void idle() {
		// Runs every task posted to the main looper that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
