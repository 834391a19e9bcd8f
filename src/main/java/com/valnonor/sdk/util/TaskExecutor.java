package com.valnonor.sdk.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared pool that runs network and payment work off the main thread.
 */
public class TaskExecutor extends ThreadPoolExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private TaskExecutor() {
        super(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getInstance() {
        return instance;
    }
}
