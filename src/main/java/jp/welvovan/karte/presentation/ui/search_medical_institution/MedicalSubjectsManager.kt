/*
 * Process-wide holder of the subject list, which callers fill; pickers work on the copies returned
 * by getList.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution

import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel

/** The medical subjects the server offers, as the conditions screen last loaded them. */
object MedicalSubjectsManager {
    /**
     * Renames the JVM getter to subjects(), because a getter named getList() would clash with the
     * function below.
     */
    @get:JvmName("subjects")
    val list = ArrayList<MedicalSubjectsModel>()

    /** The "unspecified" subject (code and parent code "00"). */
    lateinit var unspecifiedItem: MedicalSubjectsModel

    /** A fresh copy of [list], none selected, for a picker to mark. */
    fun getList(): ArrayList<MedicalSubjectsModel> = ArrayList(list.map { it.copy() })
}
