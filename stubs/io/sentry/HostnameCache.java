// Stand-in for Sentry's HostnameCache: looks up and keeps this host's name.
package io.sentry;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class HostnameCache {
    public volatile String hostname;

    public static InetAddress getLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    /** Looks the name up again, keeps it and returns it. */
    public static String refresh(HostnameCache cache) throws UnknownHostException {
        cache.hostname = getLocalHost().getCanonicalHostName();
        return cache.hostname;
    }
}
