/*
 * Binds the prescription sending form to its PrescriptionTransmitViewModel in both directions.
 * setViewModel wires every row once. Taps on the add-image button, the pharmacy and the receive
 * date, and changes to the kind radio group and the consent box, all go to the view model; the
 * last two are followed by updateTransmitState. executeBindings runs the other way: on each rebind
 * it copies the pharmacy name, receive date text, phone number and email from the view model into
 * their views. The message field, image list, and attention and description texts are only
 * exposed.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitViewModel;
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitViewsKt;

/**
 * Binding of layout activity_prescription_transmit (root tagged "layout/activity_prescription_transmit_0"): the
 * images, the pharmacy, the receive date, the kind, the contact fields, the consent and the send button, each
 * row handing its tap to the view model.
 */
public class ActivityPrescriptionTransmitBinding extends ViewsBinding {
    @NonNull public final RecyclerView imageListView;
    @NonNull public final TextView txtAttentionImage;
    @NonNull public final Button addImageButton;
    @NonNull public final TextView pharmacyText;
    @NonNull public final TextView receiveDateText;
    @NonNull public final RadioGroup typeGroup;
    @NonNull public final EditText messageEdit;
    @NonNull public final EditText telInputText;
    @NonNull public final EditText mailInputText;
    @NonNull public final TextView textDescription;
    @NonNull public final CheckBox consentCheck;
    @NonNull public final Button buttonTransmit;
    @Nullable private PrescriptionTransmitViewModel mViewModel;

    public ActivityPrescriptionTransmitBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        imageListView = root.findViewById(R.id.imageListView);
        txtAttentionImage = root.findViewById(R.id.txtAttentionImage);
        addImageButton = root.findViewById(R.id.addImageButton);
        pharmacyText = root.findViewById(R.id.pharmacyText);
        receiveDateText = root.findViewById(R.id.receiveDateText);
        typeGroup = root.findViewById(R.id.typeGroup);
        messageEdit = root.findViewById(R.id.messageEdit);
        telInputText = root.findViewById(R.id.telInputText);
        mailInputText = root.findViewById(R.id.mailInputText);
        textDescription = root.findViewById(R.id.textDescription);
        consentCheck = root.findViewById(R.id.consentCheck);
        buttonTransmit = root.findViewById(R.id.buttonTransmit);
    }

    public void setViewModel(@Nullable PrescriptionTransmitViewModel viewModel) {
        mViewModel = viewModel;
        // A null view model is stored, and the method returns before any listener is set or any
        // rebind is requested.
        if (viewModel == null) return;
        addImageButton.setOnClickListener(v -> viewModel.getDateSelectableLiveData$karte().setValue(true));
        pharmacyText.setOnClickListener(v -> viewModel.getPharmacyListLoadedLiveData$karte().setValue(kotlin.Unit.INSTANCE));
        // The date tap goes to PrescriptionTransmitViewsKt.onReceiveDateClick with the view model,
        // not to a LiveData.
        receiveDateText.setOnClickListener(v -> PrescriptionTransmitViewsKt.onReceiveDateClick(viewModel));
        typeGroup.setOnCheckedChangeListener((group, id) -> {
            // The kind is the checked button's position among the group's children, so checking
            // the second child gives 1. When the check is cleared the id is -1: findViewById
            // returns null and indexOfChild gives -1.
            viewModel.setPrescriptionType(group.indexOfChild(group.findViewById(id)));
            // Runs after the kind is stored, so the state is worked out from the new value.
            viewModel.updateTransmitState();
        });
        // CompoundButton calls this for changes made in code as well as for taps. Each call stores
        // the flag and then recomputes the transmit state.
        consentCheck.setOnCheckedChangeListener((button, checked) -> {
            viewModel.setConsentChecked(checked);
            viewModel.updateTransmitState();
        });
        buttonTransmit.setOnClickListener(v -> viewModel.onTransmit());
        // Requests a rebind so executeBindings copies the new model's texts into the views.
        invalidateAll();
    }

    @Nullable
    public PrescriptionTransmitViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void executeBindings() {
        // The base class pass runs first. The copies below are skipped until a view model is set.
        super.executeBindings();
        if (mViewModel == null) return;
        // pharmacyText and receiveDateText are set plainly on every rebind. The two inputs below
        // go through TextViewBindingAdapter instead.
        pharmacyText.setText(mViewModel.getPharmacyName());
        receiveDateText.setText(mViewModel.getReceiveDateText());
        // TextViewBindingAdapter.setText leaves the field alone when the text is unchanged, so a
        // rebind while the user types does not reset the input or its cursor.
        TextViewBindingAdapter.setText(telInputText, mViewModel.getPhoneNumber());
        TextViewBindingAdapter.setText(mailInputText, mViewModel.getEmail());
    }
}
