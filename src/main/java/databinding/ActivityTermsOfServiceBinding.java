/*
 * Binds the new-registration terms screen: a title text, the toolbar, an agree box and three
 * buttons that report back to the view model. Either setter marks the binding dirty and asks for a
 * rebind. executeBindings writes the title first, so it updates without a view model, then applies
 * the toolbar and installs the listeners that carry the user's choices into the view model's
 * state. The listeners are replaced on each pass and always target the view model read at the
 * start of that pass.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceViewModel;

/**
 * Binding of layout activity_terms_of_service (root tagged "layout/activity_terms_of_service_0"):
 * the terms of a disclosure group in a WebView, the agree box, consent, reload and back.
 * NewRegisterTermsOfServiceActivity uses it.
 */
public class ActivityTermsOfServiceBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView titleText;
    @NonNull public final WebView wvTerms;
    @NonNull public final View webViewProgressBar;
    @NonNull public final View btnReload;
    @NonNull public final View vgTerms;
    @NonNull public final CheckBox cbAgree;
    @NonNull public final View btnConsent;
    @NonNull public final View btnBack;

    /**
     * Both variables can be set in any order; each one triggers its own rebind request.
     */
    @Nullable private NewRegisterTermsOfServiceViewModel mViewModel;
    @Nullable private String mTitle;
    /**
     * Reported by hasPendingBindings; set by both setters and by invalidateAll, and cleared at the
     * start of executeBindings.
     */
    private boolean dirty = true;

    public ActivityTermsOfServiceBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        titleText = root.findViewById(R.id.titleText);
        wvTerms = root.findViewById(R.id.wvTerms);
        webViewProgressBar = root.findViewById(R.id.webViewProgressBar);
        btnReload = root.findViewById(R.id.btnReload);
        vgTerms = root.findViewById(R.id.vgTerms);
        cbAgree = root.findViewById(R.id.cbAgree);
        btnConsent = root.findViewById(R.id.btnConsent);
        btnBack = root.findViewById(R.id.btnBack);
        setRootTag(root);
    }

    @Nullable
    public NewRegisterTermsOfServiceViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable NewRegisterTermsOfServiceViewModel viewModel) {
        mViewModel = viewModel;
        // Does the same as invalidateAll but inline: it sets the flag and then schedules the
        // rebind.
        dirty = true;
        requestRebind();
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(@Nullable String title) {
        mTitle = title;
        // A null title is stored as it is and written to titleText on the next pass.
        dirty = true;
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
        // Cleared before anything is written, so an exception thrown later still leaves the
        // binding reported as clean.
        dirty = false;
        // Written before the null check, so a title set without a view model still appears.
        titleText.setText(mTitle);
        final NewRegisterTermsOfServiceViewModel viewModel = mViewModel;
        if (viewModel == null) return;
        viewModel.getToolbarState().applyTo(toolbar);
        // Each change of the box updates both the agreed flag and the validity value, so the two
        // always hold the same boolean; for example, ticking the box makes both true and unticking
        // makes both false.
        cbAgree.setOnCheckedChangeListener((button, checked) -> {
            viewModel.setAgreed(checked);
            viewModel.isValid().setValue(checked);
        });
        // Consent is passed on as a plain method call; whether it goes ahead is decided by the
        // view model.
        btnConsent.setOnClickListener(v -> viewModel.onConsent());
        // The reload button only sets the loading value to true; whatever observes it does the
        // reload.
        btnReload.setOnClickListener(v -> viewModel.isLoading().setValue(true));
        btnBack.setOnClickListener(v -> viewModel.isError().setValue(true));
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
