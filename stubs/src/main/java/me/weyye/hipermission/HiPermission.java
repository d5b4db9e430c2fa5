/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no package registry
 * serves. Only the builder calls this app makes. Permissions already granted are reported through
 * onGuarantee, then onFinish; missing ones are explained in a dialog (title, message, one row per
 * permission) and then asked for with the system request; a refusal ends in onClose.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private static final int REQUEST_CODE = 0x4850;
    private final Context context;
    private String title;
    private String msg;
    private int filterColor;
    private int style;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public HiPermission filterColor(int color) {
        this.filterColor = color;
        return this;
    }

    public HiPermission msg(String msg) {
        this.msg = msg;
        return this;
    }

    public HiPermission style(int style) {
        this.style = style;
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        final List<PermissionItem> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item);
            }
        }
        if (missing.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                callback.onGuarantee(items.get(i).permission, i);
            }
            callback.onFinish();
            return;
        }
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        rows.setPadding(padding, padding / 2, padding, 0);
        for (PermissionItem item : missing) {
            TextView row = new TextView(context);
            row.setText(item.permissionName);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding(padding / 2);
            row.setCompoundDrawablesWithIntrinsicBounds(item.permissionIconRes, 0, 0, 0);
            if (filterColor != 0) {
                row.getCompoundDrawables()[0].mutate().setTint(filterColor);
            }
            rows.addView(row);
        }
        new AlertDialog.Builder(context, style)
                .setTitle(title)
                .setMessage(msg)
                .setView(rows)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onClose())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request(missing, callback))
                .show();
    }

    private void request(List<PermissionItem> missing, PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.items = items;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, null).commitNow();
        String[] permissions = new String[missing.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = missing.get(i).permission;
        }
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    /** A window-less fragment that receives the system request's answer. */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        List<PermissionItem> items;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            boolean all = true;
            for (int i = 0; i < permissions.length; i++) {
                int position = 0;
                while (position < items.size() && !items.get(position).permission.equals(permissions[i])) {
                    position++;
                }
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(permissions[i], position);
                } else {
                    all = false;
                    callback.onDeny(permissions[i], position);
                }
            }
            if (all) {
                callback.onFinish();
            } else {
                callback.onClose();
            }
        }
    }
}
