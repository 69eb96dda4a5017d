package jp.welvovan.karte.network;

/**
 * The work a task runs off the main thread; its result is of type T.
 */
public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
