/*
 * Bundles a permission request into a builder. request either answers at once or hands the system
 * prompt to a headless fragment added to the activity. The fragment keeps the callback and removes
 * itself when the answer arrives. It reports granted only if every permission was allowed. result
 * must be set before request is called, because both paths invoke it.
 */
package com.ixvoto.iplumber.Utils;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions: PermissionReq.with(activity).permissions(...).result(r).request().
 * Permissions already held are granted at once; otherwise a headless fragment asks and receives
 * the answer, so the activity needs to forward nothing.
 */
public class PermissionReq {

    private static final int REQUEST_CODE = 4321;
    private static final String TAG = "PermissionReq";

    private final FragmentActivity activity;
    /**
     * Empty by default, so a request naming no permissions counts as granted and calls onGranted
     * at once.
     */
    private String[] permissions = new String[0];
    private PermissionResult result;

    private PermissionReq(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionReq with(FragmentActivity activity) {
        return new PermissionReq(activity);
    }

    public PermissionReq permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionReq result(PermissionResult result) {
        this.result = result;
        return this;
    }

    public void request() {
        boolean granted = true;
        for (String permission : permissions) {
            // The &= goes through every permission, and one missing permission sends the request
            // down the fragment path.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.result = result;
        // commitNow attaches the fragment synchronously, so the next line asks through an attached
        // fragment. The system then delivers the answer to that fragment's
        // onRequestPermissionsResult.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {

        /**
         * Held only in memory. A fragment instance without it returns early from the result method
         * and reports nothing.
         */
        PermissionResult result;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            // An empty grant array, which the system delivers when the prompt is cancelled, counts
            // as denied.
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment is removed before the callback runs, so a later request starts without
            // it. Allowing state loss lets the removal go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) {
                result.onGranted();
            } else {
                result.onDenied();
            }
        }
    }
}
