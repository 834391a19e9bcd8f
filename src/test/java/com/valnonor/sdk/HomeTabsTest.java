/*
 * Checks the home panel's tabs against the server's data: which panel each tab shows, notices and
 * their read marks, gift claims and their codes, and trade search, sort and paging. shown() reads
 * the tab panel that sits in contentLayout, and row() binds a fresh list row so its views reflect
 * the adapter's current data. Gift and notice actions also update the badges on the home panel,
 * which the tests read by view name. The failure tests stop the server mid-test and restart it, as
 * the charge tests do.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.GiftListResult;
import com.valnonor.sdk.window.DealWindow;
import com.valnonor.sdk.window.GiftDetailWindow;
import com.valnonor.sdk.window.GiftWindow;
import com.valnonor.sdk.window.HomeWindow;
import com.valnonor.sdk.window.NoticeWindow;
import com.valnonor.sdk.window.WebWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home panel's tabs: notices, gifts and trades, and how the tabs swap. */
public class HomeTabsTest extends SdkHarness {
    private HomeWindow home;

    @Before
    public void openHomePanel() {
        home = openHome();
    }

    /**
     * Returns the text of the first item on the clipboard, where the copy button puts a gift code.
     */
    private String clipboard() {
        return ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * contentLayout holds the current tab's panel as its only child.
     */
    private View shown() {
        return home.contentLayout.getChildAt(0);
    }

    @Test
    public void tabsSwapTheirPanelsAndTheRewardTabKeepsUserCenterOrCoupons() {
        assertSame(home.noticeWindow.view, shown());
        tap(home.activityTab);
        assertSame(home.activityWindow.view, shown());
        tap(home.supportTab);
        assertSame(home.supportWindow.view, shown());
        tap(home.rewardTab);
        assertSame(home.myWindow.view, shown());
        // Tabs swap their panel rather than stacking it, so one child is left.
        assertEquals(1, home.contentLayout.getChildCount());

        // Coupons replace the user center inside the reward tab and stay there across tab switches
        // until their own back button brings the user center back.
        tap(home.myWindow.couponLayout);
        assertSame(home.rewardWindow.view, shown());
        tap(home.noticeTab);
        tap(home.rewardTab);
        assertSame(home.rewardWindow.view, shown());
        tap(home.rewardWindow.findViewByName("back"));
        assertSame(home.myWindow.view, shown());
        tap(home.noticeTab);
        tap(home.rewardTab);
        assertSame(home.myWindow.view, shown());
    }

    @Test
    public void noticeTapOpensItsPageMarksItReadAndBackHidesIt() {
        NoticeWindow notices = home.noticeWindow;
        // The first notice is unread: its tag shows and its read marker is hidden.
        View first = row(notices.listView, 0);
        assertEquals("双十二充值返利活动", text(child(first, "title")));
        assertEquals("活动", text(child(first, "tv_tag")));
        assertTrue(child(first, "tv_tag").getVisibility() == View.VISIBLE);
        assertFalse(child(first, "read").getVisibility() == View.VISIBLE);
        assertEquals("转游", text(child(row(notices.listView, 3), "tv_tag")));

        // Opening a notice shows its detail, loads its URL into the web view, sets reading to 1,
        // shows the row's read marker and lowers the home badge from 3 to 2.
        notices.listView.performItemClick(first, 0, 0);
        settle();
        assertEquals(View.VISIBLE, notices.detailScroll.getVisibility());
        later(250);
        assertEquals(notices.adapter.getItem(0).getUrl(), shadowOf(notices.detailWebView).getLastLoadedUrl());
        assertEquals(1, notices.adapter.getItem(0).getReading());
        assertEquals(View.VISIBLE, child(row(notices.listView, 0), "read").getVisibility());
        assertEquals("2", text(home.findViewByName("tv_notice")));

        // Back hides the detail and the back button itself.
        tap(notices.backButton);
        assertEquals(View.GONE, notices.detailScroll.getVisibility());
        assertEquals(View.GONE, notices.backButton.getVisibility());
    }

    @Test
    public void giftsByTypeClaimStoresTheCodeCopiesItAndRowsOpenTheirDetails() {
        tap(home.activityTab);
        GiftWindow gifts = home.activityWindow;
        tap(gifts.secondRadio);
        List<GiftListResult.DataDTO> vip = gifts.giftAdapter.getData();
        assertEquals("VIP礼包", vip.get(0).getGift_name());
        assertEquals(2, vip.size());
        // Before a claim, the row's code view shows how much of the gift is left.
        assertEquals("剩余:30.00%", text(child(row(gifts.giftList, 0), "code")));

        // Claiming marks the gift, stores a 10-character code, shows it in the row, lowers the
        // gift badge from 5 to 4 and opens a dialog; the dialog's copy button copies the code,
        // toasts and closes the dialog.
        tap(child(row(gifts.giftList, 0), "revice"));
        GiftListResult.DataDTO claimed = gifts.giftAdapter.getItem(0);
        assertTrue(claimed.isReceive());
        assertEquals(10, claimed.getCode().length());
        assertEquals("礼包码:" + claimed.getCode(), text(child(row(gifts.giftList, 0), "code")));
        assertEquals("4", text(home.findViewByName("tv_gift")));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(claimed.getCode(), ((TextView) dialog.findViewById(R.id.code)).getText().toString());
        tap(dialog.findViewById(R.id.copy));
        assertEquals(claimed.getCode(), clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A second tap on a claimed gift copies its code again with a different toast, and opens
        // no dialog.
        tap(child(row(gifts.giftList, 0), "revice"));
        assertEquals("复制成功,请在游戏内兑换", ShadowToast.getTextOfLatestToast());

        // Tapping the row itself, not its claim button, opens a detail panel filled with the
        // gift's content and condition.
        gifts.giftList.performItemClick(row(gifts.giftList, 1), 1, 1);
        settle();
        GiftDetailWindow detail = top();
        assertEquals("至尊礼包：元宝、体力、强化石", text(detail.findViewByName("content")));
        assertEquals("角色等级达到40级", text(detail.findViewByName("condition")));
    }

    @Test
    public void refusedGiftClaimShowsTheServersMessageAndClaimsNothing() {
        tap(home.activityTab);
        GiftWindow gifts = home.activityWindow;
        tap(gifts.secondRadio);
        tap(child(row(gifts.giftList, 1), "revice"));
        // The server refuses the second gift of this type; its message is toasted, the gift stays
        // unclaimed and no dialog opens.
        assertEquals("礼包已领完", ShadowToast.getTextOfLatestToast());
        assertFalse(gifts.giftAdapter.getItem(1).isReceive());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aClaimAnsweredAfterATabSwitchMarksOnlyTheClaimedGift() {
        tap(home.activityTab);
        GiftWindow gifts = home.activityWindow;
        tap(gifts.secondRadio);
        // The claim is still in flight when the tab switches, since nothing is settled between the
        // two clicks; its answer then marks no gift of the new type and opens no dialog, yet the
        // claimed gift shows as claimed on return.
        child(row(gifts.giftList, 0), "revice").performClick();
        gifts.firstRadio.performClick();
        settle();
        for (GiftListResult.DataDTO gift : gifts.giftAdapter.getData()) {
            assertFalse(gift.isReceive());
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap(gifts.secondRadio);
        assertTrue(gifts.giftAdapter.getItem(0).isReceive());
    }

    private List<DealResult.DataData> deals() {
        return home.supportWindow.dealAdapter.getData();
    }

    @Test
    public void tradesSearchSortPageAndOpenTheirPages() {
        tap(home.supportTab);
        DealWindow trades = home.supportWindow;
        assertEquals("仙侠新区号", deals().get(0).getTitle());
        // The row's content text joins its fields with "|", and its second field is the server
        // area.
        assertEquals("S12区", text(child(row(trades.dealList, 0), "content")).split("\\|")[1]);

        // The search keeps only trades whose title or game name contains the search text.
        trades.searchInput.setText("传奇");
        tap(trades.findViewByName("serch"));
        for (DealResult.DataData deal : deals()) {
            assertTrue(deal.getTitle().contains("传奇") || deal.getGame_name().contains("传奇"));
        }

        trades.searchInput.setText("");
        // Picking a sort closes the popup, relabels the sort view and sets appliedSort to 1 for
        // price high to low; the next pick sorts low to high.
        tap(trades.rankTypeView);
        assertTrue(trades.popupWindow.isShowing());
        tap(trades.rankView.findViewById(R.id.tv_values_down));
        assertFalse(trades.popupWindow.isShowing());
        assertEquals("价格从高到低", text(trades.rankTypeView));
        assertEquals(1, trades.appliedSort);
        for (int i = 1; i < deals().size(); i++) {
            assertTrue(deals().get(i - 1).getSell_price() >= deals().get(i).getSell_price());
        }
        tap(trades.rankTypeView);
        tap(trades.rankView.findViewById(R.id.tv_new_up));
        assertTrue(deals().get(0).getSell_price() <= deals().get(1).getSell_price());

        // The row opens buy_detail through openPage; 2001 is UConstants.USERID, which openPage
        // appends.
        tap(row(trades.dealList, 0));
        WebWindow page = top();
        assertTrue(page.url.contains("?page=buy_detail&transform_id=" + deals().get(0).getId() + "&user_id=2001"));
        String[][] links = {{"tv_zhuanyou", "bonus"}, {"tv_re", "transaction2"}, {"tv_deal", "transaction1"}};
        for (String[] link : links) {
            tap(trades.findViewByName(link[0]));
            // Each link opens a service page whose URL is the server's address plus "/service/",
            // so URL_SERVICE follows from URL_SERVER that way.
            assertEquals(server.url() + "/service/?page=" + link[1] + "&user_id=2001", ((WebWindow) top()).url);
        }
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPageOnceAndStopsAtTheEnd() {
        tap(home.supportTab);
        ListView list = home.supportWindow.dealList;
        // Five scrolls to the last row leave 12 trades and page at 4; scrolls past the end add no
        // rows.
        for (int pages = 0; pages < 5; pages++) {
            list.setSelection(list.getCount() - 1);
            settle();
        }
        assertEquals(12, deals().size());
        assertEquals(4, home.supportWindow.page);
    }

    @Test
    public void aTradesPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        tap(home.supportTab);
        ListView list = home.supportWindow.dealList;
        // The failed page toasts the network error; after the restart, the next scroll is answered
        // and the page counter reads 2.
        server.stop();
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        restartServer();
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(10, deals().size());
        assertEquals(2, home.supportWindow.page);
    }
}
