/*
 * Lists past prescription transmissions and reacts to events from its view model. onAttach builds
 * the factory, then registers the lazily created view model as a lifecycle observer. onViewCreated
 * subscribes to the bus for completed transmissions, observes the view model's LiveData, and only
 * then requests the first load. The observed events open the add-image sheet, open a detail screen
 * for the tapped row, and either refresh or create the list adapter.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_transmit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import databinding.FragmentPrescriptionTransmitTabListBinding
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.models.eventbus.PrescriptionTransmitCompleteEvent
import jp.welvovan.karte.presentation.ui.base.BaseFragment2
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.dialog.PrescriptionAddImageBottomSheetDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.log.PrescriptionTransmitLogActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTopActivity
import jp.welvovan.karte.utils.Bus
import util.autoDispose
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class PrescriptionTransmitTabListFragment : BaseFragment2() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val viewModel: PrescriptionTransmitTabListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(PrescriptionTransmitTabListViewModel::class.java)
    }

    lateinit var binding: FragmentPrescriptionTransmitTabListBinding

    companion object {
        const val DEFAULT_ARG = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The factory must be assigned first, because the next line reads viewModel and triggers
        // its lazy creation, which reads viewModelFactory. Swapping the two lines throws
        // UninitializedPropertyAccessException.
        viewModelFactory = AppComponentProvider.from(activity).appComponent.viewModelFactoryProvider.get()
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPrescriptionTransmitTabListBinding.inflate(inflater, container, false)
        // Setting a lifecycle owner lets the layout's bound LiveData update the views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        return binding.root
    }


    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 新規送信完了
        Bus.listen(PrescriptionTransmitCompleteEvent::class.java)
            .subscribe {
                // A finished transmission reloads the log with true, while the first load at the
                // end of this method passes false.
                viewModel.getPrescriptionTransmitLog(true)
            }
            .autoDispose(this)

        // 処方箋画像追加ダイアログを表示
        viewModel.finishEvent.observe(this) {
            if (activity is MedicineTopActivity) {
                val activity = activity as MedicineTopActivity
                // Skips creating the sheet when one with this tag is already attached, so a
                // repeated event shows only one.
                if (activity.supportFragmentManager.findFragmentByTag("PrescriptionAddImageBottomSheetDialog") == null) {
                    val dialog = PrescriptionAddImageBottomSheetDialog()
                    dialog.arguments = Bundle()
                    dialog.show(
                        activity.supportFragmentManager,
                        "PrescriptionAddImageBottomSheetDialog"
                    )
                }

                // firebaseへeventを送信(新規送信)
                activity.getAnalyticsHelper().sendEvent(
                    FirebaseAnalyticsEventType.PRESCRIPTION_SEND_LIST_NEW_SEND
                )
            }
        }

        // 一覧から詳細画面に遷移させるためのイベント
        viewModel.countData.observe(this) {
            // The emitted value is an index into viewModel.items. Rows whose prescription is null
            // do not navigate.
            viewModel.items[it].prescription?.let { prescription ->
                if (activity is MedicineTopActivity) {
                    val activity = activity as MedicineTopActivity
                    // keyDate is expected as yyyy-MM-dd. Midnight is appended so it parses as a
                    // LocalDateTime, and any other form throws DateTimeParseException.
                    val transmitDateTime = LocalDateTime.parse(
                        viewModel.items[it].keyDate + " 00:00:00",
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    )
                    // The empty [] sections output nothing. M and d are not zero-padded, and E
                    // adds the short weekday name for the default locale in full-width
                    // parentheses. The resulting text is passed to the detail screen as
                    // TRANSMIT_DATE_KEY.
                    val transmitDate = DateTimeFormatter.ofPattern("yyyy年[]M月[]d日 （E）").format(
                        transmitDateTime
                    )
                    val intent = Intent(activity, PrescriptionTransmitLogActivity::class.java)
                    intent.putExtra("PRESCRIPTION_MODEL_KEY", prescription)
                    intent.putExtra("TRANSMIT_DATE_KEY", transmitDate)
                    activity.startActivity(intent)
                }
            }
        }

        // true refreshes the existing adapter, which is a no-op if none is set yet. false installs
        // a new adapter bound to the view model.
        viewModel.transmitComplete.observe(this) {
            if (it) {
                binding.recyclerView.adapter?.notifyDataSetChanged()
            } else {
                binding.recyclerView.adapter = PrescriptionTransmitListAdapter(viewModel)
            }
        }

        // Runs after every observer and the bus subscription are registered, so the first results
        // reach them.
        viewModel.getPrescriptionTransmitLog(false)
    }
}
