/*
 * Declares an abstract base Fragment with a nested enum naming three chart kinds and a default
 * index of zero.
 */
package jp.welvovan.karte.ui.fragment

import androidx.fragment.app.Fragment

abstract class ChartFragment : Fragment() {

    enum class ChartFragmentType {
        BloodPressure, Motion, Weight
    }

    companion object {

        const val DEFAULT_INDEX = 0
    }
}
