/*
 * Simulates a reboot across a fresh process and checks what the BOOT_COMPLETED receiver does with
 * the saved enabled flag. rebootWith records a boot count and saves the flag. It then drops every
 * singleton and cached value as a process restart would, raises the boot count and broadcasts.
 * With tracking enabled the tracking service is started. With tracking disabled no service starts,
 * but the config still records that a reboot happened.
 */
package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.dorbefen.locationmanager.common.BootDetector;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.service.TrackingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
        // Drops any boot snapshot left by an earlier test, so the first detectReboot only records
        // boot 3.
        BootDetector.clearBootState(TestSupport.app());
    }

    /** A process that ran at boot 3 with {@code enabled}, then the device reboots and sends BOOT_COMPLETED. */
    private void rebootWith(boolean enabled) {
        Settings.Global.putInt(TestSupport.app().getContentResolver(), "boot_count", 3);
        BootDetector.detectReboot(TestSupport.app());
        TestSupport.config().setEnabled(enabled);
        // From here the state mimics a new process: singletons, the config instance and the cached
        // boot count are gone, while the saved flag is still read back.
        TestSupport.reset();
        TSConfig.clearInstance();
        BootDetector.resetCachedBootCount();
        Settings.Global.putInt(TestSupport.app().getContentResolver(), "boot_count", 4);
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver and anything it posts to the main looper.
        TestSupport.idle();
    }

    @Test
    public void bootRearmsTrackingWhenEnabled() {
        rebootWith(true);
        assertTrue(TestSupport.config().getEnabled());
        assertEquals(TrackingService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootLeavesTrackingOffWhenDisabled() {
        rebootWith(false);
        assertFalse(TestSupport.config().getEnabled());
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        assertTrue("reboot recorded", TestSupport.config().didDeviceReboot());
    }
}
