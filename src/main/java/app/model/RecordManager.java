/*
 * Loads, saves and deletes Model records through the application's database layer, reusing cached
 * instances where the cache policy allows. Reads go through queryRecords, which finds the database
 * for the class, attaches any other databases whose tables the query uses, builds records row by
 * row with loadRecords, then detaches them again. The find methods build a select query from the
 * class's simple name and then fill each prefetched relation with a second join query via
 * loadRelation. Writes pick the database per record class, keep the row-bound flag and the cache
 * in step with the outcome, and save chooses insert or update from that flag.
 */
package app.model;

import app.database.sql.Condition;
import app.database.sql.Cursor;
import app.database.sql.Database;
import app.database.sql.DatabaseEditor;
import app.database.sql.DatabaseErrors;
import app.database.sql.DatabaseManager;
import app.database.sql.Exclusion;
import app.database.sql.Order;
import app.database.sql.Query;
import app.database.sql.Relation;
import app.database.sql.PrefetchRelations;
import app.database.sql.Row;
import app.util.CollectionUtils;
import app.util.Logger;
import com.melsaro.app3arabilib.core.AppCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordManager {


    /**
     * The single shared instance, created eagerly when the class loads and handed out by
     * getInstance.
     */
    private static RecordManager instance;

    static {
        instance = new RecordManager();
    }


    /**
     * Private so that getInstance is the only way to reach a RecordManager.
     */
    private RecordManager() {}

    // Attaches every other database the query touches under its alias.
    private <T extends Model> Database attachDatabases(Database database, Map<String, Database> joinedTables) {
        // The main database is switched to its editor only when there is something to attach, so
        // the cast below relies on editor() returning a DatabaseEditor.
        if (!joinedTables.isEmpty()) {
            database = database.editor();
        }

        for (Map.Entry<String, Database> entry : joinedTables.entrySet()) {
            String alias = entry.getKey();
            Database table = entry.getValue();
            ((DatabaseEditor) database).attach(table.getPath(), alias);
        }

        return database;
    }

    /**
     * Detaches by the same aliases that attachDatabases attached, so it must be given the editor
     * that attachDatabases returned.
     */
    private void detachDatabases(Map<String, Database> joinedTables, Database database) {
        // An empty map means attachDatabases returned the main database unchanged, so nothing is
        // cast or detached.
        if(!joinedTables.isEmpty()) {
            for (String alias : joinedTables.keySet()) {
                ((DatabaseEditor) database).detach(alias);
            }
        }
    }

    // Fills the related member of each record, from the cache when all are cached,
    // otherwise with the results of the given join query.
    private <T extends Model> void loadRelation(
            List<T> records, Relation relation, Query query, Model ... models
    ) {

        // The flag stays true only if every record with a non-null foreign key found its child in
        // the cache; an empty list or all-null keys also skip the query. When one child is
        // missing, records visited before the break already hold their cached child and are set
        // again below.
        boolean cached = true;

        for (Model record : records) {
            Integer foreignKey = record.getIntegerField(relation.name(), null);
            if(foreignKey == null) continue;

            Model child = getCached(relation.type(), foreignKey);

            if (child == null) {
                cached = false;
                break;
            } else {
                record.setCachedMember(relation.name(), child);
            }
        }

        if (cached) return;

        // Going through queryRecords means the children are built, cached and resolved against
        // attached databases like any other records.
        List<? extends Model> children = queryRecords(relation.type(), query, models);

        if(!CollectionUtils.isEmpty(children)) {
            // Children are matched to records by id: each record gets the child whose id is its
            // foreign key, whatever order the join returns them in.
            for (Model record : records) {
                Integer foreignKey = record.getIntegerField(relation.name(), null);
                if (foreignKey == null) continue;
                for (Model child : children) {
                    if (child != null && child.getId() == foreignKey) {
                        record.setCachedMember(
                                relation.name(), child
                        );
                        break;
                    }
                }
            }
        }

    }

    /**
     * Returns whatever ModelCache holds for the id, unchecked-cast to the requested class.
     */
    private <T extends Model> T getCached(Class<T> tClass, Integer id) {
        return (T) ModelCache.of(tClass).get(id);
    }

    /**
     * Builds one model per row, in row order, and always returns a list rather than null. When a
     * row's id is already cached, that cached instance is returned without being refreshed from
     * the row.
     */
    private <T extends Model> List<T> loadRecords(
            Database database, Query query, Class<T> tClass) {

        List<T> records = new ArrayList<>();
        Cursor cursor = database.select(query);
        if (cursor == null) {
            return records;
        }

        // Integer.MAX_VALUE asks the cursor for every remaining row in one call.
        for (Row row : cursor.getRows(Integer.MAX_VALUE)) {
            Integer id = row.getInteger("id");
            if (id == null) {
                // A null placeholder keeps the list the same length and order as the rows when a
                // row has no id.
                records.add(null);
                continue;
            }

            T t = getCached(tClass, id);

            if (t == null) {
                try {
                    t = tClass.newInstance();
                    t.setDataRow(row);
                    // Marking the model bound makes a later save run an update rather than an
                    // insert.
                    t.setDatabaseRowBound(true);

                    if (isCacheable(tClass)) {
                        cachePut(tClass, t);
                    }
                } catch (InstantiationException e) {
                    Logger.exception(e);
                    try {
                        cursor.close();
                    } catch (IOException e1) {
                        Logger.exception(e1);
                    }
                    // A failure to build the model gives an empty list, as queryRecords' callers
                    // iterate it and queryFirst treats it as no record.
                    return new ArrayList<>();
                } catch (IllegalAccessException e) {
                    Logger.exception(e);
                    try {
                        cursor.close();
                    } catch (IOException e1) {
                        Logger.exception(e1);
                    }
                    return new ArrayList<>();
                }
            }

            records.add(t);
        }

        // Reached only when every row was built; the failure branches above close the cursor
        // themselves before returning.
        try {
            cursor.close();
        } catch (IOException e) {
            Logger.exception(e);
        }


        return records;
    }


    public static RecordManager getInstance() {
        return instance;
    }

    // Collects the databases, other than the main one, that hold tables used by the query.
    private Map<String, Database> collectJoinedTables(
            Query query, Database mainDatabase, Model[] queryArgs
    ) {
        // Every table the query names is checked, so each joined table's database is found, not
        // just the main one.
        Set<String> classNames = query.getTableNames();
        Map<String, Database> joinedTable = new HashMap<>();
        // The main table may live in a different database from the one chosen for the class, so it
        // is checked first.
        Database currentDatabase = DatabaseManager.getInstance().getDatabaseForTable(query.getMainTable(), queryArgs);

        if (
                currentDatabase != null &&
                        !mainDatabase.equals(currentDatabase)
            && !joinedTable.containsValue(currentDatabase)
            ) {
                // The alias is the database name with System.nanoTime() appended, for example a
                // database named data attached as data plus the current nanosecond count, so
                // aliases differ between calls.
                joinedTable.put(
                        currentDatabase.getName() + System.nanoTime(),
                        currentDatabase
                );
        }

        for (String className : classNames) {
            Database database = DatabaseManager.getInstance()
                    .getDatabaseForTable(className, queryArgs);
            // containsValue keeps each database to one entry even when several tables share it.
            if (!mainDatabase.equals(database)
                &&
                    !joinedTable.containsValue(database)) {
                joinedTable.put(
                            database.getName() + System.nanoTime(),
                            database
                );
            }

        }

        return joinedTable;
    }

    /**
     * Walks the list from the end, so removing an element never shifts an index that is still to
     * be visited.
     */
    private <T extends Model> void removeExcluded(
            List<T> records, Class<T> tClass, Exclusion exclusion
    ) {
        if (exclusion == null || exclusion.getIds() == null) return;

        for (int index = records.size() - 1; index >= 0; index--) {
            T record = records.get(index);
            for (int id : exclusion.getIds()) {
                if (id == record.getId()) {
                    records.remove(index);
                }
            }
        }
    }

    /**
     * A null order leaves the query unsorted; otherwise orderBy is followed by asc or desc on the
     * order's value.
     */
    private <T extends Model> void applyOrder(Order order, Query query) {
        if (order == null) return;

        if(order.direction() == Order.Direction.ASCENDING) {
            query.orderBy();
            query.asc(order.value());
        } else {
            query.orderBy();
            query.desc(order.value());
        }
    }

    /**
     * Reads the record's own cache flag, unlike isCacheable, which asks the configured cache
     * policy about the class.
     */
    private <T extends Model> boolean isCached(Model record) {
        return record.isCacheEnabled();
    }

    private <T extends Model> boolean isCacheable(Class<T> tClass) {
        return AppCore.getConfig().getCachePolicy().isCacheEnabled(tClass);
    }

    private void cacheRecord(Model record) {
        ModelCache.of(record.getClass()).put(record);
    }

    private <T extends Model> void cachePut(Class<T> tClass, T model) {
        ModelCache.of(tClass).put(model);
    }




    /**
     * Selects every row of the table named by the class's simple name. For each prefetched
     * relation it builds a join that selects only the related table's columns, matching this
     * table's column named after the relation to the related table's id.
     */
    public <T extends Model> List<T> findAll(
            Class<T> tClass, Order order, Model ... queryArgs
    ) {
        String tableName = tClass.getSimpleName();
        Query query = Query.select();
        query.from(tableName);

        applyOrder(order, query);

        List<T> records = queryRecords(tClass, query, queryArgs);
        // Relations, or their list of values, may be absent, in which case the records are
        // returned without prefetching.
        PrefetchRelations relations = PrefetchSource
                .getRelations(tClass);

        if (relations != null && relations.value() != null) {
            for (Relation relation : relations.value()) {
                String relationTableName = relation.type().getSimpleName();
                String relationIdKey = relationTableName + ".id";
                String modelIdKey = tableName + "."
                        + relation.name();
                query = Query.select(
                        relationTableName + ".*"
                );
                query.from(tableName);
                query.join(relationTableName);
                query.on(
                        modelIdKey,
                        relationIdKey
                );

                loadRelation(records, relation, query, queryArgs);
            }
        }

        return records;
    }

    public <T extends Model> List<T> findWhere(
            Class<T> tClass,
            String field,
            Query.Operator operator,
            Object value,
            Order order,
            Model... queryArgs
    ) {

        return findFiltered(
                tClass,
                Collections.singletonList(new Condition(field, operator, value)),
                order, queryArgs
        );
    }

    public <T extends Model> List<T> findWhereEqual(
            Class<T> tClass, String field, Object value, Order order, Model ... queryArgs
    ) {
        return findWhere(
                tClass, field, Query.Operator.EQUAL, value, order, queryArgs
        );
    }


    /**
     * The first condition opens the WHERE clause and each later one is joined with AND, so
     * conditions a and b give WHERE a AND b. A limit of zero or less adds no LIMIT, which is how
     * findFiltered asks for every row.
     */
    public <T extends Model> List<T> findFilteredLimited (
            Class<T> tClass, List<Condition> conditions, Order order, int limit, Model... queryArgs
    ) {
        String tableName = tClass.getSimpleName();
        Query query = Query.select();
        query.from(tableName);

        if (!CollectionUtils.isEmpty(conditions)) {
            for (int curIndex = 0; curIndex < conditions.size(); curIndex++) {
                if (curIndex == 0) {
                    query.where();
                } else {
                    query.and();
                }

                query.addCondition(conditions.get(curIndex));
            }
        }

        if (limit > 0) {
            query.limit(limit);
        }
        applyOrder(order, query);

        List<T> records = queryRecords(tClass, query, queryArgs);
        PrefetchRelations relations = PrefetchSource
                .getRelations(tClass);

        if (relations != null && relations.value() != null) {
            for (Relation relation : relations.value()) {
                String relationTableName = relation.type().getSimpleName();
                String relationIdKey = relationTableName + ".id";
                String modelIdKey = tableName + "."
                        + relation.name();
                query = Query.select(
                        relationTableName + ".*"
                );
                query.from(tableName);
                query.join(relationTableName);
                query.on(
                        modelIdKey,
                        relationIdKey
                );


                // The main query's conditions are repeated on each relation query, so the join
                // returns children for the same records as the main result.
                if (!CollectionUtils.isEmpty(conditions)) {
                    for (int curIndex = 0; curIndex < conditions.size(); curIndex++) {
                        if (curIndex == 0) {
                            query.where();
                        } else {
                            query.and();
                        }

                        Condition condition = conditions.get(curIndex);

                        // Plain conditions are qualified with the model's table name
                        if (condition.getClass().equals(Condition.class)) {
                            // Only conditions of exactly the Condition class are rebuilt with the
                            // table prefix, because the joined query reads from two tables;
                            // subclasses are added unchanged.
                            query.compare(
                                    condition.getOperator(),
                                    tableName + "." + condition.getField(),
                                    condition.getValue()
                            );
                        } else {
                            query.addCondition(condition);
                        }
                    }
                }

                // The same limit is put on each relation query so it covers no more rows than the
                // main query.
                if (limit > 0) {
                    query.limit(limit);
                }

                loadRelation(records, relation, query, queryArgs);
            }
        }

        return records;
    }

    public <T extends Model> List<T> findFiltered (
            Class<T> tClass, List<Condition> conditions, Order order, Model... queryArgs
    ) {
        return findFilteredLimited(tClass, conditions, order, 0, queryArgs);
    }


    /**
     * Returns false without touching the record or cache when no database is found or the DELETE
     * fails.
     */
    public boolean delete(Model record, Model ... queryArgs) {
        Database database = DatabaseManager
                .getInstance()
                .getDatabase(record.getClass(), queryArgs);
        if (database == null) {
            Logger.error("Database is null when trying delete %s", record);
            return false;
        }

        // The cache is told about the delete before the DELETE runs, so it has been notified even
        // if the write then fails.
        ModelCache.onBeforeDelete(
                record.getClass(), queryArgs
        );

        try {
            Query query = Query.delete();
            query.from(record.getClass().getSimpleName());
            query.where();
            query.equal("id", record.getId());
            database.delete(
                    query
            );
        } catch (DatabaseErrors.WriteException ex) {
            Logger.exception(ex);
            return false;
        }

        // Unbinding the record means a later save on it takes the insert path.
        record.setDatabaseRowBound(false);

        if (isCached(record))     {
            ModelCache.of(record.getClass()).remove(record);
        }

        return true;
    }

    /**
     * A cache hit returns without touching the database; a miss runs a select by id, and
     * queryFirst caches the result when the policy allows.
     */
    public <T extends Model> T findById(Class<T> tClass, Integer id, Model... queryArgs) {

        T model = getCached(tClass, id);
        if(model != null) return model;

        Query query = Query.select();
        query.from(tClass.getSimpleName());
        query.where();
        query.equal("id", id);
        return queryFirst(tClass, query, queryArgs);
    }

    public boolean insert (Model record, Model... queryArgs) {
        Database database = DatabaseManager.getInstance()
                .getDatabase(record.getClass(), queryArgs);
        if (database == null) {

            Logger.error("Database is null when trying to insert %s", record);
            return false;
        }

        int lastInsertId;

        // The whole data row is written to the table named by the record's simple class name.
        try {
            lastInsertId = database.insert(
                    record.getClass().getSimpleName(),
                    record.getDataRow()
            );
        } catch (DatabaseErrors.WriteException ex) {
            Logger.exception(ex);
            return false;
        }

        // The returned id is only applied when the record has none, for example a new record
        // inserted with id 42 gets id 42, while a record that already has an id keeps it.
        if(!record.hasId()) {
            record.setId(lastInsertId);
        }

        record.setDatabaseRowBound(true);
        if(isCached(record)) {
            cacheRecord(record);
        }
        return true;
    }

    /**
     * Returns an empty list, not null, when no database is found for the class; that list is
     * Collections.emptyList and cannot be added to.
     */
    public <T extends Model> List<T> queryRecords (
            Class<T> tClass, Query query, Model ... queryArgs
    ) {

        Database database = DatabaseManager.getInstance()
                .getDatabase(tClass, queryArgs);
        if (database == null) {
            Logger.error(
                    "Database is null when trying get query %s for class type %s",
                    query, tClass
            );
            return Collections.emptyList();
        }

        Map<String, Database> joinedTables = collectJoinedTables(
                query, database,
                queryArgs
        );

        database = attachDatabases(database, joinedTables);

        List<T> records = loadRecords(
                database,
                query,
                tClass
        );
        // Must receive the database returned by attachDatabases, since detaching is done on the
        // editor that attached the aliases.
        detachDatabases(joinedTables, database);
        removeExcluded(records, tClass, null);
        return records;
    }

    /**
     * Reads only from the class's own database without attaching others, and reads every row
     * before taking the first.
     */
    public <T extends Model> T queryFirst(
            Class<T> tClass, Query query, Model ...queryArgs
    ) {
        Database database = DatabaseManager.getInstance()
                .getDatabase(tClass, queryArgs);
        if (database == null) {
            Logger.error(
                    "Database is null when trying get query %s for class type %s",
                    query, tClass
            );
            return null;
        }

        List<T> records = loadRecords(
                database,
                query,
                tClass
        );

        if (records == null || records.isEmpty()) {
            return null;
        }

        // The first element is null when the first row has no id, as loadRecords keeps a null
        // placeholder for such rows.
        return records.get(0);
    }

    /**
     * A bound record with no dirty fields counts as saved without a write, and an unbound record
     * with an empty data row is refused. updateDates runs only when a write is about to happen.
     */
    public boolean save(Model record, Model... queryArgs) {
        if (record.isDatabaseRowBound()) {
            if (!record.isDirty()) return true;
        } else {
            if (record.getDataRow().isEmpty()) {
                return false;
            }
        }


        record.updateDates();
        return record.isDatabaseRowBound() ?
                update(record, queryArgs) :
               insert(record, queryArgs);
    }

    public boolean update (Model record, Model ... queryArgs) {
        Database database = DatabaseManager.getInstance().
                getDatabase(record.getClass(), queryArgs);
        if (database == null) {
            Logger.error("Database is null when trying to database %s", record);
            return false;
        }

        // The dirty fields are cleared here, before the write, and only those fields are sent in
        // the SET clause.
        Row dataRow = record.resetDirtyFields();

        try {
            Query query = Query.update(record.getClass().getSimpleName());
            query.set(dataRow);
            query.where();
            query.equal("id", record.getId());
            database.update(
                    query
            );
        } catch (DatabaseErrors.WriteException e) {
            Logger.exception(e);
            // Restore the dirty state so the changes can be saved again
            record.markFieldsDirty(dataRow.getColumnNames());
            return false;
        }

        if(isCached(record)) {
            // Putting the record back into the cache after a successful update keeps the cached
            // entry matching what was written.
            cacheRecord(record);
        }

        return true;
    }

    /**
     * With an id in the row, the record is looked up by findById (cache first) and the row's
     * values are merged into it. Without an id, or when no record is found, a fresh instance is
     * built from the row; it is neither marked bound nor cached, so a later save inserts it.
     * Returns null if the class cannot be instantiated.
     */
    public <T extends Model> T fromRow(Class<T> tClass, Row dataRow, Model... queryArgs) {
        T record = null;
        Integer id = dataRow.getInteger("id");

        if (id != null) {
            record = findById(tClass, id, queryArgs);
        }

        if (record == null) {
            try {
                record = tClass.newInstance();
                record.setDataRow(dataRow);
            } catch (InstantiationException e) {
                Logger.exception(e);
                return null;
            } catch (IllegalAccessException e) {
                Logger.exception(e);
                return null;
            }
        } else {
            record.updateDataRow(dataRow);
        }

        return record;
    }
}
