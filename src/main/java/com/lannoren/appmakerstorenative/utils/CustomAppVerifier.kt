package com.lannoren.appmakerstorenative.utils

import com.lannoren.appmakerstorenative.BuildConfig

/**
 * Couple of quick methods for checking if app needs custom behaviour for few features.
 */
object CustomAppVerifier {

    /**
     * Verify if this app is WeGou
     */
    fun isWeGou(): Boolean {
        // Compares against the application id baked into the build, so the result is fixed for
        // each build.
        return BuildConfig.APPLICATION_ID == "pro.pifagou.appWeGou"
    }

    /**
     * Verify if this app is SushiPanda
     */
    fun isSushiPanda(): Boolean {
        // An exact string comparison, so a build with a suffix on its application id will not
        // match.
        return BuildConfig.APPLICATION_ID == "com.lannoren.appSushiPanda"
    }

}
