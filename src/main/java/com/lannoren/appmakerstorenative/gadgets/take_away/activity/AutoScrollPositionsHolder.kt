/*
 * Process-wide store of one pending scroll id per category; getIdForCategory returns it once, then
 * sets it to null.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.activity

object AutoScrollPositionsHolder {
    private val autoScrollPositions = LinkedHashMap<Long?, Long?>()

    fun getIdForCategory(categoryId: Long?): Long? {
        val id = autoScrollPositions[categoryId]
        autoScrollPositions[categoryId] = null
        return id
    }

    fun addCategoryId(categoryId: Long?, positionId: Long?) {
        autoScrollPositions[categoryId] = positionId
    }
}
