/*
 * Shows the user's points-reward programmes in a list. onCreateView builds the RecyclerView and
 * its adapter. onActivityCreated then reads every "take_away" gadget from the app realm and keeps
 * those whose reward settings are both positive. For each kept gadget it adds the user's saved
 * point details from the user realm. It hands the result, keyed by gadget id, to the adapter, so
 * the view must exist first.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.support.v4.util.LongSparseArray
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.PointsAdapter
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.user_realm.PointDetails
import com.lannoren.appmakerstorenative.managers.RealmUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils

class LoginPointsListFragment : BaseAppFragment() {

    /**
     * Set in onCreateView; while null, the loaded data is silently skipped.
     */
    private var mAdapter: PointsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_login_points_list, container, false)

        with(rootView.findViewById<View>(R.id.rvPointDetails) as RecyclerView) {

            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))

            isNestedScrollingEnabled = false

            mAdapter = PointsAdapter(activity!!)
            adapter = mAdapter
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initTAGadgetNamesMapping()
        ActionBarUtils.setTitle(activity, getString(R.string.my_points))
    }

    private fun initTAGadgetNamesMapping() {

        val longSparseArray = LongSparseArray<PointsInfo>()

        val userRealm = RealmUtils.getUserRealm()
        val realm = getRealm()

        realm.where(RealmGadget::class.java).equalTo("key", "take_away").findAll().forEach { gadget ->
            val gadgetSettings = gadget.settings
            // A gadget is shown only if both settings are above zero, e.g. pointsReward 10 with
            // amountForPoints 0 is left out.
            if (gadgetSettings.pointsReward > 0 && gadgetSettings.amountForPoints > 0) {

                val pointsInfo = PointsInfo(gadget.id, gadget.title)
                pointsInfo.currency = gadget.currencySymbol
                pointsInfo.amountForPoints = gadgetSettings.amountForPoints
                pointsInfo.pointsReward = gadgetSettings.pointsReward

                // Takes only the first matching record; with none, pointDetails stays null.
                userRealm.where(PointDetails::class.java).equalTo("gadgetId", gadget.id).findFirst()?.let {
                    // The detached copy stays readable after userRealm is closed below.
                    val userDetails = userRealm.copyFromRealm(it)
                    pointsInfo.pointDetails = userDetails
                }

                // A repeated gadget id would replace the earlier entry.
                longSparseArray.put(gadget.id, pointsInfo)
            }
        }

        // Closed only after all details are copied, so no managed user object outlives it.
        userRealm.close()

        // Passes true when no gadget qualified.
        stopProgress(longSparseArray.size() == 0)
        mAdapter?.let {
            it.setData(longSparseArray)
        }
    }

    /**
     * One row per qualifying gadget, filled field by field above.
     */
    class PointsInfo(var id: Long, var title: String?) {
        var amountForPoints: Int = 0
        var pointsReward: Int = 0
        var currency: String? = null
        var pointDetails: PointDetails? = null
    }

    companion object {

        fun newInstance(): LoginPointsListFragment {

            val args = Bundle()

            val fragment = LoginPointsListFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
