/*
 * Enumerates two member kinds, ALL and FOLLOWINGS, with no data.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

enum class MemberType {
    ALL,
    FOLLOWINGS
}
