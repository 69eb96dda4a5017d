/*
 * Shows one disease entry in a memo row. setState or setVariable stores the state and asks for a
 * rebind. executeBindings later copies the name, status, period and memo into the five views that
 * the constructor looked up once. invalidateAll sets the dirty flag and each pass clears it first;
 * hasPendingBindings reports that flag. A null state clears every text.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseaseStatusType;
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState;

/**
 * Binding of layout view_user_info_diseases_memo (root tagged "layout/view_user_info_diseases_memo_0"):
 * one disease (state) with its name, status, period, memo and the link to the whole memo.
 */
public class ViewUserInfoDiseasesMemoBinding extends ViewDataBinding {
    @NonNull public final TextView diseaseName;
    @NonNull public final TextView diseaseStatus;
    @NonNull public final TextView diseasePeriod;
    @NonNull public final TextView memo;
    @NonNull public final TextView moreMemoView;

    @Nullable private DiseasesInfoState mState;
    private boolean dirty = true;

    public ViewUserInfoDiseasesMemoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.diseaseName = root.findViewById(R.id.disease_name);
        this.diseaseStatus = root.findViewById(R.id.disease_status);
        this.diseasePeriod = root.findViewById(R.id.disease_period);
        this.memo = root.findViewById(R.id.memo);
        this.moreMemoView = root.findViewById(R.id.more_memo_view);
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
        // The variable id is not checked, so any DiseasesInfoState is accepted. Null or another
        // type returns false and leaves the current state in place; only setState can clear it.
        if (variable instanceof DiseasesInfoState) {
            setState((DiseasesInfoState) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // The field is read once, so every view in this pass comes from the same state.
        DiseasesInfoState state = mState;
        diseaseName.setText(state == null ? null : state.getDiseaseName());
        DiseaseStatusType type = state == null ? null : state.getDiseaseType();
        // On a null type only the text is cleared; the color and background keep whatever the
        // previous pass set.
        if (type != null) {
            diseaseStatus.setText(type.getTitleRes());
            diseaseStatus.setTextColor(ContextCompat.getColor(getRoot().getContext(), type.getTextColorRes()));
            diseaseStatus.setBackgroundResource(type.getBgRes());
        } else {
            diseaseStatus.setText(null);
        }
        diseasePeriod.setText(state == null ? null : state.getFormatPeriod());
        String memoText = state == null ? null : state.getMemo();
        memo.setText(memoText);
        // The link is GONE for a null or empty memo and VISIBLE otherwise, so a memo of "abc"
        // shows it and "" hides it.
        moreMemoView.setVisibility(memoText == null || memoText.isEmpty() ? View.GONE : View.VISIBLE);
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
