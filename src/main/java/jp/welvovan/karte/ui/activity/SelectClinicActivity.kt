/*
 * Shows a paged list of clinics for an area passed in through the launching intent, and lets the
 * user narrow it by medical subject or open a confirmation screen for one clinic. onCreate wires
 * the views, builds a SelectClinicViewModel seeded with subject pairs from resources and the
 * intent's area values, sets its listener, and starts the first search. Search outcomes come back
 * through that listener, which hides the loading mask, refreshes ClinicAdapter from
 * viewModel.clinics and updates the count. EndlessScrollListener requests the next page when the
 * list is scrolled to its end, and onActivityResult either restarts the search with a new subject
 * or finishes with RESULT_OK after a confirmed registration.
 */
package jp.welvovan.karte.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.setOnClickAction
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicViewModel
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.SelectClinicViewModel
import di.AppComponentProvider

/**
 * クリニックの選択
 */
class SelectClinicActivity : BaseActivity() {
    /**
     * Callback ClinicAdapter holds; onCreate's implementation turns a tapped position in
     * viewModel.clinics into a launch of ConfirmRegisterClinicActivity.
     */
    interface Listener {
        fun onItemClick(position: Int, v: View)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_clinic)

        AppComponentProvider.from(applicationContext).appComponent.let {
            // The factory is assigned here by hand from the app component; it must be set before
            // lazyViewModel is first read in onResume, which onCreate running first guarantees.
            viewModelFactory = it.viewModelFactoryProvider.get()
        }

        // Runs after setContentView so the views exist; the mask stays up until a listener
        // callback calls setLoading(false).
        setLoading(true)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setTitle("")
            setDisplayHomeAsUpEnabled(true)
        }
        // The close icon still routes through android.R.id.home, so onOptionsItemSelected handles
        // it as a back press.
        toolbar.setNavigationIcon(R.drawable.icon_navselist_close)

        val titleView = findViewById<TextView>(R.id.title_view)
        titleView.text = getString(R.string.firststep_leftbar_title2)

        findViewById<View>(R.id.buttonSubjects).setOnClickAction {
            startActivityForResult(Intent(applicationContext, SelectSubjectsActivity::class.java), REQUEST_CODE_SELECT_SUBJECT)
        }

        val prefectureCode = intent.getStringExtra("prefectureCode")
        val prefectureName = intent.getStringExtra("prefectureName")
        val cityCode = intent.getStringExtra("cityCode")
        val cityName = intent.getStringExtra("cityName")

        val inputView = findViewById<EditText>(R.id.input_view)
        // The listener gets the EditText itself as well as the activity.
        inputView.setOnEditorActionListener(EditorActionListener(this, inputView))

        viewModel = SelectClinicViewModel().also {
            val context = applicationContext
            it.clinics = ArrayList()
            it.subjectNames = ArrayList()
            // Each entry of subjects_array is a reference to another string array whose first two
            // strings become one Pair in subjectNames.
            val typedArray = context.resources.obtainTypedArray(R.array.subjects_array)
            val length = typedArray.length()
            val array = arrayOfNulls<Array<String>>(length)
            for (n in 0 until length) {
                val id = typedArray.getResourceId(n, DEFAULT_INDEX)
                // getResourceId returns DEFAULT_INDEX (0) for an entry that is not a resource
                // reference, so such entries are skipped and leave a null in array.
                if (id <= 0) continue
                array[n] = context.resources.getStringArray(id)
                it.subjectNames.add(Pair(array[n]!![0], array[n]!![1]))
            }
            typedArray.recycle()
            // Starts true so the first search and the first scroll to the end are allowed to load.
            it.hasNextPage = true
        }.also {
            // The prefecture and city names are kept in subjectCode and facilityCode; the area
            // label and the extras forwarded on a tap read them back from those fields.
            it.prefectureCode = prefectureCode
            it.subjectCode = prefectureName
            it.cityCode = cityCode
            it.facilityCode = cityName
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(ClinicDividerDecoration(this))
        // Must come after the LinearLayoutManager is set, because ClinicScrollListener casts the
        // layout manager to that type.
        recyclerView.addOnScrollListener(ClinicScrollListener(this, recyclerView.layoutManager))

        adapter = ClinicAdapter(this,
            object : Listener {
                override fun onItemClick(position: Int, v: View) {
                    val entry = viewModel.clinics[position]
                    val code = entry.facilityId
                    val name = entry.name
                    val dcfClinicName = entry.dcfFacilityCode
                    val intent = Intent(applicationContext, ConfirmRegisterClinicActivity::class.java)
                        .apply {
                            putExtra("prefectureCode", viewModel.prefectureCode)
                            putExtra("prefectureName", viewModel.subjectCode)
                            putExtra("cityCode", viewModel.cityCode)
                            putExtra("cityName", viewModel.facilityCode)
                            putExtra("clinicCode", code)
                            putExtra("clinicName", name)
                            putExtra("dcfClinicName", dcfClinicName)
                            putExtra("subjectName", viewModel.findSubjectName(viewModel.classificationCode))

                            // If the caller passed REGISTERED_DCF_FACILITY_CODES, the list is
                            // forwarded and the screen is started for a result; the return leaves
                            // onItemClick so the plain startActivity below is not also run.
                            val extras = this@SelectClinicActivity.intent.extras
                            if (extras != null) {
                                val registeredDcfCodes =
                                    extras.getStringArrayList("REGISTERED_DCF_FACILITY_CODES")
                                if (registeredDcfCodes != null) {
                                    putStringArrayListExtra("REGISTERED_DCF_FACILITY_CODES",
                                        registeredDcfCodes)
                                    startActivityForResult(this,
                                        REQUEST_CODE_CONFIRM_REGISTER)
                                    return
                                }
                            }
                            // Started without a request code, so no result comes back to
                            // onActivityResult in this case.
                            startActivity(this)
                        }
                }
            })
        recyclerView.adapter = adapter

        viewModel.listener = object : SelectClinicViewModel.SelectClinicListener {
            override fun onSubjectNameLoaded(subjectName: String) {
                // Builds a breadcrumb; with names A and B and subject C the label reads "A>B>C",
                // and with an empty subject just "A>B".
                val area = "${viewModel.subjectCode}>${viewModel.facilityCode}"
                findViewById<TextView>(R.id.facility_info_view).text =
                    if (!TextUtils.isEmpty(subjectName)) "$area>$subjectName" else area
                findViewById<TextView>(R.id.facility_count_view).text =
                    String.format("%,d", viewModel.totalCount) + " " + getString(R.string.count_unit)
            }

            // No network, HTTP errors and other exceptions all end the same way: the mask is
            // cleared and one shared error dialog is shown; onError also prints the stack trace.
            override fun onNoNetwork() {
                setLoading(false)
                showAlertDialog(this@SelectClinicActivity)
            }

            override fun onHttpError() {
                setLoading(false)
                showAlertDialog(this@SelectClinicActivity)
            }

            override fun onError(e: Exception) {
                setLoading(false)
                e.printStackTrace()
                showAlertDialog(this@SelectClinicActivity)
            }

            // onComplete and onSuccess do the same work: clear the mask, redraw the list from
            // viewModel.clinics and refresh the count.
            override fun onComplete() {
                setLoading(false)
                adapter?.notifyDataSetChanged()
                findViewById<TextView>(R.id.facility_count_view).text =
                    String.format("%,d", viewModel.totalCount) + " " + getString(R.string.count_unit)
            }

            override fun onSuccess() {
                setLoading(false)
                adapter?.notifyDataSetChanged()
                findViewById<TextView>(R.id.facility_count_view).text =
                    String.format("%,d", viewModel.totalCount) + " " + getString(R.string.count_unit)
            }
        }
        viewModel.search(applicationContext)
    }

    /**
     * Both dialog texts come from string resources; the class simple name is used as the fragment
     * tag.
     */
    private fun showAlertDialog(activity: SelectClinicActivity) {
        AlertDialogFragment().apply {
            title = activity.getString(R.string.common_network_error)
            message = activity.getString(R.string.common_api_error)
        }.show(activity.supportFragmentManager, AlertDialogFragment::class.java.simpleName)
    }

    /**
     * Disabling the RecyclerView while the progress view and mask are visible keeps the list from
     * being used during a search.
     */
    fun setLoading(loading: Boolean) {
        findViewById<View>(R.id.recycler_view).isEnabled = !loading
        findViewById<View>(R.id.progress_view).visibility = if (loading) View.VISIBLE else View.GONE
        findViewById<View>(R.id.loading_mask_view).visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_SUBJECT -> {
                // A cancelled subject selection leaves the current list and paging state
                // untouched.
                if (resultCode != Activity.RESULT_OK) return
                findViewById<EditText>(R.id.input_view).setText("")
                with (viewModel) {
                    // 検索条件をリセットしてから診療科目を反映する
                    keyword = ""
                    hasNextPage = true
                    page = 1
                    clinics.clear()
                    totalCount = 0
                    // Calling onComplete after clearing redraws an empty list and shows a count of
                    // 0 before the new search runs.
                    listener?.onComplete()
                    // The new subject is stored before the label is rebuilt, so findSubjectName
                    // receives the chosen code.
                    classificationCode =
                        data!!.getStringExtra("subjectCode")
                    listener?.onSubjectNameLoaded(findSubjectName(classificationCode))
                }
                setLoading(true)
                viewModel.search(applicationContext)
            }
            // Only reached when a tap was started for a result; a confirmed registration is passed
            // up to this screen's caller and this screen closes.
            REQUEST_CODE_CONFIRM_REGISTER -> {
                if (resultCode != Activity.RESULT_OK) return
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after the activity finishes, giving the exit its left-slide animation.
        overridePendingTransition(R.anim.activity_in_to_left, R.anim.activity_out_to_left)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The first call here creates RegisterPrimaryClinicViewModel through viewModelFactory; it
        // is used only to record the screen view.
        lazyViewModel.value.trackScreen(this, FirebaseAnalyticsScreenType.FAMILY_DOCTOR_AREA3)
    }

    /**
     * スクロール検知
     */
    internal abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager)
        : RecyclerView.OnScrollListener() {
        /**
         * True only while the latest downward scroll ended with the last item visible; any scroll
         * with dy of 0 or less clears it.
         */
        private var loading = false

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dy <= 0) {
                loading = false
                return
            }

            val visibleItemCount = recyclerView.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // With 5 children on screen, the first visible at position 15 and 20 items in total, 5
            // + 15 equals 20, so the end is reached; an empty list never sets the flag.
            loading = totalItemCount > 0 && totalItemCount == visibleItemCount + firstVisibleItemPosition
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // The next page is requested only once scrolling stops, so one fling to the end starts
            // at most one search.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && loading) {
                // The activity is reached through ClinicScrollListener, so this logic works only
                // for that subclass.
                with (this as ClinicScrollListener) {
                    // hasNextPage stops further requests once the view model reports no more
                    // pages.
                    if (activity.viewModel.hasNextPage) {
                        activity.setLoading(true)
                        activity.viewModel.search(activity.applicationContext)
                    }
                }
            }
        }
    }

    /**
     * クリニック スクロール検知
     */
    internal class ClinicScrollListener(val activity: SelectClinicActivity, manager: RecyclerView.LayoutManager?) : EndlessScrollListener(manager as LinearLayoutManager)

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created on first access rather than in onCreate, after viewModelFactory has been assigned.
     */
    private val lazyViewModel: Lazy<RegisterPrimaryClinicViewModel> = lazy {
        ViewModelProvider(this, viewModelFactory)[RegisterPrimaryClinicViewModel::class.java]
    }

    lateinit var viewModel: SelectClinicViewModel

    /**
     * Nullable so the listener callbacks can use ?. on it.
     */
    var adapter: ClinicAdapter? = null

    inner class ClinicAdapter(context: Context, val listener: Listener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ClinicViewHolder(
                inflater.inflate(R.layout.item_clinic, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            with (holder as ClinicViewHolder) {
                // -1 is RecyclerView.NO_POSITION; a holder without a current position is left
                // unbound.
                if (adapterPosition != -1) {
                    // An entry read as null leaves the texts from the holder's previous binding in
                    // place.
                    viewModel.clinics[adapterPosition]?.run {
                        nameView.text = name
                        subtitleView.text = subjectNames
                        addressView.text = address.replaceFirst("　", "\n")
                    }
                    // A new click listener is created on every bind, carrying the adapter and the
                    // position at bind time.
                    itemView.setOnClickListener(ClinicItemClickListener(
                        this@ClinicAdapter,
                        adapterPosition
                    ))
                }
            }
        }

        override fun getItemCount(): Int {
            // The adapter holds no list of its own; its size always follows viewModel.clinics.
            return viewModel.clinics.size
        }

        inner class ClinicViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val nameView: TextView = view.findViewById(R.id.name_view)
            val subtitleView: TextView = view.findViewById(R.id.sub_title_view)
            val addressView: TextView = view.findViewById(R.id.address_view)
        }
    }

    private companion object {
        /**
         * Default for getResourceId; being 0, it falls under the id <= 0 skip in onCreate.
         */
        const val DEFAULT_INDEX = 0
        /**
         * The two request codes let onActivityResult tell a subject selection from a registration
         * confirmation.
         */
        const val REQUEST_CODE_SELECT_SUBJECT = 0
        const val REQUEST_CODE_CONFIRM_REGISTER = 1
    }
}
