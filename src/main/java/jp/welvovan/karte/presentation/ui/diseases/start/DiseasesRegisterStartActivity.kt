/*
 * Shows the user's registered diseases and lets them add, edit or delete entries, or go on to
 * disclosure registration. onCreate wires the view model and list controller, then asks for the
 * list; the diseasesResponses observer fills controller.states and switches the buttons between an
 * empty and a non-empty look. Adding and editing go through activityLauncher, whose result
 * triggers a full reload. Deleting goes through a confirm dialog, then onDeleteConfirmed, then the
 * view model, and the deletedDiseasesInfo observer removes the row locally. The LogoutController
 * listener set here ends in logoutAndRestart, and onDestroy calls cancelLogout on it.
 */
package jp.welvovan.karte.presentation.ui.diseases.start

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import databinding.ActivityDiseasesRegisterStartBinding
import di.AppComponentProvider
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.db.isCookieLogin
import jp.welvovan.karte.extensions.setOnSingleClickListener
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.extensions.toDiseasesInfoStates
import jp.welvovan.karte.extensions.visible
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.diseases.DiseasesRegisterActivity
import jp.welvovan.karte.presentation.ui.diseases.dialog.DiseasesDeleteConfirmDialog
import jp.welvovan.karte.presentation.ui.disclosure_register.DisclosureRegisterActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState
import jp.welvovan.karte.presentation.ui.mypage.user_info.dialog.DiseasesMoreDisplayDialog
import jp.welvovan.karte.viewmodel.LogoutController

class DiseasesRegisterStartActivity :
    BaseActivity(),DiseasesDeleteConfirmDialog.OnDiseasesDeleteConfirmListener {

    //region variable
    private lateinit var controller: DiseasesRegisterStartController
    /**
     * Holds this activity itself, assigned in onCreate; resource lookups and logoutAndRestart read
     * it, so it must not be touched before onCreate runs.
     */
    private lateinit var context: DiseasesRegisterStartActivity
    lateinit var binding: ActivityDiseasesRegisterStartBinding
    private lateinit var db: DatabaseHelper
    private lateinit var model: LogoutController

    /**
     * Despite the annotation, onCreate assigns this directly from the app component, and it must
     * be set before viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy so the provider is built only on first access (binding.viewModel below), after the
     * factory has been assigned.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(
            DiseasesRegisterStartViewModel::class.java)
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before any read of viewModel, because that read runs the lazy initializer with
        // this factory.
        viewModelFactory =
            AppComponentProvider.getAppComponent(
                this.applicationContext
            ).viewModelFactory()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_diseases_register_start)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        lifecycle.addObserver(viewModel)
        context = this

        // db and model are kept in fields because logoutAndRestart reads both from the activity it
        // is given.
        db = DatabaseHelper.getInstance(applicationContext)
        model = LogoutController(db)

        viewModel.actionBarData.run {
            navigationIcon.set(ContextCompat.getColor(this@DiseasesRegisterStartActivity, R.color.color_navigation_icon))
            title.set(getString(R.string.title_diseases_register_start))
            backgroundColor.set(R.drawable.color_foreground_blue)
            backButtonClickEvent = {
                // Ignore back while the API call is in progress
                if (!(binding.layoutCallApi.isVisible && binding.progressBar.isVisible)) {
                    finish()
                }
            }
        }

        // The list stays hidden until the first response shows whether there is anything to
        // display.
        binding.scrollView.visible(false)
        binding.layoutButton.bringToFront()
        val progerssColor =
            ContextCompat.getColor(context, R.color.color_progress)
        binding.progressBar.indeterminateDrawable.setColorFilter(
            progerssColor,
            PorterDuff.Mode.SRC_IN
        )

        // The answer arrives through diseasesResponses, which also clears the loading state.
        viewModel.loadDiseasesInfo()
        // Paired with cancelLogout in onDestroy; the listener restarts at the login screen from
        // this activity.
        model.setLogoutListener { logoutAndRestart(this) }

        // Opens the register screen in add mode (false, no state); its result comes back through
        // activityLauncher.
        binding.btnGoRegisterDiseases.setOnSingleClickListener {
            viewModel.trackerUseCase.trackEvent(
                FirebaseAnalyticsEventType.USER_INFO_FINISH
            )

            activityLauncher.launch(DiseasesRegisterActivity.createIntent(this, false, null))
            this.overridePendingTransition(
                R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_left
            )
        }

        // Whatever label this button shows, it always opens DisclosureRegisterActivity with plain
        // startActivity, so returning from there does not reload the list.
        binding.btnSkip.setOnSingleClickListener {
            viewModel.trackerUseCase.trackEvent(
                FirebaseAnalyticsEventType.USER_INFO_FINISH
            )
            val intent = Intent(this, DisclosureRegisterActivity::class.java)
            startActivity(intent)
            this.overridePendingTransition(
                R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_left
            )
        }

        // Row callbacks: edit reopens the register screen with edit set to true and the row's
        // state, delete asks for confirmation first, and the memo action shows the full text in a
        // dialog.
        controller = DiseasesRegisterStartController(
            onDiseasesEditClick = { state ->
                activityLauncher.launch(DiseasesRegisterActivity.createIntent(this, true, state))
            },
            onDiseasesDeleteClick = { state ->
                showDiseasesDeleteConfirmDialog(state)
            },
            onMoreMemoClick = { state ->
                DiseasesMoreDisplayDialog.Launcher.show(
                    this.supportFragmentManager, state
                )
            }
        )

        binding.recyclerView.setController(controller)

        viewModel.loadingEvent.subscribe(this) {
            when (it) {
                true -> showLoading(false)
                false -> hideLoading()
            }
        }

        // Replaces the whole list from the response. Zero items restores the empty look and shows
        // registerLater; one or more shows the list, swaps both button labels and styles, and pins
        // the button bar to the bottom.
        viewModel.diseasesResponses.subscribe(this) {
            viewModel.loadingEvent.postValue(false)
            controller.states = it.toDiseasesInfoStates()
            if (controller.states?.size == 0) {
                binding.scrollView.visible(false)
                binding.btnGoRegisterDiseases.text = getString(R.string.message_diseases_info_empty)
                binding.btnSkip.text = getString(R.string.title_register_button)
                binding.btnSkip.background =
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.color_button_diseases_register
                    )
                binding.btnSkip.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color_button_diseases_register_0
                    )
                )
                binding.registerLater.visible(true)
            } else if (controller.states?.size!! > 0) {
                binding.scrollView.visible(true)
                binding.btnGoRegisterDiseases.text = getString(R.string.message_diseases_info_default)
                binding.btnSkip.text = getString(R.string.title_add_button)
                binding.btnSkip.background =
                    ContextCompat.getDrawable(context, R.drawable.color_text_button_info1)
                binding.btnSkip.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color_button_diseases_register
                    )
                )
                binding.registerLater.visible(false)
                val buttonParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                binding.layoutButton.setLayoutParams(buttonParams)
                val textParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // Sizes the list to fill the space above the button bar using current measured
                // heights, e.g. container 1600 px and bar 200 px give 1400 px.
                textParams.height = binding.layoutContainer.height - binding.layoutButton.height
                binding.scrollView.setLayoutParams(textParams)
            }
        }

        // Removes the deleted entry locally by id instead of reloading, e.g. ids [3, 5, 7] with 5
        // deleted leave [3, 7]; with no states the result is an empty list.
        viewModel.deletedDiseasesInfo.subscribe(this) {
            viewModel.loadingEvent.postValue(false)
            val deletedDiseasesList =
                controller.states?.filter { state -> state.id != it.id } ?: listOf()
            controller.states = deletedDiseasesList

            // Only the transition to empty changes the layout: the empty look returns and the bar
            // is no longer pinned to the bottom. A list that still has items keeps its current
            // layout.
            if (controller.states?.size == 0) {
                binding.scrollView.visible(false)
                binding.btnGoRegisterDiseases.text = getString(R.string.message_diseases_info_empty)
                binding.btnSkip.text = getString(R.string.title_register_button)
                binding.btnSkip.background =
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.color_button_diseases_register
                    )
                binding.btnSkip.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color_button_diseases_register_0
                    )
                )
                binding.registerLater.visible(true)
                val buttonParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                buttonParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                binding.layoutButton.setLayoutParams(buttonParams)
            }
        }
    }

    /**
     * Runs on every resume, so returning from the register screen logs the screen again.
     */
    override fun onResume() {
        super.onResume()
        viewModel.trackerUseCase.onActivityStarted(
            this,
            FirebaseAnalyticsScreenType.USER_INFO_FINISH
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        model.cancelLogout()
    }

    companion object {

        /**
         * Clears WebView cookies only when the database reports a cookie login; removeAllCookies
         * with a null callback runs without notifying completion. The second flags assignment
         * replaces the first, so the intent ends with CLEAR_TASK and NEW_TASK, which start the
         * login screen in a fresh task and drop the current one.
         */
        fun logoutAndRestart(activity: DiseasesRegisterStartActivity) {

            if (activity.db.isCookieLogin()) {
                val cmr = CookieManager.getInstance()
                cmr.removeAllCookies(null)
            }

            activity.model.logoutAccount()

            val intent = Intent(activity.context, LoginTopActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()
            activity.overridePendingTransition(
                R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_right
            )

        }
    }

    /**
     * Shows the dialog only when no fragment with this tag is present, so repeated taps don't
     * stack confirmations while one is open.
     */
    private fun showDiseasesDeleteConfirmDialog(state: DiseasesInfoState) {
        val fragmentManager: FragmentManager = supportFragmentManager

        val existFragment: Fragment? = fragmentManager.findFragmentByTag(
            "DiseasesDeleteConfirmDialog"
        )

        if (existFragment == null) {
            DiseasesDeleteConfirmDialog.Launcher.show(fragmentManager, state)
        }
    }

    /**
     * Called back by the confirm dialog; the outcome arrives through deletedDiseasesInfo.
     */
    override fun onDeleteConfirmed(from: DiseasesDeleteConfirmDialog, state: DiseasesInfoState) {
        viewModel.deleteDiseasesInfo(state)
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, as the result
     * API requires. A result from the register screen (200 registered, 201 deleted) reloads the list from the source.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_CANCELED) {
                // Edits made on the register screen are picked up only through this reload,
                // because the list is not patched locally for them.
                viewModel.loadDiseasesInfo()
            }
        }

    /**
     * The toolbar home button goes through onBackPressed so the same loading check applies.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Calls finish directly instead of super.onBackPressed, so no default back handling runs; the
     * toolbar's backButtonClickEvent applies the same visibility check.
     */
    override fun onBackPressed() {
        // Ignore back while the API call is in progress
        if (!(binding.layoutCallApi.isVisible && binding.progressBar.isVisible)) {
            finish()
        }
    }
}
