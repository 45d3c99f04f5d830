/*
 * Plain gadget screen: it themes itself before super.onCreate, inflates activity_gadget, sets up
 * the toolbar, reads the gadget from the intent and shows the fragment the intent names; the
 * companion builds intents aimed at this class.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

open class GadgetActivity : BaseGadgetActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gadget)
        initToolbar()
        initBaseUI()
        // Skipped on recreation, when the fragment manager restores the fragment itself.
        loadBundleFragment(savedInstanceState)
    }

    companion object {
        fun getStartIntent(context: Context, fragmentName: String, args: Bundle): Intent =
                BaseGadgetActivity.getStartIntent(context, fragmentName, args, GadgetActivity::class.java)

        fun start(activity: Activity, fragmentName: String, bundle: Bundle) {
            activity.startActivity(getStartIntent(activity, fragmentName, bundle))
        }
    }
}
