// Stand-in for Sentry's ProfilingTraceData: holds a profile's sampled trace.
package io.sentry;

public class ProfilingTraceData {
    public String sampledProfile;

    /** New, empty trace data. */
    public static ProfilingTraceData create() {
        return new ProfilingTraceData();
    }
}
