/*
 * Shows the user's account panel: id, nickname, avatar, balance, coupon count, level progress,
 * rebate rates and unclaimed-item badges, all filled in by bindData from a home-data request. Data
 * is fetched in the constructor and again on each createView call, and the last successful
 * response is kept in homeData for later taps. A single onClick routes taps to sub-windows, pages
 * or a service dialog. Most sub-windows get callbacks that call loadData, so the panel refreshes
 * after them. A tap on the coupon area is passed up with "2" through the WindowMessage given to
 * the constructor.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnonor.sdk.domain.HomeDataResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.ui.Dialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;

public class UserCenterWindow extends BaseView implements View.OnClickListener {
    public TextView usernameText, signText, taskText, nicknameText, chargeRecordText, inviteText, messageText, rebateText1, rebateText2, couponText, pointsText, tagText, couponCountText;
    public ImageView avatarImage, level1Image, level2Image, serviceImage, switchUserImage, messageImage;
    public ProgressBar progressBar;
    public LinearLayout pointsLayout, couponLayout;
    /**
     * Stays null until the first response with code 20000. The taps that need it (copying the id,
     * level details, the service link) check for null first.
     */
    public HomeDataResult homeData;
    /**
     * This class only ever sends it "2", from the coupon area.
     */
    public WindowMessage messageCallback;


    public UserCenterWindow(Activity context, WindowMessage callback) {
        super(context);
        messageCallback=callback;
        usernameText = findViewByName("username");
        signText = findViewByName("tv_sign");
        taskText = findViewByName("tv_task");
        nicknameText = findViewByName("nickname");
        avatarImage = findViewByName("user_haed");
        level1Image = findViewByName("tv_level1");
        level2Image = findViewByName("tv_level2");
        serviceImage = findViewByName("iv_kefu");
        progressBar = findViewByName("progress");
        messageImage = findViewByName("message_user");
        couponText = findViewByName("coupon_number");
        pointsText = findViewByName("ptb_number");
        rebateText1 = findViewByName("tv_fanli1");
        rebateText2 = findViewByName("tv_fanli2");
        inviteText = findViewByName("tv_invite");
        tagText = findViewByName("tag_tv");
        pointsLayout = findViewByName("lin_ptb");
        couponLayout = findViewByName("lin_coupon");
        chargeRecordText = findViewByName("charge_record");
        switchUserImage = findViewByName("switch_user");
        couponCountText = findViewByName("tv_coupon");
        messageText = findViewByName("tv_message");

        // All of these share the onClick below, which tells them apart by view id. usernameText
        // has its own listener.
        taskText.setOnClickListener(this);
        signText.setOnClickListener(this);
        serviceImage.setOnClickListener(this);
        switchUserImage.setOnClickListener(this);
        chargeRecordText.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        pointsLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        messageImage.setOnClickListener(this);

        // Copies the numeric account id from the last loaded data, not the label text. Taps
        // before the first successful load do nothing.
        usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeData != null) {
                    AppUtils.copyToClipboard(context, homeData.getData().getId() + "");
                    showToast("已复制");
                }
            }
        });
        loadData();
    }

    @Override
    public String getLayoutName() {
        return "window_my_view";
    }


    @Override
    public View createView() {
        // Fetches again each time the view is created, so coming back to this panel shows fresh
        // values.
        super.createView();
        loadData();
        return view;
    }

    /**
     * Also stores result in homeData for later taps. result.getData() must not be null.
     */
    public final void bindData(HomeDataResult result) {
        homeData = result;
        usernameText.setText("账号：" + result.getData().getId());
        nicknameText.setText(result.getData().getNickname());
        // With no avatar URL, the image view keeps whatever it showed before.
        if (result.getData().getAvatar_image() != null && !result.getData().getAvatar_image().equals("")) {
            AppUtils.loadImage(result.getData().getAvatar_image(), avatarImage, 1);
        }

        couponText.setText(result.getData().getTicket_num() + "");
        pointsText.setText(result.getData().getBalance());
        // The bar's maximum is experience plus grade experience, truncated to int. For example,
        // experience 120 and grade experience 80 give a max of 200, progress 120 and the label
        // "120 / 200".
        int max = (int) (result.getData().getExperience() + result.getData().getGrade_experience());
        progressBar.setMax(max);
        progressBar.setProgress((int) result.getData().getExperience());
        tagText.setText((int) result.getData().getExperience() + " / " + max);
        rebateText1.setText("返" + result.getData().getProportion() + "%");
        rebateText2.setText("返" + result.getData().getGrade_proportion() + "%");


        // Level badges are drawables looked up by name, so grade 3 uses "vip_level3".
        level1Image.setImageDrawable(MResource.getDrawable(activity, "vip_level" + result.getData().getUser_grade_id()));
        level2Image.setImageDrawable(MResource.getDrawable(activity, "vip_level" + result.getData().getLast_grade_id()));

        // A badge is visible only for a count above zero, but its text is set either way.
        couponCountText.setVisibility(result.getData().getUnclaimed_ticket_num()>0?View.VISIBLE:View.GONE);
        messageText.setVisibility(result.getData().getUnclaimed_notice_num()>0?View.VISIBLE:View.GONE);
        couponCountText.setText(result.getData().getUnclaimed_ticket_num() + "");
        messageText.setText(result.getData().getUnclaimed_notice_num() + "");

    }

    /**
     * A code other than 20000 toasts the server message. A network error is only logged, and the
     * last bound data stays on screen.
     */
    public void loadData() {
        ApiClient.getInstance().getHomeData(new ResultCallback<HomeDataResult>() {
            @Override
            public void onSuccess(HomeDataResult result) {
                if (result.getCode() == 20000) {
                    bindData(result);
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

    @Override
    public void onClick(View view) {
        // The invite tap is handled on its own. Every other tap falls through the id checks below,
        // and a tap that matches none of them does nothing.
        if (view.getId() == inviteText.getId()) {
            new InviteWindow(activity);
        } else {
            // The message window's callback reloads the panel whatever string it sends. This check
            // stands apart from the chain below, which then finds no match for the message icon.
            if (view.getId()==messageImage.getId()){
                new MessageSumWindow(activity,new WindowMessage() {
                    @Override
                    public void sendmessage(String s) {
                        loadData();
                    }
                });
            }
            // LevelWindow reads homeData in its constructor, so before the first successful load
            // this tap is ignored.
            if (view.getId() == progressBar.getId()) {
                if (homeData != null) {
                    new LevelWindow(activity, homeData);
                }
            } else if (view.getId() == pointsLayout.getId()) {
                new ChargeWindow(activity, new WindowMessage() {
                    @Override
                    public void sendmessage(String s) {
                        // The charge window triggers a reload only when it sends "1".
                        if (s.equals("1")) {
                            loadData();
                        }
                    }
                }, "1");
            } else if (view.getId()==couponLayout.getId()){
                // HomeWindow's callback sets currentTab to "2" and replaces this panel with the
                // coupon view.
                messageCallback.sendmessage("2");
            } else {
                if (view.getId() == chargeRecordText.getId()) {
                    // The record window's callback reloads the panel on any message.
                    new RecordWindow(activity, new WindowMessage() {

                        @Override
                        public void sendmessage(String s) {
                            loadData();
                        }
                    }, "1");
                }
                if (view.getId() == switchUserImage.getId()) {
                    new TrumpetWindow(activity);
                }

                // Sign and task open pages by name through AppUtils. The service icon opens a
                // dialog built from the wx_jump_dialog layout.
                if (view.getId() == signText.getId()) {
                    AppUtils.openPage(activity, "sign");
                } else if (view.getId() == taskText.getId()) {
                    AppUtils.openPage(activity, "task");
                } else if (view.getId() == serviceImage.getId()) {
                    Dialog dialog=new Dialog(activity);
                    dialog.setLayout("wx_jump_dialog")
                            .build()
                            .setButton("close", new Dialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog1, View view) {
                                    dialog1.dismiss();
                                }
                            }).setButton("jump", new Dialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog2, View view) {
                                    // Finds the WebView by the "web" id inside the dialog's own
                                    // window, not in this panel's layout.
                                    WebView webView=dialog2.getWindow().getDecorView().getRootView().findViewById(MResource.getIdByName(activity,"id","web"));
                                    // The URL comes from the last loaded data; before the first
                                    // successful load there is none to open.
                                    if (homeData != null) {
                                        webView.loadUrl(homeData.getData().getUrl());
                                    }
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.getSettings().setLoadsImagesAutomatically(true);

                                    webView.getSettings().setAppCacheEnabled(false);
                                    webView.getSettings().setDomStorageEnabled(true);
                                    // Of the overrides below, only shouldOverrideUrlLoading
                                    // changes anything. The rest just call super, so they keep
                                    // WebViewClient's default behavior.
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
                                        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                                            super.onUnhandledKeyEvent(view, event);
                                        }

                                        @Override
                                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                            super.onReceivedError(view, errorCode, description, failingUrl);

                                        }
                                        @Override
                                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                            super.onReceivedSslError(view, handler, error);
                                        }
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            // A URL that starts with neither http: nor https: goes
                                            // to the system as an ACTION_VIEW intent with
                                            // FLAG_ACTIVITY_NEW_TASK. If an app starts, the dialog
                                            // closes. If no app can handle the scheme, a toast
                                            // asks the user to install one and the dialog stays
                                            // open.
                                            boolean isWeChatLink = false;
                                            // 非 http(s) 链接交给外部应用打开
                                            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                                                isWeChatLink = true;

                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    activity.startActivity(intent);
                                                    dialog2.dismiss();

                                                } catch (ActivityNotFoundException e) {
                                                    showToast("请先安装微信");
                                                }
                                            }

                                            // Returns true for any non-http(s) URL, even when no
                                            // app took it, so the WebView never loads such a
                                            // scheme itself. For http(s) it returns false and the
                                            // page loads in place.
                                            return isWeChatLink;
                                        }

                                        @Override
                                        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                                            return super.shouldOverrideKeyEvent(view, event);
                                        }
                                    });
                                }
                            }).show();
                }
            }
        }
    }


}
