/*
 * Builds the app's object graph by hand and supplies view models to screens. Repositories are lazy
 * properties made from the context, except the database one, which uses welvovanDatabase. Use
 * cases are lazy properties made from repositories, and a map from view-model class to creator
 * lambda feeds the one factory the providers return. Reading a dependency builds the chain below
 * it on demand. Opening the devices screen runs DevicesViewModel's lambda, which reads
 * devicesUseCase. That builds devicesRepository, welvovanRepository and, through it, the Room
 * database. Kotlin's default lazy is synchronized, so threads racing on a property still get one
 * instance.
 */
package core

import jp.welvovan.karte.presentation.ui.home.food_function.food_list.FoodListViewModel
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.FoodAddUpdateViewModel
import jp.welvovan.karte.presentation.ui.home.food_function.food_comment.FoodCommentViewModel
import jp.welvovan.karte.presentation.ui.album_select.AlbumSelectViewModel
import jp.welvovan.karte.presentation.ui.photo_select.PhotoSelectViewModel
import jp.welvovan.karte.presentation.ui.pictureviewer.PictureViewerViewModel
import jp.welvovan.karte.presentation.ui.diseases.start.DiseasesRegisterStartViewModel
import jp.welvovan.karte.presentation.ui.diseases.DiseasesRegisterViewModel
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelViewModel
import jp.welvovan.karte.presentation.ui.diseases.search.DiseasesSearchViewModel
import jp.welvovan.karte.presentation.ui.diseases.diseases_name.DiseasesNameViewModel
import jp.welvovan.karte.presentation.ui.help.HelpViewModel
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import javax.inject.Provider
import jp.welvovan.karte.ApplicationComponent
import jp.welvovan.karte.presentation.ui.mall.MallViewModel
import jp.welvovan.karte.presentation.ui.share.ShareViewModel
import jp.welvovan.karte.presentation.ui.home.HomeViewModel
import jp.welvovan.karte.domain.usecase.activities.ActivitiesUseCase
import jp.welvovan.karte.domain.usecase.activities.ActivitiesUseCaseImpl
import jp.welvovan.karte.domain.usecase.album_select.AlbumSelectUseCase
import jp.welvovan.karte.domain.usecase.album_select.AlbumSelectUseCaseImpl
import jp.welvovan.karte.domain.usecase.auth.AuthUseCase
import jp.welvovan.karte.domain.usecase.auth.AuthUseCaseImpl
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.base.BaseUseCaseImpl
import jp.welvovan.karte.domain.usecase.disclosure.DisclosureUseCase
import jp.welvovan.karte.domain.usecase.disclosure.DisclosureUseCaseImpl
import jp.welvovan.karte.domain.usecase.devices.BloodPressureMeasurementUseCase
import jp.welvovan.karte.domain.usecase.devices.BloodPressureMeasurementUseCaseImpl
import jp.welvovan.karte.domain.usecase.devices.DevicesUseCase
import jp.welvovan.karte.domain.usecase.devices.DevicesUseCaseImpl
import jp.welvovan.karte.domain.usecase.diseases.DiseasesUseCase
import jp.welvovan.karte.domain.usecase.diseases.DiseasesUseCaseImpl
import jp.welvovan.karte.domain.usecase.health_connect.HealthConnectUseCase
import jp.welvovan.karte.domain.usecase.health_connect.HealthConnectUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.HomeUseCase
import jp.welvovan.karte.domain.usecase.home.HomeUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.food_function.food_add_update.FoodAddUpdateUseCase
import jp.welvovan.karte.domain.usecase.home.food_function.food_add_update.FoodAddUpdateUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.food_function.food_list.FoodListUseCase
import jp.welvovan.karte.domain.usecase.home.food_function.food_list.FoodListUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_finish.MedicineFinishUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_finish.MedicineFinishUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register.MedicineRegisterUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register.MedicineRegisterUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_search.MedicineSearchUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_search.MedicineSearchUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_top.MedicineTopUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_top.MedicineTopUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit.PrescriptionTransmitUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit.PrescriptionTransmitUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_add_update.SleepAddUpdateUseCase
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_add_update.SleepAddUpdateUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_detail.SleepDetailUseCase
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_detail.SleepDetailUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_list.SleepListUseCase
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_list.SleepListUseCaseImpl
import jp.welvovan.karte.domain.usecase.mypage.cooperation.CooperationUseCase
import jp.welvovan.karte.domain.usecase.mypage.cooperation.CooperationUseCaseImpl
import jp.welvovan.karte.domain.usecase.mypage.payment.PaymentUseCase
import jp.welvovan.karte.domain.usecase.mypage.payment.PaymentUseCaseImpl
import jp.welvovan.karte.domain.usecase.mypage.search_medical_institution.MedicalInstitutionUseCase
import jp.welvovan.karte.domain.usecase.mypage.search_medical_institution.MedicalInstitutionUseCaseImpl
import jp.welvovan.karte.domain.usecase.photo_select.PhotoSelectUseCase
import jp.welvovan.karte.domain.usecase.photo_select.PhotoSelectUseCaseImpl
import jp.welvovan.karte.domain.usecase.point.PointUseCase
import jp.welvovan.karte.domain.usecase.point.PointUseCaseImpl
import jp.welvovan.karte.domain.usecase.profile.ProfileUseCase
import jp.welvovan.karte.domain.usecase.profile.ProfileUseCaseImpl
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCaseImpl
import jp.welvovan.karte.domain.usecase.withdrawal.WithdrawalUseCase
import jp.welvovan.karte.domain.usecase.withdrawal.WithdrawalUseCaseImpl
import jp.welvovan.karte.infra.db.WelvovanDatabase
import jp.welvovan.karte.infra.repository.activities.ActivitiesRepository
import jp.welvovan.karte.infra.repository.activities.ActivitiesRepositoryImpl
import jp.welvovan.karte.infra.repository.auth.AuthRepository
import jp.welvovan.karte.infra.repository.auth.AuthRepositoryImpl
import jp.welvovan.karte.infra.repository.db.WelvovanRepository
import jp.welvovan.karte.infra.repository.db.WelvovanRepositoryImpl
import jp.welvovan.karte.infra.repository.devices.DevicesCooperationStatusRepository
import jp.welvovan.karte.infra.repository.devices.DevicesCooperationStatusRepositoryImpl
import jp.welvovan.karte.infra.repository.devices.DevicesRepository
import jp.welvovan.karte.infra.repository.devices.DevicesRepositoryImpl
import jp.welvovan.karte.infra.repository.disclosure.DisclosureRepository
import jp.welvovan.karte.infra.repository.disclosure.DisclosureRepositoryImpl
import jp.welvovan.karte.infra.repository.diseases.DiseasesRepository
import jp.welvovan.karte.infra.repository.diseases.DiseasesRepositoryImpl
import jp.welvovan.karte.infra.repository.firebase.analytics.FirebaseAnalyticsRepository
import jp.welvovan.karte.infra.repository.firebase.analytics.FirebaseAnalyticsRepositoryImpl
import jp.welvovan.karte.infra.repository.food.FoodRepository
import jp.welvovan.karte.infra.repository.food.FoodRepositoryImpl
import jp.welvovan.karte.infra.repository.gallery.GalleryRepository
import jp.welvovan.karte.infra.repository.gallery.GalleryRepositoryImpl
import jp.welvovan.karte.infra.repository.health_connect.HealthConnectRepository
import jp.welvovan.karte.infra.repository.health_connect.HealthConnectRepositoryImpl
import jp.welvovan.karte.infra.repository.medical_institution.MedicalInstitutionRepository
import jp.welvovan.karte.infra.repository.medical_institution.MedicalInstitutionRepositoryImpl
import jp.welvovan.karte.infra.repository.medicine.MedicineRepository
import jp.welvovan.karte.infra.repository.medicine.MedicineRepositoryImpl
import jp.welvovan.karte.infra.repository.patient.PatientRepository
import jp.welvovan.karte.infra.repository.patient.PatientRepositoryImpl
import jp.welvovan.karte.infra.repository.payment.PaymentRepository
import jp.welvovan.karte.infra.repository.payment.PaymentRepositoryImpl
import jp.welvovan.karte.infra.repository.preference.health_connect.HealthConnectPreferencesRepository
import jp.welvovan.karte.infra.repository.preference.health_connect.HealthConnectPreferencesRepositoryImpl
import jp.welvovan.karte.infra.repository.preference.user_info.UserInfoPreferencesRepository
import jp.welvovan.karte.infra.repository.preference.user_info.UserInfoPreferencesRepositoryImpl
import jp.welvovan.karte.infra.repository.prescription_transmit.PrescriptionTransmitRepository
import jp.welvovan.karte.infra.repository.prescription_transmit.PrescriptionTransmitRepositoryImpl
import jp.welvovan.karte.infra.repository.profile.ProfileRepository
import jp.welvovan.karte.infra.repository.profile.ProfileRepositoryImpl
import jp.welvovan.karte.infra.repository.search.SearchRepository
import jp.welvovan.karte.infra.repository.search.SearchRepositoryImpl
import jp.welvovan.karte.infra.repository.sleep.SleepRepository
import jp.welvovan.karte.infra.repository.sleep.SleepRepositoryImpl
import jp.welvovan.karte.infra.repository.version.VersionRepository
import jp.welvovan.karte.infra.repository.version.VersionRepositoryImpl
import jp.welvovan.karte.infra.repository.withdrawal.WithdrawalRepository
import jp.welvovan.karte.infra.repository.withdrawal.WithdrawalRepositoryImpl
import jp.welvovan.karte.presentation.ui.login.docomo_login.DocomoLoginViewModel
import jp.welvovan.karte.presentation.ui.login.login_select.LoginSelectViewModel
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopViewModel

import jp.welvovan.karte.presentation.ui.login.new_account_register.NewAccountRegisterViewModel
import jp.welvovan.karte.presentation.ui.login.new_register.NewRegisterViewModel
import jp.welvovan.karte.presentation.ui.login.new_user_info_register.NewUserInfoRegisterViewModel
import jp.welvovan.karte.presentation.ui.login.pass_code_input.PassCodeInputViewModel
import jp.welvovan.karte.presentation.ui.splash.SplashViewModel
import jp.welvovan.karte.presentation.ui.devices.DevicesViewModel
import jp.welvovan.karte.presentation.ui.devices.MeasurementDataConfirmViewModel
import jp.welvovan.karte.presentation.ui.disclosure_register.DisclosureRegisterViewModel
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicViewModel
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceViewModel
import jp.welvovan.karte.presentation.ui.health_connect.HealthConnectPermissionsViewModel
import jp.welvovan.karte.presentation.ui.motion.MotionViewModel
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.MedicineFinishViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search.MedicineSearchViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dispensing_amount.MedicineDispensingAmountSelectViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.TakingMedicineIntervalSelectViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval.TakingMedicineDayIntervalSelectViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_week_interval.TakingMedicineWeekIntervalSelectViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add.MedicineTimingAddViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.taking_list.TakingMedicineTabListViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.PrescriptionQrReadViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.PrescriptionRegisterTopViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.PrescriptionTabListViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTopViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.log.PrescriptionTransmitLogViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer.PrescriptionPictureViewerViewModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_transmit.PrescriptionTransmitTabListViewModel
import module.BaseModule
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.SleepAddUpdateViewModel
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.SleepDetailViewModel
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListViewModel
import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsViewModel
import jp.welvovan.karte.presentation.ui.search_medical_institution.subjects.SelectSubjectsViewModel
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultViewModel
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoViewModel
import jp.welvovan.karte.presentation.ui.payment.MedicalInstitutionQRReadViewModel
import jp.welvovan.karte.presentation.ui.payment.InputPaymentAmountViewModel
import jp.welvovan.karte.presentation.ui.payment.PaymentHistoryViewModel
import jp.welvovan.karte.presentation.ui.mypage.MyPageViewModel
import jp.welvovan.karte.presentation.ui.mypage.user_info.UserInfoViewModel
import jp.welvovan.karte.presentation.ui.profile.ProfileEditViewModel
import jp.welvovan.karte.presentation.ui.withdrawal.WithdrawalViewModel

/**
 * The app's hand-made object graph (no annotation processing runs in this build): created once by
 * KarteApplication from its modules. Every repository and use case is made once, on first use, and
 * the view-model factory creates each screen's view model with them.
 *
 * The callers reach it under several names ([component], [appComponent]); each is this graph.
 */
class AppComponent(val baseModule: BaseModule, val contextModule: ContextModule) : ApplicationComponent {

    @JvmField
    val component: AppComponent = this

    /**
     * The same kind of public field under another name. As a val set to this, it can never point
     * to a different graph.
     */
    @JvmField
    val appComponent: AppComponent = this

    /**
     * A third name for callers; the three fields hold the same reference, so == between any two of
     * them is true.
     */
    @JvmField
    val dependencies: AppComponent = this

    /** Set by the launcher once its view model and observers are in place. */
    @JvmField
    var isInitialized: Boolean = false

    /** The application context. */
    val context: Context get() = contextModule.provideContext()

    //region Providers read by the callers
    @JvmField
    val viewModelFactoryProvider: Provider<ViewModelProvider.Factory> = Provider { factory }

    /** Same as [viewModelFactoryProvider]. */
    @JvmField
    val appViewModelFactory: Provider<ViewModelProvider.Factory> = viewModelFactoryProvider

    /** Same as [viewModelFactoryProvider]. */
    @JvmField
    val viewModelFactory: Provider<ViewModelProvider.Factory> = viewModelFactoryProvider

    /** The context the infra/api clients of the repositories are built from. */
    @JvmField
    val apiProvider: Provider<Context> = Provider { context }

    /**
     * Calling get() forces the analytics repository's lazy, so a caller can create it before any
     * view model does. Later calls and trackerUseCase get that same instance.
     */
    @JvmField
    val analyticsRepositoryProvider: Provider<FirebaseAnalyticsRepository> = Provider { firebaseAnalyticsRepository }
    //endregion

    //region Databases
    val welvovanDatabase: WelvovanDatabase by lazy {
        // Runs once, on the first read of welvovanDatabase. welvovanRepository is built from it,
        // so the first read of that repository, through devicesUseCase, builds the database first.
        // The fixed name keeps the graph on one database file.
        Room.databaseBuilder(context, WelvovanDatabase::class.java, WELVOVAN_DATABASE_NAME).build()
    }
    //endregion

    //region Repositories
    val activitiesRepository: ActivitiesRepository by lazy { ActivitiesRepositoryImpl(context) }
    /**
     * Passed to authUseCase as its third argument. DocomoLoginViewModel,
     * NewAccountRegisterViewModel, NewUserInfoRegisterViewModel and DisclosureRegisterViewModel
     * therefore all work through one instance of it.
     */
    val authRepository: AuthRepository by lazy { AuthRepositoryImpl(context) }
    /**
     * Feeds cooperationUseCase, which both CooperationSettingViewModel and SleepListViewModel
     * take, so both screens read link status through the same object.
     */
    val devicesCooperationStatusRepository: DevicesCooperationStatusRepository by lazy { DevicesCooperationStatusRepositoryImpl(context) }
    /**
     * Built on the first read of devicesUseCase; DevicesViewModel is the view model in the map
     * that reaches it.
     */
    val devicesRepository: DevicesRepository by lazy { DevicesRepositoryImpl(context) }
    /**
     * Feeds disclosureUseCase, which DisclosureRegisterViewModel and
     * NewRegisterTermsOfServiceViewModel share.
     */
    val disclosureRepository: DisclosureRepository by lazy { DisclosureRepositoryImpl(context) }
    /**
     * Paired with searchRepository inside diseasesUseCase. Whichever diseases view model, or
     * UserInfoViewModel, is created first builds it.
     */
    val diseasesRepository: DiseasesRepository by lazy { DiseasesRepositoryImpl(context) }
    /**
     * Backs trackerUseCase, which almost every creator in the map takes, so creating nearly any
     * view model builds it. analyticsRepositoryProvider hands out this same instance.
     */
    val firebaseAnalyticsRepository: FirebaseAnalyticsRepository by lazy { FirebaseAnalyticsRepositoryImpl(context) }
    /**
     * Shared by foodListUseCase and foodAddUpdateUseCase. FoodAddUpdateViewModel takes both use
     * cases, so it works with two objects over this one repository.
     */
    val foodRepository: FoodRepository by lazy { FoodRepositoryImpl(context) }
    /**
     * Used by four use cases: album select, photo select, food add/update and prescription
     * transmit. Picture selection and both of those flows therefore share one instance.
     */
    val galleryRepository: GalleryRepository by lazy { GalleryRepositoryImpl(context) }
    /**
     * Combined with healthConnectPreferencesRepository inside healthConnectUseCase, which
     * HealthConnectPermissionsViewModel and MotionViewModel share.
     */
    val healthConnectRepository: HealthConnectRepository by lazy { HealthConnectRepositoryImpl(context) }
    /**
     * Backs medicalInstitutionUseCase, which the institution search, info and QR view models and
     * PrescriptionTransmitViewModel all take.
     */
    val medicalInstitutionRepository: MedicalInstitutionRepository by lazy { MedicalInstitutionRepositoryImpl(context) }
    /**
     * One instance behind three use cases: medicineFinishUseCase, medicineRegisterUseCase and
     * medicineTopUseCase.
     */
    val medicineRepository: MedicineRepository by lazy { MedicineRepositoryImpl(context) }
    /**
     * Read by the auth, base and point use cases. Any screen that takes baseUseCase builds it
     * together with versionRepository.
     */
    val patientRepository: PatientRepository by lazy { PatientRepositoryImpl(context) }
    /**
     * Backs paymentUseCase, which MyPageViewModel, MedicalInstitutionInfoViewModel,
     * InputPaymentAmountViewModel and PaymentHistoryViewModel share.
     */
    val paymentRepository: PaymentRepository by lazy { PaymentRepositoryImpl(context) }
    /**
     * The second argument of healthConnectUseCase. Like the other repositories, it is built from
     * context when first read, not when the graph is made.
     */
    val healthConnectPreferencesRepository: HealthConnectPreferencesRepository by lazy { HealthConnectPreferencesRepositoryImpl(context) }
    /**
     * The first argument of authUseCase. It is built together with patientRepository and
     * authRepository when the first view model that takes authUseCase is created.
     */
    val userInfoPreferencesRepository: UserInfoPreferencesRepository by lazy { UserInfoPreferencesRepositoryImpl(context) }
    /**
     * Backs prescriptionTransmitUseCase, which MedicineTopViewModel and the three prescription
     * transmit view models share.
     */
    val prescriptionTransmitRepository: PrescriptionTransmitRepository by lazy { PrescriptionTransmitRepositoryImpl(context) }
    /**
     * Backs profileUseCase, which ProfileEditViewModel takes.
     */
    val profileRepository: ProfileRepository by lazy { ProfileRepositoryImpl(context) }
    /**
     * Shared by diseasesUseCase and medicineSearchUseCase, so disease and medicine searches go
     * through one instance.
     */
    val searchRepository: SearchRepository by lazy { SearchRepositoryImpl(context) }
    /**
     * One instance behind the sleep list, detail and add/update use cases, so all three sleep view
     * models end up on it.
     */
    val sleepRepository: SleepRepository by lazy { SleepRepositoryImpl(context) }
    /**
     * The second argument of baseUseCase, which is the only use case in this graph that takes it.
     */
    val versionRepository: VersionRepository by lazy { VersionRepositoryImpl(context) }
    /**
     * Backs withdrawalUseCase, which WithdrawalViewModel takes.
     */
    val withdrawalRepository: WithdrawalRepository by lazy { WithdrawalRepositoryImpl(context) }
    /**
     * Unlike the repositories above, it is built from welvovanDatabase rather than context, so its
     * first read also builds the Room database.
     */
    val welvovanRepository: WelvovanRepository by lazy { WelvovanRepositoryImpl(welvovanDatabase) }
    //endregion

    //region Use cases
    val activitiesUseCase: ActivitiesUseCase by lazy { ActivitiesUseCaseImpl(activitiesRepository) }
    /**
     * Built on galleryRepository; AlbumSelectViewModel is the view model in the map that takes it.
     */
    val albumSelectUseCase: AlbumSelectUseCase by lazy { AlbumSelectUseCaseImpl(galleryRepository) }
    /**
     * Built from the user-info preferences, patient and auth repositories, in that order; its
     * first read builds all three.
     */
    val authUseCase: AuthUseCase by lazy { AuthUseCaseImpl(userInfoPreferencesRepository, patientRepository, authRepository) }
    /**
     * Takes the context directly instead of a repository; MeasurementDataConfirmViewModel is the
     * view model that takes it.
     */
    val bloodPressureMeasurementUseCase: BloodPressureMeasurementUseCase by lazy { BloodPressureMeasurementUseCaseImpl(context) }
    /**
     * Taken by most of the screens' view models. Its first read builds patientRepository and
     * versionRepository, so those two usually exist soon after the first screen opens.
     */
    val baseUseCase: BaseUseCase by lazy { BaseUseCaseImpl(patientRepository, versionRepository) }
    /**
     * Wraps disclosureRepository for the disclosure registration and terms-of-service view models.
     */
    val disclosureUseCase: DisclosureUseCase by lazy { DisclosureUseCaseImpl(disclosureRepository) }
    /**
     * Takes context, devicesRepository and welvovanRepository. Its first read is what builds the
     * Room database, through welvovanRepository.
     */
    val devicesUseCase: DevicesUseCase by lazy { DevicesUseCaseImpl(context, devicesRepository, welvovanRepository) }
    /**
     * Combines diseasesRepository with searchRepository. The diseases start, register, search and
     * level view models and UserInfoViewModel all share it.
     */
    val diseasesUseCase: DiseasesUseCase by lazy { DiseasesUseCaseImpl(diseasesRepository, searchRepository) }
    /**
     * Combines healthConnectRepository with its preferences repository; the permissions view model
     * and MotionViewModel share it.
     */
    val healthConnectUseCase: HealthConnectUseCase by lazy { HealthConnectUseCaseImpl(healthConnectRepository, healthConnectPreferencesRepository) }
    /**
     * Takes only the context; HomeViewModel is the view model in the map that uses it.
     */
    val homeUseCase: HomeUseCase by lazy { HomeUseCaseImpl(context) }
    /**
     * Needs foodRepository and galleryRepository; FoodAddUpdateViewModel takes it together with
     * foodListUseCase and pointUseCase.
     */
    val foodAddUpdateUseCase: FoodAddUpdateUseCase by lazy { FoodAddUpdateUseCaseImpl(foodRepository, galleryRepository) }
    /**
     * Shared by FoodListViewModel and FoodAddUpdateViewModel, so both screens use one object.
     */
    val foodListUseCase: FoodListUseCase by lazy { FoodListUseCaseImpl(foodRepository) }
    /**
     * Built on medicineRepository for MedicineFinishViewModel.
     */
    val medicineFinishUseCase: MedicineFinishUseCase by lazy { MedicineFinishUseCaseImpl(medicineRepository) }
    /**
     * Shared by four view models: TakingMedicineRegister, PrescriptionQrRead,
     * PrescriptionRegisterTop and MedicineRegister.
     */
    val medicineRegisterUseCase: MedicineRegisterUseCase by lazy { MedicineRegisterUseCaseImpl(medicineRepository) }
    /**
     * Built on searchRepository, the same instance diseasesUseCase uses, for
     * MedicineSearchViewModel.
     */
    val medicineSearchUseCase: MedicineSearchUseCase by lazy { MedicineSearchUseCaseImpl(searchRepository) }
    /**
     * Shared by the taking-medicine tab list and prescription tab list view models.
     */
    val medicineTopUseCase: MedicineTopUseCase by lazy { MedicineTopUseCaseImpl(medicineRepository) }
    /**
     * Combines prescriptionTransmitRepository with galleryRepository; MedicineTopViewModel and the
     * three transmit view models share it.
     */
    val prescriptionTransmitUseCase: PrescriptionTransmitUseCase by lazy { PrescriptionTransmitUseCaseImpl(prescriptionTransmitRepository, galleryRepository) }
    /**
     * For SleepAddUpdateViewModel; its sleepRepository is the one the other sleep use cases hold.
     */
    val sleepAddUpdateUseCase: SleepAddUpdateUseCase by lazy { SleepAddUpdateUseCaseImpl(sleepRepository) }
    /**
     * For SleepDetailViewModel, over the same sleepRepository.
     */
    val sleepDetailUseCase: SleepDetailUseCase by lazy { SleepDetailUseCaseImpl(sleepRepository) }
    /**
     * For SleepListViewModel, which also takes cooperationUseCase.
     */
    val sleepListUseCase: SleepListUseCase by lazy { SleepListUseCaseImpl(sleepRepository) }
    /**
     * Built on devicesCooperationStatusRepository; CooperationSettingViewModel and
     * SleepListViewModel share it.
     */
    val cooperationUseCase: CooperationUseCase by lazy { CooperationUseCaseImpl(devicesCooperationStatusRepository) }
    /**
     * Built on paymentRepository and shared by the my page, institution info and both payment view
     * models.
     */
    val paymentUseCase: PaymentUseCase by lazy { PaymentUseCaseImpl(paymentRepository) }
    /**
     * Shared by the search conditions, search result, institution info, institution QR and
     * prescription transmit view models.
     */
    val medicalInstitutionUseCase: MedicalInstitutionUseCase by lazy { MedicalInstitutionUseCaseImpl(medicalInstitutionRepository) }
    /**
     * Built on galleryRepository, the same instance albumSelectUseCase uses.
     */
    val photoSelectUseCase: PhotoSelectUseCase by lazy { PhotoSelectUseCaseImpl(galleryRepository) }
    /**
     * Built on patientRepository; FoodAddUpdateViewModel is the view model that takes it.
     */
    val pointUseCase: PointUseCase by lazy { PointUseCaseImpl(patientRepository) }
    /**
     * Built on profileRepository for ProfileEditViewModel.
     */
    val profileUseCase: ProfileUseCase by lazy { ProfileUseCaseImpl(profileRepository) }
    /**
     * Built on firebaseAnalyticsRepository and passed to almost every creator in the map, so
     * nearly all view models share this one instance.
     */
    val trackerUseCase: TrackerUseCase by lazy { TrackerUseCaseImpl(firebaseAnalyticsRepository) }
    /**
     * Built on withdrawalRepository for WithdrawalViewModel.
     */
    val withdrawalUseCase: WithdrawalUseCase by lazy { WithdrawalUseCaseImpl(withdrawalRepository) }
    //endregion

    /**
     * How each view model is made: one line per screen, `SomeViewModel::class.java to { SomeViewModel(...) }`,
     * with the use cases above.
     */
    private val viewModelCreators: Map<Class<out ViewModel>, () -> ViewModel> = mapOf(
        SplashViewModel::class.java to { SplashViewModel(context, baseUseCase, trackerUseCase) },
        MallViewModel::class.java to { MallViewModel(context, baseUseCase, trackerUseCase) },
        ShareViewModel::class.java to { ShareViewModel(trackerUseCase) },
        LoginTopViewModel::class.java to { LoginTopViewModel(trackerUseCase) },
        LoginSelectViewModel::class.java to { LoginSelectViewModel(trackerUseCase) },
        DocomoLoginViewModel::class.java to { DocomoLoginViewModel(trackerUseCase, authUseCase) },

        NewRegisterViewModel::class.java to { NewRegisterViewModel(trackerUseCase) },
        NewAccountRegisterViewModel::class.java to { NewAccountRegisterViewModel(context, trackerUseCase, authUseCase) },
        PassCodeInputViewModel::class.java to { PassCodeInputViewModel(trackerUseCase) },
        NewUserInfoRegisterViewModel::class.java to { NewUserInfoRegisterViewModel(trackerUseCase, authUseCase) },

        DiseasesRegisterStartViewModel::class.java to { DiseasesRegisterStartViewModel(context, baseUseCase, trackerUseCase, diseasesUseCase) },

        DisclosureRegisterViewModel::class.java to { DisclosureRegisterViewModel(trackerUseCase, disclosureUseCase, authUseCase) },
        NewRegisterTermsOfServiceViewModel::class.java to { NewRegisterTermsOfServiceViewModel(context, trackerUseCase, disclosureUseCase) },
        RegisterPrimaryClinicViewModel::class.java to { RegisterPrimaryClinicViewModel(trackerUseCase) },
        HomeViewModel::class.java to { HomeViewModel(trackerUseCase, homeUseCase) },

        DiseasesRegisterViewModel::class.java to { DiseasesRegisterViewModel(context, trackerUseCase, diseasesUseCase) },
        DiseasesSearchViewModel::class.java to { DiseasesSearchViewModel(context, baseUseCase, trackerUseCase, diseasesUseCase) },
        DiseasesNameViewModel::class.java to { DiseasesNameViewModel(context, trackerUseCase) },
        DiseasesLevelViewModel::class.java to { DiseasesLevelViewModel(context, trackerUseCase, diseasesUseCase) },
        HelpViewModel::class.java to { HelpViewModel(trackerUseCase) },

        DevicesViewModel::class.java to { DevicesViewModel(context, baseUseCase, trackerUseCase, devicesUseCase) },
        MeasurementDataConfirmViewModel::class.java to { MeasurementDataConfirmViewModel(bloodPressureMeasurementUseCase) },

        FoodListViewModel::class.java to { FoodListViewModel(context, baseUseCase, trackerUseCase, foodListUseCase) },
        FoodAddUpdateViewModel::class.java to { FoodAddUpdateViewModel(context, baseUseCase, trackerUseCase, foodListUseCase, foodAddUpdateUseCase, pointUseCase) },
        FoodCommentViewModel::class.java to { FoodCommentViewModel(context, baseUseCase, trackerUseCase) },
        AlbumSelectViewModel::class.java to { AlbumSelectViewModel(context, albumSelectUseCase, trackerUseCase) },
        PhotoSelectViewModel::class.java to { PhotoSelectViewModel(context, photoSelectUseCase, trackerUseCase) },
        PictureViewerViewModel::class.java to { PictureViewerViewModel(trackerUseCase) },
        HealthConnectPermissionsViewModel::class.java to { HealthConnectPermissionsViewModel(healthConnectUseCase) },
        MotionViewModel::class.java to { MotionViewModel(healthConnectUseCase, activitiesUseCase) },
        CooperationSettingViewModel::class.java to { CooperationSettingViewModel(context, trackerUseCase, cooperationUseCase) },
        SleepListViewModel::class.java to { SleepListViewModel(context, baseUseCase, trackerUseCase, sleepListUseCase, cooperationUseCase) },
        SleepDetailViewModel::class.java to { SleepDetailViewModel(context, baseUseCase, trackerUseCase, sleepDetailUseCase) },
        SleepAddUpdateViewModel::class.java to { SleepAddUpdateViewModel(context, trackerUseCase, sleepAddUpdateUseCase) },
        TakingMedicineTabListViewModel::class.java to { TakingMedicineTabListViewModel(context, baseUseCase, trackerUseCase, medicineTopUseCase) },
        TakingMedicineRegisterViewModel::class.java to { TakingMedicineRegisterViewModel(context, baseUseCase, trackerUseCase, medicineRegisterUseCase) },
        PrescriptionQrReadViewModel::class.java to { PrescriptionQrReadViewModel(context, baseUseCase, trackerUseCase, medicineRegisterUseCase) },
        PrescriptionQrResultViewModel::class.java to { PrescriptionQrResultViewModel(context, baseUseCase, trackerUseCase) },
        MedicineTopViewModel::class.java to { MedicineTopViewModel(context, baseUseCase, prescriptionTransmitUseCase, trackerUseCase) },
        PrescriptionTabListViewModel::class.java to { PrescriptionTabListViewModel(context, baseUseCase, trackerUseCase, medicineTopUseCase) },
        PrescriptionRegisterTopViewModel::class.java to { PrescriptionRegisterTopViewModel(context, baseUseCase, trackerUseCase, medicineRegisterUseCase) },
        MedicineRegisterViewModel::class.java to { MedicineRegisterViewModel(context, baseUseCase, trackerUseCase, medicineRegisterUseCase) },
        MedicineFinishViewModel::class.java to { MedicineFinishViewModel(context, baseUseCase, trackerUseCase, medicineFinishUseCase) },
        MedicineSearchViewModel::class.java to { MedicineSearchViewModel(context, baseUseCase, trackerUseCase, medicineSearchUseCase) },
        MedicineCapacityUnitSelectViewModel::class.java to { MedicineCapacityUnitSelectViewModel(context, baseUseCase, trackerUseCase) },
        MedicineDispensingAmountSelectViewModel::class.java to { MedicineDispensingAmountSelectViewModel(context, baseUseCase, trackerUseCase) },
        TakingMedicineIntervalSelectViewModel::class.java to { TakingMedicineIntervalSelectViewModel(context, baseUseCase, trackerUseCase) },
        TakingMedicineDayIntervalSelectViewModel::class.java to { TakingMedicineDayIntervalSelectViewModel(context, baseUseCase, trackerUseCase) },
        TakingMedicineWeekIntervalSelectViewModel::class.java to { TakingMedicineWeekIntervalSelectViewModel(context, baseUseCase, trackerUseCase) },
        MedicineTimingAddViewModel::class.java to { MedicineTimingAddViewModel(context, baseUseCase, trackerUseCase) },
        SearchConditionsViewModel::class.java to { SearchConditionsViewModel(context, baseUseCase, medicalInstitutionUseCase, trackerUseCase) },
        SelectSubjectsViewModel::class.java to { SelectSubjectsViewModel(context, baseUseCase, trackerUseCase) },
        SearchResultViewModel::class.java to { SearchResultViewModel(context, baseUseCase, medicalInstitutionUseCase, trackerUseCase) },
        MedicalInstitutionInfoViewModel::class.java to { MedicalInstitutionInfoViewModel(context, trackerUseCase, baseUseCase, medicalInstitutionUseCase, paymentUseCase) },
        MedicalInstitutionQRReadViewModel::class.java to { MedicalInstitutionQRReadViewModel(context, medicalInstitutionUseCase, baseUseCase) },
        InputPaymentAmountViewModel::class.java to { InputPaymentAmountViewModel(context, trackerUseCase, paymentUseCase, baseUseCase) },
        PaymentHistoryViewModel::class.java to { PaymentHistoryViewModel(context, trackerUseCase, paymentUseCase, baseUseCase) },
        PrescriptionTransmitViewModel::class.java to { PrescriptionTransmitViewModel(context, baseUseCase, trackerUseCase, prescriptionTransmitUseCase, medicalInstitutionUseCase) },
        PrescriptionTransmitTabListViewModel::class.java to { PrescriptionTransmitTabListViewModel(context, baseUseCase, prescriptionTransmitUseCase, trackerUseCase) },
        PrescriptionTransmitLogViewModel::class.java to { PrescriptionTransmitLogViewModel(context, baseUseCase, prescriptionTransmitUseCase, trackerUseCase) },
        PrescriptionPictureViewerViewModel::class.java to { PrescriptionPictureViewerViewModel(trackerUseCase) },
        // My page
        MyPageViewModel::class.java to { MyPageViewModel(trackerUseCase, paymentUseCase) },
        UserInfoViewModel::class.java to { UserInfoViewModel(context, baseUseCase, trackerUseCase, diseasesUseCase) },
        ProfileEditViewModel::class.java to { ProfileEditViewModel(context, trackerUseCase, profileUseCase) },
        WithdrawalViewModel::class.java to { WithdrawalViewModel(context, baseUseCase, trackerUseCase, withdrawalUseCase) },
    )

    /**
     * The graph's single factory. ViewModelProvider calls create only when its store lacks that
     * class, so each creator runs once per owner, while the lazy use cases it reads are shared
     * across owners.
     */
    private val factory = object : ViewModelProvider.Factory {
        // The cast cannot be checked at runtime because T is erased. It holds because each map key
        // is paired with a lambda that builds that same class.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Lookup is by exact class, so a subclass or a view model without an entry throws
            // IllegalArgumentException with its name. Each new screen needs a line in
            // viewModelCreators.
            val creator = viewModelCreators[modelClass]
                ?: throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            // Each call runs the lambda again and returns a new view model; only the lazy
            // dependencies it reads are reused.
            return creator() as T
        }
    }

    /** The factory of the screens' view models (as [viewModelFactoryProvider] gives it). */
    fun viewModelFactory(): ViewModelProvider.Factory = factory

    /**
     * const val compiles to a static field, so Java code and the Room builder read the name
     * without needing an instance.
     */
    companion object {
        /** File name of the Room database of the device readings and linked devices. */
        const val WELVOVAN_DATABASE_NAME = "welvovan_database"
    }
}
