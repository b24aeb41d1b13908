/*
 * Checks the battery-optimisation and power-manager screens that DeviceSettings offers on
 * Robolectric. A screen counts as available only once an activity that resolves its intent is
 * registered. The request object reports whether the screen was shown and when. Showing it starts
 * the screen from the application context and records the time. The power-manager test shows a
 * maker's own screen winning over the generic settings screen once both resolve, and nothing
 * offered while neither does.
 */
package com.dorbefen.locationmanager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.kotlin.BGGeo;
import com.dorbefen.locationmanager.kotlin.DeviceSettings;
import com.dorbefen.locationmanager.kotlin.DeviceSettingsRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private DeviceSettings settings;

    @Before
    public void setUp() {
        TestSupport.reset();
        BGGeo.Companion.init(TestSupport.app());
        settings = BGGeo.Companion.getInstance().getDeviceSettings();
    }

    /**
     * Registers an activity that resolves this intent, so the package manager reports the screen
     * as present.
     */
    private static void installed(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void requestIgnoreBatteryOptimizationsMarksSeenWithATime() {
        String pkg = TestSupport.app().getPackageName();
        installed(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg)));
        DeviceSettingsRequest unseen = settings.requestIgnoreBatteryOptimizations();
        // The screen has never been shown, so seen is false and the time is zero.
        assertFalse(unseen.getSeen());
        assertEquals(0L, unseen.getLastSeenAt());

        // Read before the screen is shown, so the recorded time must be at least this value.
        long before = System.currentTimeMillis();
        assertTrue(settings.showIgnoreBatteryOptimizations());
        // Runs pending main-thread work before the started activity is read.
        TestSupport.idle();
        Intent started = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals("package:" + pkg, started.getDataString());
        // The screen is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // to be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DeviceSettingsRequest seen = settings.requestIgnoreBatteryOptimizations();
        assertTrue(seen.getSeen());
        assertTrue(seen.getLastSeenAt() >= before);

        // The check reads the PowerManager, not whether the screen was seen, so it stays false
        // until the shadow says otherwise.
        assertFalse(settings.isIgnoringBatteryOptimizations());
        shadowOf(TestSupport.app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(pkg, true);
        assertTrue(settings.isIgnoringBatteryOptimizations());
    }

    @Test
    public void powerManagerPrefersTheMakersScreenAndUnavailableScreensAreNull() {
        // Nothing resolves yet, so there is no request and show returns false.
        assertNull(settings.requestPowerManager());
        assertFalse(settings.showPowerManager());

        installed(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        assertNotNull(settings.requestPowerManager());
        Intent samsung = new Intent().setClassName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
        // With both the generic screen and the maker's screen installed, the maker's screen is the
        // one started.
        installed(samsung);
        assertTrue(settings.showPowerManager());
        TestSupport.idle();
        assertEquals(samsung.getComponent(), shadowOf(TestSupport.app()).getNextStartedActivity().getComponent());
    }
}
