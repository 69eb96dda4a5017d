/*
 * Shows the photos of one album as a three-column grid and lets the user pick from them. The
 * selection conditions, the album and the caller's screen name come from the launching Intent on
 * first creation, or from the saved Bundle after recreation. The conditions are handed to
 * PhotoSelectViewModel, which is then asked to load the album's photos by bucket id. LiveData from
 * the view model drives the screen: list changes redraw the adapter, messages open a dialog, the
 * selection flag goes into the binding, and a loading emission returns a result and closes the
 * screen. A long press on a cell comes back through onLongSelected and opens
 * PictureViewerActivity.
 */
package jp.welvovan.karte.presentation.ui.photo_select

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import di.appComponent
import common.requireSerializableExtra
import common.requireStringExtra
import databinding.ActivityPhotoSelectBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeValue
import jp.welvovan.karte.models.album_select.AlbumSelectModel
import jp.welvovan.karte.models.photo_select.PhotoSelectConditionsModel
import jp.welvovan.karte.models.photo_select.PhotoSelectModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.pictureviewer.PictureViewerActivity
import util.Logger
import javax.inject.Inject

/**
 * 画像/写真の選択画面を表示するActivity
 */
class PhotoSelectActivity : BaseActivity(), PhotoSelectAdapter.OnPhotoSelectListener {

    /**
     * Reached from the adapter's long-press path; it opens the photo in PictureViewerActivity with
     * the storage flag set, passing item.data as both URL and path together with the id.
     */
    override fun onLongSelected(item: PhotoSelectModel) {
        Logger.d("### onLongSelected item:[$item] ###")

        val url = item.data
        val id = item.id
        val path = item.data
        val intent = Intent(this, PictureViewerActivity::class.java).apply {
            putExtra("IS_STORAGE_KEY", true)
            putExtra("URL_KEY", url)
            putExtra("ID_KEY", id)
            putExtra("PATH_KEY", path)
        }

        startActivity(intent)
    }

    /**
     * 関連したViewModel
     */
    private val viewModel: PhotoSelectViewModel by lazy {
        // Created on first access, so viewModelFactory must already be assigned by then or the
        // lateinit read throws.
        ViewModelProvider(this, viewModelFactory)[PhotoSelectViewModel::class.java]
    }

    /**
     * 表示したアルバム情報。
     */
    private lateinit var albumItem: AlbumSelectModel

    /**
     * 遷移元の画面名
     */
    private lateinit var fromScreenName:String

    /** ViewModel生成のためのFactoryクラスをDIする */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * このActivityが使用するレイアウトのBindingクラス
     */
    private lateinit var binding: ActivityPhotoSelectBinding

    /**
     * Activity生成時に呼ばれる。
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to come before viewModel is first touched in the branch below, because the lazy
        // delegate reads this factory.
        viewModelFactory = applicationContext.appComponent.component.viewModelFactoryProvider.get()

        // The Bundle is null only on first creation; after recreation the same three keys come
        // back from onSaveInstanceState.
        if (savedInstanceState == null) {
            // 初回
            viewModel.conditions = intent.requireSerializableExtra("SELECTED_CONDITIONS_KEY") as PhotoSelectConditionsModel
            albumItem = intent.requireSerializableExtra("ALBUM_ITEM_KEY") as AlbumSelectModel
            fromScreenName = intent.requireStringExtra("FROM_SCREEN_KEY")
        } else {
            // 端末回転等の復帰
            viewModel.conditions = savedInstanceState.getSerializable("SELECTED_CONDITIONS_KEY") as PhotoSelectConditionsModel
            albumItem = savedInstanceState.getSerializable("ALBUM_ITEM_KEY") as AlbumSelectModel
            // Falls back to the food screen name when the key is absent, so fromScreenName is
            // always initialised.
            fromScreenName = savedInstanceState.getString("FROM_SCREEN_KEY",
                "FROM_SCREEN_NAME_FOOD")
        }

        // xmlファイルを使用してActivityのレイアウトを構築
        binding = DataBindingUtil.setContentView(this, R.layout.activity_photo_select)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this

        // Registers the view model as a lifecycle observer, so it receives this Activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        // ツールバーの設定
        viewModel.toolbarState.apply {
            colorId.set(ContextCompat.getColor(this@PhotoSelectActivity, R.color.black))
            buttonImage.set(R.drawable.ic_back)
            title.set(albumItem.bucketDisplayName)
            // The back button finishes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            onDecideSelectListener = {
                finish()
            }
        }

        /**
         * 画像のサイズを決定するため、画面の幅から算出
         */
        // リストの1アイテムのサイズを決定（アイテム間隔分を引いてからサイズを確定する）
        val itemSpace = resources.getDimensionPixelSize(R.dimen.card_space_3)
        val display = (windowManager.defaultDisplay)
        val size = Point()
        display.getSize(size)
        // Six gaps are removed for three columns, and the rest is split three ways; for example,
        // width 1080 px with itemSpace 12 gives (1080 − 72) / 3 = 336 px per square cell.
        val itemLength = (size.x - itemSpace * 6) / 3

        // RecyclerViewを使う準備
        binding.list.apply {
            layoutManager = GridLayoutManager(this@PhotoSelectActivity, 3)
            // レイアウトを読み込んでViewにセットするなどの処理はAdapterがすべてやる
            adapter = PhotoSelectAdapter(this@PhotoSelectActivity, itemLength, viewModel).also{ adp ->
                adp.listener = this@PhotoSelectActivity
            }
        }

        // 写真一覧の変更をRecyclerViewに通知することでUIを更新する
        viewModel.photoSelectList.observeValue(this) {
            // Every list emission triggers a full rebind, and getItemCount reads the same
            // LiveData.
            binding.list.adapter?.notifyDataSetChanged()
        }

        // メッセージのダイアログを表示
        viewModel.dialogMessage.observeValue(this) {
            // Any non-String value makes check throw IllegalStateException; the dialog can only be
            // closed with the confirm button.
            check(it is String) { "Illegal ArgumentError" }
            AlertDialog.Builder(this)
                .setMessage(it)
                .setPositiveButton(R.string.confirm) { _, _ ->
                }
                .setCancelable(false)
                .show()
        }

        viewModel.hasSelection.observeValue(this) {
            binding.hasSelection = it
        }

        // 写真の登録後に結果を返して画面を閉じる
        viewModel.loading.observeValue(this) {
            // Any emission of loading, whatever its value, ends the screen; only the prescription
            // flow logs the registration event first.
            if(fromScreenName=="FROM_SCREEN_NAME_PRESCRIPTION") {
                viewModel.getTrackerUseCase().track(FirebaseAnalyticsEventType.PRESCRIPTION_SEND_PHOTO_GALLERY_REGIST_PHOTO)
            }
            // Result code 1001 is what the caller receives after registration, as opposed to the
            // cancel result from the back button.
            setResult(1001)
            finish()
        }

        // Loading starts only after the adapter and observers are in place, so the first list
        // emission redraws the grid.
        viewModel.getPhotoSelectList(albumItem.bucketId)
    }

    /**
     * Activity再開時に呼ばれる。
     */
    override fun onResume() {
        super.onResume()

        // The screen view is logged on every resume, including after returning from the picture
        // viewer.
        if(fromScreenName=="FROM_SCREEN_NAME_PRESCRIPTION") {
            viewModel.getTrackerUseCase().apply {
                track(this@PhotoSelectActivity, FirebaseAnalyticsScreenType.PRESCRIPTION_SEND_PHOTO_GALLERY)
            }
        } else {
            viewModel.getTrackerUseCase().apply {
                track(this@PhotoSelectActivity, FirebaseAnalyticsScreenType.FOOD_DETAIL_PHOTO_GALLERY)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes back exactly the keys onCreate reads on recreation.
        outState.putSerializable("SELECTED_CONDITIONS_KEY", viewModel.conditions)
        outState.putSerializable("ALBUM_ITEM_KEY", albumItem)
        outState.putString("FROM_SCREEN_KEY", fromScreenName)
    }

    companion object {
        const val DEFAULT_CODE = Activity.RESULT_CANCELED
    }
}
