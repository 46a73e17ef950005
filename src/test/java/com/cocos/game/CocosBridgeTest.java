/*
 * Checks that CocosBridge.androidToCocos turns an object name, a method and optional data into one
 * window call that runs off the test thread, read back from the printed script.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class CocosBridgeTest {

    @Rule
    public final PrintedLines printed = new PrintedLines();

    @Test
    public void dataIsEscapedAndRunOnTheGameThread() throws Exception {
        CocosBridge.androidToCocos("RankPop", "addRank", "0;a\"b\\c\nd;1.0");
        PrintedLines.awaitGameThread();
        // Quote, backslash and newline in the data come out as \", \\ and \n inside one quoted
        // string argument.
        assertEquals(List.of("window.RankPop.addRank(\"0;a\\\"b\\\\c\\nd;1.0\")"), printed.lines);
        assertNotSame(Thread.currentThread(), printed.threads.get(0));
    }

    @Test
    public void withoutDataTheMethodIsCalledWithNoArguments() throws Exception {
        CocosBridge.androidToCocos("RankPop", "clear");
        PrintedLines.awaitGameThread();
        assertEquals(List.of("window.RankPop.clear()"), printed.lines);
        assertNotSame(Thread.currentThread(), printed.threads.get(0));
    }
}
