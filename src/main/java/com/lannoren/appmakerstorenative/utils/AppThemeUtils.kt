/*
 * Builds theme colors and drawables for buttons, badges and backgrounds from the colors held by
 * the AppContentSettings singleton. That singleton is read on each call that needs a theme color.
 * Most methods choose between the main palette (main* colors, isMainLight) and the regular one,
 * either from an isMain flag or from whether the context is a MainActivity. Button drawables stack
 * a stroke shape under a fill shape inset by one dp in a LayerDrawable. A StateListDrawable then
 * chooses between the disabled, pressed and normal looks, and from API 21 a RippleDrawable wraps
 * that list.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View

import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R

import org.jetbrains.anko.dip

object AppThemeUtils {
    /**
     * Returns black when the chosen palette is flagged light and white otherwise; isMain reads
     * isMainLight instead of isLight.
     */
    fun getInverseTextColor(isMain: Boolean): Int {
        return if (if (isMain) AppContentSettings.getInstance().isMainLight else AppContentSettings.getInstance().isLight) Color.BLACK else Color.WHITE
    }

    /**
     * Rectangular state backgrounds: light gray when disabled, secondaryBackgroundColor when
     * pressed or checked, backgroundColor otherwise. All three ShapeDrawables share one RectShape,
     * and only their paint colors differ.
     */
    fun getStateListDrawable(): StateListDrawable {
        val settings = AppContentSettings.getInstance()
        val shape = RectShape()
        val disabled = ShapeDrawable(shape)
        disabled.paint.color = Color.LTGRAY

        val enabled = ShapeDrawable(shape)
        enabled.paint.color = settings.backgroundColor

        val pressed = ShapeDrawable(shape)
        pressed.paint.color = settings.secondaryBackgroundColor

        var stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first entry whose states match, in the order added, so the
        // disabled entry must come first and the empty catch-all last. For example, a disabled
        // view that is pressed still matches the first entry and shows gray.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), pressed)
        stateListDrawable.addState(intArrayOf(), enabled)

        return stateListDrawable
    }

    /**
     * The palette comes from the context type: a MainActivity uses the main* colors and any other
     * context uses the regular ones. Normal and pressed looks put a darker_gray shape under the
     * fill, and the fill is inset on every side, so the gray shows only as a thin border.
     */
    fun getRoundedButtonDrawable(context: Context): Drawable {
        val appContentSettings = AppContentSettings.getInstance()
        val isMain = context is MainActivity
        val primary = if (isMain) appContentSettings.mainBackgroundColor else appContentSettings.backgroundColor
        val secondary = if (isMain) appContentSettings.secondaryMainBackgroundColor else appContentSettings.secondaryBackgroundColor
        val tertiary = if (isMain) appContentSettings.tertiaryMainBackgroundColor else appContentSettings.tertiaryBackgroundColor
        val disabledColor = ContextCompat.getColor(context, R.color.ams_light_gray_opaque)

        val shape = getRoundRectShape(context)
        //Stroke
        val strokeShape = ShapeDrawable(shape)
        strokeShape.paint.color = ContextCompat.getColor(context, android.R.color.darker_gray)
        //Background
        val backShape = ShapeDrawable(shape)
        backShape.paint.color = primary
        //Stick together
        val dpStrokeSize = context.dip(1)

        val normalDrawable = LayerDrawable(arrayOf<Drawable>(
                strokeShape, InsetDrawable(backShape, dpStrokeSize)))

        val backPressedShape = ShapeDrawable(shape)
        backPressedShape.paint.color = secondary
        //Stick together
        val normalPressedDrawable = LayerDrawable(arrayOf<Drawable>(
                strokeShape, InsetDrawable(backPressedShape, dpStrokeSize)))

        val disabledShape = ShapeDrawable(shape)
        disabledShape.paint.color = disabledColor

        val stateListDrawable = StateListDrawable()
        // The disabled look is a plain ams_light_gray_opaque fill with no border layer; it must
        // come first for the same matching-order reason as in getStateListDrawable.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledShape)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), normalPressedDrawable)
        stateListDrawable.addState(intArrayOf(), normalDrawable)

        // From API 21 the state list becomes the content of a RippleDrawable whose ripple is
        // secondary while pressed and tertiary otherwise. The null mask bounds the ripple by that
        // content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
            val colors = intArrayOf(secondary, tertiary)
            val colorStateList = ColorStateList(states, colors)

            return RippleDrawable(colorStateList, stateListDrawable.mutate(), null)
        }

        return stateListDrawable
    }

    /**
     * All eight radii, an x and a y value for each of the four corners, take the
     * rounded_button_corner dimension; the null inset and inner radii mean the shape is filled
     * with no hole.
     */
    private fun getRoundRectShape(context: Context): Shape {
        val cornerRadius = context.resources.getDimension(R.dimen.rounded_button_corner)
        val rounded = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        return RoundRectShape(rounded, null, null)
    }

    /**
     * Sets a fixed, non-stateful background that always uses the main palette, whatever the
     * context: a secondaryMainBackgroundColor border around a mainBackgroundColor fill inset by
     * the one_dp dimension.
     */
    fun setMainRoundedDrawable(context: Context, view: View) {
        val appContentSettings = AppContentSettings.getInstance()
        val shape = getRoundRectShape(context)

        //Stroke
        val strokeShape = ShapeDrawable(shape)
        strokeShape.paint.color = appContentSettings.secondaryMainBackgroundColor
        //Background
        val backShape = ShapeDrawable(shape)
        backShape.paint.color = appContentSettings.mainBackgroundColor
        //For Stick together
        val dpStrokeSize = context.resources.getDimensionPixelSize(R.dimen.one_dp)

        val backGroundDrawable = LayerDrawable(arrayOf<Drawable>(
                strokeShape, InsetDrawable(backShape, dpStrokeSize)))

        // Setting a background resets the padding, so keep it and restore afterwards
        val pLeft = view.paddingLeft
        val pRight = view.paddingRight
        val pBot = view.paddingBottom
        val pTop = view.paddingTop

        ViewCompat.setBackground(view, backGroundDrawable)

        view.setPadding(pLeft, pTop, pRight, pBot)
    }

    /**
     * Rounded badge as a GradientDrawable, which draws its own one_dp ams_light_gray stroke around
     * a secondaryMainBackgroundColor fill, so no layering or inset is needed.
     */
    fun getBadgeDrawable(context: Context): Drawable {
        val appContentSettings = AppContentSettings.getInstance()
        val cornerRadius = context.resources.getDimension(R.dimen.rounded_button_corner)
        val dpStrokeSize = context.resources.getDimensionPixelSize(R.dimen.one_dp)
        val drawable = GradientDrawable()
        drawable.cornerRadius = cornerRadius
        drawable.setColor(appContentSettings.secondaryMainBackgroundColor)
        drawable.setStroke(dpStrokeSize, ContextCompat.getColor(context, R.color.ams_light_gray))

        return drawable
    }

    /**
     * The caller supplies the color and no theme settings are read; corners use
     * default_margin_small as the radius instead of the button corner dimension.
     */
    fun getColoredBadge(context: Context, color: Int): Drawable {
        val cornerRadius = context.resources.getDimension(R.dimen.default_margin_small)
        val rounded = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        val shape = RoundRectShape(rounded, null, null)
        val drawable = ShapeDrawable(shape)
        drawable.paint.color = color

        return drawable
    }

    /**
     * Light palettes get secondaryBackgroundColor, dark ones backgroundColor.
     */
    fun getBackgroundColor(): Int {
        val settings = AppContentSettings.getInstance()
        return if (settings.isLight) settings.secondaryBackgroundColor else settings.backgroundColor
    }

    /**
     * For a light palette, returns the tertiary color; otherwise it returns the base color, each
     * from the main or regular palette per isMain. For example, isMain false with isLight true
     * returns tertiaryBackgroundColor.
     */
    fun getContrastToWhiteColor(isMain: Boolean): Int{
        val settings = AppContentSettings.getInstance()
        return if (if (isMain) settings.isMainLight else settings.isLight)
            if (isMain) settings.tertiaryMainBackgroundColor else settings.tertiaryBackgroundColor
        else if (isMain) settings.mainBackgroundColor else settings.backgroundColor
    }
}
