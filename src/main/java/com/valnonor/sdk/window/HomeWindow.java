/*
 * Builds a tabbed home panel in which a RadioGroup decides which child view fills a single
 * FrameLayout, while the tv_gift and tv_notice badges show unclaimed counts fetched from the
 * server. setupViews creates the child windows once and reuses them. Each tab change clears the
 * frame and adds that child's createView result. The user center and coupon views share the reward
 * tab, and the currentTab string, written by their callbacks, decides which of the two the tab
 * shows. The notice and gift callbacks call loadHomeData, so the badges refresh after the user
 * acts in those views.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnonor.sdk.domain.HomeDataResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.ResultCallback;

public class HomeWindow extends BaseWindow {
    public RadioButton noticeTab, activityTab, rewardTab, supportTab;
    public RadioGroup radioGroup;
    public FrameLayout contentLayout;
    public NoticeWindow noticeWindow;
    public GiftWindow activityWindow;
    public CouponWindow rewardWindow;
    public DealWindow supportWindow;
    public UserCenterWindow myWindow;
    /**
     * Chooses the view behind the reward tab: "1" shows the user center and any other value shows
     * the coupon view. The two child callbacks store whatever string they receive here.
     */
    public String currentTab="1";

    public HomeWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_home";
    }

    @Override
    public void setupViews() {
        findViewByName("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("wsdk","123");
            }
        });
        radioGroup = findViewByName("radioG");
        contentLayout = findViewByName("content");

        noticeTab = findViewByName("rad1");
        activityTab = findViewByName("rad2");
        supportTab = findViewByName("rad3");
        rewardTab = findViewByName("rad4");

        // This callback reads rewardWindow, which is only assigned below. That works because the
        // callback runs on a later user tap, after setupViews has finished. UserCenterWindow sends
        // "2" from its coupon area, so currentTab becomes "2" and the frame switches to the coupon
        // view.
        myWindow=new UserCenterWindow((Activity) context,new WindowMessage() {
            @Override
            public void sendmessage(String s) {
                currentTab=s;
                contentLayout.removeAllViews();
                contentLayout.addView(rewardWindow.createView());
            }
        });
        // Swaps the frame back to the user center and reloads its data, so counts changed in the
        // coupon view show up there.
        rewardWindow = new CouponWindow((Activity) context, new WindowMessage() {
            @Override
            public void sendmessage(String s) {
                currentTab=s;
                contentLayout.removeAllViews();
                contentLayout.addView(myWindow.createView());
                myWindow.loadData();
            }
        });
        // The notice and gift callbacks both ignore the string and only refresh the home badges.
        noticeWindow = new NoticeWindow((Activity) context, new WindowMessage() {
            @Override
            public void sendmessage(String s) {
                loadHomeData();
            }
        });
        activityWindow = new GiftWindow((Activity) context, new WindowMessage() {
            @Override
            public void sendmessage(String s) {
                loadHomeData();
            }
        });
        supportWindow = new DealWindow((Activity) context);

        // 加载默认内容
        contentLayout.addView(noticeWindow.createView());

        // Every branch empties the frame before adding, so one child view is shown at a time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == noticeTab.getId()) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(noticeWindow.createView());
                }
                if (checkedId == activityTab.getId()) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(activityWindow.createView());
                }
                if (checkedId == rewardTab.getId()) {
                    contentLayout.removeAllViews();
                    // After a coupon-area tap has set currentTab to "2", choosing this tab shows
                    // the coupon view and calls its setupViews again once the view exists.
                    if (currentTab.equals("1")){
                        contentLayout.addView(myWindow.createView());
                    }else {
                        contentLayout.addView(rewardWindow.createView());
                        rewardWindow.setupViews();
                    }
                }
                if (checkedId == supportTab.getId()) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(supportWindow.createView());
                }
            }
        });

        // Fetches the badge counts once at setup. Later refreshes come from the notice and gift
        // callbacks.
        loadHomeData();
    }

    /**
     * A badge shows only for a count above zero: 3 unclaimed gifts shows tv_gift with "3", while 0
     * hides it. A code other than 20000 toasts the server message and leaves the badges unchanged.
     * A network error is only logged.
     */
    public final void loadHomeData() {
        ApiClient.getInstance().getHomeData(new ResultCallback<HomeDataResult>() {
            @Override
            public void onSuccess(HomeDataResult result) {
                if (result.getCode() == 20000) {
                    TextView gift=findViewByName("tv_gift");
                    TextView notice=findViewByName("tv_notice");
                    gift.setVisibility(result.getData().getUnclaimed_gift_num()>0?View.VISIBLE:View.GONE);
                    notice.setVisibility(result.getData().getUnclaimed_activity_num()>0?View.VISIBLE:View.GONE);
                    notice.setText(result.getData().getUnclaimed_activity_num()+"");
                    gift.setText(result.getData().getUnclaimed_gift_num()+"");
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.msg(e.getMessage());
            }
        });
    }
}
