/*
 * Views of the institution search results. One holder layout is shared by the list tab and the map
 * tab's pager, and each binds by position from its own list in SearchResultViewModel. A tap on any
 * row writes the institution to selectedInstitution. The page transformer and the page-change
 * callback tie the pager to the map fragment's markers, which are matched to pages through a tag
 * holding the page index.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.result

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import jp.welvovan.karte.R
import jp.welvovan.karte.models.medical_institution.MedicalInstitutionModel

/** A row or page of one institution: icon, name, subjects and address; a tap opens it. */
class InstitutionHolder(view: View, private val viewModel: SearchResultViewModel) : RecyclerView.ViewHolder(view) {
    private val icon: ImageView = view.findViewById(R.id.institution_icon)
    private val name: TextView = view.findViewById(R.id.institution_name)
    private val subjects: TextView = view.findViewById(R.id.institution_subjects)
    private val address: TextView = view.findViewById(R.id.institution_address)

    fun bind(institution: MedicalInstitutionModel) {
        icon.setImageResource(institution.getListIconSrc())
        name.text = institution.name
        subjects.text = institution.getSubjectName()
        address.text = institution.address
        // The listener is set on every bind because a recycled view would otherwise keep the
        // previous institution.
        itemView.setOnClickListener { viewModel.selectedInstitution.value = institution }
    }

    companion object {
        fun create(parent: ViewGroup, viewModel: SearchResultViewModel) = InstitutionHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_institution, parent, false), viewModel)
    }
}

/** The list tab: the list search's results. */
class ResultListAdapter(private val context: Context, private val viewModel: SearchResultViewModel) :
    RecyclerView.Adapter<InstitutionHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = InstitutionHolder.create(parent, viewModel)
    override fun onBindViewHolder(holder: InstitutionHolder, position: Int) = holder.bind(viewModel.listResults[position])
    override fun getItemCount() = viewModel.listResults.size
}

/** The map tab's pages under the map: the map search's results, in marker order. */
class InstitutionPagerAdapter(private val viewModel: SearchResultViewModel) : RecyclerView.Adapter<InstitutionHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = InstitutionHolder.create(parent, viewModel).also {
        // ViewPager2 requires every page to fill the pager, so the row layout's params are
        // replaced with match_parent in both directions.
        it.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    override fun onBindViewHolder(holder: InstitutionHolder, position: Int) = holder.bind(viewModel.mapResults[position])
    override fun getItemCount() = viewModel.mapResults.size
}

/** Shows a part of the neighbouring pages: pages are narrowed by [paddingRange] and [pageMargin] apart. */
class InstitutionPageTransformer(private val pageMargin: Int, private val paddingRange: Int) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // position is the page's offset from the current page (-1 left, 0 centre, 1 right). With
        // padding 40 and margin 16, the shift is 2 × 40 − 16 = 64, so the page at 1 moves 64 px
        // left and the page at -1 moves 64 px right, bringing their edges into view.
        page.translationX = -position * (2 * paddingRange - pageMargin)
    }
}

/** A page swiped to: its marker is highlighted and the one of the page left goes back to its plain icon. */
class InstitutionPageChangeCallback(private val fragment: ResultMapFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val previous = fragment.currentPage
        fragment.currentPage = position
        // When the fragment has set markerSelected, only currentPage is updated and the flag is
        // cleared, so exactly one page change skips the marker updates.
        if (fragment.markerSelected) {
            fragment.markerSelected = false
            return
        }
        val markers = fragment.markers
        // The previous page's marker gets back the plain icon of its institution in mapResults.
        // Markers are found by the page index in their tag, and when none matches, the marker is
        // skipped.
        markers.firstOrNull { it.tag == previous }?.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory
            .fromBitmap(fragment.vectorToBitmap(fragment.viewModel.mapResults[previous].getMapIconSrc())))
        markers.firstOrNull { it.tag == position }?.let { fragment.highlightSelectedMarker(it) }
    }
}
