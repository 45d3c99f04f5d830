/*
 * Wraps the app's stored content record, passing its fields through while deriving display
 * settings: layout gravity, a background overlay colour, font setup and a light or dark theme with
 * shaded variants of the configured colours. A single shared instance is built lazily from the
 * first content record in the default Realm, or from an empty record flagged as not ready. Calling
 * update swaps in new content, marks it ready, reinstalls the default font and recomputes the
 * theme colours. The colour fields hold their defaults until detectCurrentTheme runs, either on
 * the first read of currentTheme or from update.
 */
package com.lannoren.appmakerstorenative.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Shader
import android.text.TextUtils
import android.view.Gravity

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.Banner
import com.lannoren.appmakerstorenative.data.realm.Photo
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent

import io.realm.Realm
import io.realm.RealmList

import kotlin.io.use

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class AppContentSettings(private var appContent: AppContent) : AppContent {
    /**
     * Gates initCalligraphy; it stays false while the shared instance was built from an empty
     * record.
     */
    var isContentReady = false

    /**
     * These defaults remain for any colour string that is empty, because detectCurrentTheme only
     * overwrites them for non-empty values.
     */
    var backgroundColor = Color.WHITE
    var mainBackgroundColor = Color.WHITE
    var secondaryMainBackgroundColor = Color.LTGRAY
    var secondaryBackgroundColor = Color.LTGRAY
    var tertiaryMainBackgroundColor = Color.DKGRAY
    var tertiaryBackgroundColor = Color.DKGRAY
    var isLight = true
    var isMainLight = true

    /**
     * Any value other than "european", including the "american" constant, reads as false.
     */
    val isEuropeanFormat: Boolean
        get() = DATE_FORMAT_EUROPE == appContent.dateFormat

    /**
     * Combines both axes; unrecognised align strings fall back to centre, so "right" with "top"
     * gives RIGHT|TOP and two empty strings give CENTER.
     */
    val gravity: Int
        get() = getHorizontalGravity(appContent.horizontalAlign) or getVerticalGravity(appContent.verticalAlign)

    /**
     * Zero means not yet computed; the getter then runs detectCurrentTheme, which also fills the
     * colour fields.
     */
    private var mCurrentTheme = 0
    val currentTheme: Int
        get() {
            if (mCurrentTheme == 0) {
                detectCurrentTheme()
            }
            return mCurrentTheme
        }

    // Overlay whose alpha grows as the configured background opacity drops.
    val backgroundOverlay: Int
        get() {
            // Black base when the custom app check passes, white otherwise.
            val baseColor = if (CustomAppVerifier.isSushiPanda()) Color.BLACK else Color.WHITE
            // Opacity 0.5 gives 0.5 * 255 = 127.5, truncated to alpha 127; opacity 1 gives a fully
            // transparent overlay.
            val alpha = ((1 - appContent.backgroundOpacity) * 255.0f).toInt()
            val red = Color.red(baseColor)
            val green = Color.green(baseColor)
            val blue = Color.blue(baseColor)
            return Color.argb(alpha, red, green, blue)
        }

    override fun getFont(): String = appContent.font

    override fun getAppBackgroundColor(): String {
        return appContent.appBackgroundColor
    }

    override fun getAppMainBackgroundColor(): String {
        return appContent.appMainBackgroundColor
    }


    override fun getBackgroundImage(): Photo = appContent.backgroundImage


    override fun isCornersRounded(): Boolean = appContent.isCornersRounded

    override fun getDateFormat(): String = appContent.dateFormat


    override fun getLogo(): Photo = appContent.logo


    override fun getPhoto(): Photo = appContent.photo

    override fun getName(): String = appContent.name

    override fun getRoundedRadius(): Float = appContent.roundedRadius


    override fun getTabletBackgroundImage(): Photo = appContent.tabletBackgroundImage

    override fun getUpdatedAt() = appContent.updatedAt

    /**
     * Writes through to the wrapped record.
     */
    override fun setUpdatedAt(updatedAt: Long) {
        appContent.updatedAt = updatedAt
    }

    override fun getUserId(): Long = appContent.userId

    override fun getVerticalAlign(): String = appContent.verticalAlign

    override fun getHorizontalAlign(): String = appContent.horizontalAlign

    override fun getTimezone(): String = appContent.timezone

    /**
     * Falls back to "hong_kong" when the record has no theme.
     */
    override fun getMobileTheme(): String? = appContent.mobileTheme ?: "hong_kong"

    override fun isMobileBanner(): Boolean = appContent.isMobileBanner

    /**
     * Hides the banner list unless mobile banners are switched on.
     */
    override fun getBanners(): RealmList<Banner>? = if (appContent.isMobileBanner) appContent.banners else null

    override fun getBackgroundOpacity(): Float = appContent.backgroundOpacity


    override fun isSharedTAPoints(): Boolean = appContent.isSharedTAPoints

    override fun getTotalTAPointsCount(): Int = appContent.totalTAPointsCount

    override fun isTransparentColors(): Boolean = appContent.isTransparentColors


    /**
     * Assigns the new content to the shared instance, then reinstalls fonts and recomputes the
     * theme so the colour fields follow the new record.
     */
    fun update(appContent: RealmAppContent) {
        isContentReady = true
        instance.appContent = appContent
        initCalligraphy()
        detectCurrentTheme()
    }

    private fun initCalligraphy() {
        if (isContentReady) {
            // Known font names map to a file under fonts/; any other name leaves the default font
            // path unset.
            val fontName: String? = when (getFont()) {
                FONT_COURIER_NEW -> "cour"
                FONT_B_YEKAN -> "byekan"
                FONT_GEORGIA -> "georgia"
                FONT_HELVETICA -> "helvetica"
                FONT_TIMES_NEW_ROMAN -> "times"
                FONT_VERDANA -> "verdana"
                else -> null
            }
            val builder = CalligraphyConfig.Builder()
            builder.setFontAttrId(R.attr.fontPath)
            fontName?.let {
                builder.setDefaultFontPath("fonts/$it.ttf")
            }
            // Replaces the global default configuration, which is why this runs again whenever
            // content changes.
            CalligraphyConfig.initDefault(builder.build())
        }
    }

    // Prefers the tablet image on landscape layouts when one is set.
    fun getBackgroundImage(context: Context): Photo? {
        val backgroundImage = appContent.backgroundImage
        val tabletBackgroundImage = appContent.tabletBackgroundImage

        if (tabletBackgroundImage != null) {
            val isLand = context.resources.getBoolean(R.bool.isLand)
            return if (isLand) tabletBackgroundImage else backgroundImage
        } else {
            return backgroundImage
        }
    }

    /**
     * Values 1 and 3 repeat the tile; every other value, including 0, clamps.
     */
    private fun getShaderTileMode(tileMode: Int): Shader.TileMode {
        var mode = Shader.TileMode.CLAMP
        when (tileMode) {
            1, 3 -> mode = Shader.TileMode.REPEAT
        }
        return mode
    }


    @SuppressLint("RtlHardcoded")
    private fun getHorizontalGravity(horizontalAlign: String): Int {
        var mode = Gravity.CENTER_HORIZONTAL
        when (horizontalAlign) {
            "right" -> mode = Gravity.RIGHT
            "left" -> mode = Gravity.LEFT
        }
        return mode
    }

    private fun getVerticalGravity(verticalAlign: String): Int {
        var mode = Gravity.CENTER_VERTICAL
        when (verticalAlign) {
            "bottom" -> mode = Gravity.BOTTOM
            "top" -> mode = Gravity.TOP
        }
        return mode
    }

    private fun detectCurrentTheme() {
        // Light is the result when the main colour string is empty.
        mCurrentTheme = R.style.AppTheme_Light_Translucent
        val appMainBgColor = appContent.appMainBackgroundColor

        if (!TextUtils.isEmpty(appMainBgColor)) {
            mainBackgroundColor = getParsedColor(appMainBgColor)
            // Luminance above 0.5 counts as light; light colours get darker secondary and tertiary
            // shades (passing 0.15 and 0.19) and dark ones get lighter shades, so layered surfaces
            // contrast with the base.
            isMainLight = ColorUtils.luminance(mainBackgroundColor) > 0.5

            if (isMainLight) {
                mCurrentTheme = R.style.AppTheme_Light_Translucent
                secondaryMainBackgroundColor = ColorUtils.darker(mainBackgroundColor, MULTIPLIER_SECONDARY)
                tertiaryMainBackgroundColor = ColorUtils.darker(mainBackgroundColor, MULTIPLIER_TERTIARY)

            } else {
                mCurrentTheme = R.style.AppTheme_Dark_Translucent
                secondaryMainBackgroundColor = ColorUtils.lighter(mainBackgroundColor, MULTIPLIER_SECONDARY)
                tertiaryMainBackgroundColor = ColorUtils.lighter(mainBackgroundColor, MULTIPLIER_TERTIARY)
            }
        }

        // The page background colour only sets its own shade fields; the theme depends on the main
        // colour alone.
        val appBgColor = appContent.appBackgroundColor

        if (!TextUtils.isEmpty(appBgColor)) {
            backgroundColor = getParsedColor(appBgColor)
            isLight = ColorUtils.luminance(backgroundColor) > 0.5

            if (isLight) {
                secondaryBackgroundColor = ColorUtils.darker(backgroundColor, MULTIPLIER_SECONDARY)
                tertiaryBackgroundColor = ColorUtils.darker(backgroundColor, MULTIPLIER_TERTIARY)

            } else {
                secondaryBackgroundColor = ColorUtils.lighter(backgroundColor, MULTIPLIER_SECONDARY)
                tertiaryBackgroundColor = ColorUtils.lighter(backgroundColor, MULTIPLIER_TERTIARY)
            }
        }

    }


    private fun getParsedColor(color: String): Int {
        try {
            // Colours are stored without the leading '#', so "FF0000" parses as opaque red;
            // anything unparsable becomes black instead of throwing.
            return Color.parseColor("#$color")
        } catch (ex: Exception) {
            return Color.BLACK
        }

    }

    companion object {
        const val FONT_COURIER_NEW = "Courier New"
        const val FONT_GEORGIA = "Georgia"
        const val FONT_HELVETICA = "Helvetica"
        const val FONT_TIMES_NEW_ROMAN = "Times New Roman"
        const val FONT_VERDANA = "Verdana"
        const val FONT_B_YEKAN = "B yekan"

        const val DATE_FORMAT_EUROPE = "european"
        const val DATE_FORMAT_AMERICA = "american"

        const val MULTIPLIER_SECONDARY = 0.15
        const val MULTIPLIER_TERTIARY = 0.19

        /**
         * The property below already compiles to getInstance on the JVM, so this function needs a
         * different JVM name to avoid a clash.
         */
        @JvmName("getInstanceCompat")
        fun getInstance() = instance

        val instance: AppContentSettings by lazy {
            // use closes the Realm after loading; copyFromRealm detaches the record so it stays
            // readable afterwards.
            Realm.getDefaultInstance().use { realm ->
                val loadedContent = realm.where(RealmAppContent::class.java).findFirst()
                val appContent = if (loadedContent != null) realm.copyFromRealm(loadedContent) else RealmAppContent()

                AppContentSettings(appContent).apply {
                    // Without stored content the instance is not ready, so initCalligraphy skips
                    // font setup.
                    isContentReady = loadedContent != null
                    initCalligraphy()
                }
            }
        }
    }
}
