/*
 * Adapts a Kotlin no-argument function to a Java Listener: each invoke() runs Listener.onInvoke()
 * once and returns null as the function result.
 */
package jp.welvovan.karte.generated.callback;

// invoked method Function0.invoke
public final class Function0 implements kotlin.jvm.functions.Function0 {
    public final Listener listener;

    public Function0(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final Object invoke() {
        listener.onInvoke();
        return null;
    }

    // callback method
    public interface Listener {
        // void Function0.invoke()
        void onInvoke();
    }
}
