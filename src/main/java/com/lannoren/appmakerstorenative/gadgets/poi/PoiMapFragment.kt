/*
 * Places a gadget's POIs as clickable markers on a plain FrameLayout. onViewCreated copies the
 * gadget's POIs out of the realm, adds one marker per POI in list order and registers a layout
 * listener. Whenever the map's bounds change, placeMarkers scales each POI's longitude and
 * latitude into the view's size. Marker i is looked up as child i, so the map must hold no other
 * children. A marker click starts PoiDetailFragment for its POI.
 */
package com.lannoren.appmakerstorenative.gadgets.poi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle

/**
 * The gadget's POIs as named markers placed by their positions: longitude across, latitude down,
 * the POIs' bounding box filling the view. A marker opens its POI.
 */
class PoiMapFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_poi_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultTitle()
        val map = view.findViewById<FrameLayout>(R.id.poiMap)
        // The POIs are copied out of the realm into plain objects, which the click and layout
        // lambdas keep.
        val pois = realm.copyFromRealm(realm.where(RealmPoiItem::class.java).equalTo("gadgetId", gadgetId).findAll())
        for (poi in pois) {
            val marker = LayoutInflater.from(activity).inflate(R.layout.fragment_gadget_poi_marker, map, false) as TextView
            marker.text = poi.name
            marker.setOnClickListener { openPoi(poi) }
            map.addView(marker)
        }
        // Positions need the measured size, so they are set here on every layout change and not
        // while the markers are added.
        map.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            placeMarkers(map, pois, right - left, bottom - top)
        }
    }

    private fun placeMarkers(map: FrameLayout, pois: List<RealmPoiItem>, width: Int, height: Int) {
        // With no POIs nothing is placed. This return also guards the three minOf/maxOf calls
        // below, which throw on an empty list.
        val minLat = pois.minOfOrNull { it.latitude } ?: return
        val maxLat = pois.maxOf { it.latitude }
        val minLng = pois.minOf { it.longitude }
        val maxLng = pois.maxOf { it.longitude }
        pois.forEachIndexed { i, poi ->
            val marker = map.getChildAt(i)
            // A single POI (or a row of them) sits in the middle of the flat axis
            val x = if (maxLng > minLng) (poi.longitude - minLng) / (maxLng - minLng) else 0.5
            // Latitude is inverted so that larger values sit higher. For latitudes spanning 10 to
            // 20, a POI at 15 gives y = 0.5 and one at 20 gives 0.
            val y = if (maxLat > minLat) (maxLat - poi.latitude) / (maxLat - minLat) else 0.5
            // The marker's own width is subtracted so it stays inside the map. With width 1000, a
            // 100-wide marker and x 0.5, its left edge lands at 450.
            marker.translationX = (x * (width - marker.width)).toFloat()
            marker.translationY = (y * (height - marker.height)).toFloat()
        }
    }

    private fun openPoi(poi: RealmPoiItem) {
        val bundle = GadgetParamBundle()
        bundle.gadgetId = gadgetId
        // The POI's id is passed as parentId.
        bundle.parentId = poi.id
        GadgetActivityNoActionBar.start(activity!!, PoiDetailFragment::class.java.canonicalName, bundle.bundle)
    }
}
