package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.app.Activity
import android.os.Bundle
import android.support.annotation.IdRes
import android.view.View
import android.widget.TextView
import com.lannoren.appmakerstorenative.R

/**
 * The shop's bottom bar: Products, History and Cart buttons (their clicks go to the listener),
 * the selected section and the cart badge.
 */
class BottomBarController(activity: Activity, private val listener: View.OnClickListener) {

    private val bar: View = activity.findViewById(R.id.llBottomBar)
    /**
     * Order matters: applyFFG takes buttons[2] as the Cart button.
     */
    private val buttons: List<TextView> = listOf(R.id.btnProducts, R.id.btnHistory, R.id.btnCart).map { activity.findViewById<TextView>(it) }
    private val badge: TextView = activity.findViewById(R.id.tvCartBadge)
    private var selectedId = R.id.btnProducts

    fun onCreate(savedInstanceState: Bundle?) {
        // Without saved state, Products is selected.
        selectedId = savedInstanceState?.getInt(KEY_SELECTION, R.id.btnProducts) ?: R.id.btnProducts
        buttons.forEach { it.setOnClickListener(listener) }
        showSelection()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SELECTION, selectedId)
    }

    /**
     * Marks the section shown; opening it is the caller's work, so this never calls the listener.
     */
    fun setSelection(@IdRes id: Int) {
        selectedId = id
        showSelection()
    }

    private fun showSelection() {
        // Only the button whose id equals selectedId is selected.
        buttons.forEach { it.isSelected = it.id == selectedId }
    }

    fun updateBadgeCount(count: Int) {
        badge.text = count.toString()
        // Zero or a negative count hides the badge.
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    fun setVisible(visible: Boolean) {
        bar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun applyFFG(applyFFG: Boolean) {
        // Index 2 is btnCart, by the list order above.
        buttons[2].setText(if (applyFFG) R.string.take_away_cart_ffg else R.string.take_away_cart)
    }

    companion object {
        private const val KEY_SELECTION = "bottom_bar_selection"
    }
}
