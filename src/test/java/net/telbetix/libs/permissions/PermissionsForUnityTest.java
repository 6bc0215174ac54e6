/*
 * Drives PermissionsForUnity as a game would, then starts the Intent it recorded and checks what
 * reaches the callback. setUp builds a plain Activity to stand for the game. It also builds a
 * callback that appends check and rationale answers as strings to received and keeps the last
 * request answer in requestResult. Each call launches one PermissionsActivity, so every test pairs
 * a call with one startLaunched before the next call. Robolectric shadows hold the permission
 * state: grants and rationale flags are set on them before a call, and request answers are fed
 * straight into the activity.
 */
package net.telbetix.libs.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;

/** Each job as a Unity game runs it: the game's Activity and callback, then Android starting the helper. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsForUnityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Filled in callback order, so comparing it with a list also checks that answers arrive in the
     * order of the calls.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Stays null until a request answer arrives; the ignored-code test relies on that.
     */
    private RequestPermissionData requestResult;
    private Activity game;
    private PermissionsForUnity unity;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        unity = new PermissionsForUnity(game, new IPermissionResult() {
            @Override
            public void onCheckPermissionResult(String permission, boolean result) {
                received.add("check " + permission + " " + result);
            }

            @Override
            public void onCheckPermissionRationaleResult(String permission, boolean result) {
                received.add("rationale " + permission + " " + result);
            }

            @Override
            public void onRequestPermissionsResult(RequestPermissionData result) {
                requestResult = result;
            }
        });
    }

    /** Starts the PermissionsActivity that the last call launched, as Android would. */
    private PermissionsActivity startLaunched() {
        // getNextStartedActivity removes the Intent it returns, so each call must be paired with
        // exactly one start, or the next start would pick up an older Intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
    }

    @Test
    public void checkPermissionReportsWhetherEachIsGranted() {
        // Only CAMERA is granted, so RECORD_AUDIO is expected to read false, and each check
        // finishes its activity at once.
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        unity.CheckPermission(CAMERA);
        assertTrue(startLaunched().isFinishing());
        unity.CheckPermission(RECORD_AUDIO);
        startLaunched();
        assertEquals(Arrays.asList("check " + CAMERA + " true", "check " + RECORD_AUDIO + " false"), received);
    }

    @Test
    public void checkPermissionRationaleReportsWhatAndroidSays() {
        // Permissions with no flag set report no rationale, which is why RECORD_AUDIO is expected
        // to be false.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        unity.CheckPermissionRationale(CAMERA);
        assertTrue(startLaunched().isFinishing());
        unity.CheckPermissionRationale(RECORD_AUDIO);
        startLaunched();
        assertEquals(Arrays.asList("rationale " + CAMERA + " true", "rationale " + RECORD_AUDIO + " false"), received);
    }

    @Test
    public void requestPermissionsReportsEachAnswerInOrder() {
        unity.RequestPermissions(new String[] {CAMERA, RECORD_AUDIO}, 7);
        PermissionsActivity activity = startLaunched();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // Stands for the dialog's answer: grantResults is read position by position against
        // requestedPermissions, so CAMERA is granted and RECORD_AUDIO is denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals(2, requestResult.datas.length);
        assertEquals(CAMERA, requestResult.datas[0].permission);
        assertTrue(requestResult.datas[0].granted);
        assertEquals(RECORD_AUDIO, requestResult.datas[1].permission);
        assertFalse(requestResult.datas[1].granted);
    }

    /** Before Android 6.0 permissions are granted at install: the answer is what the app holds, given at once. */
    @Test
    public void requestPermissionsBeforeAndroid6ReportsWhatIsHeld() {
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        // Set before the call so the pre-6.0 path is taken; no dialog is answered, yet the
        // activity finishes with CAMERA true and RECORD_AUDIO false.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        unity.RequestPermissions(new String[] {CAMERA, RECORD_AUDIO}, 7);

        assertTrue(startLaunched().isFinishing());
        assertTrue(requestResult.datas[0].granted);
        assertFalse(requestResult.datas[1].granted);
    }

    @Test
    public void answerCarryingAnotherRequestCodeIsIgnored() {
        unity.RequestPermissions(new String[] {CAMERA}, 7);
        PermissionsActivity activity = startLaunched();
        // Code 8 answers a request made with 7, so the callback must stay silent and the activity
        // must stay open.
        activity.onRequestPermissionsResult(8, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});

        assertNull(requestResult);
        assertFalse(activity.isFinishing());
    }

    /** Android starts only a declared activity: the manifest that Unity merges must name the one that each call starts. */
    @Test
    public void manifestDeclaresTheActivityThatEachCallStarts() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        // Only the first activity element is checked.
        Element activity = (Element) manifest.getElementsByTagName("activity").item(0);
        // The name must be relative: the package plus a name such as .PermissionsActivity gives
        // net.telbetix.libs.permissions.PermissionsActivity.
        assertEquals(PermissionsActivity.class.getName(), manifest.getAttribute("package") + activity.getAttribute("android:name"));
    }
}
