/*
 * Keeps a map in two parallel arrays sorted by key hash, so a lookup costs a binary search plus a
 * scan over the keys that share that hash. Every lookup goes through indexOf. It returns either
 * the slot of an equal key or the complement of the slot where put must insert to keep hashes
 * ascending. put and removeAt always shift both arrays together, so hashes[i] belongs to the key
 * at array[2i]. Only the first size slots hold live entries. equals and hashCode follow the
 * java.util.Map contract, so an instance compares correctly with ordinary maps.
 */
package util.collect;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * Compact map kept in two arrays: the keys' hash codes sorted ascending in {@code hashes}, and
 * key/value pairs in {@code array} (key at 2i, value at 2i+1). Lookups binary-search the hashes.
 */
public class BaseArrayMap {
    /**
     * Ascending, so entries with equal hashes form one contiguous run. Slots at or past size are
     * stale and are never read.
     */
    int[] hashes;
    /**
     * Twice the length of hashes. Slots past 2*size are always null, because removeAt, clear and
     * Arrays.copyOf leave them that way.
     */
    Object[] array;
    int size;

    public BaseArrayMap(int capacity) {
        hashes = new int[capacity];
        array = new Object[capacity << 1];
    }

    /** Makes room for n entries, keeping the contents. */
    public void allocate(int n) {
        // Only grows; a smaller n leaves both arrays untouched.
        if (hashes.length < n) {
            hashes = Arrays.copyOf(hashes, n);
            array = Arrays.copyOf(array, n << 1);
        }
    }

    /** Index of the key, or the bitwise complement of where it would be inserted. */
    int indexOf(Object key, int hash) {
        // On a run of equal hashes, binarySearch may land on any member of the run, so the loops
        // below scan both directions from it.
        int i = Arrays.binarySearch(hashes, 0, size, hash);
        if (i < 0) {
            return i;
        }
        // Equal hashes sit side by side: look on both sides of the hit for an equal key.
        int end = i;
        for (; end < size && hashes[end] == hash; end++) {
            if (Objects.equals(key, array[end << 1])) {
                return end;
            }
        }
        for (int j = i - 1; j >= 0 && hashes[j] == hash; j--) {
            if (Objects.equals(key, array[j << 1])) {
                return j;
            }
        }
        // The hash exists but no key matches, so this returns the complement of the slot just past
        // the run and a new key joins the end of that run. Example: with hashes [5,7,7,9] and an
        // absent key of hash 7 the result is ~3, and put inserts at 3, giving [5,7,7,7,9].
        return ~end;
    }

    public int indexOfKey(Object key) {
        // A null key hashes to 0, so it shares a run with keys whose hashCode is 0.
        return indexOf(key, key == null ? 0 : key.hashCode());
    }

    public int indexOfValue(Object value) {
        // Linear scan in hash order; when values repeat, the lowest index wins.
        for (int i = 0; i < size; i++) {
            if (Objects.equals(value, array[(i << 1) + 1])) {
                return i;
            }
        }
        return -1;
    }

    public Object keyAt(int index) {
        return array[index << 1];
    }

    public Object valueAt(int index) {
        return array[(index << 1) + 1];
    }

    /** Replaces the value at index and returns the previous one. */
    public Object setValueAt(int index, Object value) {
        Object old = array[(index << 1) + 1];
        array[(index << 1) + 1] = value;
        return old;
    }

    /** Removes the entry at index, shifting the later ones down, and returns its value. */
    public Object removeAt(int index) {
        Object old = valueAt(index);
        // Closes the gap in both arrays. For the last entry the count is 0 and nothing moves.
        System.arraycopy(hashes, index + 1, hashes, index, size - index - 1);
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        // The last pair is now a duplicate or the removed entry, so clearing it drops the map's
        // reference to those objects.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public Object put(Object key, Object value) {
        int hash = key == null ? 0 : key.hashCode();
        int index = indexOf(key, hash);
        if (index >= 0) {
            // Existing key: only the value changes, and the position and hash stay as they are.
            return setValueAt(index, value);
        }
        index = ~index;
        if (size == hashes.length) {
            // Grows to 4 from small sizes, otherwise by half: 4, 6, 9, 13 and so on.
            allocate(size < 4 ? 4 : size + (size >> 1));
        }
        // Moves the entries from index onward up one slot in both arrays before the new entry is
        // written into the gap.
        System.arraycopy(hashes, index, hashes, index + 1, size - index);
        System.arraycopy(array, index << 1, array, (index + 1) << 1, (size - index) << 1);
        hashes[index] = hash;
        array[index << 1] = key;
        array[(index << 1) + 1] = value;
        size++;
        return null;
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? valueAt(index) : null;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /** Removes the key's entry and returns its value, or null if the key is absent. */
    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        // hashes is left as is; with size 0 its stale values are never read.
        Arrays.fill(array, 0, size << 1, null);
        size = 0;
    }

    /** Equal to any Map holding the same pairs. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Map) || ((Map) other).size() != size) {
            return false;
        }
        Map map = (Map) other;
        for (int i = 0; i < size; i++) {
            Object key = keyAt(i);
            Object value = valueAt(i);
            // The containsKey check covers null values, because get also returns null for an
            // absent key. For example, {a=null} against {b=null} fails here instead of matching.
            if (!Objects.equals(value, map.get(key)) || (value == null && !map.containsKey(key))) {
                return false;
            }
        }
        return true;
    }

    /** Sum of the entries' hash codes, as Map specifies. */
    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < size; i++) {
            // Each term equals Map.Entry's hashCode and the sum ignores order, so this map and any
            // equal Map that follows the contract produce the same value.
            result += Objects.hashCode(keyAt(i)) ^ Objects.hashCode(valueAt(i));
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            // Entries print in hash order rather than insertion order, for example {a=1, b=2}.
            b.append(i > 0 ? ", " : "").append(keyAt(i)).append('=').append(valueAt(i));
        }
        return b.append('}').toString();
    }
}
