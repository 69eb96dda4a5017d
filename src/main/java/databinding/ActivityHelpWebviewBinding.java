/*
 * Finds the help web view and tool bar, and draws the tool bar from a view model that the screen
 * sets. setViewModel, or setVariable given a HelpViewModel, stores the model and invalidates. The
 * next pass then clears the dirty flag and applies the model's tool bar state.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.widget.Toolbar;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.help.HelpViewModel;


/**
 * Binding of layout activity_help_webview (root tagged "layout/activity_help_webview_0"):
 * the web view and the tool bar, drawn from viewModel.toolbarState.
 */
public class ActivityHelpWebviewBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final WebView webView;

    @Nullable private HelpViewModel mViewModel;
    /**
     * True from construction, so the first pending pass runs even before a model is set; it finds
     * no model and only clears the flag.
     */
    private boolean dirty = true;

    public ActivityHelpWebviewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.webView = root.findViewById(R.id.web_view);
        setRootTag(root);
    }

    public void setViewModel(@Nullable HelpViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public HelpViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Matched by type only, with variableId ignored. A null value is not an instance, so the
        // method returns false and the current model stays.
        if (variable instanceof HelpViewModel) {
            setViewModel((HelpViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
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
