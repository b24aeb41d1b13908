/*
 * Drives PermissionManager through the permission dialog that Robolectric records, where each
 * request starts an activity for a result. The tests answer that dialog by sending back the
 * platform's names and results extras. Answers records each listener callback as text, so one
 * assertion can compare the whole sequence. The cases are a plain grant, a denial that marks
 * permissions whose rationale should be shown, a queued request answered by the dialog already
 * open, and an empty result that asks again after PermissionManager.RETRY_DELAY_MS.
 */
package com.dorbefen.locationmanager.common;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dorbefen.locationmanager.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * These are the extra keys the platform uses in a permission-request result; answer copies the
     * dialog's names under the first and puts the given results under the second.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
            RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private FragmentActivity activity;

    /**
     * Both a list and a PermissionListener, so each callback becomes an entry such as "granted" or
     * "denied:[...]".
     */
    public static class Answers extends ArrayList<String> implements PermissionListener {
        @Override public void onGranted() { add("granted"); }
        @Override public void onDenied(ItemSet states) { add("denied:" + states.items); }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Hands this activity to the adapter, and the tests then read the started dialogs from the
        // same activity.
        TestSupport.adapter().setActivity(activity);
    }

    private Answers ask(String... permissions) {
        Answers answers = new Answers();
        PermissionManager.getInstance(TestSupport.app()).requestPermissions(List.of(permissions), answers);
        // Runs pending main-thread work so the dialog has been started before the test answers it.
        TestSupport.idle();
        return answers;
    }

    /** The system answers the open dialog through the activity's result (no results: interrupted). */
    public static void answer(Activity activity, int... results) {
        // The dialog's own names are echoed back, so each result lines up by position with the
        // permission that was asked.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With no results the intent is null, which stands for an interrupted dialog; the retry
        // test shows that the listener then gets no answer.
        Intent result = results.length == 0 ? null : new Intent()
                .putExtra(NAMES, dialog.getStringArrayExtra(NAMES)).putExtra(RESULTS, results);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, result);
        TestSupport.idle();
    }

    /**
     * Returns the permissions of the last request the shadowed activity recorded.
     */
    public static List<String> asked(Activity activity) {
        return List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void answersGrantedOrDeniedWithRationaleStates() {
        Answers granted = ask(ACCESS_FINE_LOCATION);
        answer(activity, PERMISSION_GRANTED);
        assertEquals(List.of("granted"), granted);

        // Only coarse is marked for a rationale, so only coarse gets the "(rationale)" suffix in
        // the denied list.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        Answers denied = ask(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        answer(activity, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(List.of("denied:[" + ACCESS_FINE_LOCATION + ", " + ACCESS_COARSE_LOCATION + " (rationale)]"), denied);
    }

    @Test
    public void queuedRequestCoveredByTheDialogIsAnsweredFromIt() {
        Answers both = ask(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // This request is queued while the first dialog is open. Coarse is already in that dialog,
        // so its answer is reused and the assertion at the end shows that no second dialog opens.
        Answers coarse = ask(ACCESS_COARSE_LOCATION);
        answer(activity, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(List.of("denied:[" + ACCESS_FINE_LOCATION + "]"), both);
        assertEquals(List.of("granted"), coarse);
        assertNull("one dialog", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void emptyResultAsksAgainAfterTheRetryDelay() {
        Answers answers = ask(ACCESS_FINE_LOCATION);
        // An empty result leaves the listener unanswered and schedules a retry.
        answer(activity);
        assertEquals(List.of(), answers);
        // Advancing the clock by the retry delay opens the dialog again, and this time it is
        // answered.
        TestSupport.idleFor(PermissionManager.RETRY_DELAY_MS);
        answer(activity, PERMISSION_GRANTED);
        assertEquals(List.of("granted"), answers);
    }
}
