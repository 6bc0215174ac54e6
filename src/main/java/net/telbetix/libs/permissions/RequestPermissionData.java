/*
 * Pairs each requested permission name with a granted flag, keeping the order of the input arrays.
 */
package net.telbetix.libs.permissions;

import android.content.pm.PackageManager;

public class RequestPermissionData {
    public class PermissionData
    {
        public String permission;
        public boolean granted;
    };

    public RequestPermissionData(String[] permissions, int[] grantResults){
        // Sized from permissions, so grantResults must be at least as long.
        datas = new PermissionData[permissions.length];
        for(int i = 0;i < datas.length;i++)
        {
            datas[i] = new PermissionData();
            datas[i].permission = permissions[i];
            // Any code other than PERMISSION_GRANTED maps to false.
            datas[i].granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
    };

    public PermissionData[] datas;
}
