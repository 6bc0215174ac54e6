/*
 * Acts as the entry point for permission queries, built with a host activity and a result
 * callback. The constructor registers the object as the instance that PermissionsActivity reads.
 * Each query method packs a method name and its arguments into intent extras and launches
 * PermissionsActivity without animation. Answers therefore arrive later through the callback
 * rather than as return values. Constructing a second object replaces the instance, and with it
 * the callback used for later results.
 */
package net.telbetix.libs.permissions;

import android.app.Activity;
import android.content.Intent;

public class PermissionsForUnity {
    /**
     * Last constructed object; null until the constructor has run once.
     */
    private static PermissionsForUnity instance;

    public static PermissionsForUnity Instance() {
        return instance;
    }

    private Activity currentActivity;
    public IPermissionResult result;

    public PermissionsForUnity(Activity context, IPermissionResult callback) {
        instance = this;
        this.currentActivity = context;
        this.result = callback;
    }

    /// 접근 권한의 수여를 확인합니다.
    public void CheckPermission(String permission) {
        // The "method" value and extra keys must match the ones PermissionsActivity.onCreate
        // reads, or the query is not dispatched.
        Intent intent = new Intent(currentActivity, PermissionsActivity.class);
        intent.putExtra("method", "checkPermission");
        intent.putExtra("permission", permission);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        currentActivity.startActivity(intent);
    }

    /// 접근 권한의 거부를 확인합니다.
    public void CheckPermissionRationale(String permission) {
        Intent intent = new Intent(currentActivity, PermissionsActivity.class);
        intent.putExtra("method", "checkPermissionRationale");
        intent.putExtra("permission", permission);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        currentActivity.startActivity(intent);
    }

    /// 접근 권한을 요청합니다.
    public void RequestPermissions(String[] permissions, int requestCode) {
        Intent intent = new Intent(currentActivity, PermissionsActivity.class);
        intent.putExtra("method", "requestPermissions");
        intent.putExtra("permissions", permissions);
        // Used only to match the system reply in PermissionsActivity; it is not included in the
        // data passed to the callback.
        intent.putExtra("requestCode", requestCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        currentActivity.startActivity(intent);
    }
}
