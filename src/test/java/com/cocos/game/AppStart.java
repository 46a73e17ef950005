/*
 * Runs the start end to end and prints what each step leads to, in a fixed order: backend up,
 * activity built, permissions answered, player signed in, score submitted, ranking read. Its
 * static helpers serve the other tests too: answer and shownMessage for the permission dialog,
 * startBackend and signIn for the leaderboard.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.leancloud.LCUser;
import cn.leancloud.backend.LeanCloudServer;

import com.dsll.ndyx.R;
import com.sun.net.httpserver.HttpServer;
import com.tapsdk.bootstrap.account.TDSUser;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, playing the host's part only: the device's user answers the
 * permission request, the TapTap sign-in signs a player in, and the game's script asks for a score
 * to be submitted and the ranking to be read. Run it with
 * {@code mvn -q -B test -Dtest=AppStart -Ddeny=android.permission.CAMERA -Dnickname=Alice -Dscore=120}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer backend = startBackend();
        // The backend is started first because building the activity initializes LeanCloud against
        // the server URL it listens on.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // The device's user answers the permission request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("asked for: " + String.join(", ", asked));
        // A comma-separated list such as
        // android.permission.CAMERA,android.permission.READ_PHONE_STATE denies both; names that
        // were not asked for have no effect.
        answer(activity, System.getProperty("deny", "").split(","));
        String message = shownMessage();
        System.out.println(message != null ? "dialog: " + message : "all permissions granted");

        // The TapTap sign-in signs the player in.
        signIn(System.getProperty("nickname", "player"));

        // The game's script submits the score and reads the ranking.
        UpdateRank.submitResult(Double.valueOf(System.getProperty("score", "100")));
        UpdateRank.getRank("starRank");
        // Waits until the game thread has run what was posted to it so far, so the ranking scripts
        // are printed before the backend stops.
        PrintedLines.awaitGameThread();
        backend.stop(0);
    }

    /** The device's user answers the activity's last permission request, denying the given permissions. */
    static void answer(AppActivity activity, String... denied) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Results start as 0, which is PERMISSION_GRANTED, and only denied names are overwritten;
        // granted ones are also granted on the shadow application so later checks see them, while
        // denied ones keep whatever state they had.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (Arrays.asList(denied).contains(asked[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
            }
        }
        activity.onRequestPermissionsResult(AppActivity.PROMISSION_REQUEST, asked, results);
        // Runs the main looper's pending work so a dialog the answer leads to is on screen before
        // shownMessage reads it.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** The message of the dialog on screen, or null when none shows. */
    static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so after the settings button is pressed this gives
        // null until a new dialog shows.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString() : null;
    }

    /** Starts the backend stand-in on the port of the server URL setting. */
    static HttpServer startBackend() throws IOException {
        String url = RuntimeEnvironment.getApplication().getString(R.string.leancloud_server_url);
        // The URL must name its port: URI.getPort gives -1 otherwise, which InetSocketAddress
        // rejects.
        return LeanCloudServer.start(URI.create(url).getPort());
    }

    /** Signs a player in as the TapTap sign-in would. */
    static void signIn(String nickname) {
        TDSUser user = new TDSUser();
        // A fresh random name and password on each call, so every call signs up a new player.
        user.setUsername("player-" + UUID.randomUUID());
        user.setPassword(UUID.randomUUID().toString());
        user.put("nickname", nickname);
        user.signUp();
        // signUp waits for the backend's answer; the user then becomes the SDK's current user,
        // saved, which TDSUser.currentUser returns.
        LCUser.changeCurrentUser(user, true);
    }
}
