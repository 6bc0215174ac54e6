/*
 * Three callbacks, one for each kind of job: two report a single permission with a boolean, and
 * the third reports a whole request's answers at once.
 */
package net.telbetix.libs.permissions;

/**
 * Callback through which PermissionsActivity answers. The Unity game hands in its implementation
 * (an AndroidJavaProxy) when it constructs PermissionsForUnity.
 */
public interface IPermissionResult {
    void onCheckPermissionResult(String permission, boolean result);

    void onCheckPermissionRationaleResult(String permission, boolean result);

    void onRequestPermissionsResult(RequestPermissionData result);
}
