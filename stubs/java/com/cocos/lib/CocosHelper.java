/*
 * Stand-in for the Cocos engine's CocosHelper: the game thread is one plain thread of its own.
 */
package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocosHelper {

    /**
     * Tasks run on a daemon executor thread of its own, unlike Cocos, which queues them for the
     * engine's game thread.
     */
    private static final ExecutorService gameThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "GameThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnGameThread(Runnable runnable) {
        gameThread.execute(runnable);
    }
}
