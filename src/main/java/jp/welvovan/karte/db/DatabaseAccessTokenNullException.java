/*
 * Checked exception; callers must catch or declare it, passing a message or cause.
 */
package jp.welvovan.karte.db;

public class DatabaseAccessTokenNullException extends Exception {

    public DatabaseAccessTokenNullException(String message) {
        super(message);
    }

    public DatabaseAccessTokenNullException(Throwable e) {
        super(e);
    }
}
