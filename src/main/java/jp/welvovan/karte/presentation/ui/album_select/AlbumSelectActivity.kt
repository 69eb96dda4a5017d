/*
 * Builds its view model from the app component's factory, lists viewModel.albumList in a
 * RecyclerView and shows errorMessage values in a dialog. Tapping a row starts PhotoSelectActivity
 * for a result. It passes on the conditions and calling screen this activity was itself started
 * with. When the photo screen answers with the selected result, this screen forwards the same
 * result and finishes, so the caller returns straight past the album list.
 */
package jp.welvovan.karte.presentation.ui.album_select

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityAlbumSelectBinding
import databinding.AdapterAlbumSelectBinding
import di.appComponent
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeValue
import jp.welvovan.karte.models.album_select.AlbumSelectModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.photo_select.PhotoSelectActivity
import jp.welvovan.karte.utils.ImageFileUtils

/**
 * The albums of the gallery. Started with the choice's conditions (SELECTED_CONDITIONS_KEY) and the
 * calling screen (FROM_SCREEN_KEY); an album opens PhotoSelectActivity, whose chosen photos go back on
 * the Bus as a PhotoSelectedEvent, and this screen closes with it.
 */
class AlbumSelectActivity : BaseActivity() {

    /**
     * Set in onCreate before the lazy viewModel is first read. Reading viewModel earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: AlbumSelectViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[AlbumSelectViewModel::class.java]
    }

    lateinit var binding: ActivityAlbumSelectBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before binding.viewModel = viewModel, which triggers the lazy
        // ViewModelProvider lookup.
        viewModelFactory = applicationContext.appComponent.component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_album_select)
        binding.viewModel = viewModel
        lifecycle.addObserver(viewModel)

        viewModel.toolbarState.apply {
            title.set(getString(R.string.album_select_title))
            navigationIcon.set(R.drawable.ic_back)
            onNavigationClick = { finish() }
        }
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = AlbumAdapter()
        // Any new list redraws every row. getItemCount and onBindViewHolder read albumList.value
        // directly, so the adapter keeps no copy.
        viewModel.albumList.observeValue(this) { binding.list.adapter?.notifyDataSetChanged() }
        viewModel.errorMessage.observeValue(this) {
            AlertDialog.Builder(this).setMessage(it.toString()).setPositiveButton(R.string.word_ok, null).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back from the photo screen counts as another view.
        viewModel.trackerUseCase.track(this, FirebaseAnalyticsScreenType.FOOD_DETAIL_PHOTO_ALBUM_LIST)
    }

    private fun open(album: AlbumSelectModel) {
        viewModel.trackerUseCase.track(FirebaseAnalyticsEventType.MEAL_DETAIL_PHOTO_ALBUM_SELECT)
        // Inside this builder chain, `intent` still means the activity's own starting intent,
        // because the new val is not yet in scope. A missing calling screen is sent on as
        // FROM_SCREEN_NAME_FOOD.
        val intent = Intent(this, PhotoSelectActivity::class.java)
            .putExtra(CONDITIONS_KEY, intent.getSerializableExtra(CONDITIONS_KEY))
            .putExtra("ALBUM_ITEM_KEY", album)
            .putExtra(FROM_SCREEN_KEY, intent.getStringExtra(FROM_SCREEN_KEY) ?: "FROM_SCREEN_NAME_FOOD")
        // Request code 101 lets onActivityResult tell this answer from any other.
        startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PhotoSelectActivity answers 1001 once the photos are chosen: this screen is done too.
        if (requestCode == REQUEST_CODE_PHOTO_SELECT && resultCode == RESULT_SELECTED) {
            // Passes 1001 on to the screen that started this one, so it gets the same answer the
            // photo screen gave.
            setResult(RESULT_SELECTED)
            finish()
        }
    }

    private inner class AlbumAdapter : RecyclerView.Adapter<AlbumAdapter.Holder>() {
        inner class Holder(val binding: AdapterAlbumSelectBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Reports zero rows until the view model has set a list, so the adapter can be attached
         * before loading ends.
         */
        override fun getItemCount() = viewModel.albumList.value?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(AdapterAlbumSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The `!!` holds because getItemCount returns 0 while the list is null, so no row is
            // bound then.
            val album = viewModel.albumList.value!![position]
            holder.binding.name.text = album.bucketDisplayName
            holder.binding.count.text = album.count.toString()
            // ImageFileUtils.loadBitmap is called from the album's id and data on every bind,
            // recycled rows included.
            holder.binding.cover.setImageBitmap(ImageFileUtils.loadBitmap(200, album.id, this@AlbumSelectActivity, album.data))
            holder.binding.cell.setOnClickListener { open(album) }
        }
    }

    companion object {
        /**
         * The same key names read this screen's intent and write PhotoSelectActivity's, so the
         * values pass through unchanged.
         */
        private const val CONDITIONS_KEY = "SELECTED_CONDITIONS_KEY"
        private const val FROM_SCREEN_KEY = "FROM_SCREEN_KEY"
        private const val REQUEST_CODE_PHOTO_SELECT = 101
        private const val RESULT_SELECTED = 1001
    }
}
