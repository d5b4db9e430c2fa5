/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no package registry
 * serves: what HiPermission.checkMutiPermission reports.
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    /** The user refused: the dialog or the system request was closed without every grant. */
    void onClose();

    /** Every permission is granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
