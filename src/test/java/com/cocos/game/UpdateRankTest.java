/*
 * Checks the leaderboard jobs against a fresh backend for each test, with LeanCloud set up by
 * building AppActivity. Each UpdateRank call's effect is read from the window scripts printed on
 * the game thread.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.leancloud.LCUser;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateRankTest {

    @Rule
    public final PrintedLines printed = new PrintedLines();
    private HttpServer backend;

    @Before
    public void start() throws Exception {
        backend = AppStart.startBackend();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stop() {
        backend.stop(0);
    }

    private List<String> scripts() throws InterruptedException {
        PrintedLines.awaitGameThread();
        // Other printed lines, such as the 提交失败 notice, are filtered out, so only scripts handed
        // to the game count.
        return printed.lines.stream().filter(line -> line.startsWith("window.")).collect(Collectors.toList());
    }

    @Test
    public void rankingHandsEachPlayerToTheGameHighestFirst() throws Exception {
        AppStart.signIn("Alice");
        UpdateRank.submitResult(80.0);
        AppStart.signIn("Bob");
        UpdateRank.submitResult(120.0);
        // Bob's 120.0 outranks Alice's 80.0, so Bob comes first with rank 0; each line carries
        // rank;nickname;score.
        UpdateRank.getRank("starRank");
        assertEquals(List.of("window.RankPop.addRank(\"0;Bob;120.0\")", "window.RankPop.addRank(\"1;Alice;80.0\")"),
                scripts());
    }

    @Test
    public void nobodySignedInSubmitsNothing() throws Exception {
        LCUser.logOut();
        UpdateRank.submitResult(50.0);
        // The notice is already printed when submitResult returns, so no wait is needed; with
        // nothing submitted, the ranking yields no scripts.
        assertTrue(printed.lines.contains("提交失败"));
        UpdateRank.getRank("starRank");
        assertEquals(List.of(), scripts());
    }
}
