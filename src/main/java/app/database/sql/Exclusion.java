package app.database.sql;

/**
 * Ids of records to leave out of a result.
 */
public class Exclusion {

    private int[] ids;

    public int[] getIds() {
        return ids;
    }
}
