/*
 * Binds the disease register form by id: the name and status rows, the onset start and end year
 * and month texts, a memo field, and the register and delete buttons. The view model, set directly
 * or through setVariable, only draws the toolbar; the caller fills and reads the form fields. Each
 * new view model goes through invalidateAll, so the toolbar is redrawn on the next executeBindings
 * pass.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.diseases.DiseasesRegisterViewModel;

/**
 * Binding of layout activity_diseases_register (root tagged "layout/activity_diseases_register_0"):
 * the form's views found by id, and the tool bar drawn from viewModel.toolbarState.
 */
public class ActivityDiseasesRegisterBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final View diseasesNameView;
    @NonNull public final TextView diseaseNameEdit;
    @NonNull public final View diseasesStatusView;
    @NonNull public final TextView statusText;
    @NonNull public final TextView onsetStartYear;
    @NonNull public final TextView onsetStartMonth;
    @NonNull public final TextView onsetEndYear;
    @NonNull public final TextView onsetEndMonth;
    @NonNull public final EditText memoEdit;
    @NonNull public final Button registerBtn;
    @NonNull public final Button deleteBtn;

    @Nullable private DiseasesRegisterViewModel mViewModel;
    /**
     * Raised at construction and by invalidateAll, lowered by executeBindings; hasPendingBindings
     * returns it unchanged.
     */
    private boolean dirty = true;

    public ActivityDiseasesRegisterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.diseasesNameView = root.findViewById(R.id.diseases_name_view);
        this.diseaseNameEdit = root.findViewById(R.id.disease_name_edit);
        this.diseasesStatusView = root.findViewById(R.id.diseases_status_view);
        this.statusText = root.findViewById(R.id.status_text);
        this.onsetStartYear = root.findViewById(R.id.onset_start_year);
        this.onsetStartMonth = root.findViewById(R.id.onset_start_month);
        this.onsetEndYear = root.findViewById(R.id.onset_end_year);
        this.onsetEndMonth = root.findViewById(R.id.onset_end_month);
        this.memoEdit = root.findViewById(R.id.memo_edit);
        this.registerBtn = root.findViewById(R.id.register_btn);
        this.deleteBtn = root.findViewById(R.id.delete_btn);
        // Tagging the root lets DataBindingUtil map the view back to this binding.
        setRootTag(root);
    }

    public void setViewModel(@Nullable DiseasesRegisterViewModel viewModel) {
        this.mViewModel = viewModel;
        // Routing through invalidateAll keeps a single path for marking the binding dirty and
        // scheduling the rebind.
        invalidateAll();
    }

    @Nullable
    public DiseasesRegisterViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Dispatch is by type alone: a DiseasesRegisterViewModel is accepted under any id. Null or
        // any other type returns false and leaves the stored model in place.
        if (variable instanceof DiseasesRegisterViewModel) {
            setViewModel((DiseasesRegisterViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null view model skips this step and leaves the toolbar as it is.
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
