/*
 * A CallBack that parses the patient JSON with Gson's tree parser and copies the weight target
 * into WeightViewModel. A non-2xx status, a null body, bad JSON or a missing target.weight changes
 * nothing and skips the redraw.
 */
package jp.welvovan.karte.viewmodel

import com.google.gson.JsonParser
import jp.welvovan.karte.network.CallBack

/**
 * The patient record WeightViewModel asks for: its weight target (target.weight: config_date and
 * config_weight, target_date and target_weight) becomes the view model's goal line, and the pages redraw.
 */
class PatientListener(private val viewModel: WeightViewModel) : CallBack {

    override fun onResult(code: Int, message: String?) {
        if (code !in 200..299 || message == null) return
        val weight = try {
            JsonParser.parseString(message).asJsonObject.getAsJsonObject("target")?.getAsJsonObject("weight")
        } catch (e: RuntimeException) {
            null
        } ?: return
        // Only primitive values count; a JSON null, an object or an array gives null.
        fun text(key: String) = weight.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        viewModel.startDate = text("config_date")?.let { WeightViewModel.parseDate(it) }
        viewModel.endDate = text("target_date")?.let { WeightViewModel.parseDate(it) }
        // A missing or unparsable number becomes 0f, while a missing date becomes null.
        viewModel.startWeight = text("config_weight")?.toFloatOrNull() ?: 0f
        viewModel.goalWeight = text("target_weight")?.toFloatOrNull() ?: 0f
        viewModel.listener?.onRefreshed()
    }

    override fun onComplete() {}
}
