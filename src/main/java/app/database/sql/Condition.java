package app.database.sql;

/**
 * One comparison of a column with a value, for a query's WHERE clause.
 */
public class Condition {

    /**
     * A query puts the field and the operator into its SQL text. The value is only ever bound to a
     * ? mark.
     */
    private final String field;
    private final Query.Operator operator;
    private final Object value;

    public Condition(String field, Query.Operator operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Query.Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
