/*
 * Abstract base that checks the runtime permissions a subclass lists in requestPermissions during
 * onCreate. Missing ones are requested, and the result is reported as a map from permission to
 * granted, plus a guess at whether a dialog was shown. On-resume checks go to the overridable
 * permissionResult hook, at most once per instance. Manual checks go to a callback that is used
 * once and then dropped.
 */
package com.talvalor.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PermissionActivity extends AppCompatActivity {

    private static final int ONRESUME_REQUEST = 0;
    private static final int MANUAL_REQUEST = 1;
    private boolean requested = false;
    private Map<String, Boolean> grants;
    private List<String> permissions;

    PermissionCallback callback;

    /**
     * Holds the request start time, which onRequestPermissionsResult then turns into the elapsed
     * time.
     */
    private long millis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = new ArrayList<>();
        requestPermissions(permissions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The requested flag is set only when an on-resume result arrives, so resumes before that
        // can start the check again.
        if(shouldRequestOnResume() && !requested){
            makeCheck(ONRESUME_REQUEST);
        }
    }

    private void makeCheck(int requestId){
        // With no permissions listed, neither permissionResult nor the callback is ever called,
        // and a manual callback stays stored.
        if(permissions.size() == 0){
            return;
        }
        // Rebuilt on each check: every entry starts false and is set true if the permission is
        // already granted.
        grants = new HashMap<>();
        for (String perm : permissions) {
            grants.put(perm, false);
        }
        List<String> toRequest = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : grants.entrySet()) {
            if (ContextCompat.checkSelfPermission(this, entry.getKey()) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(entry.getKey());
            } else {
                entry.setValue(true);
            }
        }

        if (toRequest.size() != 0) {
            ActivityCompat.requestPermissions(this, toRequest.toArray(new String[toRequest.size()]), requestId);
            millis = new Date().getTime();
        } else {
            millis = new Date().getTime();
            // When everything is already granted, the handler is called directly with empty
            // arrays, so the grants stay as computed and the elapsed time is near zero, which
            // reports no dialog.
            onRequestPermissionsResult(requestId, new String[]{}, new int[]{});
        }
    }

    public abstract void requestPermissions(List<String> permissions);

    public void checkPermissions(PermissionCallback callBack){
        this.callback = callBack;
        makeCheck(MANUAL_REQUEST);
    }

    public void checkPermissions(){
        makeCheck(ONRESUME_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        millis = new Date().getTime() - millis;
        // Example: start at 10000 ms and result at 10300 ms gives 300, so no dialog is reported; a
        // result at 11000 ms gives 1000, so a dialog is reported.
        boolean wasDialogShown = millis > 700;

        // Only granted results flip an entry to true; denied ones stay false.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grants.put(permissions[i], true);
            }
        }
        if (requestCode == ONRESUME_REQUEST) {
            requested = true;
            permissionResult(grants, wasDialogShown);
        }else if (requestCode == MANUAL_REQUEST) {
            if(callback != null){
                callback.permissionResult(grants, wasDialogShown);
            }
            // Cleared so that each checkPermissions(callback) call reports at most once.
            callback = null;
        }
    }

    /**
     * Subclasses return false to skip the automatic check on resume.
     */
    public boolean shouldRequestOnResume() {
        return true;
    }

    public void permissionResult(Map<String, Boolean> grant, boolean dialogWasShown) {

    }

    public interface PermissionCallback{
        void permissionResult(Map<String, Boolean> grants, boolean dialogWasShown);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ProtectApplication.registerAction(Action.BACK_PRESSED_ON, getLocalClassName());
    }
}
