/*
 * Binds a fixed item position to a View click handler; every click calls Listener.onItemClick with
 * the position stored at construction, and the clicked view is not used.
 */
package jp.welvovan.karte.generated.callback;

import android.view.View;

// invoked method View.OnClickListener.onClick
public final class OnClickListener implements View.OnClickListener {
    public final int position;

    public final Listener listener;

    public OnClickListener(Listener listener, int position) {
        this.listener = listener;
        this.position = position;
    }


    @Override
    public final void onClick(View view) {
        listener.onItemClick(position);
    }


    // callback method
    public interface Listener {
        // void View.OnClickListener.onClick(android.view.View)
        void onItemClick(int position);
    }
}
