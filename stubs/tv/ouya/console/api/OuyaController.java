/*
 * Stand-in for the Ouya console SDK's OuyaController, which no package registry serves: it keeps
 * a controller for each game controller (joystick or gamepad) whose events the activities hand
 * on, the first one seen being player 0, with the axis values of its last motion event, and
 * the state of the console's cursor. Only the members that the game calls.
 */
package tv.ouya.console.api;

import android.content.Context;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class OuyaController {

    /** The controllers seen, in player order; none at start. */
    public static final List<OuyaController> players = new ArrayList<OuyaController>();

    /** Whether the cursor is shown, as the last showCursor left it. */
    public static boolean cursorShown = true;

    private final int deviceId;
    private MotionEvent lastMotion;

    private OuyaController(int deviceId) {
        this.deviceId = deviceId;
    }

    public static void init(Context context) {
    }

    public static void showCursor(boolean visible) {
        cursorShown = visible;
    }

    /** True when the key came from a game controller. */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        return controllerFor(event) != null;
    }

    /** True when the motion came from a game controller, whose axis values it then keeps. */
    public static boolean onGenericMotionEvent(MotionEvent event) {
        OuyaController controller = controllerFor(event);
        if (controller == null) {
            return false;
        }
        controller.lastMotion = MotionEvent.obtain(event);
        return true;
    }

    public static OuyaController getControllerByDeviceId(int deviceId) {
        for (OuyaController controller : players) {
            if (controller.deviceId == deviceId) {
                return controller;
            }
        }
        return null;
    }

    public static OuyaController getControllerByPlayer(int player) {
        return player < players.size() ? players.get(player) : null;
    }

    public float getAxisValue(int axis) {
        return lastMotion == null ? 0 : lastMotion.getAxisValue(axis);
    }

    /** The event's controller, added as the next player when new; null if no game controller sent it. */
    private static OuyaController controllerFor(InputEvent event) {
        if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK)
                && !event.isFromSource(InputDevice.SOURCE_GAMEPAD)) {
            return null;
        }
        OuyaController controller = getControllerByDeviceId(event.getDeviceId());
        if (controller == null) {
            controller = new OuyaController(event.getDeviceId());
            players.add(controller);
        }
        return controller;
    }
}
