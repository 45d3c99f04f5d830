package com.lannoren.appmakerstorenative

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Shows one fragment, given by class name, in the app's theme; the fragment sets the result.
 */
class ThemedActivity : GadgetActivity() {

    companion object {
        /**
         * Start it with startActivityForResult to receive the result its fragment sets, as
         * MainActivity does for the profile.
         */
        fun getStartIntent(context: Context, fragmentName: String, args: Bundle): Intent =
                BaseGadgetActivity.getStartIntent(context, fragmentName, args, ThemedActivity::class.java)
    }
}
