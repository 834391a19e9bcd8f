/*
 * Keeps one draggable floating button as a process-wide singleton. initFloatWindow sets the window
 * parameters, inflates "valnonor_view_float", adds it hidden and wires the listeners, so show must
 * be called before anything appears. Dragging moves the button under the finger; on release it
 * snaps half off the nearest side edge and is clamped vertically. A long press shows a side panel
 * for two seconds, and tapping that panel destroys the float. A plain tap opens HomeWindow and
 * hides the float.
 */
package com.valnonor.sdk.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ScreenUtils;
import com.valnonor.sdk.util.UConstants;

public class FloatWindow {
    @SuppressLint("StaticFieldLeak")
    public static FloatWindow instance = null;
    public final Context context;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public View floatView;
    public int screenWidth;
    public int screenHeight;
    public boolean locked = false;
    /**
     * Recomputed from the raw touch X on every touch event, and read by the long-press handler to
     * pick a side.
     */
    public boolean leftSide = true;// The float is on the left side

    public FloatWindow(Context context) {
        this.context = context;
        initFloatWindow();
    }

    public static FloatWindow getInstance() {
        return instance;
    }

    public static FloatWindow getOrCreateInstance(Context context) {
        // A new instance is built only while none exists; otherwise the passed context is ignored
        // and the existing instance is returned.
        if (instance == null) {
            synchronized (FloatWindow.class) {
                instance = new FloatWindow(context);
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public final <V extends View> V findViewByName(String name) {
        // The name is resolved as an "id" resource.
        return (V) floatView.findViewById(MResource.getIdByName(context, "id", name));
    }

    public void hide() {
        // GONE hides the view but leaves it attached to the window manager, so show can restore
        // it.
        if (floatView != null) floatView.setVisibility(View.GONE);
    }

    public void show() {
        // Appears only while UConstants.SHOW_WINDOW is true; otherwise the call does nothing.
        if (floatView != null && UConstants.SHOW_WINDOW)
            floatView.setVisibility(View.VISIBLE);
    }

    public final void initFloatWindow() {
        Logger.msg("初始化悬浮窗");
        // The screen size is read once here, and every later snap and clamp uses these values.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edge, which the half-hidden
        // snap needs. FLAG_NOT_FOCUSABLE leaves key input with the app's own window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        // The start position is x 0, y 500 px, on the left edge to match leftSide's initial true.
        layoutParams.y = 500;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatView = inflater.inflate(MResource.getIdByName(context, "layout", "valnonor_view_float"), null);
        // The view is added hidden, so nothing appears until show is called.
        floatView.setVisibility(View.GONE);
        windowManager.addView(floatView, layoutParams);
        // touchListener is a field initializer, and those run before the constructor body, so it
        // is already set when setupListeners attaches it here.
        setupListeners();
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            // Example: with screenWidth 1080, a touch at raw X 500 counts as the left side and one
            // at 600 as the right.
            leftSide = event.getRawX() < screenWidth / 2;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Centers the button under the finger, using the measured size from
                    // setupListeners.
                    layoutParams.x = (int) event.getRawX() - view.getMeasuredWidth() / 2;
                    layoutParams.y = (int) event.getRawY() - view.getMeasuredHeight() / 2;
                    windowManager.updateViewLayout(floatView, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    UConstants.LEFT_WINDOW = leftSide;
                    if (leftSide) {
                        // Example with width 120 and screenWidth 1080: a left snap gives x −60,
                        // half off-screen; a right snap gives 1080 − 60 = 1020. If the right panel
                        // is showing, x moves a further 65dp left to leave room for it.
                        layoutParams.x = -view.getWidth() / 2;
                    } else {
                        if (findViewByName("goneview1").getVisibility() == View.VISIBLE) {
                            layoutParams.x = screenWidth - (ScreenUtils.dp2px(context, 65) + view.getWidth() / 2);
                        } else {
                            layoutParams.x = screenWidth - view.getWidth() / 2;
                        }
                    }

                    // Keeps y in the range 0 to screenHeight minus the button height, so the
                    // button stays fully visible vertically.
                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                    } else {
                        layoutParams.y = Math.min(screenHeight - view.getMeasuredHeight(), layoutParams.y);
                    }
                    windowManager.updateViewLayout(floatView, layoutParams);
                    break;
            }
            // Returning false leaves the events unconsumed, so the image view's click and
            // long-click listeners still fire.
            return false;
        }
    };


    @SuppressLint("ClickableViewAccessibility")
    public final void setupListeners() {
        ImageView imageView = findViewByName("iv_float");

        // An unspecified measure fills in getMeasuredWidth and getMeasuredHeight before the first
        // layout pass, and touchListener uses both.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        imageView.setOnTouchListener(touchListener);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Acts only when the float is not locked and neither panel is already showing. It
                // shows "goneview" on the left side or "goneview1" on the right.
                if (!locked && findViewByName("goneview1").getVisibility() != View.VISIBLE && findViewByName("goneview").getVisibility() != View.VISIBLE) {
                    findViewByName("goneview1").setVisibility(leftSide ? View.GONE : View.VISIBLE);
                    findViewByName("goneview").setVisibility(!leftSide ? View.GONE : View.VISIBLE);
                    if (leftSide) {

                        // On the left, the panel is hidden again 2000 ms later, unless the float
                        // was destroyed in the meantime.
                        findViewByName("goneview").postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getInstance() != null) {
                                    findViewByName("goneview").setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    } else {

                        findViewByName("goneview1").postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getInstance() != null) {
                                    findViewByName("goneview1").setVisibility(View.GONE);
                                    // Example with 65dp = 195 px, screenWidth 1080 and width 120:
                                    // the long press moved x to 1080 − (195 + 60) = 825, and this
                                    // restores it to 1020.
                                    layoutParams.x = layoutParams.x + ScreenUtils.dp2px(context, 65);
                                    windowManager.updateViewLayout(floatView, layoutParams);
                                }
                            }
                        }, 2000);
                    }

                    if (!leftSide) {

                        layoutParams.x = screenWidth - (ScreenUtils.dp2px(context, 65) + view.getWidth() / 2);
                        windowManager.updateViewLayout(floatView, layoutParams);

                    }
                }
                // Consuming the long press stops the plain click listener from also firing.
                return true;
            }
        });
        findViewByName("goneview").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either side panel removes the float and clears the singleton.
                destroy();
            }
        });

        findViewByName("goneview1").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Constructing a BaseWindow subclass adds and registers it by itself, so the new
                // instance needs no reference.
                new HomeWindow(context);
                hide();
            }
        });


    }

    public void destroy() {
        // Clearing floatView and instance means getOrCreateInstance will build a new float next
        // time.
        windowManager.removeView(floatView);
        floatView = null;
        instance = null;
    }
}
