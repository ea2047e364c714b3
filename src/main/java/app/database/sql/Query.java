/*
 * Each clause is collected in its own buffer as the builder methods run, and getSql joins them
 * only at the end, in the order command, FROM, JOIN, SET, WHERE, ORDER BY, LIMIT. The bound values
 * sit in two lists, setArgs and whereArgs, which getArgs concatenates so they line up with the ?
 * marks. tableNames records every table given to update, from or join, in first-seen order.
 */
package app.database.sql;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds one SQL statement. Values never enter the SQL text: each becomes a ? and is bound when
 * the statement runs. The clauses may be given in any order; the SQL puts them in SQLite's.
 */
public class Query {

    public enum Operator {
        /**
         * EQUAL is the only operator, and its symbol is the text that compare writes between field
         * and ?.
         */
        EQUAL("=");

        private final String symbol;

        Operator(String symbol) {
            this.symbol = symbol;
        }
    }

    private final String command;
    private String mainTable;
    /**
     * LinkedHashSet keeps the first-added order and drops a table that is named twice.
     */
    private final Set<String> tableNames = new LinkedHashSet<>();
    private final StringBuilder joins = new StringBuilder();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<>();
    private final StringBuilder sets = new StringBuilder();
    private final List<Object> setArgs = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    /**
     * Zero means no LIMIT clause, because getSql writes one only for a positive value.
     */
    private int limit;

    private Query(String command) {
        this.command = command;
    }

    public static Query select() {
        return select("*");
    }

    public static Query select(String columns) {
        return new Query("SELECT " + columns);
    }

    public static Query delete() {
        return new Query("DELETE");
    }

    public static Query update(String table) {
        // An update names its table in the command itself, so getSql writes no FROM for it.
        Query query = new Query("UPDATE " + table);
        query.mainTable = table;
        query.tableNames.add(table);
        return query;
    }

    public Query from(String table) {
        mainTable = table;
        tableNames.add(table);
        return this;
    }

    public Query join(String table) {
        // Table and column names go into the SQL text as given; only values are bound. For
        // example, join("b").on("a.id", "b.aid") appends " JOIN b ON a.id = b.aid".
        joins.append(" JOIN ").append(table);
        tableNames.add(table);
        return this;
    }

    public Query on(String column, String otherColumn) {
        joins.append(" ON ").append(column).append(" = ").append(otherColumn);
        return this;
    }

    /** Starts the conditions. */
    public Query where() {
        where.setLength(0);
        // Clearing the text and the values together keeps the WHERE marks and whereArgs in step
        // when conditions restart.
        whereArgs.clear();
        return this;
    }

    /**
     * compare writes no separator, so and() must come between two conditions.
     */
    public Query and() {
        where.append(" AND ");
        return this;
    }

    public Query addCondition(Condition condition) {
        return compare(condition.getOperator(), condition.getField(), condition.getValue());
    }

    public Query compare(Operator operator, String field, Object value) {
        where.append(field).append(' ').append(operator.symbol).append(" ?");
        // The value's position in whereArgs matches this ? among the WHERE marks.
        whereArgs.add(value);
        return this;
    }

    public Query equal(String field, Object value) {
        return compare(Operator.EQUAL, field, value);
    }

    /** The columns an update writes. */
    public Query set(Row row) {
        for (String column : row.getColumnNames()) {
            // For a row with name and score this gives " SET name = ?, score = ?", with the values
            // in the row's column order; a later set call continues the same list.
            sets.append(sets.length() == 0 ? " SET " : ", ").append(column).append(" = ?");
            setArgs.add(row.get(column));
        }
        return this;
    }

    /** Starts the sort, replacing any earlier one. */
    public Query orderBy() {
        orders.clear();
        return this;
    }

    public Query asc(String column) {
        orders.add(column + " ASC");
        return this;
    }

    public Query desc(String column) {
        orders.add(column + " DESC");
        return this;
    }

    public Query limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Set<String> getTableNames() {
        return tableNames;
    }

    public String getMainTable() {
        return mainTable;
    }

    public String getSql() {
        StringBuilder sql = new StringBuilder(command);
        // SELECT and DELETE take FROM the main table, but with no from() call there is no FROM at
        // all.
        if (!command.startsWith("UPDATE") && mainTable != null) {
            sql.append(" FROM ").append(mainTable);
        }
        // sets holds text only after set() was called, so for other queries it adds nothing.
        sql.append(joins).append(sets);
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        for (int i = 0; i < orders.size(); i++) {
            // For example, orderBy().asc("a").desc("b") gives " ORDER BY a ASC, b DESC".
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /** The bound values in the order of their ? marks. */
    public Object[] getArgs() {
        // SET values come first because SET precedes WHERE in the SQL: update("t").set(row
        // x=5).where().equal("id", 3) gives "UPDATE t SET x = ? WHERE id = ?" with args [5, 3].
        List<Object> args = new ArrayList<>(setArgs);
        args.addAll(whereArgs);
        return args.toArray();
    }

    @Override
    public String toString() {
        // Database puts this text, with the SQL and its values, into its log line and its
        // WriteException message.
        return getSql() + " " + java.util.Arrays.toString(getArgs());
    }
}
