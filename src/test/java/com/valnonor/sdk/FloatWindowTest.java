/*
 * Checks the floating button and the window stack: start-up sign-in, dragging and edge snapping,
 * the long-press close strip, opening the home panel, and closing panels. touch feeds raw
 * MotionEvents to the button's icon and reads the result from FloatWindow's layoutParams and
 * UConstants. The tests rely on UConstants.windows as the stack of open panels: the button hides
 * while any panel is open and comes back when the stack empties.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;
import com.valnonor.sdk.window.HomeWindow;
import com.valnonor.sdk.window.InviteWindow;
import com.valnonor.stub.PlatformServer;

import org.junit.Test;

/** Start, the floating button, the home panel and the window stack. */
public class FloatWindowTest extends SdkHarness {

    /**
     * Builds an event with down and event time 0 at the given point, dispatches it to the view,
     * then recycles it back to the pool.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void startShowsTheFloatingButtonForTheSignedInAccount() {
        assertTrue(windowViews().contains(floatView()));
        assertTrue(floatView().isShown());
        // USERID is a String, so the server's signed-in id is compared in its text form.
        assertEquals(PlatformServer.SIGNED_IN_ID + "", UConstants.USERID);
        assertEquals(PlatformServer.SIGNED_IN_NAME, UConstants.USERNAME);
    }

    @Test
    public void dragFollowsTheFingerAndReleaseSnapsToTheNearestEdge() {
        FloatWindow floatWindow = FloatWindow.getInstance();
        View icon = floatWindow.findViewByName("iv_float");
        int half = icon.getWidth() / 2;
        touch(icon, MotionEvent.ACTION_MOVE, 250, 100);
        // While moving, x puts the icon's centre under the finger: 250 minus half the icon width.
        assertEquals(250 - half, floatWindow.layoutParams.x);
        touch(icon, MotionEvent.ACTION_MOVE, 250, -40);
        touch(icon, MotionEvent.ACTION_UP, 250, -40);
        // A y of -40 is clamped to 0, and releasing at x 250 on the 320-pixel-wide screen, which
        // is the right half, snaps x to screenWidth minus half the icon, so half of it sits past
        // the edge.
        assertEquals(floatWindow.screenWidth - half, floatWindow.layoutParams.x);
        assertEquals(0, floatWindow.layoutParams.y);
        assertFalse(UConstants.LEFT_WINDOW);

        touch(icon, MotionEvent.ACTION_MOVE, 40, 5000);
        touch(icon, MotionEvent.ACTION_UP, 40, 5000);
        // Releasing at x 40 on the left half snaps x to minus half the icon, and a y of 5000 is
        // clamped to screenHeight minus the button's height.
        assertEquals(-half, floatWindow.layoutParams.x);
        assertEquals(floatWindow.screenHeight - floatView().getMeasuredHeight(), floatWindow.layoutParams.y);
        assertTrue(UConstants.LEFT_WINDOW);
    }

    @Test
    public void longPressShowsTheCloseStripOnItsSideForTwoSecondsAndTheStripRemovesTheButton() {
        FloatWindow floatWindow = FloatWindow.getInstance();
        View icon = floatWindow.findViewByName("iv_float");
        // The release at x 250 puts the button on the right edge; a long press there shows
        // goneview1, not goneview, and moves x left of the snapped place.
        touch(icon, MotionEvent.ACTION_UP, 250, 100);
        int snapped = floatWindow.layoutParams.x;
        icon.performLongClick();
        assertTrue(floatWindow.findViewByName("goneview1").isShown());
        assertFalse(floatWindow.findViewByName("goneview").isShown());
        assertTrue(floatWindow.layoutParams.x < snapped);
        // Waiting 2100 ms, just past two seconds, hides the strip and puts x back where it
        // snapped.
        later(2100);
        assertFalse(floatWindow.findViewByName("goneview1").isShown());
        assertEquals(snapped, floatWindow.layoutParams.x);

        // On the left edge the long press shows goneview instead; tapping it clears the
        // FloatWindow instance and takes its root view out of the window manager.
        touch(icon, MotionEvent.ACTION_UP, 40, 100);
        icon.performLongClick();
        View strip = floatWindow.findViewByName("goneview");
        assertTrue(strip.isShown());
        tap(strip);
        assertNull(FloatWindow.getInstance());
        assertFalse(windowViews().contains(strip.getRootView()));
    }

    @Test
    public void tapOnTheButtonSlidesInTheHomePanelWithBadgesFromTheHomeData() {
        HomeWindow home = openHome();
        assertTrue(windowViews().contains(home.rootView));
        // An open panel hides the floating button with GONE.
        assertEquals(View.GONE, floatView().getVisibility());
        // Three of the four notices are unread, five of the six gifts can still be claimed.
        assertEquals("3", text(home.findViewByName("tv_notice")));
        assertTrue(home.findViewByName("tv_notice").isShown());
        assertEquals("5", text(home.findViewByName("tv_gift")));
    }

    @Test
    public void backSlidesThePanelOutAndATapOutsideClosesAllAndTheButtonReturns() {
        HomeWindow home = openHome();
        tap(home.rewardTab);
        tap(home.myWindow.inviteText);
        InviteWindow invite = top();
        assertEquals(2, UConstants.windows.size());

        // Back removes only the invite panel; one panel is left, so the button stays hidden.
        tap(invite.findViewByName("iv_back"));
        assertFalse(windowViews().contains(invite.rootView));
        assertEquals(1, UConstants.windows.size());
        assertEquals(View.GONE, floatView().getVisibility());

        // A tap on the home panel's root view closes every panel, empties the stack and shows the
        // button again.
        tap(home.rootView);
        assertFalse(windowViews().contains(home.rootView));
        assertTrue(UConstants.windows.isEmpty());
        assertTrue(floatView().isShown());
    }

    @Test
    public void lastPanelGoneBringsTheButtonBack() {
        HomeWindow home = openHome();
        // dismiss runs through the looper; the stack is popped and the button shown only when the
        // dismiss ends, hence settle before the checks.
        home.dismiss();
        settle();
        assertTrue(UConstants.windows.isEmpty());
        assertTrue(floatView().isShown());
    }
}
