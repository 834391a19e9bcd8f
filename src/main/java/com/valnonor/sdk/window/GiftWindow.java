/*
 * Lists gifts of the selected type ("0", "1" or "2") from ApiClient.getGifts in one ListView, and
 * lets the user claim them or copy their codes. A tab change sets the adapter's data to null and
 * reloads; replies for a type no longer selected are ignored. The revice button claims an
 * unreceived gift or copies a received gift's code, while tapping the row opens GiftDetailWindow.
 * A successful claim updates the item in place, sends "1" to the host through WindowMessage and
 * may show the code dialog.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.domain.GiftListResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.ui.Dialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.ResultCallback;

import java.text.DecimalFormat;
import java.util.List;

public class GiftWindow extends BaseView {

    // 礼包类型："0"、"1" 或 "2"
    public String giftType = "0";

    public RadioGroup typeGroup;

    public ListView giftList;

    public GiftAdapter giftAdapter;

    public RadioButton firstRadio;

    public RadioButton secondRadio;

    public RadioButton thirdRadio;

    public WindowMessage message;
    public GiftWindow(Activity context, WindowMessage message) {
        super(context);

        this.message = message;
        typeGroup = findViewByName("radG");
        giftList = findViewByName("list");

        firstRadio = findViewByName("rad1");
        secondRadio = findViewByName("rad2");
        thirdRadio = findViewByName("rad3");

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == firstRadio.getId()) {
                    giftType = "0";
                }
                if (checkedId == secondRadio.getId()) {
                    giftType = "1";
                }
                if (checkedId == thirdRadio.getId()) {
                    giftType = "2";
                }
                giftAdapter.setData(null);
                loadGifts();
            }
        });


        giftAdapter = new GiftAdapter(null);
        giftAdapter.setClickableViews(new String[]{"revice"});

        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (giftAdapter.getItem(position).isReceive()) {
                    showCopyDialog(position);
                }
            }
        });

        giftAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, View view, int position) {
                // Taps on revice: an unreceived gift goes to claimGift, while a received gift's
                // code is copied straight to the clipboard, with no dialog.
                if (!giftAdapter.getItem(position).isReceive()) {
                    claimGift(position);
                } else {
                    AppUtils.copyToClipboard(context, giftAdapter.getItem(position).getCode());
                    showToast("复制成功,请在游戏内兑换");

                }
            }
        });

        // 替换上面的列表点击监听，点击条目打开礼包详情
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new detail window is not kept; its constructor fills it from the tapped
                // row's item.
                new GiftDetailWindow(context, giftAdapter.getData().get(position));
            }
        });

        giftList.setAdapter(giftAdapter);

        loadGifts();

    }

    public final void showCopyDialog(final int position) {
        // The dialog shows the code of the item at position. The copy button reads position again
        // when tapped, so it uses whatever item sits there at that moment.
        new Dialog(context).setLayout("dialog_gift_receive").build().setText("code", giftAdapter.getItem(position).getCode()).setButton("copy", new Dialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                AppUtils.copyToClipboard(context, giftAdapter.getItem(position).getCode());
                showToast("复制成功");
                dialog.dismiss();
            }
        }).show();
    }

    public final void loadGifts() {
        // type snapshots the selected tab, so a reply arriving after a switch fails the equals
        // check.
        final String type = giftType;
        ApiClient.getInstance().getGifts(giftType, new ResultCallback<GiftListResult>() {
            @Override
            public void onSuccess(GiftListResult data) {
                // Only code 20000 for the type still selected fills the list. Otherwise it stays
                // as it was, empty after a tab switch.
                if (data.getCode() == 20000 && type.equals(giftType)) {
                    giftAdapter.setData(data.getData());
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络异常");
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "window_gift_view";
    }


    public final void claimGift(final int position) {
        // The item is captured before the request, so the callback updates that object even if the
        // list is replaced in the meantime.
        final GiftListResult.DataDTO gift = giftAdapter.getItem(position);
        ApiClient.getInstance().claimGift(gift.getId() + "", new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // The server's message is toasted for every reply, successful or not.
                showToast(result.getB());
                if (result.getZ() == 20000) {
                    // On success the claimed item is marked received and stores the code from
                    // getC(). The rows refresh, "1" goes to the host and, while a tab switch has
                    // not replaced the list, the copy dialog opens.
                    gift.setReceive(true);
                    gift.setCode(result.getC());
                    giftAdapter.notifyDataSetChanged();

                    message.sendmessage("1");

                    if (giftAdapter.getData() != null && giftAdapter.getData().contains(gift)) {
                        showCopyDialog(position);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure nothing is marked and no message is sent.
                showToast("网络异常");
            }
        });
    }

    public class GiftAdapter extends BaseListAdapter<GiftListResult.DataDTO> {
        public GiftAdapter(List<GiftListResult.DataDTO> datas) {
            super(datas, "item_gift");
        }

        @Override
        public void convert(ViewHolder helper, GiftListResult.DataDTO item) {
            helper.setText("name", item.getGift_name())
                .setText("content", item.getRemark());


            // Received gifts show their code; unreceived ones show the share still left.
            if(item.isReceive()){
                helper.setBackgroundName("revice", "item_gift_re2");
                helper.setText("code","礼包码:" + item.getCode());
            }else {
                helper.setBackgroundName("revice", "item_gift_re1");

                // 计算百分比并准备格式化
                double percent = item.getResidue() * 100.0 / item.getNumber();
                // 创建 DecimalFormat 实例并指定输出格式
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // 使用 DecimalFormat 实例来格式化 percent 变量
                String formattedPercent = decimalFormat.format(percent);

                // For example, residue 37 of number 200 gives 37*100.0/200 = 18.5, formatted
                // "18.50" and shown as "剩余:18.50%". With number 0, the double division gives
                // Infinity or NaN instead of throwing.
                String r = "剩余:" + formattedPercent + "%";


                helper.setText("code", r);
            }



                // The last row disables "over"; the size comes from the giftAdapter field, the
                // only GiftAdapter created here.
                if (helper.getPosition() == giftAdapter.getData().size() - 1) {
                    helper.setEnabled("over", false);
                } else {
                    helper.setEnabled("over", true);
                }

        }
    }
}
