/*
 * Shows a recharge form with six preset amounts, a free-entry amount field and two payment
 * options, then asks the server for a charge order. setupViews wires the listeners and fills the
 * amount table, and buildAmountButtons turns slots 0 to 5 into grid buttons. selectAmount keeps
 * selectedIndex and the button highlight in step, with slot 6 standing for typed text.
 * submitCharge sends amounts[selectedIndex] and the choice held in wxSelected; a wx order opens in
 * a WebWindow, and any other runs through the Alipay PayTask off the main thread. The record
 * button either opens a RecordWindow or closes this window, depending on type.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.domain.AlipayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;
import com.valnonor.sdk.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChargeWindow extends BaseWindow implements View.OnClickListener {
    public EditText amountInput;
    public LinearLayout wxLayout;
    public LinearLayout zfbLayout;
    public GridLayout gridLayout;
    public TextView submitButton;
    public ImageView wxSelect;
    public ImageView zfbSelect;
    /**
     * True for the wx option and false for the other; submitCharge sends it as "0" or "1".
     */
    public boolean wxSelected;
    public List<TextView> amountButtons;
    /**
     * Seven slots: 0 to 5 hold the preset amounts shown on the buttons, and 6 holds the typed
     * amount.
     */
    public int[] amounts;
    /**
     * Index into amounts of the current choice, from 0 to 6. Only 0 to 5 have a button in
     * amountButtons.
     */
    public int selectedIndex;
    public WindowMessage message;
    public TextView recordButton;
    /**
     * "1" lets the record button open a RecordWindow. Any other value makes that button dismiss
     * this window instead.
     */
    public String type;

    public ChargeWindow(Context context, WindowMessage message, String type) {
        super(context, message);
        this.message = message;
        this.type = type;
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_ptbcharge";
    }

    @Override
    public void setupViews() {
        amountInput = findViewByName("edit_ptb");
        wxLayout = findViewByName("lin_wx");
        zfbLayout = findViewByName("lin_zfb");
        gridLayout = findViewByName("grid");
        submitButton = findViewByName("sumbit");
        wxSelect = findViewByName("select_wx");
        zfbSelect = findViewByName("select_zfb");
        // 充值记录
        recordButton = findViewByName("charge_record");
        recordButton.setOnClickListener(this);


        wxLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field falls back to the first preset, 10, so slot 6 is not left
                // selected holding an old value.
                if (amountInput.getText().toString().equals("")) {
                    selectAmount(0);
                } else {
                    // Any non-empty text is parsed into slot 6, and selecting 6 removes the
                    // highlight from the preset button. The layout takes nine digits at most, so
                    // the text always fits an int.
                    amounts[6] = Integer.parseInt(amountInput.getText().toString());
                    selectAmount(6);
                }
            }
        });
        setClickListeners(this, "ll_window");
        amountButtons = new ArrayList<>();
        amounts = new int[7];
        selectedIndex = 0;
        // wx is the default option, and the layout's selected state is set to match so the flag
        // and the view start in step.
        wxSelected = true;
        wxLayout.setSelected(true);
        amounts[0] = 10;
        amounts[1] = 30;
        amounts[2] = 50;
        amounts[3] = 100;
        amounts[4] = 500;
        amounts[5] = 1000;
        // Runs only after slots 0 to 5 are filled, since each button's label is read from amounts.
        buildAmountButtons();
    }

    public final void buildAmountButtons() {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        for (int i = 0; i < 6; ++i) {
            TextView pay_ptb_button = new TextView(context);
            gridLayout.addView(pay_ptb_button);
            GridLayout.LayoutParams layoutParams =
                    (GridLayout.LayoutParams) pay_ptb_button.getLayoutParams();
            // Buttons fill a 3 by 2 grid: the column is i % 3 and the row is 0 for i below 3. For
            // example, i = 4 lands in column 1, row 1.
            layoutParams.columnSpec = GridLayout.spec(i % 3, 1, 1f);
            if (i < 3)
                layoutParams.rowSpec = GridLayout.spec(0, 1, 1f);
            else
                layoutParams.rowSpec = GridLayout.spec(1, 1, 1f);
            // Only the middle column gets 17dp side margins, which space it from its neighbours.
            // Every button gets 7dp top and bottom through the two lines below.
            if (i % 3 == 1) {
                layoutParams.setMargins((int) (17 * density), (int) (7 * density), (int) (17 * density), (int) (7 * density));
            }
            layoutParams.bottomMargin = (int) (7 * density);
            layoutParams.topMargin = (int) (7 * density);
            // Sizes are in dp scaled by density: at density 2.0, 40dp becomes 80 pixels.
            layoutParams.height = (int) (40 * density);
            pay_ptb_button.setText(amounts[i] + "元");
            pay_ptb_button.setGravity(Gravity.CENTER);
            layoutParams.setGravity(Gravity.FILL);
            pay_ptb_button.setLayoutParams(layoutParams);
            pay_ptb_button.setTextColor(Color.parseColor("#FF9630"));
            pay_ptb_button.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_bg_5dp"));
            pay_ptb_button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f7f7f7")));
            amountButtons.add(pay_ptb_button);
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int index_amount = i;
            pay_ptb_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectAmount(index_amount);
                }
            });
        }
        // Button 0 starts highlighted to match selectedIndex = 0.
        amountButtons.get(0).setTextColor(Color.parseColor("#ffffff"));
        amountButtons.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF802F")));
    }

    public void selectAmount(int index) {
        // Slot 6 has no button, so the previous preset is only dimmed and nothing is highlighted.
        // The check on selectedIndex keeps the code from calling amountButtons.get(6), which is
        // past the six buttons.
        if (index == 6) {
            if (selectedIndex != 6) {
                amountButtons.get(selectedIndex).setTextColor(Color.parseColor("#FF802F"));
                amountButtons.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F7F7F7")));
            }
            selectedIndex = 6;
        } else {
            // Typing 250 and then tapping the 50 button moves selectedIndex from 6 to 2. The dim
            // step is skipped and button 2 turns white on orange, while the text field still shows
            // 250.
            if (selectedIndex != 6) {
                amountButtons.get(selectedIndex).setTextColor(Color.parseColor("#FF802F"));
                amountButtons.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F7F7F7")));
            }
            selectedIndex = index;
            amountButtons.get(index).setTextColor(Color.parseColor("#ffffff"));
            amountButtons.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF802F")));
        }
    }

    public void submitCharge() {
        // The amount is sent as decimal text, so 100 becomes "100". The option is sent as "0" for
        // wx and "1" otherwise.
        ApiClient.getInstance().requestCharge(
                amounts[selectedIndex] + "",
                wxSelected ? "0" : "1",
                new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(final Result result) {
                        // Payment continues only when getZ() returns 20000. Otherwise the server's
                        // message is shown.
                        if (result.getZ() == 20000) {

                            //微信支付
                            if ( isWxSelected() ) {
                                // The server's getC() value is opened as a page in a WebWindow,
                                // with the Referer header turned on.
                                new WebWindow(context, "微信支付", result.getC(), true);
                            }

                            //支付宝支付
                            else {
                                // payV2 blocks until the payment flow returns, so it runs on
                                // TaskExecutor. context must be an Activity for the cast inside to
                                // succeed.
                                final Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask((Activity) context);
                                        Map<String, String> res = alipay.payV2(result.getC(), true);
                                        AlipayResult alipayResult = new AlipayResult(res);
                                        // The toast is posted to the main looper because the pay
                                        // result arrives on the worker thread.
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only status "9000" shows the success toast; every
                                                // other status, including a null one, shows the
                                                // failure toast.
                                                if ("9000".equals(alipayResult.getResultStatus())) {
                                                    Toast.makeText(context,"支付成功",Toast.LENGTH_SHORT).show();
                                                }else {
                                                    Toast.makeText(context,"支付失败",Toast.LENGTH_SHORT).show();

                                                }
                                            }
                                        });
                                    }
                                };
                                TaskExecutor.getInstance().execute(payRunnable);
                            }
                        } else {
                            showToast(result.getB());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Covers any request failure; the user sees a generic message and the
                        // exception text goes to Logger.
                        showToast("连接异常，请稍后再试");
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Submit is ignored while isRapidClick() returns true, so a double tap does not send two
        // charge requests.
        if (submitButton.getId() == view.getId() && isRapidClick() == false) {
            submitCharge();
        }
        if (wxLayout.getId() == view.getId()) {
            // Tapping the option that is already chosen returns early and changes nothing.
            if (wxSelected == true) {
                return;
            } else {
                wxSelected = true;
                zfbLayout.setSelected(false);
                wxLayout.setSelected(true);
                // The two indicator images are swapped together, so exactly one option shows the
                // selection drawable.
                wxSelect.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection"));
                zfbSelect.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked1"));
            }
        }
        if (zfbLayout.getId() == view.getId()) {
            if (wxSelected == false) {
                return;
            } else {
                wxSelected = false;
                zfbLayout.setSelected(true);
                wxLayout.setSelected(false);
                wxSelect.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked1"));
                zfbSelect.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection"));
            }
        }
        // 充值记录
        if (view.getId() == recordButton.getId()) {
            // A ChargeWindow opened with "1" opens a RecordWindow with "2". A RecordWindow with
            // "2" closes on its charge button, and this window closes here when its type is not
            // "1", so the two windows never keep opening each other.
            if (type.equals("1")) {
                new RecordWindow(context, new WindowMessage() {
                    @Override
                    public void sendmessage(String s) {

                    }
                },"2");
            }else {
                dismiss();
            }
        }
    }
    private boolean isWxSelected() {
        return wxSelected;
    }
}
