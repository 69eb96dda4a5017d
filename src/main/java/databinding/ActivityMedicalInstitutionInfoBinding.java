/*
 * Shows one medical institution, taken from the view model, and turns taps into values in the
 * model's live data. Three inputs come from the screen: the model, whether the screen was reached
 * from a medical search, and whether the partner is linked. Each setter invalidates, and
 * executeBindings recomputes every text and visibility from all three together. Whether the screen
 * was opened for a payment is read from the model's params, and that decides which buttons show.
 * The listeners only write into the model; they do not open, call or send anything themselves.
 */
package databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel;
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoParams;
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoViewModel;
import jp.welvovan.karte.presentation.ui.terms_service.new_register.TermsOfServiceType;

/**
 * Binding of layout activity_medical_institution_info (root tagged "layout/activity_medical_institution_info_0"): the
 * institution's name, address, phone number (tap: call), web link (tap: confirm to open), subjects and closed days;
 * the family-doctor button (tap: its terms, for a payment the payment terms) and the send-prescription / choose-pharmacy
 * button, shown as the institution and the caller allow.
 */
public class ActivityMedicalInstitutionInfoBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    /**
     * Several fields are declared per line. subjectsLayout and the two Flow helpers are looked up
     * here but are not written by executeBindings.
     */
    @NonNull public final TextView nameText, addressText, phoneNumberText, linkText, partnerStatusText;
    @NonNull public final Button familyDoctorButton, prescriptionButton;
    @NonNull public final ViewGroup subjectsLayout, holidayWeekLayout, temporaryHolidayLayout;
    @NonNull public final Flow holidayWeekFlow, temporaryHolidayFlow;
    @Nullable private MedicalInstitutionInfoViewModel mViewModel;
    /**
     * Both are false by default. So the prescription button reads select_pharmacy, and in payment
     * mode the family-doctor button stays hidden.
     */
    private boolean isFromSearchMedical;
    private boolean isPartnerLinked;

    public ActivityMedicalInstitutionInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        nameText = root.findViewById(R.id.name_text);
        addressText = root.findViewById(R.id.address_text);
        phoneNumberText = root.findViewById(R.id.phone_number_text);
        linkText = root.findViewById(R.id.link_text);
        partnerStatusText = root.findViewById(R.id.partner_status_text);
        familyDoctorButton = root.findViewById(R.id.family_doctor_button);
        prescriptionButton = root.findViewById(R.id.prescription_button);
        subjectsLayout = root.findViewById(R.id.subjects_layout);
        holidayWeekLayout = root.findViewById(R.id.holiday_week_layout);
        temporaryHolidayLayout = root.findViewById(R.id.temporary_holiday_layout);
        holidayWeekFlow = root.findViewById(R.id.holiday_week_flow);
        temporaryHolidayFlow = root.findViewById(R.id.temporary_holiday_flow);
        // The listeners read mViewModel when tapped, so they reach whichever model was set last,
        // and a model must be in place before the first tap.
        phoneNumberText.setOnClickListener(v -> mViewModel.isSubmitting().setValue(true));
        linkText.setOnClickListener(v -> mViewModel.isRegistering().setValue(true));
        prescriptionButton.setOnClickListener(v -> mViewModel.getUnitEvent().setValue(kotlin.Unit.INSTANCE));
        // A payment flow asks for the PayInstitution terms and any other flow for FamilyDoctor.
        // The choice is made at tap time from the model's params.
        familyDoctorButton.setOnClickListener(v -> mViewModel.getTermsOfServiceType().setValue(
            mViewModel.params instanceof MedicalInstitutionInfoParams.FromPayment ? TermsOfServiceType.PayInstitution : TermsOfServiceType.FamilyDoctor));
        setRootTag(root);
    }

    public void setViewModel(@Nullable MedicalInstitutionInfoViewModel viewModel) { mViewModel = viewModel; invalidateAll(); }
    public void setIsFromSearchMedical(boolean value) { isFromSearchMedical = value; invalidateAll(); }
    public void setIsPartnerLinked(boolean value) { isPartnerLinked = value; invalidateAll(); }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (!(variable instanceof MedicalInstitutionInfoViewModel)) return false;
        setViewModel((MedicalInstitutionInfoViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        // Without a model, the views keep what the layout gave them.
        if (mViewModel == null) return;
        mViewModel.getToolbarState().applyTo(toolbar);
        MedicalInstitutionModel institution = mViewModel.institution;
        nameText.setText(institution.getName());
        addressText.setText(institution.getAddressInfo());
        phoneNumberText.setText(institution.getPhoneNo());
        linkText.setVisibility(institution.getShowSite() ? View.VISIBLE : View.GONE);
        // Decides three visibilities below. For example, FromPayment with isPartnerLinked false
        // shows partnerStatusText and hides both buttons. A non-payment visit shows the
        // family-doctor button, and shows the prescription button only if the institution allows
        // sending.
        boolean forPayment = mViewModel.params instanceof MedicalInstitutionInfoParams.FromPayment;
        partnerStatusText.setVisibility(forPayment ? View.VISIBLE : View.GONE);
        prescriptionButton.setVisibility(!forPayment && institution.getShowSendPrescription() ? View.VISIBLE : View.GONE);
        // The text is set even when the button is hidden, so it is already right when a later pass
        // shows the button.
        prescriptionButton.setText(isFromSearchMedical ? R.string.medical_institution_send_prescription : R.string.medical_institution_select_pharmacy);
        // Hidden only when both conditions fail, that is, a payment visit with no partner link.
        familyDoctorButton.setVisibility(!forPayment || isPartnerLinked ? View.VISIBLE : View.GONE);
        holidayWeekLayout.setVisibility(institution.getShowHolidayWeek() ? View.VISIBLE : View.GONE);
        temporaryHolidayLayout.setVisibility(institution.getShowTemporaryHoliday() ? View.VISIBLE : View.GONE);
    }

    @Override public void invalidateAll() { requestRebind(); }
    // Always: executePendingBindings runs executeBindings only when this holds.
    @Override public boolean hasPendingBindings() { return true; }
}
