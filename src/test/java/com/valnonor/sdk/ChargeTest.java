/*
 * Checks charging and the charge records, driving the SDK panels with taps and reading the newest
 * panel from the UConstants.windows stack through top(). Every test starts in the user center,
 * which the @Before method reaches from the home panel's reward tab. Submitting a charge either
 * opens a payment WebWindow whose page is fetched over HTTP to check the amount, or toasts a
 * failure. Several steps zero a window's lastClickTime so that a tap soon after the last one still
 * counts. The records tests page by scrolling to the bottom and stop the server to check that a
 * failed page is asked for again.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ScrollView;

import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.ChargeWindow;
import com.valnonor.sdk.window.HomeWindow;
import com.valnonor.sdk.window.RecordWindow;
import com.valnonor.sdk.window.UserCenterWindow;
import com.valnonor.sdk.window.WebWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Charging and the charge records. */
public class ChargeTest extends SdkHarness {
    private UserCenterWindow center;

    @Before
    public void openUserCenter() {
        HomeWindow home = openHome();
        tap(home.rewardTab);
        center = home.myWindow;
    }

    /**
     * Reads the whole response body as UTF-8, so a test can look for the amount in the payment
     * page's text.
     */
    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The tap on the points layout pushes the charge panel onto UConstants.windows, so top()
     * returns it.
     */
    private ChargeWindow openCharge() {
        tap(center.pointsLayout);
        return top();
    }

    @Test
    public void wechatOpensThePayPageForTheChosenAmountAlipayAnswersUnpaid() throws IOException {
        ChargeWindow charge = openCharge();
        tap(charge.submitButton);
        WebWindow pay = top();
        assertEquals("微信支付", text(pay.findViewByName("tv_title")));
        assertTrue(pay.withReferer);
        // No amount was touched, so the first preset is selected and the page shows 10.
        assertTrue(fetch(pay.url).contains("金额 10 元"));
        tap(pay.findViewByName("iv_back"));

        // Zeroing lastClickTime gets past the submit button's repeat guard; the third test shows
        // that a second tap within it is dropped.
        charge.lastClickTime = 0;
        charge.amountInput.setText("66");
        tap(charge.submitButton);
        assertTrue(fetch(((WebWindow) top()).url).contains("金额 66 元"));
        tap(((WebWindow) top()).findViewByName("iv_back"));

        charge.lastClickTime = 0;
        // With the other payment layout selected, submit toasts the server's failure and opens no
        // panel, so the charge panel stays on top.
        tap(charge.zfbLayout);
        assertTrue(charge.zfbLayout.isSelected());
        tap(charge.submitButton);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertSame(charge, top());

        tap(charge.recordButton);
        // A record panel opened from the charge panel carries type "2".
        assertEquals("2", ((RecordWindow) top()).type);
    }

    @Test
    public void amountSelectionMovesTheHighlightAndAnEmptyInputFallsBackToTheFirstPreset() {
        ChargeWindow charge = openCharge();
        // The selected preset has white text, and the first preset is selected on opening.
        assertEquals(Color.WHITE, charge.amountButtons.get(0).getCurrentTextColor());
        tap(charge.amountButtons.get(3));
        assertEquals(3, charge.selectedIndex);
        assertEquals(Color.WHITE, charge.amountButtons.get(3).getCurrentTextColor());
        assertNotEquals(Color.WHITE, charge.amountButtons.get(0).getCurrentTextColor());
        // Typed input moves the selection to slot 6, stores the number in amounts[6] and takes the
        // highlight off the preset that had it.
        charge.amountInput.setText("250");
        assertEquals(6, charge.selectedIndex);
        assertEquals(250, charge.amounts[6]);
        assertNotEquals(Color.WHITE, charge.amountButtons.get(3).getCurrentTextColor());
        // An 11-digit input keeps only its first nine digits, 123456789.
        charge.amountInput.setText("12345678901");
        assertEquals(123456789, charge.amounts[6]);
        // Empty input falls back to the first preset and gives it the highlight again.
        charge.amountInput.setText("");
        assertEquals(0, charge.selectedIndex);
        assertEquals(Color.WHITE, charge.amountButtons.get(0).getCurrentTextColor());
    }

    @Test
    public void aSecondSubmitWithinASecondIsIgnoredAndAFailedRequestToasts() {
        ChargeWindow charge = openCharge();
        tap(charge.submitButton);
        // The first submit opened the payment page; with lastClickTime set to now, the second tap
        // falls inside the guard and the stack size stays the same.
        int open = UConstants.windows.size();
        charge.lastClickTime = System.currentTimeMillis();
        tap(charge.submitButton);
        assertEquals(open, UConstants.windows.size());

        charge.lastClickTime = 0;
        // With the server stopped, the charge request fails and the connection-error toast appears
        // instead of a page.
        server.stop();
        tap(charge.submitButton);
        assertEquals("连接异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scrolls until the content's bottom meets the view's bottom, child height minus view height,
     * which is where the record panel asks for its next page; zeroing lastClickTime lets
     * back-to-back calls each trigger a load.
     */
    private void scrollToTheBottom(RecordWindow records) {
        ScrollView scroll = records.scrollView;
        records.lastClickTime = 0;
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        settle();
    }

    @Test
    public void recordsShowTheBalanceLoadPagesAtTheBottomUntilTheLastAndFilterBySource() {
        tap(center.chargeRecordText);
        RecordWindow records = top();
        // The balance comes from the server, and the first page holds 10 records.
        assertEquals("128.00", text(records.balanceText));
        assertEquals(10, records.adapter.getCount());
        assertEquals("+230", text(child(row(records.recordList, 0), "number")));
        scrollToTheBottom(records);
        // Pages of 10, 10 and 3 give 20 and then 23 rows; the short third page sets lastPage, and
        // a further scroll leaves page at 3.
        assertEquals(20, records.adapter.getCount());
        scrollToTheBottom(records);
        assertEquals(23, records.adapter.getCount());
        assertTrue(records.lastPage);
        scrollToTheBottom(records);
        assertEquals(3, records.page);

        // Switching source reloads from page 1; its 4 records fit in one page, so lastPage is set
        // straight away.
        tap(records.secondRadio);
        assertEquals(4, records.adapter.getCount());
        assertEquals("-24", text(child(row(records.recordList, 0), "number")));
        assertEquals(1, records.page);
        assertTrue(records.lastPage);

        // A charge panel opened from the records carries type "2", and its record button pops the
        // charge panel rather than opening another record panel, leaving the records on top.
        tap(records.chargeButton);
        ChargeWindow charge = top();
        assertEquals("2", charge.type);
        tap(charge.recordButton);
        assertFalse(UConstants.windows.contains(charge));
        assertSame(records, top());
    }

    @Test
    public void aRecordsPageThatFailedToLoadIsAskedForAgain() {
        tap(center.chargeRecordText);
        RecordWindow records = top();
        // The failed load toasts the network error; after a restart, scrolling to the top and then
        // back to the bottom is a new scroll change, and it loads page 2.
        server.stop();
        scrollToTheBottom(records);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        restartServer();
        records.scrollView.scrollTo(0, 0);
        scrollToTheBottom(records);
        assertEquals(20, records.adapter.getCount());
        assertEquals(2, records.page);
    }
}
