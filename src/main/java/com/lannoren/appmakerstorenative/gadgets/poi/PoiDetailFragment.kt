/*
 * Shows one RealmPoiItem in the detail layout. onCreateView inflates the layout, and onViewCreated
 * fills the name, address, photo and HTML description from the item that getContentGadgetItem
 * returns. newInstance gives only an empty argument Bundle. PoiMapFragment instead starts this
 * fragment through GadgetActivityNoActionBar, with a GadgetParamBundle holding the gadget id and
 * the POI id as parentId.
 */
package com.lannoren.appmakerstorenative.gadgets.poi

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.view.CustomWebView

/**
 * One POI: photo, name, address and HTML description. It is shown without an action bar, so the
 * name is part of the page.
 */
class PoiDetailFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_poi_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When no item is found, the views keep what the layout gave them.
        val item = getContentGadgetItem(RealmPoiItem::class.java) ?: return
        view.findViewById<TextView>(R.id.tvPoiName).text = item.name
        view.findViewById<TextView>(R.id.tvPoiAddress).text = item.address
        // The detail loads the original photo size, while list rows load the large one. activity!!
        // throws if the fragment has no activity at this point.
        Glider.show(activity!!, item.photo?.original, view.findViewById<ImageView>(R.id.ivPoiPhoto))
        view.findViewById<CustomWebView>(R.id.webViewPoiDescription).loadData(item.description)
    }

    companion object {
        fun newInstance(): Fragment {
            val fragment = PoiDetailFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
