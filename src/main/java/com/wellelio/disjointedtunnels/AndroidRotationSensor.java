/*
 * Registers for rotation-vector updates at game rate only if the device has that sensor. Each
 * event is turned into a rotation matrix, remapped to the screen axes, and reduced to pitch and
 * roll in degrees. The angles are held in volatile fields so another thread can read them. Calling
 * stop unregisters the listener.
 */
package com.wellelio.disjointedtunnels;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the device's rotation vector sensor and gives its pitch and roll in degrees, about the
 * axes of the landscape screen that the game uses; both stay 0 until the first reading.
 */
public class AndroidRotationSensor implements SensorEventListener
{
	/**
	 * Scratch arrays reused on every event, so a reading allocates nothing; only onSensorChanged
	 * writes them.
	 */
	private final float[] deviceRotation = new float[9];
	private final float[] screenRotation = new float[9];
	private final float[] orientation = new float[3];

	private volatile float pitch;
	private volatile float roll;

	private final SensorManager sensorManager;

	public AndroidRotationSensor(GameActivity activity)
	{
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		SensorManager.getRotationMatrixFromVector(deviceRotation, event.values);
		// Device Y becomes the new X and device -X the new Y, matching a screen held in landscape;
		// getOrientation then fills azimuth, pitch and roll in radians at indices 0, 1 and 2.
		SensorManager.remapCoordinateSystem(deviceRotation, SensorManager.AXIS_Y,
				SensorManager.AXIS_MINUS_X, screenRotation);
		SensorManager.getOrientation(screenRotation, orientation);
		pitch = (float) Math.toDegrees(orientation[1]);
		roll = (float) Math.toDegrees(orientation[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void stop()
	{
		sensorManager.unregisterListener(this);
	}

	public float getPitch()
	{
		return pitch;
	}

	public float getRoll()
	{
		return roll;
	}
}
