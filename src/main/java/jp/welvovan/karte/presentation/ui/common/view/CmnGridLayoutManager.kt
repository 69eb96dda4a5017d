/*
 * One-span grid layout manager that requests 1000 pixels of extra layout space, so rows just off
 * screen are laid out before they scroll in.
 */
package jp.welvovan.karte.presentation.ui.common.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CmnGridLayoutManager protected constructor() : GridLayoutManager(null, 1) {
        public override fun getExtraLayoutSpace(state: RecyclerView.State) = LAYOUT_SPACE
        companion object {
            private const val LAYOUT_SPACE = 1000
        }
    }
