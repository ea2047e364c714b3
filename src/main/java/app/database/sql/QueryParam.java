package app.database.sql;

/**
 * A value bound to one ? of a query, in order.
 */
public class QueryParam {

    /**
     * A null value becomes the literal NULL when the query text is built.
     */
    private final Object value;

    public QueryParam(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
