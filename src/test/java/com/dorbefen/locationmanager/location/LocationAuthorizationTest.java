/*
 * Tests the order in which LocationAuthorization.withPermission asks for permissions from a
 * Robolectric FragmentActivity set on the adapter. The asked and answer helpers read the pending
 * request and reply to it, and answers records each result as a string. Fine and coarse location
 * are asked first, then background location, then activity recognition. Only a denial of location
 * is reported as denied, and permissions already held or turned off in config are skipped.
 */
package com.dorbefen.locationmanager.location;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACTIVITY_RECOGNITION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.dorbefen.locationmanager.common.PermissionManagerTest.answer;
import static com.dorbefen.locationmanager.common.PermissionManagerTest.asked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.common.PermissionManagerTest.Answers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationAuthorizationTest {
    private FragmentActivity activity;
    /**
     * Answers collects one string per callback result and is cleared by hand when a test runs the
     * flow twice.
     */
    private final Answers answers = new Answers();

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The activity is set on the adapter so the permission requests have an activity to come
        // from.
        TestSupport.adapter().setActivity(activity);
    }

    private void withPermission() {
        LocationAuthorization.withPermission(TestSupport.app(), answers);
        // Idling runs the posted work, so the first request is pending before asked reads it.
        TestSupport.idle();
    }

    @Test
    public void asksLocationThenBackgroundAndMotionWhoseDenialDoesNotBlock() {
        withPermission();
        assertEquals(List.of(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), asked(activity));
        answer(activity, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(List.of(ACCESS_BACKGROUND_LOCATION), asked(activity));
        answer(activity, PERMISSION_DENIED);
        assertEquals(List.of(ACTIVITY_RECOGNITION), asked(activity));
        // No result is given until the last step, activity recognition, has been answered.
        assertEquals(List.of(), answers);
        answer(activity, PERMISSION_DENIED);
        // Denying background location and activity recognition still ends with "granted".
        assertEquals(List.of("granted"), answers);
    }

    @Test
    public void deniedLocationAnswersDeniedAndApproximateCounts() {
        withPermission();
        answer(activity, PERMISSION_DENIED, PERMISSION_DENIED);
        // A denial is reported as "denied:" followed by the list of permissions requested.
        assertEquals(List.of("denied:[" + ACCESS_FINE_LOCATION + ", " + ACCESS_COARSE_LOCATION + "]"), answers);
        // No activity is started for a result after the denial.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        answers.clear();
        withPermission();
        // The shadow must really hold coarse location, because coarse alone counts as granted and
        // the flow then moves on to background location.
        shadowOf(TestSupport.app()).grantPermissions(ACCESS_COARSE_LOCATION);
        answer(activity, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(List.of(ACCESS_BACKGROUND_LOCATION), asked(activity));
    }

    @Test
    public void grantedAnswersWithoutAskingAndMotionOffSkipsActivityRecognition() {
        var editor = TestSupport.config().edit();
        // With motion activity updates turned off, the activity recognition step is dropped.
        editor.set("geo.disableMotionActivityUpdates", true);
        editor.commit();
        // Fine and background location are already held, so nothing is asked and the result comes
        // at once.
        shadowOf(TestSupport.app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        withPermission();
        assertEquals(List.of("granted"), answers);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
