package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_week_interval

import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.TextListAdapter

/** The weekdays (月 to 日); a tap chooses the row's weekday code (月 = 1), which the caller toggles in week_type. */
class TakingMedicineWeekIntervalAdapter(viewModel: TakingMedicineWeekIntervalSelectViewModel) : TextListAdapter(
    { viewModel.weekDayList.toList() }, { viewModel.nowSelectWeeks - 1 }, { viewModel.selectedWeeks.value = it + 1 })
