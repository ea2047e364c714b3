package app.model;

/**
 * Says which models are kept in memory once read, and how many of each.
 */
public interface CachePolicy {

    /** The most records of the model kept; 0 or less keeps them all. */
    <T extends Model> int getCacheLimit(Class<T> clazz);

    <T extends Model> boolean isCacheEnabled(Class<T> clazz);
}
