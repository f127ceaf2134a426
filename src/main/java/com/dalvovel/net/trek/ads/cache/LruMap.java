/*
 * Map that keeps at most maxSize entries, evicting the least recently accessed one when an insert
 * exceeds the limit.
 */
package com.dalvovel.net.trek.ads.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * 提供Lru快取演算法實作
 *
 */
final class LruMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    /**
     * Create a new LRU map.
     */
    public LruMap(int maxSize) {
        // The true flag selects access order, so each get moves an entry to the end and the eldest
        // entry is the least recently used.
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // With maxSize 2, putting a third key makes the size 3, so the eldest entry is dropped.
        return size() > this.maxSize;
    }

}
