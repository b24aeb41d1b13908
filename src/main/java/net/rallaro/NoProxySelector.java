/*
 * Proxy selector that sends every connection direct. Any non-null URI gets a one-element list
 * holding Proxy.NO_PROXY, and reports of connection failures are ignored.
 */
package net.rallaro;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException ioe) {
    }

    @Override
    public final List select(URI uri) {
        // A null URI is rejected with IllegalArgumentException rather than answered.
        if (uri != null) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        throw new IllegalArgumentException("uri must not be null");
    }
}
