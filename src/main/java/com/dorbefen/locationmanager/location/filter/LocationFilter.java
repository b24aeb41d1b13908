/*
 * Decides, from each fix's LocationMetrics, whether the fix is kept and how many metres it adds,
 * and keeps the running sum of squared accuracies behind the odometer error. configure must run
 * first to load the thresholds, and setAccuracyThreshold may then override the accuracy one. A
 * resume leg recorded by onResumeFromStationary waits in resumeDelta until evaluate accepts a fix;
 * reset clears it along with the sum.
 */
package com.dorbefen.locationmanager.location.filter;

import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.LocationFilterState;

/**
 * Accepts or rejects fixes and decides the distance each accepted fix adds.
 *
 * <p>Rules: a fix less accurate than the accuracy threshold is rejected ("accuracy"); a fix implying
 * a move faster than maxImpliedSpeed is rejected ("speed"); an accepted move shorter than the sum of
 * the two accuracy radii is jitter and adds no distance ("jitter"). A threshold of 0 turns its rule
 * off; before {@link #configure} every threshold is 0.</p>
 */
public class LocationFilter {
    public enum Type { Odometer, Tracking }

    public final Type type;
    private double configuredAccuracyThreshold;
    private double accuracyThreshold;
    private double maxImpliedSpeed;
    /** The leg from the stationary point to the first fix after resuming, not yet counted. */
    private double resumeDelta;
    private double accumulatedAccuracySquared;

    public LocationFilter(Type type) {
        this.type = type;
    }

    /** Reads the thresholds from geo.filter: the tracking or odometer accuracy threshold by type, and maxImpliedSpeed. */
    public void configure(TSConfig config) {
        LocationFilterState state = config.geo().filter;
        // Kept apart from accuracyThreshold so that a later override of 0 can fall back to it.
        configuredAccuracyThreshold = type == Type.Tracking
                ? state.trackingAccuracyThreshold : state.odometerAccuracyThreshold;
        accuracyThreshold = configuredAccuracyThreshold;
        maxImpliedSpeed = state.maxImpliedSpeed;
    }

    /** Only Conservative exists, which is how the rules above behave: a doubtful fix is rejected. */
    public void setPolicy(LocationFilterPolicy policy) {
    }

    /** Overrides the accuracy threshold, m; 0 (or less) keeps the configured one. */
    public void setAccuracyThreshold(double threshold) {
        accuracyThreshold = threshold > 0 ? threshold : configuredAccuracyThreshold;
    }

    public LocationFilterResult evaluate(LocationMetrics m) {
        // An accuracy of 0 (unknown) never exceeds a positive threshold, so such a fix passes this
        // rule.
        if (accuracyThreshold > 0 && m.accuracyCurrent > accuracyThreshold) {
            return LocationFilterResult.reject("accuracy", m);
        }
        if (maxImpliedSpeed > 0 && m.impliedSpeed > maxImpliedSpeed) {
            return LocationFilterResult.reject("speed", m);
        }
        // Example: raw 8 m with accuracies of 5 and 4 m gives 8 < 9, so the fix is accepted as
        // jitter with delta 0; a raw of 12 m would add 12.
        boolean jitter = m.raw < m.accuracyCurrent + m.accuracyPrev;
        double delta = jitter ? 0 : m.raw;
        String reason = jitter ? "jitter" : "accepted";
        // The resume leg counts once: it stands in for this fix's delta when larger, since both
        // measure the same move when the previous fix is the stationary point.
        if (resumeDelta > delta) {
            delta = resumeDelta;
            reason = "resume";
        }
        // Cleared only when a fix is accepted; a rejected fix returns above and leaves the leg
        // pending for the next fix.
        resumeDelta = 0;
        return new LocationFilterResult(LocationFilterResult.Decision.ACCEPTED, reason, delta, m);
    }

    /** Clears the accumulated squared accuracy and any uncounted resume leg. */
    public void reset() {
        accumulatedAccuracySquared = 0;
        resumeDelta = 0;
    }

    /** The rules do not depend on the motion state. */
    public void onMotionChange(boolean isMoving) {
    }

    /**
     * Remembers the distance from the last stationary fix to the first valid fix after moving again,
     * to be counted by the next accepted fix, when the first valid fix is within accuracyThreshold
     * (0 or less: this filter's threshold; with that 0 too, always).
     */
    public void onResumeFromStationary(Location lastStationary, Location firstValid, double accuracyThreshold) {
        // The parameter shadows the field, and only a value of 0 or less falls back to this
        // filter's threshold. Example: argument 0, filter threshold 20 m and a first fix of
        // accuracy 15 m record the leg; an accuracy of 25 m leaves any earlier leg in place.
        double limit = accuracyThreshold > 0 ? accuracyThreshold : this.accuracyThreshold;
        if (limit <= 0 || firstValid.getAccuracy() <= limit) {
            resumeDelta = lastStationary.distanceTo(firstValid);
        }
    }

    /**
     * Replaces the running sum instead of adding to it.
     */
    public void seedAccumulatedAccuracySquared(double value) {
        accumulatedAccuracySquared = value;
    }

    /** Adds accuracy² to the running sum whose square root is the odometer error. */
    public void accumulateAccuracy(float accuracy) {
        // Widened to double before squaring. Example: fixes of 3 m and 4 m sum to 25, an error of
        // 5 m.
        accumulatedAccuracySquared += (double) accuracy * accuracy;
    }

    public double getAccumulatedAccuracySquared() {
        return accumulatedAccuracySquared;
    }
}
