/*
 * Shows medical-institution search results on a Google Map and keeps the map in step with a
 * horizontal pager of result cards. The fragment adds a SupportMapFragment, keeps the map once
 * onMapReady delivers it, and observes LiveData on the shared SearchResultViewModel. When the list
 * loads, it fills the pager, draws one index-tagged marker per result and widens the camera so
 * results outside the current view fit. Tapping a marker turns the pager and swaps icons, while a
 * camera move of 50 m or more writes the new center into viewModel.location and shows the retry
 * layout. Until onMapReady runs, googleMap is null and every map step is skipped.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.result

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.VectorDrawable
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import databinding.FragmentSearchResultMapBinding as FragmentResultMapBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.presentation.ui.base.BaseFragment2

class ResultMapFragment : BaseFragment2(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnCameraIdleListener {

    lateinit var binding: FragmentResultMapBinding
    var googleMap: GoogleMap? = null
    lateinit var institutionPager: ViewPager2
    /**
     * Scoped to the activity, so the fragment shares state with its host; the host must be a
     * SearchResultActivity or the cast throws.
     */
    val viewModel: SearchResultViewModel by lazy { ViewModelProvider(requireActivity(), (requireActivity() as SearchResultActivity).viewModelFactory)[SearchResultViewModel::class.java] }
    /**
     * Marker at viewModel.location; set in onMapReady and set again each time isMapLoaded fires,
     * because map.clear() removes it.
     */
    lateinit var locationMarker: Marker

    var currentPage = 0
    var markerSelected = false
    var selectedIndex = -1
    /**
     * Result markers, each tagged with its index in viewModel.mapResults; onMarkerClick finds the
     * previously selected marker here by that tag.
     */
    val markers = arrayListOf<Marker>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentResultMapBinding.inflate(
            inflater, container, false
        ).apply {
            viewModel = this@ResultMapFragment.viewModel
            lifecycleOwner = this@ResultMapFragment
        }.also {
            // Adding the view model as a lifecycle observer lets it react to this fragment's
            // lifecycle events.
            lifecycle.addObserver(viewModel)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val vm = viewModel
        // A new search: clear() wipes every marker on the map, so the markers list is emptied to
        // match and the location marker is added again.
        vm.isMapLoaded.observe(this) {
            viewModel.createInstitutionList()
            googleMap?.let {
                it.clear()
                markers.clear()
                val option = MarkerOptions().position(LatLng(viewModel.location.latitude, viewModel.location.longitude))
                locationMarker = it.addMarker(option)
            }

            viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_MAP_RESEARCH)
        }

        vm.isListShown.observe(this) {
            googleMap?.cameraPosition?.let {
                // Zooms in one level unless the zoom is already 21 or more.
                if (it.zoom < 21f) {
                    googleMap?.moveCamera(CameraUpdateFactory.zoomIn())
                }
            }
        }

        vm.isRefreshing.observe(this) {
            googleMap?.cameraPosition?.let {
                // Zooms out one level unless the zoom is already 1 or less.
                if (it.zoom > 1f) {
                    googleMap?.moveCamera(CameraUpdateFactory.zoomOut())
                }
            }
        }

        vm.currentLocation.observe(this) { latLng ->
            googleMap?.let {
                it.moveCamera(
                    CameraUpdateFactory.newLatLng(latLng)
                )
            }
        }

        vm.isListLoaded.observe(this) {
            // With no results the pager is hidden and only the status text changes; the marker and
            // camera block below is skipped as well.
            if (viewModel.mapResults.isEmpty()) {
                binding.mapPager.visibility = View.GONE
                binding.mapStatusText.text = getString(R.string.map_no_result)
            } else {
                binding.mapPager.visibility = View.VISIBLE
                binding.mapStatusText.text = getString(R.string.map_result_found)
                val adapter = InstitutionPagerAdapter(viewModel)
                institutionPager = binding.mapPager.apply {
                    this.adapter = adapter
                    offscreenPageLimit = 2
                    // This assignment sets the fragment's currentPage field, because ViewPager2
                    // has no member of that name.
                    currentPage = 0
                    val paddingRange = this@ResultMapFragment.resources.getDimensionPixelOffset(R.dimen.result_map_pager_padding_range)
                    val pageMargin = this@ResultMapFragment.resources.getDimensionPixelOffset(R.dimen.result_map_pager_page_margin)
                    setPageTransformer(InstitutionPageTransformer(pageMargin, paddingRange))
                    registerOnPageChangeCallback(InstitutionPageChangeCallback(this@ResultMapFragment))
                }
            }

            if (viewModel.mapResults.isNotEmpty()) {
                var minLongitude = viewModel.location.longitude
                var maxLongitude = viewModel.location.longitude
                var minLatitude = viewModel.location.latitude
                var maxLatitude = viewModel.location.latitude
                // Read before any markers are added. If it is null because the map is not ready,
                // each result skips the bounds step.
                val visibleRegion = googleMap?.projection?.visibleRegion?.latLngBounds
                var needsCameraAdjustment = false
                viewModel.mapResults.forEachIndexed { index, medicalInstitution ->
                    val resId = if (index == DEFAULT_INDEX) medicalInstitution.getMapSelectedIconSrc() else medicalInstitution.getMapIconSrc()
                    googleMap?.addMarker(
                        MarkerOptions().position(
                            LatLng(medicalInstitution.latitude, medicalInstitution.longitude)
                        ).icon(BitmapDescriptorFactory.fromBitmap(vectorToBitmap(resId)))
                    )?.let {
                        // The tag links a marker to its pager page and its result; onMarkerClick
                        // and highlightSelectedMarker both rely on it.
                        it.tag = index
                        markers.add(it)
                    }

                    // 表示範囲外の医療機関が収まるように範囲を広げる
                    if (visibleRegion == null) return@forEachIndexed
                    if (visibleRegion.contains(LatLng(medicalInstitution.latitude, medicalInstitution.longitude))) return@forEachIndexed

                    // The min and max values start at the search location, so the box always
                    // includes it. Only results outside the visible region widen it.
                    minLongitude = if (minLongitude > medicalInstitution.longitude) medicalInstitution.longitude else minLongitude
                    maxLongitude = if (maxLongitude < medicalInstitution.longitude) medicalInstitution.longitude else maxLongitude
                    minLatitude = if (minLatitude > medicalInstitution.latitude) medicalInstitution.latitude else minLatitude
                    maxLatitude = if (maxLatitude < medicalInstitution.latitude) medicalInstitution.latitude else maxLatitude
                    needsCameraAdjustment = true
                }

                if (needsCameraAdjustment) {
                    // Takes the larger distance on each axis to build a box centered on the search
                    // location. For example, with location latitude 35.000 and outside results at
                    // 34.990 and 35.004, the distances are 0.010 and 0.004, so the box spans
                    // 35.000 ± (0.010 + 0.0015).
                    val minHorizontalDistance = viewModel.location.latitude - minLatitude
                    val minVerticalDistance = viewModel.location.longitude - minLongitude
                    val maxHorizontalDistance = maxLatitude - viewModel.location.latitude
                    val maxVerticalDistance = maxLongitude - viewModel.location.longitude
                    val horizontalDistance = if (minHorizontalDistance > maxHorizontalDistance) minHorizontalDistance else maxHorizontalDistance
                    val verticalDistance = if (minVerticalDistance > maxVerticalDistance) minVerticalDistance else maxVerticalDistance
                    val latLngBounds = LatLngBounds(
                        LatLng(viewModel.location.latitude - horizontalDistance - 0.0015, viewModel.location.longitude - verticalDistance - 0.0015),
                        LatLng(viewModel.location.latitude + horizontalDistance + 0.0015, viewModel.location.longitude + verticalDistance + 0.0015)
                    )

                    // Padding 0 fits the bounds to the map edges; the 0.0015 added on each side
                    // gives the margin.
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0))
                }
            }

            // Hides the retry layout once results are shown; onCameraIdle shows it again after the
            // camera moves.
            binding.mapRetryButtonLayout.visibility = View.GONE
        }

        val mapFragment = SupportMapFragment()
        childFragmentManager.beginTransaction()
            .add(R.id.map_fragment_container, mapFragment)
            .commit()
        // The map loads asynchronously; onMapReady is the callback that finally sets googleMap.
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap.apply {
            moveCamera(CameraUpdateFactory.newLatLng(viewModel.location))
            locationMarker = addMarker(MarkerOptions().position(LatLng(viewModel.location.latitude, viewModel.location.longitude)))
            // Stops any camera animation so the map stays on the search location.
            stopAnimation()
            resetMinMaxZoomPreference()
            setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style))
            setOnMarkerClickListener(this@ResultMapFragment)
            setOnCameraIdleListener(this@ResultMapFragment)
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        (marker.tag as? Int)?.let {
            // The pager's current page is the marker selected so far; its icon goes back to normal
            // before the tapped one is highlighted.
            val previousPosition = institutionPager.currentItem

            // Expects a marker tagged with the pager's current index to exist in markers.
            val previous = markers.first { it.tag == previousPosition }
            val icon = BitmapDescriptorFactory.fromBitmap(vectorToBitmap(viewModel.mapResults[previousPosition].getMapIconSrc()))
            previous.setIcon(icon)
            markerSelected = true
            selectedIndex = it
            institutionPager.currentItem = it

            highlightSelectedMarker(marker)
        }
        // Returning false keeps the map's default marker-click behavior.
        return false
    }

    override fun onCameraIdle() {
        googleMap?.let {
            val distance = FloatArray(3)
            Location.distanceBetween(
                viewModel.location.latitude,
                viewModel.location.longitude,
                it.cameraPosition.target.latitude,
                it.cameraPosition.target.longitude,
                distance
            )

            // distance[0] holds the distance in meters; moves under 50 m leave the search location
            // and retry layout unchanged.
            if (distance[0] < 50f) {
                return
            }
            viewModel.location = it.cameraPosition.target
        }

        // This step is also reached when googleMap is null, because the early return happens only
        // inside the let block.
        if (binding.mapRetryButtonLayout.visibility != View.VISIBLE) {
            binding.mapRetryButtonLayout.visibility = View.VISIBLE
        }
    }

    fun vectorToBitmap(@DrawableRes vectorResId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(requireContext(), vectorResId)
        // Only VectorDrawable resources are accepted; any other drawable throws
        // IllegalStateException.
        if (drawable !is VectorDrawable) {
            throw IllegalStateException("not match drawable type")
        }

        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Draws at the drawable's intrinsic size, so the marker bitmap is exactly that size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun highlightSelectedMarker(marker: Marker) {
        // Expects a marker whose tag is a result index; onMarkerClick calls this only after it has
        // read such a tag.
        val index = marker.tag as Int
        marker.setIcon(
            BitmapDescriptorFactory.fromBitmap(vectorToBitmap(viewModel.mapResults[index].getMapSelectedIconSrc()))
        )
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
