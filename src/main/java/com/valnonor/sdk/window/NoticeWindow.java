/*
 * Shows a notice list fetched from the server. Tapping an item opens its URL in an embedded
 * WebView inside a scroll container, with a back button over it. The tap also reports the notice
 * as read: the row's read marker updates at once, and a successful report sends "1" to the
 * WindowMessage callback so the host can refresh its counts. The back button only hides the detail
 * layer and leaves the list as it was.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.NoticeListResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ResultCallback;

import java.util.List;

public class NoticeWindow extends BaseView implements View.OnClickListener {
    public ListView listView;
    public NoticeAdapter adapter;
    public WindowMessage callback;
    public WebView detailWebView;
    public ImageView backButton;
    public ScrollView detailScroll;

    public NoticeWindow(Activity context, WindowMessage callback) {
        super(context);
        this.callback = callback;
        listView = findViewByName("list");
        backButton = findViewByName("back");
        detailScroll = findViewByName("scroll");

        detailWebView = findViewByName("webview");
        // Every link followed inside the page loads in this same WebView.
        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // 配置 WebView 基本设置
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 返回按钮关闭详情页
        backButton.setOnClickListener(this);

        // The adapter is set only when this request succeeds, so item clicks, which read adapter,
        // can only happen after that.
        loadNotices();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                backButton.setVisibility(View.VISIBLE);
                detailScroll.setVisibility(View.VISIBLE);
                // Blanking first clears the previous notice. The real URL loads 200 ms later on
                // the main thread, and getItem(position) is read at that moment.
                detailWebView.loadUrl("about:blank"); // 清除页面
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        detailWebView.loadUrl(adapter.getItem(position).getUrl());

                    }
                }, 200);
                // The server report and the local flag are independent: the row shows as read at
                // once even if the request fails, and notifyDataSetChanged runs only when the flag
                // actually changes.
                markAsRead(adapter.getItem(position).getId());
                if (adapter.getData().get(position).getReading() != 1) {
                    adapter.getData().get(position).setReading(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    public String getLayoutName() {
        return "window_notice_view";
    }

    /**
     * The adapter exists only after a 20000 response. On any other code the list stays empty; a
     * failure also shows a toast.
     */
    public final void loadNotices() {
        ApiClient.getInstance().getNoticeList(new ResultCallback<NoticeListResult>() {
            @Override
            public void onSuccess(NoticeListResult result) {
                if (result.getCode() == 20000) {
                    adapter = new NoticeAdapter(result.getData());
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络异常");
            }
        });
    }

    /**
     * Errors are ignored. The host callback fires only on code 20000.
     */
    public final void markAsRead(int id) {
        ApiClient.getInstance().readNotice(id, new ResultCallback<AbcResult>() {
            @Override
            public void onSuccess(AbcResult result) {
                if (result.getCode() == 20000) {
                    callback.sendmessage("1");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The WebView keeps its page while hidden. The next item tap replaces it, starting with
        // about:blank.
        if (view.getId() == backButton.getId()) {
            detailScroll.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    public class NoticeAdapter extends BaseListAdapter<NoticeListResult.DataDTO> {
        public NoticeAdapter(List<NoticeListResult.DataDTO> data) {
            super(data, "item_window_notice");
        }

        @Override
        public void convert(ViewHolder viewHolder, NoticeListResult.DataDTO item) {
            viewHolder.setText("title", item.getTitle())
                    .setText("time", item.getCreatetime());

            // tv_tag shows the type label for types "0" to "3". Any other type leaves the text
            // unchanged.
            viewHolder.setVisible("tv_tag", true);
            // getArticle_type() must not be null, because a switch on a String throws
            // NullPointerException on null.
            switch (item.getArticle_type()) {
                case "1":
                    viewHolder.setText("tv_tag", "活动");
                    break;
                case "2":
                    viewHolder.setText("tv_tag", "公告");
                    break;
                case "3":
                    viewHolder.setText("tv_tag", "攻略");
                    break;
                case "0":
                    viewHolder.setText("tv_tag", "转游");
                    break;
            }
            viewHolder.setVisible("tag1", true); // 默认显示标签
            // The read marker shows only when reading is 1, which is the value the item click
            // writes.
            viewHolder.setVisible("read", item.getReading() == 1);
        }
    }
}
