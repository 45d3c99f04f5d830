/*
 * Process-wide map of TakeAwayTabsGadgetItems keyed by Long, kept in insertion order.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import com.lannoren.appmakerstorenative.data.realm.TakeAwayTabsGadgetItems

object TabsHolder {
    val tabsMap: MutableMap<Long, TakeAwayTabsGadgetItems> = LinkedHashMap()
}
