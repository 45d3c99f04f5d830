package com.lannoren.appmakerstorenative.data.entity.program

/** The answer to a saved program step form. */
class FormResult
