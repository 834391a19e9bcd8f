package com.valnonor.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.util.TaskExecutor;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.BaseWindow;
import com.valnonor.sdk.window.FloatWindow;
import com.valnonor.sdk.window.HomeWindow;
import com.valnonor.stub.GameActivity;
import com.valnonor.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game example against a fresh platform server stand-in, as a game starts the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {
    protected PlatformServer server;
    protected GameActivity game;

    @Before
    public void startGame() {
        FloatWindow.instance = null;
        UConstants.windows.clear();
        server = PlatformServer.start(0);
        game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("server", server.url())).setup().get();
        settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the SDK's background work, and what it posts back, is done. */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000; i++) {
            main.idle();
            drainPool();
            if (main.isIdle()) return;
        }
        fail("background work did not end");
    }

    /**
     * Returns once every task handed to the pool so far has ended: a barrier task for each of its
     * threads, queued behind them, runs only when all the threads are free.
     */
    private static void drainPool() {
        TaskExecutor pool = TaskExecutor.getInstance();
        final CountDownLatch barrier = new CountDownLatch(pool.getMaximumPoolSize());
        for (int i = 0; i < pool.getMaximumPoolSize(); i++) {
            pool.execute(() -> {
                barrier.countDown();
                try {
                    barrier.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        try {
            if (!barrier.await(30, TimeUnit.SECONDS)) fail("background work did not end");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh server stand-in in place of the stopped one. */
    protected void restartServer() {
        server = PlatformServer.start(0);
        UConstants.URL_SERVER = server.url();
    }

    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected void tap(View view) {
        view.performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    protected <W extends BaseWindow> W top() {
        return (W) UConstants.windows.get(UConstants.windows.size() - 1);
    }

    protected List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    protected View floatView() {
        return FloatWindow.getInstance().floatView;
    }

    protected HomeWindow openHome() {
        tap(FloatWindow.getInstance().findViewByName("iv_float"));
        return top();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A fresh view of the list's row at position, bound as the list binds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static View child(View row, String name) {
        return row.findViewById(row.getResources().getIdentifier(name, "id", row.getContext().getPackageName()));
    }
}
