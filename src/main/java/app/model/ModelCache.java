package app.model;

import com.melsaro.app3arabilib.core.AppCore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The records of one model read so far, by id, so that each stored record has one instance. The
 * least recently used record goes first when the policy limits the count.
 */
public class ModelCache {

    private static final Map<Class<?>, ModelCache> caches = new HashMap<>();

    private final Map<Integer, Model> records;

    private ModelCache(final int limit) {
        // Access order (true) moves a record to the end on get, so the eldest is the least
        // recently used; e.g. with limit 2, putting a third record drops the one touched longest
        // ago.
        records = new LinkedHashMap<Integer, Model>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Model> eldest) {
                return limit > 0 && size() > limit;
            }
        };
    }

    public static synchronized ModelCache of(Class<? extends Model> type) {
        ModelCache cache = caches.get(type);
        if (cache == null) {
            // The limit is read once, when the model's cache is made; a changed policy applies
            // only after clearAll.
            cache = new ModelCache(AppCore.getConfig().getCachePolicy().getCacheLimit(type));
            caches.put(type, cache);
        }
        return cache;
    }

    /** Forgets every record, so the next reads come from the databases. */
    public static synchronized void clearAll() {
        caches.clear();
    }

    /**
     * Before a record is deleted, every cached record drops the members it holds, so none keeps
     * a reference to the deleted one; they are looked up again when next used.
     */
    public static synchronized void onBeforeDelete(Class<? extends Model> type, Model... queryArgs) {
        for (ModelCache cache : caches.values()) {
            // The class lock is held while each cache's own lock is taken.
            synchronized (cache) {
                for (Model record : cache.records.values()) {
                    record.clearInternalCache();
                }
            }
        }
    }

    public synchronized Model get(Integer id) {
        return id == null ? null : records.get(id);
    }

    public synchronized void put(Model record) {
        // A record without an id has no key yet, so it is not cached.
        if (record.hasId()) {
            records.put(record.getId(), record);
        }
    }

    public synchronized void remove(Model record) {
        records.remove(record.getId());
    }
}
