/*
 * Installed before each test and removed after it, the rule swaps System.out for a stream that
 * records each line and still prints it. awaitGameThread lets a test wait for posted game-thread
 * work before it reads the lines.
 */
package com.cocos.game;

import com.cocos.lib.CocosHelper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.rules.ExternalResource;

/**
 * Keeps the lines printed to standard output during a test, where the engine stand-in prints each
 * script it is handed, with the thread that printed each.
 */
class PrintedLines extends ExternalResource {

    /**
     * Synchronized lists, because the game thread appends while the test thread reads.
     */
    final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        System.setOut(new PrintStream(original, true) {
            @Override
            public void println(String line) {
                lines.add(line);
                threads.add(Thread.currentThread());
                super.println(line);
            }
        });
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    /** Returns once the game thread has run every task posted before this call. */
    static void awaitGameThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued behind everything posted earlier, so its countdown means those
        // tasks have run.
        CocosHelper.runOnGameThread(done::countDown);
        done.await();
    }
}
