/*
 * Presents an ArrayMap's values as a live collection that reads from and removes through the map,
 * with no storage of its own.
 */
package util.collect;

import java.util.AbstractCollection;
import java.util.Iterator;

/** Live view of an ArrayMap's values; removing a value removes its first entry. */
public final class ValuesView extends AbstractCollection {
    public final ArrayMap map;

    public ValuesView(ArrayMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return new CollectionIterator(map, 1);
    }

    @Override
    public int size() {
        return map.size;
    }

    @Override
    public boolean contains(Object value) {
        // Linear scan, because values are not sorted.
        return map.indexOfValue(value) >= 0;
    }

    @Override
    public boolean remove(Object value) {
        // When values repeat, only the pair with the lowest position in hash order is removed and
        // the others stay.
        int index = map.indexOfValue(value);
        if (index < 0) {
            return false;
        }
        map.removeAt(index);
        return true;
    }

    @Override
    public void clear() {
        map.clear();
    }
}
