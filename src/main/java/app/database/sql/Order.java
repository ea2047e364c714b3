package app.database.sql;

/**
 * The sort of a query: a column and its direction.
 */
public interface Order {

    enum Direction {
        ASCENDING, DESCENDING
    }

    Direction direction();

    /** The column to sort by. */
    String value();
}
