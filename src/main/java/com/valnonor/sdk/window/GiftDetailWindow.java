/*
 * Shows one gift's details in a window. The constructor stores the item, and fillDetails fills
 * five text fields from it and makes iv_back dismiss the window. setupViews is left empty, so all
 * view work happens in fillDetails.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;

import com.valnonor.sdk.domain.GiftListResult;

public class GiftDetailWindow extends BaseWindow {

    public GiftListResult.DataDTO giftInfo;

    public GiftDetailWindow(Context context, GiftListResult.DataDTO giftInfo) {
        super(context);
        this.giftInfo = giftInfo;
        // This runs after giftInfo is set, since every field it fills reads from it.
        fillDetails();
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_gift";
    }

    @Override
    public void setupViews() {

    }

    public final void fillDetails() {
        findViewByName("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setText("content", giftInfo.getRemark());
        setText("condition", giftInfo.getClaim_conditions());
        setText("use", giftInfo.getDirection());
        setText("time", giftInfo.getEnd_time());
        setText("range", giftInfo.getUse_range());
    }
}
