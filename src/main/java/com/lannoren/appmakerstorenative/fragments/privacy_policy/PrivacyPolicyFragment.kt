/*
 * Shows the user agreement or the privacy policy text in a themed activity, chosen by an int type
 * argument. showStartDialog checks whether stored agreement text exists: if so it offers a
 * selector with both documents, otherwise it opens the privacy policy directly. startInActivity
 * puts the type into a Bundle under ARG_TYPE, and onViewCreated reads it back, sets the action bar
 * title and loads the text. The agreement text comes from the RealmAppStatus singleton and the
 * privacy policy from the asset "eula.txt".
 */
package com.lannoren.appmakerstorenative.fragments.privacy_policy

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.utils.AssetUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import org.jetbrains.anko.selector

class PrivacyPolicyFragment : BaseAppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be present, as startInActivity supplies them; a fragment created without
        // them throws here.
        val args = arguments!!
        // A missing key reads as 0 and so shows the user agreement; any other unknown type keeps
        // the current title and leaves the text null, giving an empty TextView.
        val text: String? = when (args.getInt(ARG_TYPE)) {
            TYPE_USER_AGREEMENT -> {
                ActionBarUtils.setTitle(activity, getString(R.string.user_agreement))
                RealmAppStatus.getInstance().privacyPolicyText
            }
            TYPE_PRIVACY_POLICY -> {
                ActionBarUtils.setTitle(activity, getString(R.string.privacy_policy))
                AssetUtils.readAssetToString(activity!!, "eula.txt")
            }
            else -> null
        }
        val tvText = this.view!!.findViewById<TextView>(R.id.tvText)
        tvText.text = text
    }

    companion object {
        const val TYPE_USER_AGREEMENT = 0
        const val TYPE_PRIVACY_POLICY = 1
        const val ARG_TYPE = "arg_type"
        fun startInActivity(context: Context, type: Int) {
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            context.startActivity(ThemedActivity.getStartIntent(context, PrivacyPolicyFragment::class.java.name, args))
        }

        fun showStartDialog(context: Context) {
            // Null, empty and whitespace-only text all count as no agreement, so no choice is
            // offered.
            val hasUserAgreement: Boolean = !RealmAppStatus.getInstance().privacyPolicyText.isNullOrBlank()
            if (hasUserAgreement) {
                context.selector(null,
                    listOf(
                        context.getString(R.string.privacy_policy),
                        context.getString(R.string.user_agreement)
                    )) { _, i ->
                    when (i) {
                        // The index follows the list order above: 0 is the privacy policy, 1 the
                        // user agreement.
                        0 -> startInActivity(context, TYPE_PRIVACY_POLICY)
                        1 -> startInActivity(context, TYPE_USER_AGREEMENT)
                    }
                }
            } else {
                startInActivity(context, TYPE_PRIVACY_POLICY)
            }
        }
    }
}
