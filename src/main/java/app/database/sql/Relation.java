package app.database.sql;

import app.model.Model;

/**
 * A link from a model's column to the id of another model's row.
 */
public interface Relation {

    /** The column of the model that holds the related id. */
    String name();

    /** The related model. */
    Class<? extends Model> type();
}
