/*
 * Shows a four-row message summary loaded from ApiClient. Each row opens a MessageListWindow: rows
 * 1 to 4 map to types −1, 0, 1 and 2, with the row's name as title. Each list window gets a
 * callback that reloads the summary when it is dismissed, so the row views update after notices
 * are opened. Row taps do nothing until a summary has loaded.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnonor.sdk.domain.MessageSumResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ResultCallback;

public class MessageSumWindow extends BaseWindow implements View.OnClickListener {
    public RelativeLayout rowLayout1, rowLayout2, rowLayout3, rowLayout4;
    public ImageView tagIcon1, tagIcon2, tagIcon3, tagIcon4;
    public WindowMessage messageData;
    public MessageSumResult messageSum;

    public MessageSumWindow(Context context, WindowMessage messageData) {
        super(context, messageData);
        // An empty listener makes the content area consume taps, so they never reach the wrapper's
        // close-all listener.
        findViewByName("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        this.messageData = messageData;
        rowLayout1 = findViewByName("re_1");
        rowLayout2 = findViewByName("re_2");
        rowLayout3 = findViewByName("re_3");
        rowLayout4 = findViewByName("re_4");
        tagIcon1 = findViewByName("tag1");
        tagIcon2 = findViewByName("tag2");
        tagIcon3 = findViewByName("tag3");
        tagIcon4 = findViewByName("tag4");
        rowLayout1.setOnClickListener(this);
        rowLayout2.setOnClickListener(this);
        rowLayout3.setOnClickListener(this);
        rowLayout4.setOnClickListener(this);
        // Called after the row views are found, because the callback writes into them.
        loadMessageSum();
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_message_sum";
    }

    @Override
    public void setupViews() {

    }

    public void loadMessageSum() {
        ApiClient.getInstance().getMessageSum(new ResultCallback<MessageSumResult>() {
            @Override
            public void onSuccess(MessageSumResult result) {
                // Only code 20000 updates the views. The data must hold at least four entries:
                // entries 0 to 3 fill rows 1 to 4. Any other code leaves the views as they were,
                // with no toast.
                if (result != null && result.getCode() == 20000) {
                    messageSum = result;
                    // Each "view" marker is shown unless its entry's reading flag is 1, and is
                    // hidden when it is 1.
                    findViewByName("view1").setVisibility(result.getData().get(0).getReading() == 1 ? View.GONE : View.VISIBLE);
                    findViewByName("view2").setVisibility(result.getData().get(1).getReading() == 1 ? View.GONE : View.VISIBLE);
                    findViewByName("view3").setVisibility(result.getData().get(2).getReading() == 1 ? View.GONE : View.VISIBLE);
                    findViewByName("view4").setVisibility(result.getData().get(3).getReading() == 1 ? View.GONE : View.VISIBLE);
                    setText("time1", result.getData().get(0).getCreatetime());
                    setText("time2", result.getData().get(1).getCreatetime());
                    setText("time3", result.getData().get(2).getCreatetime());
                    setText("time4", result.getData().get(3).getCreatetime());
                    setText("content1", result.getData().get(0).getRemark());
                    setText("content2", result.getData().get(1).getRemark());
                    setText("content3", result.getData().get(2).getRemark());
                    setText("content4", result.getData().get(3).getRemark());
                    // Each row gets its entry's time, remark and name.
                    setText("text1", result.getData().get(0).getName());
                    setText("text2", result.getData().get(1).getName());
                    setText("text3", result.getData().get(2).getName());
                    setText("text4", result.getData().get(3).getName());
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络异常");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Summary not loaded yet (or loading failed)
        if (messageSum == null) {
            // Also covers a reload whose code was not 20000, since messageSum is only set on
            // success.
            return;
        }
        if (view.getId() == rowLayout1.getId()) {
            // Row 1 opens type −1, the only type whose rows open a web page when tapped.
            new MessageListWindow(messageSum.getData().get(0).getName(), -1, context, new WindowMessage() {
                @Override
                public void sendmessage(String str) {
                    // Runs when the list window starts its exit, so the rows reflect notices read
                    // in it.
                    loadMessageSum();
                }
            });
        }
        if (view.getId() == rowLayout2.getId()) {
            new MessageListWindow(messageSum.getData().get(1).getName(), 0, context, new WindowMessage() {
                @Override
                public void sendmessage(String str) {
                    loadMessageSum();
                }
            });
        }
        if (view.getId() == rowLayout3.getId()) {
            new MessageListWindow(messageSum.getData().get(2).getName(), 1, context, new WindowMessage() {
                @Override
                public void sendmessage(String str) {
                    loadMessageSum();
                }
            });
        }
        if (view.getId() == rowLayout4.getId()) {
            new MessageListWindow(messageSum.getData().get(3).getName(), 2, context, new WindowMessage() {
                @Override
                public void sendmessage(String str) {
                    loadMessageSum();
                }
            });
        }
    }
}
