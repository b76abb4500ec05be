package org.synorel.util.gui;

import java.awt.Window;

/**
 * Helpers for windows.
 */
public class GUIUtil {
    /**
     * Puts the window in the middle of the screen.
     */
    public static void moveToScreenCenter(Window window) {
        window.setLocationRelativeTo(null);
    }
}
