/*
 * Presents an ArrayMap's keys as a live Set. Size, lookups and removals are answered by the map
 * itself, and bulk operations go to the map's own key methods. add is inherited from
 * AbstractCollection, which throws UnsupportedOperationException.
 */
package util.collect;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/** Live view of an ArrayMap's keys; removing from it removes the entry. Adding is unsupported. */
public final class KeySetView extends AbstractSet {
    public final ArrayMap map;

    public KeySetView(ArrayMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return new CollectionIterator(map, 0);
    }

    @Override
    public int size() {
        return map.size;
    }

    @Override
    public boolean contains(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean remove(Object key) {
        // Finds the pair's position by key and deletes the whole pair; returns false when the key
        // is absent.
        int index = map.indexOfKey(key);
        if (index < 0) {
            return false;
        }
        map.removeAt(index);
        return true;
    }

    @Override
    public boolean containsAll(Collection keys) {
        return map.containsAllKeys(keys);
    }

    @Override
    public boolean removeAll(Collection keys) {
        return map.removeAllKeys(keys);
    }

    @Override
    public boolean retainAll(Collection keys) {
        return map.retainAllKeys(keys);
    }

    @Override
    public void clear() {
        map.clear();
    }
}
