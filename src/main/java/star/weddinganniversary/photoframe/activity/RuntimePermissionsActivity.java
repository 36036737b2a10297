/*
 * Base for activities that need the two external storage permissions. A subclass starts one of
 * three flows, each of which stores its request code in the static TYPE_PERMISSIONS and sets
 * permissionReq. requestAppPermissions then drops permissions already granted and either reports
 * success at once or asks the system. The system's answer arrives in onRequestPermissionsResult,
 * which calls the subclass's granted or denied callback. On denial it either shows a dialog that
 * can ask again, or a snackbar linking to the app's settings page.
 */
package star.weddinganniversary.photoframe.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import star.weddinganniversary.photoframe.R;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    /**
     * The three request codes are distinct, so the subclass callbacks can tell which flow
     * finished.
     */
    public static final int GALLERY_REQUEST_PERMISSIONS = 100;
    public static final int STUDIO_REQUEST_PERMISSIONS = 200;
    public static final int GALLERY_PHOTOEDIT_REQUEST_PERMISSIONS = 300;


    /**
     * Static, so it is shared by every instance and subclass and holds the code of the flow
     * started last. The retry dialog reuses it.
     */
    public static int TYPE_PERMISSIONS;
    /**
     * The storage permissions every entry point asks for, so an instance recreated while the
     * system prompt is open asks again for the same ones.
     */
    String[] permissionReq = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called with the code of the request, both after a system prompt and directly when nothing is
     * left to ask for.
     */
    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // entry is granted; for example {0, -1} sums to -1 and counts as a denial.
        int sumVal = 0;
        for (int val : grantResults) {
            sumVal += val;
        }
        // An empty result array, which the system returns when the request is interrupted, is
        // treated as a denial.
        if (grantResults.length <= 0 || sumVal != 0) {
            boolean showRationale = false;
            // The rationale path is chosen if any permission in the request may still be prompted
            // for, meaning it was denied earlier without being blocked for good.
            for (String perm : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    showRationale = true;
                }
            }
            if (showRationale) {
                // BUTTON_POSITIVE requests the last permission set again. Both buttons share this
                // listener.
                showDialogOK("Please allow Permission, It required for this app", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The new request uses the static TYPE_PERMISSIONS as its code,
                                // not the requestCode of the answer being handled.
                                requestAppPermissions(permissionReq, TYPE_PERMISSIONS);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.cancel();
                                return;
                            default:
                                return;
                        }
                    }
                });
                // The denial is reported at once while the dialog is still showing; a retry leads
                // to a second result callback.
                onPermissionsDenied(requestCode);
                return;
            }
            // Otherwise the denial is reported, then explained with a snackbar whose action opens
            // the system details page for this app. Any error while building it is only printed.
            onPermissionsDenied(requestCode);
            try {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.runtime_permission_msg), Snackbar.LENGTH_LONG).setAction("SETTING", new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent myAppSettings = new Intent();
                        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        // A "package:" URI opens the details page of this app.
                        myAppSettings.setData(Uri.parse("package:" + RuntimePermissionsActivity.this.getPackageName()));
                        // The settings page opens in its own task and is kept out of history and
                        // recents.
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        RuntimePermissionsActivity.this.startActivity(myAppSettings);
                    }
                }).setActionTextColor(Color.GREEN);
                View sbView = snackbar.getView();
                ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // The same listener gets both buttons and tells them apart by the which argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Not Now", okListener).create().show();
    }

    public void requestAppPermissions(String[] requestedPermissions, int requestCode) {
        // Only permissions not yet granted are kept, in their original order.
        String[] permissions = checkPermissionNeedToTake(requestedPermissions);
        if (permissions.length == 0) {
            // With nothing to ask for, success is reported without a system prompt.
            onPermissionsGranted(requestCode);
            return;
        }
        int sumVal = 0;
        boolean showRationale = false;
        for (String perm : permissions) {
            // Every permission left after filtering is not granted, so each adds -1 and the sum is
            // nonzero. The else branch only runs if a grant arrives between the two checks.
            sumVal += ContextCompat.checkSelfPermission(this, perm);
            if (showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                showRationale = true;
            } else {
                showRationale = false;
            }
        }
        if (sumVal != 0) {
            // The answer comes back through onRequestPermissionsResult with this same requestCode.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    public String[] checkPermissionNeedToTake(String[] alPermissions) {
        List<String> alPermission = new ArrayList<>();
        for (String permission : alPermissions) {
            // Any result other than PERMISSION_GRANTED means the permission is still needed.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // The list holds each missing permission once per appearance in the input,
                // duplicates included.
                alPermission.add(permission);
            }
        }
        return alPermission.toArray(new String[alPermission.size()]);
    }

    public void startGalleryCheck() {
        // The static code is set before requesting, so a retry from the rationale dialog repeats
        // this flow's code.
        TYPE_PERMISSIONS = GALLERY_REQUEST_PERMISSIONS;
        this.permissionReq = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestAppPermissions(this.permissionReq, GALLERY_REQUEST_PERMISSIONS);
    }

    public void startGalleryCheckPhotoedit() {
        TYPE_PERMISSIONS = GALLERY_PHOTOEDIT_REQUEST_PERMISSIONS;
        this.permissionReq = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestAppPermissions(this.permissionReq, GALLERY_PHOTOEDIT_REQUEST_PERMISSIONS);
    }

    public void startStudioCheck() {
        TYPE_PERMISSIONS = STUDIO_REQUEST_PERMISSIONS;
        this.permissionReq = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestAppPermissions(this.permissionReq, STUDIO_REQUEST_PERMISSIONS);
    }
}
