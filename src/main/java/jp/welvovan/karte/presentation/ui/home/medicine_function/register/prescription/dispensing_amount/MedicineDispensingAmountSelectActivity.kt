/*
 * Lets the user pick a dispensing amount unit and returns it to the calling activity. On first
 * launch it requires the current unit as the NOW_DISPENSING_AMOUNT_UNIT_KEY extra, and after
 * recreation it restores the unit from saved state. A DispensingAmountAdapter built on the shared
 * view model fills the list. When dispensingConfirmed emits, the activity returns the view model's
 * current unit under DISPENSING_AMOUNT_SELECT_KEY with result code 1001 and finishes.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dispensing_amount

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import databinding.ActivityMedicineDispensingAmountSelectBinding
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.presentation.ui.base.BaseActivity

class MedicineDispensingAmountSelectActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var binding: ActivityMedicineDispensingAmountSelectBinding

    /**
     * The view model is created lazily so it is not requested before onCreate assigns
     * viewModelFactory.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MedicineDispensingAmountSelectViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // injection
        AppComponentProvider.get(applicationContext).component.viewModelFactory.get().let {
            viewModelFactory = it
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine_dispensing_amount_select)
        // The window fills the screen width but is only as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Registering the view model as a lifecycle observer lets it react to this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        if (savedInstanceState == null) {
            val intent = intent
            // A missing or null extra on first launch throws IllegalArgumentException, so callers
            // must always pass the current unit.
            if (intent.hasExtra("NOW_DISPENSING_AMOUNT_UNIT_KEY") && intent.getStringExtra("NOW_DISPENSING_AMOUNT_UNIT_KEY") != null) {
                val dispensingAmountUnit = intent.getStringExtra("NOW_DISPENSING_AMOUNT_UNIT_KEY")!!
                viewModel.dispensingAmountUnit = dispensingAmountUnit
            } else {
                throw IllegalArgumentException("NOW_DISPENSING_AMOUNT_UNIT_KEY" + " must not null")
            }
        } else {
            // On recreation the unit comes from the saved bundle instead of the intent, with an
            // empty string if the key is absent.
            viewModel.dispensingAmountUnit = savedInstanceState.getString("NOW_DISPENSING_AMOUNT_UNIT_KEY", "")
        }

        // viewModel の準備ができてからセットアップ
        val adapter = DispensingAmountAdapter(viewModel)
        binding.recyclerView.adapter = adapter

        // The observer runs on every emission, and the value itself is ignored. The returned unit
        // is whatever the view model holds at that moment, not the emitted value.
        viewModel.dispensingConfirmed.subscribe(this) {
            binding.recyclerView.adapter?.notifyDataSetChanged()
            val intent = Intent()
            intent.putExtra("DISPENSING_AMOUNT_SELECT_KEY", viewModel.dispensingAmountUnit)
            setResult(1001, intent)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saving the unit here is what lets the recreation branch in onCreate skip the intent
        // check.
        outState.putString("NOW_DISPENSING_AMOUNT_UNIT_KEY", viewModel.dispensingAmountUnit)
    }

}
