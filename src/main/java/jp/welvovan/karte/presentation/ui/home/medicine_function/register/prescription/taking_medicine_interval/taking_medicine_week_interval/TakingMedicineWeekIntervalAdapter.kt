package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_week_interval

import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.TextListAdapter

/** The week interval's rows; a tap chooses the row's number (from 1). */
class TakingMedicineWeekIntervalAdapter(viewModel: TakingMedicineWeekIntervalSelectViewModel) : TextListAdapter(
    { viewModel.weekDayList.toList() }, { viewModel.nowSelectWeeks - 1 }, { viewModel.selectedWeeks.value = it + 1 })
