/*
 * The GadgetActivity screen with its action bar hidden; the companion aims intents at this class,
 * so start opens this variant instead.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lannoren.appmakerstorenative.view.ActionBarUtils

class GadgetActivityNoActionBar : GadgetActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, whose initToolbar has already set the toolbar as the action
        // bar.
        ActionBarUtils.show(this, false)
    }

    companion object {
        fun getStartIntent(context: Context, fragmentName: String, args: Bundle): Intent =
                BaseGadgetActivity.getStartIntent(context, fragmentName, args, GadgetActivityNoActionBar::class.java)

        fun start(activity: Activity, fragmentName: String, bundle: Bundle) {
            activity.startActivity(getStartIntent(activity, fragmentName, bundle))
        }
    }
}
