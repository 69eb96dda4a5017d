/*
 * Shows one disease entry from a DiseasesInfoState by delegating to an inner
 * ViewUserInfoDiseasesMemoBinding built over the content view, and turns the row's tap into edit
 * and its long press into delete. Setters store their value and schedule a rebind; executeBindings
 * then pushes the state into the inner binding and rebuilds both listeners.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState;

/**
 * Binding of layout epoxy_user_info_diseases_detail (root tagged "layout/epoxy_user_info_diseases_detail_0"):
 * one disease row (content, the included view_user_info_diseases_memo); a tap on the row edits it,
 * a long press deletes it.
 */
public class EpoxyUserInfoDiseasesDetailBinding2 extends ViewDataBinding {
    @NonNull public final ViewUserInfoDiseasesMemoBinding content;
    @NonNull public final View deleteBtn;

    @Nullable private DiseasesInfoState mState;
    @Nullable private View.OnClickListener mOnEditClick;
    @Nullable private View.OnClickListener mOnDeleteClick;
    private boolean dirty = true;

    public EpoxyUserInfoDiseasesDetailBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The inner binding is created directly around the found content view and shares this
        // binding's component.
        this.content = new ViewUserInfoDiseasesMemoBinding(bindingComponent, root.findViewById(R.id.content));
        this.deleteBtn = root.findViewById(R.id.delete_btn);
        setRootTag(root);
    }

    public void setState(@Nullable DiseasesInfoState state) {
        this.mState = state;
        invalidateAll();
    }

    public void setOnEditClick(@Nullable View.OnClickListener listener) {
        this.mOnEditClick = listener;
        invalidateAll();
    }

    public void setOnDeleteClick(@Nullable View.OnClickListener listener) {
        this.mOnDeleteClick = listener;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variable instanceof DiseasesInfoState) {
            // Any DiseasesInfoState is accepted whatever the variable id; other values and null
            // return false.
            setState((DiseasesInfoState) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        content.setState(mState);
        // Forces the inner binding to apply the state now rather than on its own scheduled frame,
        // so the row and its content update together.
        content.executePendingBindings();
        getRoot().setOnClickListener(mOnEditClick);
        // Captured in a local so the lambda calls the listener set at bind time; a later
        // setOnDeleteClick takes effect through the rebind it schedules.
        View.OnClickListener delete = mOnDeleteClick;
        getRoot().setOnLongClickListener(delete == null ? null : v -> {
            delete.onClick(v);
            // Returning true consumes the long press, so the edit click listener does not also
            // fire when the finger lifts.
            return true;
        });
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
