package collection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for maps that hold a list of values per key.
 */
public class MultiMapUtil {

    /** Adds value to the list under key, creating the list on first use. */
    public static <K, V> void put(Map<K, List<V>> map, K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }
}
