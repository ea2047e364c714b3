package app.database.sql;

/**
 * Ids of records to leave out of a result.
 */
public class Exclusion {

    private final int[] ids;

    public Exclusion(int... ids) {
        this.ids = ids;
    }

    public int[] getIds() {
        return ids;
    }
}
