package hmi.facades;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache holding at most maxSize entries; adding one more drops the entry used least
 * recently. Not synchronized: callers lock around it.
 */
public class LruMemoryCache<K, V> {
    private final int mMaxSize;
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);

    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        mMaxSize = maxSize;
    }

    /** The value for key, which becomes the most recently used; null when absent. */
    public V get(K key) {
        return mMap.get(key);
    }

    /** Stores value under key and returns the value it replaces. */
    public V put(K key, V value) {
        V old = mMap.put(key, value);
        Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
        while (mMap.size() > mMaxSize && it.hasNext()) {
            it.next();
            it.remove();
        }
        return old;
    }

    public V remove(K key) {
        return mMap.remove(key);
    }

    public void clear() {
        mMap.clear();
    }
}
