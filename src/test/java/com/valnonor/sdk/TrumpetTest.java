/*
 * Checks the sub-account panel, which openSubAccounts reaches through the home window's reward tab
 * and the user center's switch image. Each test drives that panel with taps and dialog input, then
 * checks list rows, toasts, SDK state and what GameActivity's listener recorded. The helpers all
 * work on the trumpets field, so they only work after that setup has run. The expected names and
 * ids match the two sub-accounts PlatformServer seeds: 2001 "xiaohao1" and 2002 "xiaohao2".
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;
import com.valnonor.sdk.window.HomeWindow;
import com.valnonor.sdk.window.TrumpetWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sub-accounts: list, add, rename, switch and logout. */
public class TrumpetTest extends SdkHarness {
    private TrumpetWindow trumpets;

    @Before
    public void openSubAccounts() {
        HomeWindow home = openHome();
        tap(home.rewardTab);
        tap(home.myWindow.switchUserImage);
        trumpets = top();
    }

    private String name(int position) {
        return text(child(row(trumpets.listView, position), "trumpet_name"));
    }

    /**
     * A negative position means the panel's add button, and viewName is then ignored (callers pass
     * null). Otherwise the view named viewName inside that list row is tapped. The edit field is
     * then looked up by resource name in the newest dialog and filled with the typed text.
     */
    private Dialog enter(String viewName, int position, String editName, String typed) {
        tap(position < 0 ? trumpets.addButton : child(row(trumpets.listView, position), viewName));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(dialog.getContext().getResources().getIdentifier(editName, "id", game.getPackageName()))).setText(typed);
        return dialog;
    }

    private void addAccount(String typed) {
        tap(enter(null, -1, "et_add", typed).findViewById(R.id.tv_sure));
    }

    @Test
    public void listMarksTheSignedInAccountAddsRenamesAndSwitchesForTheGame() {
        // The game signs the SDK in as 2001 "xiaohao1", the first of the two seeded sub-accounts,
        // so only row 0 carries the checked "now" mark.
        assertEquals("当前登录:xiaohao1", text(trumpets.nowTrumpetText));
        assertEquals(2, trumpets.adapter.getCount());
        assertTrue(((Checkable) child(row(trumpets.listView, 0), "now")).isChecked());
        assertFalse(((Checkable) child(row(trumpets.listView, 1), "now")).isChecked());

        // A new sub-account is appended after the two seeded ones, so it shows at position 2.
        // Renaming that row keeps it at position 2.
        addAccount("小号三");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小号三", name(2));

        Dialog rename = enter("change_name", 2, "edit", "三号");
        tap(rename.findViewById(R.id.sure));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("三号", name(2));

        // Row 1 is 2002 "xiaohao2". Switching to it should reach the game's switchuser callback
        // with that account, set UConstants.USERID to "2002" and close every SDK window, while the
        // floating button stays shown.
        tap(child(row(trumpets.listView, 1), "switch1"));
        assertEquals(2002, game.switchedTo.id);
        assertEquals("xiaohao2", game.switchedTo.username);
        assertEquals("2002", UConstants.USERID);
        assertTrue(UConstants.windows.isEmpty());
        assertTrue(floatView().isShown());
    }

    @Test
    public void namesMustNotBeEmptyAreCutToFourCharactersAndMustBeFree() {
        // An empty name gives a toast that differs from the server's blank-name refusal text, and
        // the add dialog stays open.
        Dialog empty = enter(null, -1, "et_add", "");
        tap(empty.findViewById(R.id.tv_sure));
        assertEquals("请输入小号名", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShowing());

        // A fifth typed character gives the limit toast and leaves only the first four in the
        // field. Confirming then renames row 0 ("xiaohao1") to those four.
        Dialog tooLong = enter("change_name", 0, "edit", "一二三四五");
        assertEquals("输入已至上限", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四", ((EditText) tooLong.findViewById(R.id.edit)).getText().toString());
        tap(tooLong.findViewById(R.id.sure));
        assertEquals("一二三四", name(0));

        // "一二三四" is now row 0's name, so the server's duplicate check refuses it and the list
        // keeps its two rows.
        addAccount("一二三四");
        assertEquals("小号名已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, trumpets.adapter.getCount());
    }

    @Test
    public void logoutClosesEverythingRemovesTheButtonAndTellsTheGame() {
        // The button is kept before logout, because afterwards FloatWindow.getInstance() is
        // expected to give null.
        View button = floatView();
        tap(trumpets.findViewByName("re_logout"));
        assertTrue(UConstants.windows.isEmpty());
        assertNull(FloatWindow.getInstance());
        assertFalse(windowViews().contains(button));
        assertTrue(game.loggedOut);
        assertNull(UConstants.USERID);
    }
}
