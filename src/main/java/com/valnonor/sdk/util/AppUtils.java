package com.valnonor.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valnonor.sdk.window.WebWindow;

import java.io.InputStream;
import java.net.URL;

public class AppUtils {

    /**
     * Opens the platform page named by page in a WebWindow, for the signed-in user. page may carry
     * "&key=value" parts, e.g. "buy_detail&transform_id=3"; the part before them is the title.
     */
    public static void openPage(Context context, String page) {
        String url = UConstants.URL_SERVICE + "?page=" + page + "&user_id=" + UConstants.USERID;
        new WebWindow(context, page.split("&")[0], url, false);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Downloads the image off the main thread and sets it on the main looper. type tells avatars
     * (1) from trade pictures (2); both load the same way. An empty url or a failed download
     * leaves the view as it was.
     */
    public static void loadImage(final String url, final ImageView imageView, int type) {
        if (TextUtils.isEmpty(url)) return;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) return;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Logger.msg("loadImage " + url + ": " + e);
                }
            }
        });
    }
}
