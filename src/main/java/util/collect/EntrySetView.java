/*
 * Exposes an ArrayMap's entries as a live Set whose elements are positions, not copies. The
 * iterator hands out Entry objects that remember only an index. Reading or setting through an
 * entry therefore touches whatever pair sits at that index at that moment. Removing through the
 * iterator deletes the current pair and steps back one position, because removeAt shifts the later
 * pairs down.
 */
package util.collect;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/** Live set of the map's entries (kind 1); each entry reads and writes the map at its index. */
public final class EntrySetView extends AbstractSet {
    public final int kind;
    public final ArrayMap map;

    public EntrySetView(int kind, ArrayMap map) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            int index;
            // Read once, when the iterator is created; only remove() on this iterator lowers it.
            int end = map.size();
            boolean canRemove;

            @Override
            public boolean hasNext() {
                return index < end;
            }

            @Override
            public Object next() {
                if (index >= end) {
                    throw new NoSuchElementException();
                }
                canRemove = true;
                return new Entry(index++);
            }

            @Override
            public void remove() {
                if (!canRemove) {
                    throw new IllegalStateException("Call next() before removing an element.");
                }
                // removeAt moves the next pair into the freed slot, so index steps back to visit
                // it. Example: with three pairs, next() returns position 0 and leaves index at 1.
                // remove() then deletes that pair and sets index to 0 and end to 2. The following
                // next() returns the former second pair, now at position 0.
                map.removeAt(--index);
                end--;
                // Allows one removal per next(); a second call throws.
                canRemove = false;
            }
        };
    }

    /** The entry at a position of the map. */
    final class Entry implements Map.Entry {
        final int index;

        Entry(int index) {
            this.index = index;
        }

        @Override
        public Object getKey() {
            return map.keyAt(index);
        }

        @Override
        public Object getValue() {
            return map.valueAt(index);
        }

        @Override
        public Object setValue(Object value) {
            return map.setValueAt(index, value);
        }

        @Override
        public boolean equals(Object o) {
            // Matches any Map.Entry with an equal key and value, as Map.Entry requires.
            return o instanceof Map.Entry && Objects.equals(getKey(), ((Map.Entry) o).getKey())
                    && Objects.equals(getValue(), ((Map.Entry) o).getValue());
        }

        @Override
        public int hashCode() {
            // Uses the same term that BaseArrayMap.hashCode sums, so AbstractSet's hashCode for
            // this view equals the map's.
            return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }
    }
}
