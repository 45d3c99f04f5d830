package com.lannoren.appmakerstorenative.gadgets.information

/**
 * A tag of the information gadget's filter, and whether it is checked; tags sort by name.
 */
class TagInfoHolder(val name: String, var isChecked: Boolean) : Comparable<TagInfoHolder> {

    /**
     * Case is ignored, so "b" sorts before "C", and "a" and "A" compare equal.
     */
    override fun compareTo(other: TagInfoHolder): Int = name.compareTo(other.name, ignoreCase = true)
}
