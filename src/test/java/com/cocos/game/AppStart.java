package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dsll.ndyx.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, playing the host's part only: the device's user answers the
 * permission request. Run it with {@code mvn -q -B test -Dtest=AppStart -Ddeny=android.permission.CAMERA}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // The device's user answers the permission request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        List<String> denied = Arrays.asList(System.getProperty("deny", "").split(","));
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (denied.contains(asked[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app).grantPermissions(asked[i]);
            }
        }
        System.out.println("asked for: " + String.join(", ", asked));
        activity.onRequestPermissionsResult(AppActivity.PROMISSION_REQUEST, asked, results);
        shadowOf(activity.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
            System.out.println("dialog: " + message.getText());
        } else {
            System.out.println("all permissions granted");
        }
    }
}
