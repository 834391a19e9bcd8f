package com.valnonor.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds resources by name, so the SDK works from whatever package the game merges it into.
 */
public class MResource {

    /**
     * Returns 0 when nothing of that type has that name.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getIdByName(context, "drawable", name), context.getTheme());
    }
}
