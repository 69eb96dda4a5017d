package jp.welvovan.karte.network;

/**
 * onResult carries a status code and a message; onComplete carries no data.
 */
public interface CallBack {
    public  abstract  void onResult(int code, String message);
    public  abstract void onComplete();
}
