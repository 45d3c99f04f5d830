package com.lannoren.appmakerstorenative.gadgets.take_away.main

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The list / grid / auto view mode chosen for a shop.
 */
open class ViewModeControllerSettings(@PrimaryKey var gadgetId: Long = 0, var viewMode: Int = 0) : RealmObject()
