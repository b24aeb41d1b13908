/*
 * Stores distinct elements in a growable array in insertion order and tests membership with a
 * linear Objects.equals scan, so add, remove and contains cost O(n). Removal shifts later elements
 * down to keep the order.
 */
package util.collect;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/** Compact set kept in one array in insertion order; lookups scan the array. */
public final class ArraySet extends AbstractSet {
    /**
     * Only the first size slots hold elements; the rest are null.
     */
    public Object[] array;
    public int size;

    public ArraySet(int capacity) {
        array = new Object[capacity];
    }

    public ArraySet() {
        this(0);
    }

    public int indexOf(Object element) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(element, array[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the element at index, shifting the later ones down, and returns it. */
    public Object removeAt(int index) {
        Object old = array[index];
        // Example: with size 4, removing index 1 copies indexes 2 and 3 down to 1 and 2.
        System.arraycopy(array, index + 1, array, index, size - index - 1);
        array[--size] = null;
        return old;
    }

    @Override
    public boolean add(Object element) {
        if (indexOf(element) >= 0) {
            return false;
        }
        if (size == array.length) {
            // Grows by half with a floor of 4: capacity 0 becomes 4, then 6, then 9.
            array = Arrays.copyOf(array, size < 4 ? 4 : size + (size >> 1));
        }
        array[size++] = element;
        return true;
    }

    @Override
    public boolean remove(Object element) {
        int index = indexOf(element);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    @Override
    public boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    @Override
    public Iterator iterator() {
        return new CollectionIterator(this);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        // Nulls the used slots so the array does not keep old elements reachable.
        Arrays.fill(array, 0, size, null);
        size = 0;
    }
}
