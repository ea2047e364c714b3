package app.database.sql;

/**
 * The errors of the database layer.
 */
public final class DatabaseErrors {

    /**
     * Only a holder for the error types, so it is never instantiated.
     */
    private DatabaseErrors() {
    }

    /** An insert, update or delete that the database refused. */
    public static class WriteException extends Exception {

        /**
         * The cause keeps the SQLite error behind the refused write.
         */
        public WriteException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
