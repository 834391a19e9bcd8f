/*
 * Builds WebWindow directly from a title, a URL and a boolean flag, and checks what is shown and
 * how its WebViewClient treats each URL scheme. A page under UConstants.URL_SERVICE shows the
 * tv_cancellation view, and another address hides it. With the flag true, the load is expected to
 * carry a Referer header. Tests read results from the window's views, the WebView shadow, the
 * clipboard, toasts and the activities the game was asked to start.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.WebWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The web panel: title, page, link schemes and back. */
public class WebWindowTest extends SdkHarness {

    @Test
    public void showsTitleAndPageCopiesWancopyLinksAndHandsAppLinksToOtherApps() {
        String page = UConstants.URL_SERVICE + "?page=sign&user_id=2001";
        WebWindow web = new WebWindow(game, "签到", page, false);
        settle();
        assertEquals("签到", text(web.findViewByName("tv_title")));
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewByName("tv_cancellation").getVisibility());

        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // An https link returns false, so the WebView loads it itself. wancopy links are taken
        // over: the text after "?" is URL-decoded ("CODE%20123" gives "CODE 123"), then copied and
        // toasted.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://platform.example/a"));
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "wancopy://?CODE%20123"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("CODE 123", ShadowToast.getTextOfLatestToast());
        // "50%off" has no valid percent escape and must still be copied unchanged rather than
        // fail.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "wancopy://?50%off"));
        assertEquals("50%off", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // tel links become an ACTION_DIAL intent. The mqqapi and weixin links go out as intents
        // carrying the full link as data. Once this work is settled, the window is expected to
        // have left UConstants.windows.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "mqqapi://card/show_pslcard"));
        assertEquals("mqqapi://card/show_pslcard", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "weixin://wap/pay?prepay"));
        assertEquals("weixin://wap/pay?prepay", shadowOf(game).getNextStartedActivity().getDataString());
        settle();
        assertFalse(UConstants.windows.contains(web));
    }

    @Test
    public void otherPagesHideTheServiceMarkAndMaySendTheReferer() {
        WebWindow web = new WebWindow(game, "微信支付", "https://pay.example/order", true);
        settle();
        assertEquals(View.GONE, web.findViewByName("tv_cancellation").getVisibility());
        assertEquals("http://platform.example", shadowOf(web.webView).getLastAdditionalHttpHeaders().get("Referer"));
        tap(web.findViewByName("iv_back"));
        assertFalse(UConstants.windows.contains(web));
    }
}
