package app.database.sql;

import android.database.DatabaseUtils;

/**
 * Builds the text of a query: each ? mark, in order, takes its param as an SQL literal.
 */
public class QueryBuilder {

    public String buildQuery(String query, QueryParam... params) {
        StringBuilder sql = new StringBuilder();
        int next = 0;
        for (char c : query.toCharArray()) {
            // ? marks beyond the last param stay as they are, and params beyond the last ? mark
            // are unused.
            if (c == '?' && next < params.length) {
                sql.append(literal(params[next++].getValue()));
            } else {
                sql.append(c);
            }
        }
        return sql.toString();
    }

    /** Text is quoted and escaped; a boolean is 1 or 0, as SQLite keeps it. */
    private static String literal(Object value) {
        // For example, "a = ? AND b = ?" with 5 and "x" gives "a = 5 AND b = 'x'".
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        // Wraps the text in single quotes and doubles any quotes inside it, so it's becomes
        // 'it''s'.
        return DatabaseUtils.sqlEscapeString(value.toString());
    }
}
