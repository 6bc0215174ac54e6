/*
 * Runs the whole flow once for the permissions given on the command line and prints every
 * callback. Each plug-in call is followed by startLaunched. It builds the PermissionsActivity from
 * the Intent that the call recorded and, if that activity asked for permissions, answers for the
 * person through answer. Checks run once before the request and again after it, along with a
 * rationale check, so the output shows the state that the answers left behind.
 */
package net.telbetix.libs.permissions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The start, not a test: does the hosts' part around the plug-in and prints each callback.
 * Unity is not rebuilt: this class stands in for the game's script and its AndroidJavaProxy.
 * Robolectric stands in for Android, and the person at the permission dialog grants the
 * permissions named in -Dgrant and denies the rest.
 * <pre>mvn -q test -Dtest=UnityExample -Dpermissions=android.permission.CAMERA,android.permission.RECORD_AUDIO -Dgrant=android.permission.CAMERA</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        // Without -Dpermissions getProperty returns null and split throws; names are split on
        // commas only, so any spaces would stay part of a name.
        String[] permissions = System.getProperty("permissions").split(",");
        // With no -Dgrant the empty string splits to one empty entry, which matches no permission,
        // so every permission is denied.
        List<String> granted = Arrays.asList(System.getProperty("grant", "").split(","));

        // The Unity game's part.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsForUnity unity = new PermissionsForUnity(game, new IPermissionResult() {
            @Override
            public void onCheckPermissionResult(String permission, boolean result) {
                System.out.println("onCheckPermissionResult " + permission + " " + result);
            }

            @Override
            public void onCheckPermissionRationaleResult(String permission, boolean result) {
                System.out.println("onCheckPermissionRationaleResult " + permission + " " + result);
            }

            @Override
            public void onRequestPermissionsResult(RequestPermissionData result) {
                for (RequestPermissionData.PermissionData data : result.datas) {
                    System.out.println("onRequestPermissionsResult " + data.permission + " " + data.granted);
                }
            }
        });
        // The first pass reads the state before anything is asked; these checks make no request,
        // so startLaunched answers nothing.
        for (String permission : permissions) {
            unity.CheckPermission(permission);
            startLaunched(game, granted);
        }
        // Code 1 is handed back unchanged by answer, so the activity accepts the answer as its
        // own.
        unity.RequestPermissions(permissions, 1);
        startLaunched(game, granted);
        // After the request, granted permissions check true and denied ones now report a
        // rationale, because answer changed the shadow state.
        for (String permission : permissions) {
            unity.CheckPermission(permission);
            startLaunched(game, granted);
            unity.CheckPermissionRationale(permission);
            startLaunched(game, granted);
        }
    }

    /** Android's part: starts the PermissionsActivity that the last call launched, from its recorded Intent. */
    private static void startLaunched(Activity game, List<String> granted) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        // Null when the activity requested nothing, as after a check.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            answer(game, activity, request, granted);
        }
    }

    /** The person at the permission dialog; Android then reports a rationale for each one denied. */
    private static void answer(Activity game, PermissionsActivity activity, PermissionsRequest request, List<String> granted) {
        // One result per requested permission, in the same order as requestedPermissions.
        int[] grantResults = new int[request.requestedPermissions.length];
        for (int i = 0; i < grantResults.length; i++) {
            String permission = request.requestedPermissions[i];
            if (granted.contains(permission)) {
                // Recorded in the shadow too, so later checks see the grant and not just this
                // answer.
                shadowOf(game.getApplication()).grantPermissions(permission);
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
                grantResults[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
    }
}
