/*
 * Builds implicit Intents for opening links, emailing, calling, texting and sharing text, and
 * launches them from an Activity that may be null. Most methods end in startIntent, which does
 * nothing without an Activity and shows an error toast when no app can handle the Intent. The
 * email methods launch on their own and show a missing-email-client message instead. Methods
 * taking a nullable address, phone or text launch nothing when it is null.
 */
package com.lannoren.appmakerstorenative.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.lannoren.appmakerstorenative.R

object IntentUtils {

	fun openLink(activity: Activity?, url: String?) {
		if (url != null) {
			val intent = Intent(Intent.ACTION_VIEW)
			intent.data = Uri.parse(url)
			startIntent(activity, intent)
		}
	}

	fun sendEmail(activity: Activity?, email: String?) {
		if (email != null) {
			val intent = Intent(android.content.Intent.ACTION_VIEW)
			intent.type = "message/rfc822"
			intent.data = Uri.parse("mailto:" + email)
			if (activity != null) {
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException){
                    Toaster.showShort(activity, R.string.no_installed_email_client)
                }
			}
		}
	}

    /**
     * The addresses go in the EXTRA_EMAIL array rather than a mailto URI, so an empty array still
     * starts the Intent; the body is added only when text is given.
     */
    fun sendEmailMultiple(activity: Activity?, emails: Array<String>, text: String? = null) {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "message/rfc822"
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra(Intent.EXTRA_EMAIL, emails)
        if (activity != null) {
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException){
                Toaster.showShort(activity, R.string.no_installed_email_client)
            }
        }
    }

	fun callPhone(activity: Activity?, phone: String?) {
		if (phone != null) {
			val intent = Intent(Intent.ACTION_VIEW, Uri.parse("tel:${getPhoneWithPlus(phone)}"))
			startIntent(activity, intent)
		}
	}

	/**
	 * Adds a plus sign unless one is already there, so "123" becomes "+123" and "+123" stays as it
	 * is; null stays null.
	 */
	private fun getPhoneWithPlus(phone: String?): String? =
			phone?.let {
				if (!it.startsWith("+")) {
					"+" + it
				} else {
					it
				}
			}

	fun sendSms(activity: Activity?, phone: String?, smsText: String?) {
		if (phone != null && smsText != null) {
			val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${getPhoneWithPlus(phone)}"))
			intent.putExtra("sms_body", smsText)
			startIntent(activity, intent)
		}
	}

	/**
	 * Each number gets the plus prefix and they are joined with semicolons into one smsto URI, so
	 * ["1", "+2"] gives "smsto:+1;+2"; a null text sends nothing.
	 */
	fun sendSmsMultiple(activity: Activity?, phones: Array<String>, smsText: String?) {
		smsText?.let { text ->
			val phonesWithPlus = phones.map(::getPhoneWithPlus).joinToString(";")
			val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phonesWithPlus"))
			intent.putExtra("sms_body", text)
			startIntent(activity, intent)
		}
	}

	/**
	 * setPackage pins the Intent to one fixed package, so if that app is not installed,
	 * startIntent catches ActivityNotFoundException and shows the error toast.
	 */
	fun sendWhatsApp(activity: Activity?, message: String?){
		val waIntent = Intent(Intent.ACTION_SEND)
		waIntent.putExtra(Intent.EXTRA_TEXT, message)
		waIntent.type = "text/plain"
		waIntent.setPackage("com.whatsapp")
		startIntent(activity, waIntent)
	}

	fun sendToFacebook(activity: Activity?, message: String?){
		val fbIntent = Intent(Intent.ACTION_SEND)
		fbIntent.putExtra(Intent.EXTRA_TEXT, message)
		fbIntent.type = "text/plain"
		fbIntent.setPackage("com.facebook.orca")
		startIntent(activity, fbIntent)
	}

	fun startIntent(activity: Activity?, intent: Intent) {
		if (activity != null) {
			try {
				activity.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				Toaster.showError(activity, R.string.error_activity_not_found)
			}
		}
	}

	fun youtubeIntent(videoId: String): Intent {
		return Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=$videoId"))
	}

}
