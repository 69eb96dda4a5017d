package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval

import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.TextListAdapter

/** Every 2 to 7 days; a tap chooses the number of days. */
class DayIntervalAdapter(viewModel: TakingMedicineDayIntervalSelectViewModel) : TextListAdapter(
    { viewModel.dayOptions.toList() }, { viewModel.selectedDays - 2 }, { viewModel.selectedDaysEvent.value = it + 2 })
