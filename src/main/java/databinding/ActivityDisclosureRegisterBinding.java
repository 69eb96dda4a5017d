/*
 * Binds the disclosure code screen: the toolbar, the digit fields and the submit and skip buttons
 * are found by id, and the view model set through setViewModel drives them. On each bind pass the
 * toolbar state is applied, and each button gets a click listener that sets one of the view
 * model's flags to true.
 */
package databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.disclosure_register.DisclosureRegisterViewModel;

/**
 * Binding of layout activity_disclosure_register (root tagged "layout/activity_disclosure_register_0"):
 * the four three-digit fields of the disclosure code, submit and skip. Submit asks the view model
 * to check the code (isLoading), skip goes on without one (isSubmitted).
 */
public class ActivityDisclosureRegisterBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final EditText digit1;
    @NonNull public final EditText digit2;
    @NonNull public final EditText digit3;
    @NonNull public final EditText digit4;
    @NonNull public final View submitButton;
    @NonNull public final View skipButton;

    @Nullable private DisclosureRegisterViewModel mViewModel;
    /**
     * Raised at construction and by setViewModel and invalidateAll; lowered at the start of
     * executeBindings.
     */
    private boolean dirty = true;

    public ActivityDisclosureRegisterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        digit1 = root.findViewById(R.id.digit1);
        digit2 = root.findViewById(R.id.digit2);
        digit3 = root.findViewById(R.id.digit3);
        digit4 = root.findViewById(R.id.digit4);
        submitButton = root.findViewById(R.id.submitButton);
        skipButton = root.findViewById(R.id.skipButton);
        setRootTag(root);
    }

    @Nullable
    public DisclosureRegisterViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable DisclosureRegisterViewModel viewModel) {
        mViewModel = viewModel;
        dirty = true;
        // Same steps as invalidateAll: mark the binding dirty, then schedule executeBindings.
        requestRebind();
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
        // Copied to a final local, so the lambdas below keep this pass's view model even if
        // setViewModel later replaces the field.
        final DisclosureRegisterViewModel viewModel = mViewModel;
        // Returning here skips the listener setup, so listeners from an earlier pass stay on the
        // buttons after the view model is cleared.
        if (viewModel == null) return;
        viewModel.getToolbarState().applyTo(toolbar);
        // Listeners are replaced on every pass, so a button holds only the listener of the latest
        // non-null view model.
        submitButton.setOnClickListener(v -> viewModel.isLoading().setValue(true));
        skipButton.setOnClickListener(v -> viewModel.isSubmitted().setValue(true));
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
