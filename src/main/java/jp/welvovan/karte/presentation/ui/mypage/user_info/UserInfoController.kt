/*
 * Builds the user info list: an account header, a row for adding diseases, then one row per
 * disease in state order. Assigning state schedules a rebuild, and buildModels reads that state to
 * create the rows. Clicks on the rows call the four lambdas passed to the constructor. The disease
 * rows pass their own DiseasesInfoState to those lambdas.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import com.airbnb.epoxy.EpoxyController
import databinding.EpoxyUserInfoAccountHeaderBinding
import databinding.EpoxyUserInfoDiseasesDetailBinding2 as EpoxyUserInfoDiseasesDetailBinding
import jp.welvovan.karte.UserInfoAccountHeaderBindingModel_ as UserInfoAccountHeaderModel
import jp.welvovan.karte.UserInfoDiseasesDetailHeaderBindingModel_ as UserInfoDiseasesAddModel
import jp.welvovan.karte.UserInfoDiseasesDetailBindingModel_ as UserInfoDiseasesDetailModel
import jp.welvovan.karte.extensions.dpToPx
import jp.welvovan.karte.extensions.setClickListener
import jp.welvovan.karte.extensions.setVisible

class UserInfoController(
    private val onProfileEditClick: () -> Unit,
    private val onDiseasesAddClick: () -> Unit,
    private val onDiseasesEditClick: (DiseasesInfoState) -> Unit,
    private val onMoreMemoClick: (DiseasesInfoState) -> Unit,
) : EpoxyController() {

    /**
     * A null value is also stored and still requests a build, which then produces no rows.
     */
    var state: UserInfoState? = null
        set(value) {
            field = value
            requestModelBuild()
        }

    init {
        // Epoxy drops any model whose id repeats an earlier one in the same build. A repeated
        // disease id therefore shows only its first row.
        setFilterDuplicates(true)
    }

    override fun buildModels() {
        // Returning before any add leaves the list empty until a non-null state arrives.
        val state = state ?: return

        val accountHeader = UserInfoAccountHeaderModel()
        // The header uses a fixed id, so Epoxy treats it as the same item across rebuilds.
        accountHeader.id("account_header")
        accountHeader.bindAccountHeaderModel(state)
        accountHeader.onBind { _, holder, _ ->
            val binding = holder.dataBinding as EpoxyUserInfoAccountHeaderBinding
            val context = binding.root.context
            // Screen size without the system bars
            val point = Point()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // On API 30 and later, the height is the window height minus the top and bottom system
            // bar insets, while the width stays the full window width. Older versions take both
            // from the default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val currentWindowMetrics = windowManager.currentWindowMetrics
                val bounds = currentWindowMetrics.bounds
                val insets = currentWindowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                point.set(bounds.width(), bounds.height() - insets.top - insets.bottom)
            } else {
                windowManager.defaultDisplay.getSize(point)
            }
            // Only the width is used here. For example, with a 1080 px wide window and
            // 112.dpToPx() giving 336, the name can be at most 744 px wide.
            val maxWidth = point.x - 112.dpToPx()
            val nameView = binding.userNameText
            nameView.maxWidth = maxWidth
            // This reads the state captured by this build, not a value stored on the model.
            val profile = state.profile
            // The last name comes first, separated from the first name by a single space.
            nameView.text = "${profile.lastName} ${profile.firstName}"
        }
        accountHeader.onProfileEditClick { _, _, _, _ -> onProfileEditClick.invoke() }
        add(accountHeader)

        val diseasesAdd = UserInfoDiseasesAddModel()
        diseasesAdd.id("diseases_add")
        diseasesAdd.onDiseasesAddClick { _, _, _, _ ->
            onDiseasesAddClick.invoke()
        }
        add(diseasesAdd)

        state.diseases.forEach { diseases ->
            val diseasesDetail = UserInfoDiseasesDetailModel()
            // Each disease row is keyed by its own id, so Epoxy can match rows between builds.
            diseasesDetail.id(diseases.id)
            diseasesDetail.state(diseases)
            // The callback reads state from the clicked model, so it gets that row's data rather
            // than the loop variable.
            diseasesDetail.onEditClick { model, _, _, _ -> onDiseasesEditClick.invoke(model.state()) }
            diseasesDetail.onBind { model, holder, _ ->
                val binding = holder.dataBinding as EpoxyUserInfoDiseasesDetailBinding
                // The delete button is hidden again and the memo click listener is set again on
                // every bind.
                binding.deleteBtn.setVisible(false)
                binding.content.moreMemoView.setClickListener {
                    onMoreMemoClick.invoke(model.state())
                }
            }
            add(diseasesDetail)
        }
    }
}
