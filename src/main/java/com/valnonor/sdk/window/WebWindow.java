/*
 * Shows a page in a WebView with a title and a back button, and sends links with special schemes
 * out of the page. The constructor stores title, url and withReferer and then calls loadPage,
 * which needs webView to have been set by setupWebView. The WebViewClient copies wancopy text to
 * the clipboard and passes weixin, tel:, mqq: and mqqapi: links to other apps through intents.
 * Only http and https links are loaded in the WebView itself.
 */
package com.valnonor.sdk.window;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebWindow extends BaseWindow {

    public WebView webView;
    public String url;
    public String title;
    public boolean withReferer;

    public WebWindow(Context context, String title, String url, boolean withReferer) {
        super(context);
        this.title = title;
        this.url = url;
        this.withReferer = withReferer;
        loadPage();
    }

    /**
     * URLDecoder turns percent escapes into characters and "+" into a space. A malformed escape,
     * such as a lone "%", leaves the text undecoded.
     */
    public String decodeUrl(String url) {
        // Returns "" if the first step fails and the undecoded text if decoding fails. On Android
        // the default charset is UTF-8, so the first step leaves the text unchanged.
        String result = "";
        try {
            result = new String(url.getBytes(), "UTF-8");
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
        }
        return result;
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_web";
    }

    @Override
    public void setupViews() {
        findViewByName("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setupWebView();
    }

    public final void setupWebView() {
        webView = findViewByName("wv");
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript and DOM storage are turned on, since the loaded payment and service pages may
        // need them.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        // This client is set last, so it is the one the WebView uses.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.msg("url: " + url);
                boolean handled = false;
                if (url.startsWith("wancopy://?")) {
                    String str = decodeUrl(url);
                    //向剪贴板注入内容
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); // 剪贴板服务
                    ClipData clipData = ClipData.newPlainText("simple text", str.substring(11, str.length())); // 新建一个剪贴项对象
                    Toast.makeText(context, str.substring(11, str.length()) + "", Toast.LENGTH_SHORT).show();
                    clip.setPrimaryClip(clipData); // 把剪贴项放到剪贴板中
                    return true;
                }
                // After the intent starts, or fails because no app handles it, the window closes.
                // The URL then also falls into the non-http block below, which marks it as
                // handled.
                if (url.startsWith("weixin")) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dismiss();
                    } catch (ActivityNotFoundException e) {
                        showToast("请先安装微信");
                        dismiss();
                    }
                }
                if (!url.startsWith("http:") && !url.startsWith("https:")) {

                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    if (url.startsWith("tel:")) {
                        Intent intent = null;
                        try {
                            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // mqqapi: does not start with mqq:, so each of these two checks matches only
                    // its own scheme.
                    if (url.startsWith("mqq:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));// 系统默认的action，用来打开默认的qq
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (url.startsWith("mqqapi:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));// 系统默认的action，用来打开默认的qq
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // non-http schemes are never loaded by the WebView itself
                    handled = true;
                }
                // Returns false for http and https, which lets the WebView load them itself.
                return handled;
            }

        });

    }

    public final void loadPage() {
        TextView textView = findViewByName("tv_title");
        textView.setText(title);
        // Pages under UConstants.URL_SERVICE also show the tv_cancellation view.
        if (url.startsWith(UConstants.URL_SERVICE))
            findViewByName("tv_cancellation").setVisibility(View.VISIBLE);
        Map<String,String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer","http://platform.example");
        // The Referer header is sent only when withReferer is true; ChargeWindow passes true for
        // its payment page.
        if (withReferer) {
            webView.loadUrl(url,extraHeaders);
        }else
        webView.loadUrl(url);
        Logger.msg(url);
    }
}
