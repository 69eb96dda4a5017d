/*
 * Shows a list of DiseasesInfoState items as Epoxy data-binding rows and sends row clicks back
 * through the three constructor callbacks. Assigning states rebuilds the models, one per state,
 * keyed by the state's id. Edit and delete clicks use the model's own click listeners. The
 * more-memo listener is attached each time a row is bound. Every callback receives the state held
 * by the clicked model.
 */
package jp.welvovan.karte.presentation.ui.diseases.start

import android.view.View
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.airbnb.epoxy.EpoxyController
import databinding.EpoxyUserInfoDiseasesDetailBinding2 as EpoxyUserInfoDiseasesDetailBinding
import jp.welvovan.karte.UserInfoDiseasesDetailBindingModel_ as DiseasesInfoModel
import jp.welvovan.karte.extensions.setClickListener
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState

class DiseasesRegisterStartController(
    private val onDiseasesEditClick: (DiseasesInfoState) -> Unit,
    private val onDiseasesDeleteClick: (DiseasesInfoState) -> Unit,
    private val onMoreMemoClick: (DiseasesInfoState) -> Unit
) : EpoxyController() {

    init {
        // With filtering on, two states sharing an id yield only the first row rather than a
        // duplicate-id error.
        setFilterDuplicates(true)
    }

    var states: List<DiseasesInfoState>? = null
        set(value) {
            field = value
            // Each assignment schedules a rebuild; null or an empty list produces no rows.
            requestModelBuild()
        }

    override fun buildModels() {
        states?.forEach {
            // Keying by state id lets Epoxy diff rows across rebuilds instead of redrawing the
            // whole list.
            DiseasesInfoModel()
                .id(it.id)
                .state(it)
                .onEditClick(::handleEditClick)
                .onDeleteClick(::handleDeleteClick)
                .onBind(::bindMoreMemoClick)
                .addTo(this)
        }
    }

    private fun handleEditClick(
        model: DiseasesInfoModel,
        viewHolder: DataBindingEpoxyModel.DataBindingHolder,
        view: View,
        position: Int
    ) {
        onDiseasesEditClick(model.state())
    }

    private fun handleDeleteClick(
        model: DiseasesInfoModel,
        viewHolder: DataBindingEpoxyModel.DataBindingHolder,
        view: View,
        position: Int
    ) {
        onDiseasesDeleteClick(model.state())
    }

    private fun bindMoreMemoClick(
        model: DiseasesInfoModel,
        viewHolder: DataBindingEpoxyModel.DataBindingHolder,
        position: Int
    ) {
        // The cast relies on this model's layout binding. The listener is reset on every bind so
        // that a recycled holder reports the state of the model now bound to it.
        with(viewHolder.dataBinding as EpoxyUserInfoDiseasesDetailBinding) {
            content.moreMemoView.setClickListener {
                onMoreMemoClick(model.state())
            }
        }
    }

}
