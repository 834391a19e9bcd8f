package com.valnonor.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * A dialog built from a layout by name, with chained calls. It wraps an android.app.Dialog, whose
 * void create() leaves no room for a create that chains. setLayout and build work in either order;
 * setText, setButton and findViewByName need the layout set.
 */
public class Dialog {

    public interface DialogClickListener {
        void onClick(Dialog dialog, View view);
    }

    private final android.app.Dialog dialog;

    public Dialog(Context context) {
        dialog = new android.app.Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Dialog setLayout(String layoutName) {
        dialog.setContentView(MResource.getLayoutId(dialog.getContext(), layoutName));
        return this;
    }

    /**
     * Clears the window's own frame, so only the layout's background shows.
     */
    public Dialog build() {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public Dialog setText(String viewName, CharSequence text) {
        ((TextView) findViewByName(viewName)).setText(text);
        return this;
    }

    public Dialog setButton(String viewName, final DialogClickListener listener) {
        findViewByName(viewName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(Dialog.this, v);
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewByName(String name) {
        return (V) dialog.findViewById(MResource.getViewId(dialog.getContext(), name));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Window getWindow() {
        return dialog.getWindow();
    }
}
