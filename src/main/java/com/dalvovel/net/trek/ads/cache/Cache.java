package com.dalvovel.net.trek.ads.cache;

/**
 * Generic key-value cache contract that also reports its current and maximum memory size.
 */
public interface Cache<K, V> {

    V get(K key);

    V put(K key, V value);

    V remove(K key);

    void clear();

    int getMemorySize();

    int getMaxMemorySize();
}
