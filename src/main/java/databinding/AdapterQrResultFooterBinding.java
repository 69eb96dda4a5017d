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
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_qr_result_footer (root tagged "layout/adapter_qr_result_footer_0"): the loading footer of a paged list: its spinner and retry button.
 */
public class AdapterQrResultFooterBinding extends ViewDataBinding {
    @NonNull public final ProgressBar loadingProgressBar;
    /** The spinner under the name the agreement list gives it. */
    @NonNull public final ProgressBar progressView;
    @NonNull public final Button retryButton;
    private boolean dirty = true;

    public AdapterQrResultFooterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.loadingProgressBar = root.findViewById(R.id.loading_progress_bar);
        this.progressView = loadingProgressBar;
        this.retryButton = root.findViewById(R.id.retry_button);
        setRootTag(root);
    }

    @NonNull
    public static AdapterQrResultFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_qr_result_footer, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
