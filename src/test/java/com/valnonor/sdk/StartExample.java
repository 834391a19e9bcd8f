package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/**
 * The README's start: mvn -B test -Dtest=StartExample. The game example starts the SDK against
 * the platform server stand-in on a free port.
 */
public class StartExample extends SdkHarness {

    @Test
    public void gameStartsTheSdk() {
        View button = floatView();
        System.out.println("Platform server stand-in at " + server.url());
        System.out.println("Floating button in the window manager: " + windowViews().contains(button)
                + ", visible: " + (button.getVisibility() == View.VISIBLE) + ", shown: " + button.isShown());
        assertTrue(windowViews().contains(button));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isShown());
    }
}
