/*
 * Holds the prescription record, transmit date and an image list sorted by imageIndex for the log
 * screen. imageClickEvents carries a tapped position that the screen resolves against that same
 * sorted list. setPrescription must run before prescriptionDetail is read, since it assigns that
 * lateinit field.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.log

import android.content.Context
import androidx.lifecycle.MutableLiveData
import java.util.ArrayList
import java.util.Comparator
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit.PrescriptionTransmitUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medicine.PrescriptionImageRecordModel
import jp.welvovan.karte.models.medicine.PrescriptionRecordModel
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlin.comparisons.compareValues

class PrescriptionTransmitLogViewModel @Inject constructor(
    val context: Context, baseUseCase: BaseUseCase,
    val prescriptionTransmitUseCase: PrescriptionTransmitUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {
    lateinit var prescriptionDetail: PrescriptionRecordModel

    lateinit var transmitDate: String

    /**
     * Each value is a position in prescriptionImages.
     */
    val imageClickEvents = MutableLiveData<Int>()
    // region Image Logic
    val prescriptionImages = ArrayList<PrescriptionImageRecordModel>()
    fun setPrescription(prescription: PrescriptionRecordModel) {
        this.prescriptionDetail = prescription
        // Clearing first keeps repeated calls, such as after recreation, from duplicating images.
        this.prescriptionImages.clear()
        this.prescriptionImages.addAll(prescription.prescription.sortedWith(ImageIndexComparator()))
    }

    /**
     * 画像の並び替え用
     */
    class ImageIndexComparator : Comparator<PrescriptionImageRecordModel> {
        override fun compare(o1: PrescriptionImageRecordModel, o2: PrescriptionImageRecordModel): Int {
            // Orders by imageIndex ascending, so images with indexes 2, 0, 1 come out as 0, 1, 2.
            return compareValues(o1.imageIndex, o2.imageIndex)
        }
    }
    // endregion
}
