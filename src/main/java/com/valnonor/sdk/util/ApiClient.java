/*
 * Each public method names one endpoint and hands its arguments to post, which queues the work on
 * TaskExecutor. request then builds the form body, sends it with HttpURLConnection and reads the
 * answer as text, and Gson turns that text into the method's result class. The server address and
 * account are read from UConstants when the request is sent, not when the method is called, so the
 * values set by ValnonorSDKManager.init, or cleared by logout, are what reach the server.
 */
package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.ChargeRecordReuslt;
import com.valnonor.sdk.domain.CouponResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.GiftListResult;
import com.valnonor.sdk.domain.HomeDataResult;
import com.valnonor.sdk.domain.MessageSumResult;
import com.valnonor.sdk.domain.NoticeListResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.TrumpetListResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The platform server's API. Each call is a form POST to URL_SERVER/api/name carrying the
 * signed-in account (UConstants) and the call's arguments. It runs on TaskExecutor, and the parsed
 * answer, or the failure, reaches the callback on the main looper.
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread TaskExecutor
     * uses.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return instance;
    }

    public void getHomeData(ResultCallback<HomeDataResult> callback) {
        post("home", HomeDataResult.class, callback);
    }

    /**
     * type "1" lists the coupons to claim, "2" the user's usable coupons.
     */
    public void getCoupons(String type, ResultCallback<CouponResult> callback) {
        post("coupons", CouponResult.class, callback, "type", type);
    }

    public void claimCoupon(String type, String id, ResultCallback<AbcResult> callback) {
        post("coupon_claim", AbcResult.class, callback, "type", type, "id", id);
    }

    /**
     * The notices of the home panel.
     */
    public void getNoticeList(ResultCallback<NoticeListResult> callback) {
        post("notices", NoticeListResult.class, callback);
    }

    /**
     * One page of the messages of one category (-1, 0, 1 or 2).
     */
    public void getNoticeList(int type, int page, ResultCallback<NoticeListResult> callback) {
        // Ints go as decimal text: type -1 and page 2 add type=-1&page=2 to the body.
        post("messages", NoticeListResult.class, callback, "type", type + "", "page", page + "");
    }

    /**
     * Marks a notice or a message read.
     */
    public void readNotice(int id, ResultCallback<AbcResult> callback) {
        post("notice_read", AbcResult.class, callback, "id", id + "");
    }

    public void getGifts(String type, ResultCallback<GiftListResult> callback) {
        post("gifts", GiftListResult.class, callback, "type", type);
    }

    /**
     * On success getC() is the gift's code.
     */
    public void claimGift(String id, ResultCallback<Result> callback) {
        post("gift_claim", Result.class, callback, "id", id);
    }

    /**
     * sort 0 is newest first, 1 price high to low, 2 price low to high. Pages start at 1.
     */
    public void getDeals(String name, int sort, int page, ResultCallback<DealResult> callback) {
        // A null name is sent as an empty value, name=, rather than failing.
        post("deals", DealResult.class, callback, "name", name, "sort", sort + "", "page", page + "");
    }

    /**
     * payType "0" is WeChat, whose getC() is the pay page's address, "1" Alipay, whose getC() is
     * the order string for PayTask.
     */
    public void requestCharge(String amount, String payType, ResultCallback<Result> callback) {
        post("charge", Result.class, callback, "amount", amount, "pay_type", payType);
    }

    /**
     * source "1" lists charges, "0" spending.
     */
    public void getChargeRecords(String page, String source, ResultCallback<ChargeRecordReuslt> callback) {
        post("charge_records", ChargeRecordReuslt.class, callback, "page", page, "source", source);
    }

    public void getTrumpetList(ResultCallback<TrumpetListResult> callback) {
        post("trumpets", TrumpetListResult.class, callback);
    }

    public void addTrumpet(String name, ResultCallback<Result> callback) {
        post("trumpet_add", Result.class, callback, "name", name);
    }

    public void renameTrumpet(String id, String name, ResultCallback<Result> callback) {
        post("trumpet_rename", Result.class, callback, "id", id, "name", name);
    }

    public void getMessageSum(ResultCallback<MessageSumResult> callback) {
        post("message_sum", MessageSumResult.class, callback);
    }

    /**
     * params alternate names and values.
     */
    private <T> void post(final String name, final Class<T> type, final ResultCallback<T> callback, final String... params) {
        // post returns at once; the callback runs later, exactly once, with either the result or
        // the error.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gson returns null for an empty body and throws on malformed JSON; unknown
                    // keys are skipped and fields it does not find keep their defaults.
                    final T result = gson.fromJson(request(name, params), type);
                    // Turns an empty answer into an error, so onSuccess never receives null.
                    if (result == null) throw new IOException("empty answer from " + name);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure lands here: a malformed URL, a timeout, a non-200 status, a
                    // parse error or an odd-length params list, each passed to onError on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    private String request(String name, String... params) throws IOException {
        // The account pair always comes first. With USERID "42", USERNAME "a b" and params type,
        // 1, the body is user_id=42&username=a+b&type=1.
        StringBuilder body = new StringBuilder("user_id=" + encode(UConstants.USERID) + "&username=" + encode(UConstants.USERNAME));
        // Steps by two over name/value pairs. Only values are encoded, so names must already be
        // form-safe; an odd count makes params[i + 1] throw, which post reports as an error.
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        // Opening does not connect yet; a malformed URL_SERVER throws here as an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(UConstants.URL_SERVER + "/api/" + name).openConnection();
        try {
            // Ten seconds each to connect and to wait for data; running out throws and ends in
            // onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Allowing output turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream ends the body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; any other code, other 2xx codes included, becomes an
            // error before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + name);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until the end of the stream, 4096 bytes at a time.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                // Decodes as UTF-8 whatever charset the server names.
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // Form encoding: spaces become +, other unsafe bytes become %XX in UTF-8, and null becomes
        // an empty value rather than the text null.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
