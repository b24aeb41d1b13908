/*
 * Checks how BootDetector tells a reboot from a restart by comparing the boot_count setting with
 * its stored snapshot. A first run only records the count, and a higher count counts as a reboot.
 * The reboot keeps being reported for the rest of that boot session, while needsTrackingRearm is a
 * one-shot flag that is true once per reboot.
 */
package com.dorbefen.locationmanager.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootDetectorTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BootDetector.clearBootState(context);
    }

    private void boot(int count) {
        Settings.Global.putInt(context.getContentResolver(), "boot_count", count);
        // Drops the cached count so the next call reads the new setting.
        BootDetector.resetCachedBootCount();
    }

    @Test
    public void riseOfBootCountIsAReboot() {
        boot(3);
        assertFalse("first run only snapshots", BootDetector.detectReboot(context));
        boot(4);
        assertTrue(BootDetector.detectReboot(context));
        assertTrue(BootDetector.needsTrackingRearm(context));
        assertFalse("one-shot flag", BootDetector.needsTrackingRearm(context));
        assertTrue("same boot session keeps reporting", BootDetector.detectReboot(context));
    }
}
