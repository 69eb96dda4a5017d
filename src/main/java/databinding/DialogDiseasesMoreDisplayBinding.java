/*
 * Shows one disease in full: setState, or setVariable with a DiseasesInfoState, stores the state
 * and marks the binding dirty. executeBindings then copies the disease's name, formatted period
 * and memo into the three TextViews. container and closeButton are only exposed for the dialog to
 * wire. The dirty flag gates executePendingBindings, so calling it right after setState updates
 * the text immediately, while a plain setState waits for the scheduled rebind.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState;

/**
 * Binding of layout dialog_diseases_more_display (root tagged "layout/dialog_diseases_more_display_0"):
 * the frame and close button its dialog uses, and the disease (state) it shows in full.
 */
public class DialogDiseasesMoreDisplayBinding extends ViewDataBinding {
    @NonNull public final LinearLayout container;
    @NonNull public final Button closeButton;
    @NonNull public final TextView diseaseName;
    @NonNull public final TextView diseasePeriod;
    @NonNull public final TextView memo;

    /**
     * Null before any setState and after setState(null); both cases blank all three text views.
     */
    @Nullable private DiseasesInfoState mState;
    private boolean dirty = true;

    public DialogDiseasesMoreDisplayBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.container = root.findViewById(R.id.container);
        this.closeButton = root.findViewById(R.id.close_button);
        this.diseaseName = root.findViewById(R.id.disease_name);
        this.diseasePeriod = root.findViewById(R.id.disease_period);
        this.memo = root.findViewById(R.id.memo);
        setRootTag(root);
    }

    public void setState(@Nullable DiseasesInfoState state) {
        this.mState = state;
        invalidateAll();
    }

    @Nullable
    public DiseasesInfoState getState() {
        return mState;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The variable id is ignored: any DiseasesInfoState is accepted as the state, while other
        // types and null return false and change nothing.
        if (variable instanceof DiseasesInfoState) {
            setState((DiseasesInfoState) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Read once so the null check and the three getters all use the same reference.
        DiseasesInfoState state = mState;
        diseaseName.setText(state == null ? null : state.getDiseaseName());
        diseasePeriod.setText(state == null ? null : state.getFormatPeriod());
        memo.setText(state == null ? null : state.getMemo());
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
