package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valnonor.sdk.util.MResource;

/**
 * Content panel that the home panel swaps into its content area. Not a View: the constructor
 * inflates the layout named by getLayoutName at once, without a parent, so a subclass can look its
 * views up right after super. view and rootView both hold that layout's top view.
 */
public abstract class BaseView {
    public Activity activity;
    public Context context;
    public View view;
    public View rootView;

    public BaseView(Activity activity) {
        this.activity = activity;
        this.context = activity;
        view = LayoutInflater.from(activity).inflate(MResource.getLayoutId(activity, getLayoutName()), null);
        rootView = view;
    }

    /**
     * Runs in the constructor, before subclass fields are set, so it must not use them.
     */
    public abstract String getLayoutName();

    /**
     * Hook that the host may run again each time it shows the panel.
     */
    public void setupViews() {
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns the root through getRootView, taken out of any earlier parent so the host can add it
     * again.
     */
    public View createView() {
        View root = getRootView();
        if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
        return root;
    }

    /**
     * Returns null when no view has that name.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewByName(String name) {
        return (V) view.findViewById(MResource.getViewId(context, name));
    }

    /**
     * Null or empty messages show nothing.
     */
    public void showToast(CharSequence msg) {
        if (!TextUtils.isEmpty(msg)) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
