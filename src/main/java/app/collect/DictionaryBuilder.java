package app.collect;

/**
 * The initial eight slots hold four key-value pairs.
 */
public class DictionaryBuilder<K, V> {
    // key, value, key, value...
    public Object[] entries = new Object[8];
    // pairs held
    public int size;
    public boolean entriesUsedDirectly;
}
