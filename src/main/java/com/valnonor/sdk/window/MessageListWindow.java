/*
 * Shows one type of notices, fetched from ApiClient for page 1, in a list inside a BaseWindow
 * panel. The type decides each row's title field and icon. Only type −1 rows respond to taps: they
 * open the notice URL in an embedded WebView overlay and report the notice as read. The back
 * button first closes that overlay and, on a second press, dismisses the window, which notifies
 * the WindowMessage passed in.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.NoticeListResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ResultCallback;

import java.util.List;

@SuppressWarnings("rawtypes")
public class MessageListWindow extends BaseWindow implements View.OnClickListener {

    public int page = 1;

    public ListView listView;
    public NoticeAdapter adapter;
    public WebView webView;
    public int messageType;
    public ImageView backButton;
    public WindowMessage messageData;
    public LinearLayout contentLayout;

    public MessageListWindow(String title, int type, Context context, WindowMessage messageData) {
        super(context, messageData);
        // An empty listener makes the content area clickable, so it consumes taps. Those taps then
        // never fall through to the wrapper, whose listener closes all windows.
        findViewByName("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        messageType = type;
        this.messageData = messageData;
        setText("title", title);
        listView = findViewByName("list");
        // The adapter starts with no data; loadNotices fills it when the request succeeds.
        adapter = new NoticeAdapter(null);
        listView.setAdapter(adapter);
        backButton = findViewByName("iv_back");
        contentLayout = findViewByName("scroll");
        webView = findViewByName("webview");

        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the view's width. JavaScript and DOM
        // storage are on, cache is off, and the default font size is 50.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultFontSize(50);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        backButton.setOnClickListener(this);
        // Called only after messageType and adapter are set, because the request uses the type and
        // the callback fills the adapter.
        loadNotices();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Taps on rows of other types do nothing.
                if (messageType == -1) {
                    backButton.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The page is first cleared to a blank one, then the item URL loads 200 ms
                    // later on the main thread. Backslashes are stripped first, so a\/b becomes
                    // a/b.
                    webView.loadUrl("about:blank");
                    final String url = adapter.getItem(position).getUrl().replace("\\", "");
                    Log.e("wsdk", url);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    }, 200);
                    // The read report's result is ignored, and the list is not reloaded here. A
                    // parent that passed a callback refreshes when this window is dismissed.
                    ApiClient.getInstance().readNotice(adapter.getItem(position).getId(), new ResultCallback<AbcResult>() {
                        @Override
                        public void onSuccess(AbcResult result) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }

            }
        });
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_message_class";
    }

    @Override
    public void setupViews() {

    }

    public final void loadNotices() {
        // Always requests the page held in page, which starts at 1 and is never changed.
        ApiClient.getInstance().getNoticeList(messageType, page, new ResultCallback<NoticeListResult>() {
            @Override
            public void onSuccess(NoticeListResult result) {
                // Only code 20000 replaces the data. Errors leave the list as it was, with a toast.
                if (result.getCode() == 20000) adapter.setData(result.getData());
            }

            @Override
            public void onError(Exception e) {
                showToast("网络异常");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The order matters. With the overlay open, only the second test matches and the overlay
        // closes; with it closed, the window is dismissed. If the two tests were swapped, one
        // press would close the overlay and dismiss the window together.
        if (view.getId() == backButton.getId() && contentLayout.getVisibility() == View.GONE) {
            dismiss();
        }
        if (view.getId() == backButton.getId())
            contentLayout.setVisibility(View.GONE);

    }

    public class NoticeAdapter extends BaseListAdapter<NoticeListResult.DataDTO> {

        public NoticeAdapter(List<NoticeListResult.DataDTO> data) {
            super(data, "item_window_notice");
        }

        @Override
        public void convert(ViewHolder viewHolder, NoticeListResult.DataDTO data) {
            // Type −1 rows show the notice title; other types show the remark. Every row shows the
            // creation time.
            if (messageType == -1) {
                viewHolder.setText("title", data.getTitle())
                        .setText("time", data.getCreatetime());
            } else {
                viewHolder.setText("title", data.getRemark())
                        .setText("time", data.getCreatetime());
            }
            // Each known type gets its own icon; any other value leaves the icon as the layout has
            // it.
            switch (messageType) {
                case 0:
                    viewHolder.setImage("tag1", "icon_server");
                    break;
                case 1:
                    viewHolder.setImage("tag1", "icon_deal");
                    break;
                case 2:
                    viewHolder.setImage("tag1", "icon_user11");
                    break;
                case -1:
                    viewHolder.setImage("tag1", "icon_message1");
                    break;
            }
            // "tag" is hidden for type −1, and "read" is shown only when reading equals 1.
            viewHolder.setVisible("tag", messageType != -1);
            viewHolder.setVisible("read", data.getReading() == 1);
        }
    }

}
