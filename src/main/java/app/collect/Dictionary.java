package app.collect;

import java.util.Map;

// a read-only map
public interface Dictionary<K, V> extends Map<K, V> {
}
