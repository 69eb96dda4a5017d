/*
 * Plain holder for the footer row's views: inflate creates the view without attaching it, and the
 * private constructor finds the loading indicator and retry button by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import jp.welvovan.karte.R;

/** Views of layout footer_item, the loading/retry row under a measured-data list (not a data-binding layout). */
public class FooterItemBinding {

    @NonNull public final View root;
    @NonNull public final View loadingView;
    @NonNull public final View retryButton;

    private FooterItemBinding(@NonNull View root) {
        this.root = root;
        loadingView = root.findViewById(R.id.loading_view);
        retryButton = root.findViewById(R.id.retry_button);
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static FooterItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false so the caller adds the row itself; parent still supplies layout
        // parameters and may be null.
        return new FooterItemBinding(inflater.inflate(R.layout.footer_item, parent, false));
    }
}
