// Stand-in for Sentry's replay ReplayCache: keeps the recordings handed to it.
package io.sentry.android.replay;

import io.sentry.ReplayRecording;

import java.util.ArrayList;
import java.util.List;

public class ReplayCache {
    public final List<ReplayRecording> recordings = new ArrayList<>();

    public synchronized void store(ReplayRecording recording) {
        recordings.add(recording);
    }
}
