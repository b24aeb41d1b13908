/*
 * Checks that RegistrationMigration cancels two stale broadcast PendingIntent registrations, and
 * that it does so once per app version. A second run at the same version leaves newly made
 * registrations alone, while a higher version code makes the sweep run again. Registrations are
 * recreated with the class, data and request code the migration looks for, so createPendingIntent
 * returning null means they were cancelled.
 */
package com.dorbefen.locationmanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationMigrationTest {
    /** A stale activity-recognition launch and the 4.1.x stationary receiver registration. */
    private final List<RegistrationMigration.Registration> stale = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Clears the recorded migration state, so the first ready() in the test counts as a new
        // version and sweeps.
        RegistrationMigration.clearMigrationState(TestSupport.app());
        for (RegistrationMigration.Registration reg : RegistrationMigration.getRegistrations()) {
            // Picks the two entries by label; the test then asserts that both were found.
            if (reg.label.equals("ServiceLaunchReceiver activityrecognition") || reg.label.equals("4.1.x slc-stationary")) {
                stale.add(reg);
            }
        }
    }

    private void leaveRegistrations() {
        for (RegistrationMigration.Registration reg : stale) {
            Intent intent = new Intent().setClassName(TestSupport.app(), reg.className).setData(Uri.parse(reg.data));
            // Creating the PendingIntent registers it, and that registration is what the sweep
            // must find and cancel.
            PendingIntent.getBroadcast(TestSupport.app(), reg.requestCode, intent, Util.getPendingIntentFlags(0));
        }
    }

    private void assertSwept(boolean swept) {
        for (RegistrationMigration.Registration reg : stale) {
            // Null means no matching PendingIntent exists any more.
            PendingIntent pi = RegistrationMigration.createPendingIntent(TestSupport.app(), reg);
            if (swept) assertNull(reg.label, pi); else assertNotNull(reg.label, pi);
        }
    }

    @Test
    public void readySweepsStaleRegistrationsOncePerAppVersion() {
        assertEquals(2, stale.size());
        leaveRegistrations();
        TestSupport.adapter().ready(new TSCallback() {
            @Override public void onSuccess() {}
            @Override public void onFailure(String error) {}
        });
        assertSwept(true);

        leaveRegistrations();
        // After resetMigrated the stored version still matches the app's version, so runMigration
        // skips the sweep and the registrations survive.
        RegistrationMigration.resetMigrated();
        RegistrationMigration.runMigration(TestSupport.app());
        assertSwept(false);

        // Raising the version code to 5000 makes the stored version out of date, so the next run
        // sweeps again.
        shadowOf(TestSupport.app().getPackageManager())
                .getInternalMutablePackageInfo(TestSupport.app().getPackageName()).setLongVersionCode(5000);
        RegistrationMigration.resetMigrated();
        RegistrationMigration.runMigration(TestSupport.app());
        assertSwept(true);
    }
}
