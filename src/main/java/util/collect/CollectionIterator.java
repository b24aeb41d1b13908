/*
 * Index-based iterator over an ArrayMap's keys or values, or over an ArraySet's elements, that
 * removes through the collection's removeAt. size is captured at construction and afterwards
 * changes only through this iterator's own remove(). canRemove allows one remove() per next().
 */
package util.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class CollectionIterator implements Iterator, KMappedMarker {
    public boolean canRemove;
    public Object collection;
    public int index;
    // 0 iterates keys, 1 values of an ArrayMap; anything else the elements of an ArraySet
    public int kind;
    public int size;

    public CollectionIterator(int size) {
        this.size = size;
    }

    public CollectionIterator(ArrayMap map, int kind) {
        this(map.size);
        this.kind = kind;
        this.collection = map;
    }

    public CollectionIterator(ArraySet set) {
        this(set.size);
        this.kind = 2;
        this.collection = set;
    }

    @Override
    public final boolean hasNext() {
        // Compares against the captured size, not the collection's live size.
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        Object element;
        if (hasNext()) {
            int i = this.index;
            switch (this.kind) {
                case 0:
                    element = ((ArrayMap) this.collection).keyAt(i);
                    break;
                case 1:
                    element = ((ArrayMap) this.collection).valueAt(i);
                    break;
                default:
                    element = ((ArraySet) this.collection).array[i];
                    break;
            }
            this.index++;
            this.canRemove = true;
            return element;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            // Stepping index back lets next() return the element that removeAt shifts into slot i.
            // With size 3, next() returns slot 0 and remove() deletes it, so index goes back to 0
            // and size drops to 2.
            int i = this.index - 1;
            this.index = i;
            // Key iteration and value iteration both remove the whole map entry at i.
            switch (this.kind) {
                case 0:
                    ((ArrayMap) this.collection).removeAt(i);
                    break;
                case 1:
                    ((ArrayMap) this.collection).removeAt(i);
                    break;
                default:
                    ((ArraySet) this.collection).removeAt(i);
                    break;
            }
            this.size--;
            this.canRemove = false;
            return;
        }
        throw new IllegalStateException("Call next() before removing an element.");
    }
}
