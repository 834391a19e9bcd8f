/*
 * Shows the invite layout, whose re_2 element opens the "invite" page through AppUtils.openPage
 * with the window's context.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;

import com.valnonor.sdk.util.AppUtils;

public class InviteWindow extends BaseWindow {

    public InviteWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_invite";
    }

    @Override
    public void setupViews() {
        findViewByName("re_2").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openPage(context,"invite");
            }
        });
    }

}
