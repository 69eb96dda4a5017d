/*
 * Finds the medicine register screen's toolbar, label, note field, note counter and register
 * button. Each rebind writes the note count, then, when a view model is set, draws the toolbar and
 * fills the label and note from the view model's medicine entry. The same rebind also attaches the
 * register tap. Each setter raises the dirty flag and requests a rebind, and executeBindings
 * lowers the flag first.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_taking_medicine_clothes_register (root tagged "layout/activity_taking_medicine_clothes_register_0").
 */
public class ActivityTakingMedicineClothesRegisterBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView labelText;
    @NonNull public final LinearLayout container;
    @NonNull public final EditText noteEditText;
    @NonNull public final TextView noteCountText;
    @NonNull public final Button registerButton;
    /**
     * Shown as the counter's text on the next rebind; null clears it.
     */
    @Nullable private Integer mNoteCount;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel mViewModel;
    private boolean dirty = true;

    public ActivityTakingMedicineClothesRegisterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        labelText = root.findViewById(R.id.labelText);
        container = root.findViewById(R.id.container);
        noteEditText = root.findViewById(R.id.noteEditText);
        noteCountText = root.findViewById(R.id.noteCountText);
        registerButton = root.findViewById(R.id.registerButton);
        setRootTag(root);
    }

    @Nullable
    public Integer getNoteCount() {
        return mNoteCount;
    }

    public void setNoteCount(@Nullable Integer noteCount) {
        mNoteCount = noteCount;
        invalidateAll();
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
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
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel viewModel = mViewModel;
        // The count is written before the view-model check, so it updates even with no model; null
        // shows as empty and 12 as "12".
        noteCountText.setText(mNoteCount == null ? "" : String.valueOf(mNoteCount));
        if (viewModel == null) return;
        viewModel.getToolbarState().applyTo(toolbar);
        // Label and note are read from the view model's medicine entry once per rebind, not
        // observed.
        labelText.setText(viewModel.medicine.getMedicine().getLabel());
        String note = viewModel.medicine.getMedicine().getNote();
        // Writing only when the text differs keeps a rebind with the same note from replacing the
        // field while the user types; an unconditional setText would fire any text watchers again
        // and reset the cursor.
        if (!note.contentEquals(noteEditText.getText())) noteEditText.setText(note);
        // A new listener is attached on every rebind and captures that rebind's model, so a tap
        // registers through the model of the latest rebind; until a rebind runs with a model, this
        // code gives the button no listener.
        registerButton.setOnClickListener(v -> viewModel.onMedicineRegister(true));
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
