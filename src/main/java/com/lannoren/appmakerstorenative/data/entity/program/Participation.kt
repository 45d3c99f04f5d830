package com.lannoren.appmakerstorenative.data.entity.program

/** The user's participation in a program. */
class Participation {
    /**
     * A named subclass keeps the element type at runtime, so Gson can parse a JSON array into it.
     */
    class ParticipationsList : ArrayList<Participation>()
}
