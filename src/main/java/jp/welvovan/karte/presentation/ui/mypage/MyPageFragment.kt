/*
 * Renders the account menu as one RecyclerView over a mutable list of MyPageItem rows. onCreate
 * builds the fixed rows, and onViewCreated binds MyPageAdapter to that same list instance and
 * wires each view model stream to a small handler class. Handlers and updateHeader edit the list
 * in place, and those edits reach the screen when the adapter rebinds, as after
 * notifyDataSetChanged. The host must be a HomeActivity, because onCreate and updateHeader read
 * its view model with !!. Three of that view model's flags and the clinic filter mode are carried
 * through saved instance state.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tbruyelle.rxpermissions3.RxPermissions

import jp.welvovan.karte.db.DatabaseHelper

import databinding.FragmentMypageBinding as FragmentMyPageBinding

import di.AppComponentProvider

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.presentation.ui.base.BaseFragment2
import jp.welvovan.karte.presentation.ui.common.dialog.PermissionDeniedAskAgainDialog
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.ui.activity.SettingWebViewActivity
import jp.welvovan.karte.viewmodel.HomeMainViewModel

import util.Logger

class MyPageFragment : BaseFragment2() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMyPageBinding

    /**
     * Assigned in onAttach from the app component; it must be set before viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built on first access from viewModelFactory, scoped to this fragment; onAttach is the first
     * reader.
     */
    val viewModel: MyPageViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MyPageViewModel::class.java)
    }

    interface MyPageInterface {
        fun onSettingsRequested()
        fun onUpdateRequested()
    }

    interface Listener {
        fun onItemClick(position: Int, view: View)
    }

    @Keep
    data class MyPageItem(
        var text: String,
        val type: Int,
        val enabled: Boolean = false,
        val subtext: String = "",
        val welvovanFacilityCode: String = "",
        val accountType: Int = 0
    )

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // 結果は使用しない
    }

    /**
     * A space plus the header-title suffix, set in onCreate once resources are reachable and
     * appended to the user name in row 0.
     */
    private var headerSuffix = ""

    /**
     * Set in onAttach only when the host is HomeActivity; otherwise it stays null, and the !!
     * reads in onCreate and updateHeader throw.
     */
    var homeViewModel: HomeMainViewModel? = null

    var listener: MyPageInterface? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MyPageInterface) listener = context

        if (context is HomeActivity) {
            homeViewModel = context.mainViewModel
        }

        // Must precede the next line: addObserver reads viewModel, whose lazy initializer needs
        // this factory.
        viewModelFactory = AppComponentProvider.from(activity).appComponent.viewModelFactoryProvider.get()
        lifecycle.addObserver(viewModel)
    }

    /**
     * The adapter holds this same instance and handlers edit it in place, so list order is screen
     * order.
     */
    val items = ArrayList<MyPageItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        headerSuffix = " " + getString(R.string.suffix_header_title)

        // The header is at 0 (updateHeader relies on this), headings use enabled false, tappable
        // rows true, and the footer is last. With this order CategoryPayment is at 7 and Pay at 8.
        items.addAll(listOf(
            MyPageItem(userName2 + headerSuffix, MyPageItemType.Header.rawValue, false, "-", accountType = homeViewModel!!.cooperationStatus),
            MyPageItem(getString(R.string.mypage_cat_initial), MyPageItemType.CategoryTop.rawValue, false),
            MyPageItem(getString(R.string.mypage_item_goal), MyPageItemType.GoalSetting.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_mail), MyPageItemType.MailSetting.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_notification_settings), MyPageItemType.NotificationSettings.rawValue, true),
            MyPageItem(getString(R.string.mypage_cat_primary_clinic), MyPageItemType.CategoryClinic.rawValue, false),
            MyPageItem(getString(R.string.search_medical_item_name), MyPageItemType.SearchMedicalInstitution.rawValue, true),
            MyPageItem(getString(R.string.mypage_cat_payment), MyPageItemType.CategoryPayment.rawValue, false),
            MyPageItem(getString(R.string.mypage_item_pay), MyPageItemType.Pay.rawValue, true),
            MyPageItem(getString(R.string.mypage_cat_point), MyPageItemType.CategoryPoint.rawValue, false),
            MyPageItem(getString(R.string.mypage_item_point_history), MyPageItemType.PointHistory.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_point_exchange), MyPageItemType.PointExchange.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_point_save), MyPageItemType.PointGet.rawValue, true),
            MyPageItem(getString(R.string.mypage_cat_data), MyPageItemType.CategoryDataCooperation.rawValue, false),
            MyPageItem(getString(R.string.mypage_item_3rd), MyPageItemType.Peripherals.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_dda), MyPageItemType.Dda.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_mynaportal_alignment), MyPageItemType.MynaportalAlignment.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_register_disclosure), MyPageItemType.DisclosureRegister.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_disclosures), MyPageItemType.DisclosureList.rawValue, true),
            MyPageItem(getString(R.string.mypage_cat_other), MyPageItemType.CategoryOther.rawValue, false),
            MyPageItem(getString(R.string.mypage_item_terms_of_service), MyPageItemType.TermsOfService.rawValue, true),
            MyPageItem(getString(R.string.privacy_policy_title), MyPageItemType.PrivacyPolicy.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_phr_service_check_sheet), MyPageItemType.PhrServiceCheckSheet.rawValue, true),
            MyPageItem(getString(R.string.mypage_cat_account), MyPageItemType.CategoryAccount.rawValue, false),
            MyPageItem(getString(R.string.mypage_item_user_info), MyPageItemType.UserInfo.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_contact), MyPageItemType.Contact.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_withdraw), MyPageItemType.Withdraw.rawValue, true),
            MyPageItem(getString(R.string.mypage_item_logout), MyPageItemType.Logout.rawValue, true),
            MyPageItem(getString(R.string.app_version_no) + " 2.11.1", MyPageItemType.Footer.rawValue, false)
        ))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentMyPageBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()

        // Drops the host reference taken in onAttach.
        listener = null
    }

    override fun onResume() {
        super.onResume()

        Logger.debug("### onResume call ###")

        // Runs on every resume; the result arrives through paymentHistories and
        // PaymentHistoryObserver, which adds or removes the card and history rows.
        viewModel.getPaymentHistory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys must match the reads in onViewCreated; with no view model each flag is saved as
        // false.
        outState.putBoolean("visiblePrimaryDoctor", homeViewModel?.loaded ?: false)
        outState.putBoolean("visibleKencomLogout", homeViewModel?.announced ?: false)
        outState.putBoolean("visibleCooperatesHistory", homeViewModel?.pending ?: false)
        outState.putBoolean("primaryClinicFilterMode", primaryClinicFilterMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs only on restore; inside run, getBoolean reads the Bundle, and a missing key yields
        // false.
        savedInstanceState?.run {
            homeViewModel?.loaded = getBoolean("visiblePrimaryDoctor")
            homeViewModel?.announced = getBoolean("visibleKencomLogout")
            homeViewModel?.pending = getBoolean("visibleCooperatesHistory")
            primaryClinicFilterMode = getBoolean("primaryClinicFilterMode")

            // Has an effect only if the restored loaded flag is true.
            updatePrimaryClinic()

            run {
                val value = homeViewModel?.pending ?: false
                // When already on the main thread, runOnUiThread runs the block immediately rather
                // than queueing it.
                activity?.runOnUiThread(CooperatesHistoryVisibilityUpdate(this@MyPageFragment, value))
            }

            activity?.runOnUiThread {
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }

            activity?.runOnUiThread {
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }

            scheduleUiRefresh()
        }

        run {
            // The adapter receives the shared items list, so later in-place edits need only a
            // notify.
            binding.recyclerView.layoutManager = LinearLayoutManager(context)
            binding.recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            val adapter = MyPageAdapter(requireContext(), items)
            adapter.listener = MyPageItemClickListener(this@MyPageFragment)
            binding.recyclerView.adapter = adapter
        }

        // Binds each stream to one handler with this fragment passed as owner: loading indicator,
        // payment rows, payment dialog, maintenance dialog, auth error, alert message and the
        // payment history screen.
        viewModel.run {
            observe(loadingEvent, this@MyPageFragment, HomeLoadingObserver(this@MyPageFragment))

            observe(paymentHistories, this@MyPageFragment, PaymentHistoryObserver(
                this@MyPageFragment
            ))

            observe(paynow, this@MyPageFragment, PaynowObserver(
                this@MyPageFragment
            ))

            observe(retryEvent, this@MyPageFragment, MaintenanceObserver(
                this@MyPageFragment
            ))

            observe(duplicateEvent, this@MyPageFragment, AuthErrorObserver(
                this@MyPageFragment
            ))

            observe(errorMessage, this@MyPageFragment, AlertMessageObserver(
                this@MyPageFragment
            ))

            observe(paymentDone, this@MyPageFragment, PaymentHistoryNavigator(
                this@MyPageFragment
            ))
        }
    }

    /**
     * Replaces row 0 with a copy that carries the current user name, dateText ("-" when absent)
     * and cooperationStatus, then notifies the adapter. It assumes row 0 is the header and throws
     * if homeViewModel is null while the list is non-empty.
     */
    fun updateHeader() {
        if (items.size > 0) {
            run {
                val item = items[0]
                items.set(0, item.copy(
                    text = userName2 + headerSuffix,
                    type = item.type,
                    enabled = item.enabled,
                    subtext = homeViewModel?.dateText ?: "-",
                    accountType = homeViewModel!!.cooperationStatus
                ))
            }
        }

        activity?.runOnUiThread {
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Rebinds all rows if an adapter is set; a null activity skips the refresh.
     */
    private fun scheduleUiRefresh() {
        activity?.runOnUiThread {
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Draws the shared list. Each row's type is its view type, so holders are reused only among
     * rows of the same type.
     */
    class MyPageAdapter(private val context: Context, private val items: ArrayList<MyPageItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
        var listener: Listener? = null

        /**
         * Every inflated row starts with this empty listener, so a row does nothing on tap unless
         * onBindViewHolder replaces it.
         */
        override fun onClick(v: View) {}

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].type
        }

        /**
         * Footer and header are matched first, then the heading types; any other type, including
         * an unknown one, gets the item layout. Headings and items both use TextViewHolder, so
         * both layouts must contain itemTitle.
         */
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            when (type) {
                MyPageItemType.Footer.rawValue -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.mypage_footer, parent, false).run {
                        setOnClickListener(this@MyPageAdapter)
                        return FooterViewHolder(this)
                    }
                }
                MyPageItemType.Header.rawValue -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.mypage_header, parent, false).run {
                        setOnClickListener(this@MyPageAdapter)
                        return HeaderViewHolder(this)
                    }
                }
            }

            if (categoryItemTypes.contains(type)) {
                LayoutInflater.from(parent.context).inflate(R.layout.mypage_category, parent, false).run {
                    setOnClickListener(this@MyPageAdapter)
                    return TextViewHolder(
                        this
                    )
                }
            }

            LayoutInflater.from(parent.context).inflate(R.layout.mypage_item, parent, false).run {
                setOnClickListener(this@MyPageAdapter)
                return TextViewHolder(
                    this
                )
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]

            when (holder) {
                is FooterViewHolder -> {
                    holder.titleView.text = item.text
                }
                is HeaderViewHolder -> {
                    // 0 hides the badge, and 1 or 2 show it with the open or close image. Any
                    // other value yields 0 and leaves visibility unchanged, so a recycled header
                    // keeps whatever visibility it had.
                    val resourceId = when (item.accountType) {
                        0 -> {
                            holder.iconView.visibility = View.GONE
                            0
                        }
                        1 -> {
                            holder.iconView.visibility = View.VISIBLE
                            R.drawable.cooperation_open
                        }
                        2 -> {
                            holder.iconView.visibility = View.VISIBLE
                            R.drawable.cooperation_close
                        }
                        else -> 0
                    }

                    // Scales the badge to the view's height while keeping its aspect ratio.
                    if (resourceId != 0) {
                        val layoutParams = holder.iconView.layoutParams
                        if (layoutParams != null) {
                            // 画像サイズだけを読み込み、ビューの高さに合わせて拡大縮小する
                            val options = BitmapFactory.Options().apply {
                                // With bounds-only decoding, decodeResource fills only outWidth
                                // and outHeight, and inScaled false keeps them in the resource's
                                // own pixels.
                                inJustDecodeBounds = true
                                inSampleSize = 1
                                inScaled = false
                            }
                            BitmapFactory.decodeResource(holder.iconView.resources, resourceId, options)
                            val width = options.outWidth.toFloat()
                            // Example: a 30x40 image in a view 80 pixels high gives scale 2, so
                            // the image is drawn doubled and the width is set to 60.
                            val scale = layoutParams.height.toFloat() / options.outHeight
                            holder.iconView.setImageResource(resourceId)
                            val matrix = Matrix()
                            matrix.postScale(scale, scale)
                            holder.iconView.imageMatrix = matrix
                            layoutParams.width = (width * scale).toInt()
                            holder.iconView.invalidate()
                        }
                    }

                    holder.titleView.text = item.text
                    holder.subtitleView.text = item.subtext
                }
                is TextViewHolder -> {
                    holder.titleView.text = item.text

                    // Heading rows get the separator background and blue text. Other rows show the
                    // arrow and get an ItemClickHandler, which replaces the empty listener.
                    if (categoryItemTypes.contains(item.type)) {
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_separator))

                        val color = ContextCompat.getColor(context, R.color.blue_text_3)
                        holder.titleView.setTextColor(color)
                    } else {
                        // The item layout must contain an arrow view, or setting visibility on the
                        // null lookup fails.
                        holder.itemView.findViewById<TextView>(R.id.arrow).run {
                            visibility = View.VISIBLE
                        }
                        holder.itemView.setOnClickListener(ItemClickHandler(holder, this))
                    }
                }
            }
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
        }

        /**
         * The !! makes construction fail if the inflated layout lacks itemTitle.
         */
        class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.itemTitle)!!
        }

        class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconView: ImageView = itemView.findViewById(R.id.tagImageView)!!
            val titleView: TextView = itemView.findViewById(R.id.title)!!
            val subtitleView: TextView = itemView.findViewById(R.id.subtitle)!!
        }

        class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.title)!!
        }
    }

    /**
     * Queries tb_account by homeViewModel.userId and joins name_family and name_given with a
     * space. It returns "" when there is no context, no view model, a userId of 0 or no matching
     * row.
     */
    val userName2: String get() {
        val context = context ?: return ""
        return homeViewModel?.let {
            if (it.userId != 0) {
                var userName = ""

                val helper = DatabaseHelper.getInstance(context)
                val userId = it.userId
                helper.getDatabase().run {
                    beginTransaction()
                    var cursor: Cursor? = null
                    try {
                        cursor = query(
                            "tb_account",
                            arrayOf<String>(),
                            "user_id=?",
                            arrayOf(userId.toString()),
                            null,
                            null,
                            null)

                        if (cursor.count > 0 && cursor.moveToFirst()) {
                            // When several rows match, each overwrites userName, so the last one
                            // wins.
                            do {
                                userName = String.format(
                                    "%s %s",
                                    cursor.getString(cursor.getColumnIndex("name_family")),
                                    cursor.getString(cursor.getColumnIndex("name_given"))
                                )
                            } while (cursor.moveToNext())
                        }
                    } catch (e: Exception) {
                        // Errors are only printed, and the getter returns whatever name was set
                        // before the failure.
                        e.printStackTrace()
                    } finally {
                        // Runs even after an exception: the transaction is marked successful and
                        // ended, and the cursor is closed if it was opened.
                        setTransactionSuccessful()
                        endTransaction()
                        cursor?.close()
                    }
                }

                userName
            } else {
                ""
            }
        } ?: ""
    }

    // 該当する種類の項目のうち最後の位置を返す（見つからなければ 0）
    fun indexOfItemType(type: MyPageItemType): Int {
        // A result of 0 is indistinguishable from a match at the header's position. For example,
        // CategoryPayment gives 7 with the initial rows.
        var index = 0
        items.forEachIndexed { i, item ->
            if (item.type == type.rawValue) {
                index = i
            }
        }
        return index
    }

    var primaryClinicFilterMode = true
        set(value) {
            field = value
        }

    /**
     * The elvis binds before ==, so a null view model counts as not loaded and returns. Otherwise
     * it posts PrimaryClinicListUpdate when primaryClinics is non-null.
     */
    fun updatePrimaryClinic() {
        if (homeViewModel?.loaded ?: false == false) return
        homeViewModel?.primaryClinics?.let {
            activity?.runOnUiThread(PrimaryClinicListUpdate(this@MyPageFragment, it))
        }
    }

    /**
     * Created on first use, bound to this fragment.
     */
    internal val rxPermissions: RxPermissions by lazy { RxPermissions(this) }

    /**
     * Puts the fixed base address joined after /user/#/ with the string of formatKey under
     * setting_url, and puts the raw resource id under setting_url_literal.
     */
    fun openSettingWebView(context: Context, formatKey: Int) {
        val intent = Intent(context, SettingWebViewActivity::class.java)
        intent.putExtra("setting_url", java.lang.String.format("%s/user/#/%s", "https://portal.example", getString(formatKey)))
        intent.putExtra("setting_url_literal", formatKey)
        startActivity(intent)
    }

    companion object {
        /**
         * The adapter uses this list both to choose the heading layout and to style rows, so a new
         * heading type must be listed here or it renders as a tappable item.
         */
        val categoryItemTypes = listOf(
            MyPageItemType.CategoryTop.rawValue,
            MyPageItemType.CategoryClinic.rawValue,
            MyPageItemType.CategoryPayment.rawValue,
            MyPageItemType.CategoryPoint.rawValue,
            MyPageItemType.CategoryDataCooperation.rawValue,
            MyPageItemType.CategoryOther.rawValue,
            MyPageItemType.CategoryAccount.rawValue
        )

        /**
         * Passes the camera-permission message under MESSAGE_KEY and shows the dialog only when no
         * fragment with its tag is present, so repeated calls do not stack dialogs.
         */
        fun showCameraPermissionDeniedDialog(fragment: MyPageFragment) {
            val manager = fragment.requireActivity().supportFragmentManager
            val message = fragment.getString(R.string.dialog_message_needs_qr_camera_permission)

            val dialog = PermissionDeniedAskAgainDialog()
            val args = Bundle()
            args.putString("MESSAGE_KEY", message)
            dialog.arguments = args

            if (manager.findFragmentByTag("PermissionDeniedAskAgainDialog") == null) {
                dialog.show(manager, "PermissionDeniedAskAgainDialog")
            }
        }
    }
}
