/*
 * Looks up the footer's progress bar and retry button once by id and exposes the progress bar
 * under three field names, so callers using any of those names act on the same view; an inflate
 * factory creates the layout and its binding together.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_qr_result_footer (root tagged "layout/adapter_qr_result_footer_0"): the footer row of a paged list: progress, or retry after a failure.
 */
public class AdapterQrResultFooterBinding extends ViewsBinding {
    @NonNull public final ProgressBar progressBar;
    /** The spinner under the names the agreement list gives it. */
    @NonNull public final ProgressBar loadingProgressBar;
    @NonNull public final ProgressBar progressView;
    @NonNull public final Button retryButton;

    public AdapterQrResultFooterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.progressBar = root.findViewById(R.id.progress_bar);
        // Both aliases are assigned the same object found for progress_bar, so showing or hiding
        // it through any of the three names changes one view, and only one id lookup is made.
        this.loadingProgressBar = progressBar;
        this.progressView = progressBar;
        this.retryButton = root.findViewById(R.id.retry_button);
    }

    @NonNull
    public static AdapterQrResultFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_qr_result_footer, parent, attachToParent);
    }
}
