/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no package registry
 * serves: one permission to ask for, with the name and icon shown in the request dialog.
 */
package me.weyye.hipermission;

public class PermissionItem {
    public final String permission;
    public final String permissionName;
    public final int permissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
