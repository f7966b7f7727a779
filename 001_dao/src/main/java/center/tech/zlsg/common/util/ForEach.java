package center.tech.zlsg.common.util;

import java.util.Iterator;
import java.util.Map;

public class ForEach {

    public interface EntryCallback<K, V> {
        void apply(Iterator<Map.Entry<K, V>> ite, K key, V value);
    }

    /**
     * Walks the entries with their iterator, so the callback may call ite.remove().
     */
    public static <K, V> void map(Map<K, V> map, EntryCallback<K, V> callback) {
        Iterator<Map.Entry<K, V>> ite = map.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<K, V> entry = ite.next();
            callback.apply(ite, entry.getKey(), entry.getValue());
        }
    }
}
