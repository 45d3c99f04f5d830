package com.lannoren.appmakerstorenative.data.entity.program

/** A program of a program gadget. */
class Program {
    /**
     * A named subclass keeps the element type at runtime, so Gson can parse a JSON array into it.
     */
    class ProgramsList : ArrayList<Program>()
}
