/*
 * Checks READ_PHONE_STATE for an activity and, when it is missing, asks the user for it.
 */
package org.hcg.IF.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionSupervisor {
    /**
     * The request code that the activity's permission result arrives with for this request.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1001;
    private static final PermissionSupervisor instance = new PermissionSupervisor();

    public static PermissionSupervisor getInstance() {
        return instance;
    }

    /**
     * True when READ_PHONE_STATE is granted. Otherwise it shows the rationale, when one is given,
     * asks for the permission and returns false.
     */
    public boolean checkReadPhoneStatePermissions(Activity activity, String rationale) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (rationale != null) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        // The answer comes later through the activity's permission callback, so false here only
        // means the permission was asked for, not that it was refused.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        return false;
    }
}
