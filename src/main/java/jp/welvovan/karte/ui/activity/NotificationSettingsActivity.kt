/*
 * Shows the user's notification switches and saves each change. onCreate fills the point switch
 * from DatabaseHelper, then looks up a cooperated_at option for the current user. The weekly
 * switch is shown and wired only when that value exists; otherwise its layout is hidden. Listeners
 * are attached only after isChecked is set, so loading the saved state triggers no write. Each
 * later toggle reaches onCheckedChanged. For the point switch it logs an analytics event and
 * upserts tb_notification_setting inside a transaction, and for the weekly switch it passes the
 * value to DatabaseHelper.
 */
package jp.welvovan.karte.ui.activity

import android.content.ContentValues
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import jp.welvovan.karte.db.DatabaseHelper
import databinding.ActivityNotificationSettingsBinding as NotificationSettingsBinding
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.mypage.MyPageViewModel
import util.Logger

class NotificationSettingsActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var binding: NotificationSettingsBinding
    lateinit var databaseHelper: DatabaseHelper
    /**
     * Created on first use, which happens in onCheckedChanged after onCreate has set
     * viewModelFactory; reading it before that would hit an uninitialized lateinit.
     */
    private val viewModel: MyPageViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MyPageViewModel::class.java)
    }

    /**
     * 各設定のチェックボックス変更時の処理
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Read on every toggle and used as the row key for whichever switch changed.
        val userId = databaseHelper.getUserId()

        if (buttonView?.id == R.id.notification_switch_setting_point) {
            Logger.log("### ポイントのお知らせ isChecked:[${isChecked}] ###")
            val code =
                    if (isChecked) FirebaseAnalyticsEventType.POINT_NOTIFY_ON else FirebaseAnalyticsEventType.POINT_NOTIFY_OFF
            viewModel.tracker.logEvent(code)
            val db = databaseHelper
            val values = ContentValues()
            // Stored as 1 or 0 because SQLite has no boolean column type.
            values.put("point_notification", if (isChecked) 1 else 0)
            val writableDatabase = db.writableDatabase
            var cursor: Cursor? = null
            writableDatabase.beginTransaction()
            try {
                val projection = arrayOf<String>()      //全カラム

                cursor = writableDatabase.query("tb_notification_setting",
                        projection,
                        "user_id=?",
                        arrayOf("" + userId),
                        null, null, null)

                // Chooses update or insert: when the query returns at least one row for this user,
                // that row is updated. Otherwise a new row is inserted. user_id is added to the
                // values only for the insert, since the update already matches on it.
                var exists = cursor!!.moveToFirst()
                if (exists) {
                    writableDatabase.update("tb_notification_setting", values,
                            "user_id=?",
                            arrayOf("" + userId))
                } else {
                    values.put("user_id", userId)
                    writableDatabase.insertOrThrow("tb_notification_setting", null, values)
                }
                // If anything above throws, this is skipped and endTransaction in finally rolls
                // the write back. The error is only logged, and the switch keeps its new checked
                // state.
                writableDatabase.setTransactionSuccessful()
            } catch (e: Exception) {
                Logger.log("### e:[${e}] ###")
            } finally {
                writableDatabase.endTransaction()
                cursor?.close()
            }
        }
        if (buttonView?.id == R.id.notification_switch_setting_week) {
            databaseHelper.setWeeklyNotificationEnabled(userId, isChecked)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notification_settings)
        // The factory is taken from the app component here and must be set before viewModel is
        // first read.
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""                     //タイトルテキスト設定
        supportActionBar?.setDisplayHomeAsUpEnabled(true)   //左上に戻るボタン（アロー）を表示させる
        binding.toolbar.setNavigationIcon(R.drawable.drawer_arrow)    //アローのアイコンをdrawerの「<」に変更。

        databaseHelper = DatabaseHelper.getInstance(this)
        val userId = databaseHelper.getUserId()
        val isChecked1 = databaseHelper.isPointNotificationEnabled(userId)
        binding.pointNotificationSwitch.isChecked = isChecked1
        // Attached after isChecked is set, so restoring the stored value does not call
        // onCheckedChanged.
        binding.pointNotificationSwitch.setOnCheckedChangeListener(this)

        var coopAt: String? = null
        val readableDatabase = databaseHelper.readableDatabase
        var cursor: Cursor? = null
        // Only a read runs inside this transaction; endTransaction in finally closes it whether or
        // not the query throws.
        readableDatabase.beginTransaction()
        try {
            // the log-in keeps cooperated_at among the account's options (tb_account has no such column)
            cursor = readableDatabase.query("tb_account_option",
                    arrayOf(),
                    "user_id=? AND name=?",
                    arrayOf("" + userId, "cooperated_at"),
                    null, null, null)
            if (cursor!!.moveToFirst()) {
                // Only the first matching row's value column is used. When nothing matches, coopAt
                // stays null and the weekly setting is hidden below.
                coopAt = cursor.getString(cursor.getColumnIndex("value"))
            }
        } catch (e: Exception) {
            Logger.log("### e:[${e}] ###")
        } finally {
            readableDatabase.endTransaction()
            cursor?.close()
        }

        //連携日時がないアカウントにはこの設定を見せない
        if (coopAt == null) {
            binding.weeklyNotificationLayout.visibility = View.GONE
        } else {
            //毎週更新チェック
            val isChecked2 = databaseHelper.isWeeklyNotificationEnabled(userId)
            binding.weeklyNotificationSwitch.isChecked = isChecked2
            binding.weeklyNotificationSwitch.setOnCheckedChangeListener(this)
        }
    }

    /* ホームボタン押下時は前の画面に戻る */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts like the back key, and the event is reported as
                // handled.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
