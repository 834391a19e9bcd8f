/*
 * Shows a two-tab coupon panel in one ListView: tab "1" lists coupons to claim and tab "2" lists
 * the user's usable coupons, each fetched from ApiClient by tab value. loadCoupons runs when the
 * view is built, on a tab switch, after a successful claim and on each getRootView call. Its
 * callback attaches the adapter for the current tab and ignores replies for a tab left since the
 * request. Tapping a row's use_coupon button claims an unreceived coupon on tab "1", or opens that
 * coupon's page on tab "2". The back button sends "1" through the WindowMessage passed in.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.CouponResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.ui.dialog.CouponDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.ResultCallback;

import java.util.List;

public class CouponWindow extends BaseView {

    public RadioGroup radioGroup;

    public RadioButton firstRadio;

    public RadioButton secondRadio;

    public ListView couponList;


    public UsableCouponAdapter useAdapter;
    public ClaimCouponAdapter claimAdapter;
    // 当前标签："1" 或 "2"
    public String tabType = "1";
    public static CouponDialog sharedDialog;

    public WindowMessage message;


    public CouponWindow(Activity activity, WindowMessage message) {
        super(activity);

        this.message = message;
        // The back button closes nothing itself; it only sends "1" to the host through message.
        findViewByName("back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.sendmessage("1");
            }
        });

        radioGroup = findViewByName("RadG");
        firstRadio = findViewByName("rad1");
        secondRadio = findViewByName("rad2");
        couponList = findViewByName("list");

        tabType = "1";

        // 初始化可用适配器
        useAdapter = new UsableCouponAdapter(null);
        useAdapter.setClickableViews(new String[]{"use_coupon"});
        useAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, View view, int position) {
                // After a switch to tab "1", this adapter can stay attached until the new reply
                // arrives, and this check ignores taps on it meanwhile.
                if (tabType.equals("2")) {
                    AppUtils.openPage(activity, "expansion_ticket&id=" + useAdapter.getItem(position).getId() + "&tab=1");
                }
            }
        });


        // 初始化领取适配器
        claimAdapter = new ClaimCouponAdapter(null);
        claimAdapter.setClickableViews(new String[]{"use_coupon"});
        claimAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, View view, int position) {
                // Received coupons show "使用", but tapping them does nothing here; only unreceived
                // ones start a claim, found by row position.
                if (!claimAdapter.getData().get(position).isReceive()) {
                    claimCoupon(position);
                }
            }
        });


        // The claim list is attached first to match the initial tab "1"; loadCoupons later sets
        // the adapter again for whichever tab is current.
        couponList.setAdapter(claimAdapter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These are two separate ifs, so a checkedId that matches neither radio leaves
                // tabType unchanged but still reloads. RadioGroup passes -1 when the group is
                // cleared.
                if (checkedId == firstRadio.getId()) {
                    tabType = "1";
                }

                if(checkedId == secondRadio.getId()){
                    tabType = "2";
                }
                loadCoupons();
            }
        });

        // 初始加载数据
        loadCoupons();
    }

    /**
     * Sends the current tabType and the coupon id as a string. Only code 20000 counts as success.
     * Other codes and errors show a toast.
     */
    public final void claimCoupon(int position) {
        // 调用领取优惠券接口
        ApiClient.getInstance().claimCoupon(tabType, claimAdapter.getItem(position).getId() + "", new ResultCallback<AbcResult>() {
            @Override
            public void onSuccess(AbcResult result) {
                // 处理领取结果
                if (result.getCode() == 20000) {
                    // 领取成功，刷新数据
                    Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
                    // A successful claim reloads the whole current tab rather than marking the
                    // item received locally.
                    loadCoupons();
                } else {
                    Toast.makeText(context, "领取失败", Toast.LENGTH_SHORT).show();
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
        return "window_coupon_view";
    }

    @Override
    public View getRootView() {
        // super builds rootView; each call here also starts a fetch, in addition to the one
        // started by the constructor.
        super.getRootView();

        // 加载数据
        loadCoupons();

        return rootView;
    }

    public void loadCoupons() {
        // Only useAdapter gets null data up front; claimAdapter keeps its rows until a reply for
        // tab "1" replaces them.
        useAdapter.setData(null);
        // type snapshots the tab at request time. For example, a request goes out for "1", the
        // user switches to "2" before the reply, and since "1" is not "2" that reply is ignored.
        final String type = tabType;
        ApiClient.getInstance().getCoupons(tabType, new ResultCallback<CouponResult>() {
            @Override
            public void onSuccess(CouponResult result) {
                // 处理API返回结果
                if (result.getCode() == 20000 && type.equals(tabType)) {
                    // A response for a tab that is no longer current is dropped.
                    if (tabType.equals("2")) {
                        // 设置可用的优惠券列表
                        couponList.setAdapter(useAdapter);
                        useAdapter.setData(result.getData());
                    }else{
                        // 设置领取优惠券列表
                        couponList.setAdapter(claimAdapter);
                        claimAdapter.setData(result.getData());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure only toasts; the list keeps whatever adapter and rows it had.
                showToast("网络异常");
            }
        });
    }


    // 领取优惠券适配器
    public class ClaimCouponAdapter extends BaseListAdapter<CouponResult.DataDTO> {

        public ClaimCouponAdapter(List<CouponResult.DataDTO> datas) {
            super(datas, "item_window_coupon1");
        }

        @Override
        public void convert(ViewHolder helper, CouponResult.DataDTO item) {
            // For example, meet_price 100 with deduction_price 10 gives "满100元可用" and "满100减10",
            // while meet_price 0 shows "无门槛" in both fields.
            helper.setText("coupon_money", item.getDeduction_price() + "")
                    .setText("need_money1", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "元可用")
                    .setText("need_money", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "减" + item.getDeduction_price())
                    .setText("time", "有效期:" + item.getEnd_time())
                    .setText("game_name", item.getGame_name())
                    .getView("coupon_money").setSelected(true);

            // game_name was set to null just above; this replaces it with the any-game label.
            if (item.getGame_name() == null) {
                helper.setText("game_name", "任意游戏可用");
            }

            // Received coupons get bg_item_coupon3 and the label "使用", unreceived ones
            // bg_item_coupon4 and the label "领取". The button takes the tap in both; the item
            // listener claims only unreceived ones.
            if (item.isReceive()) {
                helper.setBackgroundName("container", "bg_item_coupon3");
                helper.setEnabled("use_coupon", true);
                helper.setText("use_coupon", "使用");
            } else {
                helper.setBackgroundName("container", "bg_item_coupon4");
                helper.setEnabled("use_coupon", true);
                helper.setText("use_coupon", "领取");
            }

            // The last row disables "over"; for example, with 5 items that is position 4. The size
            // comes from the outer claimAdapter field, the only ClaimCouponAdapter this class
            // creates.
            if (helper.getPosition() == claimAdapter.getData().size() - 1) {
                helper.setEnabled("over", false);
            } else {
                helper.setEnabled("over", true);
            }
        }
    }


    // 可用优惠券适配器
    public class UsableCouponAdapter extends BaseListAdapter<CouponResult.DataDTO> {

        public UsableCouponAdapter(List<CouponResult.DataDTO> datas) {
            super(datas, "item_window_coupon1");
        }

        @Override
        public void convert(ViewHolder helper, CouponResult.DataDTO item) {
            helper.setText("coupon_money", item.getDeduction_price() + "")
                    .setText("need_money1", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "元可用")
                    .setText("need_money", item.getMeet_price() == 0 ? "无门槛" : "满" + item.getMeet_price() + "减" + item.getDeduction_price())
                    .setText("time", "有效期:" + item.getEnd_time())
                    .setText("game_name", item.getGame_name())
                    .getView("coupon_money").setSelected(true);

            if (item.getGame_name() == null) {
                helper.setText("game_name", "任意游戏可用");
            }

            // Usable rows always get the received-style background, whatever their status.
            helper.setBackgroundName("container", "bg_item_coupon3");


            // The button is disabled and reads "膨胀" only when all three hold: inflation_amount 0,
            // status "0" and ticket_type "1". For example, status "1" gives an enabled "使用".
            if (item.getInflation_amount() == 0 && item.getStatus().equals("0") && item.getTicket_type().equals("1")) {
                helper.setEnabled("use_coupon", false);
                helper.setText("use_coupon", "膨胀");
            } else {
                helper.setEnabled("use_coupon", true);
                helper.setText("use_coupon", "使用");
            }

            // Same last-row rule as the claim list, sized from the useAdapter field.
            if (helper.getPosition() == useAdapter.getData().size() - 1) {
                helper.setEnabled("over", false);
            } else {
                helper.setEnabled("over", true);
            }
        }
    }

}
