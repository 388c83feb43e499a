/*
 * Shared tuning values for movement speed, tunnel width and spacing, and starting health.
 */
package com.wellelio.disjointedtunnels;

public class Constant {
	
	public static final float speed = 0.05f;
	public static final float SPEED_MOVE = 0.1f;

	public static final float maxSpeed = 1f;

	public static final int tunnelWidth = 10;
	public static final float tunnelDistance = 80f;

	public static final float HEALTH = 100;

}
