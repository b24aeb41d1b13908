/*
 * Map implementation built on BaseArrayMap's arrays that adds the Map view methods and bulk key
 * operations. The entry, key and value views are created on first request and reused after that.
 * The bulk methods work through single-key put, remove and removeAt.
 */
package util.collect;

import kotlin.collections.ArraysKt;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ArrayMap extends BaseArrayMap implements Map {
    public EntrySetView entrySetCache;
    public KeySetView keySetCache;
    public ValuesView valuesCache;

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap(BaseArrayMap other) {
        super(0);
        int oSize = other.size;
        allocate(size + oSize);
        // When this map holds no entries yet, both backing arrays are copied in bulk. array stores
        // keys and values in pairs, so oSize entries take oSize << 1 slots, and 3 entries copy 6.
        if (size == 0) {
            // Empty map: copy the backing arrays directly instead of inserting one by one
            if (oSize > 0) {
                ArraysKt.copyInto(other.hashes, hashes, 0, 0, oSize);
                ArraysKt.copyInto(other.array, array, 0, 0, oSize << 1);
                size = oSize;
            }
        } else {
            for (int i = 0; i < oSize; i++) {
                put(other.keyAt(i), other.valueAt(i));
            }
        }
    }

    @Override
    public final Set entrySet() {
        EntrySetView cache = entrySetCache;
        if (cache == null) {
            cache = new EntrySetView(1, this);
            this.entrySetCache = cache;
        }
        return cache;
    }

    public final boolean containsAllKeys(Collection keys) {
        for (Object key : keys) {
            if (!containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    public final boolean removeAllKeys(Collection keys) {
        int oSize = this.size;
        for (Object key : keys) {
            remove(key);
        }
        // Returns true when at least one key was actually removed, found by comparing the size
        // before and after.
        return oSize != this.size;
    }

    @Override
    public final Set keySet() {
        KeySetView cache = keySetCache;
        if (cache == null) {
            cache = new KeySetView(this);
            this.keySetCache = cache;
        }
        return cache;
    }

    public final boolean retainAllKeys(Collection keys) {
        int oSize = this.size;
        // Walks from the end so that removeAt, which shifts later entries down, never skips an
        // entry that has not been checked yet.
        for (int i = oSize - 1; i >= 0; i--) {
            if (!keys.contains(keyAt(i))) {
                removeAt(i);
            }
        }
        return oSize != this.size;
    }

    @Override
    public final void putAll(Map map) {
        int oSize = this.size;
        // Reserves capacity for the worst case, where every incoming key is new. Duplicate keys
        // just overwrite their entries and leave spare room.
        allocate(map.size() + oSize);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        ValuesView cache = valuesCache;
        if (cache == null) {
            cache = new ValuesView(this);
            this.valuesCache = cache;
        }
        return cache;
    }
}
