package com.galtavex.dealer.utils;

/**
 * 与 TaskExecutor 相同的后台线程池（共用同一个池）。
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }
}
