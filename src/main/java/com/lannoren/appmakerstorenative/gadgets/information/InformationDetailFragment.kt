/*
 * Fetches one information item from the server by gadgetId and parentId every time the view is
 * created. It then shows the item's title in the action bar and on the page, with its description
 * rendered from HTML. Nothing is cached, so coming back to this page fetches the item again.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.InformationDataRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * An information item's page (param_id), as the server gives it.
 */
class InformationDetailFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gadget_information_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startProgress()
        spiceManager.execute(InformationDataRequest(gadgetId, parentId), object : BaseErrorRequestListener<RealmInformationItem>(activity) {
            override fun onRequestSuccess(result: RealmInformationItem?) {
                super.onRequestSuccess(result)
                // The reply can arrive after the view is gone, or be null; either way nothing is
                // shown.
                val root = getView() ?: return
                result ?: return
                ActionBarUtils.setTitle(activity, result.title)
                root.findViewById<TextView>(R.id.tvTitle).text = result.title
                // A null description is shown as empty text. Html.fromHtml turns the tags into
                // styled text.
                root.findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(result.description ?: "")
            }

            override fun onRequestFinished(success: Boolean) {
                stopProgress(false)
            }
        })
    }
}
