/*
 * Shows the detail screen for one medical institution that arrives by intent, with a map marker,
 * subject chips, holiday lists, and actions to call it, open its site, register it as family
 * doctor, pay it, or pick it for prescription transmission. onCreate copies the institution and
 * params extras into the view model, binds the layout, and registers LiveData observers. It then
 * starts the detail and partner loads, whose results come back through those observers. The params
 * variant decides where the register, pick and family-doctor actions lead. The map is filled later
 * in onMapReady, and card-registration deep links arrive through onNewIntent.
 */
package jp.welvovan.karte.presentation.ui.medical_institution

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

import javax.inject.Inject

import databinding.ActivityMedicalInstitutionInfoBinding
import databinding.ViewMedicalInstitutionInfoHolidayTextBinding as ItemHolidayTextBinding

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.dp
import jp.welvovan.karte.extensions.observeChanges
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitParams
import jp.welvovan.karte.presentation.ui.payment.InputPaymentAmountActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.dialog.SearchConditionConfirmDialog
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceActivity
import jp.welvovan.karte.utils.SchemeValueType

import util.CancelClickListener
import util.CmnDialogHelper
import util.DialogPositiveListener
import util.Logger

import di.AppComponentProvider
import common.getParcelableExtraCompat
import common.getSerializableExtraCompat

class MedicalInstitutionInfoActivity : BaseActivity(),
                                       OnMapReadyCallback,
                                       SearchConditionConfirmDialog.OnConfirmListener,
                                       AuthErrorDialog.OnAuthErrorListener {
    /**
     * createIntent writes both extras under the keys that onCreate reads back. The institution is
     * read as a Serializable and the params as a Parcelable, so both values must support those
     * forms.
     */
    companion object {
        private const val INSTITUTION_KEY = "INSTITUTION_KEY"
        private const val MEDICAL_INSTITUTION_INFO_PARAMS_KEY = "MEDICAL_INSTITUTION_INFO_PARAMS_KEY"
        
        fun createIntent(
            context: BaseActivity
            , institution: MedicalInstitutionModel
            , params: MedicalInstitutionInfoParams
        ): Intent {
            return Intent(
                context,
                MedicalInstitutionInfoActivity::class.java
            ).also { intent ->
                intent.putExtra(INSTITUTION_KEY, institution)
                intent.putExtra(MEDICAL_INSTITUTION_INFO_PARAMS_KEY, params)
            }
        }
    }

    /**
     * Although marked for injection, this is assigned by hand in onCreate from the app component.
     * It must be set before the lazy viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var binding: ActivityMedicalInstitutionInfoBinding
    private lateinit var mapFragment: SupportMapFragment

    /**
     * Created on first access, using viewModelFactory. Any read before onCreate has assigned the
     * factory fails with an uninitialized lateinit exception.
     */
    val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MedicalInstitutionInfoViewModel::class.java)
    }

    /**
     * Terms Of Service Launcher
     */
    private val termsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), TermsLauncherCallback(this))

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED. Launching happens later, from the unitEvent observer.
     */
    private val prescriptionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PrescriptionLauncherCallback(this))

    /**
     * onMapReady
     */
    override fun onMapReady(map: GoogleMap) {
        // This only recentres the camera on the institution's coordinates and leaves the zoom
        // unchanged. It relies on viewModel.institution having been set in onCreate before
        // getMapAsync delivers the map.
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(viewModel.institution.latitude, viewModel.institution.longitude)))
        
        // The marker icon must be a vector drawable, rendered into a bitmap
        val drawable = ContextCompat.getDrawable(this, viewModel.institution.getMapSmallIconSrc())
        // Any other drawable type throws IllegalStateException here and stops the map setup.
        check(drawable is VectorDrawable) { "not match drawable type" }
        // The bitmap takes the drawable's intrinsic pixel size. The bounds set below match the
        // canvas, so the vector fills the whole bitmap.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        
        // addMarker returns a nullable marker, so the tag of 0 is set only when a marker was
        // actually created.
        map.addMarker(MarkerOptions().position(LatLng(viewModel.institution.latitude, viewModel.institution.longitude)).icon(
                    BitmapDescriptorFactory.fromBitmap(bitmap)))?.tag = 0
        
        // The style JSON is loaded from a raw resource and applied to the whole map.
        map.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style)
        )
        
        // Each of these five map controls is turned off, leaving the map as a display with
        // gestures only.
        map.uiSettings?.isMapToolbarEnabled = false
        map.uiSettings?.isMyLocationButtonEnabled = false
        map.uiSettings?.isCompassEnabled = false
        map.uiSettings?.isIndoorLevelPickerEnabled = false
        map.uiSettings?.isZoomControlsEnabled = false
    }
    
    /**
     * SearchConditionConfirmDialog.OnConfirmListener
     */
    override fun onConfirm(from: SearchConditionConfirmDialog) {
    }
    /**
     * Types other than 3 do nothing here. That includes type 4, the family-doctor confirmation
     * dialog, which is only dismissed.
     */
    override fun onConfirmWithType(from: SearchConditionConfirmDialog, type: Int) {
        when (type) {
            // 3 is the type of the dialog that opens the institution's web page
            3 -> viewModel.institution.getSiteUrl()?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            else -> {
            }
        }
    }
    

    /**
     * Activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any access to viewModel, because the lazy delegate reads
        // viewModelFactory the first time it is evaluated.
        viewModelFactory = AppComponentProvider.get(applicationContext).appComponent.viewModelFactoryProvider.get()
    
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medical_institution_info)
        // The institution is stored before the map is requested and before any observer runs.
        // onMapReady and every handler below read it.
        viewModel.institution = intent.getSerializableExtraCompat<MedicalInstitutionModel>(INSTITUTION_KEY)
        viewModel.params = intent.getParcelableExtraCompat<MedicalInstitutionInfoParams>(MEDICAL_INSTITUTION_INFO_PARAMS_KEY)
        binding.setViewModel(viewModel)
        // True only when params equals the FromSearchMedical variant. The layout uses it to choose
        // which actions to show.
        binding.setIsFromSearchMedical(viewModel.params == MedicalInstitutionInfoParams.FromSearchMedical)
        binding.lifecycleOwner = this
        bindViewModel(viewModel)

        viewModel.toolbarState.apply {
            navigationIcon.set(R.drawable.ic_back)
            actionIcon.set(R.drawable.ic_help)
            title.set(getString(R.string.medical_institution_info_title))
            // Back navigation simply finishes the screen. Pressing the help action shows the help
            // image and records an analytics event.
            onNavigationClick = {
                finish()
            }
            onActionClick = {
                showHelpImage(url = "https://app.example/images/help/medical_search_android.png")
                viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_INFO_HELP)
            }
        }

        // The map fragment is added to the R.id.map container in code. getMapAsync then calls
        // onMapReady on this activity once the map is usable.
        mapFragment = SupportMapFragment()

        supportFragmentManager.beginTransaction()
            .add(R.id.map, mapFragment)
            .commit()
        
        mapFragment.getMapAsync(this)

        // The link text is always underlined. The phone number is underlined only when one exists,
        // so an empty number does not look tappable.
        binding.linkText.setPaintFlags(binding.linkText.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        if (viewModel.institution.phoneNo.isNotEmpty()) {
            binding.phoneNumberText.setPaintFlags(binding.phoneNumberText.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        }

        // An institution without subjects gets a single "-" placeholder, so the row is never
        // empty.
        if (viewModel.institution.subjects.isEmpty()) {
            val tv = TextView(applicationContext).apply {
                text = "-"
                textSize = 16f
                setTextColor(ContextCompat.getColor(applicationContext, R.color.pink))
            }
            binding.subjectsLayout.addView(tv)
        } else {
            viewModel.institution.subjects.forEach {
                val tv = TextView(applicationContext).apply {
                    text = it.minorName
                    // Both margins and the bottom margin come to about 4dp. The bottom margin is
                    // computed as density times 4, truncated; at density 2.625 that gives 10.5,
                    // which truncates to 10 px. The padding of 40 by 8 is in raw pixels, not dp.
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        marginEnd = 8.dp
                        topMargin = 4.dp
                        bottomMargin = resources.displayMetrics.density.times(4).toInt()
                    }
                    setPadding(40, 8, 40, 8)
                    textSize = 16f
                    setTextColor(ContextCompat.getColor(applicationContext, R.color.pink))
                    background = ContextCompat.getDrawable(applicationContext, R.drawable.bg_button_ffffff_pink_for_search_options)
                }
                binding.subjectsLayout.addView(tv)
            }
        }

        // One boolean event drives the progress overlay. Many handlers below set it to false so
        // the overlay closes before a dialog or navigation.
        viewModel.loadingEvent.observeChanges(this) {
            if (it) {
                showProgress(true)
            } else {
                hideProgress()
            }
        }

        // The emitted value is ignored, and every emission opens the dialer with the institution's
        // number. ACTION_DIAL only fills in the number, without placing the call.
        viewModel.isSubmitting.observeChanges(this) {
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_INFO_LINK_TEL)
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${viewModel.institution.phoneNo}")))
        }

        // This shows confirm dialog type 3. Opening the site happens only after the user confirms,
        // in onConfirmWithType.
        viewModel.isRegistering.observeChanges(this) {
            SearchConditionConfirmDialog.show(
                supportFragmentManager
                , getString(R.string.medical_institution_transition_hp_title)
                , 3
                , ""
                , ""
            )
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_INFO_LINK_HP)
        }
        
        // From search, the institution is passed to prescription transmission, with -1 when it has
        // no partnerId. From prescription transmission, the selected id and name go back to the
        // caller with result code 100 and this screen closes. Any other params do nothing.
        viewModel.unitEvent.observeChanges(this) {
            when (val params = viewModel.params) {
                is MedicalInstitutionInfoParams.FromSearchMedical -> {
                    val transmitParams = PrescriptionTransmitParams(
                        partnerName = viewModel.institution.name
                        , partnerId = viewModel.institution.partnerId ?: -1
                    )
                    prescriptionLauncher.launch(
                        Intent(this, PrescriptionTransmitActivity::class.java).apply {
                            putExtra("PRESCRIPTION_TRANSMIT_PARAMS_KEY", transmitParams)
                        }
                    )
                }
                is MedicalInstitutionInfoParams.FromPrescriptionTransmit -> {
                    val returnIntent = Intent().apply {
                        putExtra("PHARMACY_SELECTED_ID_KEY", viewModel.institution.partnerId ?: -1)
                        putExtra("PHARMACY_SELECTED_NAME_KEY", viewModel.institution.name)
                    }
                    setResult(100, returnIntent)
                    finish()
                }
                else -> { }
            }
        }

        // realType comes from the view model. It is passed on so the terms screen opens in the
        // matching mode, with the institution name as the disclosure model.
        viewModel.termsOfServiceType.observeChanges(this) { realType ->
            viewModel.trackerUseCase.sendEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_INFO_REGISTER)
            termsLauncher.launch(
                NewRegisterTermsOfServiceActivity.Launcher.createIntent(
                    this
                    , null
                    , DisclosureModel(name = viewModel.institution.name)
                    , realType
                ))
        }
        
        // Once the institution is a family doctor, the button is disabled and its label changes.
        // executePendingBindings pushes the change to the views right away.
        viewModel.isFamilyDoctor.observeChanges(this) {
            binding.familyDoctorButton.apply {
                isEnabled = !it
                setText(if (it) R.string.familyDoctorButtonTrue else R.string.familyDoctorButtonFalse)
            }
            binding.executePendingBindings()
        }

        // isFamilyDoctor is marked true first. From payment, the flow continues with a card check
        // whose answer comes back through cardResistedType. From search, loading ends and confirm
        // dialog type 4 is shown.
        viewModel.familyDoctorRegistered.observeChanges(this) {
            viewModel.isFamilyDoctor.value = true
            when (val params = viewModel.params) {
                is MedicalInstitutionInfoParams.FromPayment -> {
                    viewModel.checkCardResisted()
                }
                is MedicalInstitutionInfoParams.FromSearchMedical -> {
                    viewModel.loadingEvent.value = false
                    SearchConditionConfirmDialog.show(
                        supportFragmentManager
                        , getString(R.string.medical_institution_family_doctor_registered_title)
                        , 4
                        , getString(R.string.dialogMessage_confirm_ok)
                        , null
                    )
                }
                else -> {}
            }
        }
        
        // Only AlertMessageModel errors are shown, as an OK dialog whose callback does nothing.
        // Any other value throws IllegalStateException.
        viewModel.errorMessage.observeChanges(this) { info ->
            viewModel.loadingEvent.value = false
            when (info) {
                is AlertMessageModel -> {
                    val callback: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
                    AlertDialog.Builder(this)
                        .setMessage(info.message ?: "")
                        .setPositiveButton(R.string.ok, DialogPositiveListener(callback))
                        .setOnCancelListener(CancelClickListener(callback))
                        .show()
                }
                else -> throw IllegalStateException(
                    "Illegal ArgumentError".toString()
                )
            }
        }
    
        // An authentication error shows AuthErrorDialog. Its listener, onAuthError below, logs out
        // and moves to login.
        viewModel.duplicateEvent.observeChanges(this) {
            Logger.error("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            AuthErrorDialog.show(supportFragmentManager)
        }
    
    
        // Cancelled and retry events are handled the same way: the partner is shown as not linked
        // and the maintenance message appears. Only the dialog title differs between them.
        viewModel.cancelledEvent.observeChanges(this) {
            viewModel.loadingEvent.value = false
            binding.setIsPartnerLinked(false)
            CmnDialogHelper.showMessageDialog(this, R.string.dialog_title_failure, getString(R.string.dialog_payment_maintenance_message), {_, _ -> })
        }
    
        viewModel.retryEvent.observeChanges(this) {
            viewModel.loadingEvent.value = false
            binding.setIsPartnerLinked(false)
            CmnDialogHelper.showMessageDialog(this, R.string.dialog_title_retry, getString(R.string.dialog_payment_maintenance_message), {_, _ -> })
        }

        // isExistence drives both the linked flag and the status text. The stored response is
        // later read for partnerId when opening the payment screen.
        viewModel.partnerResponse.observeChanges(this) {
            binding.setIsPartnerLinked(it.isExistence)
            binding.partnerStatusText.setText(if (it.isExistence) R.string.search_medical_institution_linked else R.string.search_medical_institution_not_linked)
            binding.executePendingBindings()
        }
        
        // An unregistered card asks for a registration URL. Any other state opens payment entry,
        // but does so silently only once partnerResponse has a value.
        viewModel.cardResistedType.observeChanges(this) {
            Logger.debug("### cardResistedType:[$it] ###")
            when (it) {
                CardResistedType.Unregistered -> {
                    viewModel.getRequestCardRegisterUrl()
                }
                else -> {
                    viewModel.loadingEvent.value = false
                    val partnerResponse = viewModel.partnerResponse.value ?: return@observeChanges
                    startActivity(Intent(this, InputPaymentAmountActivity::class.java).apply {
                        putExtra("partner_id", partnerResponse.partnerId)
                        putExtra("institution_name", viewModel.institution.name)
                    })
                }
            }
        }
        
        // The URL dialog shows the received url with payment title, message and buttons. Its
        // result callback does nothing.
        viewModel.paynowModel.observeChanges(this) {
            CmnDialogHelper.showUrlDialog(this, it.url, getString(R.string.payment_dialog_title), getString(R.string.payment_dialog_message)
                           , R.string.paymentInputAmountConfirmDialogPositive, R.string.paymentInputAmountConfirmDialogNegative, {_, _ ->})
        }
        
        // Pending bindings are flushed first, so bound fields show the loaded institution before
        // the holiday views are built.
        viewModel.institutionLoaded.observeChanges(this) {
            binding.executePendingBindings()

            if (viewModel.institution.showHolidayWeek) {
                // 休診週期作成
                val holidayIds = viewModel.institution.getHolidayWeek(this).mapIndexed { index, item ->
                    ItemHolidayTextBinding.inflate(LayoutInflater.from(this@MedicalInstitutionInfoActivity)).apply {
                        (root as TextView).apply {
                            // Each inflated text view gets a generated id and is added to the
                            // layout. Only views whose ids end up in referencedIds are placed by
                            // the flow helper.
                            text = item
                            id = View.generateViewId()
                            binding.holidayWeekLayout.addView(this)
                        }
                    }.root.id
                }
                // Setting referencedIds replaces the whole set, so this list holds every holiday
                // view built in this pass.
                binding.holidayWeekFlow.referencedIds = holidayIds.toIntArray()
            }
            
    
            if (viewModel.institution.showTemporaryHoliday) {
                // 臨時休診作成
                val holidayIds =
                    // ここで休診日が書いてある
                    // 臨時休診・休日だよ
                    viewModel.institution.getTemporaryHolidayList(this).mapIndexed { index, item ->
                        ItemHolidayTextBinding.inflate(LayoutInflater.from(this@MedicalInstitutionInfoActivity)).apply {
                            root.run {
                                (this as TextView).run {
                                    text = item
                                    id = View.generateViewId()
                                    binding.temporaryHolidayLayout.addView(this)
                                }
                            }
                        }.root.id
                    }
                // The temporary holiday views follow the same pattern as the weekly ones, but go
                // into their own layout and flow.
                binding.temporaryHolidayFlow.referencedIds = holidayIds.toIntArray()
            }
        }

        // Both loads start only after every observer is registered, so none of their results are
        // delivered before a handler exists.
        viewModel.getFacilityMedicalDetail()
        viewModel.checkPartner()
    }
    

    /**
     * setIntent makes the new intent the one getIntent returns afterwards. Processing stops early
     * if there is no intent, no data URI, no hierarchical URI, or no authority.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        Logger.debug("### onNewIntent intent:[${intent?.extras.toString()}] ###")
        if (intent == null) return
        val data = intent.data ?: return
        if (!data.isHierarchical) return
        // The scheme is taken by re-parsing dataString. Together with the authority, it selects a
        // SchemeValueType.
        val scheme = Uri.parse(intent.dataString.toString()).scheme.toString()
        val authority = data.authority ?: return
        when (SchemeValueType.fromSchemeAndAuthority(scheme, authority)) {
            // After card registration, this opens payment entry the same way the cardResistedType
            // observer does. It does nothing if the partner response has not loaded yet.
            SchemeValueType.CreditRegister -> {
                val partnerResponse = viewModel.partnerResponse.value ?: return
                startActivity(Intent(this, InputPaymentAmountActivity::class.java).apply {
                    putExtra("partner_id", partnerResponse.partnerId)
                    putExtra("institution_name", viewModel.institution.name)
                })
            }
            else -> {
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The screen view is reported on every resume, not just the first.
        viewModel.trackerUseCase.invoke(this, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_INFO)
    }

    /**
     * レスポンスコードエラー
     */
    override fun onAuthError(from: AuthErrorDialog) {
        // Logging out comes before moving to login, so the login screen starts with the session
        // already cleared by the view model.
        viewModel.logout()
        moveToLogin()
    }
}
