/*
 * Lazily builds one value per key through the subclass's newInstance and keeps it in a map, so
 * later lookups for the same key reuse it.
 */
package com.welvitia.reader.annotations.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFactory<K, V> {

  private final Map<K, V> map = new HashMap<K, V>();

  public V get(K key) {
    V instance = map.get(key);
    // A key mapped to null is treated as missing, so a factory that returns null is called again
    // on every lookup.
    if (instance == null) {
      instance = newInstance(key);
      map.put(key, instance);
    }
    return instance;
  }

  protected abstract V newInstance(K key);

  public Collection<V> getValues() {
    return map.values();
  }

}
