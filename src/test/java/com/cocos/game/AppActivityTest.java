/*
 * Drives AppActivity under Robolectric and pins down the permission flow it inherits: which
 * permissions go into a request, which listener form answers, what the denial dialog says, and how
 * returning from settings rechecks. Requests are answered through AppStart.answer or by calling
 * onRequestPermissionsResult directly. Dialogs are read back through AppStart.shownMessage, so
 * each step's effect is checked right after it.
 */
package com.cocos.game;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.dsll.ndyx.R;
import com.syvatix.nd.YesNoNomalDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private static final String[] ALL = {WRITE_EXTERNAL_STORAGE, CAMERA, ACCESS_COARSE_LOCATION, READ_PHONE_STATE};

    /**
     * setup runs onCreate, so the start request is already pending when each test begins.
     */
    private AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void startAsksForAllInOneRequestAndShowsWhatIsDenied() {
        AppActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(ALL, request.requestedPermissions);
        assertEquals(AppActivity.PROMISSION_REQUEST, request.requestCode);
        // Before any answer the request is only pending, so no dialog shows yet.
        assertNull(AppStart.shownMessage());

        AppStart.answer(activity);
        assertNull(AppStart.shownMessage());

        // One denial gives its display name followed by 权限; two names are joined with a comma and
        // end in 等权限.
        AppStart.answer(activity, CAMERA);
        assertEquals("为正常使用APP，请开启相机权限权限", AppStart.shownMessage());

        // READ_PHONE_STATE was granted by the earlier answers yet is listed, so the message
        // follows the result array handed in, not the permissions the app now holds.
        AppStart.answer(activity, CAMERA, READ_PHONE_STATE);
        assertEquals("为正常使用APP，请开启相机权限,电话权限（第三方地图定位需要）等权限", AppStart.shownMessage());
    }

    @Test
    public void startWithAPermissionThatWantsARationaleShowsTheDialogInstead() {
        // A rationale wanted for CAMERA alone holds back the whole start request, not just CAMERA,
        // and only CAMERA is named in the dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(CAMERA, true);
        AppActivity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("为正常使用APP，请开启相机权限权限", AppStart.shownMessage());
    }

    /** A listener that writes down each answer it gets. */
    private static class Answers extends ArrayList<String> implements PromissionListener {
        @Override
        public String[] getPromission() {
            return new String[]{CAMERA};
        }

        @Override
        public void obtionPromission(String promission, boolean has) {
            add(promission + "=" + has);
        }

        @Override
        public void obtionPromission(String[] promission, boolean has, Object un_accept) {
            // The array form records the joined names it was given, the flag, and the denied names
            // cast from un_accept.
            add(String.join(",", promission) + "=" + has + " denied " + Arrays.toString((String[]) un_accept));
        }
    }

    @Test
    public void onePermission() {
        AppActivity activity = start();
        Answers answers = new Answers();
        // CAMERA is already held, so the single form answers true at once and no new request goes
        // out: the last request is still the start one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.chackPromission(CAMERA, answers, 2);
        assertEquals(List.of(CAMERA + "=true"), answers);
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A missing permission is requested alone under the given code and answered only when the
        // matching result arrives.
        activity.chackPromission(READ_PHONE_STATE, answers, 3);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(3, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_DENIED});
        assertEquals(List.of(CAMERA + "=true", READ_PHONE_STATE + "=false"), answers);

        // With a rationale wanted, nothing is requested and the listener is not called, so the
        // answer count stays at two.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        activity.chackPromission(ACCESS_COARSE_LOCATION, answers, 4);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, answers.size());
    }

    @Test
    public void arrayRequestAnswersTheArrayFormEvenForOneMissingPermission() {
        AppActivity activity = start();
        Answers answers = new Answers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Only CAMERA is missing, yet the array form answers, and its name array is the one from
        // the result, CAMERA alone, not the two asked for.
        activity.chackPromission(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, answers, 5);
        activity.onRequestPermissionsResult(5, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        assertEquals(List.of(CAMERA + "=false denied [" + CAMERA + "]"), answers);

        // The dialog under code 5 sends the user to settings, and coming back with CAMERA still
        // denied answers the code 5 listener again in the same array form.
        activity.showPromissionErrorDialog(true, 5, CAMERA);
        ((YesNoNomalDialog) ShadowDialog.getLatestDialog()).clickButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(CAMERA + "=false denied [" + CAMERA + "]", answers.get(1));
    }

    @Test
    public void settingsAreOpenedAndCheckedAgainOnReturn() {
        AppActivity activity = start();
        AppStart.answer(activity, CAMERA, READ_PHONE_STATE);
        YesNoNomalDialog dialog = (YesNoNomalDialog) ShadowDialog.getLatestDialog();
        // The positive button dismisses the dialog and starts the app-details settings page for a
        // result, aimed at this package.
        dialog.clickButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dsll.ndyx", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // On return the permissions are checked again: CAMERA, now held, drops out and only the
        // phone permission is named.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("为正常使用APP，请开启电话权限（第三方地图定位需要）权限", AppStart.shownMessage());

        // This dialog's negative button kills the app's process.
        dialog.clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void settingsGrantingEverythingShowsNothingMore() {
        AppActivity activity = start();
        AppStart.answer(activity, CAMERA);
        // Clicking the bt_ok view acts like the positive button; with RESULT_OK here and
        // RESULT_CANCELED above, the recheck runs for either result code.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertNull(AppStart.shownMessage());
    }
}
