/*
 * Tests the raw-typed ArrayMap against the java.util.Map contract: previous values from put and
 * remove, a null key, and equals and hashCode matching a JDK map. It also covers an independent
 * copy, cached live views whose iterators remove, and bulk key operations that report whether
 * anything changed.
 */
package util.collect;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArrayMapTest {
    /** "Aa" and "BB" share a hash code. */
    private static ArrayMap filled() {
        ArrayMap map = new ArrayMap(0);
        map.putAll(Map.of("Aa", 1, "BB", 2, "c", 4));
        // Map.of rejects null keys, so the null key is put on its own.
        map.put(null, 3);
        return map;
    }

    @Test
    public void putGetRemoveAndCopyBehaveAsAMap() {
        ArrayMap map = filled();
        assertEquals(2, map.put("BB", 20));
        assertEquals(1, map.get("Aa"));
        assertEquals(3, map.get(null));
        assertEquals(4, map.remove("c"));
        assertEquals(3, map.remove(null));
        Map<?, ?> expected = Map.of("Aa", 1, "BB", 20);
        assertEquals(expected, map);
        // The hash must equal the JDK map's, since the Map contract defines it as the sum of the
        // entry hashes.
        assertEquals(expected.hashCode(), map.hashCode());

        ArrayMap copy = new ArrayMap(map);
        assertEquals(map, copy);
        copy.put("e", 6);
        assertFalse(map.containsKey("e"));
    }

    @Test
    public void viewsAreCachedLiveAndRemoveThroughIterators() {
        ArrayMap map = filled();
        assertSame(map.keySet(), map.keySet());
        assertSame(map.values(), map.values());
        assertSame(map.entrySet(), map.entrySet());

        Iterator keys = map.keySet().iterator();
        keys.next();
        // The final assertion holds only if this first key is the null one, because the entry loop
        // below calls equals on every remaining key and "Aa" must survive.
        keys.remove();
        assertThrows(IllegalStateException.class, keys::remove);
        for (Iterator values = map.values().iterator(); values.hasNext(); ) {
            if (values.next().equals(4)) values.remove();
        }
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey().equals("BB")) it.remove(); else entry.setValue(0);
        }
        assertEquals(Map.of("Aa", 0), map);
        map.put("x", 9);
        assertTrue(map.keySet().contains("x") && map.values().contains(9));
    }

    @Test
    public void bulkKeyOperationsReportWhetherTheMapChanged() {
        ArrayMap map = filled();
        assertTrue(map.keySet().containsAll(List.of("Aa", "BB")));
        assertFalse(map.keySet().containsAll(List.of("Aa", "zz")));
        assertFalse(map.keySet().removeAll(List.of("zz")));
        assertTrue(map.keySet().removeAll(List.of("zz", "c")));
        // Every key, null included, is in the list, so nothing changes and retainAll reports
        // false.
        assertFalse(map.keySet().retainAll(Arrays.asList("Aa", "BB", null)));
        assertTrue(map.keySet().retainAll(Arrays.asList("BB")));
        assertEquals(Map.of("BB", 2), map);
    }
}
