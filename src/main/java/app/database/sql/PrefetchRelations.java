package app.database.sql;

/**
 * The relations of a model whose rows are loaded together with the model's own.
 */
public interface PrefetchRelations {

    /**
     * Each relation names the column holding the related id and the model that id belongs to.
     */
    Relation[] value();
}
