package com.valnonor.sdk.util;

import com.valnonor.sdk.window.BaseWindow;
import com.valnonor.sdk.window.FloatWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account, the server setting and the stack of open panels.
 */
public class UConstants {
    /** The signed-in (sub-)account, set at the start and on a switch. */
    public static String USERID;
    public static String USERNAME;
    /** The platform server's address, which the game gives at the start. */
    public static String URL_SERVER;
    /** The base of the platform's service pages, derived from URL_SERVER. */
    public static String URL_SERVICE;
    /** The floating button may show. */
    public static boolean SHOW_WINDOW = false;
    /** The floating button was last released on the left half of the screen. */
    public static boolean LEFT_WINDOW = true;

    public static final List<BaseWindow> windows = new ArrayList<>();

    public static void addWindow(BaseWindow window) {
        windows.add(window);
    }

    /**
     * Called when a dismiss ends: drops the top panel, and brings the floating button back when
     * none is left.
     */
    public static void removeWindow() {
        if (!windows.isEmpty()) windows.remove(windows.size() - 1);
        if (windows.isEmpty()) showFloatWindow();
    }

    /**
     * Removes every open panel from the window manager and brings the floating button back.
     */
    public static void removeAllWindows() {
        removeAllWindows1();
        showFloatWindow();
    }

    /**
     * Removes every open panel without bringing the floating button back.
     */
    public static void removeAllWindows1() {
        for (BaseWindow window : windows) {
            // A panel whose dismiss already ended has left the window manager.
            if (window.windowManager != null) window.removeFromWindow();
        }
        windows.clear();
    }

    private static void showFloatWindow() {
        if (FloatWindow.getInstance() != null) FloatWindow.getInstance().show();
    }
}
