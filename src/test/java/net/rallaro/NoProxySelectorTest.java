/*
 * Checks that NoProxySelector answers any URI with a direct connection and rejects a null URI with
 * IllegalArgumentException, as ProxySelector.select requires.
 */
package net.rallaro;

import static org.junit.Assert.*;

import org.junit.Test;

import java.net.Proxy;
import java.net.URI;
import java.util.List;

public class NoProxySelectorTest {
    @Test
    public void selectsNoProxyAndRefusesANullUri() {
        assertEquals(List.of(Proxy.NO_PROXY), NoProxySelector.INSTANCE.select(URI.create("https://example.com/")));
        assertThrows(IllegalArgumentException.class, () -> NoProxySelector.INSTANCE.select(null));
    }
}
