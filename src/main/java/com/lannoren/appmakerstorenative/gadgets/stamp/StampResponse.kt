package com.lannoren.appmakerstorenative.gadgets.stamp

/** The stamps collected by the user (getStampItems). */
class StampResponse {
    /** The answer to a collected or cleared stamp (createStamp, clearStamp). */
    class StampCreate
}
