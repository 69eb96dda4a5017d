package jp.welvovan.karte.network;

/**
 * onResult carries a status code and a message; onComplete carries no data. onProgress and onCancel
 * are for callers that follow a request's start and cancellation.
 */
public interface CallBack {
    public  abstract  void onResult(int code, String message);
    public  abstract void onComplete();

    default void onProgress() {
    }

    default void onCancel() {
    }
}
