package app.database.sql;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The open result of a select, read as rows.
 */
public class Cursor implements Closeable {

    private final android.database.Cursor cursor;

    /**
     * Package-private: only Database makes cursors, from a select.
     */
    Cursor(android.database.Cursor cursor) {
        this.cursor = cursor;
    }

    /** Reads up to count more rows. */
    public List<Row> getRows(int count) {
        List<Row> rows = new ArrayList<>();
        // The count is checked before moveToNext, so the cursor never steps past a row it will not
        // return. An empty list means the rows have run out, or count was 0 or less.
        while (rows.size() < count && cursor.moveToNext()) {
            rows.add(Row.from(cursor));
        }
        return rows;
    }

    @Override
    public void close() throws IOException {
        cursor.close();
    }
}
