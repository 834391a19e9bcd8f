/*
 * Builds the sliding panel windows. The constructor inflates the layout named by the subclass into
 * a FrameLayout wrapper, adds that wrapper as an attached-dialog window, sizes its first child,
 * wires the optional "iv_back" button, registers with UConstants, calls setupViews and plays the
 * enter slide. The panel slides in from the bottom in portrait and from the left in landscape, and
 * dismiss reverses the slide. The window is removed only when that exit animation ends. A tap that
 * reaches the wrapper, outside the content, calls UConstants.removeAllWindows.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ScreenUtils;
import com.valnonor.sdk.util.UConstants;

public abstract class BaseWindow {
    public View rootView;
    public Context context;
    public WindowManager windowManager;
    public boolean portrait;
    public WindowMessage messageCallback;
    public long lastClickTime = 0L;

    public BaseWindow(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns the new FrameLayout, not the layout itself. So
        // rootView is the wrapper, and the layout is its child 0, which addToWindow and both
        // animations cast and reach through getChildAt(0). getLayoutName runs here, inside the
        // super constructor, before any subclass field is set, so it must not depend on subclass
        // state.
        rootView = LayoutInflater.from(context).inflate(MResource.getLayoutId(context, getLayoutName()), new FrameLayout(context), true);
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UConstants.removeAllWindows();
            }
        });
        // Orientation must be known before addToWindow, because adjustLayoutParams reads it to
        // size the panel.
        portrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        addToWindow();
        // "iv_back" is optional: a layout without it gets no back wiring. The lookup runs twice,
        // once to test for it and once to use it.
        if (findViewByName("iv_back") != null)
            findViewByName("iv_back").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        UConstants.addWindow(this);

        // setupViews also runs before the subclass constructor body, so subclass fields are still
        // unset there; subclasses in this package look up their views after super returns.
        setupViews();
        showEnterAnimation();
    }

    /**
     * Same sequence as the other constructor, but the callback is stored before setupViews, so
     * dismiss can notify it.
     */
    public BaseWindow(Context context, WindowMessage messageCallback) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(MResource.getLayoutId(context, getLayoutName()), new FrameLayout(context), true);
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UConstants.removeAllWindows();
            }
        });
        portrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        addToWindow();
        this.messageCallback = messageCallback;

        if (findViewByName("iv_back") != null)
            findViewByName("iv_back").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        UConstants.addWindow(this);

        setupViews();
        showEnterAnimation();
    }

    public abstract String getLayoutName();

    public abstract void setupViews();

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    public final void addToWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The window wraps its content and is anchored at the top-left corner.
        // FLAG_NOT_TOUCH_MODAL lets touches outside its bounds reach the windows behind it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.START | Gravity.TOP;
        windowManager.addView(rootView, lp);

        // Example: in portrait the panel becomes full width and 430dp tall; in landscape it is
        // full height and 375dp wide. These are the same distances the slide animations use, so
        // the panel starts and ends fully off-screen.
        adjustLayoutParams((FrameLayout.LayoutParams) ((FrameLayout) rootView).getChildAt(0).getLayoutParams());

    }

    /**
     * Removes the window at once, with no animation and no UConstants bookkeeping. windowManager
     * is nulled, so call it at most once per window.
     */
    public void removeFromWindow() {
        windowManager.removeView(getRootView());
        windowManager = null;
    }

    public void dismiss() {
        // Clearing the wrapper listener stops outside taps during the 300 ms exit from calling
        // removeAllWindows on a window already leaving.
        getRootView().setOnClickListener(null);
        // The callback gets "1" at the start of the exit, not after removal; MessageSumWindow uses
        // it to reload its summary.
        if (messageCallback != null) messageCallback.sendmessage("1");
        Animation anim;
        if (portrait) {
            anim = new TranslateAnimation(0, 0, 0, ScreenUtils.dp2px(context, 430));
        } else {
            anim = new TranslateAnimation(0, -ScreenUtils.dp2px(context, 375), 0, 0);
        }
        anim.setDuration(300);
        anim.setFillEnabled(true);
        // Fill-after holds the panel at its off-screen end position until the window is removed,
        // so it does not flash back in.
        anim.setFillAfter(true);
        ((FrameLayout) rootView).getChildAt(0).startAnimation(anim);
        // startAnimation only schedules the animation, so this listener, set just after, is still
        // in place when the animation ends.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal and UConstants.removeWindow happen here, after the slide-out ends.
                windowManager.removeView(getRootView());
                windowManager = null;
                UConstants.removeWindow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts the enter animation
     */
    public void showEnterAnimation() {
        Animation anim;
        if (portrait) {
            // The panel moves from 430dp below (portrait) or 375dp to the left (landscape) back to
            // its rest position; these are the reverse of dismiss's offsets.
            anim = new TranslateAnimation(0, 0, ScreenUtils.dp2px(context, 430), 0);
        } else {
            anim = new TranslateAnimation(-ScreenUtils.dp2px(context, 375), 0, 0, 0);
        }
        anim.setDuration(300);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        ((FrameLayout) rootView).getChildAt(0).startAnimation(anim);
    }

    /**
     * Finds a view in the root view by its resource name.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewByName(String viewId) {
        // The name is turned into an id through MResource. The result is null if no view has that
        // id, and the unchecked cast fails at the caller's assignment if the type is wrong.
        return (V) rootView.findViewById(MResource.getViewId(getRootView().getContext(), viewId));
    }

    /**
     * Set the view click listener
     *
     * @param listener click listener
     * @param viewId   view names
     */
    public void setClickListeners(View.OnClickListener listener, String... viewId) {
        // Each name must resolve to an existing view, or setOnClickListener is called on null.
        for (String id : viewId) {
            findViewByName(id).setOnClickListener(listener);
        }
    }

    /**
     * Adjust the layout according to the screen orientation.
     */
    public final void adjustLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (portrait) {
            layoutParams.height = ScreenUtils.dp2px(context, 430);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ScreenUtils.dp2px(context, 375);
        }
    }

    public void showToast(CharSequence msg) {
        // Null or empty messages show no toast.
        if (!TextUtils.isEmpty(msg)) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setText(String viewName, String str) {
        ((TextView) findViewByName(viewName)).setText(str);
    }

    /**
     * Example: with the last accepted click at 10000 ms, a click at 10600 ms returns true and
     * lastClickTime stays 10000, so a click at 11050 ms is accepted. The interval is measured from
     * the last accepted click, and with the initial 0 the first click always passes.
     */
    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        Logger.msg("currentTime: " + currentTime + "\tlastClickTime: " + lastClickTime);
        if ((currentTime - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
