package com.lannoren.appmakerstorenative.gadgets.take_away.main

/**
 * Callers reach it by casting the activity and do nothing when the activity does not implement it.
 */
interface BottomBarInteractionListener {
    /**
     * Opens the section of a bottom bar button (R.id.btnProducts, btnHistory or btnCart).
     */
    fun openFragmentById(resId: Int)
}
