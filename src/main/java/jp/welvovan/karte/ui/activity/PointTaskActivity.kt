/*
 * Shows the point task list, with a reload path. onCreate connects the RecyclerView to
 * PointTaskAdapter over the view model's tasks list and registers a listener for loaded, canceled
 * and failed outcomes. It then turns on the loading state and calls loadTasks. If loadTasks
 * returns false, the loading state is cleared at once; otherwise the listener callbacks update the
 * screen. onDestroy cancels the view model's pendingCall when one is set.
 */
package jp.welvovan.karte.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityPointTaskBinding as PointTaskBinding
import databinding.ListItemPointTaskBinding as PointTaskItemBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.PointTaskViewModel

/**
 * ポイント付与タスク一覧画面。
 *
 * APIから取得したポイント付与タスク情報を画面に反映する。
 */
class PointTaskActivity : BaseActivity() {
    companion object {
        /**
         * Row position that gets the default icon; positions past 3 fall back to the same icon.
         */
        const val DEFAULT_POSITION = 0
    }

    lateinit var binding: PointTaskBinding
    /**
     * Created directly rather than through a ViewModelProvider, so each activity instance has its
     * own.
     */
    private val viewModel = PointTaskViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_point_task)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""                                        // タイトルテキスト設定
        supportActionBar?.setDisplayHomeAsUpEnabled(true)                   // 左上にホームへ戻るアロー系ボタン(drawer_arrow)を表示
        binding.toolbar.setNavigationIcon(R.drawable.drawer_arrow)    // ホームへ戻るアロー系ボタン(drawer_arrow)のアイコンをdrawerの「<」に変更

        // 「再読み込み」ボタンをクリックした時
        binding.reloadButton.setOnClickListener(PointTaskClickListener(this))

        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        // The view model's list object itself is passed, so rows that loading adds to it appear
        // after a notify.
        binding.recyclerView.adapter = PointTaskAdapter(this, viewModel.tasks)
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // 読み込み結果に応じた画面表示処理を記載
        viewModel.listener = object : PointTaskViewModel.PointTaskViewModelListener {
            override fun onLoaded() {
                // The adapter reads the shared tasks list, so this refresh is all it takes to show
                // the loaded rows.
                binding.recyclerView.adapter?.notifyDataSetChanged()
                runOnUiThread(LoadingStateRunnable(this@PointTaskActivity, false))
            }

            override fun onCanceled() {
                // Unlike onFailed, a cancel shows no dialog; both leave the reload button visible
                // so the user can try again.
                binding.reloadView.visibility = View.VISIBLE   // 再読込ボタン表示
                binding.loadingView.visibility = View.GONE       // ローディング穴抜け部分の非表示
            }

            override fun onFailed() {
                // ダイアログ表示
                val fragment = AlertDialogFragment()
                fragment.title = getString(R.string.point_task_error_title)
                fragment.message = getString(R.string.error_common_message)
                fragment.show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)

                binding.reloadView.visibility = View.VISIBLE   // 再読込ボタン表示
                binding.loadingView.visibility = View.GONE       // ローディング穴抜け部分の非表示
            }
        }

        runOnUiThread(LoadingStateRunnable(this, true))
        // A false return means loading did not start, so the loading state set just above is
        // cleared right away.
        if (!viewModel.loadTasks(this)) {
            runOnUiThread(LoadingStateRunnable(this, false))
        }
    }

    /** The reload button: loads the tasks again. */
    internal fun reload() {
        // Follows the same start sequence as onCreate.
        runOnUiThread(LoadingStateRunnable(this, true))
        if (!viewModel.loadTasks(this)) runOnUiThread(LoadingStateRunnable(this, false))
    }

    override fun onDestroy() {
        // Cancels the view model's in-flight call, if any, before the activity is torn down.
        viewModel.pendingCall?.cancel()
        super.onDestroy()
    }

    /* ホームボタン押下時は前の画面に戻る */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    class PointTaskAdapter(
            val context: Context,
            val tasks: ArrayList<PointTaskViewModel.PointTask>
    ) : RecyclerView.Adapter<PointTaskAdapter.PointTaskViewHolder>() {

        override fun getItemCount(): Int {
            return tasks.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointTaskViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return PointTaskViewHolder(PointTaskItemBinding.inflate(layoutInflater, parent, false))
        }

        override fun onBindViewHolder(holder: PointTaskViewHolder, position: Int) {
            val pointTask = tasks[position]

            // タスクに設定されたアイコンイメージを読み込む。
            var task_icon_name = ""

            // The icon follows the row position, not the task. For example, row 2 gets
            // cmn_blood_pressure whatever task sits there, and row 7 falls to the else branch.
            when (position) {
                DEFAULT_POSITION -> task_icon_name = "playstore_icon"
                1 -> task_icon_name = "cmn_food"
                2 -> task_icon_name = "cmn_blood_pressure"
                3 -> task_icon_name = "cmn_weight"
                else -> task_icon_name = "playstore_icon"
            }

            if (task_icon_name != "") {
                // Drawables are looked up by name under the fixed package "jp.welvovan.karte".
                // getIdentifier returns 0 when a name is not found, which leaves the icon empty.
                val resInt = context.resources.getIdentifier(task_icon_name, "drawable", "jp.welvovan.karte")
                holder.binding.taskIcon.setImageResource(resInt)
            }
            // Task name and description are copied straight from the PointTask at this position.
            holder.binding.taskName.text = pointTask.task_name //タスク名セット

            // 報酬の有無に応じたアイコンイメージを読み込む。
            val task_reward_name = if (pointTask.task_reward) "point_task_checked" else "point_task_unchecked"

            // Same name-based lookup as the task icon above, so a missing drawable yields id 0 and
            // no image.
            val resInt = context.resources.getIdentifier(task_reward_name, "drawable", "jp.welvovan.karte")
            holder.binding.taskRewardIcon.setImageResource(resInt)

            // タスク内容の表示
            holder.binding.taskDescription.text = pointTask.task_description
        }

        /**
         * Keeps the row binding so onBindViewHolder can reach each view directly.
         */
        class PointTaskViewHolder(val binding: PointTaskItemBinding)
            : RecyclerView.ViewHolder(binding.root)
    }
}
