/*
 * Shows a non-cancelable policy notice once, stores acceptance in preferences, and uses an
 * in-memory flag to skip further checks for the rest of the process. verify returns the shown
 * dialog, or null when the app status reports protection, the user already accepted, or
 * verification already happened in this process.
 */
package com.lannoren.appmakerstorenative.utils

import android.app.Activity
import android.content.Context
import android.support.v7.app.AlertDialog

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.gcm.Prefs

object PrivacyPolicyVerifier {

	const val POLICY_ACCEPTED = "PrivacyPolicyVerifier.POLICY_ACCEPTED"
	private var isVerified: Boolean = false

	fun verify(context: Context): AlertDialog? {
		if (!isVerified) {
			if (!RealmAppStatus.getInstance().isProtection && !isAccepted(context)) {
				val alert = AlertDialog.Builder(context)
						.setMessage(R.string.by_using_app_you_agree_policy)
						.setNeutralButton(R.string.privacy_policy, null)
						.setPositiveButton(android.R.string.ok) { _, _ ->
							markAsVerified(context)
							isVerified = true
						}
						.setCancelable(false)
						.show()
				// set directly so that the neutral button does not dismiss the dialog
				alert.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
					IntentUtils.openLink(context as? Activity, context.getString(R.string.privacy_policy_url))
				}
				return alert
			} else {
				// Also set on the skip path, so later verify calls return null at once without
				// reading the status or preferences.
				isVerified = true
			}
		}
		return null
	}

	fun isAccepted(context: Context): Boolean = Prefs.get(context).getBoolean(POLICY_ACCEPTED, false)

	fun markAsVerified(context: Context) = Prefs.get(context).edit().putBoolean(POLICY_ACCEPTED, true).apply()

}
