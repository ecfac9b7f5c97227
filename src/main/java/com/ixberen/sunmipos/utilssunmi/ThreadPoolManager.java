/*
 * A lazily created singleton around a single-thread executor. Tasks passed to executeTask run one
 * at a time, in submission order, on the same worker thread.
 */
package com.ixberen.sunmipos.utilssunmi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程池，打印任务依次排队执行
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;
    private final ExecutorService service = Executors.newSingleThreadExecutor();

    private ThreadPoolManager() {
    }

    /**
     * Synchronized so that two first callers cannot create two separate pools.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable runnable) {
        service.execute(runnable);
    }
}
