/*
 * Listeners of the cooperation settings screen and of the agreement web page. The page's buttons
 * finish with RESULT_OK and an Operation of Agree or Disagree plus the ContentId.
 * AgreementAnswerCallback handles the Retrofit answer to an agree or disagree request: it hides
 * the loading indicator, re-enables the switch and, on success, records the answer for the stored
 * user id.
 */
package jp.welvovan.karte.ui.activity

import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.db.DatabaseHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Shows the agreement list when it has rows and the empty notice when it has none. */
class EmptyStateRunnable(private val hasAgreements: Boolean, private val activity: CooperatesSettingsActivity) : Runnable {
    override fun run() {
        activity.binding.recyclerView.visibility = if (hasAgreements) View.VISIBLE else View.GONE
        activity.binding.emptyView.visibility = if (hasAgreements) View.GONE else View.VISIBLE
    }
}

/** Folds the loading footer away as the animation runs. */
class HeightAnimatorUpdateListener(
    private val params: RecyclerView.LayoutParams,
    private val holder: RecyclerView.ViewHolder
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue is not an Int for float or object animators, so such frames are ignored.
        val height = animation.animatedValue as? Int ?: return
        // Layout params are reassigned only when the height changes, because each assignment
        // requests a new layout.
        if (params.height != height) {
            params.height = height
            holder.itemView.layoutParams = params
        }
    }
}

/** The header's button (type 1) loads the agreements again. */
class ConnectClickListener(private val activity: CooperatesSettingsActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Other types do nothing on a click.
        if (type == 1) activity.fetchAgreements()
    }
}

/** The answer to an agree or disagree: the switch is usable again; a taken answer is stored. */
open class AgreementAnswerCallback(
    private val activity: CooperatesSettingsActivity,
    private val view: View?,
    private val agreed: Boolean
) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        activity.hideLoading()
        view?.isEnabled = true
        // Only a 2xx answer is stored. On an error code or a failure the local value stays as it
        // was, while loading and the switch are reset either way.
        if (response.isSuccessful) {
            val db = DatabaseHelper.getInstance(activity)
            db.setAgreed(db.userId, agreed)
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        activity.hideLoading()
        view?.isEnabled = true
    }
}

/**
 * The two subclasses only set the stored answer: true for agree, false for disagree.
 */
class AgreeCallback(activity: CooperatesSettingsActivity, view: View?) : AgreementAnswerCallback(activity, view, true)

class DisagreeCallback(activity: CooperatesSettingsActivity, view: View?) : AgreementAnswerCallback(activity, view, false)

/** The agreement page's first button (agree), for the agreement [contentId]. */
class FirstContentClickListener(private val activity: AgreementWebViewActivity, private val contentId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // putExtra changes the activity's own intent and returns it, so the result also carries
        // the extras the page was started with.
        activity.setResult(android.app.Activity.RESULT_OK, activity.intent.putExtra("Operation", "Agree").putExtra("ContentId", contentId))
        activity.finish()
    }
}

/** The agreement page's second button (disagree), for the agreement [contentId]. */
class SecondContentClickListener(private val activity: AgreementWebViewActivity, private val contentId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setResult(android.app.Activity.RESULT_OK, activity.intent.putExtra("Operation", "Disagree").putExtra("ContentId", contentId))
        activity.finish()
    }
}
