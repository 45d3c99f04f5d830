/*
 * Holds the filter state shared by information-gadget data providers: search text, category,
 * checked tags and whether tags combine with OR. Subclasses read this state when building a load,
 * and destroy drops the callbacks so later results are not delivered.
 */
package com.lannoren.appmakerstorenative.gadgets.information.dataProvider

import android.text.TextUtils

import com.lannoren.appmakerstorenative.gadgets.information.TagInfoHolder

/**
 * Information Gadget Base DataProvider
 */
abstract class BaseDataProvider(val gadgetId: Long,
                                var callbacks: DataProviderCallbacks?,
                                val isLocationFilter: Boolean,
                                val isShowMore: Boolean) : InfoDataProvider {
    var filterString: String = ""
    var selectedOrCondition = false
    var categoryId = 0L
    /**
     * Stays null until set; while it is null, checkedTags is null and hasCheckedTags is false.
     */
    var tagsList: ArrayList<TagInfoHolder>? = null

    val isRootLevel: Boolean
        get() = categoryId == 0L

    fun hasSearchQuery(): Boolean {
        return !TextUtils.isEmpty(filterString)
    }

    val checkedTags: List<String>?
        get() = tagsList?.filter { it.isChecked }?.map { it.name }

    fun hasCheckedTags(): Boolean {
        val checkedTags = checkedTags
        return checkedTags != null && !checkedTags.isEmpty()
    }

    override fun destroy() {
        callbacks = null
    }
}
