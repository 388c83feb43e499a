/*
 * Stand-in for the MOGA controller SDK's Controller, which no package registry serves: a pad
 * that is disconnected unless a test connects it and moves its stick through the static fields
 * below. Only the members that the game calls.
 */
package com.bda.controller;

import android.content.Context;
import android.view.MotionEvent;

public class Controller {

    public static final int STATE_CONNECTION = 1;
    public static final int STATE_POWER_LOW = 2;
    public static final int STATE_CURRENT_PRODUCT_VERSION = 3;
    public static final int STATE_SUPPORTED_PRODUCT_VERSION = 4;

    /** Set by tests only. */
    public static boolean connected;
    public static float stickX;
    public static float stickY;

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    public boolean init() {
        return true;
    }

    /** 1 for a connected pad's STATE_CONNECTION, else 0. */
    public int getState(int state) {
        return state == STATE_CONNECTION && connected ? 1 : 0;
    }

    public float getAxisValue(int axis) {
        if (axis == MotionEvent.AXIS_X) {
            return stickX;
        }
        return axis == MotionEvent.AXIS_Y ? stickY : 0;
    }
}
