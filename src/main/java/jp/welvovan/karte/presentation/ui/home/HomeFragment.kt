/*
 * Shows the home screen: a grid of health category tiles that open their screens, and a pager of
 * ad banners fed by the host activity's view model. The fragment registers itself as that view
 * model's ad listener in onAttach and removes itself in onDetach. Each load of ads replaces the
 * banner lists under a lock and installs a new adapter on the main thread. It can also restart a
 * timer that advances the pager. The motion tile first opens the Health Connect permission screen
 * and reaches onCategoryClick from that screen's result, while every other tile calls
 * onCategoryClick directly, which checks the network before it navigates.
 */
package jp.welvovan.karte.presentation.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.findRootView
import jp.welvovan.karte.extensions.observeEvent
import jp.welvovan.karte.extensions.setOnSingleClickListener
import jp.welvovan.karte.network.record.NetworkAdList
import jp.welvovan.karte.presentation.ui.base.BaseFragment2
import jp.welvovan.karte.presentation.ui.category.CategoryTopFragmentActivity
import jp.welvovan.karte.presentation.ui.health_connect.HealthConnectFromScreenType
import jp.welvovan.karte.presentation.ui.health_connect.HealthConnectPermissionsActivity
import jp.welvovan.karte.presentation.ui.home.food_function.food_list.FoodListActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTopActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListActivity
import jp.welvovan.karte.presentation.ui.motion.MotionViewModel
import jp.welvovan.karte.ui.activity.category.BloodPressureActivity
import jp.welvovan.karte.ui.activity.category.MotionActivity
import jp.welvovan.karte.viewmodel.HomeMainViewModel
import jp.welvovan.karte.viewmodel.HomeMainViewModel.AdBannerData
import util.Logger
import util.ToastHelper
import di.AppComponentProvider
import org.json.JSONArray
import jp.welvovan.karte.utils.NetworkUtils
import databinding.FragmentHomeBinding as HomeFragmentBinding

class HomeFragment : BaseFragment2(), HomeMainViewModel.AdModelListener {
    companion object {
        const val DEFAULT_POSITION = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory


    /**
     * Pages the BannerAdapter shows; when two banners arrive it holds four, because onAdsLoaded
     * repeats them.
     */
    private var bannerItems = arrayListOf<AdBannerData>()

    /**
     * Parsed banners before any repetition; NetworkAdAdapter counts pages from this list.
     */
    private var adList = arrayListOf<AdBannerData>()

    /**
     * Extra key for the category name on intents to CategoryTopFragmentActivity, for example
     * "weights" or "specimens".
     */
    private val typeKey = "type"

    /**
     * Used both as the first delay and as the period of the auto-scroll timer.
     */
    private val autoScrollInterval = 10L // seconds
    /**
     * One worker thread runs every timer tick in turn, away from the main thread, so ticks hand
     * view changes to runOnUiThread.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Kept so the next ad load can cancel the running timer before it schedules a new one.
     */
    private var autoScrollFuture: ScheduledFuture<*>? = null

    /**
     * Created on first access with viewModelFactory, so the factory must be assigned before
     * anything reads this property.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[HomeViewModel::class.java]
    }
    private val motionViewModel: MotionViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[MotionViewModel::class.java]
    }

    var viewCreated = false
    /**
     * False by default, and then onAdsLoaded installs the adapter but schedules no auto-scroll.
     */
    var autoScrollEnabled = false
    /**
     * Held only inside onAdsLoaded while the banner lists are replaced and the timer is restarted.
     */
    private val lock = Any()


    /**
     * Assigned in onCreateView; the permission result, onAdsLoaded and the timer all read it, so
     * they must not run before then.
     */
    lateinit var binding: HomeFragmentBinding

    /**
     * ヘルスコネクト アクセス許可(Health Connect Permissions)画面　のResultを取得するLauncher
     */
    private val permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result code is not checked. The steps Health Connect holds are synced and the
            // motion category opens on every return from the permission screen.
            motionViewModel.loadAndPostSteps()
            // Because this callback is registered in a field initializer, it is in place before
            // the fragment is created, as registerForActivityResult requires.
            onCategoryClick(binding.motionLayout)
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? HomeActivity)?.mainViewModel?.adListener = this
        // The factory must be set before the next line, since adding homeViewModel as an observer
        // triggers its lazy creation, which reads viewModelFactory.
        viewModelFactory = AppComponentProvider.from(activity).component.viewModelFactoryProvider.get()
        lifecycle.addObserver(homeViewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        // Clearing the listener stops the activity's view model from delivering ads to this
        // fragment after it is detached.
        super.onDetach()
        (activity as? HomeActivity)?.mainViewModel?.adListener = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        binding.actionLayout.apply { setOnSingleClickListener { onCategoryClick(binding.actionLayout) } }
        // Unlike the other tiles, this one opens the permission screen and reaches onCategoryClick
        // through permissionLauncher's callback.
        binding.motionLayout.apply { setOnSingleClickListener {
            val intent = Intent(this@HomeFragment.requireContext(), HealthConnectPermissionsActivity::class.java).apply {
                putExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY", HealthConnectFromScreenType.MOTION)
            }
            permissionLauncher.launch(intent)

        } }
        binding.weightLayout.apply { setOnSingleClickListener { onCategoryClick(binding.weightLayout) } }
        binding.bloodPressureLayout.apply { setOnSingleClickListener { onCategoryClick(binding.bloodPressureLayout) } }
        binding.bloodGlucoseLayout.apply { setOnSingleClickListener { onCategoryClick(binding.bloodGlucoseLayout) } }
        binding.drugLayout.apply { setOnSingleClickListener { onCategoryClick(binding.drugLayout) } }
        binding.foodLayout.apply { setOnSingleClickListener { onCategoryClick(binding.foodLayout) } }
        binding.sleepLayout.apply { setOnSingleClickListener { onCategoryClick(binding.sleepLayout) } }
        binding.bloodAgeLayout.apply { setOnSingleClickListener { onCategoryClick(binding.bloodAgeLayout) } }
        binding.inspectionLayout.apply { setOnSingleClickListener { onCategoryClick(binding.inspectionLayout) } }

        // Opens the motion category when the motion view model posts this event, the same step the
        // permission result takes.
        motionViewModel.shouldOpenHealthConnect.observeEvent(this) {
            onCategoryClick(binding.motionLayout)
        }
        // The agreement dialog is shown by HomeActivity with isCancelable false or hidden there;
        // nothing happens when the host is another activity.
        motionViewModel.requireAgreementDialog.observeEvent(this) { visible ->
            if(visible) {
                (activity as? HomeActivity)?.show(isCancelable = false)
            } else {
                (activity as? HomeActivity)?.hide()
            }
        }
    }

    override fun onAdsLoaded(response: JSONArray?, ads: ArrayList<NetworkAdList.AdItem>?) {
        // An empty response also returns here, so the previous banners and timer stay as they
        // were.
        if (response == null || ads == null) return
        // 表示するバナーがない場合には広告枠基本エリアは表示しない
        if (response.length() == 0) return
        synchronized(lock) {
            // adList and bannerItems first refer to the same parsed list.
            bannerItems = HomeMainViewModel.AdBannerParser.parseAdBanners(activity, response)
            adList = bannerItems
            // バナーが2件の場合は同じ並びを繰り返して4件にする
            if (bannerItems.size == 2) {
                // Example: banners [A, B] become [A, B, A, B], while adList still holds [A, B].
                bannerItems = (bannerItems + bannerItems) as ArrayList<AdBannerData>
            }
            // メインスレッドで実行
            activity?.runOnUiThread {
                // A fresh adapter is set on every load; its getCount reads bannerItems at call
                // time.
                binding.bannerViewPager.adapter = BannerAdapter()
            }
            if (autoScrollEnabled) {
                autoScrollFuture?.cancel(true) // 前回のタイマーを止めて再起動
                // The first advance comes 10 seconds after scheduling, then one every 10 seconds.
                autoScrollFuture = scheduler.scheduleAtFixedRate(
                    object : TimerTask() {
                        override fun run() {
                            if (bannerItems.isEmpty()) return
                            var next = binding.bannerViewPager.currentItem + 1
                            // Example with four pages: current item 3 gives next 4, which wraps to
                            // 0.
                            if (next >= bannerItems.size) next = 0
                            activity?.runOnUiThread {
                                // Passing false jumps to the page without the smooth-scroll
                                // animation.
                                binding.bannerViewPager.setCurrentItem(next, false)
                            }
                        }
                    },
                    autoScrollInterval,
                    autoScrollInterval,
                    TimeUnit.SECONDS
                )
            }
        }
    }

    @Suppress("DEPRECATION")
    inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            // Four pages for a two-banner response, since bannerItems holds the repeated list.
            return bannerItems.size
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            // The page key is the inflated view itself, as instantiateItem returns it, so identity
            // comparison is enough.
            return arg0 === arg1
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val item = bannerItems[position]

            var view: View
            // Type 1 builds an image banner; any other type value builds a text banner.
            if (item.type == 1) {
                //画像枠
                view = layoutInflater.inflate(R.layout.home_banner_image, collection, false)
                val imageButton = view.findViewById<View>(R.id.imageView) as ImageButton
                // Glide loads link_image into the button asynchronously, bound to the button's
                // context.
                Glide.with(imageButton.context)
                    .load(item.link_image)
                    .into(imageButton)

                imageButton.setOnSingleClickListener {
                    val position = position
                    val type = item.type
                    val link_url = item.link_url
                    Logger.debug("### position:[$position] type:[$type] link_url:[$link_url] ###")
                    // The label counts from 1 by pager position, so page 0 reports "banner1"; with
                    // repeated banners the third page shows A again but reports "banner3".
                    homeViewModel.trackTopBannerEvent(
                        "top_banner",
                        "select_content",
                        "banner${position + 1}"
                    )
                    // The url event is sent and the view intent below is started only for a
                    // non-empty link.
                    if (!item.link_url.isNullOrEmpty()) {
                        homeViewModel.trackTopBannerEvent(
                            "top_banner",
                            "url",
                            item.link_url
                        )
                    }
                    // An empty or null link still logs the select event but opens nothing.
                    if (!item.link_url.isNullOrEmpty()) {
                        val uri = Uri.parse(item.link_url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            } else {
                // テキスト枠
                view = layoutInflater.inflate(R.layout.home_banner_text, collection, false)
                (view.findViewById<View>(R.id.mLinkName) as TextView).text = item.link_name
                (view.findViewById<View>(R.id.mLinkText) as TextView).text = item.link_text

                view.setOnSingleClickListener {
                    val position = position
                    val type = item.type
                    val link_url = item.link_url
                    Logger.debug("### position:[$position] type:[$type] link_url:[$link_url] ###")
                    // Same tracking as the image banner: select_content always, then the url event
                    // and the browser intent only when link_url is non-empty.
                    homeViewModel.trackTopBannerEvent(
                        "top_banner",
                        "select_content",
                        "banner${position + 1}"
                    )
                    if (!item.link_url.isNullOrEmpty()) {
                        homeViewModel.trackTopBannerEvent(
                            "top_banner",
                            "url",
                            item.link_url
                        )
                    }
                    if (!item.link_url.isNullOrEmpty()) {
                        val uri = Uri.parse(item.link_url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }

            }
            // The page must be attached to the pager's container before it is returned;
            // destroyItem removes it again.
            collection.addView(view)
            return view
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            // Every page counts as changed, so the pager rebuilds all pages when the data set
            // changes.
            return PagerAdapter.POSITION_NONE
        }


    }

    inner class NetworkAdAdapter : PagerAdapter() {
        override fun getCount(): Int {
            // Counts the unrepeated list, so a two-banner response gives 2 here against 4 in
            // BannerAdapter.
            return adList.size
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }
    }

    // メイン画面 各カテゴリーボタン onClickListener
    fun onCategoryClick(v: FrameLayout) {
        // Built before the checks; only the branches that add typeKey use it, while others create
        // their own intent.
        val intent = Intent(activity, CategoryTopFragmentActivity::class.java)
        // When offline, a network error is shown on the root view and no tracking or navigation
        // takes place.
        if (!NetworkUtils.isNetworkConnect(context)) {
            val view = findRootView()
            view?.let { ToastHelper.showNetworkError(it) }
            return
        }
        // A view id matching none of these branches does nothing.
        when (v.id) {
            R.id.section_home_11 // 血圧
            -> {
                // The screen-tracking call is made before the blood pressure screen starts.
                this.getHomeViewModel().startTracking(requireActivity(),FirebaseAnalyticsScreenType.BLOOD_PRESSURE_VITAL)
                this.startActivity(Intent(this.context, BloodPressureActivity::class.java))
            }

            R.id.section_home_5 //　検査結果
            -> {
                intent.putExtra(
                    typeKey,
                    "specimens"
                )
                startActivity(intent)
            }

            R.id.section_home_2
            -> {
                intent.putExtra(
                    typeKey,
                    "cavis"
                )
                startActivity(intent)
            }
            R.id.section_home_1
            -> {
                intent.putExtra(
                    typeKey,
                    "actions"
                )
                startActivity(intent)
            }
            // This local intent shadows the CategoryTopFragmentActivity one, so food opens
            // FoodListActivity without a type extra.
            R.id.section_home_6  //　食事
            -> {
                val intent = Intent(
                    this.requireContext(),
                    FoodListActivity::class.java
                )
                startActivity(intent)
            }
            R.id.section_home_9  //　服薬
            -> {
                val intent = Intent(
                    this.requireContext(),
                    MedicineTopActivity::class.java
                )
                startActivity(intent)
            }
            R.id.section_home_3 //　血糖
            -> {
                intent.putExtra(
                    typeKey,
                    "blood_sugars"
                )
                startActivity(intent)
            }
            R.id.section_home_7  //　運動
            -> {
                // Tracks the exercise screen, then starts MotionActivity; the permission result
                // and the shouldOpenHealthConnect event both end here when the motion tile's id
                // matches.
                this.getHomeViewModel().startTracking(requireActivity(),FirebaseAnalyticsScreenType.EXERCISE_VITAL)
                this.startActivity(Intent(this.context, MotionActivity::class.java))
            }
            R.id.section_home_8  //　睡眠
            -> {
                val intent = Intent(this.requireContext(), SleepListActivity::class.java)
                startActivity(intent)
            }
            R.id.section_home_4   //　体重
            -> {
                intent.putExtra(
                    typeKey,
                    "weights"
                )
                startActivity(intent)
            }
        }
    }

    // The lazy property above already compiles to a getter of this name.
    @JvmName("homeViewModel")
    fun getHomeViewModel(): HomeViewModel {
        // Returns the lazily created instance, so the first call creates it with viewModelFactory;
        // onCategoryClick uses it for screen tracking.
        return homeViewModel
    }
}
