/*
 * Checks the user center shown in the home window's reward tab and the windows and dialogs it
 * opens. Most expected values follow from what PlatformServer seeds: user 1001 with 120
 * experience, balance "128.00", coupon 4 already claimed, ids 2, 202 and 401 already read, four
 * coupons and six messages. Tests tap views and let pending work run through settle or later. They
 * then read the result from the top window, the latest dialog or toast, the clipboard or the
 * activities the game was asked to start. url() only works while the top window is a WebWindow.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;

import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.CouponWindow;
import com.valnonor.sdk.window.HomeWindow;
import com.valnonor.sdk.window.InviteWindow;
import com.valnonor.sdk.window.LevelWindow;
import com.valnonor.sdk.window.MessageListWindow;
import com.valnonor.sdk.window.MessageSumWindow;
import com.valnonor.sdk.window.UserCenterWindow;
import com.valnonor.sdk.window.WebWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user center and what opens from it: coupons, level, invite, messages, sign-in, tasks, service. */
public class UserCenterTest extends SdkHarness {
    private HomeWindow home;
    private UserCenterWindow center;

    @Before
    public void openUserCenter() {
        home = openHome();
        tap(home.rewardTab);
        center = home.myWindow;
    }

    private String url() {
        return ((WebWindow) top()).url;
    }

    @Test
    public void showsTheAccountBalanceCouponsVipProgressAndBadgesAndCopiesTheId() {
        // The account line shows the platform user's id 1001, not the signed-in sub-account 2001.
        assertEquals("账号：1001", text(center.usernameText));
        assertEquals("玩家一号", text(center.nicknameText));
        assertEquals("128.00", text(center.pointsText));
        // "1" is the claimed-coupon count (only coupon 4).
        assertEquals("1", text(center.couponText));
        // With experience 120, grade 2 (from 100) is reached and grade 3 (from 500) is not. The
        // bar therefore runs to 500 with progress 120, and the rebates are 3% now and 5% at the
        // next grade.
        assertEquals(500, center.progressBar.getMax());
        assertEquals(120, center.progressBar.getProgress());
        assertEquals("120 / 500", text(center.tagText));
        assertEquals("返3%", text(center.rebateText1));
        assertEquals("返5%", text(center.rebateText2));
        assertNotNull(center.level1Image.getDrawable());
        assertTrue(center.avatarImage.getDrawable() instanceof BitmapDrawable);
        // "3" counts the unclaimed coupons: four minus coupon 4. "4" counts the unread messages:
        // six minus 202 and 401.
        assertEquals("3", text(center.couponCountText));
        assertEquals("4", text(center.messageText));
        assertTrue(center.messageText.isShown());

        tap(center.usernameText);
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedHomeDataShowsTheServersMessage() {
        // Id 9999 is neither the platform user nor one of its sub-accounts, so the server refuses
        // with 40001 and that message. The fields loaded earlier keep their values.
        UConstants.USERID = "9999";
        center.loadData();
        settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("账号：1001", text(center.usernameText));
    }

    @Test
    public void beforeAnyHomeDataTheAccountAndServiceJumpDoNothing() {
        // The server is stopped before a fresh window is built, so no home data ever arrives.
        // Tapping the account and the dialog's jump must then leave the dialog open.
        server.stop();
        UserCenterWindow unloaded = new UserCenterWindow(game, message -> { });
        settle();
        tap(unloaded.usernameText);
        tap(unloaded.serviceImage);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.jump));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void couponsAreClaimedFromTheListUsedFromTheirPageAndBackReturnsToTheUpdatedCenter() {
        // Type 1 lists all four coupons in seed order. Row 0 is coupon 1 (meet price 0). Row 1 is
        // coupon 2 (10 off 100, no game name) and is still unclaimed, so its button is enabled.
        tap(center.couponLayout);
        CouponWindow coupons = home.rewardWindow;
        assertEquals(4, coupons.claimAdapter.getCount());
        View free = row(coupons.couponList, 0);
        assertEquals("无门槛", text(child(free, "need_money1")));
        assertEquals("满100减10", text(child(row(coupons.couponList, 1), "need_money")));
        assertEquals("任意游戏可用", text(child(row(coupons.couponList, 1), "game_name")));
        View claim = child(row(coupons.couponList, 1), "use_coupon");
        assertEquals("领取", text(claim));
        assertTrue(claim.isEnabled());

        // Claiming adds coupon 2 to the user's claimed set, and the adapter item turns received.
        tap(claim);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(coupons.claimAdapter.getItem(1).isReceive());

        // The second tab lists only claimed coupons in seed order: coupon 2 in row 0, then coupon
        // 4 (inflation amount 0) in row 1, shown as "膨胀" and disabled. Tapping row 0 opens its
        // page with id=2 and the sub-account id 2001.
        tap(coupons.secondRadio);
        assertEquals(2, coupons.useAdapter.getCount());
        View inflatable = child(row(coupons.couponList, 1), "use_coupon");
        assertEquals("膨胀", text(inflatable));
        assertFalse(inflatable.isEnabled());
        View usable = child(row(coupons.couponList, 0), "use_coupon");
        assertTrue(usable.isEnabled());
        tap(usable);
        assertTrue(url().contains("?page=expansion_ticket&id=2&tab=1&user_id=2001"));

        // Going back shows the center reloaded: two coupons claimed now, and two of four left
        // unclaimed.
        tap(coupons.findViewByName("back"));
        assertEquals(center.view, home.contentLayout.getChildAt(0));
        assertEquals("2", text(center.couponText));
        assertEquals("2", text(center.couponCountText));
    }

    @Test
    public void progressBarOpensTheLevelWithItsNumbersHighlighted() {
        // The level text takes V2 with 3% and V3 with 5% from the same grade table. Exactly those
        // four pieces must carry colour spans, in that order.
        tap(center.progressBar);
        LevelWindow level = top();
        Spanned description = (Spanned) level.descriptionText.getText();
        assertEquals("当前等级V2可享3%返利，下一级V3可享5%返利", description.toString());
        StringBuilder highlighted = new StringBuilder();
        for (ForegroundColorSpan span : description.getSpans(0, description.length(), ForegroundColorSpan.class)) {
            highlighted.append(description.subSequence(description.getSpanStart(span), description.getSpanEnd(span))).append(' ');
        }
        assertEquals("V2 3% V3 5% ", highlighted.toString());
        Spanned note = (Spanned) level.noteText.getText();
        ForegroundColorSpan span = note.getSpans(0, note.length(), ForegroundColorSpan.class)[0];
        assertEquals(3, note.getSpanStart(span));
        assertEquals(14, note.getSpanEnd(span));
    }

    @Test
    public void inviteSignInTaskAndServiceOpenTheirPages() {
        // The invite page URL is the server's service page with the sub-account id. The web
        // window's title is expected to be that page name.
        tap(center.inviteText);
        assertTrue(top() instanceof InviteWindow);
        tap(((InviteWindow) top()).findViewByName("re_2"));
        assertEquals(server.url() + "/service/?page=invite&user_id=2001", url());
        assertEquals("invite", text(((WebWindow) top()).findViewByName("tv_title")));
        tap(center.signText);
        assertTrue(url().contains("?page=sign&"));
        tap(center.taskText);
        assertTrue(url().contains("?page=task&"));

        // The jump loads the kefu page that the home answer names. A weixin link is taken over and
        // sent out as an ACTION_VIEW intent, which also closes the dialog.
        tap(center.serviceImage);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.jump));
        WebView web = dialog.findViewById(R.id.web);
        assertEquals(server.url() + "/service/?page=kefu", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        tap(center.serviceImage);
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.close));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messagesShowFourCategoriesEachListOpensAndReadPagesClearTheMarks() {
        // Message summaries come in four categories, types -1 to 2. Category 1's newest item is
        // message 102, and its mark shows because 101 and 102 are unread. Category 4's only item,
        // 401, is read, so its mark is gone.
        tap(center.messageImage);
        MessageSumWindow sum = top();
        assertEquals("系统消息", text(sum.findViewByName("text1")));
        assertEquals("请勿向他人透露密码", text(sum.findViewByName("content1")));
        assertEquals(View.VISIBLE, sum.findViewByName("view1").getVisibility());
        assertEquals(View.GONE, sum.findViewByName("view4").getVisibility());

        // Server messages have no page, so their url is null. Clicking row 0 (message 201) leaves
        // the content panel hidden.
        tap(sum.rowLayout2);
        MessageListWindow servers = top();
        assertEquals("开服消息", text(servers.findViewByName("title")));
        assertEquals("S12区今日10点开服", text(child(row(servers.listView, 0), "title")));
        servers.listView.performItemClick(row(servers.listView, 0), 0, 0);
        settle();
        assertEquals(View.GONE, servers.contentLayout.getVisibility());
        tap(servers.backButton);

        tap(sum.rowLayout1);
        MessageListWindow system = top();
        assertEquals("欢迎来到平台", text(child(row(system.listView, 0), "title")));
        // Both system messages have pages. After each click and a 250 ms wait, the web view must
        // hold that item's url, and both items end up read.
        for (int i = 0; i < 2; i++) {
            system.listView.performItemClick(row(system.listView, i), i, i);
            later(250);
            assertEquals(system.adapter.getItem(i).getUrl(), shadowOf(system.webView).getLastLoadedUrl());
        }
        assertEquals(View.VISIBLE, system.contentLayout.getVisibility());
        // The first back only hides the open content and keeps the window listed. The second back
        // closes the window.
        tap(system.backButton);
        assertEquals(View.GONE, system.contentLayout.getVisibility());
        assertTrue(UConstants.windows.contains(system));
        tap(system.backButton);
        assertFalse(UConstants.windows.contains(system));
        assertEquals(View.GONE, sum.findViewByName("view1").getVisibility());

        tap(sum.findViewByName("iv_back"));
        // Six messages, with 202 and 401 read at seed and 101 and 102 read above, leave two
        // unread.
        assertEquals("2", text(center.messageText));
    }
}
