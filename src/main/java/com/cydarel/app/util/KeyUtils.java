/*
 * Maps key codes to a horizontal direction so that several keys act like the D-pad.
 */
package com.cydarel.app.util;

import android.view.KeyEvent;

/**
 * Utilities for assisting with key events.
 */
public class KeyUtils {
    /**
     * Private so the class is used only through its static method.
     */
    private KeyUtils() {
    }

    /**
     * Digits 1, 4, 7 and the left bracket become DPAD_LEFT; digits 3, 6, 9 and the right bracket
     * become DPAD_RIGHT. Any other code is returned unchanged.
     */
    public static int interpretDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            default:
                return keyCode;
        }
    }
}
