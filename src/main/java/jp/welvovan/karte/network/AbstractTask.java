/*
 * Runs a BackgroundWork on the AsyncTask worker thread and reports the outcome on the main thread.
 * Any Exception thrown is stored, then logged at warn level and passed to onError; otherwise the
 * result goes to onSuccess.
 */
package jp.welvovan.karte.network;

import android.os.AsyncTask;
import android.util.Log;

abstract class AbstractTask<T> extends AsyncTask<Void, Void, T> {

    private Exception exception;
    private BackgroundWork<T> backgroundWork;

    AbstractTask(BackgroundWork<T> backgroundWork) {
        this.backgroundWork = backgroundWork;
    }

    /**
     * Final, so subclasses cannot skip the exception capture.
     */
    @Override
    protected final T doInBackground(Void... params) {
        T result = null;
        try {
            result = backgroundWork.doInBackground();
        } catch (Exception e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    protected final void onPostExecute(T result) {
        // A cancelled task calls neither callback.
        if (!isCancelled()) {
            if (exception == null) {
                onSuccess(result);
            } else {
                Log.w(getClass().getSimpleName(), exception);
                onError(exception);
            }
        }
    }

    protected abstract void onError(Exception exception);

    protected abstract void onSuccess(T result);
}
