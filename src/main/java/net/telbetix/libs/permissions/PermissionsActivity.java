/*
 * Runs one permission query with no layout of its own, reports the answer through the callback
 * held by the PermissionsForUnity singleton, then finishes itself. onCreate reads the "method"
 * extra from the launching intent and dispatches to one of three handlers. The two check handlers
 * answer at once. A request on API 23 or later hands off to the system dialog and answers later in
 * onRequestPermissionsResult, which is matched against the stored requestCode. If no
 * PermissionsForUnity has been constructed, results are dropped but the activity still finishes.
 */
package net.telbetix.libs.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionsActivity extends Activity
{
    private PermissionsForUnity unity;
    /**
     * Request code of the pending system request; a reply carrying any other code is ignored and
     * leaves the activity open.
     */
    private int requestCode;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String method = this.getIntent().getStringExtra("method");
        // Read once here; it is null until a PermissionsForUnity has been constructed, which is
        // why each handler checks it before reporting.
        unity = PermissionsForUnity.Instance();
        switch (method)
        {
            case "checkPermission":
                this.CheckPermission(this.getIntent().getStringExtra("permission"));
                break;
            case "checkPermissionRationale":
                this.CheckPermissionRationale(this.getIntent().getStringExtra("permission"));
                break;
            case "requestPermissions":
                // A missing requestCode extra defaults to 0.
                this.RequestPermissions(this.getIntent().getStringArrayExtra("permissions"), this.getIntent().getIntExtra("requestCode", 0));
                break;
        }
    }

    /// checkPermission 호출 시 동작
    /// - 권한의 수여 여부를 확인합니다.
    public void CheckPermission(@NonNull String permission)
    {
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, and only the first
        // maps to true.
        boolean result = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if(unity != null)
        {
            unity.result.onCheckPermissionResult(permission, result);
        }
        this.finish();
    }

    /// checkPermissionRationale 호출 시 동작
    /// - 권한의 거부 여부를 확인합니다.
    public void CheckPermissionRationale(@NonNull String permission)
    {
        boolean result = false;
        // shouldShowRequestPermissionRationale exists only from API 23, so older devices always
        // report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = shouldShowRequestPermissionRationale(permission);
        }
        if(unity != null)
        {
            unity.result.onCheckPermissionRationaleResult(permission, result);
        }
        this.finish();
    }

    /// requestPermissions 호출 시 동작
    public void RequestPermissions(@NonNull String[] permissions, int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Stored before the request so the later reply can be matched; the activity stays open
            // until that reply arrives.
            this.requestCode = requestCode;
            requestPermissions(permissions, requestCode);
        }
        else
        {
            // Before API 23 permissions are granted at install, so the answer is what the app holds.
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++)
            {
                grantResults[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            }
            if(unity != null)
            {
                unity.result.onRequestPermissionsResult(new RequestPermissionData(permissions, grantResults));
            }
            this.finish();
        }
    }

    /// requestPermissions 응답 시 동작
    /// - requestCode 를 확인합니다.
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String permissions[],
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a reply with the stored code forwards results and finishes the activity.
        if (this.requestCode == requestCode)
        {
            if(unity != null)
            {
                unity.result.onRequestPermissionsResult(new RequestPermissionData(permissions, grantResults));
            }
            this.finish();
        }
    }
}
