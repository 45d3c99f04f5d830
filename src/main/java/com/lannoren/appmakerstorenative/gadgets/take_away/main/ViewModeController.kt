/*
 * Stores the display mode (auto, list or grid) for one gadget in the default Realm, keyed by
 * gadgetId. On construction it reads the saved mode. If none is saved, it uses auto when
 * enableAutoMode is set and list otherwise. toggle() moves to the next mode and saves it at once.
 * The action-bar icon always shows the mode the next toggle will pick.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.view.MenuItem

import com.lannoren.appmakerstorenative.R

import io.realm.Realm

class ViewModeController(private val gadgetId: Long, private val enableAutoMode: Boolean) {

    companion object {
        val VIEW_TYPE_AUTO = 0
        val VIEW_TYPE_LIST = 1
        val VIEW_TYPE_GRID = 2
    }

    private var mCurrentMode : Int = 0

    /**
     * Returns the icon for the next mode, not the current one. For example, in LIST it returns
     * ic_grid, because toggle goes LIST to GRID.
     */
    private fun getIconRes(): Int {
        return when (mCurrentMode) {
            VIEW_TYPE_AUTO -> R.drawable.ic_list
            VIEW_TYPE_LIST -> R.drawable.ic_grid
            VIEW_TYPE_GRID -> if (enableAutoMode) R.drawable.ic_auto else R.drawable.ic_list
            else -> 0
        }
    }

    init {
        initCurrentViewMode()
    }

    private fun initCurrentViewMode() {
        val realm = Realm.getDefaultInstance()
        val settings = realm.where(ViewModeControllerSettings::class.java).equalTo("gadgetId", gadgetId).findFirst()
        if (settings != null) {
            // The saved mode is used as stored, even AUTO when enableAutoMode is now false.
            mCurrentMode = settings.viewMode
        } else if (enableAutoMode) {
            mCurrentMode = VIEW_TYPE_AUTO
        } else {
            mCurrentMode = VIEW_TYPE_LIST
        }
        // viewMode has already been copied into mCurrentMode, because Realm objects cannot be read
        // after their instance is closed.
        realm.close()
    }

    fun toggle() {
        if (mCurrentMode == VIEW_TYPE_AUTO) {
            mCurrentMode = VIEW_TYPE_LIST
        } else if (mCurrentMode == VIEW_TYPE_LIST) {
            mCurrentMode = VIEW_TYPE_GRID
        } else {
            // With auto enabled, the cycle is AUTO→LIST→GRID→AUTO. Without it, the cycle is
            // LIST→GRID→LIST.
            if (enableAutoMode) {
                mCurrentMode = VIEW_TYPE_AUTO
            } else {
                mCurrentMode = VIEW_TYPE_LIST
            }
        }
        saveViewMode()
    }

    private fun saveViewMode() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm -> realm.insertOrUpdate(ViewModeControllerSettings(gadgetId, mCurrentMode))
        }
        realm.close()
    }

    val currentMode: Int
        get() = mCurrentMode

    fun setActionBarIcon(item: MenuItem) {
        item.setIcon(getIconRes())
    }
}
