package com.dorbefen.locationmanager.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Headless {@link androidx.fragment.app.Fragment} attached to the host activity; it receives
 * permission results in {@link #onRequestPermissionsResult}.
 * <p>
 * One instance per host activity is placed on the support fragment manager
 * under {@link #FRAGMENT_TAG} by {@link #attach}. It is not displayed;
 * {@code onCreateView} is intentionally not overridden.
 * <p>
 * A separate platform fragment is used for activities that are not a
 * {@link FragmentActivity}.
 */
public class PermissionHostFragment extends androidx.fragment.app.Fragment {

    /**
     * attach finds an existing host by this tag, so every requester on the activity shares one
     * instance.
     */
    public static final String FRAGMENT_TAG = "TSPermissionHost";

    /** Request code passed to {@code requestPermissions}. We only use one (and one callback at a time). */
    public static final int REQUEST_CODE = 9911;

    public PermissionRequester.ResultCallback callback;

    /**
     * Get or attach the single host fragment for {@code activity}.
     */
    public static PermissionHostFragment attach(FragmentActivity activity) {
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        PermissionHostFragment existing =
                (PermissionHostFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (existing != null) {
            return existing;
        }
        PermissionHostFragment created = new PermissionHostFragment();
        // Retained so the instance, and with it the pending callback, survives a configuration
        // change while the dialog is showing.
        created.setRetainInstance(true);
        // Add the fragment and execute the transaction immediately, allowing state loss.
        BackStackRecord transaction = new BackStackRecord(fm);
        transaction.doAddOp(0, created, FRAGMENT_TAG, 1);
        if (transaction.mAddToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        // Running the transaction now means the fragment is attached before askPermissions calls
        // requestPermissions on it.
        transaction.mManager.execSingleAction(transaction, true);
        return created;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The two hosts use different codes (REQUEST_CODE and PLATFORM_REQUEST_CODE), so neither
        // answers the other's request.
        if (requestCode != REQUEST_CODE) return;
        // No pending callback means this result was already delivered, so it is dropped.
        if (callback == null) return;

        Map<String, Boolean> results = new HashMap<>();
        // Assumes grantResults is as long as permissions. An interrupted request yields two empty
        // arrays and so an empty map.
        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        callback.onResult(results);
        // Cleared after the call so a repeated delivery cannot invoke the callback twice.
        callback = null;
    }

    /** Fire the system permission dialog. Must be called on the UI thread. */
    public void askPermissions(List<String> perms, PermissionRequester.ResultCallback cb){
        // Overwrites any earlier callback, so callers must keep only one request in flight, as
        // PermissionManager does.
        this.callback = cb;
        requestPermissions(perms.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Tiny no-UI {@link Fragment} used when the host activity is NOT a
     * {@link FragmentActivity}. The platform's `android.app.Fragment` API is
     * used directly.
     */
    public static class PlatformPermissionHostFragment extends Fragment {

        public static final String PLATFORM_FRAGMENT_TAG = "TS_PermissionHost_Platform";
        public static final int PLATFORM_REQUEST_CODE = 9912;

        public PermissionRequester.ResultCallback callback;

        @SuppressWarnings("deprecation")
        public static PlatformPermissionHostFragment attach(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            Fragment existing =
                    fm.findFragmentByTag(PLATFORM_FRAGMENT_TAG);
            if (existing instanceof PlatformPermissionHostFragment) {
                return (PlatformPermissionHostFragment) existing;
            }
            PlatformPermissionHostFragment created = new PlatformPermissionHostFragment();
            created.setRetainInstance(true);
            fm.beginTransaction().add(created, PLATFORM_FRAGMENT_TAG).commitAllowingStateLoss();
            // Flushes the commit so the fragment is attached before requestPermissions is called
            // on it.
            fm.executePendingTransactions();
            return created;
        }

        @Override
        public void onRequestPermissionsResult(
                int requestCode,
                @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            if (requestCode != PLATFORM_REQUEST_CODE) return;
            if (callback == null) return;

            Map<String, Boolean> results = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            callback.onResult(results);
            callback = null;
        }

        public void askPermissions(List<String> perms, PermissionRequester.ResultCallback cb) {
            this.callback = cb;
            requestPermissions(perms.toArray(new String[0]), PLATFORM_REQUEST_CODE);
        }
    }
}
