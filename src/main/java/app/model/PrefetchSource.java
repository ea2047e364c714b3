package app.model;

import app.database.sql.PrefetchRelations;

/**
 * Names the relations whose rows are read together with a model's own. Queries prefetch them once
 * the app's source has been told to prefetch.
 */
public abstract class PrefetchSource {

    private static PrefetchSource active;

    public abstract <T extends Model> PrefetchRelations getPrefetchRelations(String className);

    /** From now on, the records read bring along the related records this source names. */
    public void prefetch() {
        // One source at a time: the last to call prefetch replaces any before it.
        active = this;
    }

    /** The relations to prefetch with the model; null when there are none or nothing prefetches. */
    public static PrefetchRelations getRelations(Class<? extends Model> type) {
        // Read once into a local, so the null check and the call use the same source.
        PrefetchSource source = active;
        return source == null ? null : source.getPrefetchRelations(type.getSimpleName());
    }
}
