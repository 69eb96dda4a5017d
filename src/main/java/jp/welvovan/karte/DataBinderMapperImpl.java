/*
 * Maps each of 220 layout resources to the binding class that wraps its inflated root view, for
 * the androidx data binding runtime. A layout id first goes through layoutIdToCode to a code from
 * 1 to 220. getDataBinder splits these codes into bands of fifty: it handles the first two bands
 * inline and hands the other three to inflateGroup2, inflateGroup3 and inflateGroup4. In every
 * band the root view's tag must equal the single "layout/<name>_0" string for that code, or an
 * exception is thrown. getLayoutId goes the other way, from tag to layout id, through
 * InnerLayoutIdLookup, and collectDependencies lists two further mappers from the libraries in
 * use.
 */
package jp.welvovan.karte;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityAccountSettingsBinding;
import databinding.ActivityAgreementWebviewBinding;
import databinding.ActivityAlbumSelectBinding;
import databinding.ActivityBloodPressureRegisterBinding2;
import databinding.ActivityBluetoothPairReceiveBinding;
import databinding.ActivityConnectDeviceWebBinding;
import databinding.ActivityCooperatesHistoryBinding2;
import databinding.ActivityCooperatesSettingsBinding;
import databinding.ActivityCooperationSettingBinding;
import databinding.ActivityDisclosureRegisterBinding;
import databinding.ActivityDiseasesLevelBinding;
import databinding.ActivityDiseasesNameBinding;
import databinding.ActivityDiseasesRegisterBinding;
import databinding.ActivityDiseasesRegisterStartBinding;
import databinding.ActivityDiseasesSearchBinding;
import databinding.ActivityDocomoLoginBinding;
import databinding.ActivityEditPrimaryClinicBinding;
import databinding.ActivityFoodAddUpdateBinding;
import databinding.ActivityFoodCommentBinding;
import databinding.ActivityFoodListBinding;
import databinding.Gt7510Binding;
import databinding.ActivityHelpBinding;
import databinding.ActivityHelpWebviewBinding;
import databinding.ActivityHomeBinding;
import databinding.ActivityInputMotionBinding;
import databinding.ActivityInputPaymentAmountBinding;
import databinding.ActivityListAndChartBinding;
import databinding.ActivityLoginSelectBinding2;
import databinding.ActivityLoginTopBinding2;
import databinding.ActivityMedicalInstitutionInfoBinding;
import databinding.ActivityMedicalInstitutionQrReadBinding;
import databinding.ActivityMedicineCapacityUnitSelectBinding;
import databinding.ActivityMedicineDispensingAmountSelectBinding;
import databinding.ActivityMedicineFinishBinding;
import databinding.ActivityMedicineRegisterBinding2;
import databinding.ActivityMedicineSearchBinding;
import databinding.ActivityMedicineTimingAddBinding2;
import databinding.ActivityMedicineTopBinding2;
import databinding.ActivityMypageTermsOfServiceBinding;
import databinding.ActivityNewAccountRegistBinding;
import databinding.ActivityNewRegisterBinding;
import databinding.ActivityNewUserInfoRegisterBinding;
import databinding.ActivityNotificationSettingsBinding;
import databinding.ActivityPassCodeInputBinding2;
import databinding.ActivityPaymentHistoryBinding;
import databinding.ActivityPhotoSelectBinding;
import databinding.ActivityPictureViewerBinding;
import databinding.ActivityPointRefBinding;
import databinding.ActivityPointTaskBinding;
import databinding.ActivityPrescriptionPictureViewerBinding;
import databinding.ActivityPrescriptionQrReadBinding;
import databinding.ActivityPrescriptionQrResultBinding;
import databinding.ActivityPrescriptionRegisterTopBinding;
import databinding.ActivityPrescriptionTransmitBinding;
import databinding.ActivityPrescriptionTransmitLogBinding;
import databinding.ActivityProfileEditBinding;
import databinding.ActivityRegisterPrimaryClinicBinding;
import databinding.ActivitySearchConditionsBinding;
import databinding.ActivitySearchResultBinding2;
import databinding.ActivitySelectSubjectsBinding;
import databinding.ActivitySleepAddUpdateBinding;
import databinding.ActivitySleepDetailBinding2;
import databinding.ActivitySleepListBinding;
import databinding.ActivityTakingMedicineClothesRegisterBinding;
import databinding.ActivityTakingMedicineDayIntervalSelectBinding;
import databinding.ActivityTakingMedicineIntervalSelectBinding;
import databinding.ActivityTakingMedicineRegisterBinding2;
import databinding.ActivityTakingMedicineWeekIntervalSelectBinding2;
import databinding.ActivityTermsOfServiceBinding;
import databinding.ActivityUserInfoBinding2;
import databinding.ActivityWebViewBinding;
import databinding.ActivityWithdrawalBinding;
import databinding.AdapterAlbumSelectBinding;
import databinding.AdapterCmnMedicineTabListSectionBinding;
import databinding.AdapterCmnProgressBinding;
import databinding.AdapterCooperationSettingItemBinding;
import databinding.AdapterDiseasesSearchItemBinding;
import databinding.AdapterFoodAddUpdateBinding;
import databinding.AdapterFoodListEmptyImageBinding;
import databinding.AdapterFoodListImageBinding;
import databinding.AdapterFoodListSectionBinding;
import databinding.AdapterMapPagerBinding;
import databinding.AdapterMedicalSubjectsBinding;
import databinding.AdapterMedicalSubjectsSubBinding;
import databinding.AdapterMedicineCapacityUnitItemBinding;
import databinding.AdapterMedicineCapacityUnitOtherBinding;
import databinding.AdapterMedicineDispensingAmountItemBinding;
import databinding.AdapterMedicineSearchItemBinding;
import databinding.AdapterPhotoSelectBinding;
import databinding.AdapterPrescriptionMedicineTabListBinding;
import databinding.AdapterPrescriptionSelectPharmacyItemBinding;
import databinding.AdapterPrescriptionTransmitImageItemBinding;
import databinding.AdapterPrescriptionTransmitLogImageItemBinding;
import databinding.AdapterPrescriptionTransmitTabListBinding;
import databinding.AdapterPrescriptionTransmitTabListSectionBinding;
import databinding.AdapterQrResultFooterBinding;
import databinding.AdapterQrResultMedicineBinding;
import databinding.AdapterQrResultPrescriptionBinding;
import databinding.AdapterSearchDistanceItemBinding;
import databinding.AdapterSleepListGraphTabGraphBinding;
import databinding.AdapterSleepListTabGraphBinding;
import databinding.AdapterSleepListTabListBinding;
import databinding.AdapterSleepListTabSectionBinding;
import databinding.AdapterTakingMedicineDayIntervalItemBinding;
import databinding.AdapterTakingMedicineTabListBinding;
import databinding.AdapterTakingMedicineTabListEmptyBinding;
import databinding.AdapterTakingMedicineWeekIntervalItemBinding;
import databinding.CmnToolbarBinding;
import databinding.DialogCmnMedicineRegisterErrorBinding;
import databinding.DialogDiseasesDatePickerBinding;
import databinding.DialogDiseasesDeleteConfirmBinding;
import databinding.DialogDiseasesMoreDisplayBinding;
import databinding.DialogDispensingDatePickerBinding;
import databinding.DialogDispensingQrResultDatePickerBinding;
import databinding.DialogFoodAddImageBottomSheetBinding;
import databinding.DialogFoodAddUpdateFinishConfirmBinding;
import databinding.DialogFoodCommentLengtOverBinding;
import databinding.DialogFoodDeleteConfirmBinding;
import databinding.DialogFoodUpdateDeleteBottomSheetBinding;
import databinding.DialogInputWeightBinding;
import databinding.DialogMedicalInstitutionConfirmBinding;
import databinding.DialogMedicineAddUpdateFinishConfirmBinding;
import databinding.DialogMedicineAllFinishConfirmBinding;
import databinding.DialogMedicineCapacityUnitOtherEditBinding;
import databinding.DialogMedicineDuplicateBinding;
import databinding.DialogMedicineFinishConfirmBinding;
import databinding.DialogMedicineFinishExplainBinding;
import databinding.DialogMedicineLengtOverBinding;
import databinding.DialogMedicineQrDuplicateConfirmBinding;
import databinding.DialogMedicineRegisterConfirmBinding;
import databinding.DialogMedicineRequiredErrorBinding;
import databinding.DialogMedicineSearchDetailConfirmBinding;
import databinding.DialogMedicineUpdateFinishConfirmBinding;
import databinding.DialogMonthPickerBinding;
import databinding.DialogOmronConnectRecordConfirmBinding;
import databinding.DialogPermissionDeniedAskAgainBinding;
import databinding.DialogPrescriptionAddImageBottomSheetBinding;
import databinding.DialogPrescriptionDatePickerBinding;
import databinding.DialogPrescriptionQrReadErrorBinding;
import databinding.DialogPrescriptionQrReadRegisteredBinding;
import databinding.DialogPrescriptionRegisterBottomSheetBinding;
import databinding.DialogPrescriptionRegisterConfirmBinding;
import databinding.DialogPrescriptionSelectPharmacyBinding;
import databinding.DialogPrescriptionTransmitErrorBinding;
import databinding.DialogPrescriptionTransmitFinishConfirmBinding;
import databinding.DialogPrescriptionTransmitImageDeleteConfirmBinding;
import databinding.DialogPrescriptionTransmitReceiveTimeErrorBinding;
import databinding.DialogProfileEditCompleteBinding;
import databinding.DialogProgressBinding;
import databinding.DialogRecordsConfirmBinding;
import databinding.DialogSearchDistanceSelectBinding;
import databinding.DialogSelectDiseasesStatusBinding;
import databinding.DialogSleepAddUpdatePickerBinding;
import databinding.DialogSleepDeleteConfirmBinding;
import databinding.DialogSleepDetailBottomSheetBinding;
import databinding.DialogSleepFitbitCooperationConfirmBinding;
import databinding.DialogWithdrawalCompleteBinding;
import databinding.DialogWithdrawalConfirmCodeBinding;
import databinding.DialogWithdrawalConfirmCodeErrorBinding;
import databinding.DialogWithdrawalUnexpectedErrorBinding;
import databinding.EpoxyCooperationEmptyBinding;
import databinding.EpoxyDiseasesLevelBinding;
import databinding.EpoxyDiseasesLevelLastBinding;
import databinding.EpoxyDiseasesLevelLastHeaderBinding;
import databinding.EpoxyDiseasesLevelLastMessageBinding;
import databinding.EpoxySelectDiseasesStatusBinding;
import databinding.EpoxyUserInfoAccountHeaderBinding;
import databinding.EpoxyUserInfoDiseasesDetailBinding2;
import databinding.EpoxyUserInfoDiseasesDetailHeaderBinding;
import databinding.FragmentBannerBinding;
import databinding.FragmentChartBloodPressureBinding;
import databinding.FragmentChartMotionBinding;
import databinding.FragmentChartWeightBinding;
import databinding.FragmentHomeBinding;
import databinding.FragmentMallBinding;
import databinding.FragmentMeasuredDataListBinding;
import databinding.FragmentMeasuredSummaryListBinding2;
import databinding.FragmentMypageBinding;
import databinding.FragmentPeripheralsBinding;
import databinding.FragmentPointListBinding;
import databinding.FragmentPrescriptionTabListBinding;
import databinding.FragmentPrescriptionTransmitTabListBinding;
import databinding.FragmentSearchConditionsBinding;
import databinding.FragmentSearchResultListBinding;
import databinding.FragmentSearchResultMapBinding;
import databinding.FragmentShareBinding2;
import databinding.FragmentSleepListTabGraphBinding;
import databinding.FragmentSleepListTabListBinding;
import databinding.FragmentTakingMedicineTabListBinding;
import databinding.ItemBloodPressureCellBinding;
import databinding.ItemBloodPressureSummaryCellBinding;
import databinding.ItemMotionCellBinding;
import databinding.ItemWeightCellBinding;
import databinding.ListItemBloodPressureBinding;
import databinding.ListItemBloodPressureSummaryBinding;
import databinding.ListItemCooperatesHistoryBinding;
import databinding.ListItemCooperatesSettingsBinding;
import databinding.ListItemLoadingBinding;
import databinding.ListItemMedialInstitutionBinding;
import databinding.ListItemMotionBinding;
import databinding.ListItemPaymentHistoryBinding;
import databinding.ListItemPointTaskBinding;
import databinding.ListItemPointsBinding;
import databinding.ListItemWeightBinding;
import databinding.ProgressBarViewBinding;
import databinding.TableBloodPressureBinding;
import databinding.TableWeightBinding;
import databinding.ViewCooperationSettingFitbitItemBinding;
import databinding.ViewCooperationSettingItemBinding;
import databinding.ViewMedicalInstitutionInfoHolidayTextBinding;
import databinding.ViewMedicineTimingSelectBinding;
import databinding.ViewPrescriptionRegisterMedicineBinding;
import databinding.ViewPrescriptionRegisterMedicineTitleBinding;
import databinding.ViewSleepDetailBarGraphBackgroundBinding;
import databinding.ViewSleepListGraphVerticalDottedLineBinding;
import databinding.ViewTakingMedicineClothesRegisterListBinding;
import databinding.ViewTakingMedicineRegisterListBinding;
import databinding.ViewTakingMedicineTabListMedicineBinding;
import databinding.ViewTakingMedicineTabListNoteBinding;
import databinding.ViewUserInfoDiseasesMemoBinding;

/**
 * Holds no instance state, because every lookup reads static tables, so separate instances behave
 * the same. Three tables must always change together when a layout is added, removed or renamed:
 * the layout id keys in layoutIdToCode, the tag literals in the switch cases, and the tag keys in
 * InnerLayoutIdLookup.sKeys. If one of them drifts, getLayoutId can return an id whose case
 * rejects the same tag, or a layout can silently get a null binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout ids as passed to getDataBinder, and values are the codes 1 to 220 that select
   * a switch case. SparseIntArray.get returns 0 for a missing key, and 0 is never stored as a
   * code, so 0 means the id is not in this table. The 220 is only an initial capacity: put grows
   * the array if more entries are added, and putting an existing key replaces its code.
   */
  public static final SparseIntArray layoutIdToCode = new SparseIntArray(220);

  static {
    // Codes rise by one per entry, in the order of the layout ids, so a code also fixes its band.
    // Code 1 gives (1 - 1) / 50 = 0 and is handled in the first inline switch of getDataBinder.
    layoutIdToCode.put(2131492892, 1);
    layoutIdToCode.put(2131492893, 2);
    layoutIdToCode.put(2131492894, 3);
    // The ids step from 2131492894 to 2131492897 here. The two ids in between get 0 from
    // layoutIdToCode.get, so getDataBinder returns null for them without reading any tag.
    layoutIdToCode.put(2131492897, 4);
    layoutIdToCode.put(2131492898, 5);
    layoutIdToCode.put(2131492901, 6);
    layoutIdToCode.put(2131492902, 7);
    layoutIdToCode.put(2131492903, 8);
    layoutIdToCode.put(2131492904, 9);
    // Codes stay consecutive even where the ids skip values, as here from 2131492904 to
    // 2131492907. Consecutive codes are what make each band exactly fifty codes wide, which the
    // division in getDataBinder relies on.
    layoutIdToCode.put(2131492907, 10);
    layoutIdToCode.put(2131492908, 11);
    layoutIdToCode.put(2131492909, 12);
    layoutIdToCode.put(2131492910, 13);
    layoutIdToCode.put(2131492911, 14);
    layoutIdToCode.put(2131492912, 15);
    layoutIdToCode.put(2131492913, 16);
    layoutIdToCode.put(2131492914, 17);
    layoutIdToCode.put(2131492916, 18);
    layoutIdToCode.put(2131492917, 19);
    layoutIdToCode.put(2131492918, 20);
    // Code 21 belongs to the tag "layout/activity_gt7510_0". Its case builds Gt7510Binding, so the
    // binding class name here does not follow the tag.
    layoutIdToCode.put(2131492921, 21);
    layoutIdToCode.put(2131492922, 22);
    layoutIdToCode.put(2131492923, 23);
    layoutIdToCode.put(2131492924, 24);
    layoutIdToCode.put(2131492925, 25);
    layoutIdToCode.put(2131492926, 26);
    layoutIdToCode.put(2131492928, 27);
    layoutIdToCode.put(2131492930, 28);
    layoutIdToCode.put(2131492931, 29);
    layoutIdToCode.put(2131492932, 30);
    layoutIdToCode.put(2131492933, 31);
    layoutIdToCode.put(2131492934, 32);
    layoutIdToCode.put(2131492935, 33);
    layoutIdToCode.put(2131492936, 34);
    layoutIdToCode.put(2131492937, 35);
    layoutIdToCode.put(2131492938, 36);
    layoutIdToCode.put(2131492939, 37);
    layoutIdToCode.put(2131492940, 38);
    layoutIdToCode.put(2131492941, 39);
    layoutIdToCode.put(2131492942, 40);
    layoutIdToCode.put(2131492943, 41);
    layoutIdToCode.put(2131492944, 42);
    layoutIdToCode.put(2131492947, 43);
    layoutIdToCode.put(2131492950, 44);
    layoutIdToCode.put(2131492951, 45);
    layoutIdToCode.put(2131492953, 46);
    layoutIdToCode.put(2131492954, 47);
    layoutIdToCode.put(2131492955, 48);
    layoutIdToCode.put(2131492956, 49);
    // Code 50 is the last code of band 0, since (50 - 1) / 50 = 0. The entry after it starts band
    // 1.
    layoutIdToCode.put(2131492957, 50);
    // Code 51 opens band 1, since (51 - 1) / 50 = 1. It is the first case of the second inline
    // switch in getDataBinder.
    layoutIdToCode.put(2131492958, 51);
    layoutIdToCode.put(2131492959, 52);
    layoutIdToCode.put(2131492960, 53);
    layoutIdToCode.put(2131492961, 54);
    layoutIdToCode.put(2131492962, 55);
    layoutIdToCode.put(2131492963, 56);
    layoutIdToCode.put(2131492964, 57);
    layoutIdToCode.put(2131492965, 58);
    layoutIdToCode.put(2131492966, 59);
    layoutIdToCode.put(2131492969, 60);
    layoutIdToCode.put(2131492970, 61);
    layoutIdToCode.put(2131492971, 62);
    layoutIdToCode.put(2131492972, 63);
    layoutIdToCode.put(2131492974, 64);
    layoutIdToCode.put(2131492975, 65);
    layoutIdToCode.put(2131492976, 66);
    layoutIdToCode.put(2131492977, 67);
    layoutIdToCode.put(2131492978, 68);
    layoutIdToCode.put(2131492979, 69);
    layoutIdToCode.put(2131492983, 70);
    layoutIdToCode.put(2131492986, 71);
    layoutIdToCode.put(2131492987, 72);
    layoutIdToCode.put(2131492988, 73);
    layoutIdToCode.put(2131492989, 74);
    layoutIdToCode.put(2131492990, 75);
    layoutIdToCode.put(2131492991, 76);
    layoutIdToCode.put(2131492992, 77);
    layoutIdToCode.put(2131492993, 78);
    layoutIdToCode.put(2131492994, 79);
    layoutIdToCode.put(2131492995, 80);
    layoutIdToCode.put(2131492996, 81);
    layoutIdToCode.put(2131492997, 82);
    layoutIdToCode.put(2131492998, 83);
    layoutIdToCode.put(2131492999, 84);
    layoutIdToCode.put(2131493000, 85);
    layoutIdToCode.put(2131493001, 86);
    layoutIdToCode.put(2131493002, 87);
    layoutIdToCode.put(2131493003, 88);
    layoutIdToCode.put(2131493004, 89);
    layoutIdToCode.put(2131493005, 90);
    layoutIdToCode.put(2131493006, 91);
    layoutIdToCode.put(2131493007, 92);
    layoutIdToCode.put(2131493008, 93);
    layoutIdToCode.put(2131493009, 94);
    layoutIdToCode.put(2131493010, 95);
    layoutIdToCode.put(2131493011, 96);
    layoutIdToCode.put(2131493012, 97);
    layoutIdToCode.put(2131493013, 98);
    layoutIdToCode.put(2131493014, 99);
    // Code 100 closes band 1, because (100 - 1) / 50 = 1.
    layoutIdToCode.put(2131493015, 100);
    // Code 101 is the first code handed to a separate method: (101 - 1) / 50 = 2 sends it to
    // inflateGroup2.
    layoutIdToCode.put(2131493016, 101);
    layoutIdToCode.put(2131493017, 102);
    layoutIdToCode.put(2131493018, 103);
    layoutIdToCode.put(2131493019, 104);
    layoutIdToCode.put(2131493020, 105);
    layoutIdToCode.put(2131493021, 106);
    layoutIdToCode.put(2131493022, 107);
    // The ids jump from 2131493022 to 2131493028, leaving five ids out of the table. A view built
    // from any of those five is not bound by this mapper, and getDataBinder returns null for it.
    layoutIdToCode.put(2131493028, 108);
    // Code 109 follows a jump of eighteen ids, yet it is still exactly one more than code 108.
    // Gaps in the ids never show up in the codes.
    layoutIdToCode.put(2131493046, 109);
    layoutIdToCode.put(2131493048, 110);
    layoutIdToCode.put(2131493049, 111);
    layoutIdToCode.put(2131493050, 112);
    layoutIdToCode.put(2131493051, 113);
    layoutIdToCode.put(2131493052, 114);
    layoutIdToCode.put(2131493053, 115);
    layoutIdToCode.put(2131493054, 116);
    layoutIdToCode.put(2131493055, 117);
    layoutIdToCode.put(2131493056, 118);
    layoutIdToCode.put(2131493057, 119);
    layoutIdToCode.put(2131493059, 120);
    layoutIdToCode.put(2131493060, 121);
    layoutIdToCode.put(2131493061, 122);
    layoutIdToCode.put(2131493062, 123);
    layoutIdToCode.put(2131493063, 124);
    layoutIdToCode.put(2131493064, 125);
    layoutIdToCode.put(2131493065, 126);
    layoutIdToCode.put(2131493066, 127);
    layoutIdToCode.put(2131493067, 128);
    layoutIdToCode.put(2131493068, 129);
    layoutIdToCode.put(2131493069, 130);
    layoutIdToCode.put(2131493070, 131);
    layoutIdToCode.put(2131493071, 132);
    layoutIdToCode.put(2131493072, 133);
    layoutIdToCode.put(2131493073, 134);
    layoutIdToCode.put(2131493074, 135);
    layoutIdToCode.put(2131493075, 136);
    layoutIdToCode.put(2131493076, 137);
    layoutIdToCode.put(2131493077, 138);
    layoutIdToCode.put(2131493078, 139);
    layoutIdToCode.put(2131493079, 140);
    layoutIdToCode.put(2131493080, 141);
    layoutIdToCode.put(2131493081, 142);
    layoutIdToCode.put(2131493082, 143);
    layoutIdToCode.put(2131493083, 144);
    layoutIdToCode.put(2131493084, 145);
    layoutIdToCode.put(2131493085, 146);
    layoutIdToCode.put(2131493086, 147);
    layoutIdToCode.put(2131493087, 148);
    layoutIdToCode.put(2131493088, 149);
    // Code 150 ends the range of inflateGroup2, since (150 - 1) / 50 = 2.
    layoutIdToCode.put(2131493093, 150);
    // Code 151 begins the range of inflateGroup3, since (151 - 1) / 50 = 3.
    layoutIdToCode.put(2131493094, 151);
    layoutIdToCode.put(2131493095, 152);
    layoutIdToCode.put(2131493097, 153);
    layoutIdToCode.put(2131493098, 154);
    layoutIdToCode.put(2131493099, 155);
    layoutIdToCode.put(2131493100, 156);
    layoutIdToCode.put(2131493101, 157);
    layoutIdToCode.put(2131493102, 158);
    layoutIdToCode.put(2131493103, 159);
    layoutIdToCode.put(2131493104, 160);
    layoutIdToCode.put(2131493105, 161);
    layoutIdToCode.put(2131493106, 162);
    layoutIdToCode.put(2131493107, 163);
    layoutIdToCode.put(2131493108, 164);
    layoutIdToCode.put(2131493109, 165);
    layoutIdToCode.put(2131493110, 166);
    layoutIdToCode.put(2131493111, 167);
    layoutIdToCode.put(2131493112, 168);
    layoutIdToCode.put(2131493113, 169);
    layoutIdToCode.put(2131493115, 170);
    layoutIdToCode.put(2131493117, 171);
    layoutIdToCode.put(2131493118, 172);
    layoutIdToCode.put(2131493119, 173);
    layoutIdToCode.put(2131493120, 174);
    layoutIdToCode.put(2131493121, 175);
    layoutIdToCode.put(2131493122, 176);
    layoutIdToCode.put(2131493123, 177);
    layoutIdToCode.put(2131493124, 178);
    layoutIdToCode.put(2131493125, 179);
    layoutIdToCode.put(2131493126, 180);
    layoutIdToCode.put(2131493127, 181);
    layoutIdToCode.put(2131493128, 182);
    layoutIdToCode.put(2131493129, 183);
    layoutIdToCode.put(2131493130, 184);
    layoutIdToCode.put(2131493131, 185);
    layoutIdToCode.put(2131493132, 186);
    layoutIdToCode.put(2131493133, 187);
    layoutIdToCode.put(2131493134, 188);
    layoutIdToCode.put(2131493135, 189);
    layoutIdToCode.put(2131493144, 190);
    layoutIdToCode.put(2131493145, 191);
    layoutIdToCode.put(2131493151, 192);
    layoutIdToCode.put(2131493159, 193);
    layoutIdToCode.put(2131493162, 194);
    layoutIdToCode.put(2131493163, 195);
    layoutIdToCode.put(2131493166, 196);
    layoutIdToCode.put(2131493167, 197);
    layoutIdToCode.put(2131493168, 198);
    layoutIdToCode.put(2131493169, 199);
    // Code 200 is the last code of inflateGroup3, since (200 - 1) / 50 = 3.
    layoutIdToCode.put(2131493170, 200);
    // Code 201 is the first code of inflateGroup4, since (201 - 1) / 50 = 4.
    layoutIdToCode.put(2131493173, 201);
    layoutIdToCode.put(2131493175, 202);
    layoutIdToCode.put(2131493176, 203);
    layoutIdToCode.put(2131493179, 204);
    // Code 205 follows the widest step in the table, from 2131493179 to 2131493254. The 74 ids in
    // between all map to 0 and are therefore unknown here.
    layoutIdToCode.put(2131493254, 205);
    layoutIdToCode.put(2131493262, 206);
    layoutIdToCode.put(2131493263, 207);
    layoutIdToCode.put(2131493281, 208);
    layoutIdToCode.put(2131493282, 209);
    layoutIdToCode.put(2131493284, 210);
    layoutIdToCode.put(2131493285, 211);
    layoutIdToCode.put(2131493286, 212);
    layoutIdToCode.put(2131493287, 213);
    layoutIdToCode.put(2131493288, 214);
    layoutIdToCode.put(2131493289, 215);
    layoutIdToCode.put(2131493290, 216);
    layoutIdToCode.put(2131493291, 217);
    layoutIdToCode.put(2131493292, 218);
    layoutIdToCode.put(2131493293, 219);
    // Code 220 is the highest. A code added after it still lands in inflateGroup4 up to code 250,
    // because (250 - 1) / 50 = 4, but that method needs a matching case. Code 251 gives band 5,
    // and no case of the outer switch in getDataBinder handles band 5, so such a layout would get
    // null.
    layoutIdToCode.put(2131493294, 220);
  }

  /**
   * Builds a new list on every call, so a caller can keep or change the result without affecting
   * later calls. The list names the two mappers this one depends on: the baseAdapters mapper from
   * androidx data binding and the Epoxy data binding mapper, in that order.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two adds below, so the backing array is never resized.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // Uses the fully qualified name because this class has the same simple name,
    // DataBinderMapperImpl. An import of that name would clash with the enclosing class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The Epoxy mapper goes in second, so in the returned list it comes after the androidx one. It
    // is qualified for the same name clash as the line above.
    result.add(new com.airbnb.epoxy.databinding.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns the binding for a single root view, or null when layoutId is not in layoutIdToCode.
   * The component is passed unchanged into the binding constructor. For a known id the view must
   * carry a tag equal to that layout's single tag string; a missing tag throws RuntimeException,
   * and any other tag throws IllegalArgumentException.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A missing key yields 0. The local holds the code from 1 to 220, not a resource id, and the
    // code is all the switches below look at.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    // An unknown layout id skips the tag read and falls through to the final return null. So a
    // view without a tag only causes an exception for layouts in this table.
    if(localizedLayoutId > 0) {
      // The tag is read once and passed down, so each inline case and each inflateGroup method
      // compares the same value, even if the view's tag changes later.
      final Object tag = view.getTag();
      // The null check runs before any case, so the inflateGroup methods never get a null tag from
      // here. The exception is a plain RuntimeException, not the IllegalArgumentException used for
      // a wrong tag. Code that catches only IllegalArgumentException will not catch this one.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layout codes are dispatched in groups of 50.
      int index = (localizedLayoutId - 1) / 50;
      // Worked trace: activity_home has layout id 2131492924, which maps to code 24. (24 - 1) / 50
      // = 0, so case 0 below runs, the inner case 24 compares the tag with
      // "layout/activity_home_0", and a match returns an ActivityHomeBinding. Subtracting one
      // keeps code 50 in band 0 and puts code 51 in band 1.
      switch(index) {
        // Band 0 is codes 1 to 50. The inner switch tests the full code, not an offset within the
        // band.
        case 0: {
          // This inner switch has a case for each code from 1 to 50, so any code from
          // layoutIdToCode in that range either returns or throws before the break below.
          switch(localizedLayoutId) {
            // Each case returns on a match and throws otherwise, so no case ever falls through
            // into the next one.
            case  1: {
              // The literal is on the left of equals, so a tag that is not a String, or that
              // belongs to another layout, just compares false and leads to the throw. The tag
              // spells "acount" while the binding class spells "Account"; only the tag's exact
              // characters are tested.
              if ("layout/activity_acount_settings_0".equals(tag)) {
                return new ActivityAccountSettingsBinding(component, view);
              }
              // The message gives the layout name without the "layout/" prefix and "_0" suffix,
              // then appends the tag actually found. That shows at once which layout a wrongly
              // tagged view came from.
              throw new IllegalArgumentException("The tag for activity_acount_settings is invalid. Received: " + tag);
            }
            case  2: {
              if ("layout/activity_agreement_webview_0".equals(tag)) {
                return new ActivityAgreementWebviewBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_agreement_webview is invalid. Received: " + tag);
            }
            // Trace: id 2131492894 gives code 3 and band (3 - 1) / 50 = 0. The tag must be exactly
            // "layout/activity_album_select_0".
            case  3: {
              if ("layout/activity_album_select_0".equals(tag)) {
                return new ActivityAlbumSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_album_select is invalid. Received: " + tag);
            }
            // The binding class here ends in Binding2. The match is still on the tag, so the class
            // name need not follow the layout name.
            case  4: {
              if ("layout/activity_blood_pressure_register_0".equals(tag)) {
                return new ActivityBloodPressureRegisterBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_blood_pressure_register is invalid. Received: " + tag);
            }
            case  5: {
              if ("layout/activity_bluetooth_pair_receive_0".equals(tag)) {
                return new ActivityBluetoothPairReceiveBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_bluetooth_pair_receive is invalid. Received: " + tag);
            }
            case  6: {
              if ("layout/activity_connect_device_web_0".equals(tag)) {
                return new ActivityConnectDeviceWebBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_connect_device_web is invalid. Received: " + tag);
            }
            // Another Binding2 class. The tag "layout/activity_cooperates_history_0" and the key
            // of the same text in InnerLayoutIdLookup are what tie the class to its layout.
            case  7: {
              if ("layout/activity_cooperates_history_0".equals(tag)) {
                return new ActivityCooperatesHistoryBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_cooperates_history is invalid. Received: " + tag);
            }
            case  8: {
              if ("layout/activity_cooperates_settings_0".equals(tag)) {
                return new ActivityCooperatesSettingsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_cooperates_settings is invalid. Received: " + tag);
            }
            case  9: {
              if ("layout/activity_cooperation_setting_0".equals(tag)) {
                return new ActivityCooperationSettingBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_cooperation_setting is invalid. Received: " + tag);
            }
            case  10: {
              if ("layout/activity_disclosure_register_0".equals(tag)) {
                return new ActivityDisclosureRegisterBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_disclosure_register is invalid. Received: " + tag);
            }
            case  11: {
              if ("layout/activity_diseases_level_0".equals(tag)) {
                return new ActivityDiseasesLevelBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_diseases_level is invalid. Received: " + tag);
            }
            case  12: {
              if ("layout/activity_diseases_name_0".equals(tag)) {
                return new ActivityDiseasesNameBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_diseases_name is invalid. Received: " + tag);
            }
            case  13: {
              if ("layout/activity_diseases_register_0".equals(tag)) {
                return new ActivityDiseasesRegisterBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_diseases_register is invalid. Received: " + tag);
            }
            case  14: {
              if ("layout/activity_diseases_register_start_0".equals(tag)) {
                return new ActivityDiseasesRegisterStartBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_diseases_register_start is invalid. Received: " + tag);
            }
            // Trace: id 2131492912 gives code 15 and band (15 - 1) / 50 = 0. A view of another
            // layout passed with this id has a different tag and throws here rather than returning
            // null.
            case  15: {
              if ("layout/activity_diseases_search_0".equals(tag)) {
                return new ActivityDiseasesSearchBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_diseases_search is invalid. Received: " + tag);
            }
            case  16: {
              if ("layout/activity_docomo_login_0".equals(tag)) {
                return new ActivityDocomoLoginBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_docomo_login is invalid. Received: " + tag);
            }
            case  17: {
              if ("layout/activity_edit_primary_clinic_0".equals(tag)) {
                return new ActivityEditPrimaryClinicBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_edit_primary_clinic is invalid. Received: " + tag);
            }
            case  18: {
              if ("layout/activity_food_add_update_0".equals(tag)) {
                return new ActivityFoodAddUpdateBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_food_add_update is invalid. Received: " + tag);
            }
            case  19: {
              if ("layout/activity_food_comment_0".equals(tag)) {
                return new ActivityFoodCommentBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_food_comment is invalid. Received: " + tag);
            }
            case  20: {
              if ("layout/activity_food_list_0".equals(tag)) {
                return new ActivityFoodListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_food_list is invalid. Received: " + tag);
            }
            // The tag is "layout/activity_gt7510_0" and the class is Gt7510Binding, which breaks
            // the Activity...Binding pattern of the cases around it. Only the tag decides the
            // match.
            case  21: {
              if ("layout/activity_gt7510_0".equals(tag)) {
                return new Gt7510Binding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_gt7510 is invalid. Received: " + tag);
            }
            case  22: {
              if ("layout/activity_help_0".equals(tag)) {
                return new ActivityHelpBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_help is invalid. Received: " + tag);
            }
            case  23: {
              if ("layout/activity_help_webview_0".equals(tag)) {
                return new ActivityHelpWebviewBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_help_webview is invalid. Received: " + tag);
            }
            case  24: {
              if ("layout/activity_home_0".equals(tag)) {
                return new ActivityHomeBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
            }
            case  25: {
              if ("layout/activity_input_motion_0".equals(tag)) {
                return new ActivityInputMotionBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_input_motion is invalid. Received: " + tag);
            }
            case  26: {
              if ("layout/activity_input_payment_amount_0".equals(tag)) {
                return new ActivityInputPaymentAmountBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_input_payment_amount is invalid. Received: " + tag);
            }
            case  27: {
              if ("layout/activity_list_and_chart_0".equals(tag)) {
                return new ActivityListAndChartBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_list_and_chart is invalid. Received: " + tag);
            }
            // Codes 28 and 29 both build Binding2 classes. Renaming a layout means changing this
            // tag, its key in InnerLayoutIdLookup and its layout id key in layoutIdToCode
            // together.
            case  28: {
              if ("layout/activity_login_select_0".equals(tag)) {
                return new ActivityLoginSelectBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_login_select is invalid. Received: " + tag);
            }
            case  29: {
              if ("layout/activity_login_top_0".equals(tag)) {
                return new ActivityLoginTopBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_login_top is invalid. Received: " + tag);
            }
            // Trace: id 2131492932 gives code 30 and band (30 - 1) / 50 = 0.
            case  30: {
              if ("layout/activity_medical_institution_info_0".equals(tag)) {
                return new ActivityMedicalInstitutionInfoBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medical_institution_info is invalid. Received: " + tag);
            }
            case  31: {
              if ("layout/activity_medical_institution_qr_read_0".equals(tag)) {
                return new ActivityMedicalInstitutionQrReadBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medical_institution_qr_read is invalid. Received: " + tag);
            }
            case  32: {
              if ("layout/activity_medicine_capacity_unit_select_0".equals(tag)) {
                return new ActivityMedicineCapacityUnitSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medicine_capacity_unit_select is invalid. Received: " + tag);
            }
            case  33: {
              if ("layout/activity_medicine_dispensing_amount_select_0".equals(tag)) {
                return new ActivityMedicineDispensingAmountSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medicine_dispensing_amount_select is invalid. Received: " + tag);
            }
            case  34: {
              if ("layout/activity_medicine_finish_0".equals(tag)) {
                return new ActivityMedicineFinishBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medicine_finish is invalid. Received: " + tag);
            }
            case  35: {
              if ("layout/activity_medicine_register_0".equals(tag)) {
                return new ActivityMedicineRegisterBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medicine_register is invalid. Received: " + tag);
            }
            case  36: {
              if ("layout/activity_medicine_search_0".equals(tag)) {
                return new ActivityMedicineSearchBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medicine_search is invalid. Received: " + tag);
            }
            case  37: {
              if ("layout/activity_medicine_timing_add_0".equals(tag)) {
                return new ActivityMedicineTimingAddBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medicine_timing_add is invalid. Received: " + tag);
            }
            case  38: {
              if ("layout/activity_medicine_top_0".equals(tag)) {
                return new ActivityMedicineTopBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_medicine_top is invalid. Received: " + tag);
            }
            case  39: {
              if ("layout/activity_mypage_terms_of_service_0".equals(tag)) {
                return new ActivityMypageTermsOfServiceBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_mypage_terms_of_service is invalid. Received: " + tag);
            }
            // Trace: id 2131492942 gives code 40 and band (40 - 1) / 50 = 0. The tag keeps the
            // spelling "regist", and matching is on exact characters.
            case  40: {
              if ("layout/activity_new_account_regist_0".equals(tag)) {
                return new ActivityNewAccountRegistBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_new_account_regist is invalid. Received: " + tag);
            }
            case  41: {
              if ("layout/activity_new_register_0".equals(tag)) {
                return new ActivityNewRegisterBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_new_register is invalid. Received: " + tag);
            }
            case  42: {
              if ("layout/activity_new_user_info_register_0".equals(tag)) {
                return new ActivityNewUserInfoRegisterBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_new_user_info_register is invalid. Received: " + tag);
            }
            case  43: {
              if ("layout/activity_notification_settings_0".equals(tag)) {
                return new ActivityNotificationSettingsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_notification_settings is invalid. Received: " + tag);
            }
            // Code 44 maps from id 2131492950. The two ids just below it are not in the table, so
            // the code is still 44 even though the id is three more than code 43's.
            case  44: {
              if ("layout/activity_pass_code_input_0".equals(tag)) {
                return new ActivityPassCodeInputBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_pass_code_input is invalid. Received: " + tag);
            }
            case  45: {
              if ("layout/activity_payment_history_0".equals(tag)) {
                return new ActivityPaymentHistoryBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_payment_history is invalid. Received: " + tag);
            }
            // Trace: id 2131492953 gives code 46 and band (46 - 1) / 50 = 0.
            case  46: {
              if ("layout/activity_photo_select_0".equals(tag)) {
                return new ActivityPhotoSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_photo_select is invalid. Received: " + tag);
            }
            case  47: {
              if ("layout/activity_picture_viewer_0".equals(tag)) {
                return new ActivityPictureViewerBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_picture_viewer is invalid. Received: " + tag);
            }
            case  48: {
              if ("layout/activity_point_ref_0".equals(tag)) {
                return new ActivityPointRefBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_point_ref is invalid. Received: " + tag);
            }
            case  49: {
              if ("layout/activity_point_task_0".equals(tag)) {
                return new ActivityPointTaskBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_point_task is invalid. Received: " + tag);
            }
            // Code 50 is the last case of band 0. A code of 51 or more never reaches this switch,
            // because its band index is already 1.
            case  50: {
              if ("layout/activity_prescription_picture_viewer_0".equals(tag)) {
                return new ActivityPrescriptionPictureViewerBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_prescription_picture_viewer is invalid. Received: " + tag);
            }
          }
          // Reached only for a band-0 code that has no case. Codes 1 to 50 all have one, so with
          // ids from layoutIdToCode control never gets here; if it did, the method would return
          // null.
          break;
        }
        // Band 1 is codes 51 to 100, again switched on the full code.
        case 1: {
          switch(localizedLayoutId) {
            // Trace: activity_prescription_qr_read has id 2131492958, which gives code 51. (51 -
            // 1) / 50 = 1, so it lands here as the first case of band 1.
            case  51: {
              if ("layout/activity_prescription_qr_read_0".equals(tag)) {
                return new ActivityPrescriptionQrReadBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_prescription_qr_read is invalid. Received: " + tag);
            }
            case  52: {
              if ("layout/activity_prescription_qr_result_0".equals(tag)) {
                return new ActivityPrescriptionQrResultBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_prescription_qr_result is invalid. Received: " + tag);
            }
            case  53: {
              if ("layout/activity_prescription_register_top_0".equals(tag)) {
                return new ActivityPrescriptionRegisterTopBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_prescription_register_top is invalid. Received: " + tag);
            }
            case  54: {
              if ("layout/activity_prescription_transmit_0".equals(tag)) {
                return new ActivityPrescriptionTransmitBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_prescription_transmit is invalid. Received: " + tag);
            }
            case  55: {
              if ("layout/activity_prescription_transmit_log_0".equals(tag)) {
                return new ActivityPrescriptionTransmitLogBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_prescription_transmit_log is invalid. Received: " + tag);
            }
            // Trace: id 2131492963 gives code 56 and band (56 - 1) / 50 = 1.
            case  56: {
              if ("layout/activity_profile_edit_0".equals(tag)) {
                return new ActivityProfileEditBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_profile_edit is invalid. Received: " + tag);
            }
            case  57: {
              if ("layout/activity_register_primary_clinic_0".equals(tag)) {
                return new ActivityRegisterPrimaryClinicBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_register_primary_clinic is invalid. Received: " + tag);
            }
            case  58: {
              if ("layout/activity_search_conditions_0".equals(tag)) {
                return new ActivitySearchConditionsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_search_conditions is invalid. Received: " + tag);
            }
            // Binding2 class again. The tag string is what links this case to
            // activity_search_result.
            case  59: {
              if ("layout/activity_search_result_0".equals(tag)) {
                return new ActivitySearchResultBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_search_result is invalid. Received: " + tag);
            }
            case  60: {
              if ("layout/activity_select_subjects_0".equals(tag)) {
                return new ActivitySelectSubjectsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_select_subjects is invalid. Received: " + tag);
            }
            case  61: {
              if ("layout/activity_sleep_add_update_0".equals(tag)) {
                return new ActivitySleepAddUpdateBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_sleep_add_update is invalid. Received: " + tag);
            }
            case  62: {
              if ("layout/activity_sleep_detail_0".equals(tag)) {
                return new ActivitySleepDetailBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_sleep_detail is invalid. Received: " + tag);
            }
            // Trace: id 2131492972 gives code 63 and band (63 - 1) / 50 = 1.
            case  63: {
              if ("layout/activity_sleep_list_0".equals(tag)) {
                return new ActivitySleepListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_sleep_list is invalid. Received: " + tag);
            }
            case  64: {
              if ("layout/activity_taking_medicine_clothes_register_0".equals(tag)) {
                return new ActivityTakingMedicineClothesRegisterBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_taking_medicine_clothes_register is invalid. Received: " + tag);
            }
            case  65: {
              if ("layout/activity_taking_medicine_day_interval_select_0".equals(tag)) {
                return new ActivityTakingMedicineDayIntervalSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_taking_medicine_day_interval_select is invalid. Received: " + tag);
            }
            case  66: {
              if ("layout/activity_taking_medicine_interval_select_0".equals(tag)) {
                return new ActivityTakingMedicineIntervalSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_taking_medicine_interval_select is invalid. Received: " + tag);
            }
            case  67: {
              if ("layout/activity_taking_medicine_register_0".equals(tag)) {
                return new ActivityTakingMedicineRegisterBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_taking_medicine_register is invalid. Received: " + tag);
            }
            case  68: {
              if ("layout/activity_taking_medicine_week_interval_select_0".equals(tag)) {
                return new ActivityTakingMedicineWeekIntervalSelectBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_taking_medicine_week_interval_select is invalid. Received: " + tag);
            }
            case  69: {
              if ("layout/activity_terms_of_service_0".equals(tag)) {
                return new ActivityTermsOfServiceBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_terms_of_service is invalid. Received: " + tag);
            }
            // The class is ActivityUserInfoBinding2, and the tag "layout/activity_user_info_0" is
            // checked exactly.
            case  70: {
              if ("layout/activity_user_info_0".equals(tag)) {
                return new ActivityUserInfoBinding2(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_user_info is invalid. Received: " + tag);
            }
            case  71: {
              if ("layout/activity_web_view_0".equals(tag)) {
                return new ActivityWebViewBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
            }
            case  72: {
              if ("layout/activity_withdrawal_0".equals(tag)) {
                return new ActivityWithdrawalBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activity_withdrawal is invalid. Received: " + tag);
            }
            // Code 73 starts the adapter_ layouts. Codes follow the alphabetical order of the
            // layout names, so activity_ (1 to 72), adapter_ (73 to 107), cmn_ (108), dialog_ (109
            // to 160), epoxy_ (161 to 169), fragment_ (170 to 189), item_ (190 to 193), list_item_
            // (194 to 204) and the remaining prefixes each hold a run of consecutive codes.
            case  73: {
              if ("layout/adapter_album_select_0".equals(tag)) {
                return new AdapterAlbumSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_album_select is invalid. Received: " + tag);
            }
            case  74: {
              if ("layout/adapter_cmn_medicine_tab_list_section_0".equals(tag)) {
                return new AdapterCmnMedicineTabListSectionBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_cmn_medicine_tab_list_section is invalid. Received: " + tag);
            }
            case  75: {
              if ("layout/adapter_cmn_progress_0".equals(tag)) {
                return new AdapterCmnProgressBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_cmn_progress is invalid. Received: " + tag);
            }
            case  76: {
              if ("layout/adapter_cooperation_setting_item_0".equals(tag)) {
                return new AdapterCooperationSettingItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_cooperation_setting_item is invalid. Received: " + tag);
            }
            case  77: {
              if ("layout/adapter_diseases_search_item_0".equals(tag)) {
                return new AdapterDiseasesSearchItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_diseases_search_item is invalid. Received: " + tag);
            }
            // Trace: id 2131492993 gives code 78 and band (78 - 1) / 50 = 1.
            case  78: {
              if ("layout/adapter_food_add_update_0".equals(tag)) {
                return new AdapterFoodAddUpdateBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_food_add_update is invalid. Received: " + tag);
            }
            case  79: {
              if ("layout/adapter_food_list_empty_image_0".equals(tag)) {
                return new AdapterFoodListEmptyImageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_food_list_empty_image is invalid. Received: " + tag);
            }
            case  80: {
              if ("layout/adapter_food_list_image_0".equals(tag)) {
                return new AdapterFoodListImageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_food_list_image is invalid. Received: " + tag);
            }
            case  81: {
              if ("layout/adapter_food_list_section_0".equals(tag)) {
                return new AdapterFoodListSectionBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_food_list_section is invalid. Received: " + tag);
            }
            case  82: {
              if ("layout/adapter_map_pager_0".equals(tag)) {
                return new AdapterMapPagerBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_map_pager is invalid. Received: " + tag);
            }
            case  83: {
              if ("layout/adapter_medical_subjects_0".equals(tag)) {
                return new AdapterMedicalSubjectsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_medical_subjects is invalid. Received: " + tag);
            }
            case  84: {
              if ("layout/adapter_medical_subjects_sub_0".equals(tag)) {
                return new AdapterMedicalSubjectsSubBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_medical_subjects_sub is invalid. Received: " + tag);
            }
            case  85: {
              if ("layout/adapter_medicine_capacity_unit_item_0".equals(tag)) {
                return new AdapterMedicineCapacityUnitItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_medicine_capacity_unit_item is invalid. Received: " + tag);
            }
            case  86: {
              if ("layout/adapter_medicine_capacity_unit_other_0".equals(tag)) {
                return new AdapterMedicineCapacityUnitOtherBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_medicine_capacity_unit_other is invalid. Received: " + tag);
            }
            case  87: {
              if ("layout/adapter_medicine_dispensing_amount_item_0".equals(tag)) {
                return new AdapterMedicineDispensingAmountItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_medicine_dispensing_amount_item is invalid. Received: " + tag);
            }
            // Trace: id 2131493003 gives code 88 and band (88 - 1) / 50 = 1.
            case  88: {
              if ("layout/adapter_medicine_search_item_0".equals(tag)) {
                return new AdapterMedicineSearchItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_medicine_search_item is invalid. Received: " + tag);
            }
            case  89: {
              if ("layout/adapter_photo_select_0".equals(tag)) {
                return new AdapterPhotoSelectBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_photo_select is invalid. Received: " + tag);
            }
            case  90: {
              if ("layout/adapter_prescription_medicine_tab_list_0".equals(tag)) {
                return new AdapterPrescriptionMedicineTabListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_prescription_medicine_tab_list is invalid. Received: " + tag);
            }
            case  91: {
              if ("layout/adapter_prescription_select_pharmacy_item_0".equals(tag)) {
                return new AdapterPrescriptionSelectPharmacyItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_prescription_select_pharmacy_item is invalid. Received: " + tag);
            }
            case  92: {
              if ("layout/adapter_prescription_transmit_image_item_0".equals(tag)) {
                return new AdapterPrescriptionTransmitImageItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_prescription_transmit_image_item is invalid. Received: " + tag);
            }
            case  93: {
              if ("layout/adapter_prescription_transmit_log_image_item_0".equals(tag)) {
                return new AdapterPrescriptionTransmitLogImageItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_prescription_transmit_log_image_item is invalid. Received: " + tag);
            }
            case  94: {
              if ("layout/adapter_prescription_transmit_tab_list_0".equals(tag)) {
                return new AdapterPrescriptionTransmitTabListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_prescription_transmit_tab_list is invalid. Received: " + tag);
            }
            case  95: {
              if ("layout/adapter_prescription_transmit_tab_list_section_0".equals(tag)) {
                return new AdapterPrescriptionTransmitTabListSectionBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_prescription_transmit_tab_list_section is invalid. Received: " + tag);
            }
            // Trace: id 2131493011 gives code 96 and band (96 - 1) / 50 = 1.
            case  96: {
              if ("layout/adapter_qr_result_footer_0".equals(tag)) {
                return new AdapterQrResultFooterBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_qr_result_footer is invalid. Received: " + tag);
            }
            case  97: {
              if ("layout/adapter_qr_result_medicine_0".equals(tag)) {
                return new AdapterQrResultMedicineBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_qr_result_medicine is invalid. Received: " + tag);
            }
            case  98: {
              if ("layout/adapter_qr_result_prescription_0".equals(tag)) {
                return new AdapterQrResultPrescriptionBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_qr_result_prescription is invalid. Received: " + tag);
            }
            case  99: {
              if ("layout/adapter_search_distance_item_0".equals(tag)) {
                return new AdapterSearchDistanceItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_search_distance_item is invalid. Received: " + tag);
            }
            // Code 100 is the last case of band 1, since (100 - 1) / 50 = 1.
            case  100: {
              if ("layout/adapter_sleep_list_graph_tab_graph_0".equals(tag)) {
                return new AdapterSleepListGraphTabGraphBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for adapter_sleep_list_graph_tab_graph is invalid. Received: " + tag);
            }
          }
          // As in band 0, reached only for a band-1 code with no case, which codes 51 to 100 never
          // are.
          break;
        }
        // Bands 2 to 4 are handled by separate static methods that get the code and the tag
        // already read and checked for null here, so they need not read the view again.
        case 2: {
          return inflateGroup2(component, view, localizedLayoutId, tag);
        }
        // Codes 151 to 200 go to inflateGroup3, whose result, whether a binding or null, is
        // returned as is.
        case 3: {
          return inflateGroup3(component, view, localizedLayoutId, tag);
        }
        // Codes 201 to 220 go to inflateGroup4. That band has room for fifty codes but holds
        // twenty.
        case 4: {
          return inflateGroup4(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Null for a layout id not in the table. It would also be returned for a band index outside 0
    // to 4, which codes 1 to 220 never produce.
    return null;
  }

  /**
   * Builds bindings for codes 101 to 150. It is public and static and does not check the tag for
   * null itself: given a null tag, every case compares false and throws IllegalArgumentException
   * ending in "Received: null". A code outside its range returns null, so a direct caller must
   * pass a code from layoutIdToCode, not a layout id.
   */
  public static ViewDataBinding inflateGroup2(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    // Switches on the full code, so codes 101 to 150 match directly with no offset taken off.
    switch(localizedLayoutId) {
      // Trace: id 2131493016 gives code 101, then (101 - 1) / 50 = 2, which sends it to
      // inflateGroup2 and this case.
      case  101: {
        if ("layout/adapter_sleep_list_tab_graph_0".equals(tag)) {
          return new AdapterSleepListTabGraphBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_sleep_list_tab_graph is invalid. Received: " + tag);
      }
      case  102: {
        if ("layout/adapter_sleep_list_tab_list_0".equals(tag)) {
          return new AdapterSleepListTabListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_sleep_list_tab_list is invalid. Received: " + tag);
      }
      case  103: {
        if ("layout/adapter_sleep_list_tab_section_0".equals(tag)) {
          return new AdapterSleepListTabSectionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_sleep_list_tab_section is invalid. Received: " + tag);
      }
      // Trace: id 2131493019 gives code 104 and band (104 - 1) / 50 = 2.
      case  104: {
        if ("layout/adapter_taking_medicine_day_interval_item_0".equals(tag)) {
          return new AdapterTakingMedicineDayIntervalItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_taking_medicine_day_interval_item is invalid. Received: " + tag);
      }
      case  105: {
        if ("layout/adapter_taking_medicine_tab_list_0".equals(tag)) {
          return new AdapterTakingMedicineTabListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_taking_medicine_tab_list is invalid. Received: " + tag);
      }
      case  106: {
        if ("layout/adapter_taking_medicine_tab_list_empty_0".equals(tag)) {
          return new AdapterTakingMedicineTabListEmptyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_taking_medicine_tab_list_empty is invalid. Received: " + tag);
      }
      case  107: {
        if ("layout/adapter_taking_medicine_week_interval_item_0".equals(tag)) {
          return new AdapterTakingMedicineWeekIntervalItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for adapter_taking_medicine_week_interval_item is invalid. Received: " + tag);
      }
      // cmn_toolbar is the only cmn_ layout in the table. Its code 108 follows a jump in ids, but
      // it is still exactly one more than code 107.
      case  108: {
        if ("layout/cmn_toolbar_0".equals(tag)) {
          return new CmnToolbarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for cmn_toolbar is invalid. Received: " + tag);
      }
      case  109: {
        if ("layout/dialog_cmn_medicine_register_error_0".equals(tag)) {
          return new DialogCmnMedicineRegisterErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_cmn_medicine_register_error is invalid. Received: " + tag);
      }
      case  110: {
        if ("layout/dialog_diseases_date_picker_0".equals(tag)) {
          return new DialogDiseasesDatePickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_diseases_date_picker is invalid. Received: " + tag);
      }
      case  111: {
        if ("layout/dialog_diseases_delete_confirm_0".equals(tag)) {
          return new DialogDiseasesDeleteConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_diseases_delete_confirm is invalid. Received: " + tag);
      }
      case  112: {
        if ("layout/dialog_diseases_more_display_0".equals(tag)) {
          return new DialogDiseasesMoreDisplayBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_diseases_more_display is invalid. Received: " + tag);
      }
      case  113: {
        if ("layout/dialog_dispensing_date_picker_0".equals(tag)) {
          return new DialogDispensingDatePickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_dispensing_date_picker is invalid. Received: " + tag);
      }
      case  114: {
        if ("layout/dialog_dispensing_qr_result_date_picker_0".equals(tag)) {
          return new DialogDispensingQrResultDatePickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_dispensing_qr_result_date_picker is invalid. Received: " + tag);
      }
      case  115: {
        if ("layout/dialog_food_add_image_bottom_sheet_0".equals(tag)) {
          return new DialogFoodAddImageBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_food_add_image_bottom_sheet is invalid. Received: " + tag);
      }
      case  116: {
        if ("layout/dialog_food_add_update_finish_confirm_0".equals(tag)) {
          return new DialogFoodAddUpdateFinishConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_food_add_update_finish_confirm is invalid. Received: " + tag);
      }
      // The tag keeps the spelling "lengt". Matching is on exact characters, so changing the
      // spelling in only one of the three tables makes this case throw or makes getLayoutId return
      // 0.
      case  117: {
        if ("layout/dialog_food_comment_lengt_over_0".equals(tag)) {
          return new DialogFoodCommentLengtOverBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_food_comment_lengt_over is invalid. Received: " + tag);
      }
      case  118: {
        if ("layout/dialog_food_delete_confirm_0".equals(tag)) {
          return new DialogFoodDeleteConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_food_delete_confirm is invalid. Received: " + tag);
      }
      case  119: {
        if ("layout/dialog_food_update_delete_bottom_sheet_0".equals(tag)) {
          return new DialogFoodUpdateDeleteBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_food_update_delete_bottom_sheet is invalid. Received: " + tag);
      }
      // Trace: id 2131493059 gives code 120 and band (120 - 1) / 50 = 2. The id just below it is
      // not in the table.
      case  120: {
        if ("layout/dialog_input_weight_0".equals(tag)) {
          return new DialogInputWeightBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_input_weight is invalid. Received: " + tag);
      }
      case  121: {
        if ("layout/dialog_medical_institution_confirm_0".equals(tag)) {
          return new DialogMedicalInstitutionConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medical_institution_confirm is invalid. Received: " + tag);
      }
      case  122: {
        if ("layout/dialog_medicine_add_update_finish_confirm_0".equals(tag)) {
          return new DialogMedicineAddUpdateFinishConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_add_update_finish_confirm is invalid. Received: " + tag);
      }
      case  123: {
        if ("layout/dialog_medicine_all_finish_confirm_0".equals(tag)) {
          return new DialogMedicineAllFinishConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_all_finish_confirm is invalid. Received: " + tag);
      }
      case  124: {
        if ("layout/dialog_medicine_capacity_unit_other_edit_0".equals(tag)) {
          return new DialogMedicineCapacityUnitOtherEditBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_capacity_unit_other_edit is invalid. Received: " + tag);
      }
      case  125: {
        if ("layout/dialog_medicine_duplicate_0".equals(tag)) {
          return new DialogMedicineDuplicateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_duplicate is invalid. Received: " + tag);
      }
      case  126: {
        if ("layout/dialog_medicine_finish_confirm_0".equals(tag)) {
          return new DialogMedicineFinishConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_finish_confirm is invalid. Received: " + tag);
      }
      case  127: {
        if ("layout/dialog_medicine_finish_explain_0".equals(tag)) {
          return new DialogMedicineFinishExplainBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_finish_explain is invalid. Received: " + tag);
      }
      // "lengt" appears here too, in both the tag literal and the InnerLayoutIdLookup key, and the
      // two must stay identical.
      case  128: {
        if ("layout/dialog_medicine_lengt_over_0".equals(tag)) {
          return new DialogMedicineLengtOverBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_lengt_over is invalid. Received: " + tag);
      }
      case  129: {
        if ("layout/dialog_medicine_qr_duplicate_confirm_0".equals(tag)) {
          return new DialogMedicineQrDuplicateConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_qr_duplicate_confirm is invalid. Received: " + tag);
      }
      // Trace: id 2131493069 gives code 130 and band (130 - 1) / 50 = 2.
      case  130: {
        if ("layout/dialog_medicine_register_confirm_0".equals(tag)) {
          return new DialogMedicineRegisterConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_register_confirm is invalid. Received: " + tag);
      }
      case  131: {
        if ("layout/dialog_medicine_required_error_0".equals(tag)) {
          return new DialogMedicineRequiredErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_required_error is invalid. Received: " + tag);
      }
      case  132: {
        if ("layout/dialog_medicine_search_detail_confirm_0".equals(tag)) {
          return new DialogMedicineSearchDetailConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_search_detail_confirm is invalid. Received: " + tag);
      }
      case  133: {
        if ("layout/dialog_medicine_update_finish_confirm_0".equals(tag)) {
          return new DialogMedicineUpdateFinishConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_medicine_update_finish_confirm is invalid. Received: " + tag);
      }
      case  134: {
        if ("layout/dialog_month_picker_0".equals(tag)) {
          return new DialogMonthPickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_month_picker is invalid. Received: " + tag);
      }
      case  135: {
        if ("layout/dialog_omron_connect_record_confirm_0".equals(tag)) {
          return new DialogOmronConnectRecordConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_omron_connect_record_confirm is invalid. Received: " + tag);
      }
      case  136: {
        if ("layout/dialog_permission_denied_ask_again_0".equals(tag)) {
          return new DialogPermissionDeniedAskAgainBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_permission_denied_ask_again is invalid. Received: " + tag);
      }
      case  137: {
        if ("layout/dialog_prescription_add_image_bottom_sheet_0".equals(tag)) {
          return new DialogPrescriptionAddImageBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_add_image_bottom_sheet is invalid. Received: " + tag);
      }
      case  138: {
        if ("layout/dialog_prescription_date_picker_0".equals(tag)) {
          return new DialogPrescriptionDatePickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_date_picker is invalid. Received: " + tag);
      }
      case  139: {
        if ("layout/dialog_prescription_qr_read_error_0".equals(tag)) {
          return new DialogPrescriptionQrReadErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_qr_read_error is invalid. Received: " + tag);
      }
      // Trace: id 2131493079 gives code 140 and band (140 - 1) / 50 = 2.
      case  140: {
        if ("layout/dialog_prescription_qr_read_registered_0".equals(tag)) {
          return new DialogPrescriptionQrReadRegisteredBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_qr_read_registered is invalid. Received: " + tag);
      }
      case  141: {
        if ("layout/dialog_prescription_register_bottom_sheet_0".equals(tag)) {
          return new DialogPrescriptionRegisterBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_register_bottom_sheet is invalid. Received: " + tag);
      }
      case  142: {
        if ("layout/dialog_prescription_register_confirm_0".equals(tag)) {
          return new DialogPrescriptionRegisterConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_register_confirm is invalid. Received: " + tag);
      }
      case  143: {
        if ("layout/dialog_prescription_select_pharmacy_0".equals(tag)) {
          return new DialogPrescriptionSelectPharmacyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_select_pharmacy is invalid. Received: " + tag);
      }
      case  144: {
        if ("layout/dialog_prescription_transmit_error_0".equals(tag)) {
          return new DialogPrescriptionTransmitErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_transmit_error is invalid. Received: " + tag);
      }
      case  145: {
        if ("layout/dialog_prescription_transmit_finish_confirm_0".equals(tag)) {
          return new DialogPrescriptionTransmitFinishConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_transmit_finish_confirm is invalid. Received: " + tag);
      }
      case  146: {
        if ("layout/dialog_prescription_transmit_image_delete_confirm_0".equals(tag)) {
          return new DialogPrescriptionTransmitImageDeleteConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_transmit_image_delete_confirm is invalid. Received: " + tag);
      }
      // Trace: id 2131493086 gives code 147 and band (147 - 1) / 50 = 2.
      case  147: {
        if ("layout/dialog_prescription_transmit_receive_time_error_0".equals(tag)) {
          return new DialogPrescriptionTransmitReceiveTimeErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_prescription_transmit_receive_time_error is invalid. Received: " + tag);
      }
      case  148: {
        if ("layout/dialog_profile_edit_complete_0".equals(tag)) {
          return new DialogProfileEditCompleteBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_profile_edit_complete is invalid. Received: " + tag);
      }
      case  149: {
        if ("layout/dialog_progress_0".equals(tag)) {
          return new DialogProgressBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_progress is invalid. Received: " + tag);
      }
      // Code 150 is the last case here. Code 151 gives (151 - 1) / 50 = 3 and goes to
      // inflateGroup3 instead.
      case  150: {
        if ("layout/dialog_records_confirm_0".equals(tag)) {
          return new DialogRecordsConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_records_confirm is invalid. Received: " + tag);
      }
    }
    // Null only for a code outside 101 to 150 passed by a direct caller, since getDataBinder sends
    // only that range here.
    return null;
  }

  /**
   * Builds bindings for codes 151 to 200, with the same rules as inflateGroup2: no null check of
   * its own, IllegalArgumentException for a tag that does not match, and null for a code outside
   * its range.
   */
  public static ViewDataBinding inflateGroup3(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    // Switches on the full code, so the cases are numbered 151 to 200 rather than 1 to 50.
    switch(localizedLayoutId) {
      // Trace: id 2131493094 gives code 151, then (151 - 1) / 50 = 3, which routes to this method
      // and this first case.
      case  151: {
        if ("layout/dialog_search_distance_select_0".equals(tag)) {
          return new DialogSearchDistanceSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_search_distance_select is invalid. Received: " + tag);
      }
      case  152: {
        if ("layout/dialog_select_diseases_status_0".equals(tag)) {
          return new DialogSelectDiseasesStatusBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_select_diseases_status is invalid. Received: " + tag);
      }
      case  153: {
        if ("layout/dialog_sleep_add_update_picker_0".equals(tag)) {
          return new DialogSleepAddUpdatePickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_sleep_add_update_picker is invalid. Received: " + tag);
      }
      case  154: {
        if ("layout/dialog_sleep_delete_confirm_0".equals(tag)) {
          return new DialogSleepDeleteConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_sleep_delete_confirm is invalid. Received: " + tag);
      }
      // Trace: id 2131493099 gives code 155 and band (155 - 1) / 50 = 3.
      case  155: {
        if ("layout/dialog_sleep_detail_bottom_sheet_0".equals(tag)) {
          return new DialogSleepDetailBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_sleep_detail_bottom_sheet is invalid. Received: " + tag);
      }
      case  156: {
        if ("layout/dialog_sleep_fitbit_cooperation_confirm_0".equals(tag)) {
          return new DialogSleepFitbitCooperationConfirmBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_sleep_fitbit_cooperation_confirm is invalid. Received: " + tag);
      }
      case  157: {
        if ("layout/dialog_withdrawal_complete_0".equals(tag)) {
          return new DialogWithdrawalCompleteBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_withdrawal_complete is invalid. Received: " + tag);
      }
      case  158: {
        if ("layout/dialog_withdrawal_confirm_code_0".equals(tag)) {
          return new DialogWithdrawalConfirmCodeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_withdrawal_confirm_code is invalid. Received: " + tag);
      }
      case  159: {
        if ("layout/dialog_withdrawal_confirm_code_error_0".equals(tag)) {
          return new DialogWithdrawalConfirmCodeErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_withdrawal_confirm_code_error is invalid. Received: " + tag);
      }
      case  160: {
        if ("layout/dialog_withdrawal_unexpected_error_0".equals(tag)) {
          return new DialogWithdrawalUnexpectedErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_withdrawal_unexpected_error is invalid. Received: " + tag);
      }
      // Codes 161 to 169 are the epoxy_ layouts of this table. They are bound here like any other
      // layout; the Epoxy library's own mapper is listed separately in collectDependencies.
      case  161: {
        if ("layout/epoxy_cooperation_empty_0".equals(tag)) {
          return new EpoxyCooperationEmptyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_cooperation_empty is invalid. Received: " + tag);
      }
      case  162: {
        if ("layout/epoxy_diseases_level_0".equals(tag)) {
          return new EpoxyDiseasesLevelBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_diseases_level is invalid. Received: " + tag);
      }
      case  163: {
        if ("layout/epoxy_diseases_level_last_0".equals(tag)) {
          return new EpoxyDiseasesLevelLastBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_diseases_level_last is invalid. Received: " + tag);
      }
      case  164: {
        if ("layout/epoxy_diseases_level_last_header_0".equals(tag)) {
          return new EpoxyDiseasesLevelLastHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_diseases_level_last_header is invalid. Received: " + tag);
      }
      case  165: {
        if ("layout/epoxy_diseases_level_last_message_0".equals(tag)) {
          return new EpoxyDiseasesLevelLastMessageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_diseases_level_last_message is invalid. Received: " + tag);
      }
      case  166: {
        if ("layout/epoxy_select_diseases_status_0".equals(tag)) {
          return new EpoxySelectDiseasesStatusBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_select_diseases_status is invalid. Received: " + tag);
      }
      case  167: {
        if ("layout/epoxy_user_info_account_header_0".equals(tag)) {
          return new EpoxyUserInfoAccountHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_user_info_account_header is invalid. Received: " + tag);
      }
      // A Binding2 class bound to the tag "layout/epoxy_user_info_diseases_detail_0".
      case  168: {
        if ("layout/epoxy_user_info_diseases_detail_0".equals(tag)) {
          return new EpoxyUserInfoDiseasesDetailBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_user_info_diseases_detail is invalid. Received: " + tag);
      }
      case  169: {
        if ("layout/epoxy_user_info_diseases_detail_header_0".equals(tag)) {
          return new EpoxyUserInfoDiseasesDetailHeaderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for epoxy_user_info_diseases_detail_header is invalid. Received: " + tag);
      }
      case  170: {
        if ("layout/fragment_banner_0".equals(tag)) {
          return new FragmentBannerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_banner is invalid. Received: " + tag);
      }
      // Trace: id 2131493117 gives code 171 and band (171 - 1) / 50 = 3.
      case  171: {
        if ("layout/fragment_chart_blood_pressure_0".equals(tag)) {
          return new FragmentChartBloodPressureBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_chart_blood_pressure is invalid. Received: " + tag);
      }
      case  172: {
        if ("layout/fragment_chart_motion_0".equals(tag)) {
          return new FragmentChartMotionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_chart_motion is invalid. Received: " + tag);
      }
      case  173: {
        if ("layout/fragment_chart_weight_0".equals(tag)) {
          return new FragmentChartWeightBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_chart_weight is invalid. Received: " + tag);
      }
      case  174: {
        if ("layout/fragment_home_0".equals(tag)) {
          return new FragmentHomeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
      }
      case  175: {
        if ("layout/fragment_mall_0".equals(tag)) {
          return new FragmentMallBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_mall is invalid. Received: " + tag);
      }
      case  176: {
        if ("layout/fragment_measured_data_list_0".equals(tag)) {
          return new FragmentMeasuredDataListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_measured_data_list is invalid. Received: " + tag);
      }
      // FragmentMeasuredSummaryListBinding2 carries the suffix 2. The tag has no such suffix, and
      // only the tag is compared.
      case  177: {
        if ("layout/fragment_measured_summary_list_0".equals(tag)) {
          return new FragmentMeasuredSummaryListBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_measured_summary_list is invalid. Received: " + tag);
      }
      case  178: {
        if ("layout/fragment_mypage_0".equals(tag)) {
          return new FragmentMypageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_mypage is invalid. Received: " + tag);
      }
      case  179: {
        if ("layout/fragment_peripherals_0".equals(tag)) {
          return new FragmentPeripheralsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_peripherals is invalid. Received: " + tag);
      }
      case  180: {
        if ("layout/fragment_point_list_0".equals(tag)) {
          return new FragmentPointListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_point_list is invalid. Received: " + tag);
      }
      // Trace: id 2131493127 gives code 181 and band (181 - 1) / 50 = 3.
      case  181: {
        if ("layout/fragment_prescription_tab_list_0".equals(tag)) {
          return new FragmentPrescriptionTabListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_prescription_tab_list is invalid. Received: " + tag);
      }
      case  182: {
        if ("layout/fragment_prescription_transmit_tab_list_0".equals(tag)) {
          return new FragmentPrescriptionTransmitTabListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_prescription_transmit_tab_list is invalid. Received: " + tag);
      }
      case  183: {
        if ("layout/fragment_search_conditions_0".equals(tag)) {
          return new FragmentSearchConditionsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_search_conditions is invalid. Received: " + tag);
      }
      case  184: {
        if ("layout/fragment_search_result_list_0".equals(tag)) {
          return new FragmentSearchResultListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_search_result_list is invalid. Received: " + tag);
      }
      case  185: {
        if ("layout/fragment_search_result_map_0".equals(tag)) {
          return new FragmentSearchResultMapBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_search_result_map is invalid. Received: " + tag);
      }
      // Another Binding2 class, tied to the tag "layout/fragment_share_0".
      case  186: {
        if ("layout/fragment_share_0".equals(tag)) {
          return new FragmentShareBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_share is invalid. Received: " + tag);
      }
      case  187: {
        if ("layout/fragment_sleep_list_tab_graph_0".equals(tag)) {
          return new FragmentSleepListTabGraphBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_sleep_list_tab_graph is invalid. Received: " + tag);
      }
      case  188: {
        if ("layout/fragment_sleep_list_tab_list_0".equals(tag)) {
          return new FragmentSleepListTabListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_sleep_list_tab_list is invalid. Received: " + tag);
      }
      case  189: {
        if ("layout/fragment_taking_medicine_tab_list_0".equals(tag)) {
          return new FragmentTakingMedicineTabListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_taking_medicine_tab_list is invalid. Received: " + tag);
      }
      case  190: {
        if ("layout/item_blood_pressure_cell_0".equals(tag)) {
          return new ItemBloodPressureCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_blood_pressure_cell is invalid. Received: " + tag);
      }
      case  191: {
        if ("layout/item_blood_pressure_summary_cell_0".equals(tag)) {
          return new ItemBloodPressureSummaryCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_blood_pressure_summary_cell is invalid. Received: " + tag);
      }
      // Trace: id 2131493151 gives code 192 and band (192 - 1) / 50 = 3.
      case  192: {
        if ("layout/item_motion_cell_0".equals(tag)) {
          return new ItemMotionCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_motion_cell is invalid. Received: " + tag);
      }
      case  193: {
        if ("layout/item_weight_cell_0".equals(tag)) {
          return new ItemWeightCellBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_weight_cell is invalid. Received: " + tag);
      }
      case  194: {
        if ("layout/list_item_blood_pressure_0".equals(tag)) {
          return new ListItemBloodPressureBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_blood_pressure is invalid. Received: " + tag);
      }
      case  195: {
        if ("layout/list_item_blood_pressure_summary_0".equals(tag)) {
          return new ListItemBloodPressureSummaryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_blood_pressure_summary is invalid. Received: " + tag);
      }
      // Trace: id 2131493166 gives code 196 and band (196 - 1) / 50 = 3.
      case  196: {
        if ("layout/list_item_cooperates_history_0".equals(tag)) {
          return new ListItemCooperatesHistoryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_cooperates_history is invalid. Received: " + tag);
      }
      case  197: {
        if ("layout/list_item_cooperates_settings_0".equals(tag)) {
          return new ListItemCooperatesSettingsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_cooperates_settings is invalid. Received: " + tag);
      }
      case  198: {
        if ("layout/list_item_loading_0".equals(tag)) {
          return new ListItemLoadingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_loading is invalid. Received: " + tag);
      }
      // The tag spells "medial_institution", and so does the InnerLayoutIdLookup key. Both must
      // keep the same spelling for getLayoutId and this case to agree.
      case  199: {
        if ("layout/list_item_medial_institution_0".equals(tag)) {
          return new ListItemMedialInstitutionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_medial_institution is invalid. Received: " + tag);
      }
      // Code 200 is the last case of inflateGroup3, since (200 - 1) / 50 = 3.
      case  200: {
        if ("layout/list_item_motion_0".equals(tag)) {
          return new ListItemMotionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_motion is invalid. Received: " + tag);
      }
    }
    // Null only for a code outside 151 to 200 passed by a direct caller.
    return null;
  }

  /**
   * Builds bindings for codes 201 to 220, with the same rules as the other two group methods.
   * Codes 221 to 250 would also be routed here by getDataBinder, but they have no case and would
   * get null.
   */
  public static ViewDataBinding inflateGroup4(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    // Switches on the full code, 201 to 220.
    switch(localizedLayoutId) {
      // Trace: id 2131493173 gives code 201, then (201 - 1) / 50 = 4, which routes here.
      case  201: {
        if ("layout/list_item_payment_history_0".equals(tag)) {
          return new ListItemPaymentHistoryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_payment_history is invalid. Received: " + tag);
      }
      case  202: {
        if ("layout/list_item_point_task_0".equals(tag)) {
          return new ListItemPointTaskBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_point_task is invalid. Received: " + tag);
      }
      case  203: {
        if ("layout/list_item_points_0".equals(tag)) {
          return new ListItemPointsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_points is invalid. Received: " + tag);
      }
      // Trace: id 2131493179 gives code 204 and band (204 - 1) / 50 = 4.
      case  204: {
        if ("layout/list_item_weight_0".equals(tag)) {
          return new ListItemWeightBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for list_item_weight is invalid. Received: " + tag);
      }
      // Code 205 follows the largest gap in layout ids, but as a code it is simply one more than
      // 204.
      case  205: {
        if ("layout/progress_bar_view_0".equals(tag)) {
          return new ProgressBarViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for progress_bar_view is invalid. Received: " + tag);
      }
      case  206: {
        if ("layout/table_blood_pressure_0".equals(tag)) {
          return new TableBloodPressureBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for table_blood_pressure is invalid. Received: " + tag);
      }
      case  207: {
        if ("layout/table_weight_0".equals(tag)) {
          return new TableWeightBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for table_weight is invalid. Received: " + tag);
      }
      case  208: {
        if ("layout/view_cooperation_setting_fitbit_item_0".equals(tag)) {
          return new ViewCooperationSettingFitbitItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_cooperation_setting_fitbit_item is invalid. Received: " + tag);
      }
      case  209: {
        if ("layout/view_cooperation_setting_item_0".equals(tag)) {
          return new ViewCooperationSettingItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_cooperation_setting_item is invalid. Received: " + tag);
      }
      case  210: {
        if ("layout/view_medical_institution_info_holiday_text_0".equals(tag)) {
          return new ViewMedicalInstitutionInfoHolidayTextBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_medical_institution_info_holiday_text is invalid. Received: " + tag);
      }
      case  211: {
        if ("layout/view_medicine_timing_select_0".equals(tag)) {
          return new ViewMedicineTimingSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_medicine_timing_select is invalid. Received: " + tag);
      }
      // Trace: id 2131493286 gives code 212 and band (212 - 1) / 50 = 4.
      case  212: {
        if ("layout/view_prescription_register_medicine_0".equals(tag)) {
          return new ViewPrescriptionRegisterMedicineBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_prescription_register_medicine is invalid. Received: " + tag);
      }
      case  213: {
        if ("layout/view_prescription_register_medicine_title_0".equals(tag)) {
          return new ViewPrescriptionRegisterMedicineTitleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_prescription_register_medicine_title is invalid. Received: " + tag);
      }
      case  214: {
        if ("layout/view_sleep_detail_bar_graph_background_0".equals(tag)) {
          return new ViewSleepDetailBarGraphBackgroundBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_sleep_detail_bar_graph_background is invalid. Received: " + tag);
      }
      case  215: {
        if ("layout/view_sleep_list_graph_vertical_dotted_line_0".equals(tag)) {
          return new ViewSleepListGraphVerticalDottedLineBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_sleep_list_graph_vertical_dotted_line is invalid. Received: " + tag);
      }
      // Trace: id 2131493290 gives code 216 and band (216 - 1) / 50 = 4.
      case  216: {
        if ("layout/view_taking_medicine_clothes_register_list_0".equals(tag)) {
          return new ViewTakingMedicineClothesRegisterListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_taking_medicine_clothes_register_list is invalid. Received: " + tag);
      }
      case  217: {
        if ("layout/view_taking_medicine_register_list_0".equals(tag)) {
          return new ViewTakingMedicineRegisterListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_taking_medicine_register_list is invalid. Received: " + tag);
      }
      case  218: {
        if ("layout/view_taking_medicine_tab_list_medicine_0".equals(tag)) {
          return new ViewTakingMedicineTabListMedicineBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_taking_medicine_tab_list_medicine is invalid. Received: " + tag);
      }
      case  219: {
        if ("layout/view_taking_medicine_tab_list_note_0".equals(tag)) {
          return new ViewTakingMedicineTabListNoteBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_taking_medicine_tab_list_note is invalid. Received: " + tag);
      }
      // Code 220 is the highest code and the last case.
      case  220: {
        if ("layout/view_user_info_diseases_memo_0".equals(tag)) {
          return new ViewUserInfoDiseasesMemoBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for view_user_info_diseases_memo is invalid. Received: " + tag);
      }
    }
    // Null for any code outside 201 to 220, including 221 to 250, which getDataBinder would send
    // here.
    return null;
  }

  /**
   * Variant for a layout whose binding takes several root views. For a layout in the table it only
   * checks that the first view carries a tag; it builds no binding from a views array, so its
   * result is null in every case that does not throw.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // An empty array returns null before views[0] is read, which would otherwise throw
    // ArrayIndexOutOfBoundsException.
    if(views.length == 0) {
      return null;
    }
    // Same lookup as the single-view method, where 0 means the id is not in the table.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other views are not examined.
      final Object tag = views[0].getTag();
      // A known layout whose first view has no tag still throws, even though no binding would be
      // returned.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Reached for unknown ids and for known ids whose first view has a tag.
    return null;
  }

  /**
   * Layout id for a root tag ("layout/<name>_0"), 0 for a tag outside the table.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is touched, so on its own it does not trigger loading of
    // InnerLayoutIdLookup.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys runs its static block and fills the map; later
    // calls only read it. Example: "layout/activity_home_0" gives 2131492924, the id that
    // layoutIdToCode maps to code 24.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing happens only when a value is present. An unknown tag, including a layout name
    // without the "layout/" prefix or "_0" suffix, gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Name of a binding variable id. The layouts of this table declare no variables, so only "_all" is known.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so every id other than 0 gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Holder class whose table is built the first time sKeys is read, not when the outer class
   * loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 1 for the single entry put below.
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(1);

    static {
      // Id 0 is the only binding variable id known here, and its name is "_all".
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder for the tag-to-id map used by getLayoutId. Java initializes a nested class on first
   * use, so code that never calls getLayoutId never builds this 220-entry map.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the full root tags, including "layout/" and "_0", and values are the same layout
     * ids that key layoutIdToCode. 220 is an initial capacity, not a limit, since HashMap resizes
     * as entries go in. A repeated key would keep only the id from its last put.
     */
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(220);

    static {
      // Entries are in the same order as layoutIdToCode, so the k-th put here carries the id that
      // layoutIdToCode maps to code k. This first entry's id, 2131492892, is code 1.
      sKeys.put("layout/activity_acount_settings_0", 2131492892);
      sKeys.put("layout/activity_agreement_webview_0", 2131492893);
      sKeys.put("layout/activity_album_select_0", 2131492894);
      sKeys.put("layout/activity_blood_pressure_register_0", 2131492897);
      sKeys.put("layout/activity_bluetooth_pair_receive_0", 2131492898);
      sKeys.put("layout/activity_connect_device_web_0", 2131492901);
      sKeys.put("layout/activity_cooperates_history_0", 2131492902);
      sKeys.put("layout/activity_cooperates_settings_0", 2131492903);
      sKeys.put("layout/activity_cooperation_setting_0", 2131492904);
      sKeys.put("layout/activity_disclosure_register_0", 2131492907);
      sKeys.put("layout/activity_diseases_level_0", 2131492908);
      sKeys.put("layout/activity_diseases_name_0", 2131492909);
      sKeys.put("layout/activity_diseases_register_0", 2131492910);
      sKeys.put("layout/activity_diseases_register_start_0", 2131492911);
      sKeys.put("layout/activity_diseases_search_0", 2131492912);
      sKeys.put("layout/activity_docomo_login_0", 2131492913);
      sKeys.put("layout/activity_edit_primary_clinic_0", 2131492914);
      sKeys.put("layout/activity_food_add_update_0", 2131492916);
      sKeys.put("layout/activity_food_comment_0", 2131492917);
      sKeys.put("layout/activity_food_list_0", 2131492918);
      // Tag of code 21, whose case builds Gt7510Binding.
      sKeys.put("layout/activity_gt7510_0", 2131492921);
      sKeys.put("layout/activity_help_0", 2131492922);
      sKeys.put("layout/activity_help_webview_0", 2131492923);
      sKeys.put("layout/activity_home_0", 2131492924);
      sKeys.put("layout/activity_input_motion_0", 2131492925);
      sKeys.put("layout/activity_input_payment_amount_0", 2131492926);
      sKeys.put("layout/activity_list_and_chart_0", 2131492928);
      sKeys.put("layout/activity_login_select_0", 2131492930);
      sKeys.put("layout/activity_login_top_0", 2131492931);
      sKeys.put("layout/activity_medical_institution_info_0", 2131492932);
      sKeys.put("layout/activity_medical_institution_qr_read_0", 2131492933);
      sKeys.put("layout/activity_medicine_capacity_unit_select_0", 2131492934);
      sKeys.put("layout/activity_medicine_dispensing_amount_select_0", 2131492935);
      sKeys.put("layout/activity_medicine_finish_0", 2131492936);
      sKeys.put("layout/activity_medicine_register_0", 2131492937);
      sKeys.put("layout/activity_medicine_search_0", 2131492938);
      sKeys.put("layout/activity_medicine_timing_add_0", 2131492939);
      sKeys.put("layout/activity_medicine_top_0", 2131492940);
      sKeys.put("layout/activity_mypage_terms_of_service_0", 2131492941);
      sKeys.put("layout/activity_new_account_regist_0", 2131492942);
      sKeys.put("layout/activity_new_register_0", 2131492943);
      sKeys.put("layout/activity_new_user_info_register_0", 2131492944);
      sKeys.put("layout/activity_notification_settings_0", 2131492947);
      sKeys.put("layout/activity_pass_code_input_0", 2131492950);
      sKeys.put("layout/activity_payment_history_0", 2131492951);
      sKeys.put("layout/activity_photo_select_0", 2131492953);
      sKeys.put("layout/activity_picture_viewer_0", 2131492954);
      sKeys.put("layout/activity_point_ref_0", 2131492955);
      sKeys.put("layout/activity_point_task_0", 2131492956);
      // Tag of code 50, the last layout of band 0.
      sKeys.put("layout/activity_prescription_picture_viewer_0", 2131492957);
      // Tag of code 51, the first layout of band 1.
      sKeys.put("layout/activity_prescription_qr_read_0", 2131492958);
      sKeys.put("layout/activity_prescription_qr_result_0", 2131492959);
      sKeys.put("layout/activity_prescription_register_top_0", 2131492960);
      sKeys.put("layout/activity_prescription_transmit_0", 2131492961);
      sKeys.put("layout/activity_prescription_transmit_log_0", 2131492962);
      sKeys.put("layout/activity_profile_edit_0", 2131492963);
      sKeys.put("layout/activity_register_primary_clinic_0", 2131492964);
      sKeys.put("layout/activity_search_conditions_0", 2131492965);
      sKeys.put("layout/activity_search_result_0", 2131492966);
      sKeys.put("layout/activity_select_subjects_0", 2131492969);
      sKeys.put("layout/activity_sleep_add_update_0", 2131492970);
      sKeys.put("layout/activity_sleep_detail_0", 2131492971);
      sKeys.put("layout/activity_sleep_list_0", 2131492972);
      sKeys.put("layout/activity_taking_medicine_clothes_register_0", 2131492974);
      sKeys.put("layout/activity_taking_medicine_day_interval_select_0", 2131492975);
      sKeys.put("layout/activity_taking_medicine_interval_select_0", 2131492976);
      sKeys.put("layout/activity_taking_medicine_register_0", 2131492977);
      sKeys.put("layout/activity_taking_medicine_week_interval_select_0", 2131492978);
      sKeys.put("layout/activity_terms_of_service_0", 2131492979);
      sKeys.put("layout/activity_user_info_0", 2131492983);
      sKeys.put("layout/activity_web_view_0", 2131492986);
      sKeys.put("layout/activity_withdrawal_0", 2131492987);
      sKeys.put("layout/adapter_album_select_0", 2131492988);
      sKeys.put("layout/adapter_cmn_medicine_tab_list_section_0", 2131492989);
      sKeys.put("layout/adapter_cmn_progress_0", 2131492990);
      sKeys.put("layout/adapter_cooperation_setting_item_0", 2131492991);
      sKeys.put("layout/adapter_diseases_search_item_0", 2131492992);
      sKeys.put("layout/adapter_food_add_update_0", 2131492993);
      sKeys.put("layout/adapter_food_list_empty_image_0", 2131492994);
      sKeys.put("layout/adapter_food_list_image_0", 2131492995);
      sKeys.put("layout/adapter_food_list_section_0", 2131492996);
      sKeys.put("layout/adapter_map_pager_0", 2131492997);
      sKeys.put("layout/adapter_medical_subjects_0", 2131492998);
      sKeys.put("layout/adapter_medical_subjects_sub_0", 2131492999);
      sKeys.put("layout/adapter_medicine_capacity_unit_item_0", 2131493000);
      sKeys.put("layout/adapter_medicine_capacity_unit_other_0", 2131493001);
      sKeys.put("layout/adapter_medicine_dispensing_amount_item_0", 2131493002);
      sKeys.put("layout/adapter_medicine_search_item_0", 2131493003);
      sKeys.put("layout/adapter_photo_select_0", 2131493004);
      sKeys.put("layout/adapter_prescription_medicine_tab_list_0", 2131493005);
      sKeys.put("layout/adapter_prescription_select_pharmacy_item_0", 2131493006);
      sKeys.put("layout/adapter_prescription_transmit_image_item_0", 2131493007);
      sKeys.put("layout/adapter_prescription_transmit_log_image_item_0", 2131493008);
      sKeys.put("layout/adapter_prescription_transmit_tab_list_0", 2131493009);
      sKeys.put("layout/adapter_prescription_transmit_tab_list_section_0", 2131493010);
      sKeys.put("layout/adapter_qr_result_footer_0", 2131493011);
      sKeys.put("layout/adapter_qr_result_medicine_0", 2131493012);
      sKeys.put("layout/adapter_qr_result_prescription_0", 2131493013);
      sKeys.put("layout/adapter_search_distance_item_0", 2131493014);
      // Tag of code 100, the last layout handled inline in getDataBinder.
      sKeys.put("layout/adapter_sleep_list_graph_tab_graph_0", 2131493015);
      // Tag of code 101, the first layout handled by inflateGroup2.
      sKeys.put("layout/adapter_sleep_list_tab_graph_0", 2131493016);
      sKeys.put("layout/adapter_sleep_list_tab_list_0", 2131493017);
      sKeys.put("layout/adapter_sleep_list_tab_section_0", 2131493018);
      sKeys.put("layout/adapter_taking_medicine_day_interval_item_0", 2131493019);
      sKeys.put("layout/adapter_taking_medicine_tab_list_0", 2131493020);
      sKeys.put("layout/adapter_taking_medicine_tab_list_empty_0", 2131493021);
      sKeys.put("layout/adapter_taking_medicine_week_interval_item_0", 2131493022);
      // Tag of code 108. Its id is the one that follows the jump from 2131493022.
      sKeys.put("layout/cmn_toolbar_0", 2131493028);
      sKeys.put("layout/dialog_cmn_medicine_register_error_0", 2131493046);
      sKeys.put("layout/dialog_diseases_date_picker_0", 2131493048);
      sKeys.put("layout/dialog_diseases_delete_confirm_0", 2131493049);
      sKeys.put("layout/dialog_diseases_more_display_0", 2131493050);
      sKeys.put("layout/dialog_dispensing_date_picker_0", 2131493051);
      sKeys.put("layout/dialog_dispensing_qr_result_date_picker_0", 2131493052);
      sKeys.put("layout/dialog_food_add_image_bottom_sheet_0", 2131493053);
      sKeys.put("layout/dialog_food_add_update_finish_confirm_0", 2131493054);
      sKeys.put("layout/dialog_food_comment_lengt_over_0", 2131493055);
      sKeys.put("layout/dialog_food_delete_confirm_0", 2131493056);
      sKeys.put("layout/dialog_food_update_delete_bottom_sheet_0", 2131493057);
      sKeys.put("layout/dialog_input_weight_0", 2131493059);
      sKeys.put("layout/dialog_medical_institution_confirm_0", 2131493060);
      sKeys.put("layout/dialog_medicine_add_update_finish_confirm_0", 2131493061);
      sKeys.put("layout/dialog_medicine_all_finish_confirm_0", 2131493062);
      sKeys.put("layout/dialog_medicine_capacity_unit_other_edit_0", 2131493063);
      sKeys.put("layout/dialog_medicine_duplicate_0", 2131493064);
      sKeys.put("layout/dialog_medicine_finish_confirm_0", 2131493065);
      sKeys.put("layout/dialog_medicine_finish_explain_0", 2131493066);
      sKeys.put("layout/dialog_medicine_lengt_over_0", 2131493067);
      sKeys.put("layout/dialog_medicine_qr_duplicate_confirm_0", 2131493068);
      sKeys.put("layout/dialog_medicine_register_confirm_0", 2131493069);
      sKeys.put("layout/dialog_medicine_required_error_0", 2131493070);
      sKeys.put("layout/dialog_medicine_search_detail_confirm_0", 2131493071);
      sKeys.put("layout/dialog_medicine_update_finish_confirm_0", 2131493072);
      sKeys.put("layout/dialog_month_picker_0", 2131493073);
      sKeys.put("layout/dialog_omron_connect_record_confirm_0", 2131493074);
      sKeys.put("layout/dialog_permission_denied_ask_again_0", 2131493075);
      sKeys.put("layout/dialog_prescription_add_image_bottom_sheet_0", 2131493076);
      sKeys.put("layout/dialog_prescription_date_picker_0", 2131493077);
      sKeys.put("layout/dialog_prescription_qr_read_error_0", 2131493078);
      sKeys.put("layout/dialog_prescription_qr_read_registered_0", 2131493079);
      sKeys.put("layout/dialog_prescription_register_bottom_sheet_0", 2131493080);
      sKeys.put("layout/dialog_prescription_register_confirm_0", 2131493081);
      sKeys.put("layout/dialog_prescription_select_pharmacy_0", 2131493082);
      sKeys.put("layout/dialog_prescription_transmit_error_0", 2131493083);
      sKeys.put("layout/dialog_prescription_transmit_finish_confirm_0", 2131493084);
      sKeys.put("layout/dialog_prescription_transmit_image_delete_confirm_0", 2131493085);
      sKeys.put("layout/dialog_prescription_transmit_receive_time_error_0", 2131493086);
      sKeys.put("layout/dialog_profile_edit_complete_0", 2131493087);
      sKeys.put("layout/dialog_progress_0", 2131493088);
      // Tag of code 150, the last layout of inflateGroup2.
      sKeys.put("layout/dialog_records_confirm_0", 2131493093);
      // Tag of code 151, the first layout of inflateGroup3.
      sKeys.put("layout/dialog_search_distance_select_0", 2131493094);
      sKeys.put("layout/dialog_select_diseases_status_0", 2131493095);
      sKeys.put("layout/dialog_sleep_add_update_picker_0", 2131493097);
      sKeys.put("layout/dialog_sleep_delete_confirm_0", 2131493098);
      sKeys.put("layout/dialog_sleep_detail_bottom_sheet_0", 2131493099);
      sKeys.put("layout/dialog_sleep_fitbit_cooperation_confirm_0", 2131493100);
      sKeys.put("layout/dialog_withdrawal_complete_0", 2131493101);
      sKeys.put("layout/dialog_withdrawal_confirm_code_0", 2131493102);
      sKeys.put("layout/dialog_withdrawal_confirm_code_error_0", 2131493103);
      sKeys.put("layout/dialog_withdrawal_unexpected_error_0", 2131493104);
      sKeys.put("layout/epoxy_cooperation_empty_0", 2131493105);
      sKeys.put("layout/epoxy_diseases_level_0", 2131493106);
      sKeys.put("layout/epoxy_diseases_level_last_0", 2131493107);
      sKeys.put("layout/epoxy_diseases_level_last_header_0", 2131493108);
      sKeys.put("layout/epoxy_diseases_level_last_message_0", 2131493109);
      sKeys.put("layout/epoxy_select_diseases_status_0", 2131493110);
      sKeys.put("layout/epoxy_user_info_account_header_0", 2131493111);
      sKeys.put("layout/epoxy_user_info_diseases_detail_0", 2131493112);
      sKeys.put("layout/epoxy_user_info_diseases_detail_header_0", 2131493113);
      sKeys.put("layout/fragment_banner_0", 2131493115);
      sKeys.put("layout/fragment_chart_blood_pressure_0", 2131493117);
      sKeys.put("layout/fragment_chart_motion_0", 2131493118);
      sKeys.put("layout/fragment_chart_weight_0", 2131493119);
      sKeys.put("layout/fragment_home_0", 2131493120);
      sKeys.put("layout/fragment_mall_0", 2131493121);
      sKeys.put("layout/fragment_measured_data_list_0", 2131493122);
      sKeys.put("layout/fragment_measured_summary_list_0", 2131493123);
      sKeys.put("layout/fragment_mypage_0", 2131493124);
      sKeys.put("layout/fragment_peripherals_0", 2131493125);
      sKeys.put("layout/fragment_point_list_0", 2131493126);
      sKeys.put("layout/fragment_prescription_tab_list_0", 2131493127);
      sKeys.put("layout/fragment_prescription_transmit_tab_list_0", 2131493128);
      sKeys.put("layout/fragment_search_conditions_0", 2131493129);
      sKeys.put("layout/fragment_search_result_list_0", 2131493130);
      sKeys.put("layout/fragment_search_result_map_0", 2131493131);
      sKeys.put("layout/fragment_share_0", 2131493132);
      sKeys.put("layout/fragment_sleep_list_tab_graph_0", 2131493133);
      sKeys.put("layout/fragment_sleep_list_tab_list_0", 2131493134);
      sKeys.put("layout/fragment_taking_medicine_tab_list_0", 2131493135);
      sKeys.put("layout/item_blood_pressure_cell_0", 2131493144);
      sKeys.put("layout/item_blood_pressure_summary_cell_0", 2131493145);
      sKeys.put("layout/item_motion_cell_0", 2131493151);
      sKeys.put("layout/item_weight_cell_0", 2131493159);
      sKeys.put("layout/list_item_blood_pressure_0", 2131493162);
      sKeys.put("layout/list_item_blood_pressure_summary_0", 2131493163);
      sKeys.put("layout/list_item_cooperates_history_0", 2131493166);
      sKeys.put("layout/list_item_cooperates_settings_0", 2131493167);
      sKeys.put("layout/list_item_loading_0", 2131493168);
      sKeys.put("layout/list_item_medial_institution_0", 2131493169);
      // Tag of code 200, the last layout of inflateGroup3.
      sKeys.put("layout/list_item_motion_0", 2131493170);
      // Tag of code 201, the first layout of inflateGroup4.
      sKeys.put("layout/list_item_payment_history_0", 2131493173);
      sKeys.put("layout/list_item_point_task_0", 2131493175);
      sKeys.put("layout/list_item_points_0", 2131493176);
      sKeys.put("layout/list_item_weight_0", 2131493179);
      // Tag of code 205, whose id 2131493254 follows the widest gap in the table.
      sKeys.put("layout/progress_bar_view_0", 2131493254);
      sKeys.put("layout/table_blood_pressure_0", 2131493262);
      sKeys.put("layout/table_weight_0", 2131493263);
      sKeys.put("layout/view_cooperation_setting_fitbit_item_0", 2131493281);
      sKeys.put("layout/view_cooperation_setting_item_0", 2131493282);
      sKeys.put("layout/view_medical_institution_info_holiday_text_0", 2131493284);
      sKeys.put("layout/view_medicine_timing_select_0", 2131493285);
      sKeys.put("layout/view_prescription_register_medicine_0", 2131493286);
      sKeys.put("layout/view_prescription_register_medicine_title_0", 2131493287);
      sKeys.put("layout/view_sleep_detail_bar_graph_background_0", 2131493288);
      sKeys.put("layout/view_sleep_list_graph_vertical_dotted_line_0", 2131493289);
      sKeys.put("layout/view_taking_medicine_clothes_register_list_0", 2131493290);
      sKeys.put("layout/view_taking_medicine_register_list_0", 2131493291);
      sKeys.put("layout/view_taking_medicine_tab_list_medicine_0", 2131493292);
      sKeys.put("layout/view_taking_medicine_tab_list_note_0", 2131493293);
      // Tag of code 220, the last entry. A new layout needs a put here, a put in layoutIdToCode
      // and a case in the method for its band, or getLayoutId and getDataBinder will disagree
      // about it.
      sKeys.put("layout/view_user_info_diseases_memo_0", 2131493294);
    }
  }
}
