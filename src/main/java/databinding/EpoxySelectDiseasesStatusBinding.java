/*
 * Renders one DiseaseStatusType choice. Four setters store the status, the selected flag, the
 * last-row flag and the tap listener, each scheduling a rebind, and executeBindings applies them
 * all together. The status supplies both the title string resource and the text color resource, so
 * its look is decided by the status value rather than here. setVariable is the generic entry point
 * and only takes the status.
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

/**
 * Binding of layout epoxy_select_diseases_status (root tagged "layout/epoxy_select_diseases_status_0"):
 * one status row (its title, a check mark when selected, a divider unless it is the last row); a tap selects it.
 */
public class EpoxySelectDiseasesStatusBinding extends ViewDataBinding {
    @NonNull public final TextView statusName;
    @NonNull public final View selectedMark;
    @NonNull public final View divider;

    @Nullable private DiseaseStatusType mStatus;
    private boolean mIsSelected;
    private boolean mIsLast;
    @Nullable private View.OnClickListener mOnSelectClick;
    private boolean dirty = true;

    public EpoxySelectDiseasesStatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.statusName = root.findViewById(R.id.status_name);
        this.selectedMark = root.findViewById(R.id.selected_mark);
        this.divider = root.findViewById(R.id.divider);
        setRootTag(root);
    }

    public void setStatus(@Nullable DiseaseStatusType status) {
        this.mStatus = status;
        invalidateAll();
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
        invalidateAll();
    }

    public void setIsLast(boolean isLast) {
        this.mIsLast = isLast;
        invalidateAll();
    }

    public void setOnSelectClick(@Nullable View.OnClickListener listener) {
        this.mOnSelectClick = listener;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The variable id is not checked: any DiseaseStatusType is taken as the status, and
        // anything else, including null, is refused with false.
        if (variable instanceof DiseaseStatusType) {
            setStatus((DiseaseStatusType) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // With a null status the title and color are left as they were, so the view keeps its old
        // text until a status is bound.
        if (mStatus != null) {
            statusName.setText(mStatus.getTitleRes());
            // getTextColorRes is a color resource id, resolved to a color value through the root
            // view's context.
            statusName.setTextColor(ContextCompat.getColor(getRoot().getContext(), mStatus.getTextColorRes()));
        }
        selectedMark.setVisibility(mIsSelected ? View.VISIBLE : View.INVISIBLE);
        // Example: the last of three rows gets isLast true, so its divider is GONE and takes no
        // space, while the other two show it.
        divider.setVisibility(mIsLast ? View.GONE : View.VISIBLE);
        getRoot().setOnClickListener(mOnSelectClick);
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
