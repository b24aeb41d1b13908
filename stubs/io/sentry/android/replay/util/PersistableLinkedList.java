// Stand-in for Sentry's replay PersistableLinkedList: a list whose recordings go to a cache.
package io.sentry.android.replay.util;

import io.sentry.ReplayRecording;
import io.sentry.android.replay.ReplayCache;

import java.util.LinkedList;

public class PersistableLinkedList extends LinkedList<Object> {
    /** Stores the recording in the cache. */
    public static void persist(PersistableLinkedList list, ReplayRecording recording, ReplayCache cache) {
        cache.store(recording);
    }
}
