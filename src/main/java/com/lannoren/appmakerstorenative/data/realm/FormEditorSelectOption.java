package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * One choice of a form editor select or multiselect field.
 */
public class FormEditorSelectOption extends RealmObject {

    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        // Never null: a missing title gives an empty string.
        return title != null ? title : "";
    }
}
