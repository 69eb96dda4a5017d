package jp.welvovan.karte.ui.activity

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** A thin line between the rows of the clinic list. */
class ClinicDividerDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
