/*
 * Turns the text read from one or more prescription QR codes into a PrescriptionDispensingModel
 * and hands it to the result screen. The scanned chunks are joined in key order and split into
 * comma-separated records, and records broken across lines are rejoined before parsing. Parsing
 * checks the header and the record counts, collects the date, the institutions and the medicines,
 * and then calls MedicineRegisterUseCase before emitting an Intent through startActivityEvent.
 * Each failure clears loadingEvent and ends the coroutine early, after either setting
 * errorMessageId or passing the result to postResult, both taken from BaseCheckViewModel.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register.MedicineRegisterUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medicine.CheckQrMedicineBody
import jp.welvovan.karte.models.medicine.MedicineDaysModel
import jp.welvovan.karte.models.medicine.MedicineTimeModel
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultActivity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import util.Logger

class PrescriptionQrReadViewModel @Inject constructor(
  private val context: Context,
  baseUseCase: BaseUseCase,
  val trackerUseCase: TrackerUseCase,
  private val medicineRegisterUseCase: MedicineRegisterUseCase
) : BaseCheckViewModel(context, baseUseCase),
  TrackerContract.ViewModel {

  /**
   * Null until a parse succeeds; it then holds the last model built, and that model is the one
   * sent to the result screen.
   */
  var dispensingModel: PrescriptionDispensingModel? = null

  val isProcessing: LiveData<Boolean> get() = _isProcessing
  private val _isProcessing = MutableLiveData<Boolean>()

  /**
   * Set to true only by qrReadWait, 1.5 seconds after the call.
   */
  val qrReadCompleted: LiveData<Boolean> get() = _qrReadCompleted
  private val _qrReadCompleted = MutableLiveData<Boolean>()

  /**
   * Receives a resource-style id on each parse failure and is left unset on success; the getter
   * exposes the mutable instance itself.
   */
  val errorMessageId: MutableLiveData<Int> get() = _errorMessageId
  private val _errorMessageId = MutableLiveData<Int>()

  /**
   * Runs in viewModelScope, so the completion signal is dropped if the ViewModel is cleared before
   * the delay ends.
   */
  fun qrReadWait() {
    viewModelScope.launch {
      // 1.5秒待ってから読み取り完了を通知する
      delay(1500)
      _qrReadCompleted.value = true
    }
  }

  /** Same as [qrReadWait]. */
  fun waitForQrRead() = qrReadWait()

  /**
   * Forwards the bundle and event name unchanged to trackerUseCase.sendBundleEvent.
   */
  fun trackEvent(bundle: Bundle, eventName: String) {
    trackerUseCase.sendBundleEvent(bundle, eventName)
  }

  /**
   * codeName is the value expected in a record's first field. itemCount is the smallest field
   * count for a whole record; a shorter record is treated as split by a line break. CODE_0 is
   * matched by prefix, and the others by exact equality.
   */
  enum class QrCodeDetail(val codeName: String, val itemCount: Int) {
    CODE_0("JAHISTC", 2),
    CODE_1("1", 11),
    CODE_5("5", 3),
    CODE_11("11", 9),
    CODE_51("51", 6),
    CODE_201("201", 8),
    CODE_301("301", 9),
    CODE_911("911", 4)
  }

  /**
   * The map keys only set the order in which the chunks are joined; the result arrives
   * asynchronously through startActivityEvent or errorMessageId.
   */
  fun createPrescriptionDispensingModel(
    qrReadItems: HashMap<Int, String>
  ) {
    viewModelScope.launch {
      loadingEvent.value = true
      // キー順にQR情報を連結する
      var qrReadInfoStr = ""
      // toSortedMap orders by ascending Int key, so chunks {2:"b", 1:"a"} join as "ab" whatever
      // order they were put in.
      for ((_, value) in qrReadItems.toSortedMap()) {
        qrReadInfoStr += value
      }
      Logger.info("### qrReadInfoStr:[${qrReadInfoStr}] ###")

      val qrSeparator = ","
      val splitQrStr = "\r\n"
      val qrReadInfoAll = mutableListOf<List<String>>()

      // Lines are split on CRLF and empty lines are dropped, so a trailing CRLF adds no record;
      // each line becomes its list of comma-separated fields.
      qrReadInfoStr.split(splitQrStr)
        .filter { it.isNotEmpty() }
        .forEach { qrReadInfoAll.add(it.split(qrSeparator).toMutableList()) }

      // 複数QRに分割されている場合、カンマを含んでいる場合の処理
      val qrReadInfo = mutableListOf<List<String>>()
      // Index of a line already used as the continuation of the previous one, so that the loop
      // skips it instead of adding it a second time.
      var indexFound = -1
      qrReadInfoAll.forEachIndexed { index, item ->
        if (indexFound == index) {
          return@forEachIndexed
        }
        when {
          item[0].startsWith(QrCodeDetail.CODE_0.codeName) -> {
            if (item.size >= QrCodeDetail.CODE_0.itemCount) {
              // QR1枚でデータを保持しているケース
              qrReadInfo.add(qrReadInfoAll[index])
            } else {
              // QR2枚でデータを保持しているケース
              Logger.warning("### \u30b3\u30fc\u30c90\u306e\u5834\u5408\u306e\u30a2\u30a4\u30c6\u30e0\u6570\u304c\u8db3\u308a\u306a\u3044\u306e\u3067\u6539\u884c\u3055\u308c\u3066\u3044\u308b ###")
              // The two parts are joined with no comma because the break is taken to fall inside a
              // field, e.g. ["JAHISTC0"] + ["1","x"] gives "JAHISTC0" + "1,x" and then fields
              // ["JAHISTC01","x"].
              val firstStr = qrReadInfoAll[index].joinToString(qrSeparator)
              // With no following line there is nothing to complete the record, so parsing stops
              // with an error.
              val secondStr = qrReadInfoAll.getOrNull(index + 1)?.joinToString(qrSeparator) ?: run {
                loadingEvent.value = false
                _errorMessageId.value = 2131820862
                return@launch
              }
              qrReadInfo.add(
                (firstStr + secondStr).split(qrSeparator).toMutableList()
              )
              indexFound = index + 1
            }
          }

          // Only one following line is ever merged, so a record still short after the merge is
          // kept as it is.
          listOf(
            QrCodeDetail.CODE_1,
            QrCodeDetail.CODE_5,
            QrCodeDetail.CODE_11,
            QrCodeDetail.CODE_51,
            QrCodeDetail.CODE_201,
            QrCodeDetail.CODE_301,
            QrCodeDetail.CODE_911
          ).any { qrType ->
            item[0] == qrType.codeName && item.size < qrType.itemCount
          } -> {
            // アイテム数が足りない場合、改行されているとみなし次の行と連結する
            Logger.warning("### \u30a2\u30a4\u30c6\u30e0\u6570\u304c\u8db3\u308a\u306a\u3044\u306e\u3067\u6539\u884c\u3055\u308c\u3066\u3044\u308b ###")
            // For example, ["201","1","Asp"] + ["irin","1"] become "201,1,Asp" + "irin,1", which
            // re-splits to ["201","1","Aspirin","1"].
            val firstStr = qrReadInfoAll[index].joinToString(qrSeparator)
            val secondStr = qrReadInfoAll.getOrNull(index + 1)?.joinToString(qrSeparator) ?: run {
              loadingEvent.value = false
              _errorMessageId.value = 2131820862
              return@launch
            }
            qrReadInfo.add(
              (firstStr + secondStr).split(qrSeparator).toMutableList()
            )
            indexFound = index + 1
          }

          else -> qrReadInfo.add(qrReadInfoAll[index])
        }
      }
      // From here each record's first field is its type, and the later fixed indexes assume the
      // field counts from QrCodeDetail.
      Logger.info("### 加工後の全QR情報:[${qrReadInfo}] ###")

      // QR情報を分析する前にJAHISTCで始まるか確認する
      if (!qrReadInfo[0][0].startsWith("JAHISTC", true)) {
        // 処方薬のQRではない
        trackEvent(
          Bundle().apply { putInt("qr_input_error", 2) },
          FirebaseAnalyticsEventType.QR_READ_PROCESS.eventName
        )
        loadingEvent.value = false
        _errorMessageId.value = 2131820863
        return@launch
      }

      // ログ:QR情報
      for (item in qrReadInfo) Logger.info("### ${item} ###")

      var dispensingDate = ""
      var prescribingInstitutionName = ""
      var dispensingInstitutionName = ""
      val medicines = arrayListOf<PrescriptionMedicineModel>()

      // Set by a 301 record; it makes the end of that loop pass move the 201 records gathered so
      // far into medicines.
      var dosageRecordFlag = false
      // Parallel lists with one entry per 201 record at the same index; they are cleared after
      // each 301 record.
      val chemicalsName = arrayListOf<String>()
      val dose = arrayListOf<String>()
      val doseUnitName = arrayListOf<String>()
      val codeType = arrayListOf<Int>()
      val code = arrayListOf<String>()

      // Defaults to 1 when no 301 record sets it, and is written into each medicine's
      // dispensingVolume as text.
      var dosageDays = 1
      var eitherCondition = ""
      var dosageName = ""
      var dosageInterval = ""
      var dosageAdministrationRoute = ""
      var dosageUsage = ""

      // QRの1,5,51,11が複数含まれている場合はエラーとする
      var code1Count = 0
      // Records of types 1, 5, 51 and 11 may each appear at most once; any repeat rejects the
      // whole scan.
      var code5Count = 0
      var code51Count = 0
      var code11Count = 0
      for (data in qrReadInfo) {
        if (data[0] == "1") code1Count++
        if (data[0] == "5") code5Count++
        if (data[0] == "51") code51Count++
        if (data[0] == "11") code11Count++
      }
      if (code1Count > 1 || code5Count > 1 || code51Count > 1 || code11Count > 1) {
        trackEvent(
          Bundle().apply { putInt("qr_input_error", 1) },
          FirebaseAnalyticsEventType.QR_READ_PROCESS.eventName
        )
        loadingEvent.value = false
        _errorMessageId.value = 2131820865
        return@launch
      }

      for (data in qrReadInfo) {
        when (data[0]) {
          "5" -> {
            // 引用年月日の和暦を西暦に変換
            dispensingDate = data[1].let { brittonDay ->
              when (brittonDay.length) {
                // An 8-digit value is already a Gregorian date, e.g. "20240105" becomes
                // "2024-01-05".
                8 -> brittonDay.slice(0 until 4) + "-" + brittonDay.slice(4 until 6) + "-" + brittonDay.slice(
                  6 until 8
                )

                else -> when (brittonDay.slice(0 until 1)) {
                  "H" -> (brittonDay.slice(1 until 3).toInt() - 12 + 2000).toString() + "-" + brittonDay.slice(
                    3 until 5
                  ) + "-" + brittonDay.slice(5 until 7)

                  else -> "20" + (brittonDay.slice(1 until 3).toInt() + 18).toString() + "-" + brittonDay.slice(
                    3 until 5
                  ) + "-" + brittonDay.slice(5 until 7)
                }
              }
            }
          }

          "51" -> prescribingInstitutionName = data[1]
          "11" -> dispensingInstitutionName = data[1]

          "201" -> {
            chemicalsName.add(data[2])
            dose.add(data[3])
            doseUnitName.add(data[4])
            // codeType is 1 when field 4 equals "1", and otherwise field 5 read as an Int; a
            // non-numeric field makes toInt throw.
            codeType.add(
              when (data[4]) {
                "1" -> 1
                else -> data[5].toInt()
              }
            )
            code.add(data[6])
          }

          "301" -> {
            dosageRecordFlag = true
            // Fields 6 and up are read here without a size check, so the 301 record relies on the
            // earlier merge having given it enough fields.
            dosageDays = data[6].toInt()
            eitherCondition = data[7]
            dosageName = data[2]
            dosageInterval = data[5]
            dosageAdministrationRoute = data[3]
            dosageUsage = data[4]
          }
        }

        // Each 301 record applies its dosage to every 201 record read since the previous 301, so
        // every medicine in a group shares one dosageName and one dosageDays.
        if (dosageRecordFlag) {
          // Stops the whole record loop; the empty values are left in place so that the check
          // after the loop reports the error.
          if (dosageName.isEmpty() || chemicalsName.contains("")) break
          chemicalsName.forEachIndexed { index, _ ->
            medicines.add(
              PrescriptionMedicineModel(
                codeType = codeType[index],
                code = code[index],
                name = chemicalsName[index],
                dose = dose[index],
                doseUnitName = doseUnitName[index],
                dispensingVolume = dosageDays.toString(),
                dosageName = dosageName,
                medicineDays = MedicineDaysModel(1),
                // 服用時間のリストを作成
                medicineTimes = if (dosageName.isEmpty()) {
                  emptyList()
                } else {
                  // Each medicine gets a single selected time entry labelled with the dosage name.
                  listOf(
                    MedicineTimeModel(
                      type = 9,
                      label = dosageName,
                      isSelected = true
                    )
                  )
                },
                qrFlag = 1
              )
            )
          }
          // Resetting here stops the next group of 201 records from being merged with the one just
          // flushed.
          dosageRecordFlag = false
          chemicalsName.clear()
          dose.clear()
          doseUnitName.clear()
          codeType.clear()
          code.clear()
        }
      }

      // A scan with no 51 record uses the dispensing institution as the prescribing one as well.
      if (prescribingInstitutionName.isEmpty()) prescribingInstitutionName = dispensingInstitutionName
      Logger.info(
        "### dosageName:[${dosageName}] dispensingDate:[${dispensingDate}] prescribingInstitutionName:[${prescribingInstitutionName}] dispensingInstitutionName:[${dispensingInstitutionName}] ###"
      )
      Logger.info("### medicines:[${medicines}] ###")

      // 処方に必要な薬のデータがない場合、エラーとする
      if (dosageName.isEmpty() || chemicalsName.contains("") || dispensingDate.isEmpty() || prescribingInstitutionName.isEmpty() || dispensingInstitutionName.isEmpty() || medicines.isEmpty()) {
        trackEvent(
          Bundle().apply { putInt("qr_input_error", 1) },
          FirebaseAnalyticsEventType.QR_READ_PROCESS.eventName
        )
        loadingEvent.value = false
        _errorMessageId.value = 2131820862
        return@launch
      }

      // QR情報から処方薬に必要なモデルに変換する
      dispensingModel = PrescriptionDispensingModel(
        dispensingInstitutionName = dispensingInstitutionName,
        prescribingInstitutionName = prescribingInstitutionName,
        dispensingDate = dispensingDate,
        medicines = medicines
      )

      Logger.info("### QR情報を登録用に変換した結果:[${dispensingModel}] ###")

      // 重複チェック
      val duplicateCheckResult = apiCall {
        // The medicines are sent only as codeType, code and name; the rest of each
        // PrescriptionMedicineModel stays local.
        medicineRegisterUseCase.registerMedicineSchedule(
          date = dispensingDate,
          prescribingInstitution = prescribingInstitutionName,
          dispensingInstitution = dispensingInstitutionName,
          medicineList = medicines.map { data ->
            CheckQrMedicineBody(
              codeType = data.codeType,
              code = data.code,
              name = data.name
            )
          }
        )
      }

      // Any result other than Resource.Success is passed to postResult with false, and no result
      // screen opens.
      if (duplicateCheckResult !is Resource.Success) {
        loadingEvent.value = false
        postResult(context, duplicateCheckResult, false)
        return@launch
      }

      loadingEvent.value = false
      // It was assigned earlier in this same coroutine, so the non-null assertion holds here.
      val model = dispensingModel!!
      startActivityEvent.value = Intent(
        context,
        PrescriptionQrResultActivity::class.java
      ).apply {
        // The result screen reads the model from this key, so the key must stay the same in both
        // places.
        putExtra("PRESCRIPTION_MODEL_KEY", model)
      }
    }
  }
}
