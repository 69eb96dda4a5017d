/*
 * Turns a list of DiseasesLevelState into Epoxy rows. Assigning state schedules a rebuild. In
 * last-level mode the rows sit between a header showing headerDiseasesName and a footer; otherwise
 * plain rows are shown. Every row click passes that row's state to onDiseasesLevelClick.
 */
package jp.welvovan.karte.presentation.ui.diseases.level

import com.airbnb.epoxy.EpoxyController
import jp.welvovan.karte.DiseasesLevelLastBindingModel_ as DiseasesLastLevelItemModel_
import jp.welvovan.karte.DiseasesLevelLastMessageBindingModel_ as DiseasesLevelFooterModel_
import jp.welvovan.karte.DiseasesLevelLastHeaderBindingModel_ as DiseasesLevelHeaderModel_
import jp.welvovan.karte.DiseasesLevelBindingModel_ as DiseasesLevelItemModel_

class DiseasesLevelController(private val isLastLevel: Boolean, private val headerDiseasesName: String, private val onDiseasesLevelClick: (DiseasesLevelState) -> Unit) :
    EpoxyController() {

    init {
        // Row ids come from names, so with this on, two states sharing a name show only one row.
        setFilterDuplicates(true)
    }

    /**
     * Each assignment rebuilds, even if the list is equal to the old one.
     */
    var state: List<DiseasesLevelState> = emptyList()
        set(value) {
            field = value
            requestModelBuild()
        }

    override fun buildModels() {
        if (isLastLevel) {
            // Header and footer use fixed ids 0 and 1, while rows use string names.
            DiseasesLevelHeaderModel_()
                .id(0)
                .diseaseName(headerDiseasesName)
                .addTo(this)

            // The listener reads the state bound to the clicked model, not a value captured in the
            // loop.
            state.forEach {
                DiseasesLastLevelItemModel_()
                    .id(it.name)
                    .state(it)
                    .itemClickListener { model, _, _, _ -> onDiseasesLevelClick(model.state()) }
                    .addTo(this)
            }
            DiseasesLevelFooterModel_()
                .id(1)
                .addTo(this)
        } else {
            state.forEach {
                DiseasesLevelItemModel_()
                    .id(it.name)
                    .state(it)
                    .itemClickListener { model, _, _, _ -> onDiseasesLevelClick(model.state()) }
                    .addTo(this)
            }
        }
    }
}
