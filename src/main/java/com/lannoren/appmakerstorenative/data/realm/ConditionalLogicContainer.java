package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A form editor gadget's conditional logic, sent as an object keyed by field id and kept as a list
 * (see ConditionalLogicDeserializer).
 */
public class ConditionalLogicContainer extends RealmObject {

    /**
     * Starts empty so a new or unfilled container gives an empty list rather than null.
     */
    private RealmList<ConditionalLogicFormEditor> conditionalLogics = new RealmList<>();

    public RealmList<ConditionalLogicFormEditor> getConditionalLogics() {
        return conditionalLogics;
    }
}
