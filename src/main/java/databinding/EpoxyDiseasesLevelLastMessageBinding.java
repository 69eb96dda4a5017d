/*
 * Holds the note text view below the last disease level. Nothing is bound into it here, so its
 * text is whatever the layout or a caller sets. The dirty flag only tracks whether a scheduled
 * executeBindings is still outstanding.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout epoxy_diseases_level_last_message (root tagged "layout/epoxy_diseases_level_last_message_0"): the note under the list of the last level.
 */
public class EpoxyDiseasesLevelLastMessageBinding extends ViewDataBinding {
    /**
     * Found by id in the constructor; callers that need other text set it on this view directly.
     */
    @NonNull public final TextView messageText;

    private boolean dirty = true;

    public EpoxyDiseasesLevelLastMessageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.messageText = root.findViewById(R.id.message_text);
        setRootTag(root);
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
